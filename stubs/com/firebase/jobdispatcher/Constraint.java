// Stand-in for firebase-jobdispatcher (com.firebase.jobdispatcher), which Maven Central does not serve.
package com.firebase.jobdispatcher;

/** Conditions a job waits for before it runs. */
public final class Constraint {
    /** Run only while some network is connected. */
    public static final int ON_ANY_NETWORK = 2;

    private Constraint() {
    }
}
