/*
 * Pairs a planned exercise step (name, repetitions, time) with its exercise definition and
 * localized texts, built from either a database row or a remote workout item. It then estimates
 * calories by scaling a count of seconds or repetitions by the exercise multiplier and the daily
 * norm cached in SettingsManager.
 */
package workout.fitness.health.model

import workout.fitness.health.retrofit.models.ExerciseDTO
import workout.fitness.health.retrofit.models.ExerciseLocalizedFieldsDTO
import workout.fitness.health.retrofit.models.WorkoutItemDTO
import workout.fitness.health.settings.SettingsManager
import workout.fitness.health.stats.StringUtils

class WorkoutExercise(private val name: String,
                      val repetitions: Int,
                      val time: Int,
                      val exercise: ExerciseDTO,
                      val localizedFields : ExerciseLocalizedFieldsDTO) {

    constructor(databaseItem: workout.fitness.health.database.entities.WorkoutExercise,
                exercise: ExerciseDTO,
                localizedFields : ExerciseLocalizedFieldsDTO) :
            this(databaseItem.exerciseName, databaseItem.repetitions,
                    databaseItem.time, exercise, localizedFields)

    constructor(item: WorkoutItemDTO,
                exercise: ExerciseDTO,
                localizedFields : ExerciseLocalizedFieldsDTO) :
            this(item.name, item.repetitions, item.time, exercise, localizedFields)

    fun getRepetitionCount() = repetitions

    /**
     * A step is timed only when no repetitions are planned and a positive time is set; a step with
     * zero for both counts as repetition-based.
     */
    fun isTimed(): Boolean = repetitions == 0 && time > 0

    fun calculateKcal(durationInMillis: Long): Double {
        // Integer division drops the sub-second remainder.
        val duration = durationInMillis / 1000

        // Timed steps use the planned time and ignore the measured duration.
        return if (isTimed()) {
            time * exercise.metMultiplier * SettingsManager.getDailyNorm()
        } else {
            // the first 3 seconds are not counted
            val actualDuration = Math.max(duration - 3, 0L).toInt()
            // one repetition per second, at most ten times the planned repetitions
            val actualRepeats = Math.min(actualDuration, 10 * getRepetitionCount())
            // For 20 s measured with 5 planned repetitions, 17 seconds count, which is under the
            // cap of 50, so the result is 17 times the multiplier times the norm; it is 0 while
            // the cached norm is 0.
            actualRepeats * exercise.metMultiplier * SettingsManager.getDailyNorm()
        }
    }

    fun hasVideo() = StringUtils.isNotBlank(exercise.video_url)

    fun getTipBeforeStart() = localizedFields.tipBeforeStart

}
