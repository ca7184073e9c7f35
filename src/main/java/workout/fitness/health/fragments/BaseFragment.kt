/*
 * Base screen class that ties each fragment to its host activity and gives it shared services, a
 * loading sequence and navigation helpers. On attach it takes the activity's callback interfaces,
 * its navigator and the repository and settings from the activity-scoped view model, and on detach
 * it drops them. After the activity is created it reads the arguments, runs loadData on an io
 * thread and then onDataLoaded on the main thread, holding that job in createSubscriptions until
 * detach. Update streams live in subscriptions from onResume to onPause, and subclasses add theirs
 * in subscribeToUpdates.
 */
package workout.fitness.health.fragments

import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.Callable

import workout.fitness.health.R
import workout.fitness.health.activities.ActivityMain
import workout.fitness.health.activities.NavigationHost
import workout.fitness.health.callback.PurchaseScreenCallbacks
import workout.fitness.health.callback.WorkoutScreenCallbacks
import workout.fitness.health.data.DataProvider
import workout.fitness.health.database.dao.WorkoutWithExercises
import workout.fitness.health.model.WorkoutExercise
import workout.fitness.health.retrofit.models.ExerciseDTO
import workout.fitness.health.retrofit.models.ExerciseLocalizedFieldsDTO
import workout.fitness.health.settings.SettingsManager
import workout.fitness.health.stats.EncryptedImageLoader
import workout.fitness.health.stats.UiUtils
import workout.fitness.health.view_models.ViewModelMainActivity
import workout.fitness.health.views.ViewExercisePreview

/**
 * Subclasses fill the hooks: readArguments, onArgumentsPresent, onNoArguments, prepareRestore,
 * loadData, onDataLoaded, subscribeToUpdates and unsubscribeFromUpdates; the lifecycle and
 * restoreState call them in a fixed order.
 */
abstract class BaseFragment : android.support.v4.app.Fragment() {

    /**
     * Layout inflated in onCreateView with attachToRoot false, so the container only supplies
     * layout params.
     */
    protected abstract val layoutResId: Int

    lateinit var dataProvider: DataProvider
    lateinit var mySettings: SettingsManager
    lateinit var cipherHelper: EncryptedImageLoader

    var navigationListener: WorkoutScreenCallbacks? = null
        private set
    var activityNavigator: NavigationHost? = null
        private set
    var purchaseListener: PurchaseScreenCallbacks? = null
        private set

    /**
     * Rebuilt on every onResume and disposed on every onPause, so anything added here lives only
     * while the screen is resumed.
     */
    var subscriptions = CompositeDisposable()
        private set

    /**
     * Holds the loadData job from attach to detach; onAttach replaces it once disposed, because a
     * disposed CompositeDisposable disposes anything later added to it at once.
     */
    private var createSubscriptions = CompositeDisposable()
    /**
     * Created on first lookup and emptied in onDestroyView, so views from an old view hierarchy
     * are not returned.
     */
    private var viewsById: HashMap<Int, View?>? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only ActivityMain is accepted; the casts below also require it to implement
        // WorkoutScreenCallbacks and PurchaseScreenCallbacks, or they throw ClassCastException.
        if (context !is ActivityMain) {
            throw RuntimeException(context.toString() + " must implement NavigationListener")
        }
        if (UiUtils.isDisposed(createSubscriptions)) {
            createSubscriptions = CompositeDisposable()
        }
        navigationListener = context as WorkoutScreenCallbacks
        activityNavigator = context.navigator
        purchaseListener = context as PurchaseScreenCallbacks

        // The view model is scoped to the activity, so every fragment attached to it gets the same
        // repository and settings objects.
        val model = ViewModelProviders.of(context).get<ViewModelMainActivity>(ViewModelMainActivity::class.java)
        dataProvider = model.repository
        mySettings = model.preferences
        cipherHelper = EncryptedImageLoader.getInstance(context)
    }

    override fun onDetach() {
        super.onDetach()
        navigationListener = null
        activityNavigator = null
        purchaseListener = null
        // The load job is disposed here, so onDataLoaded is not called after detach.
        UiUtils.dispose(createSubscriptions)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutResId, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Arguments are read before loading starts, so loadData can use them; readArguments also
        // receives null, but onArgumentsPresent runs only for a non-null bundle, and in this class
        // only restoreState calls onNoArguments.
        readArguments(arguments)
        if (arguments != null) {
            onArgumentsPresent()
        }
        // loadData runs off the main thread; onDataLoaded follows on the main thread whether it failed or not
        createSubscriptions.add(Observable
                .fromCallable(Callable {
                    loadData()
                    Unit
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .singleOrError()
                .subscribe(BiConsumer<Unit?, Throwable?> {
                    // The handler gets a null error on success, so onDataLoaded is the hook that runs
                    // after loading in either case.
                    _, e ->
                    e?.printStackTrace()
                    onDataLoaded()
                }))
    }

    /**
     * Runs on an io scheduler thread; an exception it throws is printed and onDataLoaded still
     * runs.
     */
    protected open fun loadData() {}

    protected open fun onDataLoaded() {}

    open fun goBack() {
        // Does nothing while detached, because the listener is null then; this holds for every
        // helper that goes through navigationListener or activityNavigator.
        this.navigationListener?.navigateBack()
    }

    fun showMessage(message: String) {
        this.navigationListener?.showMessage(message)
    }

    fun showMessageRes(resId: Int) {
        this.navigationListener?.showMessage(resId)
    }

    override fun onResume() {
        super.onResume()
        // The old composite must be replaced before subscribeToUpdates adds to it, since onPause
        // left it disposed.
        resetSubscriptions()
        subscribeToUpdates()
    }

    fun resetSubscriptions() {
        UiUtils.dispose(subscriptions)
        subscriptions = CompositeDisposable()
    }

    override fun onPause() {
        super.onPause()
        // The composite stays disposed until the next onResume replaces it.
        UiUtils.dispose(subscriptions)
        unsubscribeFromUpdates()
    }

    protected open fun subscribeToUpdates() {}

    protected open fun unsubscribeFromUpdates() {}

    /**
     * With no bundle the subclass resets through onNoArguments; with one, prepareRestore runs
     * before readArguments, then onArgumentsPresent. Nothing happens while the fragment has no
     * activity.
     */
    fun restoreState(savedInstanceState: Bundle?) {
        if (activity == null) {
            return
        }
        if (savedInstanceState == null) {
            onNoArguments()
        } else {
            prepareRestore()
            readArguments(savedInstanceState)
            onArgumentsPresent()
        }
    }

    protected open fun prepareRestore() {}

    fun openVideo(uri: Uri?) {
        if (uri != null) {
            startVideoChooser(uri)
        } else {
            // A null link shows the no-video message instead of starting an intent.
            showMessageRes(R.string.workout_no_video_link)
        }
    }

    fun startVideoChooser(uri: Uri) {
        // Returns without action when the fragment has no activity.
        val context = this.activity ?: return
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = uri
        UiUtils.startChooser(context, getString(R.string.video_chooser_title), intent)
    }

    open fun scrollToTop() {}

    protected open fun onArgumentsPresent() {}

    protected open fun onNoArguments() {}

    /**
     * @return true if back navigation is allowed
     */
    open fun allowsBackNavigation(): Boolean {
        return true
    }

    protected open fun readArguments(arguments: Bundle?) {}

    // Support Fragment 28 has no requireView(); throws while there is no view.
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView")

    fun goToMyWorkout(workout: WorkoutWithExercises) {
        val bundle = Bundle()
        // The "MyWorkout" key is also the key DoneWorkoutStatsFragment reads and writes.
        bundle.putSerializable("MyWorkout", workout)
        this.activityNavigator?.navigate(NavigationHost.Screen.MY_WORKOUT, bundle)
    }

    fun goToMyWorkoutBuilder(workout: WorkoutWithExercises, openExercises: Boolean = false) {
        val bundle = Bundle()
        bundle.putSerializable("MyWorkout", workout)
        // Tells the builder screen whether to open its exercise list; false unless the caller
        // asks.
        bundle.putBoolean("OpenExercises", openExercises)
        this.activityNavigator?.navigate(NavigationHost.Screen.MY_WORKOUT_BUILDER, bundle)
    }

    fun goToDoingWorkout(myWorkout: WorkoutWithExercises) {
        val bundle = Bundle()
        bundle.putSerializable("MyWorkout", myWorkout)
        this.activityNavigator?.navigate(NavigationHost.Screen.DOING_WORKOUT, bundle)
    }

    fun showExercisePreview(position: Int, data: List<WorkoutExercise>) {
        // Returns when the fragment has no context; the layout is inflated with no parent because
        // the dialog hosts it.
        val context = this.context ?: return
        val container = this.layoutInflater.inflate(R.layout.dialog_exercise_preview, null) as RelativeLayout
        val dialog = MaterialDialog(context)
        dialog.customView(null, container, false).positiveButton(R.string.button_titles_close)
                .apply {
                    val preview = container.findViewById<ViewExercisePreview>(R.id.view_exercise_preview)
                    // Starts the preview at the given position; a video tap goes through
                    // openVideo.
                    preview.initExercises(data, position, object : ViewExercisePreview.VideoListener {
                        override fun onVideoUrl(uri: Uri) {
                            openVideo(uri)
                        }
                    })
                    this.show()
                }
    }

    /**
     * Keeps the workout's exercise order and drops exercises whose name has no entry in the map;
     * for exercises [A, B, C] and a map with A and C, the result is [A, C], each joined to its DTO
     * and localized fields. The result is a read-only copy.
     */
    fun mapExercises(map: HashMap<String, Pair<ExerciseDTO, ExerciseLocalizedFieldsDTO>>,
                     workout: WorkoutWithExercises): List<WorkoutExercise> {
        val list = ArrayList<WorkoutExercise>()
        for (exercise in workout.exercises) {
            val pair = map[exercise.exerciseName]
            if (pair != null) {
                list.add(WorkoutExercise(exercise, pair.first, pair.second))
            }
        }
        return list.toList()
    }

    fun openUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        startActivity(intent)
    }

    fun isSubscribed(): Boolean {
        // Reads premium status from the host; while detached the listener is null and the result
        // is false.
        purchaseListener?.let {
            return it.isPremium()
        }
        return false
    }

    fun goToSubscription() {
        this.activityNavigator?.navigate(NavigationHost.Screen.SUBSCRIPTION, null)
    }

    open fun clearViewCache() {
        viewsById?.clear()
    }

    /**
     * A view is found once and then served from the map; a null from findViewById is stored but
     * looked up again on the next call, and before the view exists the result is null.
     */
    open fun getCachedView(id: Int): View? {
        if (viewsById == null) {
            viewsById = HashMap()
        }
        var view = viewsById?.get(id)
        if (view == null) {
            val root = this.view ?: return null
            view = root.findViewById(id)
            viewsById?.put(id, view)
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
