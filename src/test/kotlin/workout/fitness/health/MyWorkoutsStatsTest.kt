/*
 * Drives the app under Robolectric to check four areas: the user's own workouts, the stats tab,
 * the body parameters screen and the checks on name and weight input, plus the weekly grouping of
 * workout records. The end-to-end tests share one flow. Each calls launch, picks a bottom tab,
 * then polls with until while reading rows through row, which forces a layout pass so view holders
 * exist. Database reads and writes go through io, so they run on a background scheduler while the
 * test blocks for the result. The last two tests build views or call the grouping code directly,
 * without launching the activity.
 */
package workout.fitness.health

import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.support.v7.widget.*
import android.support.v7.widget.Toolbar
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.*
import android.view.View.MeasureSpec.*
import android.widget.*
import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.google.gson.Gson
import com.jjoe64.graphview.GraphView
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import workout.fitness.health.activities.*
import workout.fitness.health.activities.NavigationHost.Screen
import workout.fitness.health.database.dao.WorkoutWithExercises
import workout.fitness.health.database.entities.*
import workout.fitness.health.fragments.*
import workout.fitness.health.itemtouch.ItemTouchCallback
import workout.fitness.health.settings.*
import workout.fitness.health.stats.*
import workout.fitness.health.views.*
import java.util.*
import java.util.Calendar.*
import java.util.concurrent.TimeUnit

/** My workouts, stats and body parameters, and the rules they rest on. */
@RunWith(RobolectricTestRunner::class)
class MyWorkoutsStatsTest {

    /**
     * Set by launch; every helper that reads screens, views or the database needs launch to have
     * run first.
     */
    private lateinit var main: ActivityMain

    private fun launch() { main = TestApp.launchMain().get() }
    /**
     * The fragment TestApp reports as shown in main; find and the until conditions read from it.
     */
    private fun screen() = TestApp.current(main)
    private fun <T : View> find(id: Int): T = screen()!!.view!!.findViewById(id)
    /**
     * Any RuntimeException in the condition counts as false, so the poll tries again instead of
     * failing the test. This covers a failed !! on a view or holder that is not there yet.
     */
    private fun until(c: () -> Boolean) = assertTrue(TestApp.waitFor { try { c() } catch (e: RuntimeException) { false } })
    private fun db() = main.viewModel!!.repository.database
    /**
     * Runs the work on the RxJava io scheduler and blocks the test thread until it returns,
     * rethrowing its error.
     */
    private fun <T> io(work: () -> T): T = Single.fromCallable(work).subscribeOn(Schedulers.io()).blockingGet()
    /**
     * Tab indexes as these tests use them: 0 plans, 1 my workouts, 2 stats, 4 settings.
     */
    private fun tab(i: Int) = main.findViewById<BottomNavigationBar>(R.id.bottom_bar).selectTab(i)

    /**
     * Returns the item view bound at adapter position i; the !! throws when no holder is bound
     * there, which until treats as not ready yet.
     */
    private fun row(list: RecyclerView, i: Int): View {
        // With no item animator, moved or removed rows are not kept as disappearing holders, so
        // the position lookup sees the settled list.
        list.itemAnimator = null
        // Runs main-looper tasks due within 50 ms so pending adapter updates land before the
        // layout.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        TestApp.layOut(main.window.decorView)
        // A 1080-pixel width and up to 20000 pixels of height leave room for every row, so each
        // position gets a bound holder, not only those one screen would show.
        list.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(20000, AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun list(id: Int = R.id.recycler_list) = find<RecyclerView>(id)
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /**
     * Fills the latest dialog's name field and presses its save button.
     */
    private fun nameDialog(name: String) {
        // A garbage collection must leave the dialog's listener in place.
        val probe = java.lang.ref.WeakReference(Any())
        // Loops until a weakly held fresh object is cleared, which proves at least one collection
        // has run before save is pressed.
        while (probe.get() != null) System.gc()
        ShadowDialog.getLatestDialog().run { findViewById<EditText>(R.id.edit_workout_name).setText(name); findViewById<View>(R.id.btn_save).performClick() }
    }

    /**
     * Opens the popup menu of the first row in my workouts and picks the entry at position; the
     * test uses 1 to rename and 2 to delete.
     */
    private fun menu(position: Int) {
        row(list(), 0).findViewById<View>(R.id.btn_edit).performClick()
        // The popup's content may be the ListView itself or a group whose first child is that
        // list; the next line handles both.
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        (menu as? ListView ?: (menu as ViewGroup).getChildAt(0) as ListView).performItemClick(null, position, 0)
    }

    /**
     * Presses add inside the exercise picker panel, committing the chosen exercise to the workout.
     */
    private fun addButton() = find<ViewGroup>(R.id.view_add_exercise_picker).findViewById<View>(R.id.btn_add).performClick()

    /**
     * Adds the exercise at position in the full list to the workout being built and returns the
     * name shown in that row.
     */
    private fun addExercise(position: Int, onTime: Boolean): String {
        // After an earlier add the full list is hidden, so the floating button brings it back.
        if (!find<View>(R.id.all_exercises_list_view).isShown) find<View>(R.id.fab_add).performClick()
        val item = row(list(R.id.view_all_exercise_picker), position)
        item.performClick()
        // A timed exercise is set by flipping the type switch with a touch-up at three quarters of
        // its width.
        if (onTime) {
            val switch = find<View>(R.id.switch_exercise_type)
            // Lays the screen out first so the switch has a nonzero width to compute that touch
            // point from.
            row(list(), 0)
            switch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, switch.width * 0.75f, 1f, 0))
        }
        addButton()
        return text(item, R.id.txt_name)
    }

    @Test
    fun myWorkoutsCreateBuildRenameOpenStartDelete() {
        launch()
        // Marks the user as subscribed before the floating button is used to create a workout.
        main.onPurchaseStatus(SubscriptionScreen.SubscriptionStatus(true, Date()))
        tab(1)
        until { screen() is MyWorkoutListFragment && find<View>(R.id.fab_add).hasOnClickListeners() }
        find<View>(R.id.fab_add).performClick()
        nameDialog("Legs")
        // Waits until the constructor offers more than two exercises, since positions 0 to 2 are
        // added next.
        until { screen() is WorkoutConstructorFragment && (list(R.id.view_all_exercise_picker).adapter?.itemCount ?: 0) > 2 }

        // The first exercise counts repetitions; its name is not kept because the swipe below
        // removes it.
        addExercise(0, false)
        val b = addExercise(1, true)
        val c = addExercise(2, false)
        // Back closes the exercise picker but stays on the constructor, where list() now shows the
        // workout's exercises.
        main.onBackPressed()
        val list = list()
        // Calls the drag and swipe callback directly instead of simulating gestures. Trace: the
        // order is a, b, c; moving row 2 onto row 1 gives a, c, b; swiping row 0 away leaves c, b.
        val touch = ItemTouchCallback((screen() as WorkoutConstructorFragment).exercisesAdapter)
        touch.onMove(list, list.getChildViewHolder(row(list, 2)), list.getChildViewHolder(row(list, 1)))
        touch.onSwiped(list.getChildViewHolder(row(list, 0)), ItemTouchHelper.START)
        // Opens the first exercise, c, for editing; the third cell of the horizontal number picker
        // gives it the 11 repetitions the next assertion expects.
        row(list, 0).performClick()
        find<ViewGroup>(R.id.number_picker_horizontal).getChildAt(2).performClick()
        addButton()
        // A repetition exercise shows "x" and its count, a timed one shows seconds; b keeps its 10
        // s.
        assertEquals(listOf("$c x11", "$b 10 s"), (0..1).map { row(list, it).let { r -> text(r, R.id.txt_name) + " " + text(r, R.id.txt_number_of_repetitions) } })
        find<View>(R.id.btn_save).performClick()

        // After save the list reloads asynchronously, so this polls until the first row reports
        // two exercises.
        until { screen() is MyWorkoutListFragment && text(row(list(), 0), R.id.txt_number_of_exercises) == "2 exercises" }
        assertEquals("Legs", text(row(list(), 0), R.id.txt_name))
        menu(1)
        nameDialog("Arms")
        until { text(row(list(), 0), R.id.txt_name) == "Arms" }
        // Reads the renamed workout back to check that the rename reached the database.
        val saved = io { db().getWorkoutDao().findWorkoutByName("Arms").blockingGet() }
        // Sorted by orderNumber, the stored (repetitions, time) pairs are c with 11 repetitions
        // and no time, then b with no repetitions and 10 seconds.
        assertEquals(listOf(11 to 0, 0 to 10), saved.exercises.sortedBy { it.orderNumber }.map { it.repetitions to it.time })

        row(list(), 0).performClick()
        until { screen() is WorkoutDetailFragment && (list().adapter?.itemCount ?: 0) == 2 }
        assertEquals("Arms", find<Toolbar>(R.id.toolbar).title)
        // Start opens the workout screen; two back presses return through the detail screen to the
        // list.
        find<View>(R.id.btn_start).performClick()
        until { screen() is FragmentDoingWorkout }
        main.onBackPressed()
        until { screen() is WorkoutDetailFragment }
        main.onBackPressed()
        until { screen() is MyWorkoutListFragment && list().adapter != null }

        // Menu position 2 asks for confirmation, and the positive button deletes.
        menu(2)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // With no workouts left, the first row holds the empty-state message.
        until { ShadowToast.getTextOfLatestToast() == "Workout deleted" && text(row(list(), 0), R.id.txt_message) == main.getString(R.string.no_data_my_workouts) }
        assertTrue(io { db().getWorkoutDao().observeAllWorkouts().blockingFirst() }.isEmpty())
    }

    @Test
    fun statsShowWeeksWorkoutsCalendarAndAddedWeight() {
        launch()
        // One hour past today's midnight, so all five records, a minute apart, fall within today.
        val day = DateUtils.startOfDay(System.currentTimeMillis()).time + 3_600_000
        io { (0..4).forEach { i -> db().getDoneProgramDayDao().insertWorkoutRecord(WorkoutRecord().apply {
            workoutName = "W$i"; timestamp = day + i * 60_000; totalDuration = 60_000; totalCalories = 10.0 }) } }
        // This weight lies a day earlier; the calendar assertion below shows it adds no marked
        // day.
        io { db().getWeightDao().insertWeight(WeightEntry(day - 86_400_000, 80.0)) }
        tab(2)
        // Eight rows when collapsed: the calendar at 0, the week header at 1, the newest workouts
        // from 2 to 5, the expand button at 6 and the weight table at 7.
        until { screen() is WeightStatsFragment && list(R.id.list_view).adapter!!.itemCount == 8 }
        val list = list(R.id.list_view)
        val header = row(list, 1)
        // Five records of 60 000 ms and 10 kcal each sum to 05:00 and 50 kcal.
        assertEquals("5 workouts 05:00 50 kcal", listOf(R.id.txt_amount, R.id.txt_duration, R.id.txt_calories).joinToString(" ") { text(header, it) })
        assertEquals("W4", text(row(list, 2), R.id.txt_name))
        // Reads the calendar view's private dates field by reflection.
        val marked = MyCalendarView::class.java.getDeclaredField("dates").apply { isAccessible = true }.get(row(list, 0).findViewById(R.id.calendar_view)) as Set<*>
        // Each marked day is keyed as year × 10000 + zero-based month × 100 + day of month; only
        // today has records, so only today's key appears.
        assertEquals(setOf(Calendar.getInstance().run { get(YEAR) * 10000 + get(MONTH) * 100 + get(DAY_OF_MONTH) }), marked)
        // Expanding shows the fifth and oldest record, W0, at row 6 and moves the button, now
        // labelled "Collapse", to row 7.
        row(list, 6).findViewById<Button>(R.id.btn_expand).run { assertEquals("Show all", text.toString()); performClick() }
        assertEquals("W0", text(row(list, 6), R.id.txt_name))
        row(list, 7).findViewById<Button>(R.id.btn_expand).run { assertEquals("Collapse", text.toString()); performClick() }
        assertEquals(8, list.adapter!!.itemCount)
        row(list, 6).findViewById<Button>(R.id.btn_expand).performClick()
        (screen() as WeightStatsFragment).adapter.collapse()
        assertEquals(8, list.adapter!!.itemCount)

        // The table prints weights with two decimals, so 80.0 appears as "80.00".
        until { text(row(list, 7), R.id.txt_current_weight) == "80.00" }
        row(list, 7).findViewById<View>(R.id.btn_add_weight).performClick()
        until { screen() is WeightHistoryInputFragment && find<View>(R.id.btn_save).hasOnClickListeners() }
        // Three days back puts this entry before the 80 kg one from yesterday.
        val past = Calendar.getInstance().apply { add(DATE, -3) }
        find<DatePicker>(R.id.date_picker).updateDate(past.get(YEAR), past.get(MONTH), past.get(DAY_OF_MONTH))
        find<EditText>(R.id.edit_weight).setText("72.5")
        find<View>(R.id.btn_save).performClick()
        until { screen() is WeightStatsFragment && text(row(list(R.id.list_view), 7), R.id.txt_lightest_weight) == "72.50" }
        val table = row(list(R.id.list_view), 7)
        // Current weight stays 80.00 although 72.5 was entered later, since 80 is the newest by
        // date; heaviest is 80.00 and lightest 72.50.
        assertEquals(listOf("80.00", "80.00"), listOf(R.id.txt_current_weight, R.id.txt_heaviest_weight).map { text(table, it) })
        assertEquals(1, table.findViewById<GraphView>(R.id.graph).series.size)
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    fun bodyParamsFromSettingsAreStoredAndWeightJoinsHistory() {
        launch()
        // Clears height and weight so the screen starts unfilled and only the values set below are
        // stored.
        main.viewModel!!.preferences.run { setHeight(0.0); setWeight(0.0) }
        tab(4)
        until { screen() is SettingsFragment && list().adapter != null }
        // Row 10 of the settings list opens the body parameters screen.
        row(list(), 10).performClick()
        until { screen() is BodyParamsFragment && find<View>(R.id.btn_back).hasOnClickListeners() }
        val picker = find<BodyParamsPicker>(R.id.body_params_view)
        TestApp.layOut(main.window.decorView)
        // Under this test's small-screen configuration, the picker's last child still gets a
        // nonzero height.
        assertTrue(picker.getChildAt(picker.childCount - 1).height > 0)
        ((picker.getChildAt(0) as ViewGroup).getChildAt(1) as RadioButton).performClick()
        // Choosing that option alone stores no height or weight.
        assertEquals(0.0 to 0.0, SettingsManager.getUserParams().run { height to weight })
        // The number pickers, in order, take height, weight and birth year, matching the expected
        // UserParams below.
        val pickers = (0 until picker.childCount).map { picker.getChildAt(it) }.filterIsInstance<NumberPicker>()
        listOf(181, 77, 1990).forEachIndexed { i, v ->
            val p = pickers[i]; val old = p.value; p.value = v
            // Setting value in code does not fire the listener, so the listener registered on the
            // shadow is called by hand with the old and new values.
            shadowOf(p).onValueChangeListener.onValueChange(p, old, v)
        }
        val expected = UserParams(false, 181.0, 77.0, 1990)
        assertEquals(expected, SettingsManager.getUserParams())
        // The params are stored as JSON under "UserParams" in the "SettingsPrefs" preferences, and
        // Gson reads them back as an equal object.
        val stored = main.viewModel!!.getApplication<Application>().getSharedPreferences("SettingsPrefs", Context.MODE_PRIVATE).getString("UserParams", "")
        assertEquals(expected, Gson().fromJson(stored, UserParams::class.java))
        // The weight of 77 is also added to the weight history; that write is asynchronous, hence
        // the poll.
        until { io { db().getWeightDao().observeWeights().blockingFirst() }.any { it.weight == 77.0 } }
        main.onBackPressed()
        tab(0)
        // Back on the plan tab, the first block header is now "Lower Body".
        until { screen() is BlockListFragment && text(row(list(R.id.list_view), 0), R.id.txt_header_title) == "Lower Body" }
    }

    @Test
    fun workoutNameDialogRefusesBlankAndTakenNames() {
        // Built on the application context, with no activity launched.
        val view = ViewDialogEnterWorkoutName(RuntimeEnvironment.getApplication())
        // The existing workouts the dialog checks new names against; here only "Legs".
        view.setData(listOf(WorkoutWithExercises().apply { workout = Workout("Legs") }))
        val edit = view.findViewById<EditText>(R.id.edit_workout_name)
        val save = view.findViewById<Button>(R.id.btn_save)
        // Save stays disabled for an empty name, a blank one, an existing name and that name with
        // other case and spaces; only a new name enables it.
        assertEquals(listOf(false, false, false, false, true),
                listOf("", "   ", "Legs", " legs ", "Arms").map { edit.setText(it); save.isEnabled })
    }

    @Test
    fun weightInputRefusesEmptyAndMeaninglessWeightsAndTakesADecimalComma() {
        launch()
        // Opens the weight input screen directly through the navigator.
        main.navigator!!.navigate(Screen.ENTER_WEIGHT_HISTORY, null)
        until { screen() is WeightHistoryInputFragment && find<View>(R.id.btn_save).hasOnClickListeners() }
        val edit = find<EditText>(R.id.edit_weight)
        // An empty or blank field, a lone point or a lone comma disable save; a number with a
        // decimal point or a comma enables it.
        assertEquals(listOf(false, false, false, false, true, true),
                listOf("", "  ", ".", ",", "72.5", "72,5").map { edit.setText(it); find<Button>(R.id.btn_save).isEnabled })
        // The field still holds "72,5", and the stored weight is 72.5, so the comma is read as a
        // decimal separator.
        find<View>(R.id.btn_save).performClick()
        until { io { db().getWeightDao().observeWeights().blockingFirst() }.any { it.weight == 72.5 } }
    }

    @Test
    fun weeklyStatsGroupRecordsByWeekWithSums() {
        // Local-time milliseconds for the given month, day and hour in a fixed year; clear()
        // zeroes the fields not set, such as seconds.
        fun at(month: Int, day: Int, hour: Int) = Calendar.getInstance().apply { clear(); set(2021, month, day, hour, 0) }.timeInMillis
        fun rec(time: Long, duration: Long, kcal: Double) = WorkoutRecord().apply { timestamp = time; totalDuration = duration; totalCalories = kcal }
        val records = mutableListOf(rec(at(MAY, 20, 10), 1, 1.0), rec(at(JUNE, 1, 10), 60_000, 10.0),
                rec(at(JUNE, 2, 10), 120_000, 5.0), rec(at(JUNE, 7, 0), 30_000, 1.0), rec(at(JUNE, 10, 10), 30_000, 1.0))
        // startOfDay drops the time of day, and startOfMonth gives the first of the month at
        // midnight.
        assertEquals(at(JUNE, 10, 0), DateUtils.startOfDay(at(JUNE, 10, 15)).time)
        assertEquals(at(JUNE, 1, 0), DateUtils.startOfMonth(at(JUNE, 10, 15)))
        val zone = TimeZone.getDefault()
        // The default zone is changed only for this check and restored in finally so later tests
        // see the original. With the later time passed first, the count is still 1.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"))
        try { assertEquals(1, DateUtils.daysBetween(at(MARCH, 29, 12), at(MARCH, 28, 12))) } finally { TimeZone.setDefault(zone) }
        // Returns weeks newest first; the earliest record, with 1 ms and 1 kcal, falls in neither
        // of the two weeks returned.
        val weeks = StatsUtils().groupByWeek(records, Date(at(JUNE, 15, 12)))
        // The record at hour 0 opens the newer week, so a week's range starts at midnight of its
        // first day.
        assertEquals(listOf(at(JUNE, 7, 0), at(MAY, 31, 0)), weeks.map { it.startDate })
        // Within a week the records are newest first.
        assertEquals(listOf(listOf(records[4], records[3]), listOf(records[2], records[1])), weeks.map { it.workouts })
        val view = TextView(RuntimeEnvironment.getApplication())
        // Sums per week: 30 000 + 30 000 ms shows as 01:00 and 1 + 1 kcal as 2; 60 000 + 120 000
        // ms shows as 03:00 and 10 + 5 kcal as 15.
        assertEquals(listOf("01:00 2 kcal 2 workouts", "03:00 15 kcal 2 workouts"), weeks.map { w ->
            listOf(w::bindDuration, w::bindKcal, w::bindWorkoutCount).joinToString(" ") { it(view); view.text }
        })
    }
}
