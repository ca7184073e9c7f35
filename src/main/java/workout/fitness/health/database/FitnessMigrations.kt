/*
 * Room schema migrations for each version step from 1 to 6, exposed through getters so they can be
 * registered when the database is built; each step only adds a column, table or index with raw
 * SQL.
 */
package workout.fitness.health.database

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.migration.Migration

fun getMigration1To2() = MIGRATION_1_2
fun getMigration2To3() = MIGRATION_2_3
fun getMigration3To4() = MIGRATION_3_4
fun getMigration4To5() = MIGRATION_4_5
fun getMigration5To6() = MIGRATION_5_6

private val MIGRATION_1_2 = object : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // SQLite needs a default for an added NOT NULL column, so existing rows get orderNumber 0.
        database.execSQL("ALTER"
                           + " TABLE SqlMyWorkoutExercise ADD"
                           + " COLUMN orderNumber INTEGER DEFAULT 0 NOT NULL")
    }
}

private val MIGRATION_2_3 = object : Migration(2, 3) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // The composite key stores each program and workout name pair once; IF NOT EXISTS lets a
        // repeated run pass.
        database.execSQL("CREATE TABLE"
                           + " IF NOT EXISTS SqlDoneProgramDay (programName TEXT NOT NULL, workoutName"
                           + " TEXT NOT NULL, PRIMARY KEY(programName"
                           + ",workoutName))")
    }
}

private val MIGRATION_3_4 = object : Migration(3, 4) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // SQLite adds one column per ALTER TABLE, hence two statements; existing rows get an empty
        // program and isCompleted 0.
        database.execSQL("ALTER"
                           + " TABLE SqlWorkout ADD COLUMN program TEXT DEFAULT '' NOT NULL")
        database.execSQL("ALTER"
                           + " TABLE SqlWorkout ADD COLUMN isCompleted INTEGER DEFAULT 0 NOT NULL")
    }
}

private val MIGRATION_4_5 = object : Migration(4, 5) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // The key of year, month and dayInMonth allows one weight per day.
        database.execSQL("CREATE TABLE IF NOT EXISTS SqlWeightHistory (year INTEGER NOT"
                           + " NULL, month INTEGER NOT NULL, dayInMonth INTEGER NOT"
                           + " NULL, weight REAL NOT NULL, PRIMARY KEY(year,month,dayInMonth))")
    }
}

private val MIGRATION_5_6 = object : Migration(5, 6) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Creating a unique index fails if existing SqlWorkout rows already share a date.
        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_sql_workout_date` ON `SqlWorkout`"
                           + " (`date`)")
    }
}
