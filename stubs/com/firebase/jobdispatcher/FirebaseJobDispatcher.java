// Stand-in for firebase-jobdispatcher (com.firebase.jobdispatcher), which Maven Central does not serve.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Schedules jobs in this process: after the trigger's window start (and once its constraints hold)
 * the job's JobService is created and its onStartJob runs on the main looper. Jobs are kept by tag
 * for the whole process, so any dispatcher instance can cancel them.
 */
public final class FirebaseJobDispatcher {
    private static final long CONSTRAINT_RECHECK_MILLIS = 30_000L;
    private static final Object LOCK = new Object();
    private static final Map<String, Runnable> PENDING = new HashMap<>();
    private static final Map<String, JobService> RUNNING = new HashMap<>();
    private static Handler handler;

    private final Driver driver;

    public FirebaseJobDispatcher(Driver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /** Thrown by mustSchedule when a job cannot be scheduled; scheduling in this process does not fail. */
    public static final class ScheduleFailedException extends RuntimeException {
    }

    /** Schedules the job; with setReplaceCurrent(false) a pending or running job of the same tag is kept. */
    public void mustSchedule(Job job) {
        synchronized (LOCK) {
            if (!job.replaceCurrent && (PENDING.containsKey(job.tag) || RUNNING.containsKey(job.tag))) {
                return;
            }
            Runnable old = PENDING.remove(job.tag);
            if (old != null) {
                handler().removeCallbacks(old);
            }
        }
        post(driver.getContext(), job, 1, job.trigger.windowStart * 1000L);
    }

    /** Drops the pending job with this tag, and stops it if it is running. */
    public void cancel(String tag) {
        Runnable pending;
        JobService running;
        synchronized (LOCK) {
            pending = PENDING.remove(tag);
            running = RUNNING.remove(tag);
        }
        if (pending != null) {
            handler().removeCallbacks(pending);
        }
        if (running != null) {
            // The library's cancel returns a result code; here it returns nothing.
            running.onStopJob(running.job);
            running.onDestroy();
        }
    }

    private static void post(final Context context, final Job job, final int attempt, long delayMillis) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                synchronized (LOCK) {
                    if (PENDING.get(job.tag) != this) {
                        return;
                    }
                    PENDING.remove(job.tag);
                }
                if (!constraintsHold(context, job)) {
                    // Unmet constraints are polled every 30 s here, whereas the library leaves
                    // constraint checks to the Google Play scheduler.
                    post(context, job, attempt, CONSTRAINT_RECHECK_MILLIS);
                    return;
                }
                JobService service;
                try {
                    // The JobService is made by reflection and run on this process's main looper,
                    // not bound through its manifest entry as in the library, so it needs an
                    // accessible no-argument constructor.
                    service = job.service.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot create " + job.service.getName(), e);
                }
                synchronized (LOCK) {
                    RUNNING.put(job.tag, service);
                }
                service.start(context, job, attempt);
            }
        };
        synchronized (LOCK) {
            PENDING.put(job.tag, run);
        }
        handler().postDelayed(run, delayMillis);
    }

    static void finished(final JobService service, final boolean needsReschedule) {
        handler().post(new Runnable() {
            @Override
            public void run() {
                synchronized (LOCK) {
                    if (RUNNING.get(service.job.tag) != service) {
                        return; // cancelled meanwhile
                    }
                    RUNNING.remove(service.job.tag);
                }
                service.onDestroy();
                if (needsReschedule) {
                    post(service.getBaseContext(), service.job, service.attempt + 1,
                            service.job.retryStrategy.backoffMillis(service.attempt));
                }
            }
        });
    }

    private static boolean constraintsHold(Context context, Job job) {
        for (int c : job.constraints) {
            if (c == Constraint.ON_ANY_NETWORK) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
                if (info == null || !info.isConnected()) {
                    return false;
                }
            }
        }
        return true;
    }

    private static synchronized Handler handler() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
