/*
 * Panel for choosing how many repetitions or how much time an exercise gets, used both to add a
 * new exercise and to edit an existing entry. bindExerciseData sets up add mode: it clears
 * currentExercise, sets the picker to 10, selects the repetitions tab and labels the button Add.
 * bindExerciseEntry sets up edit mode from the entity and labels the button Save. Pressing the
 * button sends the picker value as reps or as time, depending on the selected tab, to
 * onAddNewExercise or onUpdateExercise. The listener is held through a weak reference, and the
 * disposable bag used for image loads is disposed on detach and created again on attach.
 */
package workout.fitness.health.views

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.michaelmuenzer.android.scrollablennumberpicker.ScrollableNumberPicker
import io.reactivex.disposables.CompositeDisposable
import java.lang.ref.WeakReference
import lib.kingja.switchbutton.SwitchMultiButton
import workout.fitness.health.R
import workout.fitness.health.database.entities.WorkoutExercise as WorkoutExerciseEntity
import workout.fitness.health.retrofit.models.ExerciseDTO
import workout.fitness.health.retrofit.models.ExerciseLocalizedFieldsDTO
import workout.fitness.health.stats.EncryptedImageLoader
import workout.fitness.health.stats.UiUtils

class ViewExerciseAddDialog : RelativeLayout {

    /**
     * lateinit: the play and add buttons and bindDescriptionAndPreview read it, so one of the bind
     * methods must run first, or Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var currentExerciseData: Pair<ExerciseDTO, ExerciseLocalizedFieldsDTO>
    /**
     * Tab positions in the type switch: 0 is repetitions and 1 is time, and both bind methods and
     * both notify methods compare against these.
     */
    val REPETITIONS_INDEX = 0
    /**
     * Null means add mode and non-null means edit mode, which decides which listener callback the
     * add button calls.
     */
    var currentExercise: WorkoutExerciseEntity? = null
    /**
     * Weak, so when the listener is garbage collected, every ?.get() call in this class does
     * nothing.
     */
    private var listenerRef: WeakReference<AddDialogListener>? = null
    val LOG_TAG = ViewExerciseAddDialog::class.java.simpleName
    val defaultRepetitionsPickerValue = 10
    val ON_TIME_INDEX = 1

    /**
     * A var, so onAttachedToWindow can put in a fresh container after a detach has disposed the
     * old one.
     */
    var bag: CompositeDisposable = CompositeDisposable()
    private val cipherHelper: EncryptedImageLoader = EncryptedImageLoader.getInstance(context)

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_adding_exercise_picker, this, true)
        // All three constructors wire the same three buttons after inflating, since findViewById
        // needs the inflated children.
        findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            listenerRef?.get()?.onBackClick()
        }
        findViewById<ImageButton>(R.id.btn_play_video).setOnClickListener {
            // When videoUrl returns null, nothing is reported.
            currentExerciseData.first.videoUrl()?.let { listenerRef?.get()?.onPlayVideo(it) }
        }
        findViewById<Button>(R.id.btn_add).setOnClickListener {
            // notifyListenerWithExercise returns Unit, which is never null, so the new-exercise
            // path runs only when currentExercise is null.
            currentExercise?.let { notifyListenerWithExercise(it) } ?: notifyListenerWithCurrentData()
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_adding_exercise_picker, this, true)
        findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            listenerRef?.get()?.onBackClick()
        }
        findViewById<ImageButton>(R.id.btn_play_video).setOnClickListener {
            currentExerciseData.first.videoUrl()?.let { listenerRef?.get()?.onPlayVideo(it) }
        }
        findViewById<Button>(R.id.btn_add).setOnClickListener {
            currentExercise?.let { notifyListenerWithExercise(it) } ?: notifyListenerWithCurrentData()
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_adding_exercise_picker, this, true)
        findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            listenerRef?.get()?.onBackClick()
        }
        findViewById<ImageButton>(R.id.btn_play_video).setOnClickListener {
            currentExerciseData.first.videoUrl()?.let { listenerRef?.get()?.onPlayVideo(it) }
        }
        findViewById<Button>(R.id.btn_add).setOnClickListener {
            currentExercise?.let { notifyListenerWithExercise(it) } ?: notifyListenerWithCurrentData()
        }
    }

    /**
     * Without this, images loaded after the view is re-attached would be added to a disposed bag.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (UiUtils.isDisposed(bag)) {
            bag = CompositeDisposable()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        UiUtils.dispose(bag)
    }

    /**
     * The picker value goes to the field that matches the tab, and the other field is 0. For
     * example, a value of 15 on the repetitions tab gives (exercise, 15, 0), and on the time tab
     * it gives (exercise, 0, 15).
     */
    private fun notifyListenerWithExercise(exercise: WorkoutExerciseEntity) {
        if (findViewById<SwitchMultiButton>(R.id.switch_exercise_type)
                .selectedTab == REPETITIONS_INDEX) {
            listenerRef?.get()?.onUpdateExercise(exercise, findViewById<ScrollableNumberPicker>(R.id.number_picker_horizontal).value, 0)
        } else {
            listenerRef?.get()?.onUpdateExercise(exercise, 0, findViewById<ScrollableNumberPicker>(R.id.number_picker_horizontal).value)
        }

    }

    /**
     * Follows the same reps and time rule as notifyListenerWithExercise, but passes the chosen
     * exercise data because no entity exists yet.
     */
    private fun notifyListenerWithCurrentData() {
        if (findViewById<SwitchMultiButton>(R.id.switch_exercise_type)
                .selectedTab == REPETITIONS_INDEX) {
            listenerRef?.get()?.onAddNewExercise(currentExerciseData, findViewById<ScrollableNumberPicker>(R.id.number_picker_horizontal).value, 0)
        } else {
            listenerRef?.get()?.onAddNewExercise(currentExerciseData, 0, findViewById<ScrollableNumberPicker>(R.id.number_picker_horizontal).value)
        }

    }

    fun setListener(listener: AddDialogListener) {
        this.listenerRef = WeakReference(listener)
    }

    private fun validateCurrentExercise() {
        currentExercise ?: return
    }

    fun bindExerciseData(item: Pair<ExerciseDTO, ExerciseLocalizedFieldsDTO>) {
        // Cleared so the button takes the add path even when this view last edited an entry.
        this.currentExercise = null
        currentExerciseData = item
        findViewById<ScrollableNumberPicker>(R.id.number_picker_horizontal).value = defaultRepetitionsPickerValue
        findViewById<SwitchMultiButton>(R.id.switch_exercise_type).setSelectedTab(REPETITIONS_INDEX)
        findViewById<Button>(R.id.btn_add).setText(R.string.button_titles_add)

        bindDescriptionAndPreview()
    }

    /**
     * Callers must set currentExerciseData first, which both bind methods do before calling this.
     */
    private fun bindDescriptionAndPreview() {
        findViewById<TextView>(R.id.txt_description).text = currentExerciseData.second.description
        findViewById<TextView>(R.id.txt_exercise_name).text = currentExerciseData.second.localizedName
        cipherHelper.loadImage(WeakReference(findViewById<ImageView>(R.id.img_preview)), currentExerciseData.first.urlBaseOnSettings, bag)
    }

    /**
     * Enters edit mode, so the button calls onUpdateExercise with this entity.
     */
    fun bindExerciseEntry(item: Pair<ExerciseDTO, ExerciseLocalizedFieldsDTO>, exercise: WorkoutExerciseEntity) {
        currentExerciseData = item
        currentExercise = exercise

        // Timed entries open on the time tab, the others on the repetitions tab.
        if (exercise.isTimed()) {
            // The same picker holds seconds or repetitions, and only the selected tab tells which
            // one it is.
            findViewById<ScrollableNumberPicker>(R.id.number_picker_horizontal).value = exercise.time
            findViewById<SwitchMultiButton>(R.id.switch_exercise_type).setSelectedTab(ON_TIME_INDEX)
        } else {
            findViewById<ScrollableNumberPicker>(R.id.number_picker_horizontal).value = exercise.repetitions
            findViewById<SwitchMultiButton>(R.id.switch_exercise_type).setSelectedTab(REPETITIONS_INDEX)
        }
        findViewById<Button>(R.id.btn_add).setText(R.string.button_titles_save)

        validateCurrentExercise()
        bindDescriptionAndPreview()
    }

    /**
     * In both add and update, exactly one of reps and time carries the picker value and the other
     * is 0.
     */
    interface AddDialogListener {

        fun onBackClick()

        fun onPlayVideo(videoUri: Uri)

        fun onAddNewExercise(exerciseData: Pair<ExerciseDTO, ExerciseLocalizedFieldsDTO>, reps: Int, time: Int)

        fun onUpdateExercise(exercise: WorkoutExerciseEntity, reps: Int, time: Int)

    }
}
