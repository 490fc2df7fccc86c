package br.com.tortavio.misc;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import br.com.tortavio.interfaces.ItemTouchHelperAdapter;
import br.com.tortavio.interfaces.ItemTouchHelperViewHolder;

/**
 * Drags rows vertically. User swipes and long-press drags are off, so drags only start through
 * startDrag.
 */
public class ItemToucherHelperCallback extends ItemTouchHelper.Callback {

	private final ItemTouchHelperAdapter mAdapter;

	public ItemToucherHelperCallback(ItemTouchHelperAdapter adapter) {
		this.mAdapter = adapter;
	}

	@Override
	public boolean isItemViewSwipeEnabled() {
		return false;
	}

	@Override
	public boolean isLongPressDragEnabled() {
		return false;
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		// Arrasta na vertical, desliza na horizontal
		final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
		// Swipe directions are declared, but isItemViewSwipeEnabled returns false, so user
		// gestures never reach onSwiped.
		final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
		return makeMovementFlags(dragFlags, swipeFlags);
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
		// Returning true tells ItemTouchHelper the move happened. The adapter must reorder its
		// data and notify it during onItemMove.
		mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
		return true;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
		mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
	}

	/**
	 * Called when the ViewHolder swiped or dragged by the ItemTouchHelper is
	 * changed.
	 *
	 * @param viewHolder
	 *            The new ViewHolder that is being swiped or dragged. Might be
	 *            null if it is cleared.
	 * @param actionState
	 *            One of {@link ItemTouchHelper#ACTION_STATE_IDLE},
	 *            {@link ItemTouchHelper#ACTION_STATE_SWIPE} or
	 *            {@link ItemTouchHelper#ACTION_STATE_DRAG}.
	 * @see #clearView(RecyclerView, RecyclerView.ViewHolder)
	 */
	@Override
	public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
		// We only want the active item to change
		if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
			// The holder is null when the state is idle, hence the guard. Every holder must
			// implement ItemTouchHelperViewHolder, or this cast throws ClassCastException.
			ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
			itemViewHolder.onItemSelected();
		}

		super.onSelectedChanged(viewHolder, actionState);
	}

	/**
	 * Called by the ItemTouchHelper when the user interaction with an element
	 * is over and it also completed its animation. This is a good place to clear
	 * all changes on the View that was done in
	 * {@link #onSelectedChanged(RecyclerView.ViewHolder, int)},
	 * {@link #onChildDraw(Canvas, RecyclerView, RecyclerView.ViewHolder, float, float, int, boolean)}
	 * or {@link #onChildDrawOver(Canvas, RecyclerView, RecyclerView.ViewHolder, float, float, int, boolean)}
	 * .
	 *
	 * @param recyclerView
	 *            The RecyclerView which is controlled by the ItemTouchHelper.
	 * @param viewHolder
	 *            The View that was interacted by the user.
	 */
	@Override
	public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		// super resets the view's drag translation before the row clears its selected look.
		super.clearView(recyclerView, viewHolder);

		// Same cast rule as onSelectedChanged: the holder must implement
		// ItemTouchHelperViewHolder.
		ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
		itemViewHolder.onItemClear();
	}
}
