/*
 * Data access for completed workouts: streams of workout records and per-name workout counts, a
 * lookup of done days by program name, and inserts. markWorkoutDone writes the workout record
 * first and then the program-day row. The async variant runs that pair lazily on the IO scheduler
 * when subscribed and delivers the result on the Android main thread.
 */
package workout.fitness.health.database.dao

import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable
import workout.fitness.health.database.entities.DoneProgramDay
import workout.fitness.health.database.entities.WorkoutRecord
import workout.fitness.health.model.WorkoutProgram

/**
 * Dao to work with SqlDoneProgramDay
 */
abstract class DoneProgramDayDao {

    abstract fun observeWorkoutRecords(): Flowable<List<WorkoutRecord>>

    abstract fun findDoneProgramDays(name: String): Single<List<DoneProgramDay>>

    abstract fun insertDoneProgramDay(doneProgramDay: DoneProgramDay): Long

    abstract fun insertWorkoutRecord(workoutRecord: WorkoutRecord): Long

    abstract fun observeWorkoutCounts(): Flowable<List<WorkoutCount>>

    /**
     * Only the program-day insert's row id is returned; the row id from the record insert is
     * discarded.
     */
    open fun markWorkoutDone(item: WorkoutRecord, program: WorkoutProgram): Long {
        insertWorkoutRecord(item)
        return insertDoneProgramDay(DoneProgramDay(program.programName, item.workoutName))
    }

    open fun markWorkoutDoneAsync(item: WorkoutRecord, program: WorkoutProgram): Single<Long> =
            Single.fromCallable(Callable { markWorkoutDone(item, program) })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
}
