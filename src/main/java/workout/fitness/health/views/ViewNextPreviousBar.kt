/*
 * A pager bar with previous and next buttons and a "position of total" text. Internally the
 * position is 1-based, while callers pass and receive 0-based positions: setPositionAndTotal adds
 * one and every refresh reports currentPosition - 1. Button clicks clamp the position to
 * 1..pageCount and call refresh. refresh re-enables the buttons, rewrites the text and notifies
 * the listener even when the position did not change.
 */
package workout.fitness.health.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import workout.fitness.health.R
import workout.fitness.health.stats.UiUtils

class ViewNextPreviousBar : LinearLayout {

    val LOG_TAG = ViewNextPreviousBar::class.java.simpleName
    /**
     * 1-based page number shown to the user; the listener gets it minus one.
     */
    private var currentPosition = 0
    private var pageCount = 0
    var disabledColor = 0
    var enabledColor = 0

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_next_previous_bar, this, true)
        orientation = HORIZONTAL
        setBackgroundColor(context.resources.getColor(R.color.colorAccent))
        setupClickListeners()
        initPreviousButtonColor()
        // Both colors stay 0 until these lines run, so updateButtons gives proper colors only
        // after construction, for example through setPositionAndTotal.
        disabledColor = context.resources.getColor(R.color.light_gray)
        enabledColor = context.resources.getColor(R.color.white)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_next_previous_bar, this, true)
        orientation = HORIZONTAL
        setBackgroundColor(context.resources.getColor(R.color.colorAccent))
        setupClickListeners()
        initPreviousButtonColor()
        disabledColor = context.resources.getColor(R.color.light_gray)
        enabledColor = context.resources.getColor(R.color.white)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_next_previous_bar, this, true)
        orientation = HORIZONTAL
        setBackgroundColor(context.resources.getColor(R.color.colorAccent))
        setupClickListeners()
        initPreviousButtonColor()
        disabledColor = context.resources.getColor(R.color.light_gray)
        enabledColor = context.resources.getColor(R.color.white)
    }

    /**
     * A position outside 0 until total falls back to the first page. With total 5, position 2
     * shows page 3 and position 7 shows page 1; a total of 0 makes every position fall back.
     */
    fun setPositionAndTotal(total: Int, position: Int) {
        this.pageCount = total
        if(position < 0 || position >= total){
            this.currentPosition = 1
        } else {
            this.currentPosition = position + 1
        }
        refresh()
    }

    fun refresh() {
        updateButtons()
        findViewById<TextView>(R.id.txt_position).text = context.getString(R.string.template_position_in_list, currentPosition, pageCount)
        listener?.onPositionChanged(currentPosition - 1)
    }

    /**
     * Previous is enabled after the first page and next before the last; with 3 pages at page 3,
     * only previous is enabled.
     */
    fun updateButtons() {
        UiUtils.setButtonState(currentPosition > 1, findViewById<ImageButton>(R.id.btn_previous), enabledColor, disabledColor)
        UiUtils.setButtonState(currentPosition < pageCount, findViewById<ImageButton>(R.id.btn_next), enabledColor, disabledColor)
    }

    fun initPreviousButtonColor(){
        findViewById<ImageButton>(R.id.btn_previous).setColorFilter(context.resources.getColor(R.color.light_gray))
    }

    fun setupClickListeners() {
        findViewById<ImageButton>(R.id.btn_previous).setOnClickListener({ _ -> goToPrevious() })
        findViewById<ImageButton>(R.id.btn_next).setOnClickListener({ _ -> goToNext() })
    }

    /**
     * Clamped at 1. On the first page a click still refreshes and reports position 0 again.
     */
    fun goToPrevious() {
        this.currentPosition = Math.max(currentPosition - 1, 1)
        refresh()
    }

    /**
     * Clamped at pageCount. At 3 of 3 a click keeps page 3 and still reports position 2.
     */
    fun goToNext() {
        this.currentPosition = Math.min(currentPosition + 1, pageCount)
        refresh()
    }


    // region listeners

    var listener: PositionListener? = null

    /**
     * Receives the 0-based position after every refresh.
     */
    interface PositionListener {
        fun onPositionChanged(position: Int)
    }

    // endregion

}
