// Stand-in for firebase-jobdispatcher (com.firebase.jobdispatcher), which Maven Central does not serve.
package com.firebase.jobdispatcher;

import android.content.Context;

/** Runs jobs inside this process (FirebaseJobDispatcher does the timing and starts the JobService). */
public class GooglePlayDriver implements Driver {
    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public Context getContext() {
        return context;
    }
}
