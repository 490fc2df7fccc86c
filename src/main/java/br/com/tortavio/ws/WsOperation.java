/*
 * Contract WsAccess uses to build, send and handle one SOAP call, plus hooks for connecting and
 * error notices.
 */
package br.com.tortavio.ws;

import java.util.Collection;

import org.ksoap2.serialization.PropertyInfo;

public interface WsOperation {
	Collection<PropertyInfo> getProperties();

	String getOperationName();

	String getSoapAction();

	void processData(Object data);

	void notifyError(Exception error, boolean isFinal);

	void notifyConnecting(Class<?> operation);
}
