/*
 * Adds a notification schedule entry or edits an existing one. readArguments takes an optional
 * ProgramEntity under "ITEM" and a flag under "DONTSHOW". onArgumentsPresent then shows add mode,
 * which fills the picker with a default weekday noon entry, or edit mode, which fills it from the
 * item. OK reads the picker and either inserts a new entry or updates the given one through
 * dataProvider, then goes back. The switch writes to settings on its own, apart from OK or cancel.
 */
package workout.fitness.health.fragments

import android.os.Bundle
import android.widget.Button
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView
import java.util.Calendar
import workout.fitness.health.R
import workout.fitness.health.database.entities.ProgramEntity
import workout.fitness.health.stats.UiUtils
import workout.fitness.health.views.ViewNotificationSchedulePicker

class NotificationScheduleFragment: BaseFragment(), CompoundButton.OnCheckedChangeListener {


    private var item: ProgramEntity? = null
    /**
     * Controls only the visibility of the switch and the motivation text.
     */
    private var dontShowAgain: Boolean = false
    private val defaultHour = 12
    private var defaultMinute: Int = 0
    /**
     * Calendar day constants Monday through Friday, used for new entries.
     */
    private val defaultDays: List<Int> = intArrayOf(Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY).toCollection(ArrayList<Int>())

    override val layoutResId: Int get() = R.layout.fragment_notification_schedule_edit

    override fun scrollToTop() {

    }

    override fun onDataLoaded() {
        super.onDataLoaded()
        val swch = requireView().findViewById<Switch>(R.id.swch_dont_show_again)
        swch.setOnCheckedChangeListener(this)
        val btnOk = requireView().findViewById<Button>(R.id.btn_ok)
        btnOk.setOnClickListener { onOkClicked() }
        val btnCancel = requireView().findViewById<Button>(R.id.btn_cancel)
        btnCancel.setOnClickListener { goBack() }
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // The setting is written on every toggle, so pressing cancel afterwards does not undo it.
        mySettings.setNotificationsDialogHidden(isChecked)
    }

    override fun readArguments(bundle: Bundle?) {
        // Both fields are reset first, so a null bundle gives add mode with a hidden switch
        // instead of values left over from an earlier call.
        item = null
        dontShowAgain = false
        if (bundle != null) {
            item = bundle.getSerializable("ITEM") as ProgramEntity?
            dontShowAgain = bundle.getBoolean("DONTSHOW")
        }
    }

    override fun onNoArguments() {

    }

    fun showAddMode(){
        val btnOk = requireView().findViewById<Button>(R.id.btn_ok)
        btnOk.setText(R.string.button_titles_add)
        val picker = requireView().findViewById<ViewNotificationSchedulePicker>(R.id.schedule_picker)
        // A new entry starts at 12:00, enabled, on weekdays.
        picker.setData(ProgramEntity(defaultHour, defaultMinute, true, defaultDays))
    }

    fun showEditMode(notNullItem : ProgramEntity){
        val btnOk = requireView().findViewById<Button>(R.id.btn_ok)
        btnOk.setText(R.string.button_titles_save)
        val picker = requireView().findViewById<ViewNotificationSchedulePicker>(R.id.schedule_picker)
        picker.setData(notNullItem)
    }

    fun onOkClicked(){

        // No item means add mode, so a new entry is inserted; otherwise the item passed in is
        // updated.
        when(item){
            null -> saveNewSchedule()
            else -> updateSchedule(item as ProgramEntity)
        }
    }

    override fun onArgumentsPresent() {
        UiUtils.setVisible(requireView().findViewById<Switch>(R.id.swch_dont_show_again), dontShowAgain)
        UiUtils.setVisible(requireView().findViewById<TextView>(R.id.txt_motivation), dontShowAgain)

        when(item){
            null -> showAddMode()
            else -> showEditMode(item as ProgramEntity)
        }
    }

    fun saveNewSchedule(){

            // Hours, minutes and days are read from the picker at click time, and the new entry is
            // created enabled.
            dataProvider.insertScheduleItem(ProgramEntity(
                    requireView().findViewById<ViewNotificationSchedulePicker>(R.id.schedule_picker).hours,
                    requireView().findViewById<ViewNotificationSchedulePicker>(R.id.schedule_picker).minutes,
                    true,
                    requireView().findViewById<ViewNotificationSchedulePicker>(R.id.schedule_picker).days
            ))
        goBack()

    }

    fun updateSchedule(model: ProgramEntity) {
        // Mutates the passed entity in place before saving; since item refers to the same object,
        // it reflects these edits too.
        model.setDays(requireView().findViewById<ViewNotificationSchedulePicker>(R.id.schedule_picker).days)
        model.hour = requireView().findViewById<ViewNotificationSchedulePicker>(R.id.schedule_picker).hours
        model.minute = requireView().findViewById<ViewNotificationSchedulePicker>(R.id.schedule_picker).minutes
        dataProvider.updateScheduleItem(model)
        goBack()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object

}
