/*
 * Calls a SOAP operation that fetches purchase packages for one customer at a store branch,
 * sending three string codes as parameters and turning the JSON reply into a list of Pacote
 * objects. The activity and event handler go to the base class, and results and failures are
 * reported through its notifyFinished and notifyError.
 */
package br.com.tortavio.ws.pacotes;

import android.app.Activity;

import br.com.tortavio.model.lavanderia.Pacote;
import br.com.tortavio.ws.WsDefaultOperationResult;
import br.com.tortavio.ws.WsInformationEvent;
import br.com.tortavio.ws.WsOperation;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

import org.ksoap2.serialization.PropertyInfo;

public class WsBuscarPacotesCompra extends WsDefaultOperationResult implements
		WsOperation {

	private Activity activity;
	private WsInformationEvent eventHandler;

	private String codigoLoja;
	private String codigoFilial;
	private String codigoCliente;

	public WsBuscarPacotesCompra(Activity activity, WsInformationEvent eventHandler, String codigoLoja, String codigoFilial, String codigoCliente) {
		super(activity, eventHandler);
		this.codigoLoja = codigoLoja;
		this.codigoFilial = codigoFilial;
		this.codigoCliente = codigoCliente;
	}


	@Override
	public String getOperationName() {
		return "BuscaPacotesCompraClientePorFilial";
	}

	@Override
	public String getSoapAction() {
		return "http://www.soap-service.example/BuscaPacotesCompraClientePorFilial";
	}

	@Override
	public Collection<PropertyInfo> getProperties() {
		// Parameters are added in the order codLoja, codFil, codCli, each sent as a String under
		// that name; a null code is still added.
		ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();

		PropertyInfo pCodLoja = new PropertyInfo();
		pCodLoja.setName("codLoja");
		pCodLoja.setValue(codigoLoja);
		pCodLoja.setType(String.class);
		properties.add(pCodLoja);

		PropertyInfo pCodFilial = new PropertyInfo();
		pCodFilial.setName("codFil");
		pCodFilial.setValue(codigoFilial);
		pCodFilial.setType(String.class);
		properties.add(pCodFilial);

		PropertyInfo pCodCliente = new PropertyInfo();
		pCodCliente.setName("codCli");
		pCodCliente.setValue(codigoCliente);
		pCodCliente.setType(String.class);
		properties.add(pCodCliente);

		return properties;
	}

	@Override
	public void processData(Object pResultado) {
		try {
			Gson gson = new Gson();

			// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
			// Pacote objects rather than untyped maps.
			Type listType = new TypeToken<Collection<Pacote>>(){}.getType();

			// Gson creates an ArrayList for a Collection target, which makes the cast hold; a null
			// pResultado throws here.
			notifyFinished((ArrayList<Pacote>) gson.fromJson(pResultado.toString(), listType));
		} catch (Exception pErro) {
			// Any exception, parse failure included, ends in notifyError instead of
			// notifyFinished.
			notifyError(pErro, true);
		}
	}

	@Override
	public void notifyConnecting(Class<?> pClassTarget) {
	}
}
