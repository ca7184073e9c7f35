/*
 * Serializable pairing of one workout with its exercise list; sortExercises swaps in a new list
 * ordered by ascending orderNumber, keeping ties in their prior order.
 */
package workout.fitness.health.database.dao

import java.io.Serializable
import workout.fitness.health.database.entities.Workout
import workout.fitness.health.database.entities.WorkoutExercise

class WorkoutWithExercises : Serializable {
    var workout: Workout = Workout()

    var exercises: List<WorkoutExercise> = mutableListOf()

    fun sortExercises() {
        this.exercises = this.exercises.sortedBy { it.orderNumber }
    }
}
