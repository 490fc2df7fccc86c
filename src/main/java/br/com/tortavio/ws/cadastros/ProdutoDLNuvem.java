/*
 * Downloads the branch's price tables and their products from the web service and replaces the
 * local copies in SQLite. getProperties sends the device id with the branch's store and branch
 * codes, and processData handles the reply. A reply starting with '-' is only a message. Any other
 * reply is written to a cache file and parsed as XML. The branch's stored products and price
 * tables are then deleted before anything new is saved, so an exception partway leaves only the
 * rows saved up to that point.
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

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.serialization.PropertyInfo;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProdutoDLNuvem extends WsDefaultOperation implements WsOperation {

	/**
	 * Supplies the store and branch codes sent in the request, and the scope of the local rows
	 * that are deleted before the download is saved.
	 */
	private Filial filial;

	public ProdutoDLNuvem(Activity activity, WsInformationEvent listener,
			Filial filial) {
		super(activity, listener);
		this.filial = filial;
	}

	@Override
	public Collection<PropertyInfo> getProperties() {
		// Three string parameters are sent under the names idAp, codigoLoja and codigoFilial, in
		// that order.
		Collection<PropertyInfo> propertyInfoCollection = new ArrayList<>();
		PropertyInfo propertyID = new PropertyInfo();
		propertyID.setName("idAp");
		propertyID.setValue(DeviceUtil.getDeviceId(activity));
		propertyID.setType(String.class);
		propertyInfoCollection.add(propertyID);
		PropertyInfo propertyCodLoja = new PropertyInfo();
		propertyCodLoja.setName("codigoLoja");
		propertyCodLoja.setValue(filial.getCodigoLoja());
		propertyCodLoja.setType(String.class);
		propertyInfoCollection.add(propertyCodLoja);

		PropertyInfo propertyCodFilial = new PropertyInfo();
		propertyCodFilial.setName("codigoFilial");
		propertyCodFilial.setValue(filial.getCodigoFilial());
		propertyCodFilial.setType(String.class);
		propertyInfoCollection.add(propertyCodFilial);
		return propertyInfoCollection;
	}

	@Override
	public void processData(Object object) {
		String retorno = object.toString();
		// A leading '-' marks a message from the server, so the text after it is shown and nothing
		// local is deleted.
		if (retorno.charAt(0) == '-') {
			notifyMessage(retorno.substring(1));
			return;
		}
		try {
			// Cria um arquivo temporário com a string recebida do webservice
			FileWriter fileWriter = new FileWriter(activity.getCacheDir()
					+ "/temp.txt");
			fileWriter.write(retorno);
			fileWriter.close();
			// Instancia uma variável File do arquivo que acabou de ser criado
			File xml = new File(activity.getCacheDir() + "/temp.txt");
			Document doc = null;
			// Instancia a fábrica de doc builder do xml
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
					.newInstance();
			// Cria o document (objeto que interpreta a string xml, neste caso)
			doc = docBuilderFactory.newDocumentBuilder().parse(xml);
			// Merges adjacent text nodes, so each product's text sits in a single node.
			doc.getDocumentElement().normalize();
			// Pega as tags de nome "TabPre" e coloca em uma lista(Nodelist)
			// cada <TabPre> será uma tabela e cada subitem será um produto
			NodeList nodeListTabela = doc.getElementsByTagName("TabPre");
			// Instancia a DAO (classe que acessa o SQLite)
			ProdutoDAO produtoDAO = new ProdutoDAO(activity);
			// Left null until it is created, so the finally block can tell whether it exists when
			// produtoDAO.apagar throws first.
			TabelaPrecoDAO tabelaPrecoDAO = null;
			try {
			produtoDAO.apagar(filial);

			tabelaPrecoDAO = new TabelaPrecoDAO(activity);
			tabelaPrecoDAO.apagar(filial.getCodigoLoja(),
					filial.getCodigoFilial());

			// Pega cada nodeList de <TabPre></TabPre> e percorre
			for (int i = 0; i < nodeListTabela.getLength(); i++) {
				Node nodeTabela = nodeListTabela.item(i);
				TabelaPreco tabelaPreco = new TabelaPreco();
				// getNamedItem returns null for a missing attribute, so a TabPre without one of
				// these five attributes throws and ends the whole import through the outer catch.
				tabelaPreco.setCodigoLoja(nodeTabela.getAttributes()
						.getNamedItem("CodLoja").getTextContent());
				tabelaPreco.setCodigoFilial(nodeTabela.getAttributes()
						.getNamedItem("CodFil").getTextContent());
				tabelaPreco.setCodigo(nodeTabela.getAttributes()
						.getNamedItem("CodTab").getTextContent());
				tabelaPreco.setDescricao(nodeTabela.getAttributes()
						.getNamedItem("DesTab").getTextContent());
				tabelaPreco.setCodPacote(nodeTabela.getAttributes()
						.getNamedItem("CodPacote").getTextContent());
				tabelaPrecoDAO.salvar(tabelaPreco);

				// Pega a lista de produtos que fica dentro do <TabPre>
				NodeList nodeListProduto = nodeTabela.getChildNodes();

				// The child list also counts whitespace text nodes, so the total can be larger
				// than the number of products. The progress count starts again for each table.
				notifyTotalItems(nodeListProduto.getLength());

				// Percorre os produtos e coloca cada um nas variaveis
				for (int j = 0; j < nodeListProduto.getLength(); j++) {
					// Called before the element check, so text nodes also move the progress
					// forward, and it reaches the total at the end of the table.
					notifyCurrentItem(j + 1);
					Node nodeProduto = nodeListProduto.item(j);
					if (nodeProduto.getNodeType() != Node.ELEMENT_NODE) {
						continue;
					}
					NamedNodeMap attributes = nodeProduto.getAttributes();
					Produto produto = new Produto();
					// Each product takes its store, branch and table codes from the enclosing
					// TabPre, not from its own attributes.
					produto.setCodigoLoja(tabelaPreco.getCodigoLoja());
					produto.setCodigoFilial(tabelaPreco.getCodigoFilial());
					produto.setTabelaPreco(tabelaPreco.getCodigo());
					produto.setCodigo(attributes.getNamedItem("CodPro")
							.getTextContent());
					produto.setDescricao(attributes.getNamedItem("DesPro")
							.getTextContent());
					produto.setTipoControle(attributes.getNamedItem(
							"TipoControle").getTextContent());
					// A DecimalFormat built with no arguments follows the device's default locale.
					// Under a locale whose decimal separator is a comma, "12,50" parses to 12.5.
					DecimalFormat decimalFormat = new DecimalFormat();
					produto.setValor(decimalFormat.parse(attributes.getNamedItem("PreUniVen").getTextContent()).doubleValue());
					produto.setGrupoProduto(attributes.getNamedItem("GruPro")
							.getTextContent());

					// A missing or non-integer QuantidadeFitas falls back to 1 instead of stopping
					// the import.
					try {
						produto.setQtdeFitas(Integer.parseInt(attributes
								.getNamedItem("QuantidadeFitas")
								.getTextContent()));
					} catch (Exception ex1) {
						produto.setQtdeFitas(1);
					}
					// A missing or unparseable PesoProduto falls back to 0.
					try {
						produto.setPeso(decimalFormat
								.parse(attributes
										.getNamedItem("PesoProduto")
										.getTextContent()).doubleValue());
					} catch (Exception ex1) {
						produto.setPeso(0);
					}
					// A missing CriaProQde attribute throws on getTextContent and is stored as an
					// empty string.
					try {
						produto.setCriaProdutoQuantidade(attributes
								.getNamedItem("CriaProQde").getTextContent());
					} catch (Exception ex1) {
						produto.setCriaProdutoQuantidade("");
					}
					produtoDAO.salvar(produto);
				}
			}
			} finally {
				// Both DAOs are closed whether the saves finish or throw. The exception still
				// reaches the outer catch.
				produtoDAO.close();
				if (tabelaPrecoDAO != null) {
					tabelaPrecoDAO.close();
				}
			}
		} catch (Exception e) {
			// Parsing, file, attribute and database errors all end here and are passed on as an
			// error, not as a message.
			notifyError(e, false);
		}
	}

	@Override
	public String getOperationName() {
		return "DLTabelasPrecoNuvem";
	}

	@Override
	public String getSoapAction() {
		// Must match the operation name above, because the two together identify the remote call.
		return "http://www.soapservice.example/DLTabelasPrecoNuvem";
	}

}
