package workout.fitness.health.fragments

import io.reactivex.functions.Consumer

// Discards the id returned by the insert.
internal object IgnoreLongConsumer : Consumer<Long> {
    override fun accept(value: Long) {
    }
}
