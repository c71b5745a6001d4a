// Stand-in for the Localytics SDK (com.localytics.android), which Maven Central does not serve.
// There is no analytics service here: the call is accepted and written to logcat only.
package com.localytics.android;

import android.util.Log;

public final class Localytics {
    private static final String TAG = "Localytics";

    private Localytics() {
    }

    public static void setPushRegistrationId(String registrationId) {
        Log.d(TAG, "push registration id " + registrationId);
    }
}
