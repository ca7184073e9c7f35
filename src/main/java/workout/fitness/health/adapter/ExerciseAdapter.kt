/*
 * Lists exercise and localized-field pairs in a RecyclerView and reports the pair the user picks.
 * Each row binds its pair to a ViewExerciseForListItem with repetitions hidden. A tap on the row
 * or on its add button looks up the row's current adapter position and passes that pair to the
 * listener. The listener is held weakly, so the adapter never keeps it alive, and clicks that
 * arrive after it is collected are dropped.
 */
package workout.fitness.health.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import java.lang.ref.WeakReference
import workout.fitness.health.R
import workout.fitness.health.retrofit.models.ExerciseDTO
import workout.fitness.health.retrofit.models.ExerciseLocalizedFieldsDTO
import workout.fitness.health.views.ViewExerciseForListItem

class ExerciseAdapter : RecyclerView.Adapter<ExerciseAdapter.ExerciseViewHolder>() {

    private var items: MutableList<Pair<ExerciseDTO, ExerciseLocalizedFieldsDTO>>
    private var listenerRef: WeakReference<OnExerciseSelectedListener>?

    init {
        items = mutableListOf()

        listenerRef = null
    }

    fun setItems(newData: MutableList<Pair<ExerciseDTO, ExerciseLocalizedFieldsDTO>>) {
        // The caller's list is kept by reference, so changes made to it from outside show only
        // after another notify.
        items = newData
        notifyDataSetChanged()
    }

    fun setOnExerciseSelectedListener(listener: OnExerciseSelectedListener) {
        listenerRef = WeakReference(listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): ExerciseViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.list_item_exercise_in_buildlist,
            parent, false
        )
        return ExerciseViewHolder(view)
    }

    override fun onBindViewHolder(holder: ExerciseViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class ExerciseViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

        private val addButton: ImageButton
        private val exerciseView: ViewExerciseForListItem

        init {
            this.addButton = view.findViewById<View>(R.id.btn_add_exercise_to_list) as ImageButton
            this.exerciseView =
                view.findViewById<View>(R.id.view_exercise_in_buildlist) as ViewExerciseForListItem

            addButton.setColorFilter(addButton.context.resources.getColor(R.color.colorAccent))
            view.setOnClickListener { onAddClicked() }
            addButton.setOnClickListener { onAddClicked() }
            // Repetitions are hidden once per holder, and bind does not show them again.
            exerciseView.hideRepetitions()
        }

        fun onAddClicked() {
            // getOrNull gives null for NO_POSITION (-1), which is seen while a row is being
            // removed or before layout, and for positions past a replaced shorter list, so such
            // taps are ignored.
            val item = items.getOrNull(adapterPosition) ?: return
            listenerRef?.get()?.onExerciseSelected(item)
        }

        fun bind(itemPair: Pair<ExerciseDTO, ExerciseLocalizedFieldsDTO>) {
            exerciseView.bindPair(itemPair)
        }

    }

    interface OnExerciseSelectedListener {
        fun onExerciseSelected(exercisePair: Pair<ExerciseDTO, ExerciseLocalizedFieldsDTO>)
    }

}
