/*
 * One workout entry with its repetition and time counts.
 */
package workout.fitness.health.retrofit.models

data class WorkoutItemDTO(
    val name: String,
    val repetitions: Int,
    val time: Int
)
