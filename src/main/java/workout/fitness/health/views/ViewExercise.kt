/*
 * Shows one exercise of a workout at a time, taken from the list given to setData. showExercise
 * picks the exercise by index, shows the time bar for timed exercises or the done bar with
 * previous and next buttons for the others, sets the title and loads the image into the image
 * view. The listener set here is passed on to both child bars, so their events reach the same
 * listener. setData has to be called before showExercise, otherwise the index is checked against
 * an empty list.
 */
package workout.fitness.health.views

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import io.reactivex.disposables.CompositeDisposable
import java.lang.ref.WeakReference
import workout.fitness.health.R
import workout.fitness.health.callback.ActionCallbacks
import workout.fitness.health.model.WorkoutExercise
import workout.fitness.health.stats.EncryptedImageLoader
import workout.fitness.health.stats.ListUtils
import workout.fitness.health.stats.UiUtils

class ViewExercise : RelativeLayout {

    /**
     * The setter works only after the layout is inflated, which each constructor does, because it
     * looks up both child bars by id.
     */
    var listener: ExerciseListener? = null
        set(value) {
            field = value
            findViewById<ViewExerciseDoneBar>(R.id.done_bar).listener = value
            findViewById<ViewExerciseTimeBar>(R.id.time_bar).listener = value
        }

    private var exercises: List<WorkoutExercise> = ArrayList()
    val cipherHelper: EncryptedImageLoader = EncryptedImageLoader.getInstance(context)
    /**
     * Set in every constructor and used only to colour the repetitions part of the title.
     */
    private var accentColor: Int

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_exercise, this, true)
        accentColor = UiUtils.accentColor(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_exercise, this, true)
        accentColor = UiUtils.accentColor(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_exercise, this, true)
        accentColor = UiUtils.accentColor(context)
    }

    fun setCountDownListener(intervalListener: ActionCallbacks?) {
        findViewById<ViewExerciseTimeBar>(R.id.time_bar).setIntervalListener(intervalListener)
    }

    fun setProgressListener(progressListener: ViewExerciseTimeBar.ProgressListener) {
        findViewById<ViewExerciseTimeBar>(R.id.time_bar).progressListener = progressListener
    }

    /**
     * The bag is owned by the caller and receives the image load, so the caller decides when that
     * load is cancelled.
     */
    fun showExercise(index: Int, bag: CompositeDisposable) {
        // An index that ListUtils reports as invalid, such as one past the last exercise, ends the
        // workout through onDone instead of failing on the list access.
        if (ListUtils.isInvalidIndex(exercises, index)) {
            listener?.onDone()
            return
        }

        val exercise = exercises[index]
        if (exercise.isTimed()) {
            findViewById<ViewExerciseTimeBar>(R.id.time_bar).apply {
                visibility = View.VISIBLE
            }
            findViewById<ViewExerciseDoneBar>(R.id.done_bar).apply {
                visibility = View.GONE
            }
            // The exercise time is widened to Long for the timer, in whatever unit the time bar
            // expects.
            findViewById<ViewExerciseTimeBar>(R.id.time_bar).setNewTimer(exercise.time.toLong())
            findViewById<TextView>(R.id.txt_exercise_name).text = exercise.localizedFields.localizedName

        } else {
            findViewById<ViewExerciseTimeBar>(R.id.time_bar).apply {
                visibility = View.GONE
                // The hidden time bar is reset, so no timer from an earlier timed exercise goes on
                // running behind the done bar.
                reset()
            }
            findViewById<ViewExerciseDoneBar>(R.id.done_bar).apply {
                visibility = View.VISIBLE
                // Passes the index and list size so the done bar can hide previous on the first
                // exercise and next on the last one.
                updateNavigation(index, exercises.size)
            }

            findViewById<TextView>(R.id.txt_exercise_name).text = buildExerciseTitle(exercise)

        }
        cipherHelper.loadImage(
                WeakReference(findViewById<ImageView>(R.id.img_exercise)),
                exercise.exercise.urlBaseOnSettings,
                bag)
    }

    /**
     * The span is counted back from the end of the text, so only the repetitions suffix is
     * coloured. For example, a name "Squats" and a four-character repetitions string give "Squats"
     * plus a space plus the suffix, 11 characters, and the span runs from 7 to 11.
     */
    private fun buildExerciseTitle(exercise: WorkoutExercise): SpannableString {
        val repetitions = context.getString(R.string.template_repetitions_multiplier, exercise.getRepetitionCount())
        val text = exercise.localizedFields.localizedName + " " + repetitions
        val repetitionsEnd = text.length
        return SpannableString(text).apply {
            setSpan(ForegroundColorSpan(accentColor), repetitionsEnd - repetitions.length,
                    repetitionsEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * Replaces the list that later showExercise calls index into, without showing anything.
     */
    fun setData(data: List<WorkoutExercise>) {
        this.exercises = data
    }

    fun stopTimer() {
        findViewById<ViewExerciseTimeBar>(R.id.time_bar).pause()
    }

    fun resumeTimer() {
        findViewById<ViewExerciseTimeBar>(R.id.time_bar).resume()
    }

    interface ExerciseListener {
        fun onPrevious()

        fun onNext()

        fun onDone()
    }
}
