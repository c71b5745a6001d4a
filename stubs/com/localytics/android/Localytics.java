// Stand-in for the Localytics SDK (com.localytics.android), which Maven Central does not serve.
// There is no analytics service here: the push registration id is only kept.
package com.localytics.android;

public final class Localytics {
    private static volatile String pushRegistrationId;

    private Localytics() {
    }

    public static void setPushRegistrationId(String registrationId) {
        pushRegistrationId = registrationId;
    }
}
