/*
 * Asks the web service how many customers there are for this device since a given sync date. The
 * answer is handed to a WsQuantidadeResult callback. The request carries the device id and that
 * date, and element 0 of the reply vector is parsed as an int.
 */
package br.com.tortavio.sync.ws.operation;

import br.com.tortavio.misc.TortavioUtil;
import br.com.tortavio.sync.ws.WsQuantidadeResult;
import br.com.tortavio.util.StrUtil;
import br.com.tortavio.ws.WsOperation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapPrimitive;

public class QuantidadeClienteWsOperation implements WsOperation {

	private WsQuantidadeResult result; 
	private String lastSyncDate;
	
	public QuantidadeClienteWsOperation(String lastSyncDate, WsQuantidadeResult result) {
		this.lastSyncDate = lastSyncDate;
		this.result = result;
	}
	
	@Override
	public Collection<PropertyInfo> getProperties() {
		ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>(2);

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

		Vector<?> elemento = (Vector<?>)data;
		String qte = ((SoapPrimitive)elemento.get(0)).toString();
		
		// A null or empty reply skips the callback entirely.
		if(!StrUtil.isNullOrEmpty(qte)){
			
			// A non-numeric reply such as "12a" throws NumberFormatException, which is printed and
			// swallowed, so the callback is not called; an exception thrown by the callback itself
			// is swallowed the same way.
			try {
				int quantidade = Integer.parseInt(qte);
				this.result.onQuantidadeResult(quantidade);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}

	@Override
	public void notifyError(Exception e, boolean isErroWS) {}

	/**
	 * Nome do método no ws
	 */
	@Override
	public String getOperationName() {
		return "ConsultaQuantidadeClientes";
	}

	@Override
	public void notifyConnecting(Class<?> className) {}

	@Override
	public String getSoapAction() {
		return "http://www.vendor.example/ConsultaQuantidadeClientes";
	}

}
