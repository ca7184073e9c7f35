/*
 * Shows the days of one workout program passed in through the arguments. The flow is:
 * readArguments stores the program, onArgumentsPresent resets and re-subscribes, loadPrograms
 * fetches the program list from the remote service, and bindPrograms joins it with the done days
 * from the database. The joined result is a ProgramDataHolder handed to the adapter. A missing
 * program or a failure in either stage sends the user back. The start button opens the current
 * workout from the adapter's data.
 */
package workout.fitness.health.fragments

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import workout.fitness.health.R
import workout.fitness.health.activities.NavigationHost
import workout.fitness.health.adapter.ProgramsAdapter
import workout.fitness.health.database.entities.DoneProgramDay
import workout.fitness.health.model.WorkoutProgram
import workout.fitness.health.retrofit.models.ProgramsDTO
import workout.fitness.health.retrofit.models.WorkoutPlan

class WorkoutPlanListFragment : BaseListFragment(), ProgramsAdapter.ProgramListener {

    val tagName = WorkoutPlanListFragment::class.java.simpleName

    private var program: WorkoutProgram? = null
    var adapter = ProgramsAdapter(this)
        private set
    private var programs:List<ProgramsDTO> = ArrayList()
    private var programCache = HashMap<String, DoneProgramDay>()

    override fun onProgramClick(model: WorkoutPlan, program: WorkoutProgram) {
        // Opening a day navigates to the workout plan screen with arguments built by
        // WorkoutPlanFragment.createArgs.
        activityNavigator?.navigate(NavigationHost.Screen.WORKOUT_PLAN, WorkoutPlanFragment.createArgs(model, program))
    }

    override fun onBackClick() {
        goBack()
    }

    override val layoutResId: Int get() = R.layout.fragment_list_with_button

    override fun createAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder> {
        return adapter
    }

    override fun createListView(): RecyclerView {
        return requireView().findViewById<RecyclerView>(R.id.recycler_list)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates the same layout that layoutResId reports, without attaching it to the
        // container.
        return inflater.inflate(R.layout.fragment_list_with_button, container, false)
    }

    private fun openCurrentWorkout(){

       // If the adapter's data has no current workout, the button does nothing.
       adapter.programData.getCurrentWorkout()?.let {
           onProgramClick(it, adapter.programData.program)
       }
    }

    override fun onDataLoaded() {
        super.onDataLoaded()
        // Without a program nothing can be loaded, so the screen closes instead of wiring the
        // button.
        if (isProgramMissing()) {
            goBack()
            return
        }
        requireView().findViewById<Button>(R.id.btn_start).setOnClickListener{openCurrentWorkout()}
    }

    override  fun onArgumentsPresent() {
        super.onArgumentsPresent()
        // Resets the subscriptions before subscribing again, so loading starts over for the newly
        // read program.
        resetSubscriptions()
        subscribeToUpdates()

    }

    fun isProgramMissing() = program == null
    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)
        // Cleared first, so a null bundle, a missing key or a failed cast all leave the program
        // null. The cast exception is caught and printed.
        program = null
        if (bundle != null) {
            try {
                program = bundle.getSerializable("param1") as WorkoutProgram?
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun subscribeToUpdates() {
        super.subscribeToUpdates()
        loadPrograms()
    }

    fun loadPrograms(){
        // With no program the call returns without subscribing.
        val selected = program?:return
        // Fetches on io and delivers on the main thread. On failure it logs and leaves the screen.
        subscriptions.add(dataProvider.service.fetchPrograms(selected.source)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    this.programs = it
                    bindPrograms(selected, it)
                },{
                    Log.w(tagName, it)
                    goBack()
                }))

    }

    /**
     * The second stage reads the done days for program.programName on io. It builds a holder with
     * mutable copies of both lists, then assigns it to the adapter on the main thread. Errors show
     * the message and go back.
     */
    fun bindPrograms(program: WorkoutProgram, data: List<ProgramsDTO>) {
        subscriptions.add(
                dataProvider.database
                        .getDoneProgramDayDao()
                        .findDoneProgramDays(program.programName)
                            .subscribeOn(Schedulers.io())
                        .map {result->
                            ProgramDataHolder(program, data.toMutableList(), result.toMutableList())
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            adapter.programData = it
                        },
                        {
                            Log.w(tagName, it)
                            showMessage(it.localizedMessage)
                            goBack()
                        }))
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
