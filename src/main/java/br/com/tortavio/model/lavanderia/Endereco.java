/*
 * Holds a CEP lookup result read by Gson: each SerializedName maps a capitalized JSON key onto a
 * field, and there are only getters.
 */
package br.com.tortavio.model.lavanderia;

import com.google.gson.annotations.SerializedName;

/**
 * Endereco devolvido pela consulta de CEP (WsAPINow.getAddress).
 */
public class Endereco {

	@SerializedName("Logradouro")
	private String logradouro;
	@SerializedName("Bairro")
	private String bairro;
	@SerializedName("Municipio")
	private String municipio;
	@SerializedName("Estado")
	private String estado;

	public String getLogradouro() {
		return logradouro;
	}

	public String getBairro() {
		return bairro;
	}

	public String getMunicipio() {
		return municipio;
	}

	public String getEstado() {
		return estado;
	}
}
