/*
 * Flattens a list of workout blocks into one RecyclerView list, in which each block adds a header
 * row followed by one row per workout plan. itemAt maps an adapter position to a SectionIndex
 * holding the block number and plan index, with -1 marking the header, and view type, binding and
 * clicks all go through that mapping. Plans in blocks flagged isProgram get a program row with a
 * days-spent progress view fed from progressMap. Other plans get a row showing duration, calories
 * and a premium badge. setBlocks and setProgress each replace their data and redraw the whole
 * list.
 */
package workout.fitness.health.adapter

import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import workout.fitness.health.R
import workout.fitness.health.fragments.ProgramDataHolder
import workout.fitness.health.model.SectionIndex
import workout.fitness.health.retrofit.models.WorkoutPlan
import workout.fitness.health.retrofit.models.WorkoutsBlockDTO
import workout.fitness.health.stats.ListUtils
import workout.fitness.health.stats.UiUtils
import workout.fitness.health.views.ViewDaysLeftProgress
import workout.fitness.health.views.ViewLevelIndicator

/**
 * AdapterController for workout screens
 */
class WorkoutBlockAdapter(private val listener: OnBlockClickListener) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val tag = WorkoutBlockAdapter::class.java.simpleName
    private val blockItemType = 0
    private val programItemType = 1
    private val headerType = 2

    private val maxItems = 250

    private var blocks: List<WorkoutsBlockDTO> = ArrayList()
    /**
     * Keyed by plan name; plans missing from the map are shown as 0 days spent.
     */
    private var progressMap = HashMap<String, Int>()

    interface OnBlockClickListener {
        fun onPlanClicked(plan: WorkoutPlan)
        fun onProgramClicked(plan: WorkoutPlan, block: WorkoutsBlockDTO)
    }

    fun setBlocks(data: List<WorkoutsBlockDTO>) {
        this.blocks = data
        notifyDataSetChanged()
    }

    fun setProgress(newProgress: HashMap<String, Int>) {
        this.progressMap = newProgress
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            blockItemType -> {
                val root = LayoutInflater.from(parent.context)
                        .inflate(R.layout.list_item_workout_block_item, parent, false)

                return WorkoutViewHolder(root)
            }
            programItemType -> {
                val root = LayoutInflater.from(parent.context)
                        .inflate(R.layout.list_item_workout_block_program_item, parent, false)

                return ProgramViewHolder(root)
            }
            headerType -> {
                val root = LayoutInflater.from(parent.context)
                        .inflate(R.layout.list_item_block_header, parent, false)
                return HeaderViewHolder(root)
            }
            else -> throw RuntimeException("there is no type that matches the type " +
                    viewType + " + make sure your using types correctly")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Positions past the end of the flattened list give null, and the holder is left as it
        // was.
        val sectionIndex = itemAt(position)
        sectionIndex?.let {
            when (holder) {
                is HeaderViewHolder -> holder.bind(it)
                is WorkoutViewHolder -> holder.bind(it)
                is ProgramViewHolder -> holder.bind(it)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Headers win first; plan rows then take the program or block layout from their block's
        // isProgram flag.
        if (isHeader(position)) {
            return headerType
        } else {
            val sectionIndex = itemAt(position)
            if (sectionIndex != null) {
                val block = blockAt(sectionIndex.section)

                return if (block != null) {
                    // A section with no matching block falls back to blockItemType.
                    if (block.isProgram) programItemType else blockItemType
                } else blockItemType
            }
        }

        return blockItemType
    }

    override fun getItemCount(): Int {
        return countItems()
    }

    private fun isHeader(position: Int): Boolean {
        val sectionIndex = itemAt(position)

        return if (sectionIndex != null) {
            // -1 is the header marker produced by itemAt.
            sectionIndex.index == -1
        } else false
    }

    private fun planAt(position: Int): WorkoutPlan? {
        val sectionIndex = itemAt(position)
        return if (sectionIndex != null) {
            findPlan(sectionIndex)
        } else null
    }

    /**
     * Resolves a SectionIndex to a plan, returning null when the block is missing or
     * ListUtils.isInvalidIndex rejects the index.
     */
    private fun findPlan(sectionIndex: SectionIndex): WorkoutPlan? {
        val block = blockAt(sectionIndex.section)
        return if (block != null) {
            if (ListUtils.isInvalidIndex(block.workouts, sectionIndex.index)) {
                null
            } else {
                block.workouts[sectionIndex.index]
            }
        } else {
            null
        }
    }

    private fun blockAt(index: Int): WorkoutsBlockDTO? {
        // Bounds check, so negative or too-large section numbers give null instead of throwing.
        return if (blocks.size > index && index >= 0) {
            blocks[index]
        } else null
    }

    fun countItems(): Int {
        // One header row per block plus its workouts: blocks with 3 and 2 workouts give 1+3+1+2 =
        // 7 rows.
        var count = 0
        blocks.forEach { block ->
            count++
            count += block.workouts.size
        }
        return count
    }

    /**
     * Walks the blocks, keeping count as the position of the current block's first row. With
     * blocks of 3 and 2 workouts, position 0 gives (0,-1), 1 to 3 give (0,0) to (0,2), 4 gives
     * (1,-1), 5 and 6 give (1,0) and (1,1), and 7 matches nothing and returns null.
     */
    private fun itemAt(position: Int): SectionIndex? {
        var count = 0
        blocks.forEachIndexed { section, block ->
            if (position == count) {
                // forEachIndexed is inline, so this return ends itemAt itself, not just the
                // lambda.
                return SectionIndex(section, -1)
            } else {
                count++
            }

            val childrenCount = block.workouts.size

            if (position < count + childrenCount) {
                return SectionIndex(section, position - count)
            } else {
                count += childrenCount
            }
        }

        return null
    }

    inner class WorkoutViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        private val artImage: ImageView = itemView.findViewById(R.id.img_art)
        private val titleText: TextView = itemView.findViewById(R.id.txt_title)
        private val lastTimeText: TextView = itemView.findViewById(R.id.txt_last_time)
        private val paramsText: TextView = itemView.findViewById(R.id.txt_params)
        private val premiumIcon: ImageView = itemView.findViewById(R.id.img_premium)
        private val levelIndicator: ViewLevelIndicator = itemView.findViewById(R.id.level_indicator)

        init {
            // The last-time line is hidden once, at creation, and bind never shows it again.
            lastTimeText.visibility = View.GONE
            premiumIcon.setColorFilter(premiumIcon.context.resources.getColor(R.color.gold))
            // Only the art image reacts to taps in this row, not the whole row.
            artImage.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // Recomputes the plan from the current adapter position at tap time, so the click
            // follows the data now in the list.
            val plan = planAt(adapterPosition)

            if (plan != null) {
                listener.onPlanClicked(plan)
            }
        }


        private fun resetViews() {
            artImage.setImageBitmap(null)
            titleText.text = ""
            lastTimeText.text = ""
        }

        fun bind(position: SectionIndex) {
            // Image, title and last-time text are cleared before the lookup, so an unresolved plan
            // leaves a blank row rather than stale content.
            resetViews()
            val plan = findPlan(position) ?: return

            plan.let { block ->
                bindParams(block)
                UiUtils.setVisible(premiumIcon, block.isPremium())

                loadImage(artImage, block.imageUrl)
                titleText.text = block.name
                levelIndicator.level = block.difficultyLevel
            }
        }

        private fun bindParams(plan: WorkoutPlan) {
            // Picks the text by which values are zero: both zero leave it empty, and only one
            // nonzero shows that one template. For example, duration 30 with calories 0f shows
            // only the duration template, while both nonzero are combined through
            // template_workout_params.
            if (plan.duration == 0 && plan.calories == 0f) {
                paramsText.text = null
            } else if (plan.duration == 0) {
                val calories = paramsText.context.getString(R.string.template_kcalories, plan.calories)
                paramsText.text = calories
            } else if (plan.calories == 0f) {
                val duration = paramsText.context.getString(R.string.template_workout_duration,
                        plan.duration)
                paramsText.text = duration
            } else {
                val calories = paramsText.context.getString(R.string.template_kcalories, plan.calories)
                val time = paramsText.context.getString(R.string.template_workout_duration,
                        plan.duration)
                paramsText.text = paramsText.context.getString(R.string.template_workout_params, calories, time)
            }
        }

        fun loadImage(view: ImageView, url: String) {
            // Glide loads the parsed Uri straight into the view passed in.
            val uri = Uri.parse(url)
            if (uri != null) {
                Glide.with(view.context)
                        .asDrawable()
                        .load(uri)
                        .into(view)
            }
        }
    }

    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleText: TextView = itemView.findViewById(R.id.txt_header_title)

        init {
            titleText.text = ""
        }

        private fun resetViews() {
            titleText.text = ""
        }

        fun bind(position: SectionIndex) {
            resetViews()
            val block = blockAt(position.section)

            block?.let {
                titleText.text = it.name
            }
        }
    }

    inner class ProgramViewHolder(private val programView: View) : RecyclerView.ViewHolder(programView) {

        private val artImage: ImageView = programView.findViewById(R.id.img_art)
        private val titleText: TextView = programView.findViewById(R.id.txt_title)
        private val programNameText: TextView = programView.findViewById(R.id.txt_program_name)
        private val premiumIcon: ImageView = itemView.findViewById(R.id.img_premium)
        private val daysLeftProgress: ViewDaysLeftProgress = programView.findViewById(R.id.view_days_left_progress)

        init {
            premiumIcon.setColorFilter(premiumIcon.context.resources.getColor(R.color.gold))

            // The whole row is clickable, and the callback fires only when both the plan and its
            // block resolve from the current position.
            programView.setOnClickListener {
                val sectionIndex = itemAt(adapterPosition)
                if (sectionIndex != null) {
                    val plan = findPlan(sectionIndex)

                    if (plan != null) {
                        val block = blockAt(sectionIndex.section)
                        block?.let {
                            listener.onProgramClicked(plan, block)
                        }
                    }
                }
            }
        }

        private fun resetViews() {
            artImage.setImageBitmap(null)
            titleText.text = ""
            programNameText.text = ""
        }

        fun bind(position: SectionIndex) {
            resetViews()
            // The return skips all binding when the plan does not resolve, leaving the reset views
            // empty.
            val plan = findPlan(position) ?: return

            plan.let { block ->
                UiUtils.setVisible(premiumIcon, block.isPremium())

                loadImage(artImage, block.imageUrl)
                titleText.text = block.name

                val workoutPlan = blockAt(position.section)
                workoutPlan?.let {
                    programNameText.text = it.name

                    // Progress is looked up by plan name, not block name; an absent name counts as
                    // 0 days.
                    val daysSpent = progressMap[plan.name] ?: 0
                    // The days spent are drawn against ProgramDataHolder.cycleLength as the full
                    // cycle.
                    daysLeftProgress.updateProgress(daysSpent, ProgramDataHolder.cycleLength)
                }
            }
        }

        fun loadImage(view: ImageView, url: String) {
            val uri = Uri.parse(url)
            if (uri != null) {
                Glide.with(view.context)
                        .asDrawable()
                        .load(uri)
                        .into(view)

            }
        }
    }

}
