/*
 * Shows the exercise list of one workout plan and lets the user start it. readArguments takes the
 * plan and the optional program from the "Workout" and "Program" keys, which the Factory methods
 * write. onArgumentsPresent then restarts updates, and subscribeToUpdates calls loadWorkouts. Its
 * result fills the adapter and fades the loading panel, which gives maybeShowAd one chance per
 * argument set. The start button opens the workout screen, or the subscription screen for a
 * premium plan when the user is not subscribed.
 */
package workout.fitness.health.fragments

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import com.appodeal.ads.Appodeal
import kotlinx.android.synthetic.main.fragment_workout_plan.*
import workout.fitness.health.R
import workout.fitness.health.activities.NavigationHost
import workout.fitness.health.adapter.ExercisesAdapter
import workout.fitness.health.model.WorkoutExercise
import workout.fitness.health.model.WorkoutProgram
import workout.fitness.health.retrofit.models.WorkoutPlan
import workout.fitness.health.stats.UiUtils

class WorkoutPlanFragment : BaseFragment(), ExercisesAdapter.ExercisesListener {

    private var workoutPlan: WorkoutPlan? = null
    private var program: WorkoutProgram? = null
    private var models: List<WorkoutExercise> = mutableListOf()
    lateinit var layoutManager: RecyclerView.LayoutManager
    /**
     * The adapter starts with an empty exercise list; loadWorkouts replaces its plan and data
     * through setData.
     */
    val adapter = ExercisesAdapter(this, WorkoutPlan("", "", "", "", ""), mutableListOf())

    /**
     * Counts the loads at which an ad was eligible, starting at 1, so the interstitial is shown
     * on every refreshInterval-th one (4, 8, ...).
     */
    private var adCounter = 1
    /**
     * Set again on each onArgumentsPresent and cleared on the first pass through maybeShowAd, so
     * each argument set allows at most one ad attempt.
     */
    private var canShowAd = true
    private val refreshInterval = 4

    override fun readArguments(bundle: Bundle?) {
        // Both fields are cleared first, so a missing bundle or key cannot leave the previous plan
        // in place; a value of another type under a key makes the cast throw.
        workoutPlan = null
        program = null

        bundle?.let {
            workoutPlan = it.getSerializable("Workout") as WorkoutPlan?
            program = (it.getSerializable("Program") as WorkoutProgram?)
        }
    }

    override fun onNoArguments() {

    }

    override fun onArgumentsPresent() {
        // readArguments must have run before this check; without a plan the fragment leaves at
        // once.
        if (workoutPlan != null) {
            canShowAd = true
            unsubscribeFromUpdates()
            subscribeToUpdates()
        } else {
            goBack()
        }
    }

    override fun onDataLoaded() {
        // Without a plan neither the base handling nor the list and button setup runs.
        workoutPlan ?: return
        super.onDataLoaded()

        setupRecycler()
        btn_start.setOnClickListener {
            startWorkout()
        }
    }

    override fun scrollToTop() {
    }

    override fun onBackClicked() {
        goBack()
    }

    override fun onExerciseClicked(model: WorkoutExercise, position: Int) {
        showExercisePreview(position, models)
    }

    override val layoutResId: Int get() = R.layout.fragment_workout_plan

    private fun startWorkout() {
        workoutPlan?.let {
            // A premium plan with no active subscription goes to the subscription screen instead
            // of the workout.
            if (it.isPremium() && !isSubscribed()) {
                goToSubscription()
            } else {
                val args = Bundle()
                args.putSerializable("Workout", it)
                // When the program is null, the workout screen gets only the plan.
                program?.let {
                    args.putSerializable("Program", it)
                }
                activityNavigator?.navigate(NavigationHost.Screen.DOING_WORKOUT, args)
            }
        }
    }

    private fun setupRecycler() {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        list_view.layoutManager = layoutManager
        list_view.setHasFixedSize(true)
        list_view.adapter = adapter
    }

    fun showLoading() {
        loading_panel.alpha = 1.0f
        UiUtils.setVisible(loading_panel, true)
    }

    fun loadWorkouts() {
        showLoading()
        workoutPlan?.let { plan ->
            adapter.showLoading()
            // A non-null list wins over an error. An error logs and leaves the screen. If both are
            // null, nothing happens and the loading panel stays shown.
            subscriptions.add(dataProvider
                .loadWorkouts(plan.source)
                .subscribe { models: List<WorkoutExercise>?, e: Throwable? ->
                    if (models != null) {
                        // The list is kept so that onExerciseClicked can pass the whole list to
                        // the preview along with the position.
                        this.models = models
                        adapter.setData(models, plan)
                        hideLoading()
                    } else if (e != null) {
                        Log.w(getLogTag(), e)
                        goBack()
                    }
                })

        }
    }

    override fun subscribeToUpdates() {
        super.subscribeToUpdates()
        loadWorkouts()
    }

    private fun hideLoading() {
        // The ad check runs as soon as data arrives, before the fade begins.
        maybeShowAd()
        // The panel waits 800 ms and then fades over 500 ms. At the end it is hidden, and its
        // alpha goes back to 1 so the next showLoading starts opaque.
        loading_panel.animate().setStartDelay(800).alpha(0.0f).setDuration(500).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                loading_panel.visibility = View.GONE
                loading_panel.alpha = 1.0f
            }
        })
    }

    fun maybeShowAd() {
        if (isSubscribed()) {
            return
        }

        if (!canShowAd) {
            return
        }
        // canShowAd is cleared before the loaded check, so an interstitial that is not yet loaded
        // still uses up this argument set's chance, and the counter only moves on when one is
        // loaded.
        canShowAd = false

        if (!Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
            return
        }


        if (adCounter % refreshInterval == 0) {
            navigationListener?.showInterstitial(null)
        }

        adCounter++
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        /**
         * This bundle carries no "Program", so program stays null and startWorkout forwards only
         * the plan.
         */
        fun createPlanArgs(item: WorkoutPlan): Bundle {
            val bundle = Bundle()
            bundle.putSerializable("Workout", item)
            return bundle
        }

        fun createArgs(model: WorkoutPlan, program: WorkoutProgram): Bundle {
            val bundle = Bundle()
            bundle.putSerializable("Workout", model)
            bundle.putSerializable("Program", program)
            return bundle
        }
    }

    fun getLogTag(): String = WorkoutPlanFragment::class.java.simpleName
}
