// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService, which no firebase-iid version on
// Maven Central still has (it was removed before 19.0.0).
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** A Service told about instance-ID token refreshes through the INSTANCE_ID_EVENT action. */
public class FirebaseInstanceIdService extends Service {
    static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    /** Called when the instance-ID token changed; read it with FirebaseInstanceId.getToken(). */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_INSTANCE_ID_EVENT.equals(intent.getAction())) {
            // Runs on the main thread here, inside onStartCommand; Firebase's service called
            // onTokenRefresh on a worker thread.
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
