/*
 * String keys for flags; the service key is the price key plus a suffix.
 */
package br.com.tortavio.misc;

public final class FlagKey {
	public final static String AskForPreco = "ask_for_preco";
	public final static String AskForPrecoServico = AskForPreco + "_servico";
}
