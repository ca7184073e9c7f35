/*
 * Stored summary of one performed workout: name, body group, optional program name, completion
 * flag, timestamp and totals. The plan constructor sums the per-exercise calories and durations.
 * getDisplayName prefixes the program name when one is set, and getBodyGroupType maps the stored
 * key through StatsCategory.fromKey.
 */
package workout.fitness.health.database.entities

import java.io.Serializable
import workout.fitness.health.retrofit.models.WorkoutPlan
import workout.fitness.health.stats.StatsCategory
import workout.fitness.health.stats.StringUtils

/**
 * User workout record.
 */
class WorkoutRecord() : Serializable {

    var id = 0L
    var completed = false
    var workoutName = ""
    var bodyGroup = ""
    var programName = ""

    var totalDuration = 0L

    var totalCalories = 0.0

    var exerciseCount = 0

    var timestamp = 0L

    constructor(
            caloriesList: DoubleArray,
            durationList: LongArray,
            workout: WorkoutPlan,
            timestamp: Long
    ) : this() {
        workoutName = workout.name
        workout.bodyGroupString?.let { bodyGroup = it }
        this.timestamp = timestamp
        // The count comes from caloriesList alone. For example, calories [10.0, 20.5] and
        // durations [30, 45] give 2 exercises, a duration of 75 and 30.5 calories.
        exerciseCount = caloriesList.size
        totalDuration = 0
        for (duration in durationList) {
            this.totalDuration += duration
        }
        this.totalCalories = 0.0
        for (calories in caloriesList) {
            this.totalCalories += calories
        }
    }

    fun getBodyGroupType(): StatsCategory = StatsCategory.fromKey(bodyGroup)

    fun getDisplayName(): String {

        return if(StringUtils.isNotBlank(programName)) {
            "$programName - $workoutName"
        }else {
            workoutName
        }
    }
}
