/*
 * Downloads the payment methods of one store branch from a SOAP service and replaces the local
 * copies with them. getProperties supplies the request parameters, and processData consumes the
 * reply. A reply starting with a dash is a server message and is only passed on. Any other reply
 * is parsed as XML, and each FPG element becomes a FormaPagamento. Only after every element has
 * parsed are the branch's old records deleted and the new ones saved.
 */
package br.com.tortavio.ws.cadastros

import android.app.Activity
import android.util.Log

import br.com.tortavio.dao.FormaPagamentoDAO
import br.com.tortavio.model.Filial
import br.com.tortavio.model.FormaPagamento
import br.com.tortavio.util.DeviceUtil
import br.com.tortavio.ws.WsDefaultOperation
import br.com.tortavio.ws.WsInformationEvent
import br.com.tortavio.ws.WsOperation

import java.io.File
import java.io.FileWriter

import javax.xml.parsers.DocumentBuilderFactory

import org.ksoap2.serialization.PropertyInfo

class FormaPagamentoDLNuvem(activity: Activity?, private val filial: Filial, eventHandler: WsInformationEvent?) : WsDefaultOperation(activity, eventHandler), WsOperation {

    override fun getOperationName(): String {
        return "DownloadFPGNuvem"
    }

    override fun getSoapAction(): String {
        // The action is the namespace plus the operation name, so renaming the operation changes
        // the action too.
        return "http://www.ws-vendor.example/" + operationName
    }

    /**
     * Parameters go in this order: device id, then store code, then branch code, all typed as
     * strings.
     */
    override fun getProperties(): Collection<PropertyInfo> {
        val properties = ArrayList<PropertyInfo>()

        // ap
        var pi = PropertyInfo()
        pi.name = "idAp"
        pi.setValue(DeviceUtil.getDeviceId(activity))
        pi.type = String::class.java
        properties.add(pi)

        // codigoLoja
        pi = PropertyInfo()
        pi.name = "codigoLoja"
        pi.setValue(filial.codigoLoja)
        pi.type = String::class.java
        properties.add(pi)

        // codigoFilial
        pi = PropertyInfo()
        pi.name = "codigoFilial"
        pi.setValue(filial.codigoFilial)
        pi.type = String::class.java
        properties.add(pi)
        return properties
    }

    override fun processData(response: Any?) {

        val responseString = response.toString()

        // A leading dash marks a server message; for example "-abc" is reported as "abc", and
        // nothing is parsed or written locally.
        if (responseString.substring(0, 1) == "-") {
            val finalMessage = responseString.substring(1)
            notifyMessage(finalMessage)
            return
        }

        try {
            // The XML text is saved to temp.txt in the cache directory and parsed back from that
            // file, which each run overwrites.
            val fileName = activity.cacheDir.toString() + "/temp.txt"

            val fw = FileWriter(fileName)
            fw.write(responseString)
            fw.close()

            val fXmlFile = File(fileName)
            val docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            val doc = docBuilder.parse(fXmlFile)

            // normalize merges adjacent text nodes so that text content reads as one value.
            doc.documentElement.normalize()

            val nList = doc.getElementsByTagName("FPG")

            val bd = FormaPagamentoDAO(activity)
            // The DAO is closed in the finally block whether parsing or saving fails.
            try {

            val formasPagamento = ArrayList<FormaPagamento>()

            // Progress reports the total first, then a 1-based index for each element, so the
            // third FPG reports 3.
            notifyTotalItems(nList.length)

            var i = 0
            val tam = nList.length
            while (i < tam) {

                notifyCurrentItem(i + 1)

                val nNode = nList.item(i)

                // Values come from attributes of the FPG element, not from child elements. A
                // missing required attribute such as CodFPG throws and ends the download before
                // anything is deleted.
                val eElement = nNode.attributes
                val formaPagamento = FormaPagamento()

                formaPagamento.codigoLoja = eElement.getNamedItem("CodLoja").textContent
                formaPagamento.codigoFilial = eElement.getNamedItem("CodFil").textContent
                formaPagamento.codigo = eElement.getNamedItem("CodFPG").textContent
                formaPagamento.descricao = eElement.getNamedItem("DesFPG").textContent
                formaPagamento.tipo = eElement.getNamedItem("TipFPG").textContent

                try {
                    // Installments are allowed only when the attribute is exactly "S"; a missing
                    // attribute falls back to false.
                    formaPagamento.parcelamento = eElement.getNamedItem("ParcCarCre").textContent == "S"
                } catch (ex: Exception) {
                    formaPagamento.parcelamento = false
                }

                try {
                    // A missing or non-numeric QtdParcCre gives 0 installments.
                    formaPagamento.parcelas = Integer.parseInt(eElement.getNamedItem("QtdParcCre").textContent)
                } catch (ex: Exception) {
                    formaPagamento.parcelas = 0
                }

                val desconto = eElement.getNamedItem("Desconto").textContent
                // Desconto is required and may use a decimal comma: "12,5" becomes 12.5.
                formaPagamento.desconto = java.lang.Double.parseDouble(desconto.replace(',', '.'))

                formasPagamento.add(formaPagamento)

                ++i
            }

            // Deletion happens only after every element has parsed, so a malformed reply leaves
            // the existing records untouched.
            bd.apagarTodas(filial)
            formasPagamento.forEach { bd.salvar(it) }

            } finally {
                bd.close()
            }

        } catch (ex: Exception) {
            val msg = ex.message
            Log.e(FormaPagamentoDL::class.java.name, msg)
            // Any failure, whether I/O, XML or number parsing, is logged and then passed to
            // notifyError with false.
            notifyError(ex, false)
        }

    }

}
