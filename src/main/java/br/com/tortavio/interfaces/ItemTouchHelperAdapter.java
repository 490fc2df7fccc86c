/*
 * Callbacks that let a list adapter react when a row is dragged or dismissed.
 */
package br.com.tortavio.interfaces;

public interface ItemTouchHelperAdapter {

    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
