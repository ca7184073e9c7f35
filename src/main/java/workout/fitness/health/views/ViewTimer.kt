/*
 * A circular countdown built on LinearTimer. Each constructor inflates the layout, sizes the ring
 * and builds a default timer of COUNT_DOWN_TIME seconds; setNewTimer later replaces that timer and
 * starts it. LinearTimer calls timerTick, which writes the remaining seconds to the text and sends
 * half-time and last-seconds events to a weakly held ActionCallbacks. It also calls
 * animationComplete, which is passed on to the AnimationListener held in the listener property.
 * pause, toggleTimer and stop check the timer's state before calling LinearTimer's pause, resume,
 * restart or reset.
 */
package workout.fitness.health.views

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.RelativeLayout
import io.github.krtkush.lineartimer.LinearTimer
import io.github.krtkush.lineartimer.LinearTimerStates
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.view_timer.view.*
import workout.fitness.health.R
import workout.fitness.health.callback.ActionCallbacks

class ViewTimer : RelativeLayout, LinearTimer.TimerListener {

    val LOG_TAG = ViewTimer::class.java.simpleName
    lateinit var linearTimer: LinearTimer
    /**
     * This is read only when the constructors build the first timer, so changing it later does not
     * affect that timer.
     */
    var COUNT_DOWN_TIME: Long = 10
    var currentValue: Long = 0
    var hasSendHalfEvent = false
    /**
     * This stays 0 until setNewTimer sets it. For the timer built by a constructor, the half-time
     * check in timerTick therefore compares against 0.
     */
    private var totalTime: Long = 0
    private var countdownListenerRef: WeakReference<ActionCallbacks>? = null

    var listener: AnimationListener? = null

    interface AnimationListener {
        fun onAnimationComplete()
    }

    fun setCountdownListener(callbacks: ActionCallbacks?) {
        // The reference is cleared first, so passing null detaches any earlier callbacks.
        countdownListenerRef = null
        callbacks?.let { countdownListenerRef = WeakReference(it) }
    }

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(
            R.layout.view_timer,
            this, true
        )
        linear_timer.setCircleRadiusInDp(40)
        linear_timer.setStrokeWidthInDp(8)

        // The duration is in milliseconds, so the default of 10 seconds gives 10000.
        linearTimer = LinearTimer.Builder()
            .linearTimerView(linear_timer)
            .duration(COUNT_DOWN_TIME * 1000)
            .timerListener(this)
            .getCountUpdate(3, 1000)
            .build()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(
            R.layout.view_timer,
            this, true
        )
        linear_timer.setCircleRadiusInDp(40)
        linear_timer.setStrokeWidthInDp(8)

        linearTimer = LinearTimer.Builder()
            .linearTimerView(linear_timer)
            .duration(COUNT_DOWN_TIME * 1000)
            .timerListener(this)
            .getCountUpdate(3, 1000)
            .build()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(
            R.layout.view_timer,
            this, true
        )
        linear_timer.setCircleRadiusInDp(40)
        linear_timer.setStrokeWidthInDp(8)

        linearTimer = LinearTimer.Builder()
            .linearTimerView(linear_timer)
            .duration(COUNT_DOWN_TIME * 1000)
            .timerListener(this)
            .getCountUpdate(3, 1000)
            .build()
    }

    override fun onTimerReset() {
        Log.w(LOG_TAG, "onTimerReset")
    }

    override fun timerTick(millisUntilFinished: Long) {
        // toSeconds truncates, so 9999 ms becomes 9 and is shown as "09".
        currentValue = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
        time.text = String.format("%02d", currentValue)

        // Half-time is reported once; otherwise the last three seconds are reported
        if (!hasSendHalfEvent && currentValue <= totalTime / 2) {
            hasSendHalfEvent = true
            countdownListenerRef?.get()?.onHalfTime()
        } else if (currentValue in 1..3) {
            countdownListenerRef?.get()?.onSecondsLeft(currentValue.toInt())
        }

    }

    override fun animationComplete() {
        Log.w(LOG_TAG, "animationComplete")
        listener?.onAnimationComplete()
    }

    fun pause() {
        pauseIfActive()
    }

    fun toggleTimer() {
        resumeOrStart()
    }

    fun stop() {
        stopTimer()
    }

    fun resetHasSendHalfEvent() {
        hasSendHalfEvent = false
    }

    /**
     * A new LinearTimer is built because the duration is fixed when the timer is built.
     * currentValue is preset so that addTime works before the first tick arrives.
     */
    fun setNewTimer(timeInSeconds: Long) {
        stopTimer()
        resetHasSendHalfEvent()
        currentValue = timeInSeconds
        totalTime = timeInSeconds
        linearTimer = LinearTimer.Builder()
            .linearTimerView(linear_timer)
            .duration(timeInSeconds * 1000)
            .timerListener(this)
            .getCountUpdate(3, 1000)
            .build()
        linearTimer.startTimer()
    }

    /**
     * Only an active timer is extended; in any other state the call is ignored. currentValue holds
     * whole seconds, so 7.8 s left plus 10 gives a 17 s timer. totalTime and the half-time flag
     * are reset as well, so half-time is measured against the new length.
     */
    fun addTime(timeInSeconds: Long) {
        if (isActive()) {
            setNewTimer(currentValue + timeInSeconds)
        }
    }

    private fun isActive() = linearTimer.getState() == LinearTimerStates.ACTIVE

    private fun isPaused() = linearTimer.getState() == LinearTimerStates.PAUSED

    private fun pauseIfActive() {
        if (isActive()) {
            linearTimer.pauseTimer()
        }
    }

    /**
     * The timer is reset only after it reaches the paused state; in any other state it is left
     * untouched.
     */
    private fun stopTimer() {
        pauseIfActive()
        if (isPaused()) {
            linearTimer.resetTimer()
        }
    }

    /**
     * Any state other than paused, including active, restarts the timer from its full duration.
     */
    private fun resumeOrStart() {
        if (isPaused()) {
            linearTimer.resumeTimer()
        } else {
            linearTimer.restartTimer()
        }
    }

}
