/*
 * One weight value per calendar day, stored as year, zero-based Calendar month and day of month.
 * It is built either from epoch milliseconds through a default-locale Calendar or from a
 * DatePicker's current selection. getDate starts from DateUtils.todayCalendar() and overwrites the
 * year, month and date, keeping that calendar's other fields.
 */
package workout.fitness.health.database.entities

import android.widget.DatePicker
import java.io.Serializable
import java.util.Calendar
import java.util.Date
import java.util.Locale
import workout.fitness.health.stats.DateUtils

/**
 * Weight entry on one day
 */
class WeightEntry() : Serializable {
    var year: Int = 0
    var month: Int = 0
    var dayOfMonth: Int = 0
    var weight: Double = 0.0

    constructor(date: Long, weight: Double) : this() {
        this.weight = weight
        // The calendar uses the device's default time zone, so the same milliseconds can map to
        // different days in different zones.
        val calendar = Calendar.getInstance(Locale.getDefault())
        calendar.timeInMillis = date
        this.year = calendar.get(Calendar.YEAR)
        this.month = calendar.get(Calendar.MONTH)
        this.dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)
    }

    constructor(datePicker: DatePicker, weight: Double) : this() {
        this.weight = weight
        this.year = datePicker.year
        this.month = datePicker.month
        this.dayOfMonth = datePicker.dayOfMonth
    }

    fun getDate(): Date {
        val calendar = DateUtils.todayCalendar()
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month)
        calendar.set(Calendar.DATE, dayOfMonth)
        return calendar.time
    }
}
