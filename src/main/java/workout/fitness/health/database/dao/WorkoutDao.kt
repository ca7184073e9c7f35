/*
 * Data access for user workouts and their exercises. The abstract methods are the raw reads and
 * writes. updateWorkoutWithExercises replaces a workout's exercises by updating the workout row,
 * then deleting its old exercises, then inserting the new list. Each Async wrapper runs one write
 * lazily on the IO scheduler only once the returned Single is subscribed, and delivers the result
 * on the Android main thread.
 */
package workout.fitness.health.database.dao

import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable
import workout.fitness.health.database.entities.Workout
import workout.fitness.health.database.entities.WorkoutExercise

abstract class WorkoutDao {

    abstract fun observeAllWorkouts(): Flowable<List<WorkoutWithExercises>>

    abstract fun findWorkoutByName(name: String): Single<WorkoutWithExercises>

    abstract fun insertWorkout(workout: Workout): Long

    abstract fun updateWorkout(workout: Workout): Int

    abstract fun deleteWorkout(workout: Workout): Int

    abstract fun insertExercises(workoutExercises: List<WorkoutExercise>): List<Long>

    abstract fun deleteExercisesByWorkoutId(workoutId: Long): Int

    open fun updateWorkoutWithExercises(
            item: Workout,
            list: List<WorkoutExercise>
    ): Int {
        // The return value is the workout update count, not an exercise count.
        val updatedCount = updateWorkout(item)
        deleteExercisesByWorkoutId(item.id)
        // Exercises are inserted as given, so each must already carry item.id as workoutId to stay
        // attached to this workout.
        insertExercises(list)
        return updatedCount
    }

    open fun insertWorkoutAsync(workout: Workout): Single<Long> =
            Single
                    .fromCallable(Callable { insertWorkout(workout) })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    open fun renameWorkoutAsync(workout: Workout, name: String): Single<Int> {
        // The name changes on the caller's object at once, before subscription, so it stays
        // changed even if the update never runs or fails.
        workout.name = name
        return Single
                .fromCallable(Callable { updateWorkout(workout) })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    open fun deleteWorkoutAsync(workout: Workout): Single<Int> =
            Single
                    .fromCallable(Callable { deleteWorkout(workout) })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
}
