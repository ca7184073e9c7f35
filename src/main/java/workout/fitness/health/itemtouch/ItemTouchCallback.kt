/*
 * Turns RecyclerView drag and swipe gestures into ItemTouchAdapter calls: vertical drags become
 * onItemMoved and horizontal swipes become onItemDismissed, each with adapter positions.
 */
package workout.fitness.health.itemtouch

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper

class ItemTouchCallback(private val adapter: ItemTouchAdapter) : ItemTouchHelper.Callback() {
    /**
     * A long press never starts a drag, so drags must be started by calling startDrag on the
     * ItemTouchHelper.
     */
    override fun isLongPressDragEnabled() = false

    override fun isItemViewSwipeEnabled() = true

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
        val swipeFlags = ItemTouchHelper.START or ItemTouchHelper.END
        return makeMovementFlags(dragFlags, swipeFlags)
    }

    override fun onMove(recyclerView: RecyclerView,
                        source: RecyclerView.ViewHolder,
                        target: RecyclerView.ViewHolder): Boolean {
        // Rows of different view types never swap; returning false leaves the adapter untouched
        // for that move.
        return if (source.itemViewType != target.itemViewType) {
            false
        } else {
            adapter.onItemMoved(source.adapterPosition, target.adapterPosition)
            true
        }
    }

    /**
     * Either swipe direction dismisses the row at its current adapter position.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        adapter.onItemDismissed(viewHolder.adapterPosition)
    }
}
