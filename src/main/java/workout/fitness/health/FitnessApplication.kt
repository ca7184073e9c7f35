/*
 * Runs once per process start, before any activity: it swaps the SERIF typeface for the font named
 * in a string resource, then registers a low-importance notification channel with lights and
 * vibration. The channel is built only on API 26 and later, where the platform has notification
 * channels; on older versions nothing is registered.
 */
package workout.fitness.health

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import workout.fitness.health.R
import workout.fitness.health.stats.TypefaceUtils

class FitnessApplication : android.support.multidex.MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()
        TypefaceUtils.overrideTypeface(applicationContext, "SERIF", getString(R.string.font_default))
        createNotificationChannel()
    }


    private fun createNotificationChannel() {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_LOW
            val notificationChannel = NotificationChannel("7587", "Hyperlocal Lightning", importance)
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = resources.getColor(R.color.colorPrimary)
            notificationChannel.enableVibration(true)
            // Vibration patterns alternate off and on durations in milliseconds, so this one
            // starts with a 100 ms wait before the first buzz.
            notificationChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)

            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager?.createNotificationChannel(notificationChannel)
        }
    }


    companion object

}
