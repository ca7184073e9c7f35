/*
 * Shows the stats of a finished workout from a record passed in the arguments, which
 * createArguments builds. readArguments parses the bundle, then onArgumentsPresent checks it,
 * shows the record and offers the reminder schedule once. The share button sends a message with
 * the app's store link, and the repeat button opens the custom workout or, when there is none, the
 * plan. It keeps its own view lookup map, cleared when the view is destroyed.
 */
package workout.fitness.health.fragments

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button

import java.util.HashMap

import workout.fitness.health.R
import workout.fitness.health.activities.NavigationHost
import workout.fitness.health.database.dao.WorkoutWithExercises
import workout.fitness.health.database.entities.WorkoutRecord
import workout.fitness.health.retrofit.models.WorkoutPlan
import workout.fitness.health.settings.SettingsManager
import workout.fitness.health.stats.UiUtils
import workout.fitness.health.views.ViewDoneWorkoutStats

class DoneWorkoutStatsFragment : BaseFragment() {

    private var workoutPlan: WorkoutPlan? = null
    private var sqlWorkout: WorkoutRecord? = null
    private var myWorkout: WorkoutWithExercises? = null
    // The schedule editor is offered once per finished workout, not each time the view comes back.
    private var reminderOffered = false
    override val layoutResId: Int get() = R.layout.fragment_done_workout_stat

    val logTag: String get() = DoneWorkoutStatsFragment::class.java.simpleName

    /**
     * The click listeners are set during loading; the repeat button prefers the custom workout and
     * does nothing when neither it nor the plan is set.
     */
    override fun loadData() {
        super.loadData()
        (getCachedView(R.id.btn_share) as Button).setOnClickListener { view ->
            val context = this.activity ?: return@setOnClickListener
            // The message is formatted with the app name and a store link built from the package
            // name.
            val text = getString(R.string.done_workout_stats_share_message,
                    getString(R.string.app_name), UiUtils.playStoreUrl(context.packageName))
            UiUtils.shareText(text, context)
        }
        (getCachedView(R.id.btn_do_again) as Button).setOnClickListener { view ->
            val workout = myWorkout
            if (workout != null) {
                goToMyWorkout(workout)
            } else {
                workoutPlan?.let {
                    activityNavigator?.navigate(NavigationHost.Screen.WORKOUT_PLAN,
                            WorkoutPlanFragment.createPlanArgs(it))
                }
            }
        }
    }

    override fun readArguments(arguments: Bundle?) {
        // All three fields are cleared first so values from an earlier bundle do not remain; a
        // failing cast stops at that key, keeping earlier keys and leaving later ones null.
        workoutPlan = null;
        myWorkout = null
        sqlWorkout = null
        try {
            arguments?.let {
                workoutPlan = it.getSerializable("WorkoutPlan") as WorkoutPlan?
                sqlWorkout = it.getSerializable("SqlWorkout") as WorkoutRecord?
                myWorkout = it.getSerializable("MyWorkout") as WorkoutWithExercises?
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showStats(record: WorkoutRecord) {
        (getCachedView(R.id.view_stats) as ViewDoneWorkoutStats).showStats(record)
    }

    override fun onArgumentsPresent() {
        // Both the plan and the record are required; otherwise the screen steps back and nothing
        // is shown.
        if (workoutPlan == null || sqlWorkout == null) {
            this.navigationListener?.navigateBack()
            return
        }
        val plan = workoutPlan
        Log.w(logTag, "ITEM: $plan")
        // The stats are shown before the schedule editor opens.
        sqlWorkout?.let {
            showStats(it)
            offerReminderIfAllowed()
        }
    }

    private fun offerReminderIfAllowed() {
        // Skipped when the settings hide the notifications dialog or it was already offered; the
        // flag is set before opening, so a later call does not reopen it.
        if (SettingsManager.isNotificationsDialogHidden() || reminderOffered) {
            return
        }
        reminderOffered = true
        navigationListener?.openNotificationSchedule(null, true)
    }

    /**
     * Empty on purpose, so restoreState with no bundle leaves the screen as it is.
     */
    override fun onNoArguments() {}

    override fun scrollToTop() {}

    companion object {
        /**
         * Keys match readArguments; a null myWorkout is stored as null, and the repeat button then
         * falls back to the plan.
         */
        fun createArguments(sqlWorkout: WorkoutRecord, item: WorkoutPlan,
                            myWorkout: WorkoutWithExercises?): Bundle {
            val bundle = Bundle()
            bundle.putSerializable("SqlWorkout", sqlWorkout)
            bundle.putSerializable("WorkoutPlan", item)
            bundle.putSerializable("MyWorkout", myWorkout)
            return bundle
        }
    }

    private var viewCache: HashMap<Int, View?>? = null

    override fun clearViewCache() {
        viewCache?.clear()
    }

    override fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache?.get(id)
        if (view == null) {
            val root = this.view ?: return null
            view = root.findViewById(id)
            viewCache?.put(id, view)
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
