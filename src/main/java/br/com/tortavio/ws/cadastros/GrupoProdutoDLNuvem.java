/*
 * Downloads the product groups of one branch from a SOAP service and replaces the groups stored
 * locally for that branch. getProperties sends the device id and the store and branch codes of the
 * Filial given at construction, and processData reads the reply as text. A reply starting with '-'
 * is a server message that is passed on, and processing stops there. Any other reply is XML: it is
 * written to a cache file, parsed with DOM, and each Grupo element becomes one GrupoProduto. All
 * groups are parsed before any row is deleted, so a parse failure leaves the stored groups as they
 * were.
 */
package br.com.tortavio.ws.cadastros;

import android.app.Activity;
import android.util.Log;

import br.com.tortavio.dao.lavanderia.GrupoProdutoDAO;
import br.com.tortavio.model.Filial;
import br.com.tortavio.model.lavanderia.GrupoProduto;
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

public class GrupoProdutoDLNuvem extends WsDefaultOperation implements WsOperation {

	/**
	 * Supplies the store and branch codes for the request, and limits the delete that runs before
	 * saving.
	 */
	private Filial filial;
    
    public GrupoProdutoDLNuvem(Activity activity, Filial filial, WsInformationEvent event) {
    	super(activity, event);
    	this.filial = filial;
	}

    @Override
	public Collection<PropertyInfo> getProperties() {
        // Three string parameters in a fixed order: device id, store code, branch code.
        Collection<PropertyInfo> properties = new ArrayList<PropertyInfo>();
    	PropertyInfo property = new PropertyInfo();
        property.setName("idAp");
        property.setValue(DeviceUtil.getDeviceId(activity));
        property.setType(String.class);
        properties.add(property);
        
    	property = new PropertyInfo();
        property.setName("codigoLoja");
        property.setValue(filial.getCodigoLoja());
        property.setType(String.class);
        properties.add(property);
        
        property = new PropertyInfo();
        property.setName("codigoFilial");
        property.setValue(filial.getCodigoFilial());
        property.setType(String.class);
        properties.add(property);
		return properties;
	}
    
    @Override
	public void processData(Object data) {
        String resposta = data.toString();
        
        // A leading '-' marks a text message from the server, so "-abc" notifies "abc" and nothing
        // is stored.
        if (resposta.charAt(0) == '-') {
        	notifyMessage(resposta.substring(1));
        	return;
        }
        
        GrupoProdutoDAO grupoProdutoDAO = null;
        try {
        	NodeList lista = null;
        	Node no = null;
			// The reply is parsed from the file temp.txt in the app cache directory, and every
			// call overwrites it; the other XML downloads in this package write the same path.
			FileWriter cacheFile = new FileWriter(activity.getCacheDir() + "/temp.txt");
			cacheFile.write(resposta);
			cacheFile.close();
			File fXmlFile = new File(activity.getCacheDir() + "/temp.txt");
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(fXmlFile);
			doc.getDocumentElement().normalize();
			lista = doc.getElementsByTagName("Grupo");
			Collection<GrupoProduto> grupos = new ArrayList<GrupoProduto>();
			
			// The progress total is the number of Grupo elements, and the loop reports 1-based
			// positions, so three groups report 1, 2 and 3.
			notifyTotalItems(lista.getLength());
	        
			for (int s = 0; s < lista.getLength(); s++) {
				notifyCurrentItem(s + 1);
				no = lista.item(s);
				NamedNodeMap attributeMap = no.getAttributes();
				GrupoProduto grupoProduto = new GrupoProduto();
				// These four attributes have no fallback: when one is missing, getNamedItem
				// returns null and the resulting exception aborts the whole download in the outer
				// catch.
				grupoProduto.setCodigoLoja(attributeMap.getNamedItem("CodLoja").getTextContent());
				grupoProduto.setCodigoFilial(attributeMap.getNamedItem("CodFil").getTextContent());				
				grupoProduto.setCodigo(attributeMap.getNamedItem("GruPro").getTextContent());
				grupoProduto.setDescricao(attributeMap.getNamedItem("DesGruPro").getTextContent());
				// Each flag is false only for the exact value "N"; "S", "n" or an empty value give
				// true, and so does a missing attribute, through the catch.
				try {
					grupoProduto.setPedeTec(!attributeMap.getNamedItem("PedeTec").getTextContent().equals("N"));
				} catch (Exception e) {					
					grupoProduto.setPedeTec(true);
				}
				try {
					grupoProduto.setPedeTodCad(!attributeMap.getNamedItem("PedetodCad").getTextContent().equals("N"));
				} catch (Exception e) {					
					grupoProduto.setPedeTodCad(true);
				}
				try {
					grupoProduto.setPedeFator(!attributeMap.getNamedItem("PedeFator").getTextContent().equals("N"));
				} catch (Exception e) {					
					grupoProduto.setPedeFator(true);
				}
				grupos.add(grupoProduto);
			}
			// The DAO is opened only after every group parsed. It deletes just this branch's
			// groups and then saves the parsed groups one by one.
			grupoProdutoDAO = new GrupoProdutoDAO(activity);
			grupoProdutoDAO.apagarTodos(filial);
			for (GrupoProduto grupoProduto : grupos) {
				grupoProdutoDAO.salvar(grupoProduto);
			}
		} catch (Exception e) {
			// Logs the full stack trace before reporting the error.
			Log.e(GrupoProdutoDLNuvem.class.getName(), String.valueOf(e.getMessage()), e);
			notifyError(e, false);
		} finally {
			// The DAO is still null when the failure came before it was created, so close is
			// skipped.
			if (grupoProdutoDAO != null) {
				grupoProdutoDAO.close();
			}
		}
	}
    
    @Override
	public String getOperationName() {
    	// The operation name and the SOAP action below name the same remote method and must change
    	// together.
    	return "DLGruProdutosNuvem"; 
    }
    
    @Override
	public String getSoapAction() {
    	return "http://www.lavsoft.com.br/DLGruProdutosNuvem";
    }
}
