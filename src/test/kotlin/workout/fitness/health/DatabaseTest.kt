package workout.fitness.health

import android.app.Application
import android.database.sqlite.SQLiteConstraintException
import android.database.sqlite.SQLiteDatabase
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import workout.fitness.health.database.FitnessDatabase
import workout.fitness.health.database.entities.DoneProgramDay
import workout.fitness.health.database.entities.ProgramEntity
import workout.fitness.health.database.entities.WeightEntry
import workout.fitness.health.database.entities.Workout
import workout.fitness.health.database.entities.WorkoutExercise
import workout.fitness.health.database.entities.WorkoutRecord
import workout.fitness.health.model.WorkoutProgram
import workout.fitness.health.view_models.ViewModelMainActivity

/** The Room database as the app builds it (ViewModelMainActivity -> DataProvider): migrations, DAO rules, reopening. */
@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val name = "new_fitness_database"

    @Before
    fun clean() {
        app.deleteDatabase(name)
    }

    private fun open(): FitnessDatabase = ViewModelMainActivity(app).repository.database

    /** Room refuses queries on the main thread (the test thread), so DAO calls run on io. */
    private fun <T : Any> bg(block: () -> T): T = Single.fromCallable(block).subscribeOn(Schedulers.io()).blockingGet()

    /** Waits for the Flowable to emit again after the change and returns the latest list. */
    private fun <T> Flowable<T>.afterChange(change: () -> Unit): T {
        val ts = test()
        ts.awaitCount(1)
        bg(change)
        ts.awaitCount(2)
        return ts.values().last()
    }

    private fun record(name: String, date: Long, program: String = "") =
            WorkoutRecord().apply { workoutName = name; bodyGroup = "abs"; programName = program; timestamp = date }

    private fun exercise(workoutId: Long, order: Int, name: String) =
            WorkoutExercise().apply { this.workoutId = workoutId; orderNumber = order; exerciseName = name; time = 3 }

    /** Schema of version v: the fresh v6 schema minus what the later migrations add. */
    private fun oldSchema(v: Int): List<String> = listOfNotNull(
            "CREATE TABLE SqlWorkout (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT NOT NULL, bodyGroup TEXT NOT NULL, " +
                    (if (v >= 4) "program TEXT NOT NULL, isCompleted INTEGER NOT NULL, " else "") +
                    "duration INTEGER NOT NULL, calories REAL NOT NULL, exercisesAmount INTEGER NOT NULL, date INTEGER NOT NULL)",
            "CREATE TABLE SqlNotificationSchedule (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, hours INTEGER NOT NULL, minutes INTEGER NOT NULL, enabled INTEGER NOT NULL, daysString TEXT NOT NULL)",
            "CREATE TABLE SqlMyWorkout (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT NOT NULL)",
            "CREATE UNIQUE INDEX index_SqlMyWorkout_name ON SqlMyWorkout (name)",
            "CREATE TABLE SqlMyWorkoutExercise (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, myWorkoutId INTEGER NOT NULL, " +
                    (if (v >= 2) "orderNumber INTEGER NOT NULL, " else "") +
                    "name TEXT NOT NULL, repetitions INTEGER NOT NULL, time INTEGER NOT NULL, FOREIGN KEY(myWorkoutId) REFERENCES SqlMyWorkout(id) ON UPDATE NO ACTION ON DELETE CASCADE)",
            if (v >= 3) "CREATE TABLE SqlDoneProgramDay (programName TEXT NOT NULL, workoutName TEXT NOT NULL, PRIMARY KEY(programName, workoutName))" else null,
            if (v >= 5) "CREATE TABLE SqlWeightHistory (year INTEGER NOT NULL, month INTEGER NOT NULL, dayInMonth INTEGER NOT NULL, weight REAL NOT NULL, PRIMARY KEY(year, month, dayInMonth))" else null,
            "INSERT INTO SqlWorkout (name, bodyGroup, " + (if (v >= 4) "program, isCompleted, " else "") +
                    "duration, calories, exercisesAmount, date) VALUES ('Old', 'abs', " + (if (v >= 4) "'', 0, " else "") + "60, 5.0, 3, 1000)",
            "INSERT INTO SqlMyWorkout (id, name) VALUES (1, 'Mine')",
            "INSERT INTO SqlMyWorkoutExercise (myWorkoutId, " + (if (v >= 2) "orderNumber, " else "") +
                    "name, repetitions, time) VALUES (1, " + (if (v >= 2) "0, " else "") + "'squats', 10, 0)")

    @Test
    fun migrationsFromEachOlderVersionKeepRowsAndAddTheNewSchema() {
        for (v in 1..5) {
            app.deleteDatabase(name)
            val file = app.getDatabasePath(name).apply { parentFile!!.mkdirs() }
            SQLiteDatabase.openOrCreateDatabase(file, null).apply { oldSchema(v).forEach { execSQL(it) }; version = v; close() }

            val db = open()
            val history = bg { db.getDoneProgramDayDao().observeWorkoutRecords().blockingFirst() }
            assertEquals("v$v", listOf("Old" to 1000L), history.map { it.workoutName to it.timestamp })
            assertEquals("v$v", "", history[0].programName)
            val mine = bg { db.getWorkoutDao().findWorkoutByName("Mine").blockingGet() }
            assertEquals("v$v", listOf("squats" to 0), mine.exercises.map { it.exerciseName to it.orderNumber })
            bg { db.getDoneProgramDayDao().markWorkoutDone(record("Again", 1000), WorkoutProgram("b", "P", "s", "i", false)) }
            bg { db.getWeightDao().insertWeight(WeightEntry().apply { year = 2024; weight = 70.0 }) }
            assertEquals("v$v", listOf("Again"), bg { db.getDoneProgramDayDao().observeWorkoutRecords().blockingFirst() }.map { it.workoutName })
            assertEquals("v$v", 1, bg { db.getDoneProgramDayDao().findDoneProgramDays("P").blockingGet() }.size)
            assertEquals("v$v", 1, bg { db.getWeightDao().observeWeights().blockingFirst() }.size)
            db.close()
        }
    }

    @Test
    fun workoutHistoryIsByDateAndProgramDaysAreCountedPerProgram() {
        val dao = open().getDoneProgramDayDao()
        bg { listOf(3000L, 1000L).forEach { dao.insertWorkoutRecord(record("W$it", it)) } }
        val history = dao.observeWorkoutRecords().afterChange { dao.insertWorkoutRecord(record("W2000", 2000)) }
        assertEquals(listOf(1000L, 2000L, 3000L), history.map { it.timestamp })
        bg { dao.insertWorkoutRecord(record("Redo", 2000)) }
        assertEquals(listOf("W1000", "Redo", "W3000"), bg { dao.observeWorkoutRecords().blockingFirst() }.map { it.workoutName })

        val p = WorkoutProgram("b", "P", "s", "i", false)
        bg { listOf("Day 1", "Day 1", "Day 2").forEachIndexed { i, day -> dao.markWorkoutDone(record(day, 10L + i, "P"), p) } }
        val counts = dao.observeWorkoutCounts().afterChange { dao.insertDoneProgramDay(DoneProgramDay("Q", "Day 1")) }
        assertEquals(mapOf("P" to 2, "Q" to 1), counts.associate { it.name to it.count })
        assertEquals(setOf("Day 1", "Day 2"), bg { dao.findDoneProgramDays("P").blockingGet() }.map { it.workoutName }.toSet())
    }

    @Test
    fun myWorkoutsRefuseTakenNamesAndKeepExercisesWithTheirWorkout() {
        val db = open()
        val dao = db.getWorkoutDao()
        val a = Workout("A").apply { id = bg { dao.insertWorkout(this) } }
        val b = Workout("B").apply { id = bg { dao.insertWorkout(this) } }
        for (taken in listOf({ dao.insertWorkout(Workout("A")) }, { dao.updateWorkout(Workout("A").apply { id = b.id }) })) {
            assertTrue(runCatching { bg(taken) }.exceptionOrNull() is SQLiteConstraintException)
        }
        bg { dao.updateWorkoutWithExercises(b, listOf(exercise(b.id, 0, "squats"), exercise(b.id, 1, "lunges"))) }
        val all = dao.observeAllWorkouts().afterChange {
            dao.updateWorkoutWithExercises(b.apply { name = "C" }, listOf(exercise(b.id, 0, "plank")))
        }
        assertEquals(mapOf("A" to emptyList(), "C" to listOf("plank")), all.associate { it.workout.name to it.exercises.map { e -> e.exerciseName } })

        bg { dao.deleteWorkout(b) }
        assertEquals(listOf("A"), bg { dao.observeAllWorkouts().blockingFirst() }.map { it.workout.name })
        val left = db.openHelper.readableDatabase.query("SELECT COUNT(*) FROM SqlMyWorkoutExercise").use { it.moveToFirst(); it.getInt(0) }
        assertEquals(0, left)
        assertEquals(a.id, bg { dao.findWorkoutByName("A").blockingGet() }.workout.id)
    }

    @Test
    fun schedulesAndWeightsAreSavedUpdatedAndReplaced() {
        val db = open()
        val schedules = db.getProgramDao()
        val added = schedules.observePrograms().afterChange { schedules.insertProgram(ProgramEntity(7, 30, true, listOf(1, 3, 5))) }
        assertEquals(listOf(Triple(7, 30, listOf(1, 3, 5))), added.map { Triple(it.hour, it.minute, it.getDays()) })
        val item = added[0].apply { active = false; hour = 8 }
        val updated = schedules.observePrograms().afterChange { schedules.updateProgram(item) }
        assertEquals(listOf(8 to false), updated.map { it.hour to it.active })
        assertEquals(emptyList<ProgramEntity>(), schedules.observePrograms().afterChange { schedules.deleteProgram(item) })

        val weights = db.getWeightDao()
        fun w(day: Int, kg: Double) = WeightEntry().apply { year = 2024; month = 2; dayOfMonth = day; weight = kg }
        bg { listOf(w(14, 70.0), w(3, 71.0)).forEach { weights.insertWeight(it) } }
        val list = weights.observeWeights().afterChange { weights.insertWeight(w(14, 69.5)) }
        assertEquals(listOf(3 to 71.0, 14 to 69.5), list.map { it.dayOfMonth to it.weight })
    }

    @Test
    fun savedDataIsStillThereAfterReopening() {
        var db = open()
        bg {
            db.getDoneProgramDayDao().markWorkoutDone(record("Day 1", 5000, "P"), WorkoutProgram("b", "P", "s", "i", false))
            db.getProgramDao().insertProgram(ProgramEntity(9, 15, true, listOf(2)))
            db.getWeightDao().insertWeight(WeightEntry().apply { year = 2024; weight = 80.0 })
            val id = db.getWorkoutDao().insertWorkout(Workout("Mine"))
            db.getWorkoutDao().insertExercises(listOf(exercise(id, 0, "squats")))
        }
        db.close()
        db = open()
        assertEquals(listOf("Day 1"), bg { db.getDoneProgramDayDao().observeWorkoutRecords().blockingFirst() }.map { it.workoutName })
        assertEquals(listOf("Day 1"), bg { db.getDoneProgramDayDao().findDoneProgramDays("P").blockingGet() }.map { it.workoutName })
        assertEquals(listOf(9 to listOf(2)), bg { db.getProgramDao().observePrograms().blockingFirst() }.map { it.hour to it.getDays() })
        assertEquals(listOf(80.0), bg { db.getWeightDao().observeWeights().blockingFirst() }.map { it.weight })
        assertEquals(listOf("squats"), bg { db.getWorkoutDao().findWorkoutByName("Mine").blockingGet() }.exercises.map { it.exerciseName })
        db.close()
    }
}
