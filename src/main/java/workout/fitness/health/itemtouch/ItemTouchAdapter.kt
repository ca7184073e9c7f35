/*
 * Receives row move and dismiss events, by adapter position, forwarded from ItemTouchCallback.
 */
package workout.fitness.health.itemtouch

interface ItemTouchAdapter {

    fun onItemMoved(fromPosition: Int, toPosition: Int): Boolean

    fun onItemDismissed(position: Int)
}
