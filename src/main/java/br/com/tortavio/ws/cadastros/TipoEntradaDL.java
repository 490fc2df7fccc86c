package br.com.tortavio.ws.cadastros;

import android.app.Activity;
import android.util.Log;

import br.com.tortavio.dao.lavanderia.TipoEntradaDAO;
import br.com.tortavio.model.lavanderia.TipoEntrada;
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

public class TipoEntradaDL extends WsDefaultOperation implements WsOperation {

	public TipoEntradaDL(Activity activity, WsInformationEvent listener) {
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
			FileWriter fileWriter = new FileWriter(activity.getCacheDir() + "/temp.txt");
			fileWriter.write(retorno);
			fileWriter.close();
			// Instancia uma variavel File do arquivo que acabou de ser criado
			File xml = new File(activity.getCacheDir() + "/temp.txt");
			Document doc = null;
			// Instancia a fabrica de doc builder do xml
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// Cria o document (objeto que interpreta a string xml, neste caso)
			doc = docBuilderFactory.newDocumentBuilder().parse(xml);
			doc.getDocumentElement().normalize();
			// Pega as tags de nome "TipEnt" e coloca em uma lista(Nodelist)
			NodeList nodeListEntradas = doc.getElementsByTagName("TipEnt");
			// Instancia a DAO (classe que acessa o SQLite)
			TipoEntradaDAO tipoEntradaDAO = new TipoEntradaDAO(activity);
			try {
			tipoEntradaDAO.apagarTodas();

			notifyTotalItems(nodeListEntradas.getLength());
			// Percorre os tipos de entrada e coloca cada um nas variaveis
			for (int j = 0; j < nodeListEntradas.getLength(); j++) {
				notifyCurrentItem(j + 1);
				Node nodeTipoEntrada = nodeListEntradas.item(j);
				NamedNodeMap attributes = nodeTipoEntrada.getAttributes();
				TipoEntrada tipoEntrada = new TipoEntrada();
				tipoEntrada.setCodigoLoja(attributes.getNamedItem("CodLoja").getTextContent());
				tipoEntrada.setCodigoFilial(attributes.getNamedItem("CodFil").getTextContent());
				tipoEntrada.setCodigo(attributes.getNamedItem("CodTipEnt").getTextContent());
				tipoEntrada.setDescricao(attributes.getNamedItem("DesTipEnt").getTextContent());
				tipoEntrada.setFator(Double.parseDouble(attributes.getNamedItem("Fator").getTextContent()));
				tipoEntradaDAO.salvar(tipoEntrada);
			}
			} finally {
				tipoEntradaDAO.close();
			}
		} catch (Exception e) {
			Log.e(TipoEntradaDAO.class.getName(), String.valueOf(e.getMessage()));
			notifyMessage(String.valueOf(e.getMessage()));
		}
	}

	@Override
	public String getOperationName() {
		return "DownloadTipoEntrada";
	}

	@Override
	public String getSoapAction() {
		return "http://www.soapservice.example/DownloadTipoEntrada";
	}

}
