package workout.fitness.health.notificaitons

import android.content.Context
import android.os.Bundle
import com.firebase.jobdispatcher.FirebaseJobDispatcher
import com.firebase.jobdispatcher.GooglePlayDriver
import com.firebase.jobdispatcher.Lifetime
import com.firebase.jobdispatcher.RetryStrategy
import com.firebase.jobdispatcher.Trigger
import workout.fitness.health.database.entities.ProgramEntity
import workout.fitness.health.stats.DateUtils
import workout.fitness.health.stats.StatsUtils

class NotificationJobScheduler(context: Context) {


    private val delayWindow = 2 * 60
    private val jobManager: FirebaseJobDispatcher

    init {

        this.jobManager = FirebaseJobDispatcher(GooglePlayDriver(context))

    }


    fun cancelAll() {
        jobManager.cancelAll()
    }

    /**
     * Cancels every job before scheduling, so each program ends up with exactly one pending
     * reminder.
     */
    fun rescheduleAll(programs: List<ProgramEntity>) {
        cancelAll()
        enqueueDelayed()
        for (program in programs) {
            schedule(program)
        }
    }

    /**
     * Tags are per program id, so scheduling the same program again replaces its pending job.
     */
    fun jobTag(id: Long): String {
        return "FitnessJob$id"
    }

    /**
     * Inactive programs, and programs with no weekday, have their pending job cancelled instead
     * of being scheduled.
     */
    fun schedule(program: ProgramEntity) {
        if (!program.active || program.getDays().isEmpty()) {
            jobManager.cancel(jobTag(program.id))
            return
        }
        val seconds = DateUtils.secondsUntilAlarm(program)
        enqueue(StatsUtils.createBundle(program), seconds, jobTag(program.id))
    }

    /**
     * The job may start anywhere from windowStartSeconds to windowStartSeconds + 30 seconds from now, for example 3600 to 3630.
     */
    private fun enqueue(bundle: Bundle?, windowStartSeconds: Int, tag: String) {
        val job = jobManager.newJobBuilder()
            .setService(MyJobService::class.java)
            .setTag(tag)
            .setLifetime(Lifetime.UNTIL_NEXT_BOOT)
            .setRecurring(false)
            .setRetryStrategy(RetryStrategy.DEFAULT_LINEAR)
            .setTrigger(Trigger.executionWindow(windowStartSeconds, windowStartSeconds + 30))
        if (bundle != null) {
            job.setExtras(bundle)
        }
        jobManager.mustSchedule(job.build())
    }

    // Only schedules the delayed job when the delay timer was reset within the last second.
    fun enqueueDelayed() {
        // With lastRequestTime left at 0 the difference is huge, so nothing is scheduled until
        // resetDelayTimer sets it.
        val diffSeconds = ((System.currentTimeMillis() - lastRequestTime) / 1000).toInt()
        if (diffSeconds > 1)
            return

        // The delayed reminder is due once the delay window has passed.
        enqueue(null, delayWindow, "delayTag")
    }

    fun resetDelayTimer() {
        lastRequestTime = System.currentTimeMillis()
        enqueueDelayed()
    }

    companion object {
        /**
         * Shared by all instances so a reset from one scheduler is seen by the others.
         */
        private var lastRequestTime: Long = 0
        fun setLastRequestTime(lastRequestTime: Long) {
            NotificationJobScheduler.lastRequestTime = lastRequestTime
        }
    }


}
