/*
 * Renders one exercise row with a count line, a name and a preview image. A model WorkoutExercise
 * is bound through bindExercise. A stored WorkoutExercise entity is bound through bindRecord,
 * which hands off to bindPair when fetched exercise details are present. Every path that shows an
 * image goes through loadPreview, which clears the old bitmap and asks the EncryptedImageLoader to
 * load into the preview along with the bag. clearViews and hideRepetitions change the row
 * separately from binding.
 */
package workout.fitness.health.views

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import io.reactivex.disposables.CompositeDisposable
import java.lang.ref.WeakReference
import kotlinx.android.synthetic.main.view_exercise_for_list.view.*
import workout.fitness.health.R
import workout.fitness.health.database.entities.WorkoutExercise as WorkoutExerciseEntity
import workout.fitness.health.model.WorkoutExercise
import workout.fitness.health.retrofit.models.ExerciseDTO
import workout.fitness.health.retrofit.models.ExerciseLocalizedFieldsDTO
import workout.fitness.health.stats.EncryptedImageLoader

class ViewExerciseForListItem : ConstraintLayout {
    /**
     * Declared without an initializer, so every constructor must assign it from
     * EncryptedImageLoader.getInstance after inflating the layout.
     */
    var cipherHelper: EncryptedImageLoader
    /**
     * Handed to every loadImage call together with the weak reference to the preview.
     */
    var bag = CompositeDisposable()

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_exercise_for_list, this, true)
        cipherHelper = EncryptedImageLoader.getInstance(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_exercise_for_list, this, true)
        cipherHelper = EncryptedImageLoader.getInstance(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_exercise_for_list, this, true)
        cipherHelper = EncryptedImageLoader.getInstance(context)
    }

    fun bindExercise(item: WorkoutExercise) {
        // Timed exercises show item.time through template_time, and all others show
        // getRepetitionCount through the multiplier template.
        if (item.isTimed()) {
            txt_number_of_repetitions.text = txt_number_of_repetitions.context.getString(R.string.template_time, item.time)
        } else {
            txt_number_of_repetitions.text = txt_number_of_repetitions.context.getString(R.string.template_repetitions_multiplier, item.getRepetitionCount())
        }

        txt_name.text = item.localizedFields.localizedName
        val url = item.exercise.urlBaseOnSettings
        loadPreview(url)

    }

    private fun loadPreview(url: String) {
        // Clearing first stops a reused row from showing another exercise's image until the new
        // one arrives.
        img_preview.setImageBitmap(null)
        // The weak reference lets the loader hold the ImageView without keeping it reachable once
        // the view is gone.
        cipherHelper.loadImage(WeakReference(img_preview), url, bag)
    }

    /**
     * Timed records show their time with the time template, the others their repetitions with
     * the multiplier template; a null pair leaves the preview untouched and falls back to the
     * stored name.
     */
    fun bindRecord(item: WorkoutExerciseEntity, pair: Pair<ExerciseDTO, ExerciseLocalizedFieldsDTO>?) {
        if (item.isTimed()) {
            txt_number_of_repetitions.text = txt_number_of_repetitions.context.getString(R.string.template_time, item.time)
        } else {
            txt_number_of_repetitions.text = txt_number_of_repetitions.context.getString(R.string.template_repetitions_multiplier, item.repetitions)
        }
        // With exercise details available, show their localized name and preview instead of the stored name
        pair?.let {
            bindPair(it)
            // Returning here keeps the stored exerciseName from overwriting the localized name
            // that bindPair just set.
            return
        }


        txt_name.text = item.exerciseName
    }

    fun bindPair(itemPair: Pair<ExerciseDTO, ExerciseLocalizedFieldsDTO>) {

        txt_name.text = itemPair.second.localizedName
        val url = itemPair.first.urlBaseOnSettings
        loadPreview(url)
    }

    fun clearViews() {
        // Blanks all three fields without changing visibility, so a later bind fills the same
        // layout again.
        img_preview.setImageBitmap(null)
        txt_name.text = null
        txt_number_of_repetitions.text = null
    }

    fun hideRepetitions() {
        txt_number_of_repetitions.visibility = View.GONE
        // With the count line gone, the name is centred vertically in the space that line leaves.
        txt_name.gravity = Gravity.CENTER_VERTICAL
    }

}
