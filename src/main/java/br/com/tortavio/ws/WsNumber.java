/*
 * Parses decimal text with a comma or dot separator: "3,5" gives 3.5.
 */
package br.com.tortavio.ws;

public class WsNumber {
	public static double from(String texto) {
		texto = texto.replace(',', '.');
		return Double.parseDouble(texto);
	}
}
