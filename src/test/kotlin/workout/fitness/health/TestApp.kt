package workout.fitness.health

import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.os.Looper
import android.support.v4.app.Fragment
import android.view.View
import io.reactivex.plugins.RxJavaPlugins
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import workout.fitness.health.activities.ActivityMain
import workout.fitness.health.activities.ActivitySplash
import java.util.concurrent.TimeUnit

/** Starts the app as the launcher does and waits for its background work, for the tests. */
object TestApp {

    /** What RxJava or the main thread reported as uncaught since the launch: each would crash a phone. */
    val uncaught = ArrayList<Throwable>()

    /** Launches the splash, lets its 3 s run out and starts the activity it asks for. */
    fun launchMain(): ActivityController<ActivityMain> {
        // Cleared on each launch, so a test sees only what happened since its own launch.
        uncaught.clear()
        RxJavaPlugins.setErrorHandler { uncaught.add(it) }
        // Catches errors thrown on the test thread's looper instead of letting them end the run
        // unnoticed.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> uncaught.add(e) }
        // The view model factory keeps the first test's Application (and so its database) statically.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // Robolectric's MediaPlayer plays only what it is told of: the app's start and finish sounds.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(500, 0) }
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val splash = Robolectric.buildActivity(ActivitySplash::class.java, launch).setup().get()
        // Lets the splash's 3-second timer post its start.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        val next = shadowOf(splash).nextStartedActivity
        val main = Robolectric.buildActivity(ActivityMain::class.java, next).setup()
        // One idle pass so the main activity's start-up work runs before it is returned.
        waitFor { true }
        return main
    }

    /** Runs the main looper, letting background threads work, until the condition holds (or 5 s pass). */
    fun waitFor(timeoutMs: Long = 5000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        do {
            // Background threads post results to the main looper, and this runs them.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) {
                // After the condition holds, one more short wait and idle applies work posted
                // right after it flipped.
                Thread.sleep(50)
                shadowOf(Looper.getMainLooper()).idle()
                return true
            }
            // Gives background threads time between passes.
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        // Times out with false rather than throwing, so callers assert on the result.
        return false
    }

    /** Measures and lays out the view as a 1080-wide screen of the given height, so lists bind their rows. */
    fun layOut(view: View, height: Int = 1920) {
        // EXACTLY specs force this size whatever the views ask for.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, height)
    }

    /** The fragment that the navigator shows now. */
    fun current(activity: ActivityMain): Fragment? =
            activity.supportFragmentManager.findFragmentById(R.id.fragment_container)
}
