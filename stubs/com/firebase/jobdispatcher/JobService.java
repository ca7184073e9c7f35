// Stand-in for Firebase JobDispatcher (not served by any registry): the service an alarm set by
// FirebaseJobDispatcher starts; it hands the job's tag and extras to onStartJob and stops once the
// job is done (onStartJob returns false, or jobFinished is called).
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        String tag = intent.getStringExtra(FirebaseJobDispatcher.EXTRA_TAG);
        // A one-shot job that has started is no longer scheduled.
        FirebaseJobDispatcher.prefs(this).edit().remove(tag).apply();
        JobParameters job = new JobParameters(tag,
                intent.getBundleExtra(FirebaseJobDispatcher.EXTRA_EXTRAS), startId);
        if (!onStartJob(job)) {
            jobFinished(job, false);
        }
        return START_NOT_STICKY;
    }

    /**
     * needsReschedule is ignored here, unlike the real service, which reschedules the job when it
     * is true.
     */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        stopSelf(job.startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
