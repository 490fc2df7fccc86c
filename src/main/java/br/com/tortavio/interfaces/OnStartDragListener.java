package br.com.tortavio.interfaces;

import android.support.v7.widget.RecyclerView;

/**
 * Lets rows start a drag manually, since long-press drag is disabled.
 */
public interface OnStartDragListener {

	/**
	 * Called when a view is requesting a start of a drag.
	 *
	 * @param viewHolder The holder of the view to drag.
	 */
	void onStartDrag(RecyclerView.ViewHolder viewHolder);

}
