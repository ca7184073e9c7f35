/*
 * A named block of workout plans parsed by Gson from the JSON key "workouts", with an optional
 * programs flag.
 */
package workout.fitness.health.retrofit.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class WorkoutsBlockDTO(val name: String,
                            val is_programs: Boolean?,
                            @SerializedName("workouts") val workouts: List<WorkoutPlan>
): Serializable {
    /**
     * Treats a missing or null flag as false.
     */
    val isProgram: Boolean
        get() = is_programs ?: false
}
