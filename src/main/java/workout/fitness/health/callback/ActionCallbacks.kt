package workout.fitness.health.callback

/**
 * Told by the timers when half the time has passed and at each of the last seconds.
 */
interface ActionCallbacks {

    fun onHalfTime()
    fun onSecondsLeft(seconds: Int)
}
