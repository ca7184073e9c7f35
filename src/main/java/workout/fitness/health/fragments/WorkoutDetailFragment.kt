/*
 * Shows one of the user's workouts with its exercise list and a start button. The workout arrives
 * serialized under "MyWorkout"; a missing or unreadable value shows an error and leaves the
 * screen. With arguments, the toolbar title is set and subscriptions restart, which maps observed
 * exercises against the current myWorkout. Without arguments, the workout is reloaded by name, its
 * exercises are sorted, and the exercises are loaded again against the new object. The toolbar's
 * edit item opens the workout builder.
 */
package workout.fitness.health.fragments

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.widget.Button
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import workout.fitness.health.R
import workout.fitness.health.adapter.ExerciseListAdapter
import workout.fitness.health.database.dao.WorkoutWithExercises as MyWorkoutWithExercises
import workout.fitness.health.model.WorkoutExercise

class WorkoutDetailFragment : BaseListFragment(), ExerciseListAdapter.OnItemClickListener {

    var exerciseAdapter = ExerciseListAdapter(this, R.string.no_data_my_workout_exercises)
        private set
    val logTag: String = WorkoutDetailFragment::class.java.simpleName
    private var exercises: List<WorkoutExercise> = ArrayList()
    /**
     * Starts as an empty workout until readArguments or reloadWorkout replaces it; reloadWorkout
     * looks the workout up by this object's name.
     */
    var myWorkout = MyWorkoutWithExercises()


    override val layoutResId: Int get() = R.layout.fragment_my_workout

    override fun createAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder> =
            exerciseAdapter


    override fun createListView(): RecyclerView =  requireView().findViewById<RecyclerView>(R.id.recycler_list)


    override fun onDataLoaded() {
        super.onDataLoaded()
        setupToolbarMenu()
        val startBtn = requireView().findViewById<Button>(R.id.btn_start)
        startBtn.setOnClickListener { goToDoingWorkout(myWorkout) }
    }

    /**
     * The return on success skips the error path. A null bundle or a failed cast, which includes a
     * missing value cast to the non-null type, shows the default error and goes back.
     */
    override fun readArguments(bundle: Bundle?) {
        if (bundle != null) {
            try {
                myWorkout = bundle.getSerializable("MyWorkout") as MyWorkoutWithExercises
                return
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        showMessageRes(R.string.default_error)
        goBack()
    }

    override fun onNoArguments() {
        super.onNoArguments()
        reloadWorkout()
    }

    override fun onArgumentsPresent() {
        super.onArgumentsPresent()
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = myWorkout.workout.name
        // Subscriptions are restarted so loadExercises maps against the myWorkout just read from
        // the arguments.
        unsubscribeFromUpdates()
        subscribeToUpdates()
    }

    override fun subscribeToUpdates() {
        super.subscribeToUpdates()
        loadExercises()
    }

    private fun loadExercises(){
        // Exercises are mapped against the current myWorkout, so after reloadWorkout replaces it
        // this must run again to match the new object.
        subscriptions.add(dataProvider.observeExercises()
                .map { map -> mapExercises(map, myWorkout) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { items, error ->
                    if (error == null && items != null) {
                        exercises = items
                        exerciseAdapter.setItems(exercises.toMutableList())
                    } else {
                        showMessage("Couldn't load exercises")
                        goBack()
                    }
                })
    }

    private fun reloadWorkout() {
        subscriptions.add(dataProvider
                .database
                .getWorkoutDao()
                .findWorkoutByName(myWorkout.workout.name)
                .subscribeOn(Schedulers.io())
                .map(WorkoutMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ workout ->
                    myWorkout = workout
                    // myWorkout is replaced by the reloaded, sorted instance before exercises are
                    // mapped against it.
                    loadExercises()
                }, {
                    Log.w(logTag, it)
                    showMessage("Could not update workout")
                    unsubscribeFromUpdates()
                    goBack()
                }))
    }

    private fun setupToolbarMenu() {
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        toolbar.inflateMenu(R.menu.fragment_my_workout)
        toolbar.setOnMenuItemClickListener { item ->
            val handled = when (item.itemId) {
                // Home goes back but still reports the click as not handled.
                android.R.id.home -> {
                    goBack()
                    false
                }
                R.id.menu_edit -> {
                    openWorkoutBuilder()
                    true
                }
                else -> {
                    false
                }
            }
            handled
        }
    }

    private fun openWorkoutBuilder() {
        goToMyWorkoutBuilder(myWorkout)
    }

    /**
     * position indexes the same exercises list that was last handed to the adapter.
     */
    override fun onItemClick(position: Int) {
        showExercisePreview(position, exercises)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Sorts the workout's exercises in place and returns the same instance; it runs on the io
     * thread, before observeOn.
     */
    private object WorkoutMapper : Function<MyWorkoutWithExercises, MyWorkoutWithExercises> {

        override fun apply(t: MyWorkoutWithExercises): MyWorkoutWithExercises {
            t.sortExercises()
            return t
        }
    }

    companion object

}
