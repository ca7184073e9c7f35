/*
 * Describes one workout plan inside a program, parsed by Gson and Serializable, whose getters turn
 * its raw strings into a Difficulty, a StatsCategory and an asset URL.
 */
package workout.fitness.health.retrofit.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import workout.fitness.health.stats.Difficulty
import workout.fitness.health.stats.StatsCategory
import workout.fitness.health.stats.UiUtils

data class WorkoutPlan(
    val name: String,
    val source: String,
    val image: String,

    @SerializedName("bg")
    val bodyGroupString: String?,

    @SerializedName("difficulty")
    val difficultyName: String,
    val premium: Boolean? = false,
    val duration: Int = 0,
    val calories: Float = 0f

    ) : Serializable {


    /**
     * Converted on each read, so difficultyName is not checked when parsed.
     */
    val difficultyLevel: Difficulty
        get() = Difficulty.fromValue(difficultyName)


    /**
     * A null premium, which Gson can store when the key is missing or null, counts as not premium.
     */
    fun isPremium(): Boolean {
        return this.premium ?: false
    }

    val imageUrl: String
        get() = UiUtils.assetUrl(image)

    /**
     * A missing "bg" passes null to fromKey.
     */
    val bodyGroup: StatsCategory
        get() = StatsCategory.fromKey(bodyGroupString)
}
