package workout.fitness.health.database.entities

import java.io.Serializable

/**
 * Exercise which is a part of Workout
 */
class WorkoutExercise : Serializable {
    var id: Long = 0
    var workoutId: Long = 0
    var orderNumber: Int = 0
    var exerciseName: String = ""

    var repetitions: Int = 0
    var time: Int = 0

    /**
     * Checks if the exercise is done for a time rather than for repetitions
     *
     * @return is the exercise timed
     */
    fun isTimed(): Boolean {
        // An entry with neither repetitions nor time is not timed.
        return repetitions == 0 && time > 0
    }

}
