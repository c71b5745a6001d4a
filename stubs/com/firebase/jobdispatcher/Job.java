// Stand-in for firebase-jobdispatcher (com.firebase.jobdispatcher), which Maven Central does not serve.
package com.firebase.jobdispatcher;

/** A job description: which JobService to run, when, under which constraints, and how to retry. */
public final class Job implements JobParameters {
    /**
     * JobParameters is empty here, so a running job cannot read its tag or extras as it can with
     * the library's getTag and getExtras.
     */
    final Class<? extends JobService> service;
    final String tag;
    final int[] constraints;
    final boolean replaceCurrent;
    final Trigger trigger;
    final RetryStrategy retryStrategy;

    private Job(Builder b) {
        service = b.service;
        tag = b.tag;
        constraints = b.constraints;
        replaceCurrent = b.replaceCurrent;
        trigger = b.trigger;
        retryStrategy = b.retryStrategy;
    }

    public static final class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private int[] constraints = new int[0];
        private boolean replaceCurrent;
        private Trigger trigger = Trigger.executionWindow(0, 0);
        private RetryStrategy retryStrategy = RetryStrategy.DEFAULT_EXPONENTIAL;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setConstraints(int... constraints) {
            this.constraints = constraints;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            this.retryStrategy = retryStrategy;
            return this;
        }

        public Job build() {
            if (service == null || tag == null) {
                // A missing service or tag throws IllegalStateException here, whereas the
                // library's builder throws its ValidationException.
                throw new IllegalStateException("a job needs a service and a tag");
            }
            return new Job(this);
        }
    }
}
