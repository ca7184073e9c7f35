/*
 * Sums one week's workout records into calorie and duration totals and a list of distinct days,
 * and writes formatted values into TextViews.
 */
package workout.fitness.health.model

import android.widget.TextView
import java.util.ArrayList
import java.util.Date
import workout.fitness.health.R
import workout.fitness.health.database.entities.WorkoutRecord
import workout.fitness.health.stats.DateUtils

data class WeeklyWorkoutStats(
        val startDate: Long,
        val workouts: List<WorkoutRecord>
) {

    private val totalKcal = workouts.sumByDouble { it.totalCalories }
    private val totalDuration = workouts.fold(0L) { sum, workout -> sum + workout.totalDuration }

    /**
     * Computed once at construction, from the records in the order they were given.
     */
    val dates = computeDates()

    private fun computeDates(): List<Date> {
        val result = ArrayList<Date>()
        var last: Long = 0
        for (workout in workouts) {
            val current = DateUtils.startOfDay(workout.timestamp)
            // Only neighbouring records on the same day merge, so the records must be sorted by
            // time to get distinct days; days A, A, B give [A, B], but A, B, A give [A, B, A].
            if (last != current.time) {
                result.add(current)
                last = current.time
            }
        }
        return result
    }

    fun bindKcal(view: TextView) {
        view.text = view.context.getString(R.string.template_kcalories, totalKcal)
    }

    fun bindDuration(view: TextView) {
        view.text = DateUtils.formatDuration(view.context,
                totalDuration)
    }

    fun bindWorkoutCount(view: TextView) {
        view.text = view.context.getString(R.string.template_workouts, workouts.size)
    }

    fun bindStartDate(view: TextView) {
        view.text = DateUtils.formatWeekRange(startDate)
    }
}
