// Stand-in for Google Play services' LocationRequest (play-services-location 17.0.0, served; see
// LocationServices for why).
package com.google.android.gms.location;

import android.location.Criteria;

/** How often and how precisely locations are wanted. */
public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long fastestInterval = 10 * 60 * 1000;
    private int priority = 102; // balanced power and accuracy

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /** LocationManager takes one rate, the least time between fixes: the fastest interval. */
    public LocationRequest setInterval(long millis) {
        // The argument is dropped, unlike Play services, which stores it as the desired update
        // interval.
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    /** High accuracy asks for a fine provider (GPS), any other priority for a coarse one. */
    Criteria criteria() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(priority == PRIORITY_HIGH_ACCURACY ? Criteria.ACCURACY_FINE : Criteria.ACCURACY_COARSE);
        return criteria;
    }
}
