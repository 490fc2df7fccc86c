/*
 * Callback that receives the position of a clicked list item.
 */
package br.com.tortavio.interfaces;

public interface OnClickItem {
	void onClickItem(int position);
}
