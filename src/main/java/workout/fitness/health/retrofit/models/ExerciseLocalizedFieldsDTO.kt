/*
 * Carries an exercise's per-language text from the localized exercises endpoint.
 */
package workout.fitness.health.retrofit.models

import com.google.gson.annotations.SerializedName

data class ExerciseLocalizedFieldsDTO(
    val name: String,
    @SerializedName("local_name")
    val localName: String?,
    val description: String,
    val tip: String?,
    @SerializedName("tip_b")
    val tipBeforeStart: String?
) {
    /**
     * Falls back to name when the JSON has no local_name.
     */
    val localizedName: String
        get() {
            return if (localName != null) localName
            else name
        }
}
