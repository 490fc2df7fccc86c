/*
 * Requests the complete open Rols of one client from the RolsEmAbertoCompleto SOAP operation and
 * rebuilds them from the XML text in a SoapPrimitive reply. processData parses the XML with DOM
 * and handles each ListRols element in two passes. It first converts every MovItem child into an
 * Item through NodeItem, then converts every MovCab child through NodeRol, giving each one that
 * ListRols's full Item list. Rols from all ListRols elements are collected into one list for
 * notifyFinished. XML parsing failures are logged and sent to notifyError.
 */
package br.com.tortavio.ws.lavanderia;

import android.app.Activity;
import android.util.Log;

import br.com.tortavio.converter.NodeItem;
import br.com.tortavio.converter.NodeRol;
import br.com.tortavio.model.lavanderia.Item;
import br.com.tortavio.model.lavanderia.Rol;
import br.com.tortavio.util.DeviceUtil;
import br.com.tortavio.ws.WsDefaultOperationResult;
import br.com.tortavio.ws.WsInformationEvent;
import br.com.tortavio.ws.WsOperation;
import br.com.tortavio.ws.lancamento.rols.WsRequisitarRols;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapPrimitive;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class WsRolsEmAbertoCompleto extends WsDefaultOperationResult implements WsOperation {
    private String codigoCliente;
    private String codigoFilial;
    private String codigoLoja;

    /**
     * The parameter order is loja, filial, cliente, unlike the field order above.
     */
    public WsRolsEmAbertoCompleto(Activity activity, WsInformationEvent event, String codigoLoja,
                                  String codigoFilial, String codigoCliente) {
        super(activity, event);
        this.codigoCliente = codigoCliente;
        this.codigoFilial = codigoFilial;
        this.codigoLoja = codigoLoja;
    }

    /**
     * Sends the device id, store code, branch code and client code, in that order.
     */
    public Collection<PropertyInfo> getProperties() {
        Collection<PropertyInfo> parameters = new ArrayList<PropertyInfo>();

        PropertyInfo argument = new PropertyInfo();
        argument.setName("idAp");
        argument.setValue(DeviceUtil.getDeviceId(this.activity));
        argument.setType(String.class);
        parameters.add(argument);

        argument = new PropertyInfo();
        argument.setName("codigoLoja");
        argument.setValue(this.codigoLoja);
        argument.setType(String.class);
        parameters.add(argument);

        argument = new PropertyInfo();
        argument.setName("codigoFilial");
        argument.setValue(this.codigoFilial);
        argument.setType(String.class);
        parameters.add(argument);

        argument = new PropertyInfo();
        argument.setName("codigoCliente");
        argument.setValue(this.codigoCliente);
        argument.setType(String.class);
        parameters.add(argument);

        return parameters;
    }


    public void processData(Object data) {
        // A null or non-SoapPrimitive reply throws here, before the try block, so it does not
        // reach notifyError.
        String xml = ((SoapPrimitive) data).toString();
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        // refuse DOCTYPE declarations where the parser supports it, so no external entities are resolved
        try {
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
        }
        // Parsing goes ahead whether or not the feature above could be set.
        try {
            InputSource is = new InputSource(new StringReader(xml));
            Document xmlDocument = dbFactory.newDocumentBuilder().parse(is);
            // normalize merges adjacent text nodes, so the converters see each element's text as a
            // single node.
            xmlDocument.getDocumentElement().normalize();
            // getElementsByTagName searches all descendants in document order, so a nested
            // ListRols would also be processed.
            NodeList tagRols = xmlDocument.getElementsByTagName("ListRols");
            ArrayList<Rol> listRols = new ArrayList<Rol>();
            for (int i = 0; i < tagRols.getLength(); i++) {
                Node node = tagRols.item(i);
                NodeList nodeChildren = node.getChildNodes();
                ArrayList<Integer> listItensIndexNode = new ArrayList<Integer>();
                ArrayList<Integer> listRolsIndexNode = new ArrayList<Integer>();
                ArrayList<Item> listItens = new ArrayList<Item>();
                // Indexes are gathered first so that all Items exist before any Rol is built,
                // whatever order the children come in. Other node types, such as whitespace text,
                // are skipped. Example: children [MovCab, MovItem, MovItem] give item indexes [1,
                // 2] and rol index [0], and that Rol still receives both Items.
                for (int j = 0; j < nodeChildren.getLength(); j++) {
                    if (nodeChildren.item(j).getNodeName().equals("MovItem")) {
                        listItensIndexNode.add(Integer.valueOf(j));
                    } else if (nodeChildren.item(j).getNodeName().equals("MovCab")) {
                        listRolsIndexNode.add(Integer.valueOf(j));
                    }
                }

                for (int z = 0; z < listItensIndexNode.size(); z++) {
                    listItens.add(convertNodeToItens(
                            nodeChildren.item((Integer) listItensIndexNode.get(z))));
                }

                // Every MovCab in this ListRols gets the same listItens instance. Since toRol
                // returns a list, one MovCab may add several Rols or none.
                for (int j = 0; j < listRolsIndexNode.size(); j++) {
                    listRols.addAll(convertNodeToRols(
                            nodeChildren.item(((Integer) listRolsIndexNode.get(j)).intValue()),
                            listItens));
                }
            }

            // A reply with no ListRols elements still reports finished, with an empty list.
            notifyFinished(listRols);
        } catch (ParserConfigurationException|SAXException|IOException e) {
            // String.valueOf turns a null exception message into the text "null" for the log.
            Log.e(WsRequisitarRols.class.getName(), String.valueOf(e.getMessage()));
            notifyError(e, true);
        }
    }

    /**
     * Delegates to NodeItem, passing the inherited activity along with the node.
     */
    private Item convertNodeToItens(Node node) {
        return NodeItem.toItem(this.activity, node);
    }

    /**
     * Delegates to NodeRol with the node and the Items collected for its ListRols.
     */
    private ArrayList<Rol> convertNodeToRols(Node node, ArrayList<Item> itens) {
        return NodeRol.toRol(node, itens);
    }

    @Override
    public String getOperationName() {
        return "RolsEmAbertoCompleto";
    }

    @Override
    public String getSoapAction() {
        return "http://www.servicos.example/RolsEmAbertoCompleto";
    }

    @Override
    public void notifyConnecting(Class<?> widget) {

    }
}
