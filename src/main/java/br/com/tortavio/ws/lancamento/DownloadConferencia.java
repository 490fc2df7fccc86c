/*
 * Downloads a batch of records for one store, branch and OS number and stores them on the device.
 * The reply is either a message prefixed by a marker character, which is shown to the user, or an
 * XML string. The XML is written to a cache file and parsed into a DOM. Four element lists are
 * then saved in a fixed order: MovCab as Rol, MovItem as Item, Cliente, and finally TabPreCli
 * price tables attached to customers. salvarRols leaves the saved rols in mRols, and processData
 * then runs each one through ValidadorDeRol before reporting completion with no payload.
 */
package br.com.tortavio.ws.lancamento;

import android.app.Activity;
import android.util.Log;

import br.com.tortavio.dao.ClienteDAO;
import br.com.tortavio.dao.lavanderia.CorDAO;
import br.com.tortavio.dao.lavanderia.DefeitoDAO;
import br.com.tortavio.dao.lavanderia.ItemDAO;
import br.com.tortavio.dao.lavanderia.RolDAO;
import br.com.tortavio.misc.ValidadorDeRol;
import br.com.tortavio.model.Cliente;
import br.com.tortavio.model.lavanderia.Item;
import br.com.tortavio.model.lavanderia.Rol;
import br.com.tortavio.model.lavanderia.ServicoItem;
import br.com.tortavio.util.DeviceUtil;
import br.com.tortavio.ws.WsDate;
import br.com.tortavio.ws.WsDefaultOperationResult;
import br.com.tortavio.ws.WsInformationEvent;
import br.com.tortavio.ws.WsNumber;
import br.com.tortavio.ws.WsOperation;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.serialization.PropertyInfo;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class DownloadConferencia extends WsDefaultOperationResult implements WsOperation {

	/**
	 * Request filters, sent unchanged as string parameters together with the device id.
	 */
	private String codigoLoja;
	private String codigoFilial;
	private String numOs;
	private String gerPor;
	private String origem;

	/**
	 * Rols saved by the last complete salvarRols run, in XML order. processData reads this list
	 * after all four save steps.
	 */
	private ArrayList<Rol> mRols;

	public DownloadConferencia(Activity activity, WsInformationEvent statusChangeListener,
							   String codigoLoja, String codigoFilial, String numOs, String gerPor, String origem) {
		super(activity, statusChangeListener);
		this.codigoLoja = codigoLoja;
		this.codigoFilial = codigoFilial;
		this.numOs = numOs;
		this.gerPor = gerPor;
		this.origem = origem;
	}

	public Collection<PropertyInfo> getProperties() {
		Collection<PropertyInfo> properties = new ArrayList<PropertyInfo>();

		PropertyInfo idAp = new PropertyInfo();
		idAp.setName("idAp");
		idAp.setValue(DeviceUtil.getDeviceId(activity));
		idAp.setType(String.class);
		properties.add(idAp);

		PropertyInfo codLoja = new PropertyInfo();
		codLoja.setName("codLoja");
		codLoja.setValue(codigoLoja);
		codLoja.setType(String.class);
		properties.add(codLoja);

		PropertyInfo codFil = new PropertyInfo();
		codFil.setName("codFil");
		codFil.setValue(codigoFilial);
		codFil.setType(String.class);
		properties.add(codFil);

		PropertyInfo numOSP = new PropertyInfo();
		numOSP.setName("numOs");
		numOSP.setValue(numOs);
		numOSP.setType(String.class);
		properties.add(numOSP);

		PropertyInfo gerPorP = new PropertyInfo();
		gerPorP.setName("gerPor");
		gerPorP.setValue(gerPor);
		gerPorP.setType(String.class);
		properties.add(gerPorP);

		PropertyInfo origemP = new PropertyInfo();
		origemP.setName("origem");
		origemP.setValue(origem);
		origemP.setType(String.class);
		properties.add(origemP);

		return properties;
	}

	public void processData(Object data) {
		String xmlRetorno = data.toString();

		// Verifica se no retorno existe "-" como primeiro caracter, caso verdadeiro ocorreu um erro na execução da requisição
		if (xmlRetorno.charAt(0) == ((char) 45)) {
			// The text after the marker is shown as a message. Nothing is parsed or saved in this
			// case.
			notifyMessage(xmlRetorno.substring(1));
			return;
		}

		try {

			// The reply always goes to the same cache file name, overwriting the previous
			// download. The writer is closed in finally so the file is complete before it is
			// reopened for parsing below.
			FileWriter fileWriter = new FileWriter(activity.getCacheDir() + "/temp.txt");
			try {
				fileWriter.write(xmlRetorno);
			} finally {
				fileWriter.close();
			}

			File xmlFile = new File(activity.getCacheDir() + "/temp.txt");

			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			// Entidades externas nunca são resolvidas
			documentBuilder.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			Document document = documentBuilder.parse(xmlFile);
			// normalize merges adjacent text nodes. getElementsByTagName then finds elements at
			// any depth, in document order.
			document.getDocumentElement().normalize();

			// Save order matters: the price-table step reads customers back through ClienteDAO
			// after salvarClientes has written them, and validation below runs only after all four
			// lists are stored.
			NodeList nodeListRol = document.getElementsByTagName("MovCab");
			salvarRols(nodeListRol);

			NodeList nodeListItem = document.getElementsByTagName("MovItem");
			salvarItens(nodeListItem);

			NodeList nodeListCliente = document.getElementsByTagName("Cliente");
			salvarClientes(nodeListCliente);

			NodeList nodeListTabelas = document.getElementsByTagName("TabPreCli");
			salvarTabelasClientes(nodeListTabelas);

			List<Integer> message = new ArrayList<Integer>();

			// One validator is created per Rol, in the order the rols appeared in the XML, each
			// called with false.
			for (Rol rol : mRols) {
				ValidadorDeRol validador = new ValidadorDeRol(
						activity, rol);
				validador.isValidRol(false);
			}
			// No data is passed on completion. Callers find the downloaded records through the
			// DAOs.
			notifyFinished(null);

		} catch (Exception e) {
			Log.e(DownloadConferencia.class.getName(), String.valueOf(e.getMessage()));
			notifyError(e, false);
		}

	}

	/**
	 * Each MovItem element becomes one Item, which is saved once. Required attributes are read
	 * with getNamedItem(...).getTextContent(), so a missing one throws NullPointerException and a
	 * non-numeric NumOS, SeqPro or Quantidade throws NumberFormatException. Either exception
	 * leaves the method and stops the download. The three DAOs are closed in finally in every
	 * case.
	 */
	private void salvarItens(NodeList nodeListItem) {

		CorDAO corDAO = new CorDAO(activity);
		DefeitoDAO defeitoDAO = new DefeitoDAO(activity);
		ItemDAO itemDAO = new ItemDAO(activity);

		try {
		for (int i = 0; i < nodeListItem.getLength(); i++) {
			Node node = nodeListItem.item(i);
			NamedNodeMap attributes = node.getAttributes();

			Item item = new Item();

			item.setCodigoLoja(attributes.getNamedItem("CodLoja")
					.getTextContent());
			item.setCodigoFilial(attributes.getNamedItem("CodFil")
					.getTextContent());
			item.setGerPor(attributes.getNamedItem("GerPor").getTextContent());
			item.setOrigem(attributes.getNamedItem("Origem").getTextContent());
			item.setNumOs(Integer.parseInt(attributes.getNamedItem("NumOS")
					.getTextContent()));

			// CodTab is optional. A missing attribute makes getNamedItem return null, and the
			// resulting exception sets an empty table.
			try {
				item.setTabelaPreco(attributes.getNamedItem("CodTab")
						.getTextContent());
			} catch (Exception e) {
				item.setTabelaPreco("");
			}
			item.setProduto(attributes.getNamedItem("CodPro").getTextContent());
			item.setSequencia(Integer.parseInt(attributes.getNamedItem(
					"SeqPro").getTextContent()));

			try {
				// Child lists are found by position: child 0 holds colors, child 1 defects and
				// child 2 services. The element must therefore have no text nodes between these
				// children. A failure inside one list is only logged. Entries already added stay,
				// the rest of that list is skipped, and the item is still saved.
				Node nodeListaCor = nodeListItem.item(i).getChildNodes()
						.item(0);
				NodeList coresList = nodeListaCor.getChildNodes();
				for (int c = 0; c < coresList.getLength(); c++) {

					NamedNodeMap atributosCorItem = coresList.item(c)
							.getAttributes();

					// Each color is loaded by the item's store, branch and CodCor, so color
					// records must already exist locally.
					item.addCor(corDAO.carregar(item.getCodigoLoja(),
							item.getCodigoFilial(), atributosCorItem
									.getNamedItem("CodCor").getTextContent()));
				}
			} catch (Exception e) {
				Log.e(DownloadConferencia.class.getName(), String.valueOf(e.getMessage()));
			}

			try {
				Node nodeListaDefeito = nodeListItem.item(i).getChildNodes()
						.item(1);
				NodeList defeitosList = nodeListaDefeito.getChildNodes();
				for (int d = 0; d < defeitosList.getLength(); d++) {

					NamedNodeMap atributosDefeitoItem = defeitosList.item(d)
							.getAttributes();

					// Defects are loaded the same way as colors, keyed by CodDef.
					item.addDefeito(defeitoDAO.carregar(item
							.getCodigoLoja(), item.getCodigoFilial(),
							atributosDefeitoItem.getNamedItem("CodDef")
									.getTextContent()));
				}
			} catch (Exception e) {
				Log.e(DownloadConferencia.class.getName(), String.valueOf(e.getMessage()));
			}
			// The three price factors are stored as text, without parsing.
			item.setFatorPreco(attributes.getNamedItem("FatPre01")
					.getTextContent());
			item.setFatorPreco2(attributes.getNamedItem("FatPre02")
					.getTextContent());
			item.setFatorPreco3(attributes.getNamedItem("FatPre03")
					.getTextContent());
			item.setQuantidade(Integer.parseInt(attributes.getNamedItem(
					"Quantidade").getTextContent()));
			item.setPeso(WsNumber.from(attributes.getNamedItem("Peso")
					.getTextContent()));
			item.setPrecoUnitario(WsNumber.from(attributes.getNamedItem(
					"PreUniVen").getTextContent()));
			item.setPrecoFinal(WsNumber.from(attributes.getNamedItem(
					"PreFinal").getTextContent()));
			item.setCaracteristica(attributes.getNamedItem("CodCar")
					.getTextContent());
			item.setMarca(attributes.getNamedItem("Marca").getTextContent());
			item.setObservacao(attributes.getNamedItem("Obs").getTextContent());
			item.setTipoFlexivel(attributes.getNamedItem("CodTipTec")
					.getTextContent());

			// Identif is optional and defaults to an empty string, like CodTab.
			try {
				item.setIdentificacao(attributes.getNamedItem("Identif")
						.getTextContent());
			} catch (Exception e) {
				item.setIdentificacao("");
			}

			try {
				Node nodeListaServicosItem = nodeListItem.item(i)
						.getChildNodes().item(2);
				NodeList servicosList = nodeListaServicosItem
						.getChildNodes();

				for (int s = 0; s < servicosList.getLength(); s++) {

					NamedNodeMap atributosServico = servicosList.item(s)
							.getAttributes();

					// Every downloaded service gets weight 0.0 and quantity 1. Only code, unit
					// price and final price come from the XML.
					ServicoItem servicoItem = item.novoServico();
					servicoItem.setServico(atributosServico.getNamedItem(
							"CodSerLav").getTextContent());
					servicoItem.setPrecoUnitario(WsNumber.from(atributosServico
							.getNamedItem("PreUniSer").getTextContent()));
					servicoItem.setPrecoFinal(WsNumber.from(atributosServico
							.getNamedItem("PreFinalSer").getTextContent()));
					servicoItem.setPeso(0.0);
					servicoItem.setQuantidade(1);

					item.addServico(servicoItem);

				}
			} catch (Exception e) {
				Log.e(DownloadConferencia.class.getName(), String.valueOf(e.getMessage()));
			}

			// Saved after all child lists, even when one of them failed.
			itemDAO.salvar(item);
		}
		} finally {
			corDAO.close();
			defeitoDAO.close();
			itemDAO.close();
		}
	}

	/**
	 * Each TabPreCli row links a customer, looked up by CodLoja, CodFil and CodCli, to one CodTab.
	 * The first row seen for a customer clears its existing tables, and later rows append to them.
	 * For rows (C1,T1), (C1,T2), (C2,T1), C1 ends with [T1, T2] and C2 with [T1]. Matching uses
	 * Cliente equality through contains and indexOf.
	 */
	private void salvarTabelasClientes(NodeList nodeListTabelas) {

		// Primeiro carrega todos os cliente.TabelaPreco em uma lista para
		// depois percorre-la e associar a tabela de preço disponivel para cada
		// cliente salvo.
		List<Cliente> clientes = new ArrayList<Cliente>();

		ClienteDAO clienteDAO = new ClienteDAO(activity);

		try {
		for (int i = 0; i < nodeListTabelas.getLength(); i++) {
			Node node = nodeListTabelas.item(i);
			NamedNodeMap attributes = node.getAttributes();

			String codigoLoja = attributes.getNamedItem("CodLoja")
					.getTextContent();
			String codigoFilial = attributes.getNamedItem("CodFil")
					.getTextContent();
			String tabelaPreco = attributes.getNamedItem("CodTab")
					.getTextContent();

			Cliente cliente = clienteDAO.carregar(codigoLoja, codigoFilial,
					attributes.getNamedItem("CodCli").getTextContent());

			if (!clientes.contains(cliente)) {
				clientes.add(cliente);
				cliente.clearTabelasPreco();
			}

			if (clientes.contains(cliente)) {
				// indexOf returns the instance stored at the first row for that customer, so all
				// tables accumulate on one object.
				clientes.get(clientes.indexOf(cliente)).addTabelaPreco(
						tabelaPreco);
			}

		}

		// Saving happens only after every row is read, so each customer is written once with its
		// full table list.
		for (Cliente cliente : clientes) {
			clienteDAO.salvar(cliente);
		}
		} finally {
			clienteDAO.close();
		}

	}

	/**
	 * Each Cliente element becomes a new Cliente, which is saved at once. A missing required
	 * attribute throws NullPointerException and stops the loop, and the DAO is closed in finally.
	 */
	private void salvarClientes(NodeList nodeListCliente) {

		ClienteDAO clienteDAO = new ClienteDAO(activity);

		try {
		for (int i = 0; i < nodeListCliente.getLength(); i++) {
			Node node = nodeListCliente.item(i);
			NamedNodeMap attributes = node.getAttributes();

			Cliente cliente = new Cliente();

			cliente.setCodigoLoja(attributes.getNamedItem("CodLoja")
					.getTextContent());
			cliente.setCodigoFilial(attributes.getNamedItem("CodFil")
					.getTextContent());
			cliente.setCodigo(attributes.getNamedItem("CodCli")
					.getTextContent());
			cliente.setNome(attributes.getNamedItem("NomCli").getTextContent());
			cliente.setRazaoSocial(attributes.getNamedItem("RazSocCli")
					.getTextContent());
			cliente.setEndereco(attributes.getNamedItem("EndCli")
					.getTextContent());
			cliente.setCidade(attributes.getNamedItem("CidCli")
					.getTextContent());
			cliente.setEstado(attributes.getNamedItem("EstCli")
					.getTextContent());
			cliente.setBairro(attributes.getNamedItem("BaiCli")
					.getTextContent());
			cliente.setCep(attributes.getNamedItem("CepCli").getTextContent());
			cliente.setTelefone(attributes.getNamedItem("TelCli")
					.getTextContent());
			cliente.setCelular(attributes.getNamedItem("CelCli")
					.getTextContent());
			cliente.setCpfcnpj(attributes.getNamedItem("CgcCli")
					.getTextContent());
			cliente.setEmail(attributes.getNamedItem("Email").getTextContent());
			cliente.setInformAdic(attributes.getNamedItem("InformAdic")
					.getTextContent());
			cliente.setEnderecoSimples(attributes.getNamedItem("EndSimples")
					.getTextContent());
			cliente.setContato(attributes.getNamedItem("Contato")
					.getTextContent());
			cliente.setComplemento(attributes.getNamedItem("CompEnd")
					.getTextContent());
			cliente.setUnidade(attributes.getNamedItem("Unidade")
					.getTextContent());
			cliente.setRoteiro(attributes.getNamedItem("Roteiro")
					.getTextContent());
			cliente.setObsCli4(attributes.getNamedItem("ObsCli4")
					.getTextContent());

			// Only a non-numeric Desconto is ignored, leaving the discount as it is on a new
			// Cliente. A missing attribute still throws.
			try {
				cliente.setDesconto(WsNumber.from(attributes
						.getNamedItem("Desconto").getTextContent()));
			} catch (NumberFormatException e) {

			}
			// Overwrites the CgcCli value set above. A present CPFCli replaces it, and a missing
			// one sets an empty string.
			try {
				cliente.setCpfcnpj(attributes.getNamedItem("CPFCli")
						.getTextContent());
			} catch (Exception e) {
				cliente.setCpfcnpj("");
			}
			clienteDAO.salvar(cliente);
		}
		} finally {
			clienteDAO.close();
		}

	}

	/**
	 * Each MovCab element becomes a Rol that is saved and collected. Numeric fields with a
	 * NumberFormatException fallback default to 0. Other attributes are required, and a missing
	 * one throws NullPointerException out of the method.
	 */
	private void salvarRols(NodeList nodeListRol) {

		ArrayList<Rol> mRols = new ArrayList<Rol>();
		RolDAO rolDAO = new RolDAO(activity);

		try {
		for (int i = 0; i < nodeListRol.getLength(); i++) {
			Node node = nodeListRol.item(i);
			NamedNodeMap attributes = node.getAttributes();

			Rol rol = new Rol();

			rol.setCodigoLoja(attributes.getNamedItem("CodLoja")
					.getTextContent());
			rol.setCodigoFilial(attributes.getNamedItem("CodFil")
					.getTextContent());
			rol.setGerPor(attributes.getNamedItem("GerPor").getTextContent());
			rol.setOrigem(attributes.getNamedItem("Origem").getTextContent());
			rol.setNumOs(Integer.parseInt(attributes.getNamedItem("NumOS")
					.getTextContent()));
			rol.setNumRol(Integer.parseInt(attributes.getNamedItem("NumRol")
					.getTextContent()));

			rol.setNumOsGr(attributes.getNamedItem("NumOsAndGr")
					.getTextContent());
			rol.setNumGr(attributes.getNamedItem("NumGR").getTextContent());

			rol.setCliente(attributes.getNamedItem("CodCli").getTextContent());
			rol.setPrazoEntrega(attributes.getNamedItem("CodPra")
					.getTextContent());
			rol.setDataLancamento(WsDate.from(attributes.getNamedItem("DatLan")
					.getTextContent()));

			rol.setTipoEntrada(attributes.getNamedItem("CodTipEnt")
					.getTextContent());
			rol.setVendedor(attributes.getNamedItem("CodVen").getTextContent());
			rol.setDataEntrega(WsDate.from(attributes.getNamedItem("DatEnt")
					.getTextContent()));
			rol.setDataEntregaFim(WsDate.from(attributes.getNamedItem(
					"DatEntFim").getTextContent()));

			try {
				rol.setValorTotal(WsNumber.from(attributes.getNamedItem(
						"ValTot").getTextContent()));
			} catch (NumberFormatException e) {
				rol.setValorTotal(0.00D);
			}

			try {
				rol.setTotalPecas(Integer.parseInt(attributes.getNamedItem(
						"TotPecas").getTextContent()));
			} catch (NumberFormatException e) {
				rol.setTotalPecas(0);
			}
			rol.setPosicao(attributes.getNamedItem("Posicao").getTextContent());

			try {
				rol.setNumeroNota(Integer.parseInt(attributes.getNamedItem(
						"NumNot").getTextContent()));
			} catch (NumberFormatException e) {
				rol.setNumeroNota(0);
			}

			rol.setUnidade(attributes.getNamedItem("Unidade").getTextContent());
			rol.setUsuario(attributes.getNamedItem("CodUsuario")
					.getTextContent());

			try {
				rol.setNumeroNotaAdiantamento(Integer.parseInt(attributes
						.getNamedItem("NumNotAdi").getTextContent()));
			} catch (NumberFormatException e) {
				rol.setNumeroNotaAdiantamento(0);
			}

			rol.setObservacao(attributes.getNamedItem("ObsRol")
					.getTextContent());

			try {
				rol.setDescontoRol(WsNumber.from(attributes.getNamedItem(
						"DescontoRol").getTextContent()));
			} catch (NumberFormatException e) {
				rol.setDescontoRol(0.00D);
			}

			try {
				rol.setDescontoValor(WsNumber.from(attributes.getNamedItem(
						"DescontoValor").getTextContent()));
			} catch (NumberFormatException e) {
				rol.setDescontoValor(0.00D);
			}
			rol.setCancelado(attributes.getNamedItem("Cancelado")
					.getTextContent());
			rol.setDataCancelado(WsDate.from(attributes.getNamedItem("DatCanc")
					.getTextContent()));
			rol.setMotivoCancelado(attributes.getNamedItem("MotivoCanc")
					.getTextContent());
			rol.setSituacao(attributes.getNamedItem("SitRol").getTextContent());
			rol.setVendedorEntrega(attributes.getNamedItem("CodVenEnt")
					.getTextContent());
			rol.setDataEntregaRol(WsDate.from(attributes.getNamedItem(
					"DatEntRol").getTextContent()));
			rol.setTabelaPreco(attributes.getNamedItem("CodTab")
					.getTextContent());

			// Every downloaded rol starts with an empty status.
			rol.setStatus("");

			// The pending count is read fresh for every row, before that row is saved.
			rol.setOrdenacao((int) rolDAO.getPendentesLanctoCount());

			// CodLoc is optional. Any exception, including a missing attribute, gives an empty
			// string.
			try {
				rol.setCodLoc(attributes.getNamedItem("CodLoc")
						.getTextContent());
			} catch (Exception e) {
				rol.setCodLoc("");
			}

			try {
				rol.setSaldo(WsNumber.from(attributes
						.getNamedItem("Saldo")
						.getTextContent()));
			} catch (NumberFormatException e) {
				rol.setSaldo(0.00D);
			}

			rolDAO.salvar(rol);

			mRols.add(rol);
		}

		// The field is assigned only after the loop finishes. If a row throws, mRols keeps its
		// previous value, which is null on the first call.
		this.mRols = mRols;
		} finally {
			rolDAO.close();
		}

	}

	public void notifyConnecting(Class<?> classe) {

	}

	public String getOperationName() {
		// Names the remote method whose XML reply processData parses.
		return "RequisitarItensDeliveryS";
	}

	public String getSoapAction() {
		return "http://www.soapservice.example/RequisitarItensDeliveryS";
	}

}
