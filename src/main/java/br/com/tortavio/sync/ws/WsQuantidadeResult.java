/*
 * Callback that receives a count parsed from a web service reply.
 */
package br.com.tortavio.sync.ws;

public interface WsQuantidadeResult {

	void onQuantidadeResult(int qtd);
}
