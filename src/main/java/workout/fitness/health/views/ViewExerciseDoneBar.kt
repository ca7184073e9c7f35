/*
 * Horizontal bar with previous, next and done buttons that ViewExercise shows for exercises
 * without a timer. Clicks are passed on to the ViewExercise.ExerciseListener that ViewExercise
 * sets through its own listener setter, and nothing happens while that listener is null.
 * updateNavigation hides the previous and next buttons at the ends of the list, using the index
 * and size that ViewExercise.showExercise passes in.
 */
package workout.fitness.health.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import workout.fitness.health.R
import workout.fitness.health.stats.UiUtils

class ViewExerciseDoneBar : LinearLayout {
    /**
     * Assigned by ViewExercise's listener setter and not set anywhere in this class.
     */
    var listener: ViewExercise.ExerciseListener? = null
    val LOG_TAG = ViewExerciseDoneBar::class.java.simpleName

    var enabledColor: Int
    var disabledColor: Int

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_exercise_done_bar, this, true)
        orientation = HORIZONTAL
        disabledColor = context.resources.getColor(R.color.grey_dark)
        enabledColor = context.resources.getColor(R.color.colorAccent)
        bindButtons()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_exercise_done_bar, this, true)
        orientation = HORIZONTAL
        disabledColor = context.resources.getColor(R.color.grey_dark)
        enabledColor = context.resources.getColor(R.color.colorAccent)
        bindButtons()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_exercise_done_bar, this, true)
        orientation = HORIZONTAL
        disabledColor = context.resources.getColor(R.color.grey_dark)
        enabledColor = context.resources.getColor(R.color.colorAccent)
        bindButtons()
    }

    /**
     * @param currentIndex current exercise index
     * @param total number of exercises
     */
    fun updateNavigation(currentIndex: Int, total: Int) {
        // The previous button depends on whether the index is above 0, and the next button on
        // whether it is below the last one.
        UiUtils.setVisibleOrInvisible(findViewById<ImageButton>(R.id.btn_previous), currentIndex > 0)
        // For example, with a total of 5, index 0 hides previous and index 4 hides next, because 4
        // < 4 is false. With a total of 1, both are hidden.
        UiUtils.setVisibleOrInvisible(findViewById<ImageButton>(R.id.btn_next), currentIndex < total - 1)
    }

    /**
     * Called at the end of each constructor, after inflation, so that the buttons exist when their
     * click handlers are attached.
     */
    fun bindButtons() {
        findViewById<ImageButton>(R.id.btn_previous).setOnClickListener {
            notifyPrevious()
        }
        findViewById<ImageButton>(R.id.btn_next).setOnClickListener {
            notifyNext()
        }
        findViewById<Button>(R.id.btn_done).setOnClickListener {
            notifyDone()

        }
    }

    fun notifyDone() {
        listener?.onDone()
    }

    fun notifyPrevious() {
        listener?.onPrevious()
    }

    fun notifyNext() {
        listener?.onDone()
    }
}
