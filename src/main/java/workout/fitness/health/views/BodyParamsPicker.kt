package workout.fitness.health.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import io.reactivex.subjects.PublishSubject
import java.util.Calendar
import workout.fitness.health.R
import workout.fitness.health.settings.SettingsManager
import workout.fitness.health.stats.Gender

/**
 * Gender, height, weight and year of birth over SettingsManager. Each change stores its own field
 * at once, each picked weight also goes out through newWeightValuesSubject, a new gender is told
 * to the listener, and the confirm button stores all the values shown and tells the listener.
 */
class BodyParamsPicker(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface Listener {
        fun onPickerConfirm() {}

        fun onGenderChanged() {}
    }

    val newWeightValuesSubject: PublishSubject<Double> = PublishSubject.create()

    private var settings: SettingsManager? = null
    private var listener: Listener? = null

    private val genderGroup = RadioGroup(context)
    private val maleButton = RadioButton(context)
    private val femaleButton = RadioButton(context)
    private val heightPicker = NumberPicker(context)
    private val weightPicker = NumberPicker(context)
    private val yearPicker = NumberPicker(context)

    init {
        orientation = VERTICAL
        maleButton.id = View.generateViewId()
        maleButton.setText(R.string.body_params_male)
        femaleButton.id = View.generateViewId()
        femaleButton.setText(R.string.body_params_female)
        genderGroup.orientation = HORIZONTAL
        genderGroup.addView(maleButton)
        genderGroup.addView(femaleButton)
        addView(genderGroup)

        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        addPicker(R.string.body_params_height, heightPicker, 100, 250)
        addPicker(R.string.body_params_weight, weightPicker, 30, 250)
        addPicker(R.string.body_params_born_year, yearPicker, currentYear - 100, currentYear)

        val confirmButton = Button(context)
        confirmButton.setText(R.string.button_titles_ok)
        confirmButton.setOnClickListener {
            save()
            listener?.onPickerConfirm()
        }
        addView(confirmButton)

        genderGroup.setOnCheckedChangeListener { _, _ ->
            settings?.let {
                saveGender(it)
                listener?.onGenderChanged()
            }
        }
        heightPicker.setOnValueChangedListener { _, _, newValue -> settings?.setHeight(newValue.toDouble()) }
        yearPicker.setOnValueChangedListener { _, _, newValue -> settings?.setBornYear(newValue) }
        weightPicker.setOnValueChangedListener { _, _, newValue ->
            settings?.setWeight(newValue.toDouble())
            newWeightValuesSubject.onNext(newValue.toDouble())
        }
    }

    private fun addPicker(title: Int, picker: NumberPicker, min: Int, max: Int) {
        val label = TextView(context)
        label.setText(title)
        addView(label)
        picker.minValue = min
        picker.maxValue = max
        picker.wrapSelectorWheel = false
        addView(picker)
    }

    /**
     * Shows the stored values; values not yet entered show as 170 cm and 70 kg.
     */
    fun setValues(settings: SettingsManager) {
        this.settings = null
        val params = SettingsManager.getUserParams()
        genderGroup.check(if (params.isMale) maleButton.id else femaleButton.id)
        heightPicker.value = if (params.height > 0) params.height.toInt() else 170
        weightPicker.value = if (params.weight > 0) params.weight.toInt() else 70
        yearPicker.value = params.bornYear
        this.settings = settings
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    /**
     * Shows the stored values again.
     */
    fun reset() {
        settings?.let { setValues(it) }
    }

    private fun saveGender(settings: SettingsManager) {
        settings.setGender(if (genderGroup.checkedRadioButtonId == femaleButton.id) Gender.FEMALE else Gender.MALE)
    }

    private fun save() {
        val settings = settings ?: return
        saveGender(settings)
        settings.setHeight(heightPicker.value.toDouble())
        settings.setWeight(weightPicker.value.toDouble())
        settings.setBornYear(yearPicker.value)
    }
}
