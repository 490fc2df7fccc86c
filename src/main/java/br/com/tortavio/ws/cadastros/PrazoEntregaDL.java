/*
 * Downloads delivery terms as XML, deletes all stored terms, and then saves each Prazo element as
 * a PrazoEntrega as soon as it is read. The request carries only the device id. A reply starting
 * with '-' is a server message and stops processing. Unlike the other XML downloads, failures are
 * reported as a plain message built from the exception text, not through notifyError.
 */
package br.com.tortavio.ws.cadastros;

import android.app.Activity;
import android.util.Log;

import br.com.tortavio.dao.lavanderia.PrazoEntregaDAO;
import br.com.tortavio.model.lavanderia.PrazoEntrega;
import br.com.tortavio.util.DeviceUtil;
import br.com.tortavio.ws.WsDefaultOperation;
import br.com.tortavio.ws.WsInformationEvent;
import br.com.tortavio.ws.WsOperation;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.serialization.PropertyInfo;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PrazoEntregaDL extends WsDefaultOperation implements WsOperation {
    
    public PrazoEntregaDL(Activity activity, WsInformationEvent event) {
    	super(activity, event);
	}
        
    @Override
	public Collection<PropertyInfo> getProperties() {
        Collection<PropertyInfo> properties = new ArrayList<PropertyInfo>();
    	PropertyInfo property = new PropertyInfo();
        property.setName("idAp");
        property.setValue(DeviceUtil.getDeviceId(activity));
        property.setType(String.class);
        properties.add(property);
		return properties;
	}
    
    @Override
	public void processData(Object data) {
        String resposta = data.toString();
        
        // A leading '-' marks a server message, which is notified without the prefix.
        if (resposta.charAt(0) == '-') {
        	notifyMessage(resposta.substring(1));
        	return;
        }
        
        PrazoEntregaDAO prazoDAO = null;
        try {
        	NodeList lista = null;
        	Node no = null;
			FileWriter cacheFile = new FileWriter(activity.getCacheDir() + "/temp.txt");
			cacheFile.write(resposta);
			cacheFile.close();
			File fXmlFile = new File(activity.getCacheDir() + "/temp.txt");
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(fXmlFile);
			doc.getDocumentElement().normalize();
			lista = doc.getElementsByTagName("Prazo");
			prazoDAO = new PrazoEntregaDAO(activity);
			// The delete runs once the XML has parsed but before any element is converted. A bad
			// element then ends the loop, so only the terms before it remain.
			prazoDAO.apagarTodos();
			notifyTotalItems(lista.getLength());			
			
			for (int s = 0; s < lista.getLength(); s++) {
				notifyCurrentItem(s + 1);
				no = lista.item(s);
				NamedNodeMap attributeMap = no.getAttributes();
				PrazoEntrega prazo = new PrazoEntrega();
				prazo.setCodigoLoja(attributeMap.getNamedItem("CodLoja").getTextContent());
				prazo.setCodigoFilial(attributeMap.getNamedItem("CodFil").getTextContent());
				prazo.setCodigo(attributeMap.getNamedItem("CodPra").getTextContent());
				prazo.setDescricao(attributeMap.getNamedItem("DesPra").getTextContent());
				// Fator may use a comma as the decimal separator: "1,5" becomes "1.5" and then
				// 1.5. Any other non-numeric text throws NumberFormatException.
				prazo.setFator(Double.parseDouble(attributeMap.getNamedItem("Fator").getTextContent().replace(',', '.')));
				// DiaEnt must be a plain integer: "3" works, but "3.0" throws.
				prazo.setDias(Integer.parseInt(attributeMap.getNamedItem("DiaEnt").getTextContent()));
				prazoDAO.salvar(prazo);
			}
		} catch (Exception e) {
			Log.e(PrazoEntregaDL.class.getName(), String.valueOf(e.getMessage()));
			// The user sees the exception text, such as its class name followed by the message.
			notifyMessage(e.toString());
		} finally {
			if (prazoDAO != null) {
				prazoDAO.close();
			}
		}
	}
    
    @Override
	public String getOperationName() {
    	// Pairs with the SOAP action below; both name the same remote method.
    	return "DownloadPrazos"; 
    }
    
    @Override
	public String getSoapAction() {
    	return "http://www.lavsoft.com.br/DownloadPrazos"; 
    }
    
}
