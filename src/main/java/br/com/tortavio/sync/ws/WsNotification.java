/*
 * Callback an operation uses to report completion, or failure with its cause.
 */
package br.com.tortavio.sync.ws;

public interface WsNotification {

	void onError(Throwable error);
	void onFinished();
	
}
