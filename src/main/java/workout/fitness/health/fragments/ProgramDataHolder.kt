/*
 * Works out how far a user has got through a program made of weekly plan lists. The constructor
 * indexes done days by workout name. It then counts the plans done in order across weeks, up to
 * the first gap. That one count, read as days at seven per week, gives the current week, the
 * current day, each week's completed figure and the current plan.
 */
package workout.fitness.health.fragments

import workout.fitness.health.database.entities.DoneProgramDay
import workout.fitness.health.model.WorkoutProgram
import workout.fitness.health.retrofit.models.ProgramsDTO
import workout.fitness.health.retrofit.models.WorkoutPlan

data class ProgramDataHolder(
    val program: WorkoutProgram,
    val weeks: MutableList<ProgramsDTO>,
    private val doneDays: MutableList<DoneProgramDay>
) {

    private val doneDayMap = hashMapOf<String, DoneProgramDay>()
    var completedCount = 0
        private set

    init {
        for (day in doneDays) {
            // A later entry with the same workoutName replaces an earlier one; only the presence
            // of a key is checked below.
            doneDayMap[day.workoutName] = day
        }

        completedCount = 0
        // Counting stops at the first plan not yet done; later weeks are not counted.
        weeks@ for (week in weeks) {
            for (plan in week.workouts) {
                if (doneDayMap.containsKey(plan.name)) {
                    completedCount++
                } else {
                    break@weeks
                }
            }
        }
    }

    /**
     * Returns -1 for a week not yet reached, 7 for a week wholly behind the count, and otherwise
     * the days done in it; with completedCount 10, week 0 gives 7, week 1 gives 3 and week 2 gives
     * -1.
     */
    fun getCompletedDaysInWeek(weekIndex: Int) : Int {
        val day = weekIndex * 7
        return when {
            day > completedCount -> -1
            day < completedCount - 7 -> 7
            else -> completedCount - day}
    }

    fun getCurrentWorkout(): WorkoutPlan? {
        val weekIndex = getCurrentWeek()
        val dayIndex = getCurrentDay()
        return weeks.getOrNull(weekIndex)?.let { it.workouts.getOrNull(dayIndex) }
    }

    /**
     * A count of 28 or more gives -1, and getCurrentWorkout then returns null through getOrNull.
     */
    fun getCurrentWeek(): Int {
        return when {
            completedCount < 7 -> 0
            completedCount < 14 -> 1
            completedCount < 21 -> 2
            completedCount < 28 -> 3
            else -> -1
        }
    }

    fun getCurrentDay(): Int {
        return completedCount % 7
    }

    companion object Factory {
        val cycleLength = 28
        fun createEmpty() : ProgramDataHolder {
            return ProgramDataHolder(WorkoutProgram("", "", "", "", false), mutableListOf(), mutableListOf())
        }
    }
}
