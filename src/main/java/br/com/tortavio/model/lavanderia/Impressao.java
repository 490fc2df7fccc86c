/*
 * Holds a rol's printed receipt text together with its numos, client name and address, on top of
 * FilialBase.
 */
package br.com.tortavio.model.lavanderia;

import br.com.tortavio.model.FilialBase;

/**
 * Texto do comprovante impresso de um rol, guardado para reemissao.
 */
public class Impressao extends FilialBase {

	private static final long serialVersionUID = 1L;

	private String numos;
	private String nome;
	private String endereco;
	/**
	 * The full receipt text; the other fields identify the rol and client it belongs to.
	 */
	private String impressao;

	public String getNumos() {
		return numos;
	}

	public void setNumos(String numos) {
		this.numos = numos;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getEndereco() {
		return endereco;
	}

	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}

	public String getImpressao() {
		return impressao;
	}

	public void setImpressao(String impressao) {
		this.impressao = impressao;
	}
}
