/*
 * Lists saved workouts with their name and exercise count, or a single message row when there are
 * none. hasWorkouts decides both the item count and the view type for the whole list, so message
 * and workout rows never appear together. A row click reads its workout from the view tag set in
 * bind. The edit button instead looks the workout up by adapterPosition. Both are passed to a
 * weakly held listener and are dropped once it has been collected.
 */
package workout.fitness.health.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import java.lang.ref.WeakReference
import java.util.ArrayList
import workout.fitness.health.R
import workout.fitness.health.database.dao.WorkoutWithExercises
import workout.fitness.health.stats.ListUtils

class MyWorkoutsAdapter(listener : MyWorkoutListener ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val TAG = MyWorkoutsAdapter::class.java.simpleName
    private var workouts : List<WorkoutWithExercises> = ArrayList<WorkoutWithExercises>()
    private val listenerRef = WeakReference(listener)
    /**
     * onCreateViewHolder accepts only these two type values and throws for any other.
     */
    private val messageViewType = 1
    private var workoutViewType = 0

    /**
     * A single listener shared by every row; a tag that is not a WorkoutWithExercises makes the
     * click do nothing.
     */
    private val itemClickListener = View.OnClickListener {
        val workout = it.tag as? WorkoutWithExercises
        if(workout != null){
            listenerRef.get()?.onWorkoutClicked(workout)
        }
    }

    fun setWorkouts(newData : List<WorkoutWithExercises>){
        workouts = newData
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if(viewType == workoutViewType){
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_my_workout, parent, false)
            return MyWorkoutViewHolder(view)
        }else if(viewType == messageViewType) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_message,parent, false)
            return MessageViewHolder(view)
        }else{
            throw RuntimeException("there is no type that matches the type $viewType" +
                    " + make sure your using types correctly")
        }
    }

    override fun getItemCount(): Int {
        // An empty list still yields one row, the message; for example, 0 workouts gives a count
        // of 1.
        return if(hasWorkouts()){
            workouts.size
        }else{
            1
        }
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
       if( holder is MyWorkoutViewHolder){
           val item = workouts[position]
           holder.bind(item)
       }
    }

    /**
     * Every position gets the same type, because the choice depends on the whole list rather than
     * on the position.
     */
    override fun getItemViewType(position: Int) = if(hasWorkouts()) workoutViewType else messageViewType

    private fun hasWorkouts() = ListUtils.isNotEmpty(workouts)

    inner class MyWorkoutViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView){

        private val editButton : ImageButton
        private val nameText : TextView
        private val exerciseCountText : TextView
        init {
            editButton = itemView.findViewById(R.id.btn_edit)
            nameText = itemView.findViewById(R.id.txt_name)
            exerciseCountText = itemView.findViewById(R.id.txt_number_of_exercises)
            editButton.setColorFilter(itemView.context.resources.getColor(R.color.grey_material))
        }

        fun bind(item :WorkoutWithExercises){
            // The tag is refreshed on every bind, so a recycled row reports its current workout
            // rather than the one it showed before.
            itemView.tag = item
            itemView.setOnClickListener(itemClickListener)
            nameText.text = item.workout.name
            // A workout whose name is empty shows the placeholder string instead of a blank line.
            if(nameText.text == ""){
                nameText.text = nameText.context.getString(R.string.my_workout_list_my_workout_without_name)
            }
            // The exercise count is formatted into the string resource, for example 3 exercises
            // fills that template with 3.
            exerciseCountText.text = exerciseCountText.context.getString(R.string.my_workout_list_exercises_in_workout,item.exercises.size)
            editButton.setOnClickListener{ view ->
                workouts.getOrNull(adapterPosition)?.let{listenerRef.get()?.onEditClicked(view, it)}
            }
        }
    }

    inner class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val messageText : TextView
        init {
            messageText = itemView.findViewById<View>(R.id.txt_message) as TextView
            // The message is fixed when the holder is created, so it is not bound again by
            // onBindViewHolder.
            messageText.setText(R.string.no_data_my_workouts)
        }
    }

    interface MyWorkoutListener{
        fun onWorkoutClicked(workout : WorkoutWithExercises)
        fun onEditClicked(view: View, workout :WorkoutWithExercises)
    }
}
