/*
 * Declares a pair of no-argument hooks, onStarted and onFinished, for an implementer to receive.
 */
package workout.fitness.health.callback;

public interface Callback {
    void onStarted();

    void onFinished();
}
