/*
 * Checks a user name and password with the ValidarUsuario SOAP operation. The answer goes to the
 * listener passed to the constructor as a one-element list of Boolean. Connecting notices are
 * overridden to do nothing.
 */
package br.com.tortavio.ws;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;

public class WsConfigLogin extends WsDefaultOperationResult implements
		WsOperation {

	private String nomeUser;
	private String password;

	public WsConfigLogin(Activity activity, String nomeUser, String password,
			WsInformationEvent event) {
		super(activity, event);
		this.nomeUser = nomeUser;
		this.password = password;
	}

	@Override
	public Collection<PropertyInfo> getProperties() {
		Collection<PropertyInfo> pi = new ArrayList<PropertyInfo>();

		PropertyInfo property = new PropertyInfo();
		property.setName("nomeUsuario");
		property.setValue(nomeUser);
		property.setType(String.class);
		pi.add(property);

		PropertyInfo property2 = new PropertyInfo();
		property2.setName("senha");
		property2.setValue(password);
		property2.setType(String.class);
		pi.add(property2);

		return pi;
	}

	@Override
	public void processData(Object data) {

		/*
		 * <ValidarUsuarioResponse xmlns="http://www.service-host.example/">
				<ValidarUsuarioResult>true</ValidarUsuarioResult>
			</ValidarUsuarioResponse>
		 */

		String result = data.toString();
		List<Object> list = new ArrayList<Object>();
		// Text exactly "false" yields [false], and any text containing "true" yields [true].
		// Anything else, such as an empty reply, still calls notifyFinished, with an empty list.
		if (result.equals("false")){
			list.add(false);
		} else if (result.contains("true")){
			list.add(true);
		}
		notifyFinished(list);
	}

	@Override
	public String getOperationName() {
		return "ValidarUsuario";
	}

	@Override
	public String getSoapAction() {
		// The action is the namespace followed by the operation name, and WsAccess passes it to
		// the transport call.
		return "http://www.service-host.example/" + getOperationName();
	}

	@Override
	public void notifyConnecting(Class<?> operation) {
	}
}
