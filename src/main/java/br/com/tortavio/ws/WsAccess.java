/*
 * Runs a queue of WsOperation requests one after another against a single SOAP endpoint, as a
 * Runnable meant for a worker thread. Callers queue operations with addOperation and set the
 * listener before running it. Each operation supplies its name, parameters and action, and it
 * receives the response through processData. The first failure stops the queue, and the listener
 * hears onAllFinished in both cases.
 */
package br.com.tortavio.ws;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WsAccess implements Runnable {

	public static final String EQUIPE_NOW_ADDRESS = "https://api.team-service.example/v2/api/";
	public static final String SOAP_ADDRESS_TRAVA = "http://service-host.example/ws/equipe/v2/Trava.asmx";

	private WsAccessEvents events;
	private String SOAP_ADDRESS = "http://www.service-host.example/ws/TortaVio7/Sprint53/TortaVio.asmx";

	private ArrayList<WsOperation> operations = new ArrayList<WsOperation>();

	public WsAccess() {
	}

	public WsAccess(String SOAP_ADDRESS) {
		this.SOAP_ADDRESS = SOAP_ADDRESS;
	}

	public void addOperation(WsOperation operation) {
		operations.add(operation);
	}

	public void setEventListener(WsAccessEvents listener) {
		events = listener;
	}

	@Override
	public void run() {
		WsOperation operation;
		// An operation leaves the list only after processData returns, so a failing one stays at
		// the head and a later run retries it first.
		while (operations.size() > 0) {
			// get operation (first one!)
			operation = operations.get(0);

			// Create the operation
			SoapObject request = new SoapObject("http://www.service-host.example/",
					operation.getOperationName());

			for (PropertyInfo p : operation.getProperties()) {
				request.addProperty(p);
			}

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;

			envelope.setOutputSoapObject(request);

			// Cria Transport e chama SOAP

			HttpTransportSE androidHttpTransport = new HttpTransportSE(
					SOAP_ADDRESS, 60000);

			// Update interface
			operation.notifyConnecting(operation.getClass());

			try {
				androidHttpTransport.call(operation.getSoapAction(), envelope);
				operation.processData(envelope.getResponse());

				// Operation OK - Remove from the list
				operations.remove(0);

			} catch (Exception e) {
				operation.notifyError(e, false);
				break;
			}
		}
		if (events != null)
			events.onAllFinished();
	}
}
