// Stand-in for firebase-jobdispatcher (com.firebase.jobdispatcher), which Maven Central does not serve.
package com.firebase.jobdispatcher;

import android.content.Context;

/** The backend a FirebaseJobDispatcher hands its jobs to. */
public interface Driver {
    Context getContext();
}
