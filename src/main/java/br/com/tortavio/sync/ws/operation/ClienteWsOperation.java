/*
 * Downloads every customer changed since the last sync date as JSON and applies it to local
 * storage through ClienteDAO. The request carries the device id and that date. processData stores
 * the server's new sync date, then replaces each received customer locally, dropping deactivated
 * ones. The listener's onFinished runs only if every element was stored. notifyError forwards
 * transport errors to onError.
 */
package br.com.tortavio.sync.ws.operation;

import android.content.Context;

import br.com.tortavio.dao.ClienteDAO;
import br.com.tortavio.misc.TortavioUtil;
import br.com.tortavio.model.Cliente;
import br.com.tortavio.sync.ws.WsNotification;
import br.com.tortavio.util.StrUtil;
import br.com.tortavio.ws.WsOperation;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapPrimitive;

public class ClienteWsOperation implements WsOperation {

	private final Logger log = Logger.getLogger(ClienteWsOperation.class);

	private WsNotification mListener;

	/**
	 * Sent with the request and replaced by the date in the reply, so the next call on this
	 * instance asks only for later changes.
	 */
	private String lastSyncDate;
	/**
	 * Element count of the last non-empty reply; deactivated and failed entries are counted too.
	 */
	private int qdeClientes = 0;
	private Context context;

	public ClienteWsOperation(Context context) {
		this.context = context;
	}

	public void setWsNotificationListener(WsNotification listener) {
		this.mListener = listener;
	}
	
	@Override
	public Collection<PropertyInfo> getProperties() {
		ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>(3);

		PropertyInfo idAp = new PropertyInfo();
		idAp.setName("idAp");
		idAp.setValue(TortavioUtil.getDeviceId());
		idAp.setType(String.class);
		properties.add(idAp);

		PropertyInfo lastSyncDate = new PropertyInfo();
		lastSyncDate.setName("lastSyncDate");
		lastSyncDate.setValue(this.lastSyncDate);
		lastSyncDate.setType(String.class);
		properties.add(lastSyncDate);
		
		return properties;
	}

	@Override
	public void processData(Object data) {

		// Element 0 of the reply vector holds the JSON array text and element 1 the new sync date.
		Vector<?> elemento = (Vector<?>)data;
		String jsonData = ((SoapPrimitive)elemento.get(0)).toString();
		this.lastSyncDate = ((SoapPrimitive)elemento.get(1)).toString();
		
		boolean success = true;
		
		// Null or empty JSON means no changes: nothing is stored and no listener call is made.
		if(!StrUtil.isNullOrEmpty(jsonData)){

			JsonParser parser = new JsonParser();
			
			Gson gson = new GsonBuilder()
			.setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
			.create();
			
			JsonArray array = parser.parse(jsonData).getAsJsonArray();
			this.qdeClientes = array.size();
			
			ClienteDAO clienteDAO = new ClienteDAO(this.context);
			
			for (JsonElement elem : array) {
				try{
					Cliente cliente = gson.fromJson(elem, Cliente.class);
					// Deleting first makes saving a replace, and a deactivated customer ends up
					// removed.
					clienteDAO.excluir(cliente);
					
					if (!cliente.isDesativado()){
						clienteDAO.salvar(cliente);
					}						
				} catch (Exception e) {
					log.error("Erro ao obter clientes", e);
					success = false;
				}
			}
			
			// Closed only after every element has been handled; if parsing the array throws, no
			// DAO has been opened yet.
			clienteDAO.close();
			
			if(mListener != null && success)
				mListener.onFinished();
		}
	}

	@Override
	public void notifyError(Exception e, boolean isErroWS) {
		if(mListener != null)
			mListener.onError(e);
	}

	@Override
	public String getSoapAction() {
		return "http://www.vendor.example/DownloadClientesJson";
	}

	@Override
	public String getOperationName() {
		return "DownloadClientesJson";
	}

	@Override
	public void notifyConnecting(Class<?> className) {
	}
	
	public String getLastSyncDate() {
		return this.lastSyncDate;
	}

	public void setLastSyncDate(String lastSyncDate) {
		this.lastSyncDate = lastSyncDate;
	}
	
	public int getNewDataLength() {
		return this.qdeClientes;
	}
}
