/*
 * Runs a guided workout session with a countdown screen, then alternating exercise and rest
 * screens, sound effects and text-to-speech announcements, and saves a record of calories and time
 * for each exercise. The arguments supply either a user's own workout or a plan, plus an optional
 * program. subscribeExercises loads the exercise list, and setupExercises hands it to the exercise
 * view and shows the countdown. The child views call back through listener methods and the shared
 * countdownListener, which move exerciseIndex and state between COUNTDOWN, EXERCISE and PAUSE.
 * Leaving early saves a partial record, while reaching the end saves a completed one and opens the
 * stats screen.
 */
package workout.fitness.health.fragments

import android.content.Context
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiConsumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.fragment_doing_workout.*
import workout.fitness.health.R
import workout.fitness.health.activities.NavigationHost
import workout.fitness.health.adapter.SettingsAdapter
import workout.fitness.health.adapter.SettingsItem
import workout.fitness.health.callback.ActionCallbacks
import workout.fitness.health.database.dao.WorkoutWithExercises
import workout.fitness.health.database.entities.WorkoutRecord
import workout.fitness.health.model.WorkoutExercise
import workout.fitness.health.model.WorkoutProgram
import workout.fitness.health.retrofit.models.ExerciseDTO
import workout.fitness.health.retrofit.models.ExerciseLocalizedFieldsDTO
import workout.fitness.health.retrofit.models.WorkoutPlan
import workout.fitness.health.settings.SettingsManager
import workout.fitness.health.stats.ListUtils
import workout.fitness.health.stats.UiUtils
import workout.fitness.health.views.ViewExercise
import workout.fitness.health.views.ViewExercisePreview
import workout.fitness.health.views.ViewExerciseTimeBar
import workout.fitness.health.views.ViewTimer

/**
 * Implements both view listener interfaces so that the exercise view can report finished, skipped
 * and previous exercises and its timer progress straight to this fragment.
 */
class FragmentDoingWorkout : BaseFragment(), ViewExercise.ExerciseListener, ViewExerciseTimeBar.ProgressListener {
    /**
     * TAG is used when logging save errors and logTag when logging load errors; both resolve to
     * the simple class name.
     */
    val TAG = FragmentDoingWorkout::class.java.simpleName
    val logTag: String
        get() = FragmentDoingWorkout::class.java.simpleName
    override val layoutResId: Int
        get() = R.layout.fragment_doing_workout

    /**
     * Wires every listener and button before any timer runs and creates both media players;
     * without a context the fragment leaves, because neither the sounds nor the speech engine can
     * be built.
     */
    override fun loadData() {
        super.loadData()
        // When the countdown bar completes, onCountdownFinished hides the prepare screen and
        // starts the exercise at the current exerciseIndex.
        start_workout_progress_bar.listener = object : ViewTimer.AnimationListener {
            override fun onAnimationComplete() {
                onCountdownFinished()
            }
        }
        setupExerciseView()
        setupPauseView()
        setupButtons()
        // One countdownListener instance is shared by the countdown bar, the rest view and the
        // exercise view, so half-time and seconds-left callbacks come from whichever timer is
        // running.
        start_workout_progress_bar.setCountdownListener(countdownListener)
        mediaPlayerStartSound = MediaPlayer.create(context, R.raw.start)
        mediaPlayerFinish = MediaPlayer.create(context, R.raw.finish)
        val workingContext = context
        if (workingContext != null) {
            initTextToSpeech(workingContext)
        } else {
            goBack()
        }
    }

    /**
     * Without a plan there is nothing to show or save, so the screen is closed at once.
     */
    override fun onDataLoaded() {
        super.onDataLoaded()
        if (workoutPlan == null) {
            goBack()
        } else {
            tintBackButton()
        }
    }

    /**
     * The half-time phrase is spoken only while exercising and is queued so it does not cut off
     * speech in progress; the seconds-left number uses speak, which flushes the queue and
     * interrupts any running announcement.
     */
    private val countdownListener = object : ActionCallbacks {
        override fun onHalfTime() {
            if (isExercising()) {
                speakQueued(getString(R.string.voice_template_half_the_time))
            }
        }

        override fun onSecondsLeft(seconds: Int) {
            speak(seconds.toString())
        }
    }

    private fun setupPauseView() {
        view_pause.setListener(this)
        view_pause.setCountdownListener(countdownListener)
    }

    private fun setupExerciseView() {
        view_exercise.setProgressListener(this)
        view_exercise.listener = this
        view_exercise.setCountDownListener(countdownListener)
    }

    /**
     * Engine setup is asynchronous. speechReady becomes true only after a language is accepted,
     * and until then isSpeechDisabled makes every speak call return silently.
     */
    private fun initTextToSpeech(context: Context) {
        speech = TextToSpeech(context, TextToSpeech.OnInitListener { status ->
            if (speech == null) {
                return@OnInitListener
            }
            if (status == TextToSpeech.SUCCESS) {
                // The app-language locale is tried first and English second; if both are missing
                // or unsupported, a message is shown and speech stays disabled.
                var result = speech!!.setLanguage(getSpeechLocale(context))
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    result = speech!!.setLanguage(Locale.ENGLISH)
                }
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Log.e("TTS", "Извините, этот язык не поддерживается")
                    showMessage("Извините, этот язык не поддерживается")
                } else {
                    speechReady = true
                    // If the countdown screen was shown before the engine was ready,
                    // showFirstExercise only set announcementPending, so the first announcement is made here
                    // instead.
                    if (announcementPending && state == WorkoutState.COUNTDOWN) {
                        announceNextExercise()
                    }
                }
            } else {
                showMessage("Speech initialization failed")
            }
        })
        // Pitch and rate are set on the new instance right away; onArgumentsPresent and
        // onNoArguments apply them again.
        applySpeechSettings()
    }

    fun getSpeechLocale(workingContext: Context): Locale {
        // Russian is used only when the app's language string matches the Russian one, ignoring
        // case; every other language falls back to English.
        if (getString(R.string.language).equals(getString(R.string.language_ru), ignoreCase = true)) {
            return Locale("ru", "RU")
        }
        return Locale.ENGLISH
    }

    /**
     * All three fields are cleared first so that values from an earlier bundle never carry over.
     */
    override fun readArguments(bundle: Bundle?) {
        myWorkout = null
        workoutPlan = null
        program = null
        if (bundle != null) {
            myWorkout = bundle.getSerializable("MyWorkout") as WorkoutWithExercises?
            workoutPlan = bundle.getSerializable("Workout") as WorkoutPlan?
            if (myWorkout != null) {
                // When a user's own workout is passed, the plan built from it replaces any plan
                // passed under "Workout".
                workoutPlan = toWorkoutPlan(myWorkout!!)
            }
            program = bundle.getSerializable("Program") as WorkoutProgram?
        }
    }

    // A workout of the user's own has no plan, so a plain one is built from its name
    private fun toWorkoutPlan(workoutWithExercises: WorkoutWithExercises): WorkoutPlan {
        return WorkoutPlan(workoutWithExercises.workout.name, "", "images/full1.jpg", null, "normal")
    }

    /**
     * Resets the index and shows the countdown screen before the exercises arrive, then restarts
     * the subscriptions and starts loading. The pause view's native ad is hidden for subscribers.
     */
    override fun onArgumentsPresent() {
        exerciseIndex = 0
        view_pause.setNativeAdVisible(!isSubscribed())
        showCountdownView()
        unsubscribeFromUpdates()
        subscribeToUpdates()
        subscribeExercises()
        applyTimerSettings()
        applySpeechSettings()
    }

    override fun onDetach() {
        // The partial record is saved before the speech engine is shut down.
        saveWorkoutIfNeeded()
        if (speech != null) {
            speech!!.stop()
            speech!!.shutdown()
        }
        super.onDetach()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The isInitialized checks cover the case where loadData never ran, leaving the players
        // unassigned.
        if (::mediaPlayerStartSound.isInitialized) mediaPlayerStartSound.release()
        if (::mediaPlayerFinish.isInitialized) mediaPlayerFinish.release()
    }

    override fun onNoArguments() {
        applySpeechSettings()
    }

    override fun scrollToTop() {}

    override fun subscribeToUpdates() {
        super.subscribeToUpdates()
    }

    override fun unsubscribeFromUpdates() {
        super.unsubscribeFromUpdates()
        // Also cancels any exercise tip waiting on its delay, so it cannot be spoken after updates
        // stop.
        stopSpeechTimer()
    }

    override fun allowsBackNavigation(): Boolean {
        // Leaving with the back action stores a partial record and silences speech before the base
        // class decides whether to allow it.
        saveWorkoutIfNeeded()
        stopSpeech()
        return super.allowsBackNavigation()
    }

    override fun onProgress(millis: Int, max: Int) {
        // Forwards the exercise view's timer progress to the top progress indicator.
        workout_progress_indicator.setCurrentProgress(millis, max)
    }

    /**
     * An exercise is done: its time and calories are recorded before the index moves on.
     */
    override fun onDone() {
        stopSpeech()
        advanceToNextExercise()
    }

    override fun onPrevious() {
        stopSpeech()
        previousExercise()
    }

    /**
     * Starts the exercise at the current index. It does not change exerciseIndex, because the
     * index was already advanced when the rest began.
     */
    override fun onNext() {
        stopSpeech()
        beginExercise()
    }

    private fun stopSpeech() {
        stopSpeechTimer()
        if (speech != null) {
            speech!!.stop()
        }
    }

    private fun saveWorkoutIfNeeded() {
        // Index 0 means no exercise has been completed. workoutFinished stops a partial record
        // from being written after finishWorkout has already saved one. For example, quitting
        // during the rest after two of five exercises stores two filled entries and three zeros.
        if (workoutFinished || exerciseIndex == 0) {
            return
        }
        val workoutResult = buildWorkoutResult()
        if (workoutResult != null) {
            dataProvider.insertDoneWorkout(workoutResult)
        }
    }

    private fun finishWorkout() {
        // Reaching the end without any completed exercise, or after the workout was already saved,
        // just leaves.
        if (exerciseIndex == 0 || workoutFinished) {
            goBack()
            return
        }
        val plan = workoutPlan
        if (plan != null) {
            if (program != null) {
                // A workout that belongs to a program is saved through the program path and marks
                // the day done; otherwise a standalone completed record is inserted.
                saveProgramWorkout(plan, program!!)
                return
            }
            saveWorkoutPlan(plan)
        } else {
            goBack()
        }
    }

    /**
     * Builds a partial record; unlike the finish paths it does not set completed. It returns null
     * once goBack has cleared workoutPlan.
     */
    private fun buildWorkoutResult(): WorkoutRecord? {
        val plan = workoutPlan
        if (plan != null) {
            val record = WorkoutRecord(exerciseCalories, exerciseDurationsMillis, plan, workoutStartTime)
            val currentProgram = program
            if (currentProgram != null) {
                record.programName = currentProgram.programName
                return record
            }
            return record
        } else {
            return null
        }
    }

    private fun saveWorkoutPlan(plan: WorkoutPlan) {
        // The flag is set before the asynchronous insert so that a detach or back press during the
        // write does not add a second, partial record.
        workoutFinished = true
        val result = WorkoutRecord(exerciseCalories, exerciseDurationsMillis, plan, workoutStartTime)
        result.completed = true
        // The insert runs on the io scheduler and the result comes back on the main thread; on
        // error the screen is closed instead of showing results.
        subscriptions.add(Observable.fromCallable(Callable<Long> { dataProvider.database.getDoneProgramDayDao().insertWorkoutRecord(result) }).singleOrError().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(BiConsumer<Long?, Throwable?> { id, throwable ->
            if (throwable != null) {
                Log.w(TAG, throwable)
                goBack()
            } else {
                openResults(result, plan)
            }
        }))
    }

    private fun saveProgramWorkout(plan: WorkoutPlan, program: WorkoutProgram) {
        workoutFinished = true
        val result = WorkoutRecord(exerciseCalories, exerciseDurationsMillis, plan, workoutStartTime)
        result.completed = true
        result.programName = program.programName
        // Results open only when the returned id is positive and no error occurred. workoutPlan is
        // cleared in every case, so no later partial save can build a record.
        subscriptions.add(dataProvider.database.getDoneProgramDayDao().markWorkoutDoneAsync(result, program).subscribeOn(Schedulers.io())
                .subscribe(BiConsumer<Long?, Throwable?> { id, throwable ->
                    if (throwable != null) {
                        Log.w(TAG, throwable)
                    }
                    if (throwable == null && id != null && id > 0) {
                        openResults(result, plan)
                    } else {
                        goBack()
                    }
                    workoutPlan = null
                }))
    }

    override fun goBack() {
        super.goBack()
        // Clearing the plan makes buildWorkoutResult return null, so saveWorkoutIfNeeded writes
        // nothing after leaving.
        workoutPlan = null
    }

    private fun openResults(result: WorkoutRecord, plan: WorkoutPlan) {
        activityNavigator?.navigate(NavigationHost.Screen.DONE_WORKOUT_STATS, DoneWorkoutStatsFragment.createArguments(result, plan, myWorkout))
    }

    private fun markStartTime() {
        exerciseStartTime = System.currentTimeMillis()
    }

    private fun recordExerciseResult() {
        // The arrays are sized in showFirstExercise, so this guard also covers an index past the
        // end.
        if (ListUtils.isInvalidIndex(exercises, exerciseIndex)) {
            return
        }
        // Wall-clock time since startExercise, so time spent paused or in the preview dialog is
        // counted. For example, a start at 10000 and done at 55000 stores 45000 ms at this index.
        val elapsedMillis = System.currentTimeMillis() - exerciseStartTime
        exerciseCalories[exerciseIndex] = exercises[exerciseIndex].calculateKcal(elapsedMillis)
        exerciseDurationsMillis[exerciseIndex] = elapsedMillis
    }

    private fun advanceToNextExercise() {
        recordExerciseResult()
        // Only the forward path records a result; previousExercise moves back without changing the
        // stored values.
        exerciseIndex++
        updateExerciseState()
    }

    private fun previousExercise() {
        exerciseIndex--
        updateExerciseState()
    }

    private fun updateExerciseState() {
        // A negative index is clamped to 0. Index 0 restarts the whole workout through
        // showFirstExercise, which also recreates the result arrays and discards earlier results.
        if (exerciseIndex < 0) {
            exerciseIndex = 0
        }
        workout_progress_indicator.exercisesDone = exerciseIndex
        if (exerciseIndex == 0) {
            showFirstExercise()
        } else if (exerciseIndex >= exercises.size) {
            finishWorkout()
        } else if (!ListUtils.isInvalidIndex(exercises, exerciseIndex)) {
            // Any other index shows the rest screen for the upcoming exercise.
            showPause()
        }
    }

    fun showPause() {
        playFinishSound()
        enterPause()
        view_pause.setExercise(exercises[exerciseIndex])
    }

    private fun enterPause() {
        // The PAUSE state stops the shared half-time callback from speaking during the rest.
        state = WorkoutState.PAUSE
        navigationListener?.showNativeAd(view_pause.nativeAdView)
        hidePrepareView()
        view_exercise.setVisibility(View.GONE)
        view_pause.setVisibility(View.VISIBLE)
        announceRest()
    }

    fun onCountdownFinished() {
        hidePrepareView()
        beginExercise()
    }

    fun hidePrepareView() {
        view_prepare.setVisibility(View.GONE)
    }

    fun isExercising(): Boolean {
        return state == WorkoutState.EXERCISE
    }

    fun startExercise() {
        // State is set first so that half-time announcements are allowed, and the start time is
        // taken before the exercise view starts its timer.
        state = WorkoutState.EXERCISE
        playStartSound()
        markStartTime()
        hidePrepareView()
        view_exercise.setVisibility(View.VISIBLE)
        view_pause.setVisibility(View.GONE)
        announceExerciseStart()
    }

    private fun beginExercise() {
        startExercise()
        view_exercise.showExercise(exerciseIndex, subscriptions)
    }

    override fun onPause() {
        super.onPause()
        stopSpeech()
        pauseTimersIfNeeded()
    }

    override fun onResume() {
        super.onResume()
        resumeTimersIfNeeded()
    }

    override fun onStop() {
        super.onStop()
        // Disposing the load subscription means that exercises still loading when the fragment
        // stops are never delivered.
        UiUtils.dispose(workoutSubscription)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            pauseTimersIfNeeded()
        } else {
            resumeTimersIfNeeded()
        }
    }

    private fun resumeTimersIfNeeded() {
        // Only what pauseTimersIfNeeded stopped is restarted.
        if (timersPaused) {
            val prepareVisible = view_prepare.getVisibility() == View.VISIBLE
            if (prepareVisible) {
                // Checks the same views in the same order as pauseTimersIfNeeded. The countdown
                // bar is restarted by toggling, since it was paused with pause.
                start_workout_progress_bar.toggleTimer()
            } else if (view_pause.getVisibility() == View.VISIBLE) {
                view_pause.resumeTimer()
            } else if (view_exercise.getVisibility() == View.VISIBLE) {
                view_exercise.resumeTimer()
            }
            timersPaused = false
        }
    }

    private fun pauseTimersIfNeeded() {
        // The flag makes repeated calls safe: onPause, onHiddenChanged and the question button may
        // all pause, but only the first stops a timer.
        if (timersPaused) {
            return
        }
        timersPaused = true
        val prepareVisible = view_prepare.getVisibility() == View.VISIBLE
        if (prepareVisible) {
            start_workout_progress_bar.pause()
        } else if (view_pause.getVisibility() == View.VISIBLE) {
            view_pause.pauseTimer()
        } else if (view_exercise.getVisibility() == View.VISIBLE) {
            view_exercise.stopTimer()
        }
    }

    private fun getSpeechPitch(): Float {
        // Pitch and speed share one default value and one conversion, so both are read from
        // integer settings on the same scale.
        val pitch = mySettings.getSettingInt(SettingsItem.SpeechPitch.subtitle, SettingsAdapter.defaultSpeechValue)
        return toSpeechRate(pitch)
    }

    private fun getSpeechSpeed(): Float {
        val speed = mySettings.getSettingInt(SettingsItem.SpeechSpeed.subtitle, SettingsAdapter.defaultSpeechValue)
        return toSpeechRate(speed)
    }

    // A setting of 50 is the normal rate; the result never drops below 0.1
    private fun toSpeechRate(value: Int): Float {
        // For example, 75 gives 1.5 and 3 gives 0.06, which is raised to 0.1.
        val percent = value / 50f
        return if (percent > 0.1f) percent else 0.1f
    }

    private fun applySpeechSettings() {
        speech?.setPitch(getSpeechPitch())
        speech?.setSpeechRate(getSpeechSpeed())
    }

    fun applyTimerSettings() {
        // The rest length and the countdown length are read from settings; the countdown is stored
        // as a Long.
        view_pause.DEFAULT_REST_TIME = mySettings
                .getSettingInt(SettingsItem.RestTime.subtitle, SettingsItem.RestTime.defaultValue)
        start_workout_progress_bar.COUNT_DOWN_TIME = mySettings
                .getSettingInt(SettingsItem.CountDown.subtitle, SettingsItem.CountDown.defaultValue).toLong()
    }

    private fun tintBackButton() {
        btn_back.setColorFilter(Color.LTGRAY)
        // Also refreshes the sound icon to match the current setting.
        updateSoundIcon()
    }

    private fun setupButtons() {
        btn_skip.setOnClickListener {
            // Skip stops the countdown bar first so its completion callback cannot start the
            // exercise a second time.
            start_workout_progress_bar.stop()
            onCountdownFinished()
        }
        btn_back.setOnClickListener { goBack() }
        btn_sound.setOnClickListener {
            mySettings.toggleSound()
            updateSoundIcon()
            // Turning sound off also silences any speech in progress and any pending tip.
            if (!SettingsManager.isSoundEnabled()) {
                stopSpeech()
            }
        }
        btn_video.setOnClickListener { openVideo(getCurrentExercise().exercise.videoUrl()) }
        btn_question.setOnClickListener {
            // Timers pause while the preview dialog is open; only its close button resumes them.
            pauseTimersIfNeeded()
            showExercisePreview(getCurrentExercise())
        }
    }

    fun updateSoundIcon() {
        if (SettingsManager.isSoundEnabled()) {
            btn_sound.setImageResource(R.drawable.ic_volume_up)
        } else {
            btn_sound.setImageResource(R.drawable.ic_volume_off)
        }
    }

    private fun showExercisePreview(exercise: WorkoutExercise) {
        val currentContext = context
        if (currentContext != null) {
            val view = layoutInflater.inflate(R.layout.dialog_exercise_preview, null) as RelativeLayout
            val dialog = MaterialDialog(currentContext).customView(null, view, false).positiveButton(R.string.button_titles_close)
            dialog.positiveButton(click = { resumeTimersIfNeeded() })
            val viewExercisePreview = view.findViewById<ViewExercisePreview>(R.id.view_exercise_preview)
            viewExercisePreview.showExercise(exercise, object : ViewExercisePreview.VideoListener {
                override fun onVideoUrl(url: Uri) {
                    openVideo(url)
                }
            })
            dialog.show()
        }
    }

    // Get exercise to be shown
    private fun getCurrentExercise(): WorkoutExercise {
        return exercises[exerciseIndex]
    }

    /**
     * A user's own workout is built by mapping every known exercise against it, with results on
     * the main thread; otherwise the plan's source is loaded. It returns null when neither is set,
     * and subscribeExercises then does nothing.
     */
    private fun loadExercises(): Single<List<WorkoutExercise>>? {
        val workout = myWorkout
        if (workout != null) {
            return dataProvider.observeExercises()
                    .map(Function<HashMap<String, Pair<ExerciseDTO, ExerciseLocalizedFieldsDTO>>, List<WorkoutExercise>> { map -> mapExercises(map, workout) })
                    .observeOn(AndroidSchedulers.mainThread())
        }
        if (workoutPlan != null) {
            return dataProvider.loadWorkouts(workoutPlan!!.source)
        }
        return null
    }

    private fun subscribeExercises() {
        val single = loadExercises()
        // On success the list replaces the empty default and the workout is prepared; on error it
        // is only logged, so the countdown screen stays as it is.
        workoutSubscription = single
                ?.subscribe(BiConsumer<List<WorkoutExercise>?, Throwable?> { exercises, throwable ->
                    if (exercises != null) {
                        this@FragmentDoingWorkout.exercises = exercises
                        setupExercises()
                    } else if (throwable != null) {
                        Log.w(logTag, throwable)
                    }
                })
    }

    private fun setupExercises() {
        // An empty list cannot be run, so the screen is closed.
        if (ListUtils.isEmpty(exercises)) {
            goBack()
            return
        }
        view_exercise.setData(exercises)
        // The indicator is told the total number of exercises and that none are done.
        workout_progress_indicator
                .setExerciseState(exercises.size, 0)
        showFirstExercise()
    }

    private fun showCountdownView() {
        state = WorkoutState.COUNTDOWN
        view_prepare.setVisibility(View.VISIBLE)
        view_exercise.setVisibility(View.GONE)
        view_pause.setVisibility(View.GONE)
    }

    /**
     * Resets all per-workout state, sizing the result arrays to the exercise count so that
     * recordExerciseResult can index them. It then shows the first exercise's image and name on
     * the prepare screen and restarts the countdown.
     */
    private fun showFirstExercise() {
        showCountdownView()
        workoutFinished = false
        workoutStartTime = System.currentTimeMillis()
        exerciseCalories = DoubleArray(exercises.size)
        exerciseDurationsMillis = LongArray(exercises.size)
        val exercise = exercises[0].exercise
        cipherHelper.loadImage(WeakReference<ImageView>(img_prepare_view), exercise.urlBaseOnSettings, subscriptions)
        txt_exercise_title.text = exercises[0].localizedFields.localizedName
        start_workout_progress_bar
                .setNewTimer(start_workout_progress_bar.COUNT_DOWN_TIME)
        // Before the speech engine is ready the announcement is deferred by setting announcementPending, and
        // the init callback makes it later.
        if (speechReady) {
            announceNextExercise()
        } else {
            announcementPending = true
        }
    }

    private fun playStartSound() {
        if (SettingsManager.isSoundEnabled()) {
            UiUtils.playSound(mediaPlayerStartSound, context, R.raw.start)
        }
    }

    private fun playFinishSound() {
        if (SettingsManager.isSoundEnabled()) {
            UiUtils.playSound(mediaPlayerFinish, context, R.raw.finish)
        }
    }

    fun speak(message: String) {
        // speak flushes the speech queue and so interrupts anything being said, while speakQueued
        // appends after it. Each picks the API 21+ overload or the older one by SDK level.
        if (isSpeechDisabled()) {
            return
        }
        if (Build.VERSION.SDK_INT >= 21) {
            speech?.speak(message, TextToSpeech.QUEUE_FLUSH, null, null)
        } else {
            speech?.speak(message, TextToSpeech.QUEUE_FLUSH, null)
        }
    }

    fun speakQueued(message: String) {
        if (isSpeechDisabled()) {
            return
        }
        if (Build.VERSION.SDK_INT >= 21) {
            speech?.speak(message, TextToSpeech.QUEUE_ADD, null, null)
        } else {
            speech?.speak(message, TextToSpeech.QUEUE_ADD, null)
        }
    }

    // Announce that a rest has started
    private fun announceRest() {
        // The rest phrase flushes earlier speech, and the next exercise is then queued behind it.
        if (isSpeechDisabled()) {
            return
        }
        speak(getString(R.string.voice_template_have_a_rest))
        announceNextExercise()
    }

    // Announce the name and amount of the next exercise, then its tip after a delay
    fun announceNextExercise() {
        // During a rest exerciseIndex already points to the upcoming exercise, so this announces
        // the one to come. Timed exercises use the seconds template and the others use
        // repetitions.
        val exercise = getCurrentExercise()
        var duration: String
        if (exercise.isTimed()) {
            val seconds = exercise.time
            duration = getString(R.string.voice_template_number_of_repetitions_in_seconds, seconds)
        } else {
            val repetitions = exercise.repetitions
            duration = getString(R.string.voice_template_number_of_repetitions, repetitions)
        }
        speakQueued(getString(R.string.voice_template_next_exercise, exercise.localizedFields.localizedName, duration))
        val description: String? = exercise.getTipBeforeStart()
        // The tip is spoken about four seconds later and queued behind the announcement.
        scheduleSpeech(description)
    }

    /**
     * Gives the same amount phrase as announceNextExercise, either seconds or repetitions.
     */
    private fun buildVoiceText(exercise: WorkoutExercise): String {
        var duration: String
        if (exercise.isTimed()) {
            val seconds = exercise.time
            duration = getString(R.string.voice_template_number_of_repetitions_in_seconds, seconds)
        } else {
            val repetitions = exercise.repetitions
            duration = getString(R.string.voice_template_number_of_repetitions, repetitions)
        }
        return duration
    }

    // It is time to exercise, announce the name and amount of the exercise
    private fun announceExerciseStart() {
        if (isSpeechDisabled()) {
            return
        }
        val exercise = getCurrentExercise()
        val duration = buildVoiceText(exercise)
        speakQueued(getString(R.string.voice_template_exercise_start, exercise.localizedFields.localizedName, duration))
    }

    private fun isSpeechDisabled(): Boolean {
        // Speech is off until the engine accepts a language, and whenever sound is switched off in
        // settings.
        return !speechReady || !SettingsManager.isSoundEnabled()
    }

    private fun stopSpeechTimer() {
        UiUtils.dispose(speechSubscription)
    }

    private fun scheduleSpeech(description: String?) {
        // Any earlier pending tip is cancelled first, so only the latest one can be spoken; a null
        // description only cancels.
        stopSpeechTimer()
        if (!SettingsManager.isSoundEnabled()) {
            return
        }
        if (description != null) {
            speechSubscription = Observable.just(description)
                    .singleOrError()
                    .subscribeOn(Schedulers.io())
                    .delay(4L, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(BiConsumer<String?, Throwable?> { descr, throwable ->
                        if (descr != null) {
                            speakQueued(descr)
                        }
                    })
        }
    }


    /**
     * Both players are created in loadData and released in onDestroyView.
     */
    lateinit var mediaPlayerStartSound: MediaPlayer
    lateinit var mediaPlayerFinish: MediaPlayer
    private var workoutPlan: WorkoutPlan? = null
    private var myWorkout: WorkoutWithExercises? = null
    private var program: WorkoutProgram? = null
    private var workoutSubscription: Disposable? = null
    /**
     * Index of the exercise being done, or of the next one during a rest; it equals the list size
     * once the last exercise is done.
     */
    private var exerciseIndex = 0
    private var exercises: List<WorkoutExercise> = ArrayList()
    private var workoutFinished = false
    private var speech: TextToSpeech? = null
    private var exerciseStartTime: Long = 0
    /**
     * speechReady is set by the engine's init callback. announcementPending records that
     * showFirstExercise could not announce yet.
     */
    var speechReady = false
    var announcementPending = false
    private var speechSubscription: Disposable? = null
    private var workoutStartTime: Long = 0
    /**
     * Per-exercise calories and milliseconds, indexed like exercises and recreated by
     * showFirstExercise.
     */
    private var exerciseCalories = doubleArrayOf()
    private var exerciseDurationsMillis = longArrayOf()
    var state = WorkoutState.COUNTDOWN
    /**
     * True while pauseTimersIfNeeded has stopped a timer that resumeTimersIfNeeded has not
     * restarted.
     */
    private var timersPaused = false

    /**
     * COUNTDOWN is the prepare screen, EXERCISE the active exercise, and PAUSE the rest between
     * exercises.
     */
    enum class WorkoutState {
        COUNTDOWN, EXERCISE, PAUSE
    }

    companion object
}
