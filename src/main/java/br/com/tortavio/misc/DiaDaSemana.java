package br.com.tortavio.misc;

/**
 * Dias da semana, de domingo a sabado; toString e o nome mostrado ao usuario.
 */
public enum DiaDaSemana {
	DOMINGO("Domingo"),
	SEGUNDA("Segunda-feira"),
	TERCA("Terça-feira"),
	QUARTA("Quarta-feira"),
	QUINTA("Quinta-feira"),
	SEXTA("Sexta-feira"),
	SABADO("Sábado");

	private final String nome;

	DiaDaSemana(String nome) {
		this.nome = nome;
	}

	@Override
	public String toString() {
		return nome;
	}
}
