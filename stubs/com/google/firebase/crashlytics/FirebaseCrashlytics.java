// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics). The served 18.4.3
// drags a 2023 Firebase/Kotlin stack into a 2020 set, so this small stand-in takes its place.
// There is no crash-report service here: calls are accepted and written to logcat only.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    /**
     * Made at class load and needing no FirebaseApp, unlike Firebase, whose getInstance throws
     * when the default app is not initialised.
     */
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public void recordException(Throwable throwable) {
        Log.d(TAG, "non-fatal", throwable);
    }

    public void setCustomKey(String key, String value) {
        Log.d(TAG, key + " = " + value);
    }

    public void setUserId(String identifier) {
        Log.d(TAG, "user " + identifier);
    }
}
