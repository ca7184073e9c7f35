/*
 * Shows one workout plan's exercises in a RecyclerView, with a single header row at adapter
 * position 0, so each exercise row maps to list index position minus one. setData swaps in a new
 * list and plan, clears the loading flag and redraws everything. showLoading sets the flag and
 * redraws only the header, which then leaves its count blank until the next setData. Clicks go out
 * through ExercisesListener: the header's back button, and taps on an exercise row's background,
 * which are reported with the list index. Exercise row views share one CompositeDisposable that is
 * disposed and replaced when the adapter leaves its RecyclerView.
 */
package workout.fitness.health.adapter

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import io.reactivex.disposables.CompositeDisposable
import workout.fitness.health.R
import workout.fitness.health.model.WorkoutExercise
import workout.fitness.health.retrofit.models.WorkoutPlan
import workout.fitness.health.stats.ListUtils
import workout.fitness.health.stats.UiUtils
import workout.fitness.health.views.ViewExerciseForListItem
import workout.fitness.health.views.ViewLevelIndicator

/**
 * AdapterController for exercises list
 */
class ExercisesAdapter(private val listener: ExercisesListener,
                       private var workoutPlan: WorkoutPlan, dataList: List<WorkoutExercise>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val tag = ExercisesAdapter::class.java.simpleName
    /**
     * getItemViewType returns headerType only for position 0, and onCreateViewHolder switches on
     * these values, so the two constants must stay distinct.
     */
    private val headerType = 1
    private val exerciseType = 0

    private var exercises: List<WorkoutExercise> = dataList
    private var loading = false

    /**
     * Each ExerciseViewHolder takes this reference once, when it is created, so holders built
     * before a replacement keep the earlier bag.
     */
    var disposables = CompositeDisposable()
        private set

    interface ExercisesListener {
        fun onBackClicked()
        fun onExerciseClicked(e: WorkoutExercise, pos: Int)
    }

    fun isLoading(): Boolean {
        return loading
    }

    fun setData(dataList: List<WorkoutExercise>, plan: WorkoutPlan) {
        this.loading = false
        this.exercises = dataList
        this.workoutPlan = plan
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // The extra row is the header: 5 exercises give 6 rows, and an empty list still gives 1
        // row, so the header is always shown.
        return exercises.size + 1
    }

    /**
     * Takes a list index, not an adapter position; callers subtract one for the header before
     * calling.
     */
    fun getExercise(position: Int): WorkoutExercise? {
        return if (ListUtils.isInvalidIndex(exercises, position)) {
            null
        } else exercises[position]
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            headerType
        } else {
            exerciseType
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Exercise holders get the list index, so adapter position 3 binds exercises[2], while the
        // header binds from adapter state alone.
        when (holder) {
            is ExerciseViewHolder -> holder.bind(position - 1)
            is PlanHeaderViewHolder -> holder.bind()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            exerciseType -> {
                val root = LayoutInflater.from(parent.context)
                        .inflate(R.layout.list_item_exercise, parent, false)

                return ExerciseViewHolder(root)
            }
            headerType -> {
                val root = LayoutInflater.from(parent.context)
                        .inflate(R.layout.list_item_workout_plan_header, parent, false)

                return PlanHeaderViewHolder(root)
            }
            else -> throw RuntimeException("there is no type that matches the type " +
                    viewType + " + make sure your using types correctly")
        }
    }

    /**
     * Only row 0 is refreshed; exercise rows keep showing the old list until setData replaces it.
     */
    fun showLoading() {
        this.loading = true
        notifyItemChanged(0)
    }

    inner class ExerciseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        private val exerciseView: ViewExerciseForListItem =
                itemView.findViewById(R.id.view_exercise_for_list)
        private val backgroundLayout: ConstraintLayout = itemView.findViewById(R.id.view_background)

        init {
            backgroundLayout.setOnClickListener(this)
            // The view gets whichever bag the adapter holds right now; a later swap in
            // onDetachedFromRecyclerView does not reach this holder.
            exerciseView.bag = disposables
        }

        override fun onClick(view: View) {
            // Converts the holder's current adapter position to a list index; the null check below
            // drops clicks whose index does not resolve to an exercise.
            val position = adapterPosition - 1
            val exercise = getExercise(position)

            if (exercise != null) {
                listener.onExerciseClicked(exercise, position)
            }
        }

        fun bind(position: Int) {
            // Cleared first so a recycled row does not keep the previous exercise when the index
            // does not resolve.
            exerciseView.clearViews()

            val exercise = getExercise(position)
            if (exercise != null) {
                exerciseView.bindExercise(exercise)
            }
        }
    }

    inner class PlanHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val logoImage: ImageView = itemView.findViewById(R.id.img_logo)
        private val amountText: TextView =
                itemView.findViewById(R.id.txt_exercises_amount)
        private val levelIndicator: ViewLevelIndicator =
                itemView.findViewById(R.id.level_indicator)
        private val backButton: ImageButton =
                itemView.findViewById(R.id.btn_back)

        init {
            backButton.setOnClickListener {
                listener.onBackClicked()
            }
        }

        fun bind() {
            resetAmount()

            // While loading, the count stays blank and the image and level indicator keep whatever
            // they last showed.
            if (isLoading()) {
                return
            }

            val amount = exercises.size.toString()
            amountText.text = amount

            Glide.with(logoImage.context)
                    .load(workoutPlan.imageUrl)
                    .into(logoImage)

            levelIndicator.level = workoutPlan.difficultyLevel
        }

        private fun resetAmount() {
            amountText.text = null
        }
    }

    /**
     * The shared bag is disposed here and replaced, so rows created after a reattach hand their
     * work to a live bag.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        UiUtils.dispose(disposables)
        disposables = CompositeDisposable()
    }
}
