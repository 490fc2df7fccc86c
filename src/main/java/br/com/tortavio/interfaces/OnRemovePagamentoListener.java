/*
 * Callback that receives the NotComp payment entry to be removed.
 */
package br.com.tortavio.interfaces;

import br.com.tortavio.model.lavanderia.NotComp;

public interface OnRemovePagamentoListener {

	void onRemovePagamento(NotComp notComp);
	
}
