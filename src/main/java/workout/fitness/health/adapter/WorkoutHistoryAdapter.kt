/*
 * Lays out a history screen in one RecyclerView. Position 0 is a calendar, followed by weekly
 * sections made of a header plus one row per WorkoutRecord, then an expand/collapse button when
 * there are more than four workouts, and a weight table as the last row. setWorkouts recomputes
 * totalCount, totalExerciseCount and collapseIndex, which getItemCount, getItemViewType and
 * getExpandPosition then read. getPositionInfo turns a position, with the calendar row subtracted,
 * into a week and an index inside it, where -1 means the header. Holders read adapter state
 * directly as inner classes, and calendar date picks are passed on to the listener.
 */
package workout.fitness.health.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import java.util.Calendar
import java.util.Date
import workout.fitness.health.R
import workout.fitness.health.database.entities.WorkoutRecord
import workout.fitness.health.fragments.WeightStatsFragment
import workout.fitness.health.model.SectionIndex
import workout.fitness.health.model.WeeklyWorkoutStats
import workout.fitness.health.stats.DateUtils
import workout.fitness.health.stats.ListUtils
import workout.fitness.health.stats.NumberUtils
import workout.fitness.health.views.MyCalendarView
import workout.fitness.health.views.ViewWeightStat

class WorkoutHistoryAdapter(
    private val listener: DateSelectListener,
    val weightStatListener: ViewWeightStat.OnAddWeightListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), MyCalendarView.DateSelectListener {
    override fun onDateSelected(date: Date) {
        listener.onDateSelected(date)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is WeightTableViewHolder) {
            holder.bind()
        } else if (holder is CalendarViewHolder) {
            holder.bindDates(workouts)
        } else if (holder is ExpandViewHolder) {
            holder.updateLabel()
        } else {
            // position - 1 skips the calendar row; a position past all sections gives null, and
            // the holder keeps whatever it showed before.
            val positionInfo = getPositionInfo(position - 1)
            if (positionInfo != null) {
                if (holder is DoneWorkoutViewHolder) {
                    holder.bind(positionInfo)
                } else if (holder is DoneWorkoutHeaderViewHolder) {
                    holder.bind(positionInfo)
                }
            }
        }
    }

    fun setWorkouts(workoutList: List<WeeklyWorkoutStats>) {
        this.workouts = workoutList
        // Counts are refreshed before the notify because the RecyclerView asks getItemCount during
        // the redraw.
        updateCounts()
        notifyDataSetChanged()
    }

    private fun updateCounts() {
        // Each new data set starts collapsed.
        this.expanded = false

        totalExerciseCount = 0
        collapseIndex = 0

        workouts.forEachIndexed { index, weeklyWorkoutStats ->
            totalExerciseCount += weeklyWorkoutStats.workouts.size

            // collapseIndex is the number of section rows shown while collapsed: COLLAPSED_LIMIT
            // workout rows plus one header for every week up to the week that crosses the limit.
            // Only the first crossing sets it, since it stays nonzero afterwards. For week sizes
            // [3, 2, 5] the total reaches 5 at index 1, giving 4 + 2 = 6 rows: a header, three
            // workouts, a header, and the first workout of week 1.
            if (totalExerciseCount > COLLAPSED_LIMIT && collapseIndex == 0) {
                collapseIndex = COLLAPSED_LIMIT + (index + 1)
            }
        }

        if (collapseIndex == 0) {
            // Reached only when the total stays at or under COLLAPSED_LIMIT, that is for short
            // lists, which never show the expand row.
            collapseIndex = totalExerciseCount

        }

        // One header row per week plus one row per workout, so [3, 2, 5] gives 10 + 3 = 13.
        totalCount = totalExerciseCount + workouts.size
    }

    private val TAG = WorkoutHistoryAdapter::class.java.simpleName

    private val TYPE_DONE_WORKOUT = 0
    private val TYPE_DONE_WORKOUT_HEADER = 1
    private val TYPE_CALENDAR = 2
    private val TYPE_WEIGHT_TABLE = 3
    private val TYPE_EXPAND = 4

    private var workouts: List<WeeklyWorkoutStats> = mutableListOf()

    private var weightData: WeightStatsFragment.WeightHistoryData? = null

    private var totalCount = 0
    private var expanded = false
    private var totalExerciseCount = 0
    private var collapseIndex = 0

    companion object {
        /**
         * Non-section rows are the calendar and the weight table; EXTRA_ITEMS adds the expand
         * button.
         */
        private const val EXTRA_EMPTY_ITEMS = 2
        private const val EXTRA_ITEMS = 3
        private const val COLLAPSED_LIMIT = 4
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(viewGroup.context)

        if (viewType == TYPE_DONE_WORKOUT) {
            val doneWorkoutView = inflater.inflate(R.layout.list_item_done_workout, viewGroup, false)
            return DoneWorkoutViewHolder(doneWorkoutView)
        } else if (viewType == TYPE_DONE_WORKOUT_HEADER) {
            val doneWorkoutHeaderView =
                inflater.inflate(R.layout.list_item_done_workout_header, viewGroup, false)
            return DoneWorkoutHeaderViewHolder(doneWorkoutHeaderView)
        } else if (viewType == TYPE_CALENDAR) {
            val calendarView = inflater.inflate(R.layout.list_item_calendar, viewGroup, false)
            return CalendarViewHolder(calendarView)
        } else if (viewType == TYPE_WEIGHT_TABLE) {
            val weightTableView = inflater.inflate(R.layout.list_item_weight_table, viewGroup, false)
            return WeightTableViewHolder(weightTableView)
        } else if (viewType == TYPE_EXPAND) {
            val expandView = inflater.inflate(R.layout.list_item_expand, viewGroup, false)
            return ExpandViewHolder(expandView)
        } else
            throw RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly")
    }

    private fun isShortList(): Boolean {
        return totalExerciseCount <= COLLAPSED_LIMIT
    }

    override fun getItemCount(): Int {

        // For a collapsed [3, 2, 5] this gives 6 + 3 = 9 rows, with expand at 7 and weight at 8;
        // expanded it gives 13 + 3 = 16, with expand at 14 and weight at 15. A short list [2, 1]
        // gives 5 + 2 = 7 rows, and no workouts gives just the calendar and the weight table.
        if (isShortList()) {
            return this.totalCount + EXTRA_EMPTY_ITEMS
        }
        return if (expanded) {
            totalCount + EXTRA_ITEMS
        } else {
            collapseIndex + EXTRA_ITEMS
        }
    }

    private fun getPositionInfo(position: Int): SectionIndex? {
        var itemCount = 0
        var dayIndex = 0

        // Walks the weeks, adding up header and workout rows. For sizes [3, 2], position 0 is week
        // 0's header, 1 to 3 are its workouts 0 to 2, 4 is week 1's header, 5 and 6 are its
        // workouts, and 7 or more returns null.
        for (stats in workouts) {
            if (position == itemCount) {
                return SectionIndex(dayIndex, -1)
            }

            val chunkResult = itemCount + 1 + stats.workouts.size

            if (position < chunkResult) {
                return SectionIndex(dayIndex, position - (itemCount + 1))
            }

            dayIndex++
            itemCount = chunkResult
        }

        return null
    }

    private fun isHeaderPosition(index: Int): Boolean {

        val positionInfo = getPositionInfo(index)
        return positionInfo?.index == -1
    }

    private fun getWorkoutForPosition(position: SectionIndex): WorkoutRecord? {

        val day = getDayAt(position.section) ?: return null

        if (ListUtils.isInvalidIndex(day.workouts, position.index)) {
            return null
        }

        return day.workouts[position.index]
    }

    private fun getDayAt(dayIndex: Int): WeeklyWorkoutStats? {
        if (workouts.size <= dayIndex || dayIndex < 0) return null

        return workouts[dayIndex]
    }

    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return TYPE_CALENDAR
        }

        // Checked before the expand test; the weight table is always the last row, whatever
        // itemCount currently is.
        if (position == getWeightTablePosition()) {
            return TYPE_WEIGHT_TABLE
        }

        // The short-list check matters: for [2, 1] collapseIndex is 3, so without it position 4,
        // which is week 1's header, would be typed as the expand row.
        if (!isShortList() && position == getExpandPosition()) {
            return TYPE_EXPAND
        }

        val index = position - 1
        return if (isHeaderPosition(index)) {
            TYPE_DONE_WORKOUT_HEADER
        } else {
            TYPE_DONE_WORKOUT
        }

    }

    /**
     * Reads itemCount, that is getItemCount, so this position moves when expanded changes.
     */
    private fun getWeightTablePosition(): Int {
        val totalItemCount = itemCount
        return totalItemCount - 1
    }

    private fun getExpandPosition(): Int {
        return if (this.expanded) {
            totalCount + 1
        } else {
            collapseIndex + 1
        }
    }

    fun setWeightData(data: WeightStatsFragment.WeightHistoryData) {
        this.weightData = data
        // Only the last row is redrawn; the sections are untouched.
        notifyItemChanged(getWeightTablePosition())
    }

    fun collapse() {
        // Short lists are never expanded, so for them this only redraws.
        if (!isShortList()) {
            expanded = false
        }

        notifyDataSetChanged()
    }

    inner class DoneWorkoutViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val logoView: ImageView
        private val nameView: TextView
        private val dateView: TextView
        private val durationView: TextView
        private val caloriesView: TextView

        init {
            logoView = itemView.findViewById(R.id.img_logo)
            nameView = itemView.findViewById(R.id.txt_name)
            dateView = itemView.findViewById(R.id.txt_date)
            durationView = itemView.findViewById(R.id.txt_duration)
            caloriesView = itemView.findViewById(R.id.txt_calories)
        }

        private fun clearViews() {
            logoView.setImageBitmap(null)
            nameView.text = ""
            dateView.text = ""
            durationView.text = ""
            caloriesView.text = ""
        }

        fun bind(sectionIndex: SectionIndex) {
            // Cleared first so that a recycled row shows blanks, not the previous record, when the
            // lookup fails.
            clearViews()
            val workoutRecord = getWorkoutForPosition(sectionIndex) ?: return

            nameView.text = workoutRecord.getDisplayName()
            dateView.text = DateUtils.formatDateTime(workoutRecord.timestamp)
            durationView.text = DateUtils.formatDuration(durationView.context, workoutRecord.totalDuration)
            caloriesView.text = NumberUtils.formatDecimal(workoutRecord.totalCalories, 2)
            logoView.setImageResource(workoutRecord.getBodyGroupType().iconRes)
        }
    }

    inner class DoneWorkoutHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val weekView: TextView
        private val durationView: TextView
        private val caloriesView: TextView
        private val amountView: TextView

        init {
            durationView = itemView.findViewById(R.id.txt_duration)
            caloriesView = itemView.findViewById(R.id.txt_calories)
            weekView = itemView.findViewById(R.id.txt_week)
            amountView = itemView.findViewById(R.id.txt_amount)
        }

        private fun clearViews() {
            durationView.text = ""
            caloriesView.text = ""
            weekView.text = ""
            amountView.text = ""
        }

        fun bind(position: SectionIndex) {
            clearViews()

            val day = getDayAt(position.section) ?: return

            day.bindDuration(durationView)
            day.bindKcal(caloriesView)
            day.bindStartDate(weekView)
            day.bindWorkoutCount(amountView)
        }
    }

    inner class CalendarViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val calendarView: MyCalendarView
        private val timezoneOffset: Int

        init {

            this.calendarView = itemView.findViewById(R.id.calendar_view)

            val calendar = Calendar.getInstance()
            this.timezoneOffset = calendar.timeZone.rawOffset

            calendarView.setListener(this@WorkoutHistoryAdapter)
            calendarView.setHighlightToday(true)
            calendarView.setEnableSelection(true)
        }

        /**
         * Clears and then adds every date of every week, so dates no longer in the data don't stay
         * marked.
         */
        fun bindDates(dataList: List<WeeklyWorkoutStats>) {
            calendarView.clearDates()
            dataList.forEachIndexed { _, weeklyWorkoutStats ->
                weeklyWorkoutStats.dates.forEachIndexed { _, date ->
                    calendarView.addDate(date)
                }
            }
        }

    }

    inner class WeightTableViewHolder(weightTableView: View) : RecyclerView.ViewHolder(weightTableView) {

        private val weightStatView: ViewWeightStat = weightTableView.findViewById(R.id.view_weight_stat)

        fun bind() {

            // Without weight data the view is reset, rather than left showing a recycled row's
            // values.
            if (weightData != null) {
                weightStatView.setData(this@WorkoutHistoryAdapter.weightData!!)
            } else {
                weightStatView.resetData()
            }
        }

        init {

            weightStatView.setListener(weightStatListener)
        }

    }

    inner class ExpandViewHolder(expandView: View) : RecyclerView.ViewHolder(expandView) {

        private val expandButton: Button = expandView.findViewById(R.id.btn_expand)

        fun updateLabel() {

            if (expanded) {
                expandButton.setText(R.string.button_titles_collapse)
            } else {
                expandButton.setText(R.string.button_titles_show_all)
            }
        }

        init {

            expandButton.setOnClickListener {
                // A full refresh is needed because the row count switches between collapseIndex +
                // 3 and totalCount + 3, and the button moves with it.
                expanded = !expanded
                notifyDataSetChanged()
            }
        }

    }

    interface DateSelectListener {
        fun onDateSelected(date: Date)
    }
}
