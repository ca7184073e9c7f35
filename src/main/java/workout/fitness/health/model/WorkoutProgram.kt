/*
 * A serializable description of one workout plan, together with the name of the block it belongs
 * to.
 */
package workout.fitness.health.model

import java.io.Serializable
import workout.fitness.health.retrofit.models.WorkoutPlan
import workout.fitness.health.retrofit.models.WorkoutsBlockDTO
import workout.fitness.health.stats.UiUtils

data class WorkoutProgram(
        val blockName: String,
        val programName: String,
        val source: String,
        val image: String,
        val premium: Boolean

) : Serializable {

    /**
     * Resolved through UiUtils.assetUrl each time it is read, not when the object is stored.
     */
    fun getImageUrl(): String = UiUtils.assetUrl(image)

    companion object {

        // Copies the block name and the plan's name, source, image and premium flag.
        fun create(block: WorkoutsBlockDTO,
                   item: WorkoutPlan): WorkoutProgram =
                WorkoutProgram(block.name, item.name,
                        item.source, item.image, item.isPremium())

    }

}
