/*
 * Name-and-count row returned by observeWorkoutCounts in DoneProgramDayDao.
 */
package workout.fitness.health.database.dao

class WorkoutCount {

    var name = ""

    var count: Int = 0
}
