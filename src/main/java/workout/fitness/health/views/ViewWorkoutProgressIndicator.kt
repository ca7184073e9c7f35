/*
 * Draws a horizontal bar split into equal slots, one per exercise, over a light gray background.
 * Finished exercises are filled with progressColor, the running exercise is partly filled at
 * reduced opacity, and dark divider lines mark the slot edges. Callers set the total and completed
 * counts with setExerciseState and report progress inside the running exercise with
 * setCurrentProgress. Changing the completed count clears that progress. draw paints in a fixed
 * order (background, completed, current, dividers) and shares one Paint across the steps.
 */
package workout.fitness.health.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import workout.fitness.health.R

class ViewWorkoutProgressIndicator : View {

    val paint = Paint()

    var initColor = Color.LTGRAY

    var dividerColor = Color.DKGRAY

    /**
     * Steps done and step count of the running exercise; the partial fill only shows when the
     * first value is above zero.
     */
    var currentExerciseProgress: Pair<Int, Int> = Pair(0, 0)

    var dividerWidth: Int = 0

    var progressColor: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Negative counts are stored as 0, and any change resets the partial progress to (0, 0).
     */
    var exercisesDone: Int = 0
        set(value) {
            field = Math.max(0, value)
            currentExerciseProgress = Pair(0, 0)
            invalidate()
        }

    var exercises: Int = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        progressColor = context.resources.getColor(R.color.colorAccent)
        dividerWidth = context.resources.getDimensionPixelSize(R.dimen.width_exercise_progress_indicator_divider)
        exercisesDone = 0
        exercises = 0
    }

    /**
     * exercises is set first, so the redraw triggered by the exercisesDone setter already sees the
     * new count.
     */
    fun setExerciseState(exercises: Int, exercisesDone: Int) {
        this.exercises = exercises
        this.exercisesDone = exercisesDone
        this.currentExerciseProgress = Pair(0, 0)
    }

    fun setCurrentProgress(progress: Int, total: Int) {
        currentExerciseProgress = Pair(progress, total)
        invalidate()
    }

    override fun draw(canvas: Canvas?) {
        super.draw(canvas)

        paint.style = Paint.Style.FILL

        if (canvas == null) {
            return
        }

        // With no exercises only the background is drawn, which also keeps the division below from
        // dividing by zero.
        canvas.drawColor(initColor)

        if(exercises <= 0) {
            return
        }

        // Integer division: with width 300 and 4 exercises each slot is 75 pixels, and with 7
        // exercises each slot is 42 pixels, leaving the last 6 pixels uncovered.
        val widthPerSingleExercise = canvas.width / exercises
        val maxY = canvas.height

        // drawCurrent sets no color of its own and reuses the progressColor that drawCompleted
        // leaves in paint, so this order matters.
        drawCompleted(widthPerSingleExercise, maxY, canvas)
        drawCurrent(widthPerSingleExercise, maxY, canvas)
        drawDividers(widthPerSingleExercise, maxY, canvas)
    }

    private fun drawCompleted(widthPerSingleExercise: Int, maxY: Int, canvas: Canvas) {
        paint.color = progressColor
        canvas.drawRect(Rect(0, 0, exercisesDone * widthPerSingleExercise, maxY), paint)
    }

    // Draws the partial progress of the running exercise, semi-transparent
    private fun drawCurrent(widthPerSingleExercise: Int, maxY: Int, canvas: Canvas) {
        if (currentExerciseProgress.first > 0) {
            // Lowers the alpha of the progressColor already in paint; drawDividers later sets a
            // new color, which replaces this alpha.
            paint.alpha = 125
            // The partial fill starts where the completed slots end: with 75-pixel slots, 2 done
            // and progress (1, 3), it spans 150 to 175.
            val progressStartX: Int = exercisesDone * widthPerSingleExercise
            canvas.drawRect(
                    Rect(progressStartX,
                            0,
                            progressStartX + ((widthPerSingleExercise * currentExerciseProgress.first) / currentExerciseProgress.second.toDouble()).toInt(),
                            maxY),
                    paint)
        }
    }

    private fun drawDividers(widthPerSingleExercise: Int, maxY: Int, canvas: Canvas) {
        paint.strokeWidth = dividerWidth.toFloat()
        paint.style = Paint.Style.STROKE
        paint.color = dividerColor

        val path = Path()

        // Lines run from the right edge of the last completed slot, or of the first slot when none
        // are done, up to the right edge: 2 done of 4 with 75-pixel slots gives lines at 150, 225
        // and 300.
        for (x in Math.max(exercisesDone, 1)..exercises) {
            path.moveTo((x * widthPerSingleExercise).toFloat(), 0f)
            path.lineTo((x * widthPerSingleExercise).toFloat(), maxY.toFloat())
        }
        path.close()

        canvas.drawPath(path, paint)
    }
}
