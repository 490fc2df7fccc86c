/*
 * Callback that receives the position of a long-pressed list item.
 */
package br.com.tortavio.interfaces;

public interface OnLongClickItem {
	void onLonClickItem(int position);
}
