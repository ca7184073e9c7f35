/*
 * Lists the user's own workouts and lets them open, create, rename or delete one.
 * subscribeToUpdates observes all workouts through the workout DAO on an io thread, sorts each
 * workout's exercises by orderNumber, and hands the result to the adapter on the main thread while
 * keeping a copy in workouts. That copy is passed into the name dialog built by createNameDialog,
 * which both create and rename use; saving there writes through the DAO and dismisses the dialog
 * through a weak reference once the write succeeds. Every Rx subscription is added to the base
 * class's subscriptions.
 */
package workout.fitness.health.fragments

import android.content.Context
import android.content.DialogInterface
import android.support.annotation.StringRes
import android.support.design.widget.FloatingActionButton
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import workout.fitness.health.R
import workout.fitness.health.adapter.MyWorkoutsAdapter
import workout.fitness.health.database.dao.WorkoutWithExercises as MyWorkoutWithExercises
import workout.fitness.health.database.entities.Workout
import workout.fitness.health.database.entities.WorkoutExercise
import workout.fitness.health.views.ViewDialogEnterWorkoutName

class MyWorkoutListFragment : BaseListFragment(), MyWorkoutsAdapter.MyWorkoutListener {


    /**
     * The fragment is passed as the adapter's listener, so row taps come back through
     * onWorkoutClicked and onEditClicked.
     */
    var adapter = MyWorkoutsAdapter(this)
        private set
    /**
     * Holds the last list emitted by the observation; it stays empty until the first emission, so
     * a name dialog opened before then is given an empty list.
     */
    private var workouts: List<MyWorkoutWithExercises> = ArrayList()
    // The name dialog holds its listener weakly, so the fragment keeps it while the dialog shows.
    private var nameListener: ViewDialogEnterWorkoutName.NameEntryListener? = null

    val logTag: String = MyWorkoutListFragment::class.java.simpleName

    override val layoutResId: Int get() = R.layout.fragment_list_with_fab

    override fun createAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder> =
            adapter

    override fun createListView(): RecyclerView {
        return requireView().findViewById<RecyclerView>(R.id.recycler_list)
    }

    override fun onDataLoaded() {
        super.onDataLoaded()
        val fabAdd = requireView().findViewById<FloatingActionButton>(R.id.fab_add)
        // A tap opens the create dialog only for subscribed users; everyone else is sent to the
        // subscription screen.
        fabAdd.setOnClickListener {
            if (isSubscribed()) {
                showCreateDialog()
            } else {
                goToSubscription()
            }

        }
    }

    override fun subscribeToUpdates() {
        subscriptions.add(dataProvider.database.getWorkoutDao()
                .observeAllWorkouts()
                .subscribeOn(Schedulers.io())
                .map { sortWorkoutExercises(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ items ->
                    workouts = items
                    adapter.setWorkouts(workouts)
                }, {
                    Log.w(logTag, it)
                    showMessage("Could not load my workouts")
                    unsubscribeFromUpdates()
                }))
    }

    /**
     * Replaces each workout's exercises with a copy sorted by ExerciseOrderComparator and returns
     * the same list it was given, e.g. order numbers 3, 1, 2 become 1, 2, 3. sortedWith is stable,
     * so exercises with equal order numbers keep their incoming relative order.
     */
    fun sortWorkoutExercises(result: List<MyWorkoutWithExercises>): List<MyWorkoutWithExercises> {
        for(workoutWithExercises in result){
            workoutWithExercises.exercises = workoutWithExercises.exercises.sortedWith(ExerciseOrderComparator())
        }
        return result
    }

    override fun onWorkoutClicked(item: MyWorkoutWithExercises) {
        goToMyWorkout(item)
    }

    override fun onEditClicked(view: View, item: MyWorkoutWithExercises) {
        showItemMenu(view, item)
    }

    private fun showItemMenu(view: View, myWorkout: MyWorkoutWithExercises) {
        val ctx = context ?: return
        val popupMenu = PopupMenu(ctx, view)
        popupMenu.inflate(R.menu.my_workout_list_item)
        popupMenu.setOnMenuItemClickListener { menuItem ->
            var resValue = true
            when (menuItem.itemId) {
                R.id.menu_edit -> {
                    goToMyWorkoutBuilder(myWorkout)
                    return@setOnMenuItemClickListener true
                }
                R.id.menu_rename -> {
                    showRenameDialog(myWorkout.workout)
                }
                R.id.menu_delete -> {
                    confirmDeleteWorkout(myWorkout)
                }
                else -> {
                    resValue = false
                }
            }
            return@setOnMenuItemClickListener resValue
        }
        popupMenu.show()
    }

    /**
     * Returns without showing anything when navigationListener is null. Deletion runs only from
     * the positive button; the cancel button gets NoOpClickListener.
     */
    fun confirmDeleteWorkout(myWorkout: MyWorkoutWithExercises) {
        val callbacks = navigationListener ?: return
        val message = getString(R.string.my_workout_list_dialog_delete_workout, myWorkout.workout.name)
        callbacks.showDialog(message,
                R.string.button_titles_delete,
                R.string.button_titles_cancel,
                DialogInterface.OnClickListener { _, _ -> deleteWorkout(myWorkout) },
                NoOpClickListener)
    }

    fun showCreateDialog() {
        val ctx = context ?: return
        // first is the shown MaterialDialog and second is its name-entry view; the listener
        // attached below replaces whatever nameListener held for an earlier dialog.
        val dialog = createNameDialog(ctx, R.string.my_workout_list_dialog_enter_new_workout_name)
        dialog.second.setListener(object : ViewDialogEnterWorkoutName.NameEntryListener{
            override fun onCancel() {
                dialog.first.dismiss()
            }

            override fun onSave(name: String) {
                createWorkout(name, WeakReference(dialog.first))
            }

        }.also { nameListener = it })
    }

    /**
     * On success the new workout is looked up by its name and opened, then the dialog is dismissed
     * if it still exists. On failure only a message is shown and the dialog stays open, so another
     * name can be tried.
     */
    fun createWorkout(name: String, dialog: WeakReference<MaterialDialog>) {
        subscriptions.add(dataProvider
                .database
                .getWorkoutDao()
                .insertWorkoutAsync(Workout(name))
                .subscribe({
                    openWorkout(name)
                    dialog.get()?.dismiss()
                }, {
                    showMessage("Couldn't create workout. Try different name")
                }))
    }

    fun renameWorkout(workout: Workout, name: String, dialog: WeakReference<MaterialDialog>) {
        subscriptions.add(dataProvider
                .database
                .getWorkoutDao()
                .renameWorkoutAsync(workout, name)
                .subscribe({
                    // The count of updated rows is taken; zero is treated as a failed rename
                    // and keeps the dialog open.
                    updatedRows -> if (updatedRows > 0) dialog.get()?.dismiss() else showRenameError()
                }, { _ ->
                    showRenameError()
                }))
    }

    fun showRenameError() {
        showMessageRes(R.string.my_workout_list_toast_rename_workout)
    }


    /**
     * Looks the workout up by name on an io thread and opens it in the builder on the main thread,
     * passing true as the second argument.
     */
    fun openWorkout(name: String) {
        subscriptions.add(dataProvider.database.getWorkoutDao()
                .findWorkoutByName(name)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ workout ->
                    goToMyWorkoutBuilder(workout, true)
                }, {
                    showMessage("Couldn't open new workout. Try open it from list")
                }))
    }

    fun showRenameDialog(workout: Workout){
        val ctx = context ?: return
        val dialog = createNameDialog(ctx, R.string.my_workout_list_dialog_rename_workout)
        dialog.second.setListener(object : ViewDialogEnterWorkoutName.NameEntryListener{
            override fun onCancel() {
                dialog.first.dismiss()
            }

            override fun onSave(name: String) {
                renameWorkout(workout, name, WeakReference(dialog.first))
            }

        }.also { nameListener = it })
    }

    /**
     * The view is inflated without a parent and set as the dialog's custom view. The dialog is
     * already showing when the pair is returned, so callers attach their listener to a visible
     * dialog.
     */
    private fun createNameDialog(context: Context, @StringRes title: Int): Pair<MaterialDialog, ViewDialogEnterWorkoutName> {
        val nameView = layoutInflater.inflate(R.layout.dialog_workout_name, null) as ViewDialogEnterWorkoutName

        val dialog =  MaterialDialog(context)
                .title(title)
                .customView(null, nameView,  false)


        // The view receives the workouts snapshot taken at this moment; lists emitted later do not
        // reach a dialog that is already open.
        nameView.setData(workouts)

        dialog.show()
        return Pair(dialog, nameView)
    }


    /**
     * An error shows the default error and is logged. A positive deleted count shows the deleted
     * toast, and a count of zero shows nothing.
     */
    fun deleteWorkout(myWorkout: MyWorkoutWithExercises) {
        subscriptions.add(dataProvider.database.getWorkoutDao()
                .deleteWorkoutAsync(myWorkout.workout)
                .subscribe { deletedRows, e ->
                    when {
                        e != null -> {
                            showMessageRes(R.string.default_error)
                            Log.w(logTag, e)
                        }
                        deletedRows > 0 -> showMessage(getString(R.string.toast_workout_deleted))
                    }
                })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Shared handler for cancel buttons that does nothing on click.
     */
    private object NoOpClickListener : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface?, which: Int) {
            //no operation required
        }
    }

    /**
     * Orders exercises by ascending orderNumber.
     */
    class ExerciseOrderComparator: Comparator<WorkoutExercise>{
        override fun compare(o1: WorkoutExercise, o2: WorkoutExercise): Int {
            return compareValues(o1.orderNumber, o2.orderNumber)
        }

    }
}
