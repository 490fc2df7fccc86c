/*
 * Collects the string constants used as order status codes, from cancelled and in stock through
 * partial or full exit and new.
 */
package br.com.tortavio.model.lavanderia;

public class SituacaoRol {
	
	public static final String CANCELADO = "C";
	public static final String ESTOQUE = "E";
	public static final String LOJA = "L";
	public static final String PRODUCAO = "";
	public static final String ALTERADO = "A";
	public static final String SAIDA_PARCIAL_TOTAL = "S/S";
	public static final String SAIDA_PARCIAL = "S/P";
	public static final String SAIDA = "S";
	public static final String NOVO = "N";
	
}
