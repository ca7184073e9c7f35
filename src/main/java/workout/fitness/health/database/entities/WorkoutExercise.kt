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

    var remainingSets: Int = 0
    var totalSets: Int = 0

    /**
     * Checks if workout exercise is finished
     *
     * @return is workout exercise finished
     */
    fun isFinished(): Boolean {
        // A workout with no sets is never finished, even when remainingSets is 0.
        return remainingSets == 0 && totalSets > 0
    }

}
