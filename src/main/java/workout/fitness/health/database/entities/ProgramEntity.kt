/*
 * Stored program schedule made of an hour, a minute, an active flag and a day list. The days are
 * kept as comma-joined text in daysText. setDays and the list constructor join them through
 * StatsUtils, getDays splits the text back, and the string constructor stores the text unchanged.
 */
package workout.fitness.health.database.entities

import java.io.Serializable
import workout.fitness.health.stats.StatsUtils

/**
 * Table to save programs
 */
class ProgramEntity() : Serializable {

    var id: Long = 0
    var hour: Int = 0
    var minute: Int = 0
    var active: Boolean = true
    var daysText: String = ""

    constructor(
            hour: Int,
            minute: Int,
            active: Boolean,
            days: List<Int>
    ) : this() {

        this.hour = hour
        this.minute = minute
        this.active = active
        setDays(days)
    }

    /**
     * This constructor leaves active at its default of true.
     */
    constructor(hour: Int, minute: Int, days: String) : this() {
        this.hour = hour
        this.minute = minute
        setDaysFromString(days)
    }

    fun setDays(days: List<Int>) {
        daysText = StatsUtils().joinNumbers(",", days)
    }

    fun setDaysFromString(days: String) {
        daysText = days
    }

    fun getDays(): List<Int> {
        // Blank text returns an empty list before any split is attempted.
        if (daysText.isBlank()) return emptyList()
        return StatsUtils().splitNumbers(",", daysText)
    }

    companion object
}
