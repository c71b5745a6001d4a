// Stand-in for firebase-jobdispatcher (com.firebase.jobdispatcher), which Maven Central does not serve.
package com.firebase.jobdispatcher;

/** When a job may run: between windowStart and windowEnd seconds after it is scheduled. */
public final class Trigger {
    final int windowStart;
    final int windowEnd;

    private Trigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }

    public static Trigger executionWindow(int windowStart, int windowEnd) {
        if (windowStart < 0 || windowEnd < windowStart) {
            throw new IllegalArgumentException("bad execution window " + windowStart + ".." + windowEnd);
        }
        return new Trigger(windowStart, windowEnd);
    }
}
