/*
 * Abstract Room database that hands out four DAOs: completed program days, program schedules,
 * workouts with their exercises, and weight history.
 */
package workout.fitness.health.database

import android.arch.persistence.room.RoomDatabase
import workout.fitness.health.database.dao.DoneProgramDayDao
import workout.fitness.health.database.dao.ProgramDao
import workout.fitness.health.database.dao.WeightDao
import workout.fitness.health.database.dao.WorkoutDao

abstract class FitnessDatabase : RoomDatabase() {
    abstract fun getDoneProgramDayDao(): DoneProgramDayDao
    abstract fun getProgramDao(): ProgramDao
    abstract fun getWorkoutDao(): WorkoutDao
    abstract fun getWeightDao(): WeightDao
}
