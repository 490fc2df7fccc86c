/*
 * Adds gerPor and origem codes to a branch-level record; getGerPor returns an empty string for
 * null, while getOrigem returns the raw value.
 */
package br.com.tortavio.model.lavanderia;

import br.com.tortavio.model.FilialBase;

public abstract class LancamentotoBase extends FilialBase {
	private static final long serialVersionUID = 807362294596742857L;
	
	protected String gerPor;
	protected String origem;
	
	public String getGerPor() {
		return gerPor == null? "": gerPor;
	}
	
	public void setGerPor(String gerPor) {
		this.gerPor = gerPor;
	}
	
	public String getOrigem() {
		return origem;
	}
	
	public void setOrigem(String origem) {
		this.origem = origem;
	}
}
