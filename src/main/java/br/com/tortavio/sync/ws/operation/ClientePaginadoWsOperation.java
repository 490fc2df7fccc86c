/*
 * Downloads one page of customers as JSON from the web service and applies it to local storage
 * through ClienteDAO. getProperties sends the device id, the last sync date, a start offset and a
 * page size. processData replaces each received customer locally, keeps only the ones that are not
 * deactivated, and records the sync date the server returns. The listener's onFinished runs only
 * when every element was stored without error. notifyError passes transport failures on to
 * onError.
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

public class ClientePaginadoWsOperation implements WsOperation {

	private final Logger log = Logger.getLogger(ClienteWsOperation.class);

	private WsNotification mListener;

	/**
	 * Sent in the request and then overwritten by the reply's second element, so getLastSyncDate
	 * returns the server's date after processData.
	 */
	private String lastSyncDate;
	/**
	 * Element count of the last non-empty reply, including deactivated or failed entries; an empty
	 * reply leaves the previous value.
	 */
	private int qdeClientes = 0;
	private Context context;
	private int inicio;
	private int qtd;
	
	public ClientePaginadoWsOperation(Context context, int inicio, int qtd) {
		this.context = context;
		this.inicio = inicio;
		this.qtd = qtd;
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

		PropertyInfo start = new PropertyInfo();
		start.setName("start");
		start.setValue(this.inicio);
		start.setType(Integer.TYPE);
		properties.add(start);
		
		PropertyInfo qtd = new PropertyInfo();
		qtd.setName("qtd");
		qtd.setValue(this.qtd);
		qtd.setType(Integer.TYPE);
		properties.add(qtd);
		
		return properties;
	}

	@Override
	public void processData(Object data) {

		// The reply must be a vector whose element 0 is the JSON array text and element 1 the new
		// sync date; a shorter vector throws.
		Vector<?> elemento = (Vector<?>)data;
		String jsonData = ((SoapPrimitive)elemento.get(0)).toString();
		// Stored before the JSON is checked, so even an empty page updates the sync date.
		this.lastSyncDate = ((SoapPrimitive)elemento.get(1)).toString();
		
		boolean success = true;
		
		// With null or empty JSON nothing is stored and the listener gets no call at all.
		if(!StrUtil.isNullOrEmpty(jsonData)){

			JsonParser parser = new JsonParser();
			
			// The pattern used to read date fields of Cliente, for example 2020-01-31T08:15:00.
			Gson gson = new GsonBuilder()
			.setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
			.create();
			
			JsonArray array = parser.parse(jsonData).getAsJsonArray();
			this.qdeClientes = array.size();
			
			ClienteDAO clienteDAO = new ClienteDAO(this.context);
			
			for (JsonElement elem : array) {
				try{
					Cliente cliente = gson.fromJson(elem, Cliente.class);
					// Deleting before saving turns each entry into a replace; a deactivated
					// customer is deleted and not saved again, so it leaves local storage.
					clienteDAO.excluir(cliente);
					
					if (!cliente.isDesativado()){
						clienteDAO.salvar(cliente);
					}						
				} catch (Exception e) {
					log.error("Erro ao obter clientes", e);
					success = false;
				}
			}
			
			clienteDAO.close();
			
			// After a partial failure neither onFinished nor onError is called.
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
		return "http://www.vendor.example/DownloadClientesPaginadoJson";
	}

	/**
	 * Nome do método no WS
	 */
	@Override
	public String getOperationName() {
		return "DownloadClientesPaginadoJson";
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
