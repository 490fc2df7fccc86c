/*
 * Converts an item element of an XML response into an Item. Scalar fields come from attributes,
 * and colors and defects are resolved into Cor and Defeito objects through DAOs keyed by store,
 * branch and code. Services are built straight from child elements. The two DAOs are opened first
 * and closed in a finally block once colors and defects are read, so the service pass runs after
 * they are closed. Each child list is found by scanning the item's direct children by node name.
 */
package br.com.tortavio.converter;

import android.content.Context;

import br.com.tortavio.dao.lavanderia.CorDAO;
import br.com.tortavio.dao.lavanderia.DefeitoDAO;
import br.com.tortavio.model.lavanderia.Cor;
import br.com.tortavio.model.lavanderia.Defeito;
import br.com.tortavio.model.lavanderia.Item;
import br.com.tortavio.model.lavanderia.ServicoItem;
import br.com.tortavio.ws.WsNumber;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NodeItem {
	
	/**
	 * Every attribute read below must exist, and NumOS, SeqPro and Quantidade must be plain
	 * integers, or Integer.parseInt throws NumberFormatException; any such exception leaves this
	 * method after the finally block has closed both DAOs.
	 */
	public static Item toItem(Context context, Node node) {	
		final CorDAO corDAO = new CorDAO(context);
		final DefeitoDAO defeitoDAO = new DefeitoDAO(context);
		final NamedNodeMap atributos = node.getAttributes();
		final Item item = new Item();
		try {
		item.setCodigoLoja(atributos.getNamedItem("CodLoja").getTextContent());
		item.setCodigoFilial(atributos.getNamedItem("CodFil").getTextContent());
		item.setGerPor(atributos.getNamedItem("GerPor").getTextContent());
		item.setOrigem(atributos.getNamedItem("Origem").getTextContent());
		item.setNumOs(Integer.parseInt(atributos.getNamedItem("NumOS").getTextContent()));
		item.setProduto(atributos.getNamedItem("CodPro").getTextContent());
		item.setSequencia(Integer.parseInt(atributos.getNamedItem("SeqPro").getTextContent()));
		item.setFatorPreco(atributos.getNamedItem("FatPre01").getTextContent());
		item.setFatorPreco2(atributos.getNamedItem("FatPre02").getTextContent());
		item.setFatorPreco3(atributos.getNamedItem("FatPre03").getTextContent());
		item.setQuantidade(Integer.parseInt(atributos.getNamedItem("Quantidade").getTextContent()));
		item.setPeso(WsNumber.from(atributos.getNamedItem("Peso").getTextContent()));
		// The unit price is set only when it is positive, so "12.5" is stored while "0" leaves the
		// Item's own default in place.
		if(WsNumber.from(atributos.getNamedItem("PreUniVen").getTextContent()) > 0.0)
			item.setPrecoUnitario(WsNumber.from(atributos.getNamedItem("PreUniVen").getTextContent()));
		item.setPrecoFinal(WsNumber.from(atributos.getNamedItem("PreFinal").getTextContent()));
		item.setCaracteristica(atributos.getNamedItem("CodCar").getTextContent());
		item.setObservacao(atributos.getNamedItem("Obs").getTextContent());
		item.setMarca(atributos.getNamedItem("Marca").getTextContent());
		item.setTipoFlexivel(atributos.getNamedItem("TipTec").getTextContent());
		item.setIdentificacao(atributos.getNamedItem("Identif").getTextContent());
		item.setcodLoc(atributos.getNamedItem("CodLoc").getTextContent());

		// Every direct child named ListaCores is processed, so two such lists would both append
		// their colors to the item.
		final NodeList listaCoresNode = node.getChildNodes();
		for(int i = 0; i < listaCoresNode.getLength(); i++) {
			final Node child = listaCoresNode.item(i);
			if(child.getNodeName().equals("ListaCores")) {
				setCoresFrom(child, item, corDAO);
			}
		}

		final NodeList listaDefeitos = node.getChildNodes();
		for(int i = 0; i < listaDefeitos.getLength(); i++) {
			final Node child = listaDefeitos.item(i);
			if(child.getNodeName().equals("ListaDefeitos")) {
				setDefeitosFrom(child, item, defeitoDAO);
			}
		}

		} finally {
			corDAO.close();
			defeitoDAO.close();
		}

		// This pass sits outside the try block because services are built without DAO lookups.
		NodeList listaServicos = node.getChildNodes();
		for(int i = 0; i < listaServicos.getLength(); i++) {
			Node child = listaServicos.item(i);
			if(child.getNodeName().equals("ListaServicos")) {
				setServicosFrom(child, item);
			}
		}
		return item;
	}

	/**
	 * Every child of ListaCores is treated as an element with a CodCor attribute. A whitespace
	 * text node has null attributes, so the list must contain elements only.
	 */
	private static void setCoresFrom(Node node, Item item, CorDAO dao) {
		final NodeList cores = node.getChildNodes();
		for(int i = 0; i < cores.getLength(); i++) {
			final Node child = cores.item(i);
			final String codigo = child.getAttributes().getNamedItem("CodCor").getTextContent();
			// The lookup uses the item's store and branch, which toItem has already set from
			// CodLoja and CodFil before this method runs.
			final Cor cor = dao.carregar(item.getCodigoLoja(), item.getCodigoFilial(), codigo);
			item.addCor(cor);
		}
	}

	/**
	 * Same shape as setCoresFrom: element-only children, each with a CodDef attribute, resolved by
	 * store, branch and code.
	 */
	private static void setDefeitosFrom(Node node, Item item, DefeitoDAO dao) {
		final NodeList defeitos = node.getChildNodes();
		for(int i = 0; i < defeitos.getLength(); i++) {
			final Node child = defeitos.item(i);
			final String codigo = child.getAttributes().getNamedItem("CodDef").getTextContent();
			final Defeito defeito = dao.carregar(item.getCodigoLoja(), item.getCodigoFilial(), codigo);
			item.addDefeito(defeito);
		}
	}

	private static void setServicosFrom(Node node, Item item) {
		NodeList servicos = node.getChildNodes();
		for(int i = 0; i < servicos.getLength(); i++) {
			ServicoItem servicoItem = item.novoServico();
			Node child = servicos.item(i);
			NamedNodeMap atributos = child.getAttributes();
			servicoItem.setServico(atributos.getNamedItem("CodSerLav").getTextContent());

			// A price that fails to parse is logged and stored as 0, so the service is still
			// added. Only NumberFormatException is caught, so a missing attribute still throws
			// NullPointerException.
			double precoUnitario = 0;
			try {
				precoUnitario = WsNumber.from(atributos.getNamedItem("PreUniSer").getTextContent());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			servicoItem.setPrecoUnitario(precoUnitario);


			double precoFinal = 0;
			try {
				precoFinal = WsNumber.from(atributos.getNamedItem("PreFinalSer").getTextContent());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			servicoItem.setPrecoFinal(precoFinal);
			item.addServico(servicoItem);
		}
	}
}
