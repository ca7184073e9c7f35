/*
 * An editor for a program's reminder schedule, made of a 24-hour time picker and a weekday picker.
 * setData copies a ProgramEntity's hour, minute and days into the pickers. The hours, minutes and
 * days properties read the pickers' current values back, so they return whatever the user has
 * since chosen. The time accessors choose by SDK level: from Android M the hour/minute properties,
 * and below it the older currentHour/currentMinute.
 */
package workout.fitness.health.views

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TimePicker
import com.dpro.widgets.WeekdaysPicker
import workout.fitness.health.R
import workout.fitness.health.database.entities.ProgramEntity

class ViewNotificationSchedulePicker : RelativeLayout {

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_notification_schedule_picker, this, true)
        findViewById<TimePicker>(R.id.time_picker).setIs24HourView(true)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_notification_schedule_picker, this, true)
        findViewById<TimePicker>(R.id.time_picker).setIs24HourView(true)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_notification_schedule_picker, this, true)
        findViewById<TimePicker>(R.id.time_picker).setIs24HourView(true)
    }

    /**
     * The days go to the weekday picker as the list item.getDays() returns them, with no
     * conversion here.
     */
    fun setData(item: ProgramEntity) {
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            findViewById<TimePicker>(R.id.time_picker).hour = item.hour
            findViewById<TimePicker>(R.id.time_picker).minute = item.minute
        } else {
            findViewById<TimePicker>(R.id.time_picker).currentHour = item.hour
            findViewById<TimePicker>(R.id.time_picker).currentMinute = item.minute
        }
        findViewById<WeekdaysPicker>(R.id.weekdays_list).selectedDays = item.getDays()
    }

    /**
     * Read live from the picker on each access, in 24-hour form.
     */
    val hours: Int
        get() = if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                    findViewById<TimePicker>(R.id.time_picker).hour
                else
                    findViewById<TimePicker>(R.id.time_picker).currentHour

    val minutes: Int
        get() = if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                    findViewById<TimePicker>(R.id.time_picker).minute
                else
                    findViewById<TimePicker>(R.id.time_picker).currentMinute

    /**
     * The list in the same form that setData passed to the picker.
     */
    val days: List<Int>
        get() = findViewById<WeekdaysPicker>(R.id.weekdays_list).selectedDays

}
