package br.com.tortavio.model;

/**
 * Vendedor de uma filial, preenchido pelo Gson a partir do JSON do servidor (os nomes dos campos
 * sao as chaves).
 */
public class Vendedor extends FilialBase {

	private static final long serialVersionUID = 1L;

	private String codigo;
	private String nome;
	private String senha;

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}
}
