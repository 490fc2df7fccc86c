package br.com.tortavio.ws;

public interface WsAccessEvents {
	/**
	 * Fired when the operation queue stops running, either after all
	 * operations completed or after the first failure
	 */
	void onAllFinished();
}
