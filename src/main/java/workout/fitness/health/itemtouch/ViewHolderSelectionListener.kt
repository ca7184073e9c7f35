/*
 * Receives a RecyclerView view holder when its row is reported as selected.
 */
package workout.fitness.health.itemtouch

import android.support.v7.widget.RecyclerView

interface ViewHolderSelectionListener {

    fun onItemSelected(viewHolder: RecyclerView.ViewHolder)
}
