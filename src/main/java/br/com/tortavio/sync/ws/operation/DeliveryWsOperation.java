/*
 * Sends one pickup delivery to the web service as an XML document and, if the server accepts it,
 * deletes the delivery from local storage. getProperties builds the request from the device id,
 * the customer's store and branch codes, and the XML that montaXml produces. processData judges
 * the reply by its text. When the delivery has no customer, both codes and the XML are empty
 * strings. notifyError does nothing, so a rejected or failed send only leaves the delivery stored.
 */
package br.com.tortavio.sync.ws.operation;

import android.content.Context;
import android.util.Log;

import br.com.tortavio.dao.lavanderia.DeliveryDAO;
import br.com.tortavio.dao.lavanderia.TabelaPrecoDAO;
import br.com.tortavio.misc.TortavioUtil;
import br.com.tortavio.model.Cliente;
import br.com.tortavio.model.lavanderia.TabelaPreco;
import br.com.tortavio.view.delivery.Delivery;
import br.com.tortavio.ws.WsOperation;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlSerializer;

public class DeliveryWsOperation implements WsOperation {
	private Delivery delivery;
	private Context context;
	
	public DeliveryWsOperation(Context context, Delivery delivery) {
		this.delivery = delivery;
		this.context = context;
	}
	
	@Override
	public Collection<PropertyInfo> getProperties() {
		ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>(4);

		PropertyInfo idAp = new PropertyInfo();
		idAp.setName("idAp");
		idAp.setValue(TortavioUtil.getDeviceId());
		idAp.setType(String.class);
		properties.add(idAp);
		
		PropertyInfo codigoLoja = new PropertyInfo();
		codigoLoja.setName("codigoLoja");
		// A delivery without a customer sends empty store and branch codes instead of throwing.
		codigoLoja.setValue(delivery.getCliente() == null ? "" : delivery.getCliente().getCodigoLoja());
		codigoLoja.setType(String.class);
		properties.add(codigoLoja);
		
		PropertyInfo codigoFilial = new PropertyInfo();
		codigoFilial.setName("codigoFilial");
		codigoFilial.setValue(delivery.getCliente() == null ? "" : delivery.getCliente().getCodigoFilial());
		codigoFilial.setType(String.class);
		properties.add(codigoFilial);
		
		PropertyInfo xmlServ = new PropertyInfo();
		xmlServ.setName("xmlServ");
		// The XML is rebuilt on every call, which may query TabelaPrecoDAO each time.
		xmlServ.setValue(montaXml(delivery));
		xmlServ.setType(String.class);
		properties.add(xmlServ);
		
		return properties;
	}
	
	@Override
	public String getSoapAction() {
		return "http://www.vendor.example/EnviaDelivery";
	}

	@Override
	public void processData(Object data) {
		// The reply counts as a rejection if its text contains "false" anywhere; any other reply,
		// such as "true", deletes the delivery.
		String result = data.toString();
		if (result.contains("false")) {
			// notifyError is empty here, so a rejection only leaves the delivery in DeliveryDAO.
			notifyError(new RuntimeException(), true);
		} else {
			DeliveryDAO deliveryDAO = new DeliveryDAO(this.context);
			deliveryDAO.excluir(delivery);
			deliveryDAO.close();
		}
	}

	/**
	 * Transport errors and rejections both end here and are ignored.
	 */
	@Override
	public void notifyError(Exception e, boolean isErroWS) {
		
	}

	/**
	 * Nome do método no ws
	 */
	@Override
	public String getOperationName() {
		return "EnviaDelivery";
	}

	/**
	 * Builds a root Delivery element that carries the namespace and the store and branch
	 * attributes. Under it come an InfDelivery block with the order fields, then a Cliente block
	 * with the customer fields and its price tables. The tree is then serialized to a string with
	 * KXmlSerializer. Returns an empty string when the delivery has no customer.
	 */
	private String montaXml(Delivery delivery) {
		Cliente cliente = delivery.getCliente();
		
		if (cliente == null)
			return "";
		
		Document doc = new Document();
		
		doc.setEncoding("utf-8");
		
		Element delivery1 = doc.createElement("", "Delivery");
		// xmlns is written as a plain attribute with an empty namespace, so it appears literally
		// on the root element.
		delivery1.setAttribute("", "xmlns", "http://www.vendor.example/Schemas/TortaVio/v1/delivery.xsd");
		delivery1.setAttribute("", "CodLoja", cliente.getCodigoLoja());
		delivery1.setAttribute("", "CodFil", cliente.getCodigoFilial());
		doc.addChild(Node.ELEMENT, delivery1);
		
		Element infDelivery = doc.createElement("", "InfDelivery");
		
		Element acao = doc.createElement("", "Acao");
		// Fixed value, as are the empty CodAp, CodUsuario, DatCad and ListaItens and the "0" in
		// Rol.
		acao.addChild(Node.TEXT, "I");
		infDelivery.addChild(Node.ELEMENT, acao);
		
		Element codFil = doc.createElement("", "CodFil");
		codFil.addChild(Node.TEXT, cliente.getCodigoFilial());
		infDelivery.addChild(Node.ELEMENT, codFil);
		
		Element codAp = doc.createElement("", "CodAp");
		codAp.addChild(Node.TEXT, "");
		infDelivery.addChild(Node.ELEMENT, codAp);
		
		Element seqRetira = doc.createElement("", "SeqRetira");
		seqRetira.addChild(Node.TEXT, String.valueOf(delivery.getNumOS()));
		infDelivery.addChild(Node.ELEMENT, seqRetira);
		
		Element rol = doc.createElement("", "Rol");
		rol.addChild(Node.TEXT, "0");
		infDelivery.addChild(Node.ELEMENT, rol);
		
		Element codCli = doc.createElement("", "CodCli");
		codCli.addChild(Node.TEXT, cliente.getCodigo());
		infDelivery.addChild(Node.ELEMENT, codCli);
		
		Element datLan = doc.createElement("", "DatLan");
		datLan.addChild(Node.TEXT, delivery.getDataDeRetirada());
		infDelivery.addChild(Node.ELEMENT, datLan);
		
		Element horLan = doc.createElement("", "HorLan");
		// Appends seconds to the pickup time, so a value such as 14:30 becomes 14:30:00; a null
		// time would throw here.
		horLan.addChild(Node.TEXT, delivery.getHoraDeRetirada().concat(":00"));
		infDelivery.addChild(Node.ELEMENT, horLan);
		
		Element obs = doc.createElement("", "Obs");
		obs.addChild(Node.TEXT, delivery.getObservacao());
		infDelivery.addChild(Node.ELEMENT, obs);
		
		Element codVen = doc.createElement("", "CodVen");
		codVen.addChild(Node.TEXT, delivery.getVendedor());
		infDelivery.addChild(Node.ELEMENT, codVen);
		
		//Usuario
		Element codUsuario = doc.createElement("", "CodUsuario");
		codUsuario.addChild(Node.TEXT, "");
		infDelivery.addChild(Node.ELEMENT, codUsuario);
		
		Element codTab = doc.createElement("", "CodTab");
		// Without a client price table, the first table stored for the client's store and branch
		// is used. If none is stored, CodTab is left empty.
		if(cliente.getFirstTabelaPreco().isEmpty()){	
			TabelaPrecoDAO tabelaPrecoDAO = new TabelaPrecoDAO(this.context);
			List<TabelaPreco> lista = tabelaPrecoDAO.carregarAll(cliente.getCodigoLoja(), cliente.getCodigoFilial());
			tabelaPrecoDAO.close();
			
			// The first table in the order carregarAll returns.
			codTab.addChild(Node.TEXT, lista.isEmpty() ? "" : lista.get(0).getCodigo());
		} else {
			codTab.addChild(Node.TEXT, cliente.getFirstTabelaPreco());
		}
			
		infDelivery.addChild(Node.ELEMENT, codTab);
		
		Element listaItens = doc.createElement("", "ListaItens");
		listaItens.addChild(Node.TEXT, "");
		infDelivery.addChild(Node.ELEMENT, listaItens);
		
		delivery1.addChild(Node.ELEMENT, infDelivery);
		
		Element cliente1 = doc.createElement("", "Cliente");

		// The same CodCli element object already placed under InfDelivery is added under Cliente
		// too.
		cliente1.addChild(Node.ELEMENT, codCli);
		
		Element nomCli = doc.createElement("", "NomCli");
		nomCli.addChild(Node.TEXT, cliente.getNome());
		cliente1.addChild(Node.ELEMENT, nomCli);
		
		Element razSocCli = doc.createElement("", "RazSocCli");
		razSocCli.addChild(Node.TEXT, cliente.getRazaoSocial());
		cliente1.addChild(Node.ELEMENT, razSocCli);

		Element endCli = doc.createElement("", "EndCli");
		endCli.addChild(Node.TEXT, cliente.getEndereco());
		cliente1.addChild(Node.ELEMENT, endCli);
		
		Element endSimples = doc.createElement("", "EndSimples");
		endSimples.addChild(Node.TEXT, cliente.getEnderecoSimples());
		cliente1.addChild(Node.ELEMENT, endSimples);
		
		Element baiCli = doc.createElement("", "BaiCli");
		baiCli.addChild(Node.TEXT, cliente.getBairro());
		cliente1.addChild(Node.ELEMENT, baiCli);
		
		Element cidCli = doc.createElement("", "CidCli");
		cidCli.addChild(Node.TEXT, cliente.getCidade());
		cliente1.addChild(Node.ELEMENT, cidCli);
		
		Element estCli = doc.createElement("", "EstCli");
		estCli.addChild(Node.TEXT, cliente.getEstado());
		cliente1.addChild(Node.ELEMENT, estCli);
		
		Element cepCli = doc.createElement("", "CepCli");
		cepCli.addChild(Node.TEXT, cliente.getCep());
		cliente1.addChild(Node.ELEMENT, cepCli);

		Element telCli = doc.createElement("", "TelCli");
		telCli.addChild(Node.TEXT, cliente.getTelefone());
		cliente1.addChild(Node.ELEMENT, telCli);
		
		Element celCli = doc.createElement("", "CelCli");
		celCli.addChild(Node.TEXT, cliente.getCelular());
		cliente1.addChild(Node.ELEMENT, celCli);
		
		Element datCad = doc.createElement("", "DatCad");
		datCad.addChild(Node.TEXT, "");
		cliente1.addChild(Node.ELEMENT, datCad);
		
		Element email = doc.createElement("", "Email");
		email.addChild(Node.TEXT, cliente.getEmail());
		cliente1.addChild(Node.ELEMENT, email);
		
		Element desconto = doc.createElement("", "Desconto");
		desconto.addChild(Node.TEXT, String.valueOf(cliente.getDesconto()));
		cliente1.addChild(Node.ELEMENT, desconto);

		Element controlaTab = doc.createElement("", "ControlaTab");
		// "1" only when the customer has more than one price table: two tables give "1", one or
		// none give "0".
		if(cliente.getTabelasPreco().size() > 1){
			controlaTab.addChild(Node.TEXT, "1");
		} else {
			controlaTab.addChild(Node.TEXT, "0");
		}

		cliente1.addChild(Node.ELEMENT, controlaTab);

		
		Element contato = doc.createElement("", "Contato");
		contato.addChild(Node.TEXT, cliente.getContato());
		cliente1.addChild(Node.ELEMENT, contato);
		
		Element compEnd = doc.createElement("", "CompEnd");
		compEnd.addChild(Node.TEXT, cliente.getComplemento());
		cliente1.addChild(Node.ELEMENT, compEnd);

		
		Element obscli4 = doc.createElement("", "ObsCli4");
		obscli4.addChild(Node.TEXT, cliente.getObsCli4());
		cliente1.addChild(Node.ELEMENT, obscli4);

		
		Element unidade = doc.createElement("", "Unidade");
		unidade.addChild(Node.TEXT, cliente.getUnidade());
		cliente1.addChild(Node.ELEMENT, unidade);

		
		Element roteiro = doc.createElement("", "Roteiro");
		roteiro.addChild(Node.TEXT, cliente.getRoteiro());
		cliente1.addChild(Node.ELEMENT, roteiro);

		
		Element informAdic = doc.createElement("", "InformAdic");
		informAdic.addChild(Node.TEXT, cliente.getInformAdic());
		cliente1.addChild(Node.ELEMENT, informAdic);

		Element listaTabelas = doc.createElement("", "ListaTabelas");
		
		// One tabela element per entry of getTabelasDoCliente, a different getter from the
		// getTabelasPreco used for ControlaTab; an empty list gives an empty ListaTabelas.
		for (String tabela : cliente.getTabelasDoCliente()) {
			Element tabela1 = doc.createElement("", "tabela");
			tabela1.addChild(Node.TEXT, tabela);
			listaTabelas.addChild(Node.ELEMENT, tabela1);
		}
		
		cliente1.addChild(Node.ELEMENT, listaTabelas);
		
		delivery1.addChild(Node.ELEMENT, cliente1);
		
		StringWriter buffer = new StringWriter();
		// If writing fails, the error is logged and whatever reached the buffer, possibly nothing,
		// is returned and sent.
		try {
			XmlSerializer xml = new KXmlSerializer();
			
			xml.setOutput(buffer);

			doc.write(xml);
		} catch (Exception e) {
			Log.e("", Arrays.toString(e.getStackTrace()));
		}
		
		return buffer.toString();
	}

	@Override
	public void notifyConnecting(Class<?> className) {
		
	}
}
