/*
 * A countdown bar for a timed exercise: it inflates a layout with a play/pause button, a counter
 * text and a solid progress view, and drives them from a LinearTimer that reports back through the
 * listener methods here. setNewTimer loads a duration in seconds: it stops the old timer, rebuilds
 * the LinearTimer and starts it. Each tick is reduced to whole seconds left, and only a change of
 * second refreshes the text, the bar and the progress listener and may fire the half-time or
 * last-seconds callbacks. The button cycles between pause, resume and finish, and both finish and
 * the end of the timer's run report onDone.
 */
package workout.fitness.health.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import io.github.krtkush.lineartimer.LinearTimer
import io.github.krtkush.lineartimer.LinearTimerStates
import io.github.krtkush.lineartimer.LinearTimerView
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import workout.fitness.health.R
import workout.fitness.health.callback.ActionCallbacks
import workout.fitness.health.model.WorkoutExercise

class ViewExerciseTimeBar : RelativeLayout, LinearTimer.TimerListener {

    override fun onTimerReset() {

    }

    /**
     * Reads millis as time remaining, as the progress arithmetic assumes, and drops extra ticks
     * inside the same second. Example: 30 s total, millis 14500 gives 14, so progress is 16 of 30,
     * and because 14 <= 15 onHalfTime fires once.
     */
    override fun timerTick(millis: Long) {
        val currentValueCached = TimeUnit.MILLISECONDS.toSeconds(millis)
        if (currentValueCached == currentValue)
            return
        currentValue = currentValueCached
        progressListener?.onProgress((totalSeconds - currentValue).toInt(), totalSeconds.toInt())
        updateCounterText()
        // The else-if means a tick that fires half-time never also fires onSecondsLeft: with 4 s
        // total, 3 gives onSecondsLeft(3), 2 gives only onHalfTime, and 1 gives onSecondsLeft(1).
        if (!hasSendHalfEvent && currentValue <= totalSeconds/2) {
            hasSendHalfEvent = true
            intervalListener?.get()?.onHalfTime()
        } else if (currentValue in 1..3) {
            intervalListener?.get()?.onSecondsLeft(currentValue.toInt())
        }
    }

    interface ProgressListener {
        fun onProgress(progress: Int, total: Int)
    }

    /**
     * Held weakly, so this view does not keep the callbacks object reachable; a cleared reference
     * just skips the interval events.
     */
    private var intervalListener: WeakReference<ActionCallbacks>? = null

    var exercise: WorkoutExercise? = null

    var listener: ViewExercise.ExerciseListener? = null

    var progressListener: ProgressListener? = null

    /**
     * Whole seconds left in the current run; setNewTimer sets it to the full duration.
     */
    var currentValue = 0L
    private var totalSeconds = 0L
    val LOG_TAG = ViewExerciseTimeBar::class.java.simpleName
    /**
     * The constructors build a 10-second timer on the dummy view so that the state checks work
     * before setNewTimer replaces it.
     */
    lateinit var linearTimer: LinearTimer
    /**
     * Only setNewTimer clears this flag, so half-time fires at most once per loaded duration.
     */
    var hasSendHalfEvent = false
    /**
     * True only between a host pause() that stopped a running timer and the next resume().
     */
    private var pausedByHost = false

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_exercise_on_time_bar, this, true)
        findViewById<ImageButton>(R.id.img_play_pause).setOnClickListener({ _ -> togglePlayback() })
        linearTimer = LinearTimer.Builder()
                .linearTimerView(findViewById<LinearTimerView>(R.id.lineartimerview_dummy))
                .duration(10 * 1000L)
                .timerListener(this)
                .getCountUpdate(3, 1000)
                .build()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_exercise_on_time_bar, this, true)
        findViewById<ImageButton>(R.id.img_play_pause).setOnClickListener({ _ -> togglePlayback() })
        linearTimer = LinearTimer.Builder()
                .linearTimerView(findViewById<LinearTimerView>(R.id.lineartimerview_dummy))
                .duration(10 * 1000L)
                .timerListener(this)
                .getCountUpdate(3, 1000)
                .build()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_exercise_on_time_bar, this, true)
        findViewById<ImageButton>(R.id.img_play_pause).setOnClickListener({ _ -> togglePlayback() })
        linearTimer = LinearTimer.Builder()
                .linearTimerView(findViewById<LinearTimerView>(R.id.lineartimerview_dummy))
                .duration(10 * 1000L)
                .timerListener(this)
                .getCountUpdate(3, 1000)
                .build()
    }

    /**
     * Passing null clears the interval listener.
     */
    fun setIntervalListener(listener: ActionCallbacks?) {
        intervalListener = null
        listener?.let { intervalListener = WeakReference<ActionCallbacks>(listener) }
    }


    /**
     * The old timer is stopped first so that it is not left running once a new one takes its
     * place.
     */
    fun setNewTimer(seconds: Long) {
        stopPlayback()
        hasSendHalfEvent = false

        currentValue = seconds
        totalSeconds = seconds
        updateCounterText()
        // The bar's maximum is the full duration and it starts empty; updateCounterText then fills
        // it with elapsed seconds.
        findViewById<ViewSolidProgressView>(R.id.progress_bar_exercise_timer).maxValue = seconds.toInt()
        findViewById<ViewSolidProgressView>(R.id.progress_bar_exercise_timer).progress = 0

        linearTimer = LinearTimer.Builder()
                .linearTimerView(findViewById<LinearTimerView>(R.id.linear_timer))
                .duration(seconds * 1000L)
                .linearTimerView(findViewById<LinearTimerView>(R.id.lineartimerview_dummy))
                .timerListener(this)
                .getCountUpdate(3, 1000)
                .build()
        // The new timer starts at once, so the button shows the pause icon.
        linearTimer.startTimer()
        findViewById<ImageButton>(R.id.img_play_pause).setImageResource(R.drawable.ic_pause_circle_filled)
    }

    /**
     * ACTIVE pauses and PAUSED resumes; any other state, such as a run that has ended or been
     * reset, finishes the exercise and reports onDone.
     */
    private fun togglePlayback() {
        if (isActive()) {
            pausePlayback()
        } else if (isPaused()) {
            resumeTimer()
        } else {
            finish()
        }
    }

    private fun updateCounterText() {
        // The bar shows elapsed seconds: with 30 s total and 12 left it is filled to 18 of 30.
        findViewById<TextView>(R.id.txt_counter).text = context.getString(R.string.template_position_in_list, currentValue, totalSeconds)
        findViewById<ViewSolidProgressView>(R.id.progress_bar_exercise_timer).progress = (totalSeconds - currentValue).toInt()
    }

    private fun isActive(): Boolean {
        return linearTimer.getState() == LinearTimerStates.ACTIVE
    }

    private fun isPaused(): Boolean {
        return linearTimer.getState() == LinearTimerStates.PAUSED
    }

    /**
     * Remembers whether the timer was running, so resume() restarts only a timer that this pause
     * stopped and leaves one the user paused.
     */
    fun pause() {
        pausedByHost = isActive()
        pausePlayback()
    }

    /**
     * The flag is cleared, so a second resume without a new pause does nothing.
     */
    fun resume() {
        if (pausedByHost) resumeTimer()
        pausedByHost = false
    }

    /**
     * Stops the timer without reporting onDone, unlike finish.
     */
    fun reset() {
        stopPlayback()
    }

    /**
     * Does nothing unless the timer is running, so the play icon is shown only after a real pause.
     */
    private fun pausePlayback() {
        if (isActive()) {
            linearTimer.pauseTimer()
            findViewById<ImageButton>(R.id.img_play_pause).setImageResource(R.drawable.ic_play_circle_filled)
        }
    }

    /**
     * The reset here runs only from the PAUSED state, which is why an active timer is paused
     * first.
     */
    private fun stopPlayback() {
        pausePlayback()
        if (isPaused()) {
            linearTimer.resetTimer()
        }
    }

    /**
     * Resumes a paused timer where it stopped; any other state restarts the run from the
     * beginning.
     */
    private fun resumeTimer() {
        if (isPaused()) {
            linearTimer.resumeTimer()
        } else {
            linearTimer.restartTimer()
        }
        findViewById<ImageButton>(R.id.img_play_pause).setImageResource(R.drawable.ic_pause_circle_filled)
    }

    fun finish() {
        stopPlayback()
        listener?.onDone()
    }

    /**
     * The LinearTimer calls this when its run ends; it reports done the same way as finish but
     * does not stop the timer.
     */
    override fun animationComplete() {
        listener?.onDone()
    }


}
