/*
 * Runs workouts end to end on the main activity and checks what ends up in the database and on the
 * stats screen. Workouts are opened from the home list and advanced by taps or by moving the
 * looper's virtual clock. start launches through TestApp.launchMain and keeps the controller for
 * pause and resume. It also writes fixed profile, sound and timer preferences, with a 5 s
 * count-down and 10 s rest, which the timing steps depend on. runToEnd advances any workout by
 * reacting to whichever of the prepare, pause or done views is shown. After each test, any error
 * caught by TestApp.uncaught fails it. Other tests call the calorie and progress code directly.
 */
package workout.fitness.health

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import workout.fitness.health.TestApp.current
import workout.fitness.health.TestApp.waitFor
import workout.fitness.health.activities.ActivityMain
import workout.fitness.health.activities.NavigationHost
import workout.fitness.health.adapter.SettingsItem
import workout.fitness.health.database.entities.Workout
import workout.fitness.health.fragments.NotificationScheduleFragment
import workout.fitness.health.fragments.ProgramDataHolder
import workout.fitness.health.fragments.WorkoutDetailFragment
import workout.fitness.health.fragments.DoneWorkoutStatsFragment
import workout.fitness.health.fragments.FragmentDoingWorkout
import workout.fitness.health.fragments.WorkoutPlanFragment
import workout.fitness.health.fragments.WorkoutPlanListFragment
import workout.fitness.health.database.entities.DoneProgramDay
import workout.fitness.health.model.WorkoutExercise
import workout.fitness.health.model.WorkoutProgram
import workout.fitness.health.retrofit.models.ExerciseDTO
import workout.fitness.health.retrofit.models.ExerciseLocalizedFieldsDTO
import workout.fitness.health.retrofit.models.ProgramsDTO
import workout.fitness.health.retrofit.models.WorkoutPlan
import workout.fitness.health.settings.SettingsManager
import workout.fitness.health.stats.DateUtils
import workout.fitness.health.stats.Gender
import workout.fitness.health.stats.NumberUtils
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class WorkoutJobsTest {

    /**
     * Set only by start. Tests that never call start must not pause or resume.
     */
    private lateinit var controller: ActivityController<ActivityMain>

    @After
    fun nothingUncaught() = assertEquals(emptyList<Throwable>(), TestApp.uncaught)

    @Test
    fun doingWorkoutSavesRecordAndShowsStats() {
        val a = start()
        openPlan(a, 4)
        assertEquals("Crunches", text(a, R.id.txt_exercise_title))
        // Passing the 5 s count-down set in start leaves the first exercise waiting for its done
        // tap.
        idle(5)
        assertTrue(shown(a, R.id.done_bar) && text(a, R.id.txt_exercise_name) == "Crunches x12")
        assertEquals(View.VISIBLE, nextButton(a))
        click(a, R.id.btn_done)
        assertTrue(shown(a, R.id.view_pause))
        assertEquals("Plank", (a.findViewById<View>(R.id.view_next_exercise).findViewById<TextView>(R.id.txt_name)).text)
        click(a, R.id.btn_add_time)
        // With 10 s rest, the pause view would be over after 15 s. It is still shown only because
        // add-time lengthened the rest.
        idle(15)
        assertTrue(shown(a, R.id.view_pause))
        click(a, R.id.btn_skip_pause)
        assertTrue(shown(a, R.id.time_bar) && text(a, R.id.txt_exercise_name) == "Plank")
        click(a, R.id.img_play_pause)
        // The time bar must survive this span and the 30 s span below, while the activity is
        // paused. Neither span may run the exercise out; only the 21 s after resume does.
        idle(30)
        assertTrue(shown(a, R.id.time_bar))
        click(a, R.id.img_play_pause)
        controller.pause()
        idle(30)
        controller.resume()
        assertTrue(shown(a, R.id.time_bar))
        idle(21)
        assertTrue(shown(a, R.id.view_pause))
        // 11 s passes the 10 s rest, which leads to the last exercise.
        idle(11)
        assertEquals("Glute Bridge x12", text(a, R.id.txt_exercise_name))
        // The next button is visible on the first exercise and hidden on the last.
        assertEquals(View.INVISIBLE, nextButton(a))
        click(a, R.id.btn_previous)
        assertEquals("Plank", (a.findViewById<View>(R.id.view_next_exercise).findViewById<TextView>(R.id.txt_name)).text)
        runToEnd(a)
        assertTrue(waitFor { current(a) is DoneWorkoutStatsFragment })
        val saved = records(a).single()
        assertTrue(saved.completed && saved.workoutName == "Abs Basics" && saved.exerciseCount == 3)
        // The lower bound is lowered by 1e-9 so floating rounding cannot fail an exact match.
        assertTrue(saved.totalCalories >= 20 * 3.8 * SettingsManager.getDailyNorm() - 1e-9)
        assertEquals("3", text(a, R.id.txt_exercises_amount))
        assertEquals(NumberUtils.formatDecimal(saved.totalCalories, 1), text(a, R.id.txt_calories))
        assertEquals(DateUtils.formatDuration(a, saved.totalDuration), text(a, R.id.txt_duration))
    }

    @Test
    fun programDayDoneMovesProgress() {
        val a = start()
        // Position 7 in the home list opens the program; start waits for more than 7 items for
        // this.
        holder(list(a, R.id.list_view), 7).itemView.performClick()
        assertTrue(waitFor { (current(a) as? WorkoutPlanListFragment)?.adapter?.itemCount ?: 0 > 1 })
        assertEquals("28 days left", daysLeft(a))
        click(a, R.id.btn_start)
        startPlan(a)
        runToEnd(a)
        assertTrue(waitFor { current(a) is DoneWorkoutStatsFragment })
        val dao = a.viewModel!!.repository.database.getDoneProgramDayDao()
        // The query runs on the io scheduler and the test blocks for its result. Exactly one day,
        // "Day 1", must be recorded for the program.
        assertEquals(listOf("Day 1"), dao.findDoneProgramDays("28-Day Challenge").subscribeOn(Schedulers.io()).blockingGet().map { it.workoutName })
        assertEquals("28-Day Challenge", records(a).single().programName)
        // Presses back up to five times, idling after each, until the program list is current
        // again.
        for (i in 0..4) {
            if (current(a) is WorkoutPlanListFragment) break
            a.onBackPressed()
            waitFor { true }
        }
        assertTrue(waitFor { current(a) is WorkoutPlanListFragment && daysLeft(a) == "27 days left" })
    }

    @Test
    fun ownWorkoutFinishedOffersReminderOnceThenShowsStats() {
        val a = start()
        // Turns the reminder offer back on, which start had turned off, so finishing a workout
        // shows it.
        a.viewModel!!.preferences.setNotificationsDialogHidden(false)
        val dao = a.viewModel!!.repository.database.getWorkoutDao()
        // The workout row is inserted first so its generated id can be set on the exercise. The
        // whole insert runs on the io scheduler, and the test blocks until it is done.
        Single.fromCallable { dao.insertExercises(listOf(workout.fitness.health.database.entities.WorkoutExercise().apply {
            workoutId = dao.insertWorkout(Workout("Mine")); exerciseName = "Squats"; repetitions = 5 })) }
                .subscribeOn(Schedulers.io()).blockingGet()
        a.navigator!!.navigate(NavigationHost.Screen.MY_WORKOUTS_LIST, null)
        assertTrue(waitFor { list(a, R.id.recycler_list).adapter?.getItemViewType(0) == 0 })
        holder(list(a, R.id.recycler_list), 0).itemView.performClick()
        assertTrue(waitFor { current(a) is WorkoutDetailFragment && a.findViewById<View>(R.id.btn_start).hasOnClickListeners() })
        click(a, R.id.btn_start)
        assertTrue(waitFor { current(a) is FragmentDoingWorkout && text(a, R.id.txt_exercise_title).isNotEmpty() })
        runToEnd(a)
        assertTrue(waitFor { current(a) is NotificationScheduleFragment })
        click(a, R.id.btn_cancel)
        // A condition that never holds simply keeps running the looper for about 300 ms of real
        // time.
        waitFor(300) { false }
        assertTrue(current(a) is DoneWorkoutStatsFragment)
        assertEquals("1", text(a, R.id.txt_exercises_amount))
        assertEquals("Mine", records(a).single().workoutName)
    }

    @Test
    fun programProgressStopsAtTheFirstDayNotDone() {
        fun week(vararg days: String) = ProgramsDTO("", days.map { WorkoutPlan(it, "", "", "", "normal") })
        // Two weeks with days A, B and A, C, where only A is done. The count is 1 and the current
        // workout is B, the first day not done.
        val holder = ProgramDataHolder(WorkoutProgram("P", "", "", "", false), mutableListOf(week("A", "B"), week("A", "C")),
                mutableListOf(DoneProgramDay("P", "A")))
        assertEquals(1, holder.completedCount)
        assertEquals("B", holder.getCurrentWorkout()?.name)
    }

    @Test
    fun backKeepsPartialRecordOnlyAfterAnExerciseAndAFinishedOneComplete() {
        val a = start()
        openPlan(a, 4)
        a.onBackPressed()
        assertTrue(waitFor { current(a) is WorkoutPlanFragment })
        // Leaving before any exercise is finished must save no record.
        assertTrue(records(a).isEmpty())
        startPlan(a)
        click(a, R.id.btn_skip)
        click(a, R.id.btn_done)
        a.onBackPressed()
        assertTrue(waitFor { current(a) is WorkoutPlanFragment })
        // The partial record is written in the background, so the test waits for it and then runs
        // the looper a little longer.
        waitFor { records(a).isNotEmpty() }
        waitFor(300) { false }
        val partial = records(a).single()
        assertFalse(partial.completed)
        assertEquals("Abs Basics", partial.workoutName)

        // The app pauses as the last exercise is saved, comes back, and the user goes back.
        startPlan(a)
        // Stops before the final done tap, so the tap below is the one that finishes the workout.
        runToEnd(a) { shown(a, R.id.done_bar) && text(a, R.id.txt_exercise_name) == "Glute Bridge x12" }
        assertEquals("Glute Bridge x12", text(a, R.id.txt_exercise_name))
        a.findViewById<View>(R.id.btn_done).performClick()
        val end = System.currentTimeMillis() + 5000
        // Polls in real time without idling the looper until the second record exists, so the
        // pause and resume below happen after the save.
        while (records(a).size < 2 && System.currentTimeMillis() < end) Thread.sleep(20)
        controller.pause()
        controller.resume()
        a.onBackPressed()
        assertTrue(waitFor { current(a) is WorkoutPlanFragment })
        waitFor(300) { false }
        // The record from this run is told apart from the partial one by its timestamp, and it
        // must be marked complete.
        assertTrue(records(a).single { it.timestamp != partial.timestamp }.completed)
    }

    @Test
    fun caloriesFollowDailyNormAndExerciseKind() {
        val settings = SettingsManager(RuntimeEnvironment.getApplication())
        val year = Calendar.getInstance().get(Calendar.YEAR)
        settings.setGender(Gender.MALE)
        settings.setHeight(180.0); settings.setWeight(80.0); settings.setBornYear(year - 30)
        // The norm is per second: the daily figure divided by the 86,400 seconds in a day. For a
        // 30-year-old man of 180 cm and 80 kg, that is 1780 / 86400.
        assertEquals(1780.0 / 86400, SettingsManager.getDailyNorm(), 1e-12)
        settings.setGender(Gender.FEMALE)
        assertEquals(1614.0 / 86400, SettingsManager.getDailyNorm(), 1e-12)
        settings.setBornYear(year - 500)
        // An age of 500 years and a weight of 0 each give a norm of 0.
        assertEquals(0.0, SettingsManager.getDailyNorm(), 0.0)
        settings.setBornYear(year - 30); settings.setWeight(0.0)
        assertEquals(0.0, SettingsManager.getDailyNorm(), 0.0)
        settings.setWeight(80.0)
        val norm = SettingsManager.getDailyNorm()
        val dto = ExerciseDTO("Plank", "", "", 0.5, null)
        val fields = ExerciseLocalizedFieldsDTO("Plank", "Plank", "", "", "")
        val timed = WorkoutExercise("Plank", 0, 30, dto, fields)
        // A timed exercise counts its 30 planned seconds, at 0.5 per second times the norm,
        // whatever the elapsed time.
        assertEquals(30 * 0.5 * norm, timed.calculateKcal(1000), 1e-12)
        val reps = WorkoutExercise("Plank", 12, 0, dto, fields)
        // For repetitions, elapsed time decides: 2.9 s counts as 0 s, 10.5 s as 7 s, and 600 s as
        // 120 s.
        assertEquals(0.0, reps.calculateKcal(2900), 0.0)
        assertEquals(7 * 0.5 * norm, reps.calculateKcal(10_500), 1e-12)
        assertEquals(120 * 0.5 * norm, reps.calculateKcal(600_000), 1e-12)
    }

    @Test
    fun plansFinishedAtPlannedPaceGiveTheKcalTheirRowsShow() {
        val repository = start().viewModel!!.repository
        val api = repository.service
        // Takes every plan from the male and female blocks except the challenge_28 sources, which
        // are added as that program's own workouts instead.
        val plans = (api.fetchMaleWorkoutBlocks().blockingGet() + api.fetchFemaleWorkoutBlocks().blockingGet())
                .flatMap { it.workouts }.filter { !it.source.startsWith("challenge_28") } +
                api.fetchPrograms("challenge_28").blockingGet().flatMap { it.workouts }
        for (plan in plans) {
            var kcal: Double? = null
            // Each exercise is timed at one second per repetition plus 3, which is the planned
            // pace. The callback receives either the list or an error, and waitFor polls until
            // kcal is set.
            repository.loadWorkouts(plan.source).subscribe { list, _ ->
                kcal = list.sumByDouble { it.calculateKcal(1000L * (it.getRepetitionCount() + 3)) } }
            assertTrue(waitFor { kcal != null })
            // The sum must be within 5 % of the calories the plan lists.
            assertEquals(plan.name, plan.calories.toDouble(), kcal!!, 0.05 * plan.calories)
        }
    }

    /**
     * Stores the profile and timer values before the home list is checked. The test waits for more
     * than 7 items because callers open position 7.
     */
    private fun start(): ActivityMain {
        controller = TestApp.launchMain()
        val a = controller.get()
        val s = a.viewModel!!.preferences
        s.setGender(Gender.MALE)
        s.setHeight(180.0); s.setWeight(80.0); s.setBornYear(1990)
        s.setNotificationsDialogHidden(true)
        s.setSoundEnabled(true)
        s.putSettingInt(SettingsItem.CountDown.subtitle, 5)
        s.putSettingInt(SettingsItem.RestTime.subtitle, 10)
        assertTrue(waitFor { list(a, R.id.list_view).adapter?.itemCount ?: 0 > 7 })
        return a
    }

    private fun openPlan(a: ActivityMain, position: Int) {
        // The plan opens only when its image is tapped, not the whole row.
        holder(list(a, R.id.list_view), position).itemView.findViewById<View>(R.id.img_art).performClick()
        startPlan(a)
    }

    private fun startPlan(a: ActivityMain) {
        // The start button gets its click listener only once the plan has loaded. The doing screen
        // counts as ready when the title is filled and the back button is tinted.
        assertTrue(waitFor { current(a) is WorkoutPlanFragment && a.findViewById<View>(R.id.btn_start).hasOnClickListeners() })
        click(a, R.id.btn_start)
        assertTrue(waitFor { current(a) is FragmentDoingWorkout && text(a, R.id.txt_exercise_title).isNotEmpty()
                && a.findViewById<ImageButton>(R.id.btn_back).colorFilter != null })
    }

    /** Skips, waits and taps done until the workout ends, or until stopAt holds before a step. */
    private fun runToEnd(a: ActivityMain, stopAt: () -> Boolean = { false }) {
        // The state is three visibility flags plus the exercise name, so a change in either counts
        // as progress.
        fun state() = listOf(R.id.view_prepare, R.id.view_pause, R.id.done_bar).map { shown(a, it) } + text(a, R.id.txt_exercise_name)
        // At most 21 steps; a workout needing more is left unfinished.
        for (i in 0..20) {
            if (stopAt()) return
            val state = state()
            when {
                state[0] == true -> click(a, R.id.btn_skip)
                state[1] == true -> click(a, R.id.btn_skip_pause)
                state[2] == true -> click(a, R.id.btn_done)
                else -> idle(31)
            }
            // Stops when the state has not changed within 5 s, or once the doing screen is gone.
            if (!waitFor { current(a) !is FragmentDoingWorkout || state != state() }) return
            if (current(a) !is FragmentDoingWorkout) return
        }
    }

    /**
     * Blocks for the first emission of the observed records table.
     */
    private fun records(a: ActivityMain) =
            a.viewModel!!.repository.database.getDoneProgramDayDao().observeWorkoutRecords().blockingFirst()

    private fun daysLeft(a: ActivityMain): String =
            holder(list(a, R.id.recycler_list), 0).itemView.findViewById<TextView>(R.id.txt_days_left).text.toString()

    private fun list(a: ActivityMain, id: Int): RecyclerView = current(a)!!.view!!.findViewById(id)

    /**
     * Scrolls first, then lays out the whole window, so the row at that position is bound and its
     * holder exists.
     */
    private fun holder(rv: RecyclerView, position: Int): RecyclerView.ViewHolder {
        rv.scrollToPosition(position)
        TestApp.layOut(rv.rootView)
        return rv.findViewHolderForAdapterPosition(position)!!
    }

    private fun idle(seconds: Long) = ShadowLooper.idleMainLooper(seconds, SECONDS)

    private fun click(a: ActivityMain, id: Int) {
        // performClick returns true only if a click listener ran, so a tap on a view without one
        // fails the test.
        assertTrue(a.findViewById<View>(id).performClick())
        waitFor { true }
    }

    private fun nextButton(a: ActivityMain) = a.findViewById<View>(R.id.done_bar).findViewById<View>(R.id.btn_next).visibility

    /**
     * A missing view counts as not shown, and so does a view hidden by any ancestor.
     */
    private fun shown(a: ActivityMain, id: Int) = a.findViewById<View>(id)?.isShown == true

    private fun text(a: ActivityMain, id: Int) = a.findViewById<TextView>(id).text.toString()
}
