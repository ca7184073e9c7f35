/*
 * Groups workout records into calendar weeks for a month view, and turns number lists into
 * separated strings and back. createBundle packs a program's hour, minute, id and days text into a
 * Bundle.
 */
package workout.fitness.health.stats

import android.os.Bundle
import android.text.TextUtils
import java.util.Date
import workout.fitness.health.database.entities.ProgramEntity
import workout.fitness.health.database.entities.WorkoutRecord
import workout.fitness.health.model.WeeklyWorkoutStats

class StatsUtils {
    /**
     * Walks records in ascending timestamp order, which it expects. The window holds six weeks,
     * starting at the week that contains the month's first moment. Records before the window or
     * after it are dropped, and weeks without records are left out. Weeks come out newest first,
     * and records within each week also run newest first. For example, records in week 0 and week
     * 2 close week 0, step past the empty week 1, and give [week 2, week 0].
     */
    fun groupByWeek(dataList: MutableList<WorkoutRecord>, date: Date): MutableList<WeeklyWorkoutStats> {
        if (dataList.isEmpty()) return mutableListOf()
        val monthStart = DateUtils.startOfMonth(date.time)
        val week = 7 * 24 * 60 * 60 * 1000L
        val day = 24 * 60 * 60 * 1000L
        var weekStart = DateUtils.startOfWeek(monthStart)
        var weekEnd = weekStart + week
        // lastDay is one day short of six weeks after weekStart, so it falls on the last day of
        // the sixth week.
        val lastDay = weekStart + 6 * week - day
        val result = mutableListOf<WeeklyWorkoutStats>()
        var currentWeekData = mutableListOf<WorkoutRecord>()
        dataList.forEach {
            if (weekStart > lastDay) {
                return@forEach
            }

            if (weekEnd < monthStart) {
                return@forEach
            }

            if (it.timestamp < weekStart) {
                return@forEach
            }

            while (it.timestamp >= weekEnd) { //next week
                if (currentWeekData.isNotEmpty()) result.add(0, WeeklyWorkoutStats(weekStart, currentWeekData))
                currentWeekData = mutableListOf()

                weekStart = weekEnd
                weekEnd += week
                // Once the window is passed, the current record is skipped, and the check at the
                // top of the loop skips every later one.
                if (weekStart > lastDay) {
                    return@forEach
                }
            }

            currentWeekData.add(0, it)
        }

        // The last open week is closed here; after the window has been passed its list is empty
        // and nothing is added.
        if (currentWeekData.isNotEmpty()) result.add(0, WeeklyWorkoutStats(weekStart, currentWeekData))
        return result
    }

    fun joinNumbers(separator: String, numbers: List<Int>): String {
        // An empty list gives an empty string, which splitNumbers turns back into an empty list.
        if (numbers.size == 0) {
            return ""
        }
        return TextUtils.join(separator, numbers)
    }

    fun splitNumbers(separator: String, numbers: String): MutableList<Int> {
        // Every part must be a valid Int, or toInt throws; a blank string gives an empty list.
        if (numbers.isBlank()) return mutableListOf()
        return numbers.split(separator).map { it.toInt() }.toMutableList()
    }

    companion object Factory {
        fun createBundle(item: ProgramEntity) : Bundle {
            val bundle = Bundle()
            // Each value is stored under a fixed key: hour, minute, id and days.
            bundle.putInt("hour", item.hour)
            bundle.putInt("minute", item.minute)
            bundle.putLong("id", item.id)
            bundle.putString("days", item.daysText)
            return bundle
        }
    }
}
