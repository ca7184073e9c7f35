/*
 * Displays one exercise's name, description and preview image, with a video button shown only when
 * the exercise has a video. It works in two modes. showExercise binds a single exercise and hides
 * the position bar. initExercises stores a list and makes this view the bar's PositionListener, so
 * each position change rebinds from that list. Tapping the video button passes the current
 * exercise's video URI to the VideoListener. The disposable bag follows the window lifecycle: it
 * is disposed on detach and recreated on the next attach.
 */
package workout.fitness.health.views

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import io.reactivex.disposables.CompositeDisposable
import java.lang.ref.WeakReference
import kotlinx.android.synthetic.main.view_exercise_preview.view.*
import workout.fitness.health.R
import workout.fitness.health.model.WorkoutExercise
import workout.fitness.health.stats.EncryptedImageLoader
import workout.fitness.health.stats.UiUtils

class ViewExercisePreview : RelativeLayout,
        ViewNextPreviousBar.PositionListener {
    override fun onPositionChanged(position: Int) {
        // initExercises must run first, since exercises is lateinit, and position must be a valid
        // index into that list.
        currentExercise = exercises[position]
        currentExercise?.let {
            bindExerciseDetails(it)
        }
    }

    /**
     * Set only by initExercises; showExercise leaves it unassigned.
     */
    lateinit var exercises: List<WorkoutExercise>
    val LOG_TAG: String = ViewExercisePreview::class.java.simpleName
    var currentExercise: WorkoutExercise? = null

    interface VideoListener {
        fun onVideoUrl(uri: Uri)
    }

    /**
     * Receives the video URI; both showExercise and initExercises replace it, and it may be null.
     */
    var listener: VideoListener? = null

    constructor(context: Context) : super(context) {
        cipherHelper = EncryptedImageLoader.getInstance(context)
        bag = CompositeDisposable()
        LayoutInflater.from(context).inflate(R.layout.view_exercise_preview, this, true)
        setBackgroundColor(context.resources.getColor(R.color.colorAccent))

        btn_play_video.setOnClickListener {
            // Nothing happens unless an exercise is current, it returns a video URL, and a
            // listener is set.
            currentExercise?.let { e ->
                e.exercise.videoUrl()?.let { listener?.onVideoUrl(it) }
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        cipherHelper = EncryptedImageLoader.getInstance(context)
        bag = CompositeDisposable()

        LayoutInflater.from(context).inflate(R.layout.view_exercise_preview, this, true)
        setBackgroundColor(context.resources.getColor(R.color.colorAccent))

        btn_play_video.setOnClickListener {
            currentExercise?.let { e ->
                e.exercise.videoUrl()?.let { listener?.onVideoUrl(it) }
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        cipherHelper = EncryptedImageLoader.getInstance(context)
        bag = CompositeDisposable()
        LayoutInflater.from(context).inflate(R.layout.view_exercise_preview, this, true)
        setBackgroundColor(context.resources.getColor(R.color.colorAccent))

        btn_play_video.setOnClickListener {
            currentExercise?.let { e ->
                e.exercise.videoUrl()?.let { listener?.onVideoUrl(it) }
            }
        }
    }

    /**
     * Declared without initializers, which Kotlin allows because every constructor assigns both
     * before inflating or using them.
     */
    var cipherHelper: EncryptedImageLoader
    var bag: CompositeDisposable

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A disposed CompositeDisposable disposes anything added to it immediately, so a fresh bag
        // is needed before images can load again after a reattach.
        if (UiUtils.isDisposed(bag)) {
            bag = CompositeDisposable()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        UiUtils.dispose(bag)
    }

    fun showExercise(item: WorkoutExercise, listener: VideoListener?) {
        position_selection_bar.visibility = View.GONE

        this.listener = listener
        this.currentExercise = item
        bindExerciseDetails(item)


    }

    fun initExercises(exercises: List<WorkoutExercise>, position: Int, listener: VideoListener?) {
        this.exercises = exercises
        position_selection_bar.listener = this
        // Passes the list size first and the starting position second; this method binds no
        // exercise itself.
        position_selection_bar.setPositionAndTotal(exercises.size, position)
        this.listener = listener
    }

    fun bindExerciseDetails(item: WorkoutExercise) {
        // The play button is visible only for exercises whose hasVideo returns true.
        UiUtils.setVisible(btn_play_video, item.hasVideo())
        txt_exercise_name.text = item.localizedFields.localizedName
        txt_description.text = item.localizedFields.description

        // Loads into the preview through a weak reference and the current bag, which
        // onDetachedFromWindow disposes.
        cipherHelper.loadImage(WeakReference(img_preview), item.exercise.urlBaseOnSettings, bag)
    }
}
