package com.evribex.network;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.app.ActivityCompat;

import java.util.TimerTask;

/**
 * Timeout task: when it fires it stops listening and reports either a recent passive fix or null.
 */
public class LocationTimer extends TimerTask {

    CanvasLocationListener listener;
    LocationManager locationManager;
    boolean accuracyRequired;
    double accuracy;

    public LocationTimer(CanvasLocationListener listener, LocationManager locationManager, boolean accuracyRequired, double minimumAccuracy)
    {
        this.listener = listener;
        this.locationManager = locationManager;
        this.accuracyRequired = accuracyRequired;
        this.accuracy = minimumAccuracy;
    }

    @Override
    public void run() {
        // Removing updates first means the listener gets no further updates once this timeout has
        // run.
        locationManager.removeUpdates(listener);	// We have lost interest. It did not update quick enough
        Location currentBestLocation = null;

        // try and get the last known location from the passive provider
        // using the passive provider so we don't actively power up some provider
        int isAllowedCoarse = ActivityCompat.checkSelfPermission(listener.context, Manifest.permission.ACCESS_COARSE_LOCATION);
        int isAllowedFine = ActivityCompat.checkSelfPermission(listener.context, Manifest.permission.ACCESS_FINE_LOCATION);
        // Without either permission no last location is read, so the null branch below reports no
        // location.
        if (isAllowedFine == PackageManager.PERMISSION_GRANTED || isAllowedCoarse == PackageManager.PERMISSION_GRANTED )
            currentBestLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

        // A fix at least DEFAULT_TIME_THRESHOLD_LAST_CAPTURED old counts the same as no fix.
        if (currentBestLocation == null || System.currentTimeMillis() - currentBestLocation.getTime() >= CanvasLocationTools.DEFAULT_TIME_THRESHOLD_LAST_CAPTURED) {
            // nope - get how it stands.
            listener.handleGotLocation(null);
        }
        else {
            // yep
            if (!accuracyRequired || currentBestLocation.getAccuracy()<=accuracy)
                listener.handleGotLocation(currentBestLocation);
            else
                listener.handleGotLocation(null);
        }
    }
}
