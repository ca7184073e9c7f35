/*
 * Checks the plan tab, bottom navigation, the premium gate, ad calls and the workout data service
 * under Robolectric. start launches the main activity with preset user settings, refreshes the
 * repository and waits until the plan list is shown. shown, texts and row then find rows by their
 * visible text rather than by position. reach polls for an expected fragment, and back pairs a
 * back press with that wait. The last three tests also use the data service and provider directly,
 * one of them through an API wrapper whose first exercise fetch fails.
 */
package workout.fitness.health

import android.app.Application
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.checkbox.getCheckBoxPrompt
import com.ashokvarma.bottomnavigation.BottomNavigationBar
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import retrofit2.HttpException
import workout.fitness.health.TestApp.current
import workout.fitness.health.TestApp.waitFor
import workout.fitness.health.activities.ActivityMain
import workout.fitness.health.activities.SubscriptionScreen.SubscriptionStatus
import workout.fitness.health.callback.Callback
import workout.fitness.health.data.DataProvider
import workout.fitness.health.fragments.BlockListFragment
import workout.fitness.health.fragments.BodyParamsFragment
import workout.fitness.health.fragments.MyWorkoutListFragment
import workout.fitness.health.fragments.NotificationsFragment
import workout.fitness.health.fragments.SettingsFragment
import workout.fitness.health.fragments.SubscriptionFragment
import workout.fitness.health.fragments.WeightStatsFragment
import workout.fitness.health.fragments.WorkoutPlanFragment
import workout.fitness.health.fragments.WorkoutPlanListFragment
import workout.fitness.health.retrofit.WorkoutApi
import workout.fitness.health.retrofit.models.ExerciseDTO
import workout.fitness.health.retrofit.models.WorkoutPlan
import workout.fitness.health.retrofit.models.WorkoutsBlockDTO
import workout.fitness.health.stats.Difficulty
import workout.fitness.health.stats.Gender
import workout.fitness.health.view_models.ViewModelMainActivity
import workout.fitness.health.views.ViewExercisePause
import workout.fitness.health.views.ViewLevelIndicator
import java.io.IOException
import java.lang.ref.WeakReference
import kotlin.reflect.KClass

@RunWith(RobolectricTestRunner::class)
class PlanJobsTest {

    /**
     * Set by start; get blocks until launchMain has the activity ready.
     */
    private lateinit var act: ActivityMain

    /** Launches the app as a male user with the body params unfilled and the calories dialog hidden. */
    private fun start() {
        act = TestApp.launchMain().get()
        act.viewModel!!.preferences.apply {
            // With the dialog hidden, tapping a free plan opens it directly, unless a test turns
            // the dialog back on.
            setGender(Gender.MALE); setWeight(0.0); setHeight(0.0); setUserParamsDialogHidden(true)
        }
        // The refresh reloads the blocks for the gender just set.
        act.viewModel!!.repository.refresh()
        assertTrue(waitFor { "Full Body Start" in shown() })
    }

    private fun shown(): List<String> {
        // Lays the window out 8000 pixels tall so the list binds rows far below one screen.
        TestApp.layOut(act.window.decorView, 8000)
        return act.findViewById<View>(R.id.list_view)?.let { texts(it) } ?: emptyList()
    }

    /**
     * Collects the text of every TextView in the tree, depth first; other views add nothing.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** The list row (holder view) showing the given text. */
    private fun row(text: String): View {
        shown()
        val list = act.findViewById<RecyclerView>(R.id.list_view)
        // Searches only the list's direct children, so the result is the whole row; first throws
        // NoSuchElementException when no row shows the text.
        return (0 until list.childCount).map { list.getChildAt(it) }.first { text in texts(it) }
    }

    /**
     * A plan opens from a tap on its artwork view.
     */
    private fun tapPlan(name: String) = row(name).findViewById<View>(R.id.img_art).performClick()

    /**
     * The class name becomes the failure message, so a timeout says which screen never appeared.
     */
    private fun <T : Any> reach(cls: KClass<T>) = assertTrue(cls.simpleName, waitFor { cls.isInstance(current(act)) })

    /**
     * The cast fails if the latest dialog is not a MaterialDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as MaterialDialog

    private fun back(cls: KClass<*>) { act.onBackPressed(); reach(cls) }

    @Test
    fun startShowsPlanTabAndEachTabOpensItsScreen() {
        start()
        val bar = act.findViewById<BottomNavigationBar>(R.id.bottom_bar)
        assertTrue(current(act) is BlockListFragment)
        assertEquals(0, bar.currentSelectedPosition)
        val tabs = bar.findViewById<ViewGroup>(R.id.bottom_navigation_bar_item_container)
        assertEquals(5, tabs.childCount)
        // Each pair is a tab index and the screen it must open. The list ends on tab 0 so the back
        // press below starts from the plan tab.
        listOf(1 to MyWorkoutListFragment::class, 2 to WeightStatsFragment::class, 3 to NotificationsFragment::class,
                4 to SettingsFragment::class, 0 to BlockListFragment::class).forEach { (i, cls) ->
            tabs.getChildAt(i).performClick()
            reach(cls)
            assertEquals(i, bar.currentSelectedPosition)
        }
        act.onBackPressed()
        // From the plan tab, back finishes the activity instead of moving to another screen.
        assertTrue(act.isFinishing)
    }

    @Test
    fun planTabListsTheBlocksOfTheUsersGender() {
        start()
        val male = shown()
        assertTrue(male.containsAll(listOf("Full Body", "Full Body Power", "Abs and Core", "Programs", "28-Day Challenge", "10 kcal, 10 min")))
        assertFalse("Bikini Body" in male)
        // The premium badge shows on a premium plan and is gone on a free one.
        assertEquals(View.VISIBLE, row("Full Body Power").findViewById<View>(R.id.img_premium).visibility)
        assertEquals(View.GONE, row("Full Body Start").findViewById<View>(R.id.img_premium).visibility)

        // A gender change shows in the list only after a repository refresh.
        act.viewModel!!.preferences.setGender(Gender.FEMALE)
        act.viewModel!!.repository.refresh()
        assertTrue(waitFor { "Lower Body" in shown() })
        assertTrue(shown().containsAll(listOf("Legs and Butt", "Bikini Body", "Fat Burn")))
        assertFalse("Full Body Power" in shown())
    }

    @Test
    fun planShowsExercisesPreviewAndTheCaloriesDialog() {
        start()
        // Turns the calories dialog back on, so tapping a plan asks first.
        act.viewModel!!.preferences.setUserParamsDialogHidden(false)
        tapPlan("Full Body Start")
        // Positive leads to body params; the negative button, used below, opens the plan.
        dialog().getActionButton(WhichButton.POSITIVE).performClick()
        reach(BodyParamsFragment::class)
        back(BlockListFragment::class)

        tapPlan("Full Body Start")
        dialog().getActionButton(WhichButton.NEGATIVE).performClick()
        reach(WorkoutPlanFragment::class)
        assertTrue(waitFor { "Squats" in shown() })
        // Timed exercises show seconds, as in "30 s", and counted ones show "x" and a count.
        assertTrue(shown().containsAll(listOf("4", "Jumping Jacks", "30 s", "Squats", "x12")))
        assertEquals(Difficulty.EASY, act.findViewById<ViewLevelIndicator>(R.id.level_indicator).level)

        // Tapping an exercise's background opens a preview dialog named after that exercise.
        row("Squats").findViewById<View>(R.id.view_background).performClick()
        waitFor { true }
        val preview = ShadowDialog.getLatestDialog()
        assertEquals("Squats", preview.findViewById<TextView>(R.id.txt_exercise_name).text.toString())
        preview.dismiss()
        back(BlockListFragment::class)

        tapPlan("Full Body Start")
        // Ticking the checkbox before negative stops the dialog from showing again: the next tap
        // opens the plan directly, and the latest dialog is still the same object.
        dialog().getCheckBoxPrompt().performClick()
        dialog().getActionButton(WhichButton.NEGATIVE).performClick()
        reach(WorkoutPlanFragment::class)
        back(BlockListFragment::class)
        val last = ShadowDialog.getLatestDialog()
        tapPlan("Full Body Start")
        reach(WorkoutPlanFragment::class)
        assertSame(last, ShadowDialog.getLatestDialog())
    }

    @Test
    fun premiumPlanAndOwnWorkoutsNeedASubscription() {
        start()
        // Without a subscription, both the premium plan and the add button in my workouts lead to
        // the subscription screen.
        tapPlan("Full Body Power")
        reach(SubscriptionFragment::class)
        back(BlockListFragment::class)
        val tabs = act.findViewById<ViewGroup>(R.id.bottom_navigation_bar_item_container)
        tabs.getChildAt(1).performClick()
        reach(MyWorkoutListFragment::class)
        act.findViewById<View>(R.id.fab_add).performClick()
        reach(SubscriptionFragment::class)
        back(MyWorkoutListFragment::class)
        tabs.getChildAt(0).performClick()
        reach(BlockListFragment::class)

        // After the purchase status arrives the list reloads, and the premium plan then opens with
        // its exercises.
        act.onPurchaseStatus(SubscriptionStatus(true, ""))
        assertTrue(waitFor { "Full Body Power" in shown() })
        tapPlan("Full Body Power")
        reach(WorkoutPlanFragment::class)
        assertTrue(waitFor { "Burpees" in shown() })
    }

    @Test
    fun adsLoadNothingAndTheAppKeepsWorking() {
        start()
        val banner = act.findViewById<View>(R.id.appodeal_banner_view)
        assertEquals(View.GONE, banner.visibility)
        var called = false
        // called turns true only if either callback runs.
        act.showInterstitial(WeakReference(object : Callback {
            override fun onStarted() { called = true }
            override fun onFinished() { called = true }
        }))
        // The native ad call gets a view from a pause view that never joins the layout.
        act.showNativeAd(ViewExercisePause(act).nativeAdView)
        tapPlan("Full Body Start")
        reach(WorkoutPlanFragment::class)
        assertTrue(waitFor { "Squats" in shown() })
        assertFalse(called)
        // The banner stays gone and no callback ran, while opening a plan still works.
        assertEquals(View.GONE, banner.visibility)
    }

    @Test
    fun apiDataIsReadThroughTheInterceptor() {
        // The service comes from a fresh view model, without launching the activity.
        val api = ViewModelMainActivity(RuntimeEnvironment.getApplication() as Application).repository.service
        val male = api.fetchMaleWorkoutBlocks().blockingGet()
        assertEquals(listOf("Full Body", "Abs and Core", "Programs"), male.map { it.name })
        // The third male block is a program, and the second workout of the first block is premium.
        assertTrue(male[2].isProgram && male[0].workouts[1].isPremium())
        assertEquals("Lower Body", api.fetchFemaleWorkoutBlocks().blockingGet()[0].name)
        assertEquals(30, api.fetchWorkouts("fullbody_easy").blockingGet()[0].time)
        assertTrue(api.fetchLocalizedExercises("").blockingGet().any { it.name == "Squats" })
        assertTrue(api.fetchPrograms("challenge_28").blockingGet().isNotEmpty())
        // A path with no data must fail with HTTP 404; reaching the throw means no error came.
        try {
            api.fetchWorkouts("no_such_plan").blockingGet()
            throw AssertionError("no error for a missing path")
        } catch (e: HttpException) {
            assertEquals(404, e.code())
        }
    }

    @Test
    fun exercisesLoadAgainAfterAFailedFetch() {
        val app = RuntimeEnvironment.getApplication() as Application
        val api = ViewModelMainActivity(app).repository.service
        var failures = 1
        // Delegates every call to the real service except fetchExercises.
        val provider = DataProvider(object : WorkoutApi by api {
            override fun fetchExercises(): Single<List<ExerciseDTO>> =
                    if (failures-- > 0) Single.error(IOException("offline")) else api.fetchExercises()
        }, app)
        // Subscribes once and waits until either the list or the error arrives, returning
        // whichever came.
        fun load(): Any {
            var result: Any? = null
            provider.loadWorkouts("fullbody_easy").subscribe { list, e -> result = list ?: e }
            assertTrue(waitFor { result != null })
            return result!!
        }
        provider.refresh()
        assertTrue(load() is IOException)
        provider.refresh()
        // After the failure, a second refresh and load fetch again instead of repeating the error,
        // and yield four items for "fullbody_easy".
        assertEquals(4, (load() as List<*>).size)
    }

    @Test
    fun premiumGateForAnUnpaidUser() {
        start()
        val list = current(act) as BlockListFragment
        // A freshly launched user is not subscribed, and refreshPurchases leaves that unchanged
        // here.
        assertFalse(list.isSubscribed())
        act.refreshPurchases()
        assertFalse(list.isSubscribed())
        // A plan built by hand that the gate treats as premium: clicking it leads to the
        // subscription screen below.
        val premium = WorkoutPlan("Locked", "challenge_28", "", "", "normal", true)
        val block = WorkoutsBlockDTO("Programs", true, listOf(premium))
        list.onProgramClicked(premium, block)
        reach(SubscriptionFragment::class)
        back(BlockListFragment::class)
        // The third male block, a program; its first plan opens the plan list without a
        // subscription.
        val free = act.viewModel!!.repository.service.fetchMaleWorkoutBlocks().blockingGet()[2]
        list.onProgramClicked(free.workouts[0], free)
        reach(WorkoutPlanListFragment::class)
        back(BlockListFragment::class)
        act.onPurchaseStatus(SubscriptionStatus(true, ""))
        // Once the purchase status arrives, isSubscribed turns true and the same premium plan
        // opens the plan list.
        assertTrue(list.isSubscribed())
        list.onProgramClicked(premium, block)
        reach(WorkoutPlanListFragment::class)
    }
}
