/*
 * Groups the workout plans of one named program returned by fetchPrograms.
 */
package workout.fitness.health.retrofit.models

import com.google.gson.annotations.SerializedName

data class ProgramsDTO(
    val name: String,
    @SerializedName("workouts")
    val workouts: List<WorkoutPlan>

) {
}
