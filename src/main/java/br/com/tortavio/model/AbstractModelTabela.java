/*
 * Adds a price-table code to the base model and narrows equality. Two objects match only when
 * store, branch, price table and code all match. The price table of the compared object must be
 * non-null.
 */
package br.com.tortavio.model;

public abstract class AbstractModelTabela extends AbstractModel {

	private static final long serialVersionUID = 4051056908308519425L;

	private String tabelaPreco;

	public String getTabelaPreco() {
		return tabelaPreco;
	}

	public void setTabelaPreco(String tabelaPreco) {
		this.tabelaPreco = tabelaPreco;
	}

	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof AbstractModelTabela) {
			AbstractModelTabela aob = (AbstractModelTabela) o;
			if (aob.getCodigoLoja().equals(getCodigoLoja())
					&& aob.getCodigoFilial().equals(getCodigoFilial())
					&& aob.getTabelaPreco().equals(getTabelaPreco()))
				return aob.getCodigo().equals(getCodigo());
		}

		return false;
	}
}
