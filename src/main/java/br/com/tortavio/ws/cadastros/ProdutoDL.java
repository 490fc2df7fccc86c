/*
 * Downloads the price tables of one branch, with their products, and replaces that branch's stored
 * tables and products. The request sends the device id and the branch's store and branch codes. In
 * the reply XML, each TabPre element is saved as a TabelaPreco, and each of its element children
 * is a product that takes its store, branch and table codes from that table. Both DAOs delete the
 * branch's rows before the loop, and an inner finally closes them. The outer catch reports any
 * failure through notifyError.
 */
package br.com.tortavio.ws.cadastros;

import android.app.Activity;

import br.com.tortavio.dao.lavanderia.ProdutoDAO;
import br.com.tortavio.dao.lavanderia.TabelaPrecoDAO;
import br.com.tortavio.model.Filial;
import br.com.tortavio.model.lavanderia.Produto;
import br.com.tortavio.model.lavanderia.TabelaPreco;
import br.com.tortavio.util.DeviceUtil;
import br.com.tortavio.ws.WsDefaultOperation;
import br.com.tortavio.ws.WsInformationEvent;
import br.com.tortavio.ws.WsOperation;

import java.io.File;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.serialization.PropertyInfo;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProdutoDL extends WsDefaultOperation implements WsOperation {
    
    /**
     * Its codes are sent in the request and used for the deletes. The product and table rows
     * themselves take their codes from the reply.
     */
    private Filial filial;
    
    public ProdutoDL(Activity activity, WsInformationEvent event, Filial filial) {
    	super(activity, event);
    	this.filial = filial;
	}
    
    @Override
	public Collection<PropertyInfo> getProperties() {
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
        
        // A leading '-' means a server message, and nothing is deleted or stored.
        if (resposta.charAt(0) == '-') {
        	notifyMessage(resposta.substring(1));
        	return;
        }
        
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
			lista = doc.getElementsByTagName("TabPre");
			// Created outside the inner try so the finally can always close it. tabelaPrecoDAO is
			// still null if deleting products throws.
			ProdutoDAO produtoDAO = new ProdutoDAO(activity);
			TabelaPrecoDAO tabelaPrecoDAO = null;
			try {
			// Both deletes run before any table is read, so a failure midway leaves only the
			// tables and products saved before it.
			produtoDAO.apagar(filial);
			
			tabelaPrecoDAO = new TabelaPrecoDAO(activity);
			tabelaPrecoDAO.apagar(filial.getCodigoLoja(), filial.getCodigoFilial());
	        
			for (int s = 0; s < lista.getLength(); s++) {
				no = lista.item(s);
				
				TabelaPreco tabelaPreco = new TabelaPreco();
				tabelaPreco.setCodigoLoja(no.getAttributes().getNamedItem("CodLoja").getTextContent());
				tabelaPreco.setCodigoFilial(no.getAttributes().getNamedItem("CodFil").getTextContent());
				tabelaPreco.setCodigo(no.getAttributes().getNamedItem("CodTab").getTextContent());
				tabelaPreco.setDescricao(no.getAttributes().getNamedItem("DesTab").getTextContent());	
				tabelaPreco.setCodPacote(no.getAttributes().getNamedItem("CodPacote").getTextContent());
				tabelaPrecoDAO.salvar(tabelaPreco);
				
				NodeList listaProdutos = no.getChildNodes();
				// Progress restarts for each table and counts every child node. A table with two
				// products in indented XML has text, element, text, element, text children, so it
				// reports a total of 5.
				notifyTotalItems(listaProdutos.getLength());
				for (int p = 0; p < listaProdutos.getLength(); p++) {
					notifyCurrentItem(p + 1);
					Node node = listaProdutos.item(p);
					// Only element children are products; whitespace text and comments are skipped
					// here but still move the progress counter.
					if (node.getNodeType() != Node.ELEMENT_NODE) {
						continue;
					}
					NamedNodeMap attributeMap = node.getAttributes();
					Produto produto = new Produto();
					// Store, branch and table codes come from the parent table, not from the
					// product's own attributes.
					produto.setCodigoLoja(tabelaPreco.getCodigoLoja());
					produto.setCodigoFilial(tabelaPreco.getCodigoFilial());
					produto.setTabelaPreco(tabelaPreco.getCodigo());
					produto.setCodigo(attributeMap.getNamedItem("CodPro").getTextContent());
					produto.setDescricao(attributeMap.getNamedItem("DesPro").getTextContent());
					produto.setTipoControle(attributeMap.getNamedItem("TipoControle").getTextContent());
					// DecimalFormat uses the default locale's separators: "12,50" parses to 12.5
					// under a Brazilian Portuguese locale, but to 1250 under US English, where the
					// comma is a grouping separator.
					produto.setValor(new DecimalFormat().parse(attributeMap.getNamedItem("PreUniVen").getTextContent()).doubleValue());
					produto.setGrupoProduto(attributeMap.getNamedItem("GruPro").getTextContent());
					// A missing or non-integer QuantidadeFitas falls back to 1.
					try {
						produto.setQtdeFitas(Integer.parseInt(attributeMap.getNamedItem("QuantidadeFitas").getTextContent()));
					} catch (Exception e) {
						produto.setQtdeFitas(1);
					}					
					produtoDAO.salvar(produto);
					
				}
			}
			} finally {
			// Runs even when an exception goes on to the outer catch, so both DAOs are closed on
			// failure too.
			produtoDAO.close();	
			if (tabelaPrecoDAO != null) {
				tabelaPrecoDAO.close();	
			}
			}
		} catch (Exception e) {			
			// Parse errors, missing required attributes and DAO failures all end up here without
			// being logged.
			notifyError(e, false);
		}
    }
	
    @Override
	public String getOperationName() {
    	// Pairs with the SOAP action below; both name the same remote method.
    	return "DLTabelasPreco"; 
    }
	
    @Override
	public String getSoapAction() {
    	return "http://www.lavsoft.com.br/DLTabelasPreco";
    }
}
