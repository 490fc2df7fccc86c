/*
 * Downloads the branch list and replaces the stored branches with it, using a plain Context
 * instead of the activity-based base class. getProperties sends the device id as idAp plus an
 * empty msg argument. processData expects a Vector whose first element holds the XML, and it
 * ignores replies starting with '-'. Otherwise it parses the Filial elements into a list, then
 * deletes and rewrites the table through FilialDAO. Nothing reaches the user: errors are only
 * logged and both notify callbacks do nothing.
 */
package br.com.tortavio.ws.cadastros;

import android.content.Context;
import android.util.Log;

import br.com.tortavio.dao.FilialDAO;
import br.com.tortavio.model.Filial;
import br.com.tortavio.util.DeviceUtil;
import br.com.tortavio.ws.WsOperation;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapPrimitive;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FilialDL implements WsOperation {

	/**
	 * This context supplies the device id, the cache directory and the DAO's context.
	 */
	private Context context;

	public FilialDL(Context context) {
		super();
		this.context = context;
	}

	@Override
	public String getSoapAction() {
		return "http://www.soapservice.example/DownloadFiliais";
	}

	@Override
	public Collection<PropertyInfo> getProperties() {

		Collection<PropertyInfo> params = new ArrayList<PropertyInfo>();

		PropertyInfo pInfo;

		pInfo = new PropertyInfo();
		pInfo.setName("idAp");
		pInfo.setValue(DeviceUtil.getDeviceId(context));
		pInfo.setType(String.class);
		params.add(pInfo);

		pInfo = new PropertyInfo();
		pInfo.setName("msg");
		pInfo.setValue("");
		pInfo.setFlags(4);
		pInfo.setType(String.class);
		params.add(pInfo);

		return params;
	}

	@Override
	public void processData(Object result) {

		// The generic cast is unchecked. If the result is not a Vector, a ClassCastException is
		// thrown here, before the try, and reaches the caller.
		@SuppressWarnings("unchecked")
		Vector<SoapPrimitive> response = (Vector<SoapPrimitive>) result;

		// get(0) throws on an empty vector, and charAt(0) throws on an empty string. Both happen
		// outside the try.
		String xml = response.get(0).toString();

		// Unlike the activity-based downloads in this package, no message is shown and the stored
		// branches are left as they are.
		if (xml.charAt(0) == '-') {
			// Mensagem de erro oriunda do sistema web; é ignorada
		} else {
			try {
				FileWriter fWriter = new FileWriter(context.getCacheDir() + "/temp.txt");
				BufferedWriter bWriter = new BufferedWriter(fWriter);
				bWriter.write(xml);
				bWriter.close();

				File arquivo = new File(context.getCacheDir() + "/temp.txt");
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder dBuilder;
				dBuilder = dbFactory.newDocumentBuilder();
				Document doc = dBuilder.parse(arquivo);
				doc.getDocumentElement().normalize();

				NodeList nList = doc.getElementsByTagName("Filial");

				// All branches are built first, so a missing attribute, which makes getNamedItem
				// return null, aborts the run before anything is deleted.
				ArrayList<Filial> filiais = new ArrayList<Filial>();
				for (int i = 0; i < nList.getLength(); i++) {

					Node nNode = nList.item(i);

					NamedNodeMap attrs = nNode.getAttributes();

					Filial filial = new Filial();

					filial.setCodigoLoja(attrs.getNamedItem("CodLoja").getTextContent());
					filial.setCodigoFilial(attrs.getNamedItem("CodFil").getTextContent());
					filial.setNome(attrs.getNamedItem("NomFil").getTextContent());
					filial.setEndereco(attrs.getNamedItem("EndFil").getTextContent());
					filial.setBairro(attrs.getNamedItem("BaiFil").getTextContent());
					filial.setCidade(attrs.getNamedItem("CidFil").getTextContent());
					filial.setTelefone(attrs.getNamedItem("TelFil").getTextContent());
					filial.setCep(attrs.getNamedItem("CepFil").getTextContent());
					filial.setRazaoSocial(attrs.getNamedItem("RazSocLoja").getTextContent());
					filial.setCgcLoja(attrs.getNamedItem("CgcLoja").getTextContent());
					filial.setDigLoja(attrs.getNamedItem("DigLoja").getTextContent());

					filiais.add(filial);

				}

				FilialDAO filialDAO = new FilialDAO(context);
				try {
					// The delete and the saves share one DAO, and the finally closes it even if a
					// save throws.
					filialDAO.apagarTodas();
					for (Filial filial : filiais) {
						filialDAO.salvar(filial);
					}
				} finally {
					filialDAO.close();
				}

			} catch (Exception e) {
				// The failure is only logged, so the caller cannot tell that the download did not
				// complete.
				Log.e(FilialDL.class.getName(), String.valueOf(e.getMessage()));
			}
		}

	}

	@Override
	public void notifyConnecting(Class<?> classe) {
	}

	@Override
	public void notifyError(Exception e, boolean showMessage) {
	}

	@Override
	public String getOperationName() {
		return "DownloadFiliais";
	}
}
