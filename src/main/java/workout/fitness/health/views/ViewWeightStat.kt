/*
 * Shows a weight history as a scrollable, zoomable line graph next to the current, lightest and
 * heaviest values, with a button that passes taps to an OnAddWeightListener. setData hands the
 * history and its min and max to updateGraph. updateGraph builds one series and stretches it to
 * today. applySeries then sets the x window, and setViewportBounds sets the y bounds and label
 * count. resetData clears the same views. The listener is held weakly, so taps reach nothing until
 * setListener is called, and the view never keeps the listener alive.
 */
package workout.fitness.health.views

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import com.jjoe64.graphview.DefaultLabelFormatter
import com.jjoe64.graphview.series.DataPoint
import com.jjoe64.graphview.series.LineGraphSeries
import java.lang.ref.WeakReference
import java.util.Date
import kotlinx.android.synthetic.main.view_weight_stat_table.view.*
import workout.fitness.health.R
import workout.fitness.health.database.entities.WeightEntry
import workout.fitness.health.fragments.WeightStatsFragment
import workout.fitness.health.stats.DateUtils
import workout.fitness.health.stats.NumberUtils
import workout.fitness.health.stats.UiUtils

class ViewWeightStat : ConstraintLayout {

    /**
     * Weak, so the view does not keep its listener alive; once the listener is collected, button
     * taps do nothing.
     */
    private var listenerRef: WeakReference<OnAddWeightListener>? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        // Inflating with attachToRoot true makes this view the parent, and it must come first
        // because every synthetic view reference below looks up children of this view.
        LayoutInflater.from(context).inflate(R.layout.view_weight_stat_table, this, true)
        btn_add_weight.setColorFilter(UiUtils.accentColor(context))
        btn_add_weight.setOnClickListener {
            listenerRef?.get()?.onAddWeightClick()
        }

        graph.viewport.isScalable = true
        graph.viewport.isScrollable = true
        graph.gridLabelRenderer.isHorizontalLabelsVisible = false
        // X values are epoch milliseconds, because each DataPoint is built from an entry's Date,
        // so X labels are turned back into dates while Y labels keep the default number format.
        graph.gridLabelRenderer.labelFormatter = object : DefaultLabelFormatter() {
            override fun formatLabel(value: Double, isValueX: Boolean): String {
                return if (isValueX) {
                    DateUtils.formatDate(Date(value.toLong()))
                } else {
                    super.formatLabel(value, isValueX)
                }
            }
        }
    }

    fun setListener(listener: OnAddWeightListener) {
        listenerRef = WeakReference(listener)
    }

    /**
     * Clears the text fields and the graph, so nothing from an earlier history stays on screen.
     */
    fun resetData() {
        txt_current_weight.text = null
        txt_heaviest_weight.text = null
        txt_lightest_weight.text = null
        graph.removeAllSeries()
    }

    /**
     * The graph is updated before the text, and all three values are shown with two decimals.
     */
    fun setData(newData: WeightStatsFragment.WeightHistoryData) {
        updateGraph(newData.history, newData.minWeight, newData.maxWeight)

        txt_current_weight.text = NumberUtils.formatDecimal(newData.currentWeight, 2)
        txt_lightest_weight.text = NumberUtils.formatDecimal(newData.minWeight, 2)
        txt_heaviest_weight.text = NumberUtils.formatDecimal(newData.maxWeight, 2)
    }

    private fun updateGraph(weightHistory: List<WeightEntry>, min: Double, max: Double) {
        graph.removeAllSeries()
        if (weightHistory.isEmpty()) {
            return
        }
        val data = Array(weightHistory.size) {
            DataPoint(weightHistory[it].getDate(), weightHistory[it].weight)
        }
        val series = LineGraphSeries(data)

        // Start of the current day in milliseconds, used as the right edge of the graph.
        val today = DateUtils.startOfDay(System.currentTimeMillis()).time.toDouble()

        // Extend the line up to today with the latest known weight
        if (weightHistory.last().getDate().time.toDouble() < today) {
            // For example, entries on Monday and Wednesday with today being Friday give a flat
            // segment from Wednesday to Friday; scrollToEnd is true and the point cap is one more
            // than the history size, so no earlier point is dropped.
            series.appendData(DataPoint(today, weightHistory.last().weight), true, weightHistory.size + 1)
        }

        if (data.isNotEmpty()) {
            series.isDrawDataPoints = true
            applySeries(series, weightHistory.first(), data.first(), today)
            setViewportBounds(min, max, weightHistory)
        }
    }

    private fun applySeries(series: LineGraphSeries<DataPoint>, firstEntry: WeightEntry, firstPoint: DataPoint, today: Double) {
        graph.addSeries(series)
        // The window always ends at today.
        graph.viewport.setMaxX(today)

        // 604800000 ms = one week
        if (firstEntry.getDate().time.toDouble() > today - android.text.format.DateUtils.WEEK_IN_MILLIS) {
            // A history that starts less than a week ago is still shown over a full week, with at
            // most 8 horizontal labels.
            graph.viewport.setMinX(today - android.text.format.DateUtils.WEEK_IN_MILLIS)
            graph.gridLabelRenderer.numHorizontalLabels = Math.min(graph.gridLabelRenderer.numHorizontalLabels, 8)
        } else {
            // Otherwise the window starts at the first point but reaches back no further than
            // defaultRangeMillis: a first entry 30 days ago starts the window there, while one 200
            // days ago starts it 90 days before today, and older points are reached by scrolling.
            graph.viewport.setMinX(Math.max(firstPoint.x, today - defaultRangeMillis))
        }
    }

    private fun setViewportBounds(min: Double, max: Double, weightHistory: List<WeightEntry>) {
        // When all weights are equal the y range would have zero height, so it is set by hand to
        // one unit either side, e.g. 70 gives 69 to 71; otherwise the graph fits the range itself.
        if (min == max) {
            graph.viewport.setYAxisBoundsManual(true)
            graph.viewport.setMaxY(max + 1.0)
            graph.viewport.setMinY(min - 1.0)

        } else {
            graph.viewport.setYAxisBoundsManual(false)
        }
        // The label count is the number of entries clamped to 3..maxLabelCount, so 2 entries give
        // 3 labels and 20 give 8; the appended today point is not counted.
        graph.gridLabelRenderer.numVerticalLabels = Math.max(Math.min(weightHistory.size, maxLabelCount), 3)
    }

    interface OnAddWeightListener {
        fun onAddWeightClick()
    }

    companion object {
        // 90 days in milliseconds
        private var defaultRangeMillis: Double = 7776000000.0
        private var maxLabelCount: Int = 8
    }
}
