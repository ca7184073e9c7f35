/*
 * A circular day marker for a program calendar: it shows a day number and reports taps on its
 * background image to a listener. bind sets the day and the listener, and the mark methods switch
 * between a completed look (check icon, number hidden), a missed look (grey outline, disabled) and
 * a current look (accent outline). The listener is held weakly, so the view does not keep it
 * alive, and taps made before bind or after the listener is collected are dropped.
 */
package workout.fitness.health.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import workout.fitness.health.R
import java.lang.ref.WeakReference

class ViewDayOfProgramIndicator : RelativeLayout {
    interface OnDayClickListener {
        fun onDayClicked(day: Int)
    }

    private var listenerRef: WeakReference<OnDayClickListener>? = null

    private var day: Int = 0

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_day_of_program_indicator, this, true)

        // The handler reads day at tap time, so a later bind changes the reported day without
        // re-registering the click listener.
        findViewById<ImageView>(R.id.img_background).setOnClickListener { listenerRef?.get()?.onDayClicked(day) }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_day_of_program_indicator, this, true)

        findViewById<ImageView>(R.id.img_background).setOnClickListener { listenerRef?.get()?.onDayClicked(day) }
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.view_day_of_program_indicator, this, true)

        findViewById<ImageView>(R.id.img_background).setOnClickListener { listenerRef?.get()?.onDayClicked(day) }
    }

    fun bind(day: Int, listener: OnDayClickListener) {
        listenerRef = WeakReference(listener)
        this.day = day
        findViewById<TextView>(R.id.txt_day_number).text = day.toString()
    }

    fun markCompleted() {
        // Completed days show the check icon in place of the number.
        hideDayNumber()
        findViewById<ImageView>(R.id.img_background).isEnabled = true
        findViewById<ImageView>(R.id.img_background).setBackgroundResource(R.drawable.background_fill_circle)
        findViewById<ImageView>(R.id.img_background).setImageResource(R.drawable.ic_check)
    }

    fun markMissed() {
        // A disabled view does not fire its click listener, so taps on missed days never reach
        // onDayClicked.
        findViewById<ImageView>(R.id.img_background).isEnabled = false
        findViewById<ImageView>(R.id.img_background).setBackgroundResource(R.drawable.backgound_outlined_circle_grey)
        findViewById<ImageView>(R.id.img_background).setImageDrawable(null)
        showDayNumber()
    }

    fun markCurrent() {
        findViewById<ImageView>(R.id.img_background).isEnabled = true
        findViewById<ImageView>(R.id.img_background).setBackgroundResource(R.drawable.backgound_outlined_circle_with_gap_accent)
        findViewById<ImageView>(R.id.img_background).setImageDrawable(null)
        showDayNumber()
    }

    fun hideDayNumber() {
        findViewById<TextView>(R.id.txt_day_number).visibility = View.GONE
    }

    fun showDayNumber() {
        findViewById<TextView>(R.id.txt_day_number).visibility = View.VISIBLE
    }
}
