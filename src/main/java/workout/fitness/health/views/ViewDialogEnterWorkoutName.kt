/*
 * A name-entry panel for saving a workout, with an edit field plus Save and Cancel buttons that
 * report to a weakly held NameEntryListener. Every text change runs validation, which enables Save
 * only for a non-blank name that does not match any name in the list given to setData, ignoring
 * case and surrounding spaces. Call setData to supply existing workouts and reset the field before
 * showing it, and setListener so the buttons can report anything.
 */
package workout.fitness.health.views

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import workout.fitness.health.R
import workout.fitness.health.database.dao.WorkoutWithExercises
import workout.fitness.health.stats.StringUtils
import java.lang.ref.WeakReference

class ViewDialogEnterWorkoutName : ConstraintLayout, TextWatcher {
    interface NameEntryListener {
        fun onSave(workoutName: String)
        fun onCancel()
    }

    val LOG_TAG = ViewDialogEnterWorkoutName::class.java.simpleName

    /**
     * Existing workouts to check names against; empty until setData is called.
     */
    private var workouts: List<WorkoutWithExercises>
    private var listenerRef: WeakReference<NameEntryListener>? = null

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_enter_workout_name, this, true)
        findViewById<EditText>(R.id.edit_workout_name).addTextChangedListener(this)
        findViewById<Button>(R.id.btn_cancel).setOnClickListener { listenerRef?.get()?.onCancel() }
        findViewById<Button>(R.id.btn_save).setOnClickListener {
            // Passes the text as typed, untrimmed, even though the duplicate check compares
            // trimmed names.
            listenerRef?.get()?.onSave(findViewById<EditText>(R.id.edit_workout_name).text.toString())
        }
        // The property has no initializer, so each constructor must assign it; the text watcher
        // reads it only on later edits.
        workouts = ArrayList<WorkoutWithExercises>()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_enter_workout_name, this, true)
        findViewById<EditText>(R.id.edit_workout_name).addTextChangedListener(this)
        findViewById<Button>(R.id.btn_cancel).setOnClickListener { listenerRef?.get()?.onCancel() }
        findViewById<Button>(R.id.btn_save).setOnClickListener {
            listenerRef?.get()?.onSave(findViewById<EditText>(R.id.edit_workout_name).text.toString())
        }
        workouts = ArrayList<WorkoutWithExercises>()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.view_enter_workout_name, this, true)
        findViewById<EditText>(R.id.edit_workout_name).addTextChangedListener(this)
        findViewById<Button>(R.id.btn_cancel).setOnClickListener { listenerRef?.get()?.onCancel() }
        findViewById<Button>(R.id.btn_save).setOnClickListener {
            listenerRef?.get()?.onSave(findViewById<EditText>(R.id.edit_workout_name).text.toString())
        }
        workouts = ArrayList<WorkoutWithExercises>()
    }

    override fun afterTextChanged(editable: Editable?) {
        // Editable is nullable in the TextWatcher signature, and a null value is handled like an
        // invalid name.
        if (editable != null) {
            validateName(editable.toString())
        } else {
            disableSaveButton()
        }
    }

    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
    }

    fun setData(workouts: List<WorkoutWithExercises>) {
        this.workouts = workouts
        (findViewById<EditText>(R.id.edit_workout_name)).setText("")
        disableSaveButton()
    }

    fun setListener(listener: NameEntryListener) {
        listenerRef = WeakReference(listener)
    }

    fun enableSaveButton() {
        (findViewById<Button>(R.id.btn_save)).isEnabled = true
    }

    fun disableSaveButton() {
        (findViewById<Button>(R.id.btn_save)).isEnabled = false
    }

    fun validateName(value: String) {
        if (StringUtils.isBlank(value)) {
            disableSaveButton()
        } else if (containsName(value)) {
            disableSaveButton()
        } else {
            enableSaveButton()
        }
    }

    /**
     * Linear scan over workouts; returns false for an empty list.
     */
    fun containsName(value: String): Boolean {
        for (item in workouts) {
            val name = item.workout.name
            // Both sides are trimmed and case is ignored, so " Push Day" matches an existing "push
            // day".
            if (name.trim().equals(value.trim(), ignoreCase = true)) {
                return true
            }
        }
        return false
    }
}
