// Stand-in for Firebase JobDispatcher (not served by any registry): a window, in seconds from now,
// within which the job must run.
package com.firebase.jobdispatcher;

public final class Trigger {

    final int windowStart;
    final int windowEnd;

    private Trigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }

    /**
     * Checks nothing; the real one throws IllegalArgumentException on a negative or reversed
     * window.
     */
    public static Trigger executionWindow(int windowStart, int windowEnd) {
        return new Trigger(windowStart, windowEnd);
    }
}
