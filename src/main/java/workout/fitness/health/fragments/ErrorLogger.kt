/*
 * An RxJava error consumer that prints the stack trace of each Throwable it receives.
 */
package workout.fitness.health.fragments

import io.reactivex.functions.Consumer

internal object ErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        logError(t)
    }

    private fun logError(e:Throwable){
        e.printStackTrace()
    }
}
