/*
 * Shows a fixed list of settings rows in a RecyclerView, choosing each row's layout and holder
 * from the item's type code. onCreateViewHolder maps the type code to one of six layouts, and
 * onBindViewHolder passes the item at a position to the matching holder's bind. Holders read the
 * values they show from SettingsManager when bound and write some changes straight back: the sound
 * switch and the seek-bar progress. Taps on plain rows and on value text go to the listener
 * instead. Every click and change handler looks the item up again through adapterPosition, so it
 * acts on the row's current position, not the one captured when it was bound.
 */
package workout.fitness.health.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import java.lang.ref.WeakReference
import workout.fitness.health.R
import workout.fitness.health.settings.SettingsManager
import workout.fitness.health.stats.UiUtils

class SettingsAdapter(listener: SettingsListener, val mySettings: SettingsManager) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val TAG = SettingsAdapter::class.java.simpleName

    /**
     * The codes below must match what items report through type, because getItemViewType returns
     * them unchanged and onCreateViewHolder switches on them. SEEK_BAR_NORMAL, 50, is the seek-bar
     * fallback and is also exposed as defaultSpeechValue.
     */
    companion object {
        const val TYPE_ACTION = 1
        const val TYPE_TOGGLE = 2
        const val TYPE_SUBHEADER = 3
        const val TYPE_INT_VALUE = 4
        const val TYPE_LOW_NORMAL_HIGH = 5
        const val TYPE_DIVIDER = 6
        private const val SEEK_BAR_NORMAL = 50
        const val defaultSpeechValue = SEEK_BAR_NORMAL
    }

    /**
     * The listener is held weakly so the adapter does not keep it alive. Each callback goes
     * through get() and does nothing once the listener has been collected.
     */
    private val listenerRef: WeakReference<SettingsListener> = WeakReference(listener)

    /**
     * The order here is the display order. Every method uses position as an index into this list,
     * and each row's divider depends on the row that follows it.
     */
    val items: List<SettingsItem> = listOf(
            SettingsItem.Divider,
            SettingsItem.Reminder,
            SettingsItem.SubheaderWorkouts,
            SettingsItem.RestTime,
            SettingsItem.CountDown,
            SettingsItem.SubheaderSound,
            SettingsItem.Sound,
            SettingsItem.SpeechPitch,
            SettingsItem.SpeechSpeed,
            SettingsItem.SubheaderHealthParams,
            SettingsItem.HealthParams,
            SettingsItem.SubheaderSupport,
            SettingsItem.RateUs,
            SettingsItem.PrivacyPolicyOur,
            SettingsItem.PrivacyPolicyAppodeal
    )

    /**
     * RecyclerView passes this value back to onCreateViewHolder as viewType.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Each branch inflates with attachToRoot false because RecyclerView attaches the row
        // itself. A type code with no branch throws a RuntimeException, so adding an item type
        // needs a branch here as well.
        when (viewType) {
            TYPE_ACTION -> {
                val defaultSettingsItemView =
                        LayoutInflater.from(parent.context).inflate(R.layout.list_item_settings_default, parent, false)
                return DefaultItemViewHolder(defaultSettingsItemView)
            }

            TYPE_TOGGLE -> {
                val defaultSettingsItemView =
                        LayoutInflater.from(parent.context).inflate(R.layout.list_item_settings_with_switch, parent, false)
                return SwitchItemViewHolder(defaultSettingsItemView)
            }

            TYPE_INT_VALUE -> {
                val defaultSettingsItemView =
                        LayoutInflater.from(parent.context).inflate(R.layout.list_item_settings_with_time_picker, parent, false)
                return TimePickerItemViewHolder(defaultSettingsItemView)
            }

            TYPE_SUBHEADER -> {
                val subheaderView =
                        LayoutInflater.from(parent.context).inflate(R.layout.list_item_settings_subheader, parent, false)
                return SubheaderViewHolder(subheaderView)
            }

            TYPE_LOW_NORMAL_HIGH -> {
                val seekBarView =
                        LayoutInflater.from(parent.context).inflate(R.layout.list_item_seek_bar, parent, false)
                return SeekBarViewHolder(seekBarView)
            }

            TYPE_DIVIDER -> {
                val dividerView =
                        LayoutInflater.from(parent.context).inflate(R.layout.list_item_settings_divider, parent, false)
                return DividerViewHolder(dividerView)
            }

            else -> throw RuntimeException("there is no type that matches the type $viewType + make sure your using types correctly")
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {


        // A position outside items returns without binding anything.
        val item = items.getOrNull(position) ?: return

        // DividerViewHolder has no branch here, so divider rows keep their layout as inflated and
        // need no data.
        if (holder is SubheaderViewHolder) {
            holder.bind(position, item)
        } else if (holder is DefaultItemViewHolder) {
            holder.bind(position, item)
        } else if (holder is SwitchItemViewHolder) {
            holder.bind(position, item)
        } else if (holder is TimePickerItemViewHolder) {
            holder.bind(position, item)
        } else if (holder is SeekBarViewHolder) {
            holder.bind(position, item)
        }

    }

    inner class SubheaderViewHolder(subheaderView: View) :
            RecyclerView.ViewHolder(subheaderView) {
        private val descriptionView =
                subheaderView.findViewById<TextView>(R.id.txt_description)

        fun bind(position: Int, item: SettingsItem) {
            descriptionView.setText(item.titleRes)
        }
    }

    inner class DefaultItemViewHolder(defaultItemView: View) :
            RecyclerView.ViewHolder(defaultItemView) {
        private val descriptionView =
                defaultItemView.findViewById<TextView>(R.id.txt_description)
        private val iconView =
                defaultItemView.findViewById<ImageView>(R.id.img_icon)
        private val dividerView: View = defaultItemView.findViewById(R.id.view_divider)

        init {
            val context = defaultItemView.context
            iconView.setColorFilter(context.resources.getColor(R.color.grey_material))


            // The item is read at click time through adapterPosition. getOrNull drops the click
            // when that is NO_POSITION (-1), for example while a layout is pending. Items without
            // a case are ignored.
            defaultItemView.setOnClickListener {
                val item = items.getOrNull(adapterPosition) ?: return@setOnClickListener

                when (item) {

                    SettingsItem.RateUs -> {
                        listenerRef.get()?.onRateUsClicked()
                    }
                    SettingsItem.PrivacyPolicyOur -> {
                        listenerRef.get()?.onOurPrivacyPolicyClicked()
                    }
                    SettingsItem.PrivacyPolicyAppodeal -> {
                        listenerRef.get()?.onAppodealPrivacyPolicyClicked()
                    }
                    SettingsItem.Reminder -> {
                        listenerRef.get()?.onReminderClicked()
                    }
                    SettingsItem.HealthParams -> {
                        listenerRef.get()?.onHealthParamsClicked()
                    }
                    SettingsItem.ChooseLanguage -> {
                        listenerRef.get()?.onChooseLanguageClicked()
                    }
                    else -> {}
                }
            }
        }


        fun bind(position: Int, item: SettingsItem) {
            descriptionView.setText(item.titleRes)
            // Holders are recycled, so the icon is cleared first. Otherwise an item without
            // iconRes would show the icon of the row last bound to this holder.
            iconView.setImageDrawable(null)
            item.iconRes?.let {
                iconView.setImageResource(it)
            }

            // The divider line shows only when the next row is an action or toggle row. For
            // example, a row followed by a subheader hides its divider, and the last row hides it
            // because getOrNull returns null.
            val nextItem = items.getOrNull(position + 1)
            UiUtils.setVisible(dividerView, nextItem != null && (nextItem.type == TYPE_ACTION || nextItem.type == TYPE_TOGGLE))

        }
    }

    inner class SwitchItemViewHolder(switchItemView: View) :
            RecyclerView.ViewHolder(switchItemView) {
        private val descriptionView =
                switchItemView.findViewById<TextView>(R.id.txt_description)
        private val iconView =
                switchItemView.findViewById<ImageView>(R.id.img_icon)
        private val switchView = switchItemView.findViewById<Switch>(R.id.switch_on_off)
        private val dividerView: View = switchItemView.findViewById(R.id.view_divider)

        init {
            val context = switchItemView.context
            iconView.setColorFilter(context.resources.getColor(R.color.grey_material))

            // A change is written to SettingsManager at once. Only the Sound item has a case;
            // changes on other items are ignored.
            switchView.setOnCheckedChangeListener { _, isChecked ->
                val item = items.getOrNull(adapterPosition) ?: return@setOnCheckedChangeListener

                when (item) {
                    SettingsItem.Sound -> mySettings.setSoundEnabled(isChecked)
                    else -> {}
                }
            }
        }


        fun bind(position: Int, item: SettingsItem) {
            descriptionView.setText(item.titleRes)
            iconView.setImageDrawable(null)

            item.iconRes?.let {
                iconView.setImageResource(it)
            }
            // The checked state is read from the sound setting through SettingsManager's companion
            // call, not through mySettings.
            switchView.isChecked = SettingsManager.isSoundEnabled()

            val nextItem = items.getOrNull(position + 1)
            UiUtils.setVisible(dividerView, nextItem != null && (nextItem.type == TYPE_ACTION || nextItem.type == TYPE_TOGGLE))

        }
    }

    inner class TimePickerItemViewHolder(timePickerItemView: View) :
            RecyclerView.ViewHolder(timePickerItemView) {
        private val descriptionView =
                timePickerItemView.findViewById<TextView>(R.id.txt_description)
        private val iconView =
                timePickerItemView.findViewById<ImageView>(R.id.img_icon)

        private val selectedTimeView: TextView = timePickerItemView.findViewById(R.id.txt_selected_time)
        private val dividerView: View = timePickerItemView.findViewById(R.id.view_divider)

        init {
            val context = timePickerItemView.context
            iconView.setColorFilter(context.resources.getColor(R.color.grey_material))

            // Only the value text is clickable here. The listener receives both the item and its
            // position, so it can edit that value and identify the row.
            selectedTimeView.setOnClickListener {
                val item = items.getOrNull(adapterPosition) ?: return@setOnClickListener
                val listener = listenerRef.get()
                listener?.onValueClicked(item, adapterPosition)
            }
        }


        fun bind(position: Int, item: SettingsItem) {
            descriptionView.setText(item.titleRes)
            iconView.setImageDrawable(null)

            item.iconRes?.let {
                iconView.setImageResource(it)
            }

            // The stored value is read under item.subtitle, and item.defaultValue is the fallback
            // when nothing has been saved yet.
            selectedTimeView.text = selectedTimeView.context.getString(R.string.template_seconds, mySettings.getSettingInt(item.subtitle, item.defaultValue))

            val nextItem = items.getOrNull(position + 1)
            UiUtils.setVisible(dividerView, nextItem != null && (nextItem.type == TYPE_ACTION || nextItem.type == TYPE_TOGGLE))
        }
    }

    inner class DividerViewHolder(dividerView: View) :
            RecyclerView.ViewHolder(dividerView) {

    }

    inner class SeekBarViewHolder(seekbarItemView: View) :
            RecyclerView.ViewHolder(seekbarItemView), SeekBar.OnSeekBarChangeListener {
        private val descriptionView =
                seekbarItemView.findViewById<TextView>(R.id.txt_description)
        private val seekBar =
                seekbarItemView.findViewById<SeekBar>(R.id.seek_bar)

        init {
            // The holder is its own listener. Only onStopTrackingTouch saves, so a drag writes one
            // value when the touch ends and not for each step of progress.
            seekBar.setOnSeekBarChangeListener(this)
        }

        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {

        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            seekBar ?: return
            val item = items.getOrNull(adapterPosition) ?: return
            // The value is stored under item.subtitle, the same key bind reads. A later bind
            // therefore shows the saved progress, and a value never saved falls back to 50.
            mySettings.putSettingInt(item.subtitle, seekBar.progress)
        }


        fun bind(position: Int, item: SettingsItem) {
            descriptionView.setText(item.titleRes)
            // When nothing is stored, the default is SEEK_BAR_NORMAL, the value 50 defined in the
            // companion object.
            seekBar.progress = mySettings.getSettingInt(item.subtitle, SEEK_BAR_NORMAL)
        }
    }

}
