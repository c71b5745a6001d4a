/*
 * Gets one device location from the fused location provider, with a timed fallback to the last
 * known location. getLocation checks that location services are on and fine-location permission is
 * granted. It then registers for high-accuracy updates on the calling thread's Looper and
 * schedules GetLastLocation to run after the timeout. Each update passes through handleLocation,
 * which delivers a fix to the CanvasLocationResult only when the fix is recent and accurate
 * enough; it then cancels the timer and the updates. If the timer fires first, GetLastLocation
 * fetches the last known location, runs it through the same check, removes the updates and reports
 * whatever currentLocation holds.
 */
package com.evribex.network;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.evribex.utils.Logger;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Timer;
import java.util.TimerTask;

public class CanvasLocationTools {

    private static final String TAG_NAME = "CanvasLocationTools";
    public static double DEFAULT_MINIMUM_ACCURACY = 100;
    public static int DEFAULT_TIMEOUT = 10000;
    /**
     * A fix older than this many milliseconds, measured from its own timestamp to now, is ignored:
     * a 20-second-old fix goes on to the accuracy check, while a 40-second-old fix is dropped.
     */
    public static int DEFAULT_TIME_THRESHOLD_LAST_CAPTURED = (30 * 1000);

    /**
     * Updates are requested every 10 s, and accepted as often as every 5 s through the halved
     * fastest interval.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 1000 * 10;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    private double minAccuracy;
    private int timeout;

    private CanvasLocationResult canvasLocationResult;
    private LocationRequest locationRequest;
    private FusedLocationProviderClient fusedLocationProviderClient;
    private LocationCallback locationCallback;
    private Timer gpsTimeoutTimer;
    private Location currentLocation;
    private LocationManager lm;

    public abstract static class CanvasLocationResult
    {
        public abstract void gotLocation( Location location );
    }

    public CanvasLocationTools() { }

    /**
     * Returns false without requesting anything when location services are off or the permission
     * is missing; in that case the result object is never called.
     */
    public boolean getLocation( Context context, CanvasLocationResult result, double minimumAccuracy, int timeout ) {
        Logger.logDebug("call getLocation", TAG_NAME);
        boolean locationSet = false;
        if (locationServicesOn(context)
                && ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
            this.minAccuracy = minimumAccuracy;
            this.timeout = timeout;
            this.canvasLocationResult = result;
            // Each call replaces the timer, callback, request and result fields, so an instance
            // holds state for only the latest request.
            gpsTimeoutTimer = new Timer();
            createLocationCallback();
            createLocationRequest();
            fusedLocationProviderClient.requestLocationUpdates(locationRequest,
                    locationCallback, Looper.myLooper());
            Logger.logDebug("Starting timer",TAG_NAME);
            gpsTimeoutTimer.schedule(new GetLastLocation(), timeout);
            locationSet = true;
        }
        return locationSet;
    }

    private boolean locationServicesOn(Context context) {
        int locationMode = 0;
        try {
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            Logger.logAndPrintStackTrace(e, TAG_NAME);
        }
        // A LOCATION_MODE of 0 is the off setting; a missing setting also leaves 0 and therefore
        // counts as off.
        return locationMode != 0;
    }

    private void createLocationRequest() {
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        locationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private void createLocationCallback() {
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // getLastLocation() returns the newest fix in the delivered batch.
                currentLocation = locationResult.getLastLocation();
                if (currentLocation != null) {
                    handleLocation(currentLocation);
                }
            }
        };
    }

    private void handleLocation(Location location) {
        if (location != null && (System.currentTimeMillis() - location.getTime() < DEFAULT_TIME_THRESHOLD_LAST_CAPTURED)) {
            Logger.logDebug("Within timer captured within threshold",TAG_NAME);
            Logger.logInConsole(TAG_NAME, "In handleLocation(), latitude is: " + currentLocation.getLatitude()
                    + " and longitude: " + currentLocation.getLongitude() + " and accuracy is: " + currentLocation.getAccuracy());
            // The comparison is strict: with minAccuracy 100, a fix with 100 m accuracy is not
            // enough, and updates continue until a better fix arrives or the timer fires.
            if (location.getAccuracy() < minAccuracy) {
                Logger.logDebug("Within accuracy, canceling Network timer and all updates", TAG_NAME);
                gpsTimeoutTimer.cancel();
                fusedLocationProviderClient.removeLocationUpdates(locationCallback);
                canvasLocationResult.gotLocation(location);
            }
        }
    }

    /**
     * Runs on the Timer's background thread; getLocation checked the fine-location permission
     * before scheduling this task.
     */
    @SuppressLint("MissingPermission")
    class GetLastLocation extends TimerTask {
        @Override
        public void run() {
            Logger.logDebug("Timer callback called for thread: " + Thread.currentThread().getId() + " timer: " + this.toString(), TAG_NAME);
            // This listener completes asynchronously, so the result is reported from within it,
            // once the last known location has replaced currentLocation.
            fusedLocationProviderClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                @Override
                public void onComplete(@NonNull Task<Location> task) {
                    // On failure, or when no location is known, currentLocation keeps the last
                    // value from an update, which may still be null.
                    if (task.isSuccessful() && task.getResult() != null) {
                        currentLocation = task.getResult();
                        Logger.logInConsole(TAG_NAME, "In GetLastLocation, latitude is: " + currentLocation.getLatitude()
                                + " and longitude: " + currentLocation.getLongitude() + " and accuracy is: " + currentLocation.getAccuracy());
                    } else {
                        Logger.logInConsole(TAG_NAME, "Exception in getLastKnownLocation(): " + task.getException());
                    }

                    handleLocation(currentLocation);

                    Logger.logDebug("Within timer, none valid",TAG_NAME);
                    fusedLocationProviderClient.removeLocationUpdates(locationCallback);
                    // This can be null when no location is known. Receivers must handle null.
                    canvasLocationResult.gotLocation(currentLocation);
                }
            });
        }
    }

}
