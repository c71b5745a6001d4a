/*
 * Runs location lookups for form entries, keeping one location listener for each response entry.
 * The entry is resolved in onStartCommand from the "fieldID" and "keyID" extras against the
 * current response. A CanvasLocationListener is built from the accuracy, timeout and
 * accuracyRequired extras, stored in mLocationListeners and registered with the best enabled
 * provider. onCreate fetches the LocationManager that onStartCommand and onDestroy rely on.
 * onDestroy unregisters the stored listeners.
 */
package com.evribex.service;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.evribex.model.ResponseData;
import com.evribex.network.CanvasLocationListener;
import com.evribex.network.CanvasLocationTools;
import com.evribex.utils.ResponseManager;

import java.util.ArrayList;

public class GPSService extends Service {
    private static final String TAG = "GPSService";
    private LocationManager mLocationManager;
    /**
     * Grows by one entry for each distinct ResponseData started; onDestroy walks it to remove
     * updates.
     */
    public ArrayList<CanvasLocationListener> mLocationListeners;

    /**
     * The manager stays null here and is fetched in onCreate, once the service has a context.
     */
    public GPSService() {
        mLocationManager = null;
        mLocationListeners = new ArrayList<CanvasLocationListener>();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind and must use startService with extras.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startID) {
        double minimumAccuracy;
        long fieldID;
        long keyID;
        ResponseData responseData;
        boolean bFound;
        boolean accuracyRequired;

        Log.e(TAG, "onStartCommand");
        super.onStartCommand(intent, flags, startID);

        // Missing field or key extras default to 0 before the response entry is looked up.
        fieldID = intent.getLongExtra("fieldID", 0l);
        keyID = intent.getLongExtra("keyID", 0l);
        responseData = ResponseManager.getCurrentResponse().getResponseForEntry(fieldID, keyID);
        minimumAccuracy = intent.getDoubleExtra("accuracy", CanvasLocationTools.DEFAULT_MINIMUM_ACCURACY);
        int timeout = intent.getIntExtra("timeout", CanvasLocationTools.DEFAULT_TIMEOUT);
        accuracyRequired = intent.getBooleanExtra("accuracyRequired", false);

        // Only one listener per response entry
        bFound = false;
        // Matching is by reference, so a repeated start for the same entry object is ignored while
        // its listener is stored.
        for(CanvasLocationListener locationListener : this.mLocationListeners) {
            if(locationListener._responseData == responseData) {
                bFound = true;
                break;
            }
        }

        if(!bFound) {

            // The listener is stored before the request is made, so it stays in the list even if
            // the request below throws.
            CanvasLocationListener locationListener = new CanvasLocationListener(timeout, minimumAccuracy, responseData, mLocationManager, accuracyRequired, this);
            mLocationListeners.add(locationListener);

            try {
                // Passing true limits the choice to enabled providers.
                String provider =mLocationManager.getBestProvider(getCriteria(minimumAccuracy), true);
                // A minimum time of 0 ms and distance of 0 m ask for every update the provider
                // produces.
                mLocationManager.requestLocationUpdates(provider, 0L, 0.0F, locationListener);
            } catch (SecurityException e) {
                // Thrown when location permission is not granted; no updates arrive for this
                // listener.
                Log.i(TAG, "fail to request location update, ignore", e);
            } catch (IllegalArgumentException e) {
                // Raised for example when no enabled provider matches and the provider name is
                // null.
                Log.d(TAG, "provider does not exist, " + e.getMessage());
            }
        }
        // START_NOT_STICKY means the system does not restart the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        initializeLocationManager();
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        super.onDestroy();
        if (mLocationManager != null) {
            for (CanvasLocationListener locationListener : mLocationListeners) {
                try {
                    // With neither fine nor coarse permission granted, the loop stops and no
                    // listener is removed.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        break;
                    }
                    mLocationManager.removeUpdates(locationListener);
                } catch (Exception ex) {
                    Log.i(TAG, "fail to remove location listener, ignore", ex);
                }
            }
        }
    }

    // - helper methods

    private void initializeLocationManager() {
        // The null check makes repeated calls reuse the first manager.
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) getApplicationContext()
                    .getSystemService(Context.LOCATION_SERVICE);
        }
    }

    private static Criteria getCriteria(double minimumAccuracy) {
        Criteria criteria = new Criteria();
        // 0.0 or anything above 100.0 asks for coarse accuracy; for example 50.0 and exactly 100.0
        // both ask for fine.
        criteria.setAccuracy(minimumAccuracy == 0.0 || minimumAccuracy > 100.0 ?
                Criteria.ACCURACY_COARSE : Criteria.ACCURACY_FINE);

        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(false);
        criteria.setBearingRequired(false);
        criteria.setAltitudeRequired(false);
        // Low power, no cost, speed, bearing or altitude keep the set of candidate providers
        // broad.
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return criteria;
    }


}
