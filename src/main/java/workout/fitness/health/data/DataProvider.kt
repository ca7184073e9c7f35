/*
 * Combines a remote workout API with a local Room database and exposes both as RxJava streams for
 * the UI. Remote workout blocks and the exercise catalogue are fetched into subjects. The
 * done-workout and program tables are observed, and each new list is pushed into its own subject.
 * The observe methods let callers subscribe, with most of them delivering on the Android main
 * thread. refresh() starts all four loads; disposeSubscriptions() stops the database observers, so
 * refresh() must run again before table changes reach the subjects.
 */
package workout.fitness.health.data

import android.app.Application
import android.arch.persistence.room.Room
import android.util.Log
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.SingleSubject
import java.util.Date
import workout.fitness.health.R
import workout.fitness.health.database.FitnessDatabase
import workout.fitness.health.database.getMigration1To2
import workout.fitness.health.database.getMigration2To3
import workout.fitness.health.database.getMigration3To4
import workout.fitness.health.database.getMigration4To5
import workout.fitness.health.database.getMigration5To6
import workout.fitness.health.database.entities.ProgramEntity
import workout.fitness.health.database.entities.WorkoutRecord
import workout.fitness.health.model.WeeklyWorkoutStats
import workout.fitness.health.model.WorkoutExercise
import workout.fitness.health.notificaitons.NotificationJobScheduler
import workout.fitness.health.retrofit.WorkoutApi
import workout.fitness.health.retrofit.models.ExerciseDTO
import workout.fitness.health.retrofit.models.ExerciseLocalizedFieldsDTO
import workout.fitness.health.retrofit.models.WorkoutItemDTO
import workout.fitness.health.retrofit.models.WorkoutsBlockDTO
import workout.fitness.health.settings.SettingsManager
import workout.fitness.health.stats.StatsUtils
import workout.fitness.health.stats.UiUtils

class DataProvider(val service: WorkoutApi, application: Application) {

    private val tag: String = DataProvider::class.java.simpleName

    /**
     * A BehaviorSubject replays the latest list to each new subscriber; until the first fetch
     * ends, subscribers receive nothing.
     */
    private val workoutBlocksSubject: BehaviorSubject<List<WorkoutsBlockDTO>> = BehaviorSubject.create()
    /**
     * This is a var because fetchExercises() swaps in a fresh subject after a failure.
     */
    private var exercisesSubject: SingleSubject<HashMap<String, Pair<ExerciseDTO, ExerciseLocalizedFieldsDTO>>> = SingleSubject.create()
    private val doneWorkoutsSubject: BehaviorSubject<List<WorkoutRecord>> = BehaviorSubject.create()
    private val notificationScheduleSubject: BehaviorSubject<List<ProgramEntity>> = BehaviorSubject.create()
    private val workoutMapper: StatsUtils = StatsUtils()
    /**
     * This is a var because disposeSubscriptions() replaces it with a new composite.
     */
    private var disposables = CompositeDisposable()

    /**
     * The chained migrations upgrade an older database file one version step at a time.
     */
    val database: FitnessDatabase =
            Room.databaseBuilder(application, FitnessDatabase::class.java, "new_fitness_database")
                    .addMigrations(getMigration1To2(), getMigration2To3(), getMigration3To4(), getMigration4To5(), getMigration5To6())
                    .build()
    val notificationHelper = NotificationJobScheduler(application)
    /**
     * This string is read once from resources and sent with every localized-exercise request.
     */
    private val urlSuffix: String = application.getString(R.string.url_suffix)

    /**
     * Each call subscribes independently, so the order carries no dependency. Every call adds
     * another pair of database subscriptions to disposables, alongside any earlier ones.
     */
    fun refresh() {
        fetchWorkoutBlocks()
        fetchExercises()
        loadDoneWorkouts()
        loadNotificationSchedule()
    }

    /**
     * A new composite is needed because a disposed CompositeDisposable immediately disposes
     * anything added to it later.
     */
    fun disposeSubscriptions() {
        UiUtils.dispose(disposables)
        disposables = CompositeDisposable()
    }

    // Workout items whose exercise is not in the map are skipped.
    private fun buildWorkoutItems(workouts: List<WorkoutItemDTO>,
                                  exercises: HashMap<String, Pair<ExerciseDTO, ExerciseLocalizedFieldsDTO>>): List<WorkoutExercise> {

        val result = ArrayList<WorkoutExercise>()

        for (item in workouts) {
            val exerciseData = exercises[item.name] ?: continue

            val newWorkout = WorkoutExercise(item, exerciseData.first, exerciseData.second)

            result.add(newWorkout)
        }

        return result
    }

    /**
     * zipWith waits for both the plan and the exercise map, so the result stays pending until
     * fetchExercises() succeeds. For example, plan items "squat" and "lunge" with a map holding
     * only "squat" yield one WorkoutExercise. The subject field is read at call time, so a call
     * made before a replacement stays tied to the old subject.
     */
    fun loadWorkouts(source: String): Single<List<WorkoutExercise>> {
        return fetchWorkoutPlan(source).observeOn(Schedulers.io())
                .zipWith(exercisesSubject.observeOn(Schedulers.io()), BiFunction(this::buildWorkoutItems))
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Each emitted list is copied with toMutableList before grouping, so the list held by the
     * subject is not passed to groupByWeek.
     */
    fun observeDoneWorkouts(date: Date): io.reactivex.Observable<List<WeeklyWorkoutStats>> {
        return doneWorkoutsSubject
                .subscribeOn(Schedulers.computation())
                .map<List<WeeklyWorkoutStats>> { res -> workoutMapper.groupByWeek(res.toMutableList(), date) }
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * A new subscriber gets the latest schedule replayed, delivered on the main thread.
     */
    fun observeNotificationSchedule(): io.reactivex.Observable<List<ProgramEntity>> {

        return notificationScheduleSubject
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun observeWorkoutBlocks(): io.reactivex.Observable<List<WorkoutsBlockDTO>> {

        return workoutBlocksSubject
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * loadWorkouts() moves this result back onto the io scheduler before zipping.
     */
    fun fetchWorkoutPlan(source: String): Single<List<WorkoutItemDTO>> {
        return service.fetchWorkouts(source)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * There is no observeOn here. An already-loaded map arrives on a computation thread; one still
     * loading arrives on the main thread, where fetchExercises() calls onSuccess.
     */
    fun observeExercises(): Single<HashMap<String, Pair<ExerciseDTO, ExerciseLocalizedFieldsDTO>>> {
        return exercisesSubject.subscribeOn(Schedulers.computation())
    }

    /**
     * This request is not added to disposables. On failure an empty list is pushed, so observers
     * get an emission instead of waiting indefinitely.
     */
    fun fetchWorkoutBlocks() {
        getWorkoutBlocksSource()
                .subscribe({ result: List<WorkoutsBlockDTO>?, err: Throwable? ->
                    if (result != null) {
                        workoutBlocksSubject.onNext(result)
                    } else if (err != null) {
                        workoutBlocksSubject.onNext(ArrayList())
                        Log.w(tag, err)
                    }
                })
    }

    private fun getWorkoutBlocksSource(): Single<List<WorkoutsBlockDTO>> {
        // The setting is read at every fetch, so a changed value takes effect on the next
        // fetchWorkoutBlocks().
        return if (SettingsManager.isMale()) {
            service.fetchMaleWorkoutBlocks()
        } else {
            service.fetchFemaleWorkoutBlocks()
        }
    }

    // Pairs each exercise with its localized fields by name; exercises without localized fields are left out.
    private fun buildExerciseMap(exercises: List<ExerciseDTO>,
                                 exercisesDescriptions: List<ExerciseLocalizedFieldsDTO>): HashMap<String, Pair<ExerciseDTO, ExerciseLocalizedFieldsDTO>> {

        // If two exercises share a name, the later one overwrites the earlier in this map.
        val exercisesHash = HashMap<String, ExerciseDTO>()

        for (item in exercises) {
            exercisesHash.put(item.name, item)
        }

        val result = HashMap<String, Pair<ExerciseDTO, ExerciseLocalizedFieldsDTO>>()

        for (item in exercisesDescriptions) {
            val exerciseDTO = exercisesHash[item.name]

            if (exerciseDTO != null) {
                result.put(item.name, Pair(exerciseDTO, item))
            }

        }

        return result
    }

    private fun fetchExercises() {
        // A failed map is fetched anew: the failed subject is replaced by an empty one.
        if (exercisesSubject.hasThrowable()) exercisesSubject = SingleSubject.create()
        // The two requests are zipped, so if either one fails, the whole chain fails and no
        // partial map is stored.
        service.fetchExercises()
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .zipWith(service.fetchLocalizedExercises(urlSuffix),
                        BiFunction(this::buildExerciseMap))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { result: HashMap<String, Pair<ExerciseDTO, ExerciseLocalizedFieldsDTO>>?, err: Throwable? ->
                    if (result != null) {
                        // exercisesSubject is a SingleSubject, so it can only ever succeed or fail
                        // once; a later refresh() cannot replace a loaded map, and every
                        // loadWorkouts() after the first result reuses it.
                        exercisesSubject.onSuccess(result)
                    } else if (err != null) {
                        // An error is terminal for a SingleSubject, so every later loadWorkouts()
                        // and observeExercises() call fails with this same error until the next
                        // refresh() fetches the map again.
                        exercisesSubject.onError(err)
                        Log.w(tag, err)
                    }
                }
    }

    /**
     * The returned row id is ignored; failures are only logged.
     */
    fun insertDoneWorkout(workout: WorkoutRecord) {

        // fromCallable runs the DAO call once per subscription, and singleOrError turns that one
        // emission into a Single.
        Observable.fromCallable { database.getDoneProgramDayDao().insertWorkoutRecord(workout) }
                .singleOrError()
                .subscribeOn(Schedulers.io())
                .subscribe { _: Long?, err: Throwable? ->
                    if (err != null) {
                        Log.w(tag, err)
                    }
                }
    }

    /**
     * subscribe() has no error consumer, so a failed insert goes to RxJava's global error handler.
     */
    fun insertScheduleItem(item: ProgramEntity) {
        Observable.fromCallable { database.getProgramDao().insertProgram(item) }
                .singleOrError()
                .subscribeOn(Schedulers.io())
                .subscribe()
    }

    /**
     * Like the insert, a failed delete reaches RxJava's global error handler.
     */
    fun deleteScheduleItem(item: ProgramEntity) {
        Observable.fromCallable { database.getProgramDao().deleteProgram(item) }
                .singleOrError()
                .subscribeOn(Schedulers.io())
                .subscribe()
    }

    /**
     * Like the insert, a failed update reaches RxJava's global error handler.
     */
    fun updateScheduleItem(item: ProgramEntity) {
        Observable.fromCallable { database.getProgramDao().updateProgram(item) }
                .singleOrError()
                .subscribeOn(Schedulers.io())
                .subscribe()
    }

    /**
     * The DAO stream emits the record list, and each list replaces the value replayed by
     * doneWorkoutsSubject.
     */
    fun loadDoneWorkouts() {

        disposables.add(database.getDoneProgramDayDao().observeWorkoutRecords()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    doneWorkoutsSubject.onNext(result)
                }, { err ->
                    Log.w(tag, err)
                })
        )
    }

    /**
     * rescheduleAll runs before onNext, so notification jobs match each program list before the UI
     * observers receive it.
     */
    fun loadNotificationSchedule() {
        disposables.add(database.getProgramDao().observePrograms()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ res ->
                    notificationHelper.rescheduleAll(res)
                    notificationScheduleSubject.onNext(res)
                }, { err ->
                    Log.w(tag, err)
                })
        )
    }

}
