/*
 * Lets the user enter a body weight for a chosen date and stores it as a weight entry. Once the
 * base class calls onDataLoaded, the fragment listens to the weight field, disables save, wires
 * both buttons and caps the date picker at the current time. Edits to the field arrive as
 * onTextInput or onTextEmpty, which turn the save button on or off. Saving parses the field,
 * inserts the entry on a new thread, and back on the main thread either stores the weight in the
 * settings and leaves, or shows a generic error.
 */
package workout.fitness.health.fragments

import android.text.Editable
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Date
import workout.fitness.health.R
import workout.fitness.health.callback.TextChangeListener
import workout.fitness.health.database.entities.WeightEntry
import workout.fitness.health.stats.StringUtils
import workout.fitness.health.stats.StringUtils.isMeaningful

class WeightHistoryInputFragment : BaseFragment(), TextChangeListener {

    private val tag: String = WeightHistoryInputFragment::class.java.simpleName

    /**
     * The three text-watcher callbacks forward to the default bodies of TextChangeListener,
     * selected by the explicit super qualifier.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) =
            super<TextChangeListener>.beforeTextChanged(s, start, count, after)

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) =
            super<TextChangeListener>.onTextChanged(s, start, before, count)

    override fun afterTextChanged(s: Editable?) =
            super<TextChangeListener>.afterTextChanged(s)


    fun enableSaveButton() {
        val saveButton = requireView().findViewById<Button>(R.id.btn_save)
        saveButton.isEnabled = true
    }

    override fun onTextEmpty() {
        val saveButton = requireView().findViewById<Button>(R.id.btn_save)
        saveButton.isEnabled = false
    }

    /**
     * Blank, whitespace-only or meaningless (a lone "." or ",") input routes to onTextEmpty, so the
     * save button is enabled only for meaningful text.
     */
    override fun onTextInput(text: String) {
        if (isMeaningful(text)) {
            enableSaveButton()
        } else {
            onTextEmpty()
        }
    }

    override fun onDataLoaded() {
        super.onDataLoaded()
        // The fragment itself is the watcher, so typing in this field reaches onTextInput and
        // onTextEmpty.
        requireView().findViewById<EditText>(R.id.edit_weight).addTextChangedListener(this)

        setupButtons()

        val datePicker = requireView().findViewById<DatePicker>(R.id.date_picker)
        val today = Date().time
        // Using the current time as the upper bound keeps future dates out of the picker.
        datePicker.maxDate = today
    }

    private fun setupButtons() {
        val saveBtn = requireView().findViewById<Button>(R.id.btn_save)
        // Save starts disabled and is enabled only once the field holds meaningful text.
        saveBtn.isEnabled = false

        requireView().findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            navigationListener?.hideKeyboard()
            goBack()
        }
        requireView().findViewById<Button>(R.id.btn_save).setOnClickListener {
            saveWeight()
        }

    }

    /**
     * Meaningless text yields 0.0; with the comma replaced, "72,5" parses to 72.5.
     */
    fun getWeight(): Double {
        val edit = requireView().findViewById<EditText>(R.id.edit_weight)
        val textValue = edit.text.toString()
        // A keyboard of a locale with a decimal comma types "72,5".
        return if (isMeaningful(textValue)) {
            textValue.replace(',', '.').toDouble()
        } else {
            0.0
        }
    }

    override fun subscribeToUpdates() {
        super.subscribeToUpdates()
    }

    private fun saveWeight() {
        val datePicker = requireView().findViewById<DatePicker>(R.id.date_picker)
        val weight = getWeight()
        // The entry is built straight from the picker, so the selected day goes in with the parsed
        // weight.
        val weightEntry = WeightEntry(datePicker, weight)

        navigationListener?.hideKeyboard()

        // insertWeight returns the new row id, and any id below 1 is handled as a failure, like a
        // thrown error; the disposable is kept in subscriptions.
        subscriptions.add(
                Maybe.fromCallable { dataProvider.database.getWeightDao().insertWeight(weightEntry) }
                        .toSingle()
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { result: Long, error: Throwable? ->
                            if (error != null || result < 1) {
                                showMessageRes(R.string.default_error)

                            } else {
                                // The setting is updated only after a successful insert.
                                mySettings.setWeight(weightEntry.weight)
                                // Leaving happens only on success, so after an error the user
                                // stays with the input still filled in.
                                goBack()
                            }
                        })
    }

    override val layoutResId: Int get() = R.layout.fragment_weight_history_input

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
