/*
 * Holds one exercise parsed by Gson and derives its image and video addresses.
 */
package workout.fitness.health.retrofit.models

import android.net.Uri
import com.google.gson.annotations.SerializedName
import workout.fitness.health.settings.SettingsManager
import workout.fitness.health.stats.StringUtils
import workout.fitness.health.stats.UiUtils

data class ExerciseDTO(
    val name: String,
    val image_male: String,
    val image_female: String,

    @SerializedName("met")
    val metMultiplier: Double,
    val video_url: String?
) {
    /**
     * Reads the gender setting on every access, so the URL follows a settings change.
     */
    val imageUrl: String
        get() = UiUtils.assetUrl(urlBaseOnSettings)

    /**
     * The male image is picked when the user is male, otherwise the female one.
     */
    val urlBaseOnSettings: String
        get() = if (SettingsManager.isMale()) image_male else image_female

    /**
     * Returns null when StringUtils.isBlank reports video_url blank, and otherwise parses it into
     * a Uri.
     */
    fun videoUrl(): Uri? = if (StringUtils.isBlank(video_url)) null else video_url?.let { Uri.parse(it) }
}
