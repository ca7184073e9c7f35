/*
 * Renders the launch path to image files under Robolectric. A launcher intent builds the splash,
 * the main looper clock is advanced past its delay, and the intent the splash started is used to
 * build ActivityMain. save lays each activity's decor view out at 1080×1920 through
 * TestApp.layOut, draws it into a bitmap and writes it as a PNG.
 */
package workout.fitness.health

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import workout.fitness.health.activities.ActivityMain
import workout.fitness.health.activities.ActivitySplash
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

/**
 * The start: does the host's part. Launches the splash as the launcher does, lets its 3-second
 * timer run out, follows the activity it starts and saves a PNG of each screen in target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val splash = Robolectric.buildActivity(ActivitySplash::class.java, launch).setup().get()
        save(splash, "1-splash")
        // Advances the looper's virtual clock, so delayed messages run without real waiting.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(ActivityMain::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(ActivityMain::class.java, next).setup().get()
        // One more virtual second lets work posted during the main activity's setup run before the
        // capture.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        save(main, "2-main")
    }

    private fun save(activity: Activity, name: String) {
        val root: View = activity.window.decorView
        TestApp.layOut(root)
        // Matches layOut's default 1080×1920, so the whole laid-out view fits the bitmap.
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and mkdirs does nothing if the directory
        // exists.
        val dir = File("target/screens").apply { mkdirs() }
        // use closes the stream even if compress throws. PNG ignores the quality argument.
        FileOutputStream(File(dir, "$name.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
