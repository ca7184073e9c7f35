/*
 * Shows the user's weight history together with weekly workout stats in one list backed by
 * WorkoutHistoryAdapter. subscribeToUpdates starts two streams. The first carries weight entries,
 * which computeHistoryData sums up as min, max and current weight before they reach the adapter.
 * The second carries done workouts for the selected date. The workout stream lives in its own
 * disposables container, so a date picked in the adapter can restart it through loadWeeklyStats
 * without touching the weight stream.
 */
package workout.fitness.health.fragments

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.util.Log
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import workout.fitness.health.R
import workout.fitness.health.activities.NavigationHost
import workout.fitness.health.adapter.WorkoutHistoryAdapter
import workout.fitness.health.database.entities.WeightEntry
import workout.fitness.health.model.WeeklyWorkoutStats
import workout.fitness.health.settings.SettingsManager
import workout.fitness.health.stats.ListUtils
import workout.fitness.health.stats.UiUtils
import workout.fitness.health.views.ViewWeightStat
import java.util.Date

/**
 * [WeightStatsFragment] shows the history of the user's weight
 */
class WeightStatsFragment : BaseListFragment(),
        WorkoutHistoryAdapter.DateSelectListener, ViewWeightStat.OnAddWeightListener {

    override fun onAddWeightClick() {
        activityNavigator?.navigate(NavigationHost.Screen.ENTER_WEIGHT_HISTORY, null)
    }

    override fun createAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder> {
        return adapter
    }

    override fun createListView(): RecyclerView {
        return view!!.findViewById(R.id.list_view)
    }

    /**
     * Starts as the moment the fragment was created, and the first workout load uses it until
     * onDateSelected replaces it.
     */
    private var date = Date()

    override fun onDateSelected(date: Date) {
        this.date = date
        loadWeeklyStats()
    }

    override fun scrollToTop() {
    }

    override val layoutResId = R.layout.fragment_stats

    val adapter = WorkoutHistoryAdapter(this, this)

    val logTag: String
        get() = javaClass.simpleName
    private var weeklyStats: List<WeeklyWorkoutStats> = ArrayList()
    override fun onArgumentsPresent() {

    }


    override fun onDataLoaded() {
        super.onDataLoaded()

    }

    override fun onNoArguments() {
        adapter.collapse()
    }

    data class WeightHistoryData(val minWeight: Double, val maxWeight: Double,
                                 val currentWeight: Double, val history: List<WeightEntry>)

    override fun subscribeToUpdates() {
        super.subscribeToUpdates()
        subscriptions.add(dataProvider.database
                .getWeightDao()
                .observeWeights()
                .subscribeOn(Schedulers.io())
                .map(Function<List<WeightEntry>, WeightHistoryData> { computeHistoryData(it) })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<WeightHistoryData> { adapter.setWeightData(it) }, Consumer<Throwable> { Log.w(logTag, it) })
        )
        loadWeeklyStats()
    }

    /**
     * Example: weights 80, 78, 82 in that order start min and max at 80 and current at 82. The
     * loop lowers min to 78 and raises max to 82, giving 78, 82, 82. An empty list takes all three
     * values from the stored user weight.
     */
    private fun computeHistoryData(history: List<WeightEntry>): WeightHistoryData {
        var minWeight: Double = history.firstOrNull()?.weight ?: 0.0
        var maxWeight: Double = history.firstOrNull()?.weight ?: 0.0
        var currentWeight: Double = history.lastOrNull()?.weight ?: 0.0
        if (ListUtils.isEmpty(history)) {
            minWeight = SettingsManager.getUserParams().weight
            maxWeight = SettingsManager.getUserParams().weight
            currentWeight = SettingsManager.getUserParams().weight
        }
        history.forEach {
            if (it.weight > maxWeight) {
                maxWeight = it.weight
            }
            if (it.weight < minWeight) {
                minWeight = it.weight
            }
        }
        // A non-zero current weight that differs from the stored one is written back, so the saved
        // user weight follows the last entry in the list.
        if (currentWeight > 0 && SettingsManager.getUserParams().weight != currentWeight) {
            mySettings.setWeight(currentWeight)
        }
        return WeightHistoryData(minWeight, maxWeight, currentWeight, history)

    }

    fun loadWeeklyStats() {
        // The previous container goes to UiUtils.dispose and a fresh one takes its place, so each
        // date pick starts a new workout subscription.
        UiUtils.dispose(disposables)
        disposables = CompositeDisposable()
        disposables.add(dataProvider.observeDoneWorkouts(date).subscribe(
                Consumer<List<WeeklyWorkoutStats>> { weeklyStats = it; adapter.setWorkouts(weeklyStats) },
                Consumer<Throwable> { Log.w(logTag, it) }
        )
        )
    }

    override fun unsubscribeFromUpdates() {
        super.unsubscribeFromUpdates()
        // The workout stream is not kept in subscriptions, so it is released here on its own.
        UiUtils.dispose(disposables)
    }

    override fun readArguments(args: Bundle?) {
    }

    private var disposables = CompositeDisposable()
}
