/*
 * Lets a row's view holder change its look while active and restore it afterwards.
 */
package br.com.tortavio.interfaces;

public interface ItemTouchHelperViewHolder {

    void onItemSelected();

	void onItemClear();
}
