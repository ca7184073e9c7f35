/*
 * Backs a reorderable list of the exercises in one workout and pairs each WorkoutExercise with
 * remote exercise details looked up by its exerciseName. Rows come from createContentHolder and
 * are bound in onBindViewHolder. A touch on a row's drag handle passes that holder to the drag
 * listener, and item-touch callbacks then reorder or remove entries through onItemMoved and
 * onItemDismissed. Click callbacks look up the exercise by adapterPosition when the click happens,
 * so they follow rows that have moved since they were bound. Both listeners are held weakly, so
 * their callbacks are skipped once a listener has been collected.
 */
package workout.fitness.health.adapter

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.HashMap
import workout.fitness.health.R
import workout.fitness.health.database.entities.WorkoutExercise
import workout.fitness.health.itemtouch.ItemTouchAdapter
import workout.fitness.health.itemtouch.ViewHolderSelectionListener
import workout.fitness.health.retrofit.models.ExerciseDTO
import workout.fitness.health.retrofit.models.ExerciseLocalizedFieldsDTO
import workout.fitness.health.stats.UiUtils
import workout.fitness.health.views.ViewExerciseForListItem

class ExerciseInWorkoutAdapter(dragListener: ViewHolderSelectionListener, listener :ExerciseActionListener, messageRes: Int) : MessageAdapter(messageRes), ItemTouchAdapter {

    /**
     * setExercises stores the caller's list without copying it, so swaps and removals made here
     * also change that list.
     */
    private  var exercises : MutableList<WorkoutExercise> = mutableListOf<WorkoutExercise>()
    /**
     * Keyed by WorkoutExercise.exerciseName; a name with no entry binds its row with null details.
     */
    private var exerciseMap : HashMap<String, Pair<ExerciseDTO, ExerciseLocalizedFieldsDTO>> = hashMapOf()
    /**
     * Shared by every row's exercise view and disposed together when the adapter leaves its
     * RecyclerView, then replaced for the rows of the next one.
     */
    var disposables= io.reactivex.disposables.CompositeDisposable()
    private val listenerRef = WeakReference(listener)
    private val dragListenerRef = WeakReference(dragListener)

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        UiUtils.dispose(disposables)
        disposables = io.reactivex.disposables.CompositeDisposable()
    }

    override fun onItemMoved(fromPosition: Int, toPosition: Int): Boolean {
        // Swaps the two entries rather than shifting everything between them; for a one-step drag
        // from 2 to 3 both give the same order.
        Collections.swap(exercises, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition)
      return true
    }

    override fun onItemDismissed(position: Int) {
        // The empty-list message row has no exercise behind it, so it is redrawn, not removed.
        if (exercises.isEmpty()) {
            notifyItemChanged(position)
            return
        }
        // Removes from the same list instance the caller passed to setExercises.
        exercises.removeAt(position)
        notifyItemRemoved(position)
    }

    override fun createContentHolder(parent: ViewGroup): RecyclerView.ViewHolder {
            val view =LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_exercise_in_my_workout, parent, false)
            return  ExerciseViewHolder(view)
    }

    fun setExercises(newData : MutableList<WorkoutExercise>){
        exercises = newData
        notifyDataSetChanged()
    }

    fun setExerciseMap(newData : HashMap<String, Pair<ExerciseDTO, ExerciseLocalizedFieldsDTO>>){
        exerciseMap = newData
        notifyDataSetChanged()
    }

    override fun getData(): List<Any> {
        return exercises
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ExerciseViewHolder) {
            // Only content rows reach this line, and their position indexes exercises directly.
            holder.bind(exercises.get(position))
        }
    }

    inner class ExerciseViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        private val editOrderButton: ImageButton
        private val deleteButton :ImageButton
        private val exerciseView :ViewExerciseForListItem

        init {
            editOrderButton = itemView.findViewById(R.id.btn_edit_order)
            deleteButton = itemView.findViewById(R.id.btn_delete)
            exerciseView = itemView.findViewById(R.id.view_exercise_in_buildlist)
            // Each holder takes the bag that is current when it is created.
            exerciseView.bag = disposables
            deleteButton.setColorFilter(Color.LTGRAY)
            editOrderButton.setColorFilter(Color.LTGRAY)
            // While a row is being removed, adapterPosition can be RecyclerView.NO_POSITION (-1);
            // getOrNull then yields null and the click is ignored.
            deleteButton.setOnClickListener{_-> exercises.getOrNull(adapterPosition)?.let { listenerRef.get()?.onDeleteExercise(it)} }
            editOrderButton.setOnTouchListener{_, event->
                if(event.action == MotionEvent.ACTION_DOWN){
                    dragListenerRef.get()?.onItemSelected(this)
                }
                // Returning false leaves the touch unconsumed, so the button's normal touch
                // handling still runs after the drag starts.
                return@setOnTouchListener false
            }
            itemView.setOnClickListener{exercises.getOrNull(adapterPosition)?.let { listenerRef.get()?.onExerciseClicked(it)}}
        }

        fun bind(item : WorkoutExercise){
           // The map lookup may be null, and bindRecord receives it unchanged.
           exerciseView.bindRecord(item, exerciseMap.get(item.exerciseName))
        }
    }

    interface ExerciseActionListener{
        fun onDeleteExercise(exercise : WorkoutExercise)
        fun onExerciseClicked(exercise : WorkoutExercise)
    }

}
