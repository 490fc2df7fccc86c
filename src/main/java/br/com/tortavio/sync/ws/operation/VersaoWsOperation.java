/*
 * Fetches the current version number from the web service, without request parameters, and keeps
 * it for getVersao.
 */
package br.com.tortavio.sync.ws.operation;

import br.com.tortavio.sync.ws.WsNotification;
import br.com.tortavio.ws.WsOperation;

import java.util.ArrayList;
import java.util.Collection;

import org.ksoap2.serialization.PropertyInfo;

public class VersaoWsOperation implements WsOperation {

	private WsNotification mListener;

	/**
	 * 0 until a reply is processed, and again after any reply that is not a plain integer.
	 */
	private int versao = 0;
	
	public void setWsNotificationListener(WsNotification listener) {
		this.mListener = listener;
	}
	
	@Override
	public Collection<PropertyInfo> getProperties() {
		return new ArrayList<PropertyInfo>();
	}

	@Override
	public void processData(Object data) {
		try {
			// An unparsable reply such as "1.2", or null data, falls back to 0, and onFinished
			// still runs, so callers cannot tell that case from a real version 0.
			this.versao = Integer.parseInt(data.toString());
		} catch (Exception e) {
			this.versao = 0;
		}
		
		if(mListener != null)
			mListener.onFinished();
	}

	@Override
	public void notifyError(Exception e, boolean isErroWS) {
		if(mListener != null)
			mListener.onError(e);
	}

	@Override
	public String getSoapAction() {
		return "http://www.vendor.example/VersaoAtualMobilav";
	}

	@Override
	public String getOperationName() {
		return "VersaoAtualMobilav";
	}

	@Override
	public void notifyConnecting(Class<?> className) {
	}
	
	public int getVersao(){
		return this.versao;
	}
}
