/*
 * Edits the exercise list of an already stored workout. readArguments takes the workout from the
 * bundle and keeps a separate, editable list of its exercises. The screen switches between four
 * modes: the workout's own list, a catalog picker, and a dialog for adding or editing one
 * exercise; back navigation first steps back through these modes. The catalog comes from
 * dataProvider as a map keyed by exercise name. That map serves to look up workout entries by
 * name, and a copy sorted by localized name feeds the picker. Saving numbers the exercises from 1
 * in list order and replaces the stored exercises in the background.
 */
package workout.fitness.health.fragments

import android.net.Uri
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.RelativeLayout
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import workout.fitness.health.R
import workout.fitness.health.adapter.ExerciseAdapter
import workout.fitness.health.adapter.ExerciseInWorkoutAdapter
import workout.fitness.health.database.dao.WorkoutWithExercises as MyWorkoutWithExercises
import workout.fitness.health.database.entities.Workout
import workout.fitness.health.database.entities.WorkoutExercise
import workout.fitness.health.itemtouch.ItemTouchCallback
import workout.fitness.health.itemtouch.ViewHolderSelectionListener
import workout.fitness.health.retrofit.models.ExerciseDTO
import workout.fitness.health.retrofit.models.ExerciseLocalizedFieldsDTO
import workout.fitness.health.views.ViewAllExercisePicker
import workout.fitness.health.views.ViewExerciseAddDialog

class WorkoutConstructorFragment : BaseListFragment(), ExerciseAdapter.OnExerciseSelectedListener, ExerciseInWorkoutAdapter.ExerciseActionListener, ViewHolderSelectionListener, ViewExerciseAddDialog.AddDialogListener {

    private val tag: String = WorkoutConstructorFragment::class.java.simpleName

    /**
     * The exercise object is changed in place, so the list needs no replacement; showMyWorkout
     * then refreshes the adapter to show the new values.
     */
    override fun onUpdateExercise(exercise: WorkoutExercise, reps: Int, time: Int) {
        exercise.repetitions = reps
        exercise.time = time
        showMyWorkout()
    }

    val exercisesAdapter: ExerciseInWorkoutAdapter = ExerciseInWorkoutAdapter(this, this, R.string.no_data_my_workout_exercises)

    /**
     * Decides which panel is visible and what back does in allowsBackNavigation.
     */
    private var mode: Mode = Mode.MY_WORKOUT
    private var exerciseList: MutableList<WorkoutExercise> = mutableListOf()
    /**
     * Holds an empty workout until readArguments replaces it with the one from the bundle.
     */
    private var myWorkout: MyWorkoutWithExercises = MyWorkoutWithExercises()
    /**
     * Working list of the edit; nothing is stored until saveWorkout runs.
     */
    private var workoutExercises: MutableList<WorkoutExercise> = mutableListOf()
    /**
     * Assigned in setupItemTouchHelper from onDataLoaded; onItemSelected needs it to be set
     * already.
     */
    private lateinit var mItemTouchHelper: ItemTouchHelper
    /**
     * One-shot flag: onArgumentsPresent opens the catalog once, then clears it.
     */
    private var openExercisesOnResume: Boolean = false

    //need this map because workout entry has exercise representation with name only
    private var exerciseMap: HashMap<String, Pair<ExerciseDTO, ExerciseLocalizedFieldsDTO>> = hashMapOf()

    //sort and keep
    private var allExercises: List<Pair<ExerciseDTO, ExerciseLocalizedFieldsDTO>> = emptyList()

    override fun onItemSelected(viewHolder: RecyclerView.ViewHolder) {
        mItemTouchHelper.startDrag(viewHolder)
    }

    override fun onExerciseClicked(item: WorkoutExercise) {
        // Entries whose name is not in the catalog map, for example before the catalog has loaded,
        // are ignored.
        exerciseMap[item.exerciseName]?.apply {
            showEditExercise(this, item)
        }
    }

    override fun onBackClick() {
        showExerciseList()
    }

    override fun onPlayVideo(uri: Uri) {
        openVideo(uri)
    }

    /**
     * The new exercise takes the current workout's id and goes to the end of the list; its
     * orderNumber is set only on save. The view returns to the catalog so more can be added, and
     * the workout list is refreshed when showMyWorkout runs.
     */
    override fun onAddNewExercise(item: Pair<ExerciseDTO, ExerciseLocalizedFieldsDTO>, reps: Int, time: Int) {
        val exercise = WorkoutExercise()
        exercise.exerciseName = item.first.name
        exercise.repetitions = reps
        exercise.time = time
        exercise.workoutId = myWorkout.workout.id
        workoutExercises.add(exercise)

        val newExerciseMessage = getString(R.string.my_workout_list_exercise_added, item.second.localizedName)

        showMessage(newExerciseMessage)

        showExerciseList()
    }

    override fun onDeleteExercise(item: WorkoutExercise) {
        // remove matches by equals, so only the first equal entry is dropped; the adapter is
        // refreshed only when something was removed.
        if (workoutExercises.contains(item)) {
            workoutExercises.remove(item)
            refreshAdapter()
        }
    }

    /**
     * Picking a catalog entry opens the add dialog in SINGLE_EXERCISE_ADDING mode.
     */
    override fun onExerciseSelected(item: Pair<ExerciseDTO, ExerciseLocalizedFieldsDTO>) {
        showAddExercise(item)
    }

    /**
     * Hands the adapter the current working list, so it should be called after each change to
     * workoutExercises.
     */
    fun refreshAdapter() {
        exercisesAdapter.setExercises(workoutExercises)
    }

    fun setupToolbar() {
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar_all_exercises_list)
        toolbar.title = getString(R.string.my_workout_list_exercises_list_title)

        val backBtn = requireView().findViewById<ImageButton>(R.id.btn_back_all_exercises_list)
        backBtn.setOnClickListener {
            goBack()
        }
    }

    override fun loadData() {
        super.loadData()
        // The catalog picker and the add dialog report back to this fragment through
        // onExerciseSelected, onAddNewExercise and onUpdateExercise.
        requireView().findViewById<ViewAllExercisePicker>(R.id.view_all_exercise_picker).exercisesAdapter.setOnExerciseSelectedListener(this)
        requireView().findViewById<ViewExerciseAddDialog>(R.id.view_add_exercise_picker).setListener(this)

        //setup fab
        val addButton = requireView().findViewById<FloatingActionButton>(R.id.fab_add)
        addButton.setOnClickListener {
            onFabAdd()
        }

        requireView().findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            notifyCancel()
        }

        requireView().findViewById<Button>(R.id.btn_save).setOnClickListener {
            saveWorkout()
        }
    }

    override fun onDataLoaded() {
        super.onDataLoaded()
        setupToolbar()
        setupItemTouchHelper()
    }

    private fun setupItemTouchHelper() {
        // ItemTouchCallback works on the workout adapter, and onItemSelected starts drags through
        // the helper.
        val callback = ItemTouchCallback(exercisesAdapter)

        mItemTouchHelper = ItemTouchHelper(callback)
        mItemTouchHelper.attachToRecyclerView(baseListView)
    }

    override fun createAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder> =
        exercisesAdapter

    override fun createListView(): RecyclerView =
        requireView().findViewById(R.id.recycler_list)


    /**
     * A missing bundle, or a value that fails the cast, shows an error and leaves the screen.
     * toMutableList makes a new list, so adding or removing entries does not change
     * myWorkout.exercises.
     */
    override fun readArguments(args: Bundle?) {
        if (args != null) {
            try {
                myWorkout = args.getSerializable(Args.ARG_MY_WORKOUT) as MyWorkoutWithExercises
                openExercisesOnResume = args.getBoolean(Args.ARG_OPEN_EXERCISES, false)
                workoutExercises = myWorkout.exercises.toMutableList()
            } catch (e: Exception) {
                e.printStackTrace()
                showMessageRes(R.string.default_error)
                goBack()
            }
        } else {
            showMessageRes(R.string.default_error)
            goBack()
        }
    }

    /**
     * Runs after readArguments, so the title and list show the workout that came from the bundle.
     */
    override fun onArgumentsPresent() {
        super.onArgumentsPresent()

        setupWorkoutTitle()

        refreshAdapter()

        if (openExercisesOnResume) {
            showExerciseList()
            openExercisesOnResume = false
        }
    }

    private fun setupWorkoutTitle() {
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(myWorkout.workout.name)
    }

    /**
     * With three exercises in the list, they get orderNumber 1, 2 and 3 in the order of
     * workoutExercises.
     */
    private fun saveWorkout() {
        var counter = 1
        workoutExercises.forEach { it.orderNumber = counter++ }

        // An id of 0 or less means the workout has no stored row to update.
        if (myWorkout.workout.id > 0) {
            saveExercises(myWorkout.workout, workoutExercises)
        } else {
            showMessageRes(R.string.default_error)
            goBack()
        }
    }

    /**
     * Replaces the exercises of the stored workout with the edited list
     */
    private fun saveExercises(workout: Workout, exercises: List<WorkoutExercise>) {
        // A result below 1 counts as a failure, as does an error; the screen closes only on
        // success.
        subscriptions.add(
                Single.fromCallable { dataProvider.database.getWorkoutDao().updateWorkoutWithExercises(workout, exercises) }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { result: Int, error: Throwable? ->
                            if (error != null || result < 1) {
                                showMessage("Could not create new workout. ${error?.localizedMessage}")
                            } else {
                                goBack()
                            }
                        })
    }

    private fun notifyCancel() {
        // Leaves through the navigation listener without saving, so edits to the working list are
        // dropped.
        navigationListener?.navigateBack()
    }

    private fun onFabAdd() {
        showExerciseList()
    }

    /**
     * From the add dialog, back returns to the catalog. From the catalog or the edit dialog, it
     * returns to the workout list. The screen itself closes only in MY_WORKOUT mode.
     */
    override fun allowsBackNavigation(): Boolean {
        if (mode == Mode.SINGLE_EXERCISE_ADDING) {
            showExerciseList()
            return false
        } else if (mode == Mode.EXERCISES || mode == Mode.SINGLE_EXERCISE_EDIT) {
            showMyWorkout()
            return false
        }
        return true
    }

    private fun showAddExercise(item: Pair<ExerciseDTO, ExerciseLocalizedFieldsDTO>) {
        mode = Mode.SINGLE_EXERCISE_ADDING

        requireView().findViewById<ViewExerciseAddDialog>(R.id.view_add_exercise_picker).bindExerciseData(item)
        requireView().findViewById<RelativeLayout>(R.id.all_exercises_list_view).visibility = View.GONE
        requireView().findViewById<ViewExerciseAddDialog>(R.id.view_add_exercise_picker).visibility = View.VISIBLE

    }

    private fun showEditExercise(item: Pair<ExerciseDTO, ExerciseLocalizedFieldsDTO>, exercise: WorkoutExercise) {
        mode = Mode.SINGLE_EXERCISE_EDIT

        requireView().findViewById<ViewExerciseAddDialog>(R.id.view_add_exercise_picker).bindExerciseEntry(item, exercise)

        requireView().findViewById<RelativeLayout>(R.id.all_exercises_list_view).visibility = View.GONE
        requireView().findViewById<ViewExerciseAddDialog>(R.id.view_add_exercise_picker).visibility = View.VISIBLE
    }

    private fun showExerciseList() {
        mode = Mode.EXERCISES

        // The add button stays hidden while the catalog is shown; showMyWorkout shows it again.
        requireView().findViewById<FloatingActionButton>(R.id.fab_add).hide()

        requireView().findViewById<RelativeLayout>(R.id.all_exercises_list_view).visibility = View.VISIBLE
        requireView().findViewById<ViewExerciseAddDialog>(R.id.view_add_exercise_picker).visibility = View.GONE
    }

    fun showMyWorkout() {
        mode = Mode.MY_WORKOUT

        requireView().findViewById<RelativeLayout>(R.id.all_exercises_list_view).visibility = View.GONE
        requireView().findViewById<ViewExerciseAddDialog>(R.id.view_add_exercise_picker).visibility = View.GONE

        requireView().findViewById<FloatingActionButton>(R.id.fab_add).show()

        refreshAdapter()
    }

    override fun subscribeToUpdates() {
        super.subscribeToUpdates()

        // buildExerciseList runs before observeOn, so exerciseMap is set on the thread of the
        // upstream emission. The sorted list and the map are then handed to the adapters on the
        // main thread, and a load error closes the screen.
        subscriptions.add(
                dataProvider
                        .observeExercises()
                        .map { buildExerciseList(it) }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { exercises: List<Pair<ExerciseDTO, ExerciseLocalizedFieldsDTO>>?, error: Throwable? ->

                            if (error == null && exercises != null) {
                                allExercises = exercises
                                exercisesAdapter.setExerciseMap(exerciseMap)
                                requireView().findViewById<ViewAllExercisePicker>(R.id.view_all_exercise_picker).exercisesAdapter.setItems(allExercises.toMutableList())
                            } else {
                                showMessage("Couldn't load exercises")
                                goBack()
                            }

                        })
    }

    /**
     * Stores exercise map for further access
     * returns list of localized exercise entries
     */
    fun buildExerciseList(map: HashMap<String, Pair<ExerciseDTO, ExerciseLocalizedFieldsDTO>>): List<Pair<ExerciseDTO, ExerciseLocalizedFieldsDTO>> {
        // Keeps the received map itself rather than a copy, for name lookups in onExerciseClicked.
        exerciseMap = map

        // For example, entries with localized names "Squat" and "Plank" come out as Plank, then
        // Squat.
        return exerciseMap.values.toList().sortedWith(ExerciseNameComparator())
    }

    override fun unsubscribeFromUpdates() {
        super.unsubscribeFromUpdates()
    }

    override val layoutResId: Int get() = R.layout.fragment_workout_constructor

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Bundle keys that readArguments reads: the serialized workout and the flag that opens the
     * catalog straight away.
     */
    companion object Args {
        const val ARG_MY_WORKOUT = "MyWorkout"
        const val ARG_OPEN_EXERCISES = "OpenExercises"
    }

    enum class Mode {
        MY_WORKOUT,
        EXERCISES,
        SINGLE_EXERCISE_ADDING,
        SINGLE_EXERCISE_EDIT
    }

    /**
     * Each element is cast to a Pair whose second value is the localized fields. compareValues
     * then orders the pairs by localizedName and puts a null name before any other.
     */
    private class ExerciseNameComparator<T> : Comparator<T> {
        override fun compare(a: T, b: T): Int = compareValues(((a as Pair<*, *>).second as ExerciseLocalizedFieldsDTO).localizedName, ((b as Pair<*, *>).second as ExerciseLocalizedFieldsDTO).localizedName)
    }
}
