/*
 * Lists the benefits of a subscription, each a description string paired with an icon, inside the
 * structure that MessageAdapter builds around messageRes. createContentHolder supplies the holder
 * for a benefit row, and getData hands the six entries to the base class. onBindViewHolder binds
 * only holders of that row type, indexing plusItems by position.
 */
package workout.fitness.health.adapter

import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import workout.fitness.health.R

class SubscriptionAdapter(var typeface: Typeface?, messageRes: Int) : MessageAdapter(messageRes) {

    data class SubscriptionPlus(val descriptionRes: Int, val iconRes: Int)

    private val plusItems = mutableListOf(SubscriptionPlus(R.string.subscription_plus1, R.drawable.ic_create_workouts),
            SubscriptionPlus(R.string.subscription_plus2, R.drawable.ic_no_ads),
            SubscriptionPlus(R.string.subscription_plus3, R.drawable.ic_more),
            SubscriptionPlus(R.string.subscription_plus4, R.drawable.ic_infinity),
            SubscriptionPlus(R.string.subscription_plus5, R.drawable.ic_target),
            SubscriptionPlus(R.string.subscription_plus6, R.drawable.ic_better_results))

    override fun createContentHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_subscription_pluses, parent, false)
        return SubscriptionPlusViewHolder(view)
    }

    override fun getData(): MutableList<Any> {
        // The unchecked cast hands MessageAdapter the same list object, so changes made through
        // either reference affect both.
        return plusItems as MutableList<Any>
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? SubscriptionPlusViewHolder)?.bind(position)
    }

    inner class SubscriptionPlusViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val iconView = itemView.findViewById<ImageView>(R.id.img_icon)
        private val txtDescription = itemView.findViewById<TextView>(R.id.txt_description)

        init {
            // The typeface is applied once, when the holder is created. Assigning a new typeface
            // later affects only holders created after that, not rows already on screen.
            typeface?.let {
                txtDescription.typeface = it
            }
        }

        fun bind(position: Int) {
            // plusItems is indexed directly by position, so a position outside 0..5 throws.
            val plus = plusItems[position]

            txtDescription.setText(plus.descriptionRes)
            iconView.setImageResource(plus.iconRes)

        }
    }
}
