package workout.fitness.health.callback

/**
 * Covers a retry after an error and a tap on a list item by position.
 */
interface ActionCallbacks {

    fun onRetry()
    fun onItemSelected(position: Int)
}
