/*
 * Asks the UltimaFaturaAberta SOAP operation for a store's latest open invoice, sending the
 * Filial's store code. Only the DatVen field is reported, as a one-element list of String. The
 * error and connecting hooks do nothing, so when WsAccess hits a failure on this operation the
 * listener hears nothing from the operation itself.
 */
package br.com.tortavio.ws;

import android.app.Activity;

import br.com.tortavio.model.Filial;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class WsTrava extends WsDefaultOperationResult implements WsOperation {

	private Filial filial;

	public WsTrava(Activity activity, WsInformationEvent informationEvent,
			Filial filial) {
		super(activity, informationEvent);
		this.filial = filial;
	}

	@Override
	public Collection<PropertyInfo> getProperties() {
		Collection<PropertyInfo> pi = new ArrayList<PropertyInfo>();

		PropertyInfo property = new PropertyInfo();
		property.setName("codLoja");
		property.setValue(filial.getCodigoLoja());
		property.setType(String.class);
		pi.add(property);

		return pi;
	}

	@Override
	public void processData(Object data) {

		/*
		 * <UltimaFaturaAbertaResponse xmlns="http://www.service-host.example/">
		 * <UltimaFaturaAbertaResult> <DatVen /> <DatEmi /> <ValFat />
		 * <ChavNFE /> <NumNota /> </UltimaFaturaAbertaResult>
		 * </UltimaFaturaAbertaResponse>
		 */

		SoapObject soal = (SoapObject) data;

		// When the response's text form begins with a minus sign, the method returns without
		// calling notifyFinished, so the listener gets no result at all.
		if (data.toString().charAt(0) == '-')
			return;

		String response = soal.getProperty("DatVen").toString();

		List<Object> list = new ArrayList<Object>();
		list.add(response);

		notifyFinished(list);
	}

	@Override
	public String getOperationName() {
		return "UltimaFaturaAberta";
	}

	@Override
	public String getSoapAction() {
		return "http://www.service-host.example/" + getOperationName();
	}

	@Override
	public void notifyConnecting(Class<?> operation) {
	}

	@Override
	public void notifyError(Exception error, boolean isFinal) {
	}
}
