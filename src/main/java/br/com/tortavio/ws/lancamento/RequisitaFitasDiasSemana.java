/*
 * Asks the server for a list of strings for one store and branch, sending the device id, both
 * codes and a quantity as four string parameters. processData casts the reply to a SoapObject and
 * copies each property into a list in index order. It hands that list to notifyFinished, and a
 * failure while reading is logged and passed to notifyError.
 */
package br.com.tortavio.ws.lancamento;

import android.app.Activity;
import android.util.Log;

import br.com.tortavio.util.DeviceUtil;
import br.com.tortavio.ws.WsDefaultOperationResult;
import br.com.tortavio.ws.WsInformationEvent;
import br.com.tortavio.ws.WsOperation;

import java.util.ArrayList;
import java.util.Collection;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class RequisitaFitasDiasSemana extends WsDefaultOperationResult implements WsOperation {

	/**
	 * Quantity kept as text and sent unchanged as the quantidadeFitas parameter.
	 */
	private final String numQtd;
	private String codigoLoja;
	private String codigoFilial;

	public RequisitaFitasDiasSemana(Activity act, WsInformationEvent statusChangeListener, String codigoLoja, String codigoFilial, String numQtd) {
		super(act, statusChangeListener);
		this.codigoLoja = codigoLoja;
		this.codigoFilial = codigoFilial;
		this.numQtd = numQtd;
	}

	public Collection<PropertyInfo> getProperties() {
		Collection<PropertyInfo> props = new ArrayList<PropertyInfo>();

		PropertyInfo idAp = new PropertyInfo();
		idAp.setName("idAp");
		idAp.setValue(DeviceUtil.getDeviceId(activity));
		idAp.setType(String.class);
		props.add(idAp);

		PropertyInfo p = new PropertyInfo();
		p.setName("codigoLoja");
		p.setValue(codigoLoja);
		p.setType(String.class);
		props.add(p);

		PropertyInfo p2 = new PropertyInfo();
		p2.setName("codigoFilial");
		p2.setValue(codigoFilial);
		p2.setType(String.class);
		props.add(p2);

		PropertyInfo p3 = new PropertyInfo();
		p3.setName("quantidadeFitas");
		p3.setValue(numQtd);
		p3.setType(String.class);
		props.add(p3);

		return props;
	}

	public void processData(Object result) {

		ArrayList<String> retorno = new ArrayList<String>();
		SoapObject itens = (SoapObject) result;
		try {
			// Reading by index keeps the server's order. A reply with no properties yields an
			// empty list, which is still delivered as a finished result.
			for (int i = 0; i < itens.getPropertyCount(); i++) {
				retorno.add(itens.getPropertyAsString(i));
			}
			notifyFinished(retorno);
		} catch (Exception e) {
			Log.e(RequisitaFitasDiasSemana.class.getName(), String.valueOf(e.getMessage()));
			notifyError(e, true);
		}

	}

	public String getOperationName() {
		return "RequisitaFitasPorDiasSemana";
	}

	public String getSoapAction() {
		return "http://www.soapservice.example/RequisitaFitasPorDiasSemana";
	}

	public void notifyConnecting(Class<?> c) {

	}

}
