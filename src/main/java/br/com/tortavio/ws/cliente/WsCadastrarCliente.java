/*
 * Registers one customer through a SOAP call: getProperties sends the device id and the customer
 * serialized by montaJson as two string parameters, and processData reads the reply. Which
 * identity fields go into the JSON depends on the customer's person type, and a missing birth date
 * is replaced by a placeholder date. A reply whose text contains "true" is reported as a status
 * message, and any other reply is reported as an error.
 */
package br.com.tortavio.ws.cliente;

import android.app.Activity;

import br.com.tortavio.model.Cliente;
import br.com.tortavio.util.DateUtil;
import br.com.tortavio.util.DeviceUtil;
import br.com.tortavio.ws.WsDefaultOperationResult;
import br.com.tortavio.ws.WsInformationEvent;
import br.com.tortavio.ws.WsOperation;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;

public class WsCadastrarCliente extends WsDefaultOperationResult implements WsOperation {

	/**
	 * Customer given to the constructor. It is serialized only when getProperties runs, so changes
	 * made to it before then are sent.
	 */
	private Cliente cliente;

	public WsCadastrarCliente(Activity act, Cliente cliente, WsInformationEvent statusChangeListener) {
		super(act, statusChangeListener);
		this.cliente = cliente;
	}

	/**
	 * Parameters are added in a fixed order, device id first. Both are typed String, so the whole
	 * customer travels as one JSON string.
	 */
	public Collection<PropertyInfo> getProperties() {
		Collection<PropertyInfo> properties = new ArrayList<PropertyInfo>();

		PropertyInfo idAp = new PropertyInfo();
		idAp.setName("idAp");
		idAp.setValue(DeviceUtil.getDeviceId(activity));
		idAp.setType(String.class);
		properties.add(idAp);
		
		PropertyInfo jsonCliente = new PropertyInfo();
		jsonCliente.setName("jsonCliente");
		jsonCliente.setValue(montaJson(cliente));
		jsonCliente.setType(String.class);
		properties.add(jsonCliente);
		
		return properties;
	}

	public void processData(Object data) {
		// Success is a substring test on the reply's text, so a reply containing "true" anywhere
		// counts. Any other reply raises a bare RuntimeException with no message.
		if(data.toString().contains("true")) { 
			notifyStatus("Cadastrado com sucesso");
		} else {
			notifyError(new RuntimeException(), true);
		}
	}
	
	private String montaJson(Cliente cliente) {
		
		JsonObject cli = new JsonObject();
		
		// Person type "J" sends the company name, the CGC number and its check digit. Any other
		// value, including lowercase "j", sends CPF and contact instead. getPessoa must not return
		// null here.
		if (cliente.getPessoa().equals("J")) {
			cli.addProperty("RazaoSocial", cliente.getRazaoSocial());
			cli.addProperty("CGC", cliente.getCpfcnpj());
			cli.addProperty("DigitoCGC", cliente.getDigCli());
		} else {
			cli.addProperty("CPF", cliente.getCpf());
			cli.addProperty("Contato", cliente.getContato());
		}
		cli.addProperty("FisJur", cliente.getPessoa());
		
		cli.addProperty("Unidade", cliente.getUnidade());
		cli.addProperty("CodigoLoja", cliente.getCodigoLoja());
		cli.addProperty("CodigoFilial", cliente.getCodigoFilial());
		cli.addProperty("Nome", cliente.getNome());
		cli.addProperty("CodigoCliente", cliente.getCodigo());
		cli.addProperty("Logradouro", cliente.getEndereco());
		cli.addProperty("Numero", cliente.getEnderecoNum());
		cli.addProperty("Cep", cliente.getCep());
		cli.addProperty("Complemento", cliente.getComplemento());
		cli.addProperty("ObsCli4", cliente.getObsCli4());
		cli.addProperty("Bairro", cliente.getBairro());
		cli.addProperty("Municipio", cliente.getCidade());
		cli.addProperty("Estado", cliente.getEstado());
		cli.addProperty("Pais", "Brasil");
		cli.addProperty("Email", cliente.getEmail());
		cli.addProperty("Telefone", cliente.getTelefone());
		cli.addProperty("Celular", cliente.getCelular());
		
		Calendar dataNascimento = Calendar.getInstance();
		
		// Without a birth date the Calendar is set to 0001-01-01, parsed in the default time zone.
		// If parsing fails, the stack trace is printed and the Calendar keeps the current time.
		if (cliente.getDataNascimento() == null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				dataNascimento.setTime(sdf.parse("0001-01-01"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			dataNascimento.setTime(cliente.getDataNascimento());
		}
		
		cli.addProperty("DataNascimento", DateUtil.fromLocaleUS(dataNascimento));
		
		cli.addProperty("Observacao", cliente.getObservacao());
		cli.addProperty("Desconto", cliente.getDesconto());
		cli.addProperty("Status", cliente.getStatus());
		JsonArray tabelasPreco = new JsonArray();
		
		// getTabelasPreco must return a list. An empty list still sends "ListaTabelas" as an empty
		// JSON array.
		List<String> tabelas = cliente.getTabelasPreco(); 
		for(String tabela : tabelas) {
			tabelasPreco.add(tabela);
		}
		cli.add("ListaTabelas", tabelasPreco);
		
		return cli.toString();
	}

	@Override
	public void notifyConnecting(Class<?> classe) {
		
	}

	@Override
	public String getOperationName() {
		return "CadastrarCliente";
	} 

	@Override
	public String getSoapAction() {
		return "http://www.soapservice.example/CadastrarCliente";
	}

}
