/*
 * Shows the notification schedule as a vertical list with an add button, and sends taps from the
 * list on to navigation and the data provider. Once the view exists, onDataLoaded wires the add
 * button and the recycler. subscribeToUpdates starts one subscription whose emissions replace the
 * adapter's contents. Tapping a row opens the schedule editor with that entity, and the add button
 * opens it with null. Delete and toggle changes are written through dataProvider without touching
 * the adapter directly.
 */
package workout.fitness.health.fragments

import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import io.reactivex.functions.Consumer
import workout.fitness.health.R
import workout.fitness.health.adapter.NotificationsAdapter
import workout.fitness.health.database.entities.ProgramEntity

class NotificationsFragment : BaseFragment(), NotificationsAdapter.NotificationListener {

    override fun onNotificationClicked(item: ProgramEntity) {
        showEditDialog(item)
    }


    /**
     * Removal and update go straight to the data provider; the list refreshes only when
     * observeNotificationSchedule emits again.
     */
    override fun onDeleteClicked(item: ProgramEntity) {
        dataProvider.deleteScheduleItem(item)
    }


    /**
     * The entity is forwarded as received, so whatever enabled state it carries when the adapter
     * calls back is what the provider stores.
     */
    override fun onNotificationEnabledChanged(item: ProgramEntity) {
        dataProvider.updateScheduleItem(item)
    }


    var notifications: List<ProgramEntity> = mutableListOf()
    /**
     * The adapter starts empty and takes this fragment as its listener, so its row callbacks
     * arrive in the three overrides above.
     */
    val adapter = NotificationsAdapter(mutableListOf(), this)

    lateinit var layoutManager: RecyclerView.LayoutManager


    override val layoutResId: Int
        get() = R.layout.fragment_list_with_fab

    val logTag: String
        get() = NotificationsFragment::class.java.simpleName


    override fun onArgumentsPresent() {}

    override fun onNoArguments() {}

    /**
     * The click handler and recycler are set up here rather than in a creation callback, so both
     * depend on the base class calling onDataLoaded once the view exists.
     */
    override fun onDataLoaded() {
        super.onDataLoaded()
        view!!.findViewById<FloatingActionButton>(R.id.fab_add)
                .setOnClickListener { showAddDialog() }
        initRecycler()
    }

    fun showAddDialog() {
        navigationListener?.openNotificationSchedule(null, false)
    }

    fun showEditDialog(notification: ProgramEntity) {

        navigationListener?.openNotificationSchedule(notification, false)

    }

    override fun scrollToTop() {}


    private fun initRecycler() {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        view!!.findViewById<RecyclerView>(R.id.recycler_list).layoutManager = layoutManager
        view!!.findViewById<RecyclerView>(R.id.recycler_list).setHasFixedSize(true)
        view!!.findViewById<RecyclerView>(R.id.recycler_list).adapter = adapter
    }

    override fun subscribeToUpdates() {
        super.subscribeToUpdates()
        loadNotifications()
    }


    private fun loadNotifications() {
        subscriptions.add(dataProvider
                .observeNotificationSchedule()
                .subscribe(Consumer<List<ProgramEntity>> {
                    // Null emissions are skipped and errors are only logged, so in either case the
                    // adapter keeps the last list it was given.
                    if (it != null) {
                        notifications = it
                        adapter.setNotifications(notifications)
                    }
                }, Consumer<Throwable> { Log.w(logTag, it) }))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun readArguments(arg: Bundle?) {}
}
