// Stand-in for Firebase JobDispatcher (not served by any registry): the driver only carries the
// context; FirebaseJobDispatcher hands the jobs on to Android's AlarmManager.
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver {

    final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
