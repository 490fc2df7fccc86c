/*
 * Callbacks through which operations report item counts, status text, errors, connection start and
 * results.
 */
package br.com.tortavio.ws;

import java.util.List;

public interface WsInformationEvent {
	void onTotalItems(int total);

	void onCurrentItem(int code);

	void onStatus(String status);

	void onError(Exception error, boolean isFinal);

	void onConnecting(Class<?> operation);

	<T> void onResult(List<T> data);
}
