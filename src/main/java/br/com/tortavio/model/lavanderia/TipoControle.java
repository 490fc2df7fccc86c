/*
 * Enumerates the control types, from no control through weight and measure based kinds.
 */
package br.com.tortavio.model.lavanderia;

public enum TipoControle {
	SemControle,
	Peso,
	Metro,
	MetroQuadrado,
	Taxas,
	PesagemSQ,
	Ficha,
	QDE_PESO;
	
}
