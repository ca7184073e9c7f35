/*
 * A program progress panel with a progress bar, a percent label and a days-left line, all driven
 * by updateProgress.
 */
package workout.fitness.health.views

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ProgressBar
import android.widget.TextView
import workout.fitness.health.R
import workout.fitness.health.stats.UiUtils

class ViewDaysLeftProgress : ConstraintLayout {
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_program_progress, this, true)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_program_progress, this, true)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.view_program_progress, this, true)
    }

    /**
     * Max is set before progress because ProgressBar clamps progress to the current max.
     */
    fun updateProgress(progress: Int, max: Int) {
        (findViewById<ProgressBar>(R.id.progress_bar)).max = max
        (findViewById<ProgressBar>(R.id.progress_bar)).progress = progress

        findViewById<TextView>(R.id.txt_percents).text = context.getString(R.string.template_percents, UiUtils.progressPercent(progress, max))

        // Remaining days are max minus progress: progress 3 of max 10 gives 7 days left, while 10
        // of 10 gives 0 and shows the completed title.
        updateDaysLeft(max - progress)
    }

    private fun updateDaysLeft(daysLeft: Int) {
        // Zero and negative values, the latter when progress passes max, both show the completed
        // title.
        if (daysLeft > 0) {
            findViewById<TextView>(R.id.txt_days_left).text = context.getString(R.string.template_days_left, daysLeft)
        } else {
            findViewById<TextView>(R.id.txt_days_left).text = context.getString(R.string.default_titles_completed)
        }
    }
}
