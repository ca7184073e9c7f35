/*
 * Shows the rest period between exercises: a countdown bar, the next exercise in a list row, an
 * optional native ad, and buttons to add time or skip. The countdown bar reports its end through
 * onAnimationComplete, and the skip button calls that same method. Finishing and skipping
 * therefore both stop the bar and tell the ExerciseListener to move on. setExercise must run
 * before the rest starts, because it binds the next exercise and loads a fresh countdown of
 * DEFAULT_REST_TIME.
 */
package workout.fitness.health.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.appodeal.ads.native_ad.views.NativeAdViewAppWall
import kotlinx.android.synthetic.main.view_exercise_pause.view.*
import workout.fitness.health.R
import workout.fitness.health.callback.ActionCallbacks
import workout.fitness.health.model.WorkoutExercise
import workout.fitness.health.stats.UiUtils

class ViewExercisePause : RelativeLayout, ViewTimer.AnimationListener {
    val LOG_TAG: String = ViewExercisePause::class.java.simpleName
    lateinit var item: WorkoutExercise
    private var listener: ViewExercise.ExerciseListener? = null

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_exercise_pause, this, true)
        // Inflation must come first, because the synthetic pause_progress_bar lookup only finds
        // the bar once the layout is attached to this view.
        pause_progress_bar.listener = this
        setupButtons()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_exercise_pause, this, true)
        pause_progress_bar.listener = this
        setupButtons()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_exercise_pause, this, true)
        pause_progress_bar.listener = this
        setupButtons()
    }

    fun getListener(): ViewExercise.ExerciseListener? {
        return listener
    }

    fun setListener(listener: ViewExercise.ExerciseListener?) {
        this.listener = listener
    }


    val nativeAdView: NativeAdViewAppWall
        get() = view_native_ad

    fun pauseTimer() {
        pause_progress_bar.pause()
    }

    /**
     * toggleTimer resumes a paused countdown; in any other state it runs the countdown again.
     */
    fun resumeTimer() {
        pause_progress_bar.toggleTimer()
    }

    fun setNativeAdVisible(visible: Boolean) {
        UiUtils.setVisible(view_native_ad, visible)
    }

    fun setExercise(item: WorkoutExercise) {
        this.item = item
        view_next_exercise.bindExercise(item)
        applyRestTime()
    }

    fun setCountdownListener(countdownListener: ActionCallbacks?) {
        pause_progress_bar.setCountdownListener(countdownListener)
    }

    private fun applyRestTime() {
        // Each call replaces any running countdown with a new one of DEFAULT_REST_TIME, read at
        // this moment, so a later change to the field only takes effect on the next setExercise.
        pause_progress_bar.setNewTimer(DEFAULT_REST_TIME.toLong())
    }

    /**
     * Both fields are initialised after the super call and before any constructor body runs, so
     * setupButtons and the first setExercise already see these values.
     */
    var DEFAULT_REST_TIME = 20
    var INCREASE_TIME = 20L

    private fun cancelTimer() {
        pause_progress_bar.stop()
    }

    private fun setupButtons()
    {
        btn_add_time.setOnClickListener {
            // INCREASE_TIME is read on each click, so a change to it applies from the next press.
            pause_progress_bar.addTime(INCREASE_TIME)
        }

        btn_skip_pause.setOnClickListener {
            onAnimationComplete()
        }

    }

    override fun onAnimationComplete() {
        cancelTimer()
        // When no listener is set, the rest period just stops and nothing is told to advance.
        listener?.onNext()
    }
}
