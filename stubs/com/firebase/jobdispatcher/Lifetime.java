// Stand-in for Firebase JobDispatcher (not served by any registry): the only lifetime the app asks
// for; alarms set through AlarmManager are cleared by a reboot, which is this lifetime.
package com.firebase.jobdispatcher;

public final class Lifetime {

    public static final int UNTIL_NEXT_BOOT = 1;

    private Lifetime() {
    }
}
