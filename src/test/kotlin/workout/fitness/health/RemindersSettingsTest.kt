/*
 * Drives the main activity under Robolectric through the reminders and settings screens, and
 * checks what the app shows, stores, schedules and posts. The helpers find bottom-bar tabs and
 * toggle buttons by walking the view tree, then wait on the main looper through TestApp.waitFor
 * until the expected fragment is current. They also force a layout of that fragment's RecyclerView
 * so its rows get view holders. Scheduled jobs are read back from the shadow AlarmManager by the
 * tag in their intent action. Each step relies on this order: open a tab, wait for its fragment,
 * lay out the list, then touch a row.
 */
package workout.fitness.health

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import android.widget.TimePicker
import android.widget.ToggleButton
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.michaelmuenzer.android.scrollablennumberpicker.ScrollableNumberPicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import workout.fitness.health.TestApp.current
import workout.fitness.health.TestApp.waitFor
import workout.fitness.health.activities.ActivityMain
import workout.fitness.health.adapter.SettingsItem
import workout.fitness.health.database.entities.ProgramEntity
import workout.fitness.health.fragments.BodyParamsFragment
import workout.fitness.health.fragments.NotificationScheduleFragment
import workout.fitness.health.fragments.NotificationsFragment
import workout.fitness.health.fragments.SettingsFragment
import workout.fitness.health.notificaitons.MyJobService
import workout.fitness.health.notificaitons.NotificationJobScheduler
import workout.fitness.health.settings.SettingsManager
import workout.fitness.health.stats.DateUtils
import java.text.DateFormatSymbols
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class RemindersSettingsTest {

    /**
     * A getter rather than a stored value, so every read fetches the shadow of the AlarmManager of
     * whatever application is current at that moment.
     */
    private val alarms get() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager::class.java))

    /**
     * Keeps only the pending alarms whose PendingIntent carries the job action ending in the given
     * tag. For example, the reminder scheduled with id 7 is found under "FitnessJob7".
     */
    private fun jobAlarms(tag: String) =
            alarms.scheduledAlarms.filter { shadowOf(it.operation).savedIntent.action == "com.firebase.jobdispatcher.JOB:$tag" }

    /**
     * Depth-first search in child-index order. A matching view is returned without searching its
     * children, so matches nested inside a match are not found. Callers pick by index, so they
     * depend on this order.
     */
    private fun all(v: View, pick: (View) -> Boolean): List<View> = when {
        pick(v) -> listOf(v)
        v is ViewGroup -> (0 until v.childCount).flatMap { all(v.getChildAt(it), pick) }
        else -> emptyList()
    }

    private fun bar(a: ActivityMain) = a.findViewById<BottomNavigationBar>(R.id.bottom_bar)

    /**
     * The tabs are found by class-name suffix and picked by their index in view order, so i counts
     * tabs from the first child. waitFor { true } idles the looper so the resulting fragment
     * transaction runs.
     */
    private fun tab(a: ActivityMain, i: Int) {
        all(bar(a)) { it.javaClass.simpleName.endsWith("BottomNavigationTab") }[i].performClick()
        waitFor { true }
    }

    /**
     * Waits up to 5 s for the current fragment to be of class c, and fails with the class's simple
     * name as the message.
     */
    private fun shown(a: ActivityMain, c: Class<*>) = assertTrue(c.simpleName, waitFor { c.isInstance(current(a)) })

    /**
     * Throws NullPointerException if no fragment is current or the fragment has no view yet.
     */
    private fun view(a: ActivityMain, id: Int): View = current(a)!!.view!!.findViewById(id)

    /** The current list laid out, once it holds [count] rows. */
    private fun list(a: ActivityMain, count: Int? = null): RecyclerView {
        var r: RecyclerView? = null
        // The list is fetched and laid out again on every attempt, because adapter updates arrive
        // on later looper turns and a RecyclerView binds rows only during layout. With count null,
        // the first pass is enough.
        assertTrue(waitFor {
            r = view(a, R.id.recycler_list) as RecyclerView
            // A 5000-pixel height lets more rows than a normal screen bind, so later positions
            // have holders.
            TestApp.layOut(r!!, 5000)
            count == null || r!!.adapter!!.itemCount == count
        })
        return r!!
    }

    /**
     * Each call lays the list out again. Position i must fall within the laid-out height, or
     * findViewHolderForAdapterPosition returns null and the !! throws.
     */
    private fun row(a: ActivityMain, i: Int): View = list(a).findViewHolderForAdapterPosition(i)!!.itemView

    /**
     * Always reads from the first row.
     */
    private fun rowText(a: ActivityMain, id: Int) = row(a, 0).findViewById<TextView>(id).text.toString()

    /**
     * Sets the picker to hour:30, toggles the weekday button at index toggleDay unless it is null,
     * and confirms. With null the days stay as they were. The method then waits for the reminders
     * list to come back.
     */
    private fun editSchedule(a: ActivityMain, hour: Int, toggleDay: Int?) {
        shown(a, NotificationScheduleFragment::class.java)
        view(a, R.id.time_picker).let { (it as TimePicker).hour = hour; it.minute = 30 }
        toggleDay?.let { all(view(a, R.id.weekdays_list)) { v -> v is ToggleButton }[it].performClick() }
        view(a, R.id.btn_ok).performClick()
        shown(a, NotificationsFragment::class.java)
    }

    @Test
    fun remindersAreListedEditedAndPostedByTheJobService() {
        val main = TestApp.launchMain()
        val a = main.get()
        tab(a, 3)
        shown(a, NotificationsFragment::class.java)
        view(a, R.id.fab_add).performClick()
        editSchedule(a, 7, 0) // weekdays preset, plus Sunday
        list(a, 1)
        assertEquals("07:30", rowText(a, R.id.txt_time))
        // DateFormatSymbols.shortWeekdays is indexed by Calendar day constants with an empty entry
        // at 0. Indices 1..6 are therefore Sunday through Friday, joined with ", ".
        assertEquals(DateFormatSymbols().shortWeekdays.slice(1..6).joinToString(", "), rowText(a, R.id.txt_dates))
        // Scheduling happens after the list updates, so the test waits for exactly one alarm for
        // this reminder's job.
        assertTrue(waitFor { jobAlarms("FitnessJob1").size == 1 })

        // Delivers the alarm's saved intent to MyJobService by hand. startCommand(0, 1) passes
        // flags 0 and start id 1, and the service then stops itself once its work is done.
        val job = shadowOf(jobAlarms("FitnessJob1")[0].operation).savedIntent
        val service = Robolectric.buildService(MyJobService::class.java, job).create().startCommand(0, 1).get()
        assertTrue(waitFor { shadowOf(service).isStoppedBySelf })
        val nm = shadowOf(a.getSystemService(NotificationManager::class.java))
        val actions = nm.getNotification(12354).actions
        // The order of the titles matters: below, actions[0] is used as Delay and actions[1] as
        // Settings.
        assertEquals(listOf("Delay", "Settings"), actions.map { it.title.toString() })

        // The Settings tab is opened first, so the Settings action must itself move the app back
        // to the reminders tab, at bar position 3.
        tab(a, 4)
        shown(a, SettingsFragment::class.java)
        main.newIntent(shadowOf(actions[1].actionIntent).savedIntent)
        shown(a, NotificationsFragment::class.java)
        assertEquals(3, bar(a).currentSelectedPosition)
        assertNull(nm.getNotification(12354))
        main.newIntent(shadowOf(actions[0].actionIntent).savedIntent)
        // The Delay action must schedule one delayTag alarm about 120,000 ms (two minutes) from
        // now, with 2,000 ms tolerance.
        assertEquals(120_000.0, (jobAlarms("delayTag").single().triggerAtTime - SystemClock.elapsedRealtime()).toDouble(), 2000.0)

        row(a, 0).performClick()
        // Tapping the row reopens the editor on the existing reminder. Only the hour changes here,
        // and the days are left untouched.
        editSchedule(a, 8, null)
        assertTrue(waitFor { rowText(a, R.id.txt_time) == "08:30" })
        row(a, 0).findViewById<Switch>(R.id.swch_notification_enabled).performClick()
        // Switching the reminder off must remove its pending job alarm.
        assertTrue(waitFor { jobAlarms("FitnessJob1").isEmpty() })
        row(a, 0).findViewById<View>(R.id.btn_delete).performClick()
        list(a, 0)
    }

    @Test
    fun reminderTimeAndRescheduling() {
        // A Calendar offset from now by minutes and days, with seconds zeroed. at(-90, 1) is
        // tomorrow at the clock time of 90 minutes ago.
        fun at(minutes: Int, days: Int = 0) = Calendar.getInstance().apply {
            add(Calendar.MINUTE, minutes); add(Calendar.DAY_OF_MONTH, days); set(Calendar.SECOND, 0)
        }
        // Calendar day-of-week numbering, 1 for Sunday through 7 for Saturday.
        fun dow(c: Calendar) = c.get(Calendar.DAY_OF_WEEK)
        fun program(c: Calendar, vararg days: Int) =
                ProgramEntity(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true, days.toList())
        // Compares DateUtils.secondsUntilAlarm for a program at target's hour and minute with the
        // real seconds from now until target, with 2 s tolerance.
        fun check(target: Calendar, vararg days: Int) = assertEquals((target.timeInMillis - System.currentTimeMillis()) / 1000.0,
                DateUtils.secondsUntilAlarm(program(target, *days)).toDouble(), 2.0)

        val later = at(90)
        check(later, dow(later))                                  // later today
        check(at(-90, 1), dow(at(-90)), dow(at(-90, 1)))          // passed today: tomorrow
        check(at(-90, 7), dow(at(-90)))                           // passed today only: next week
        // Days two and four days ahead are enabled, with the farther one listed first. The nearer
        // one must still win, so list order does not matter.
        check(at(30, 2), dow(at(30, 4)), dow(at(30, 2)))          // nearest enabled weekday

        NotificationJobScheduler.setLastRequestTime(0L)
        val scheduler = NotificationJobScheduler(RuntimeEnvironment.getApplication())
        // A second program, with id 7, is scheduled only so the test can check that rescheduleAll
        // drops jobs of programs missing from its list.
        scheduler.schedule(program(at(30, 2), dow(at(30, 2))).apply { id = 7 })
        val p = program(later, dow(later)).apply { id = 5 }
        scheduler.schedule(p)
        // Moves p three hours later and wraps past midnight, so hour 22 becomes 1.
        p.hour = (p.hour + 3) % 24
        scheduler.rescheduleAll(listOf(p))
        assertEquals(0, jobAlarms("FitnessJob7").size)
        val job = jobAlarms("FitnessJob5").single()
        // The rescheduled job must fire after secondsUntilAlarm of the changed program, converted
        // to milliseconds, within 2,000 ms.
        assertEquals(DateUtils.secondsUntilAlarm(p) * 1000.0, (job.triggerAtTime - SystemClock.elapsedRealtime()).toDouble(), 2000.0)

        p.active = false
        // Scheduling the now-inactive p must also remove its earlier alarm. The check below
        // expects no alarms left at all.
        scheduler.schedule(p)
        scheduler.schedule(ProgramEntity(10, 0, "").apply { id = 6 })
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun settingsRowsOpenTheirScreensAndStoreValues() {
        val main = TestApp.launchMain()
        val a = main.get()
        tab(a, 4)
        shown(a, SettingsFragment::class.java)
        row(a, 1).performClick()
        shown(a, NotificationsFragment::class.java)
        tab(a, 4)
        shown(a, SettingsFragment::class.java)

        row(a, 3).findViewById<View>(R.id.txt_selected_time).performClick()
        // The latest dialog is taken to be the one just opened by the tap.
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.findViewById<ScrollableNumberPicker>(R.id.number_picker_horizontal).value = 60
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        // The value is stored under the item's subtitle as its key, with defaultValue as the
        // fallback.
        assertEquals(60, a.viewModel!!.preferences.getSettingInt(SettingsItem.RestTime.subtitle, SettingsItem.RestTime.defaultValue))
        assertTrue(waitFor { row(a, 3).findViewById<TextView>(R.id.txt_selected_time).text == "60 s" })

        val sound = SettingsManager.isSoundEnabled()
        // The switch is clicked twice so the sound setting ends where it started, and each click
        // must flip it.
        row(a, 6).findViewById<Switch>(R.id.switch_on_off).performClick()
        assertEquals(!sound, SettingsManager.isSoundEnabled())
        row(a, 6).findViewById<Switch>(R.id.switch_on_off).performClick()
        assertEquals(sound, SettingsManager.isSoundEnabled())

        val urls = mapOf(12 to "https://play.google.com/store/apps/details?id=" + a.packageName,
                13 to a.getString(R.string.url_our_privacy_policy), 14 to a.getString(R.string.url_appodeal_privacy_policy))
        for ((position, url) in urls) {
            row(a, position).performClick()
            // nextStartedActivity removes the intent it returns, so each loop pass sees only the
            // intent its own click started.
            val sent = shadowOf(a).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, sent.action)
            assertEquals(url, sent.dataString)
        }
        row(a, 10).performClick()
        shown(a, BodyParamsFragment::class.java)
    }

    @Test
    fun timerSettingsFallBackToTheWorkoutDefaults() {
        val a = TestApp.launchMain().get()
        tab(a, 4)
        shown(a, SettingsFragment::class.java)
        for ((item, position, values) in listOf(Triple(SettingsItem.RestTime, 3, listOf(180, 20)),
                Triple(SettingsItem.CountDown, 4, listOf(30, 10)))) {
            val (default, min) = values
            assertEquals(default, a.viewModel!!.preferences.getSettingInt(item.subtitle, item.defaultValue))
            assertEquals("$default s", row(a, position).findViewById<TextView>(R.id.txt_selected_time).text.toString())
            row(a, position).findViewById<View>(R.id.txt_selected_time).performClick()
            val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
            val picker = dialog.findViewById<ScrollableNumberPicker>(R.id.number_picker_horizontal)
            assertEquals(listOf(min, default), listOf(picker.minValue, picker.value))
            // The negative button closes the dialog without a choice, so the next pass starts from
            // the same settings screen.
            dialog.getActionButton(WhichButton.NEGATIVE).performClick()
        }
    }
}
