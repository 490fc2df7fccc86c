/*
 * Downloads the characteristic list from the SOAP service and replaces the locally stored
 * characteristics with it. getProperties sends the device id as the single idAp argument.
 * processData takes the reply and treats a leading '-' as a server message. Otherwise it writes
 * the XML to a cache file, parses it with DOM and saves one Caracteristica per Caract element
 * through CaracteristicaDAO. Progress goes out through the inherited notifyTotalItems and
 * notifyCurrentItem, and failures go to the log and to notifyError.
 */
package br.com.tortavio.ws.cadastros;

import android.app.Activity;
import android.util.Log;

import br.com.tortavio.dao.lavanderia.CaracteristicaDAO;
import br.com.tortavio.model.lavanderia.Caracteristica;
import br.com.tortavio.util.DeviceUtil;
import br.com.tortavio.ws.WsDefaultOperation;
import br.com.tortavio.ws.WsInformationEvent;
import br.com.tortavio.ws.WsOperation;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.serialization.PropertyInfo;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CaracteristicaDL extends WsDefaultOperation implements WsOperation {

	public CaracteristicaDL(Activity activity, WsInformationEvent informationEvent) {
		super(activity, informationEvent);
	}

	@Override
	public String getSoapAction() {
		return "http://www.soapservice.example/DownloadCaracteristicas";
	}

	@Override
	public Collection<PropertyInfo> getProperties() {
		Collection<PropertyInfo> params = new ArrayList<PropertyInfo>();

		PropertyInfo pInfo = new PropertyInfo();
		pInfo.setName("idAp");
		// The device id is read from the inherited activity each time the arguments are built, so
		// the service always receives the current handset's id.
		pInfo.setValue(DeviceUtil.getDeviceId(activity));
		pInfo.setType(String.class);
		params.add(pInfo);

		return params;
	}

	@Override
	public void processData(Object result) {

		String xml = result.toString();

		// An empty reply makes charAt(0) throw here, outside the try, so that exception reaches
		// the caller instead of notifyError.
		if (xml.charAt(0) == '-') {
			String msg = xml.substring(1); //Mensagem de erro oriunda do sistema web
			notifyMessage(msg);
		} else {
			try {
				// The reply is written to temp.txt in the cache directory and parsed back from
				// that file. FileWriter overwrites earlier content, and the other download classes
				// in this package use the same path.
				FileWriter fWriter = new FileWriter(activity.getCacheDir() + "/temp.txt");
				BufferedWriter bWriter = new BufferedWriter(fWriter);
				bWriter.write(xml);
				bWriter.close();

				File arquivo = new File(activity.getCacheDir() + "/temp.txt");
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder dBuilder;
				dBuilder = dbFactory.newDocumentBuilder();
				Document doc = dBuilder.parse(arquivo);
				doc.getDocumentElement().normalize();

				NodeList nList = doc.getElementsByTagName("Caract");

				CaracteristicaDAO caracteristicaDAO = new CaracteristicaDAO(activity);
				try {
				// The table is cleared before any element is read. If an element then fails, for
				// example because a missing attribute makes getNamedItem return null, only the
				// rows saved before it remain.
				caracteristicaDAO.apagarTodas();

				notifyTotalItems(nList.getLength());

				for (int i = 0; i < nList.getLength(); i++) {
					// Items are counted from 1: with three Caract elements the listener gets a
					// total of 3, then 1, 2 and 3.
					notifyCurrentItem(i + 1);
					Node node = nList.item(i);
					NamedNodeMap attrs = node.getAttributes();

					Caracteristica caract = new Caracteristica();

					caract.setCodigoLoja(attrs.getNamedItem("CodLoja").getTextContent());
					caract.setCodigoFilial(attrs.getNamedItem("CodFil").getTextContent());
					caract.setCodigo(attrs.getNamedItem("CodCar").getTextContent());
					caract.setDescricao(attrs.getNamedItem("DesCar").getTextContent());

					caracteristicaDAO.salvar(caract);
				}

				} finally {
					// The DAO is closed whether the loop finishes or throws, and the outer catch
					// then reports the exception.
					caracteristicaDAO.close();
				}
			} catch (Exception e) {
				Log.e(CaracteristicaDL.class.getName(), String.valueOf(e.getMessage()));
				notifyError(e, false);
			}
		}
	}

	@Override
	public String getOperationName() {
		return "DownloadCaracteristicas";
	}
}
