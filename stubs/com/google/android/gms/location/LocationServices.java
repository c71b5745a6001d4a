// Stand-in for Google Play services' LocationServices (play-services-location 17.0.0, served). The
// served fused provider only relays to the Google Play services app, which the JVM under Robolectric
// does not have: each request fails there with SERVICE_INVALID and no location ever arrives. This
// stand-in takes the locations from Android's LocationManager instead.
package com.google.android.gms.location;

import android.content.Context;

/** Entry point to the fused location provider. */
public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
