/*
 * Builds a CadLocPec from an XML element and the Item it belongs to. The location code, situation,
 * seller and the delivery and stock dates and hours are read from the element's attributes, while
 * store, branch, origin, product, sequence, OS number and quantity are copied from the item.
 */
package br.com.tortavio.converter;

import br.com.tortavio.model.lavanderia.CadLocPec;
import br.com.tortavio.model.lavanderia.Item;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class NodeCadLocPec {
	
	public static CadLocPec toCadLocPec(Item item, Node node) {
		// All eight attributes read here must be present: getNamedItem returns null for an absent
		// one, and the chained getTextContent then throws NullPointerException.
		NamedNodeMap atributos = node.getAttributes();
		CadLocPec cadLocPec = new CadLocPec();
		cadLocPec.setCodigo(atributos.getNamedItem("CodLoc").getTextContent());
		
		cadLocPec.setCodigoLoja(item.getCodigoLoja());
		cadLocPec.setCodigoFilial(item.getCodigoFilial());
		cadLocPec.setGerpor(item.getGerPor());
		cadLocPec.setOrigem(item.getOrigem());
		cadLocPec.setProduto(item.getProdutoRaw());
		cadLocPec.setSequencia(item.getSequencia());
		cadLocPec.setNumOS(item.getNumOs());
		cadLocPec.setQuantidade(item.getQuantidade());
		
		cadLocPec.setSituacao(atributos.getNamedItem("Situacao").getTextContent());
		cadLocPec.setVendedor(atributos.getNamedItem("CodVen").getTextContent());
		// Dates and hours are kept as raw attribute text, whereas NodeRol parses its dates through
		// WsDate.
		cadLocPec.setDataEntrega(atributos.getNamedItem("DatEnt").getTextContent());
		cadLocPec.setHoraEntrega(atributos.getNamedItem("HorEnt").getTextContent());
		cadLocPec.setDataEstoque(atributos.getNamedItem("DatEst").getTextContent());
		cadLocPec.setHoraEstoque(atributos.getNamedItem("HorEst").getTextContent());
		
		return cadLocPec;
	}

}
