/*
 * Runs the reminder jobs queued by NotificationJobScheduler, and every run posts a workout
 * notification with Delay and Settings buttons that reopen ActivityMain. For a program job, a
 * background thread rebuilds the ProgramEntity from the job extras and hands it back to the
 * scheduler, which queues or cancels that program's next reminder, and then calls jobFinished. A
 * job tagged "delayTag" only posts its notification.
 */
package workout.fitness.health.notificaitons

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService
import workout.fitness.health.R
import workout.fitness.health.activities.ActivityMain
import workout.fitness.health.database.entities.ProgramEntity

class MyJobService : JobService() {

    private val tag = MyJobService::class.java.simpleName


    /**
     * A null job has nothing to run. Returning true for a program job tells the dispatcher that
     * work goes on in the background thread until runJob calls jobFinished. The delayed reminder
     * returns false because it is complete once posted.
     */
    override fun onStartJob(job: JobParameters?): Boolean {
        if (job == null)
            return false
        if (job.tag != "delayTag") {
            showNotification("It is time for workout ")
            Thread { runJob(job) }.start()
            return true
        } else {
            showNotification("THIS IS DELAYED NOTIFICATION")
            return false
        }


    }

    /**
     * Rebuilds the program from the extras written by StatsUtils.createBundle, where missing keys
     * read as 0, and an id of 0 or less skips rescheduling. jobFinished runs even without extras,
     * and passes false so the dispatcher does not retry.
     */
    fun runJob(job: JobParameters) {

        val bundle = job.extras
        if (bundle != null) {

            val hour = bundle.getInt("hour")
            val minute = bundle.getInt("minute")
            val days = bundle.getString("days")
            val program = ProgramEntity(hour, minute, days)
            program.id = bundle.getLong("id")

            if (program.id > 0) {
                NotificationJobScheduler(applicationContext).schedule(program)
            }
        }

        jobFinished(job, false)


    }

    /**
     * False means a stopped job is not retried.
     */
    override fun onStopJob(job: JobParameters?): Boolean {
        return false
    }

    private fun showNotification(text: String) {
        try {
            val intent = Intent(this, ActivityMain::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            // The three PendingIntents share request code 0 and the same target activity, and only
            // their actions differ, which keeps each one from replacing another.
            val contentPending = PendingIntent.getActivity(this, 0, intent, 0)

            val intentDelay = Intent(this, ActivityMain::class.java)
            intentDelay.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            intentDelay.action = "FITNESS_ACTION_DELAY"
            val delayPending = PendingIntent.getActivity(this, 0, intentDelay, 0)

            val settings = Intent(this, ActivityMain::class.java)
            settings.action = "FITNESS_ACTION_SETTINGS"
            settings.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            val settingsPending = PendingIntent.getActivity(this, 0, settings, 0)

            val builder = Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_workout_notification)
                .setLargeIcon(BitmapFactory.decodeResource(this.resources, R.drawable.ic_workout))
                .setContentTitle(this.getString(R.string.app_name))
                .setContentIntent(contentPending)
                .setContentText(text)
                .addAction(R.drawable.ic_timer, "Delay", delayPending)
                .addAction(R.drawable.ic_settings, "Settings", settingsPending)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId("7587")
            }
            val style = Notification.BigTextStyle(builder).bigText(text)
            val notification = style.build()
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // A fixed id makes each new reminder replace the previous one still on screen.
            notificationManager.notify(12354, notification)
        } catch (e: Exception) {
            e.printStackTrace()

        }

    }

    companion object
}
