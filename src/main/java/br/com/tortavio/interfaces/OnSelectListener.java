/*
 * Callback that receives the FilialBase the user selected.
 */
package br.com.tortavio.interfaces;

import br.com.tortavio.model.FilialBase;

public interface OnSelectListener {
	void OnSelect(FilialBase filial);
}
