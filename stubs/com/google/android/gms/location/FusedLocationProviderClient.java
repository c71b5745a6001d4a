// Stand-in for Google Play services' FusedLocationProviderClient (play-services-location 17.0.0,
// served; see LocationServices for why). Locations come from Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Location updates from the best enabled provider for the request, and the newest known fix. */
public class FusedLocationProviderClient {

    private final LocationManager manager;
    private final Map<LocationCallback, LocationListener> listeners = new ConcurrentHashMap<>();

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Each fix of the provider goes to the callback on the looper (the caller's when null). */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        String provider = manager.getBestProvider(request.criteria(), true);
        if (provider == null) {
            return Tasks.forException(new IllegalStateException("no location provider is enabled"));
        }
        // Each result carries a single location; Play services may batch several locations into
        // one result.
        LocationListener listener = location -> callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
        listeners.put(callback, listener);
        // Fixes come at most once per fastest interval, with no distance filter; Play services
        // aims at the request's interval, which setInterval here drops.
        manager.requestLocationUpdates(provider, request.fastestInterval, 0, listener, looper);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            manager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }

    /** The newest last known fix of the enabled providers, or null. */
    public Task<Location> getLastLocation() {
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location last = manager.getLastKnownLocation(provider);
            if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                newest = last;
            }
        }
        return Tasks.forResult(newest);
    }
}
