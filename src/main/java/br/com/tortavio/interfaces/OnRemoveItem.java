/*
 * Callback that receives the Item the user asked to remove.
 */
package br.com.tortavio.interfaces;

import br.com.tortavio.model.lavanderia.Item;

public interface OnRemoveItem {
	void onRemove(Item item);
}
