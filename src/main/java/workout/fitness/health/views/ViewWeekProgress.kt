/*
 * Shows one program week as seven day indicators, a week label and the active day's number. Each
 * constructor inflates the layout, collects the indicators in Monday-to-Sunday order and binds
 * them with numbers starting at 1, with this view as their click listener, so clicks are passed on
 * to a weakly held outer listener. updateProgress takes a zero-based day index: days before it are
 * marked completed and it is marked current. An index of seven or more marks the whole week done;
 * a negative index marks no day as started.
 */
package workout.fitness.health.views

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import java.lang.ref.WeakReference
import kotlinx.android.synthetic.main.view_program_week_progress.view.*
import workout.fitness.health.R

class ViewWeekProgress : ConstraintLayout,
    ViewDayOfProgramIndicator.OnDayClickListener {

    private var listenerRef: WeakReference<ViewDayOfProgramIndicator.OnDayClickListener>? = null

    /**
     * The list index is the zero-based day, and bind gives each indicator the index plus one.
     */
    private lateinit var dayIndicators : List<ViewDayOfProgramIndicator>

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_program_week_progress, this, true)

        dayIndicators = listOf(
            view_monday,
            view_tuesday,
            view_wednesday,
            view_thursday,
            view_friday,
            view_saturday,
            view_sunday
        )

        var dayNumber = 1
        dayIndicators.forEach {
            it.bind(dayNumber++, this)
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_program_week_progress, this, true)

        dayIndicators = listOf(
            view_monday,
            view_tuesday,
            view_wednesday,
            view_thursday,
            view_friday,
            view_saturday,
            view_sunday
        )

        var dayNumber = 1
        dayIndicators.forEach {
            it.bind(dayNumber++, this)
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.view_program_week_progress, this, true)

        dayIndicators = listOf(
            view_monday,
            view_tuesday,
            view_wednesday,
            view_thursday,
            view_friday,
            view_saturday,
            view_sunday
        )

        var dayNumber = 1
        dayIndicators.forEach {
            it.bind(dayNumber++, this)
        }
    }

    /**
     * day is the number the indicator was bound with, 1 to 7.
     */
    override fun onDayClicked(day: Int) {
        listenerRef?.get()?.onDayClicked(day)
    }

    fun setListener(listener: ViewDayOfProgramIndicator.OnDayClickListener) {
        listenerRef = WeakReference(listener)
    }

    /**
     * Example: day 2, week 3 shows "3", puts 3 into the week template in the active color, marks
     * Monday and Tuesday completed and marks Wednesday current.
     */
    fun updateProgress(currentItemCurrentWeek: Int, week: Int) {
        setActiveDayNumber(currentItemCurrentWeek)
        updateWeekText(currentItemCurrentWeek, week)
        setActiveDay(currentItemCurrentWeek)
    }

    fun hideActiveDay() {
        txt_active_day_number.visibility = View.GONE
        txt_active_day_second_part.visibility = View.GONE
    }

    fun showActiveDay() {
        txt_active_day_number.visibility = View.VISIBLE
        txt_active_day_second_part.visibility = View.VISIBLE
    }

    fun updateWeekText(currentItemCurrentWeek: Int, week: Int) {
        txt_week.text = context.getString(
            R.string.template_week_number,
            week
        )

        // A negative index greys out the week label.
        if (currentItemCurrentWeek < 0) {
            txt_week.setTextColor(disabledColor)
        } else {
            txt_week.setTextColor(activeColor)
        }
    }

    fun resetIndicators() {
        dayIndicators.forEach { it.markMissed() }
    }

    fun setActiveDay(zeroBasedDay: Int) {
        // This is checked before the reset, so a value such as 7 leaves all seven indicators
        // completed.
        if (zeroBasedDay >= daysInWeek) {
            markAllDone()
            return
        }

        // Every indicator is cleared first because the marking below changes only some days; a
        // negative index leaves all of them missed.
        resetIndicators()
        if (zeroBasedDay < 0) {
            return
        }
        for (zeroBasedDayLoop in 0 until zeroBasedDay) {
            dayIndicators.getOrNull(zeroBasedDayLoop)?.markCompleted()
        }
        dayIndicators.getOrNull(zeroBasedDay)?.markCurrent()
    }

    private fun markAllDone() {
        dayIndicators.forEach { it.markCompleted() }
    }

    /**
     * Property initializers run before each secondary constructor body, so these colors are ready
     * before any method uses them.
     */
    val disabledColor = context.resources.getColor(R.color.grey_material)
    val activeColor = context.resources.getColor(R.color.colorAccent)


    /**
     * i is zero-based and shown one-based, so 0 shows "1". A value of seven or more hides both
     * texts.
     */
    fun setActiveDayNumber(i: Int) {
        if (i >= daysInWeek) {
            hideActiveDay()
            return
        }
        showActiveDay()
        txt_active_day_number.text = "${i + 1}"
    }

    companion object {
        /**
         * This is shared by every instance and matches the seven indicators collected in the
         * constructors.
         */
        private var daysInWeek: Int = 7
    }
}
