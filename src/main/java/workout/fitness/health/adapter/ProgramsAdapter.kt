/*
 * Draws a program's progress as a header row followed by one row per week. Position 0 is always
 * the header, and row p shows week p - 1, so every week lookup subtracts one. Assigning
 * programData refreshes the whole list. Day clicks inside a week row are turned into that week's
 * workout plan and sent to a weakly held listener.
 */
package workout.fitness.health.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import com.bumptech.glide.Glide
import java.lang.ref.WeakReference
import workout.fitness.health.R
import workout.fitness.health.fragments.ProgramDataHolder
import workout.fitness.health.model.WorkoutProgram
import workout.fitness.health.retrofit.models.WorkoutPlan
import workout.fitness.health.views.ViewDayOfProgramIndicator
import workout.fitness.health.views.ViewDaysLeftProgress
import workout.fitness.health.views.ViewWeekProgress

class ProgramsAdapter(listener : ProgramListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val TAG: String = ProgramsAdapter::class.java.simpleName
    private var headerViewType = 0
    private val programViewType = 1
    val listenerRef = WeakReference(listener)
    /**
     * Assigning a new holder triggers notifyDataSetChanged, so callers only need to set this
     * property.
     */
    var programData : ProgramDataHolder = ProgramDataHolder.createEmpty()
        set(newData){field = newData; notifyDataSetChanged()}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):RecyclerView.ViewHolder {
        if(viewType == headerViewType){
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_program_header,parent,false)
            return ProgramHeaderViewHolder(view)
        }else if(viewType == programViewType){
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_program_item,parent,false)
            return ProgramItemViewHolder(view)
        }else{
            throw RuntimeException("there is no type that matches the type $viewType" +
                    " + make sure your using types correctly")
        }
    }

    override fun getItemCount(): Int {
       if(programData.weeks.isNotEmpty()){
           // One header plus one row per week; 4 weeks give 5 rows, and no weeks give no rows, not
           // even the header.
           return programData.weeks.size+1
       }else{
           return 0
       }
    }

    override fun getItemViewType(position: Int): Int {
        if(position == 0){
            return headerViewType
        }
        return  programViewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is  ProgramHeaderViewHolder){
            holder.bind()
        }else if(holder is ProgramItemViewHolder){
            holder.bindWeek(position)
        }
    }

    inner class ProgramHeaderViewHolder(headerView :View ) : RecyclerView.ViewHolder(headerView){
        private val logoImage : ImageView = headerView.findViewById(R.id.img_logo)
        private val backButton : ImageButton = headerView.findViewById(R.id.btn_back)
        private val daysLeftProgress :ViewDaysLeftProgress = headerView.findViewById(R.id.view_days_left_progress)

        init {
            backButton.setOnClickListener{listenerRef.get()?.onBackClick()}
        }

        fun bind(){
            Glide.with(logoImage.getContext()).load(programData.program.getImageUrl()).into(logoImage)
            // Compares the program's completedCount with the fixed cycleLength of
            // ProgramDataHolder.
            daysLeftProgress.updateProgress(programData.completedCount, ProgramDataHolder.cycleLength)
        }

    }

    inner class ProgramItemViewHolder(private val programView: View) : RecyclerView.ViewHolder(programView),ViewDayOfProgramIndicator.OnDayClickListener{

        private val weekProgress :ViewWeekProgress = programView.findViewById(R.id.view_week_progress)

        init {
            weekProgress.setListener(this)
        }

        override fun onDayClicked(day: Int) {
            // Row index minus one selects the week, and the 1-based day minus one selects the
            // workout; row 2, day 3 gives weeks[1].workouts[2]. getOrNull ignores indexes out of
            // range, including those produced by NO_POSITION.
            programData.weeks.getOrNull(adapterPosition-1)?.workouts
                    ?.getOrNull(day-1)?.let { listenerRef.get()?.onProgramClick(it ,programData.program) }
        }

        fun bindWeek(position: Int){
            // Passes the 0-based week index for the completed days, plus the raw position, which
            // equals the 1-based week number because the header takes position 0.
            weekProgress.updateProgress(programData.getCompletedDaysInWeek(position-1),position)
        }

    }

    interface ProgramListener {
        fun onBackClick()
        fun onProgramClick(workoutPlan: WorkoutPlan, program :WorkoutProgram)
    }
}
