// Stand-in for Fabric Crashlytics (com.crashlytics.android), which Maven Central does not serve.
// There is no crash-report service here: the values are accepted and written to logcat only.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    public static void setString(String key, String value) {
        Log.d(TAG, key + " = " + value);
    }

    public static void setUserEmail(String email) {
        Log.d(TAG, "user email " + email);
    }

    public static void setUserIdentifier(String identifier) {
        Log.d(TAG, "user id " + identifier);
    }

    public static void setUserName(String name) {
        Log.d(TAG, "user name " + name);
    }
}
