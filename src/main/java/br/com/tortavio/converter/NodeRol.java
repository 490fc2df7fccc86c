/*
 * Builds a Rol from an XML element and attaches the already converted items that share its OS
 * number, returning it in a one-element list. Text attributes are copied as they are, dates go
 * through WsDate, and most numeric fields fall back to 0 when their text does not parse.
 */
package br.com.tortavio.converter;

import br.com.tortavio.model.lavanderia.Item;
import br.com.tortavio.model.lavanderia.Rol;
import br.com.tortavio.ws.WsDate;
import br.com.tortavio.ws.WsNumber;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class NodeRol {
	
	public static ArrayList<Rol> toRol(Node node, ArrayList<Item> lista) {
		ArrayList<Rol> lRol = new ArrayList<Rol>();
		Rol rol = new Rol();
		NamedNodeMap atributos = node.getAttributes();
		rol.setCodigoLoja(atributos.getNamedItem("CodLoja").getTextContent());
		rol.setCodigoFilial(atributos.getNamedItem("CodFil").getTextContent());
		// NumOS and NumRol have no fallback, so non-numeric text here throws and aborts the
		// conversion.
		rol.setNumOs(Integer.parseInt(atributos.getNamedItem("NumOS").getTextContent()));
		rol.setNumRol(Integer.parseInt(atributos.getNamedItem("NumRol").getTextContent()));
		rol.setNumOsGr(atributos.getNamedItem("NumOsAndGr").getTextContent());
		rol.setNumGr(atributos.getNamedItem("NumGR").getTextContent());
		rol.setGerPor(atributos.getNamedItem("GerPor").getTextContent());
		rol.setOrigem(atributos.getNamedItem("Origem").getTextContent());
		rol.setCliente(atributos.getNamedItem("CodCli").getTextContent());
		rol.setPrazoEntrega(atributos.getNamedItem("CodPra").getTextContent());
		rol.setDataLancamento(WsDate.from(atributos.getNamedItem("DatLan").getTextContent()));
		rol.setTipoEntrada(atributos.getNamedItem("CodTipEnt").getTextContent());
		rol.setVendedor(atributos.getNamedItem("CodVen").getTextContent());
		rol.setDataEntrega(WsDate.from(atributos.getNamedItem("DatEnt").getTextContent()));
		
		// Text that WsNumber.from rejects with NumberFormatException becomes 0.0. An absent
		// attribute is not covered and still throws NullPointerException.
		try {
			rol.setValorTotal(WsNumber.from(atributos.getNamedItem("ValTot").getTextContent()));
		}catch(NumberFormatException e){
			rol.setValorTotal(0.0);
		}
		
		try{
			// Integer.parseInt throws for "" or "3.0", so either value gives 0 pieces.
			rol.setTotalPecas(Integer.parseInt(atributos.getNamedItem("TotPecas").getTextContent()));
		}catch(NumberFormatException e){
			rol.setTotalPecas(0);
		}
		
		rol.setPosicao(atributos.getNamedItem("Posicao").getTextContent());
		
		try{
			rol.setNumeroNota(Integer.parseInt(atributos.getNamedItem("NumNot").getTextContent()));
		}catch(NumberFormatException e){
			rol.setNumeroNota(0);
		}
		
		rol.setUnidade(atributos.getNamedItem("Unidade").getTextContent());
		rol.setUsuario(atributos.getNamedItem("CodUsuario").getTextContent());
		
		try{
			rol.setNumeroNotaAdiantamento(Integer.parseInt(atributos.getNamedItem("NumNotAdi").getTextContent()));
		}catch(NumberFormatException e){
			rol.setNumeroNotaAdiantamento(0);
		}
		
		rol.setObservacao(atributos.getNamedItem("ObsRol").getTextContent());
		
		try{
			rol.setDescontoRol(WsNumber.from(atributos.getNamedItem("DescontoRol").getTextContent()));
		}catch(NumberFormatException e){
			rol.setDescontoRol(0.0);
		}
		
		try{
			rol.setDescontoValor(WsNumber.from(atributos.getNamedItem("DescontoValor").getTextContent()));
		}catch(NumberFormatException e){
			rol.setDescontoValor(0.0);
		}
		
		rol.setCancelado(atributos.getNamedItem("Cancelado").getTextContent());
		rol.setDataCancelado(WsDate.from(atributos.getNamedItem("DatCanc").getTextContent()));
		rol.setMotivoCancelado(atributos.getNamedItem("MotivoCanc").getTextContent());
		rol.setSituacao(atributos.getNamedItem("SitRol").getTextContent());
		rol.setVendedorEntrega(atributos.getNamedItem("CodVenEnt").getTextContent());
		rol.setDataEntregaRol(WsDate.from(atributos.getNamedItem("DatEntRol").getTextContent()));
		rol.setTabelaPreco(atributos.getNamedItem("CodTab").getTextContent());
		
		// This loop must run after NumOS and CodTab are set above, because it matches on the
		// parsed OS number and copies the Rol's price table into each matching item. Items with
		// other OS numbers are left untouched.
		for(Item item : lista) {
			if(item.getNumOs() == rol.getNumOs()) {
				rol.addItem(item);
				item.setTabelaPreco(rol.getTabelaPreco());
			}
		}
		// Catching Exception also covers an absent CodLoc attribute, which becomes "" instead of
		// throwing.
		try{
			rol.setCodLoc(atributos.getNamedItem("CodLoc").getTextContent());
		}catch(Exception e){
			rol.setCodLoc("");
		}
		try{
			rol.setSaldo(WsNumber.from(atributos.getNamedItem("Saldo").getTextContent()));
		}catch(NumberFormatException e){
			rol.setSaldo(0.0);
		}
		lRol.add(rol);
				
		return lRol;
	}
}
