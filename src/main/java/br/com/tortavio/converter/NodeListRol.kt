/*
 * Turns a SOAP response holding XML text into Rol objects. The text is parsed into a DOM. For each
 * ListRols element, every MovItem child is first turned into an Item, with a nested CadLocPec
 * attached when present. Only then is each MovCab child handed the full item list, so all headers
 * of one ListRols share that element's items.
 */
package br.com.tortavio.converter

import android.content.Context

import br.com.tortavio.model.lavanderia.Item
import br.com.tortavio.model.lavanderia.Rol

import java.io.StringReader

import javax.xml.parsers.DocumentBuilderFactory

import org.ksoap2.serialization.SoapPrimitive
import org.w3c.dom.Document
import org.w3c.dom.Node
import org.xml.sax.InputSource

class NodeListRol {

    companion object {
        /**
         * The response must be a SoapPrimitive, or the cast in getDocument throws
         * ClassCastException before any parsing starts.
         */
        @Throws(javax.xml.parsers.ParserConfigurationException::class, org.xml.sax.SAXException::class, java.io.IOException::class)
        fun toListRols(context: Context, response: Any): ArrayList<Rol> {
            val document = getDocument(response)
            // Normalizing merges adjacent text nodes, so child values are read as whole strings.
            document.documentElement.normalize()

            val nodes = document.getElementsByTagName("ListRols")
            val rols = ArrayList<Rol>()

            (0 until nodes.length).forEach { i ->
                val node = nodes.item(i)
                val nodeRol = node.childNodes
                // Positions are gathered in a first pass so that items are built before any
                // header. A MovCab placed ahead of its MovItems in the XML still receives them.
                val indexCabs = ArrayList<Int>()
                val indexItens = ArrayList<Int>()
                val itens = ArrayList<Item>()
                (0 until nodeRol.length).forEach { j ->
                    val child = nodeRol.item(j)
                    when {
                        child.nodeName == "MovItem" -> indexItens.add(j)
                        child.nodeName == "MovCab" -> indexCabs.add(j)
                    }
                }
                indexItens.forEach {
                    val item: Node = nodeRol.item(it)
                    itens.add(getItem(context, item))
                }
                indexCabs.forEach {
                    val cab: Node = nodeRol.item(it)
                    // toRol returns a collection, so one header may add several Rol entries or
                    // none. With two MovItem and one MovCab, toRol runs once with both items.
                    rols.addAll(NodeRol.toRol(cab, itens))
                }

            }
            return rols
        }

        private fun getDocument(response: Any): Document {
            val xml = (response as SoapPrimitive).toString()
            val db = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            // external entities are never resolved
            db.setEntityResolver { _, _ -> InputSource(StringReader("")) }
            return db.parse(InputSource(StringReader(xml)))
        }

        private fun getItem(context: Context, node: Node): Item {
            val movItem = NodeItem.toItem(context, node)
            val nodeMovItens = node.childNodes
            (0 until nodeMovItens.length).forEach {
                val nodeItem = nodeMovItens.item(it)
                when {
                    // If a MovItem holds several CadLocPec children, each overwrites the last and
                    // only the final one stays.
                    nodeItem.nodeName == "CadLocPec" -> movItem.cadLocPec = NodeCadLocPec.toCadLocPec(movItem, nodeItem)
                }
            }
            return movItem
        }
    }
}
