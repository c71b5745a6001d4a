// Stand-in for Google Play services' LocationResult (play-services-location 17.0.0, served; see
// LocationServices for why).
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

/** The locations of one delivery, oldest first. */
public class LocationResult {

    private final List<Location> locations;

    /**
     * Play services' class also offers create and getLocations, which this stub lacks.
     */
    LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public Location getLastLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }
}
