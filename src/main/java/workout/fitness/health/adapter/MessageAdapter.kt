/*
 * Base adapter that shows one message row, with its text taken from messageRes, whenever getData()
 * has no items, and otherwise one content row per item, built by the subclass's
 * createContentHolder. Row count and view type both depend only on hasData, so the two states
 * never mix in one list.
 */
package workout.fitness.health.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import workout.fitness.health.R
import workout.fitness.health.stats.ListUtils

/**
 * AdapterController which shows empty message
 */
abstract class MessageAdapter(val messageRes: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val messageType = 1
    private val contentType = 0

    abstract fun getData(): List<Any?>

    abstract fun createContentHolder(parent: ViewGroup): RecyclerView.ViewHolder

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            contentType -> {
                return createContentHolder(parent)
            }
            messageType -> {
                val root = LayoutInflater.from(parent.context)
                        .inflate(R.layout.list_item_message, parent, false)

                return MessageViewHolder(root)
            }
            else -> throw RuntimeException("there is no type that matches the type " +
                    viewType + " + make sure your using types correctly")
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The type depends only on whether data exists, not on position: with data every row is
        // content, and without data the single row is the message.
        return if (hasData()) contentType else messageType
    }

    override fun getItemCount(): Int {
        // An empty list still reports 1, so the message row is created, e.g. 0 items give 1 row
        // and 4 items give 4 rows.
        return if (hasData()) {
            getData().size
        } else {
            1
        }
    }

    private fun hasData(): Boolean {
        return ListUtils.isNotEmpty(getData())
    }

    inner class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val messageText: TextView = itemView.findViewById(R.id.txt_message)

        init {
            messageText.setText(messageRes)
        }
    }
}
