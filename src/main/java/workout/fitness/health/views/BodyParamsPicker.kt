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
import workout.fitness.health.settings.SettingsManager
import workout.fitness.health.stats.Gender

/**
 * Gender, height, weight and year of birth over SettingsManager. Each change is stored at once,
 * each picked weight also goes out through newWeightValuesSubject, and the confirm button stores
 * the values shown and tells the listener.
 */
class BodyParamsPicker(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface Listener {
        fun onPickerConfirm() {}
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
        maleButton.text = "Male"
        femaleButton.id = View.generateViewId()
        femaleButton.text = "Female"
        genderGroup.orientation = HORIZONTAL
        genderGroup.addView(maleButton)
        genderGroup.addView(femaleButton)
        addView(genderGroup)

        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        addPicker("Height, cm", heightPicker, 100, 250)
        addPicker("Weight, kg", weightPicker, 30, 250)
        addPicker("Year of birth", yearPicker, currentYear - 100, currentYear)

        val confirmButton = Button(context)
        confirmButton.text = "OK"
        confirmButton.setOnClickListener {
            save()
            listener?.onPickerConfirm()
        }
        addView(confirmButton)

        genderGroup.setOnCheckedChangeListener { _, _ -> save() }
        heightPicker.setOnValueChangedListener { _, _, _ -> save() }
        yearPicker.setOnValueChangedListener { _, _, _ -> save() }
        weightPicker.setOnValueChangedListener { _, _, newValue ->
            save()
            newWeightValuesSubject.onNext(newValue.toDouble())
        }
    }

    private fun addPicker(title: String, picker: NumberPicker, min: Int, max: Int) {
        val label = TextView(context)
        label.text = title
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

    private fun save() {
        val settings = settings ?: return
        settings.setGender(if (genderGroup.checkedRadioButtonId == femaleButton.id) Gender.FEMALE else Gender.MALE)
        settings.setHeight(heightPicker.value.toDouble())
        settings.setWeight(weightPicker.value.toDouble())
        settings.setBornYear(yearPicker.value)
    }
}
