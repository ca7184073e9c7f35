/*
 * Shows the workout blocks as a list and keeps it current from two reactive streams: the block
 * list from dataProvider and the done counts per workout name from the done-day DAO. Each stream
 * pushes its latest value into the adapter as it arrives. Taps on a plan or a program first check
 * premium status against isSubscribed(). Non-subscribers are sent to the subscription screen;
 * everyone else navigates on. Both subscriptions go into the inherited subscriptions container,
 * and the loading panel is hidden once the base class reports the data as loaded.
 */
package workout.fitness.health.fragments

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import workout.fitness.health.R
import workout.fitness.health.activities.NavigationHost
import workout.fitness.health.adapter.WorkoutBlockAdapter
import workout.fitness.health.database.dao.WorkoutCount
import workout.fitness.health.model.WorkoutProgram
import workout.fitness.health.retrofit.models.WorkoutPlan
import workout.fitness.health.retrofit.models.WorkoutsBlockDTO

class BlockListFragment : BaseListFragment(), WorkoutBlockAdapter.OnBlockClickListener {

    private val tag = BlockListFragment::class.java.simpleName;
    open val className: String
        get() = javaClass.simpleName


    var adapter = WorkoutBlockAdapter(this)
        private set
    private var blocks: List<WorkoutsBlockDTO> = ArrayList()
    /**
     * Maps a workout name to its done count. The whole map is replaced on each emission of the
     * counts stream.
     */
    private var progressByKey = HashMap<String, Int>()

    override val layoutResId: Int get() = R.layout.base_list_view

    override fun createAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder> {
        return adapter
    }

    override fun createListView(): RecyclerView {
        return requireView().findViewById<RecyclerView>(R.id.list_view)
    }

    override fun readArguments(bundle: Bundle?) {
    }

    override fun onProgramClicked(model: WorkoutPlan, block: WorkoutsBlockDTO) {
        // Premium plans are gated: a user who is not subscribed is routed to the subscription
        // screen, and no navigation happens.
        if (model.isPremium() && !isSubscribed()) {
            goToSubscription()
            return
        }
        val bundle = Bundle()
        // The program screen gets a WorkoutProgram built from the block and the plan under
        // "param1". WorkoutPlanListFragment.readArguments reads the same key.
        bundle.putSerializable("param1", WorkoutProgram.create(block, model))
        activityNavigator?.navigate(NavigationHost.Screen.PROGRAM, bundle)
    }

    override fun onPlanClicked(model: WorkoutPlan) {
        if (model.isPremium() && !isSubscribed()) {
            goToSubscription()
            return
        }
        navigationListener?.showWorkoutPlan(model)
    }





    override fun onDataLoaded() {
        super.onDataLoaded()
        requireView().findViewById<LinearLayout>(R.id.loading_panel).visibility = View.GONE
    }

    override fun scrollToTop() {
        requireView().findViewById<RecyclerView>(R.id.list_view).scrollToPosition(0)
    }

    override fun onArgumentsPresent() {;
    }

    override fun onNoArguments() {
    }


    override fun subscribeToUpdates() {
        // Unlike the counts stream below, no subscribeOn or observeOn is applied here, so the
        // callbacks run on whatever thread the provider emits on.
        subscriptions.add(dataProvider.observeWorkoutBlocks().subscribe(
                {
                    this.blocks = it
                    adapter.setBlocks(blocks)
                },
                {
                    Log.w(className, it)
                }))
        // Counts are queried and turned into a map on the io scheduler, then delivered on the main
        // thread so the adapter is updated from the UI thread.
        subscriptions.add(dataProvider.database
                .getDoneProgramDayDao()
                .observeWorkoutCounts()
                .subscribeOn(Schedulers.io())
                .map {progresList->
                    buildProgressMap(progresList)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    this.progressByKey = it
                    adapter.setProgress(this.progressByKey)
                },{
                    Log.w(tag, it)
                }))
    }

    /**
     * Builds a map from name to count. With duplicate names the later entry wins:
     * [("Legs",2),("Legs",5)] gives {Legs=5}. An empty list gives an empty map.
     */
    fun buildProgressMap(progresList: List<WorkoutCount>)
            = HashMap<String, Int>().apply {
        progresList.forEach { this.put(it.name, it.count) }
    }

    override fun unsubscribeFromUpdates() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
