/*
 * Shows scheduled reminders as rows with a time, short weekday names, an on/off switch and a
 * delete button. Every callback resolves its entity by adapterPosition through findNotification,
 * so a position that no longer maps to an entry produces no callback. Turning the switch changes
 * the entity's active flag in place before the listener is told. The listener is held directly,
 * not through a weak reference.
 */
package workout.fitness.health.adapter

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.Switch
import android.widget.TextView
import java.text.DateFormatSymbols
import java.util.ArrayList
import workout.fitness.health.R
import workout.fitness.health.database.entities.ProgramEntity
import workout.fitness.health.stats.ListUtils

class NotificationsAdapter( dataList: List<ProgramEntity>, val listener : NotificationListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var notifications : List<ProgramEntity> = dataList
    /**
     * getShortWeekdays is indexed by the Calendar day constants SUNDAY (1) through SATURDAY (7),
     * so each stored day must fall in that range.
     */
    val dateFormatSymbols = DateFormatSymbols();

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_notification, parent, false);
        return NotificationViewHolder(view);
    }

    fun setNotifications(dataList :List<ProgramEntity>){
        this.notifications = dataList
        notifyDataSetChanged()
    }

    override fun getItemCount() :Int{
        return notifications.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is NotificationViewHolder){
            holder.bind(position)
        }
    }

    private fun findNotification(position: Int): ProgramEntity? {
        // Returns null whenever ListUtils.isInvalidIndex rejects the position; callers treat null
        // as "do nothing".
        return if (ListUtils.isInvalidIndex(notifications,position)) null else notifications[position]
    }


    inner class NotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), CompoundButton.OnCheckedChangeListener{

        private val timeText : TextView
        private val datesText : TextView
        private val enabledSwitch: Switch
        private val deleteButton :ImageButton
        init {
            timeText = itemView.findViewById(R.id.txt_time)
            datesText = itemView.findViewById(R.id.txt_dates)
            enabledSwitch = itemView.findViewById(R.id.swch_notification_enabled)
            deleteButton = itemView.findViewById(R.id.btn_delete)
            deleteButton.setColorFilter(Color.GRAY)
            deleteButton.setOnClickListener {
                    findNotification(adapterPosition)?.let { listener.onDeleteClicked(it) }
            }
            enabledSwitch.setOnCheckedChangeListener(this)
            itemView.setOnClickListener{findNotification(adapterPosition)?.let{ listener.onNotificationClicked(it)}}
        }

        override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
            val notification =findNotification(adapterPosition)
            // Setting isChecked in bindItem also fires this method, but there the value already
            // equals active, so nothing is sent; only a real change reaches the listener.
            if(notification != null && notification.active != isChecked){
                notification.active = isChecked
                this@NotificationsAdapter.listener.onNotificationEnabledChanged(notification)
            }
        }

        fun bind(position: Int){
            // Clearing first keeps a recycled row from showing the previous reminder's time and
            // days when no entity is found.
            clearViews()
            val item = findNotification(position)
            item?.let {
                bindItem(it)
            }
        }

        private fun bindItem(item: ProgramEntity){
            // Hour and minute fill the two-field template.
            timeText.text = timeText.context.getString(R.string.template_duration_two_fields
                    ,item.hour, item.minute)
            enabledSwitch.isChecked = item.active

            val days = item.getDays()
            val data = ArrayList<String>(days.size)
            for(i in 0 until days.size){
                // Each stored day picks its short name; for example, days 2 and 4 become "Mon,
                // Wed" in an English locale.
                data.add(dateFormatSymbols.getShortWeekdays()[days[i].toInt()])
            }

            datesText.text = TextUtils.join(", ",data)
        }

        private fun clearViews(){
            timeText.text = null
            datesText.text = null
        }
    }

    interface NotificationListener{
        fun onDeleteClicked(notification :ProgramEntity)
        fun onNotificationEnabledChanged(notification :ProgramEntity)
        fun onNotificationClicked(notification: ProgramEntity)
    }

}
