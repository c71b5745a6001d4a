// Stand-in for firebase-jobdispatcher (com.firebase.jobdispatcher), which Maven Central does not serve.
package com.firebase.jobdispatcher;

/** What a running JobService is told about its job. */
public interface JobParameters {
}
