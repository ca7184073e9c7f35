/*
 * Supplies WorkoutExercise rows to MessageAdapter through the getData and createContentHolder
 * overrides, and binds only rows whose holder is an ExerciseListViewHolder. Each holder hands the
 * adapter's current CompositeDisposable to its exercise view as its bag. Subscriptions made while
 * binding are therefore disposed together when the adapter is detached from a RecyclerView, after
 * which a fresh container serves new holders. Row taps report the position, not the item, to a
 * weakly held listener.
 */
package workout.fitness.health.adapter

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.reactivex.disposables.CompositeDisposable
import java.lang.ref.WeakReference
import workout.fitness.health.R
import workout.fitness.health.model.WorkoutExercise
import workout.fitness.health.stats.UiUtils
import workout.fitness.health.views.ViewExerciseForListItem

class ExerciseListAdapter(listener: OnItemClickListener, messageRes: Int) :
    MessageAdapter(messageRes) {
    private var items: MutableList<WorkoutExercise>
    /**
     * One subscription container shared by every row's exercise view. It is disposed when the
     * adapter leaves the RecyclerView and replaced for the rows of the next one.
     */
    var disposables: CompositeDisposable
    private val listenerRef: WeakReference<OnItemClickListener>

    init {
        items = mutableListOf()
        disposables = CompositeDisposable()
        listenerRef = WeakReference(listener)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        UiUtils.dispose(disposables)
        // A disposed CompositeDisposable disposes anything added to it at once, so holders created
        // after reattachment need this new container.
        disposables = CompositeDisposable()
    }

    override fun createContentHolder(viewGroup: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.list_item_exercise, viewGroup, false)
        return ExerciseListViewHolder(view)
    }

    override fun getData(): MutableList<WorkoutExercise> {
        return items
    }

    fun setItems(newData: MutableList<WorkoutExercise>) {
        items = newData
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ExerciseListViewHolder) {
            holder.bind(position)
        }
    }


    inner class ExerciseListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        private val exerciseView: ViewExerciseForListItem = itemView.findViewById(R.id.view_exercise_for_list)
        private val background: ConstraintLayout = itemView.findViewById(R.id.view_background)

        init {
            background.setOnClickListener(this)
            exerciseView.bag = disposables
        }

        override fun onClick(view: View) {
            val itemPosition = adapterPosition
            // Drops taps while the position is NO_POSITION or past the end of a replaced list.
            items.getOrNull(itemPosition) ?: return
            listenerRef.get()?.onItemClick(itemPosition)
        }

        fun bind(position: Int) {
            // Clearing first keeps content from the row's previous exercise out of the recycled
            // view.
            exerciseView.clearViews()
            exerciseView.bindExercise(items[position])
        }

    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }
}
