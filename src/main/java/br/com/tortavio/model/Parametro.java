package br.com.tortavio.model;

/**
 * Parametro de uma filial: codigo (campo) e valor (conteudo), lidos por OpcaoLancto.
 */
public class Parametro extends FilialBase {

	private static final long serialVersionUID = 1L;

	private String codigo;
	private String valor;

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}
}
