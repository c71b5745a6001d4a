// Stand-in for firebase-jobdispatcher (com.firebase.jobdispatcher), which Maven Central does not serve.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * A Service that runs jobs. FirebaseJobDispatcher creates it, calls onStartJob on the main thread
 * and destroys it after jobFinished (or at once when onStartJob returns false).
 */
public abstract class JobService extends Service {
    Job job;
    int attempt;

    /** Returns true while work goes on in the background; that work must then call jobFinished. */
    public abstract boolean onStartJob(JobParameters job);

    /** Called when the job is cancelled while running; true asks for a retry. */
    public abstract boolean onStopJob(JobParameters job);

    /** Ends the job; needsReschedule runs it again after the job's retry back-off. Any thread. */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        FirebaseJobDispatcher.finished(this, needsReschedule);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // This returns null here; the library's JobService returns its own binder, which the
        // scheduler uses to start and stop jobs.
        return null;
    }

    final void start(Context context, Job job, int attempt) {
        this.job = job;
        this.attempt = attempt;
        attachBaseContext(context);
        onCreate();
        if (!onStartJob(job)) {
            jobFinished(job, false);
        }
    }
}
