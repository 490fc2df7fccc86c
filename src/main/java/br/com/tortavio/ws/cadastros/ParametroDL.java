/*
 * Downloads configuration parameters as XML and stores each Param element as a Parametro. The
 * request carries only the device id. It follows the same conventions as the other XML downloads:
 * a '-' prefixed reply is a server message, and otherwise the reply goes to a cache file that is
 * parsed with DOM. Each parameter is saved as soon as it is read, with progress notified per
 * element. No delete runs before saving.
 */
package br.com.tortavio.ws.cadastros;

import android.app.Activity;
import android.util.Log;

import br.com.tortavio.dao.ParametroDAO;
import br.com.tortavio.model.Parametro;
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

public class ParametroDL extends WsDefaultOperation implements WsOperation {

    
    public ParametroDL(Activity activity, WsInformationEvent event) {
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
        
        // A leading '-' means a server message: the text after it is notified and nothing is
        // stored.
        if (resposta.charAt(0) == '-') {
        	notifyMessage(resposta.substring(1));
        	return;
        }
        
        ParametroDAO parametroDAO = null;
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
			lista = doc.getElementsByTagName("Param");
			// Rows are saved while the reply is read, so a bad element midway leaves the earlier
			// parameters saved and stops at that element.
			parametroDAO = new ParametroDAO(activity);
		
			notifyTotalItems(lista.getLength());
	        
			for (int s = 0; s < lista.getLength(); s++) {
				notifyCurrentItem(s + 1);
				no = lista.item(s);
				NamedNodeMap attributeMap = no.getAttributes();
				Parametro parametro = new Parametro();
				// All four attributes are required; a missing one gives a null from getNamedItem,
				// and the resulting exception is caught below.
				parametro.setCodigoLoja(attributeMap.getNamedItem("CodLoja").getTextContent());
				parametro.setCodigoFilial(attributeMap.getNamedItem("CodFil").getTextContent());				
				// Campo becomes the parameter code and Conteudo its value, both kept as raw
				// strings.
				parametro.setCodigo(attributeMap.getNamedItem("Campo").getTextContent());
				parametro.setValor(attributeMap.getNamedItem("Conteudo").getTextContent());
				parametroDAO.salvar(parametro);
			}
		} catch (Exception e) {
			// Logs only the message; String.valueOf turns a null message into "null" so the log
			// call gets a string.
			Log.e(ParametroDL.class.getName(), String.valueOf(e.getMessage()));
			notifyError(e, false);
		} finally {
			// The DAO is null when the failure came before it was created.
			if (parametroDAO != null) {
				parametroDAO.close();
			}
		}
	}
    
    @Override
	public String getOperationName() {
    	return "DownloadParametros"; 
    }
    
    @Override
	public String getSoapAction() {
    	return "http://www.lavsoft.com.br/DownloadParametros";
    }
}
