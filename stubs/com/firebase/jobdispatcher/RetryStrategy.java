// Stand-in for firebase-jobdispatcher (com.firebase.jobdispatcher), which Maven Central does not serve.
package com.firebase.jobdispatcher;

/** How long to wait before running a job again that asked to be rescheduled. */
public final class RetryStrategy {
    /** 30 s, doubled on each further retry, at most one hour. */
    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(30, 3600);

    private final int initialBackoff;
    private final int maximumBackoff;

    private RetryStrategy(int initialBackoff, int maximumBackoff) {
        this.initialBackoff = initialBackoff;
        this.maximumBackoff = maximumBackoff;
    }

    /** Delay in milliseconds before retry number {@code attempt} (1 for the first retry). */
    long backoffMillis(int attempt) {
        long seconds = (long) initialBackoff << Math.min(attempt - 1, 20);
        return Math.min(seconds, maximumBackoff) * 1000L;
    }
}
