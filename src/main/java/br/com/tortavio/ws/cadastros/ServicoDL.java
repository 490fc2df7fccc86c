/*
 * Downloads the service list as XML and replaces every stored Servico with it. A reply starting
 * with '-' is shown as a message. Any other reply goes through a cache file into a DOM parser. All
 * Servico elements are turned into objects in memory before anything is deleted, so a parse or
 * attribute error leaves the stored services unchanged. After that the table is cleared and
 * refilled.
 */
package br.com.tortavio.ws.cadastros;

import android.app.Activity;
import android.util.Log;

import br.com.tortavio.dao.lavanderia.ServicoDAO;
import br.com.tortavio.model.lavanderia.Servico;
import br.com.tortavio.util.DeviceUtil;
import br.com.tortavio.ws.WsDefaultOperation;
import br.com.tortavio.ws.WsInformationEvent;
import br.com.tortavio.ws.WsOperation;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.serialization.PropertyInfo;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServicoDL extends WsDefaultOperation implements WsOperation {

	public ServicoDL(Activity activity, WsInformationEvent listener) {
		super(activity, listener);
	}

	@Override
	public Collection<PropertyInfo> getProperties() {
		Collection<PropertyInfo> propertyInfoCollection = new ArrayList<>();
		PropertyInfo property = new PropertyInfo();
		property.setName("idAp");
		property.setValue(DeviceUtil.getDeviceId(activity));
		property.setType(String.class);
		propertyInfoCollection.add(property);
		return propertyInfoCollection;
	}

	@Override
	public void processData(Object object) {
		String retorno = object.toString();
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
			// Instancia uma variavel File do arquivo que acabou de ser criado
			File xml = new File(activity.getCacheDir() + "/temp.txt");
			Document doc = null;
			// Instancia a fabrica de doc builder do xml
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
					.newInstance();
			// Cria o document (objeto que interpreta a string xml, neste caso)
			doc = docBuilderFactory.newDocumentBuilder().parse(xml);
			// Merges adjacent text nodes before the attributes are read.
			doc.getDocumentElement().normalize();
			// Pega as tags de nome "Servico" e coloca em uma lista(Nodelist)
			NodeList nodeListServicos = doc.getElementsByTagName("Servico");
			// Collects every parsed service first, so the delete below only runs after the whole
			// reply has been read.
			Collection<Servico> servicos = new ArrayList<>();
			
			// getElementsByTagName returns only Servico elements, so the total matches the number
			// of services shown by the progress.
			notifyTotalItems(nodeListServicos.getLength());
			// Percorre os servicos e coloca cada um nas variaveis
			for (int j = 0; j < nodeListServicos.getLength(); j++) {
				notifyCurrentItem(j + 1);
				Node nodeServico = nodeListServicos.item(j);
				NamedNodeMap attributes = nodeServico.getAttributes();
				Servico servico = new Servico();
				// A missing attribute makes getNamedItem return null, and the next call throws,
				// ending the download before any deletion.
				servico.setCodigoLoja(attributes.getNamedItem("CodLoja")
						.getTextContent());
				servico.setCodigoFilial(attributes.getNamedItem("CodFil")
						.getTextContent());
				servico.setTabelaPreco(attributes.getNamedItem("CodTab").getTextContent());
				servico.setProduto(attributes.getNamedItem("CodPro").getTextContent());
				servico.setCodigo(attributes.getNamedItem("CodSerLav")
						.getTextContent());
				// A comma decimal separator is turned into a dot for Double.parseDouble, so
				// "12,50" becomes "12.50" and then 12.5.
				servico.setPrecoUnitario(Double
						.parseDouble(attributes.getNamedItem("PreUniSer")
								.getTextContent().replace(',', '.')));
				servico.setDescricao(attributes.getNamedItem("DesSerLav")
						.getTextContent());
				servicos.add(servico);
			}

			// Instancia a DAO (classe que acessa o SQLite)
			ServicoDAO servicoDAO = new ServicoDAO(activity);
			try {
				// Clearing and saving happen together, after parsing, and the DAO is closed in
				// finally even if a save throws.
				servicoDAO.apagarTodos();
				for (Servico servico : servicos) {
					servicoDAO.salvar(servico);
				}
			} finally {
				servicoDAO.close();
			}

		} catch (Exception e) {
			// The error is logged and shown to the user as a message rather than reported as an
			// error.
			Log.e(ServicoDL.class.getName(), String.valueOf(e.getMessage()));
			notifyMessage(e.getMessage());
		}

	}

	@Override
	public String getOperationName() {
		return "DownloadServicos";
	}

	@Override
	public String getSoapAction() {
		return "http://www.soapservice.example/DownloadServicos";
	}

}
