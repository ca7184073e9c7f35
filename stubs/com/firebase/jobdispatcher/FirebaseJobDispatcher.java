// Stand-in for Firebase JobDispatcher (not served by any registry): schedules each job as an
// AlarmManager alarm over the job's execution window that starts the job's service with its tag
// and extras. The PendingIntent is keyed by the tag, so a job with the same tag replaces the
// earlier one. The scheduled tags are kept in SharedPreferences so cancelAll works across
// processes.
package com.firebase.jobdispatcher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

public class FirebaseJobDispatcher {

    static final String PREFS = "com.firebase.jobdispatcher.tags";
    static final String ACTION_PREFIX = "com.firebase.jobdispatcher.JOB:";
    static final String EXTRA_TAG = "com.firebase.jobdispatcher.TAG";
    static final String EXTRA_EXTRAS = "com.firebase.jobdispatcher.EXTRAS";

    private final Context context;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.context = driver.context;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /**
     * Unlike the real dispatcher, this never throws ScheduleFailedException; the alarm is simply
     * set.
     */
    public void mustSchedule(Job job) {
        Intent intent = jobIntent(job.service.getName(), job.tag);
        intent.putExtra(EXTRA_TAG, job.tag);
        if (job.extras != null) {
            intent.putExtra(EXTRA_EXTRAS, job.extras);
        }
        PendingIntent pending = PendingIntent.getService(context, job.tag.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long start = SystemClock.elapsedRealtime() + job.trigger.windowStart * 1000L;
        long length = Math.max(0, job.trigger.windowEnd - job.trigger.windowStart) * 1000L;
        alarmManager().setWindow(AlarmManager.ELAPSED_REALTIME_WAKEUP, start, length, pending);
        prefs(context).edit().putString(job.tag, job.service.getName()).apply();
    }

    /**
     * Returns nothing, where the real cancel returns a result code.
     */
    public void cancel(String tag) {
        String service = prefs(context).getString(tag, null);
        if (service != null) {
            PendingIntent pending = PendingIntent.getService(context, tag.hashCode(),
                    jobIntent(service, tag), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            if (pending != null) {
                alarmManager().cancel(pending);
                pending.cancel();
            }
        }
        prefs(context).edit().remove(tag).apply();
    }

    public void cancelAll() {
        for (String tag : prefs(context).getAll().keySet()) {
            cancel(tag);
        }
    }

    private Intent jobIntent(String serviceClassName, String tag) {
        return new Intent(ACTION_PREFIX + tag).setClassName(context, serviceClassName);
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
