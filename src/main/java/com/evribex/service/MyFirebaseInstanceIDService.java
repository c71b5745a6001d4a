/*
 * Receives Firebase instance-ID token refreshes and passes the new token to Localytics as its push
 * registration ID.
 */
package com.evribex.service;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.localytics.android.Localytics;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    /**
     *  Hands the refreshed Firebase token to Localytics for push registration.
     */
    @Override
    public void onTokenRefresh() {
        // The token is read from the default FirebaseInstanceId at refresh time, since
        // onTokenRefresh receives no argument.
        Localytics.setPushRegistrationId(FirebaseInstanceId.getInstance().getToken());
    }

    private void sendRegistrationToServer(String token) {
    }
}
