/*
 * A summary panel for a finished workout that shows exercise count, calories and duration from a
 * WorkoutRecord. Constructors inflate the layout and colour its labels, then showStats fills in
 * the values, formatting duration through DateUtils and calories through NumberUtils with
 * DIGITS_AFTER_DOT as the digit count.
 */
package workout.fitness.health.views

import android.content.Context
import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import workout.fitness.health.R
import workout.fitness.health.database.entities.WorkoutRecord
import workout.fitness.health.stats.DateUtils
import workout.fitness.health.stats.NumberUtils

class ViewDoneWorkoutStats : ConstraintLayout {
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_done_workout_stats, this, true)
        // Titles start white; callers can call setViewsTextColor again to give them another
        // colour.
        setViewsTextColor(Color.WHITE)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_done_workout_stats, this, true)
        setViewsTextColor(Color.WHITE)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.view_done_workout_stats, this, true)
        setViewsTextColor(Color.WHITE)
    }

    /**
     * Passed to NumberUtils.formatDecimal as the number of digits after the decimal point for
     * calories.
     */
    val DIGITS_AFTER_DOT = 1

    /**
     * Only the three title labels take the color argument; the value labels always get their own
     * fixed colours regardless of it.
     */
    fun setViewsTextColor(color: Int) {
        (findViewById<TextView>(R.id.txt_exercises_amount)).setTextColor(Color.parseColor("#276FBF"))
        (findViewById<TextView>(R.id.txt_exercises_amount_title)).setTextColor(color)

        (findViewById<TextView>(R.id.txt_calories)).setTextColor(Color.parseColor("#EF2917"))
        (findViewById<TextView>(R.id.txt_calories_title)).setTextColor(color)

        (findViewById<TextView>(R.id.txt_duration)).setTextColor(Color.parseColor("#008148"))
        (findViewById<TextView>(R.id.txt_duration_title)).setTextColor(color)
    }

    fun showStats(stats: WorkoutRecord) {
        findViewById<TextView>(R.id.txt_duration).text =
                DateUtils.formatDuration(context, stats.totalDuration)
        findViewById<TextView>(R.id.txt_calories).text =
                NumberUtils.formatDecimal(stats.totalCalories, DIGITS_AFTER_DOT)
        // The exercise count is shown as a plain integer with no formatting.
        findViewById<TextView>(R.id.txt_exercises_amount).text = stats.exerciseCount.toString()
    }
}
