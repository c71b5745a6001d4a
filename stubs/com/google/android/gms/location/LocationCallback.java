// Stand-in for Google Play services' LocationCallback (play-services-location 17.0.0, served; see
// LocationServices for why).
package com.google.android.gms.location;

/** Receives the locations of a request. */
public abstract class LocationCallback {

    /**
     * Play services' LocationCallback also has onLocationAvailability, which this stub leaves out.
     */
    public void onLocationResult(LocationResult result) {
    }
}
