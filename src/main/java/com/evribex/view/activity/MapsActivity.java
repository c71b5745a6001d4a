/*
 * Shows a single map marker for a coordinate passed in the launching intent, and lets the user
 * close the screen with one of two results. onCreate sets the action bar title from the FIELD
 * extra and requests the map asynchronously. onMapReady then parses the COORD extra, labels the
 * marker with a reverse-geocoded address and animates the camera to it. The clearValue and
 * recapture menu actions each return RESULT_OK with the ENTRY extra copied from the incoming
 * intent, and they differ only in whether COORD is set to the RECAPTURE marker.
 */
package com.evribex.view.activity;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.evribex.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;

public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Assigned only in onMapReady, so it stays null until the map fragment delivers its map.
     */
    private GoogleMap mMap;
    /**
     * Intent extra keys shared with the launching screen; RECAPTURE is a value placed under the
     * COORD key, not a key itself.
     */
    public static String ENTRY = "entryID";
    public static String COORD = "coord";
    public static String FIELD = "field";
    public static String RECAPTURE = "recap";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // Map setup continues in onMapReady once the fragment's map is available.
        mapFragment.getMapAsync(this);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(true);
        ab.setElevation(20);
        String entryName = getIntent().getExtras().getString(FIELD);
        ab.setTitle(entryName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == R.id.recap) {
            recapture();
        } else if (itemId == R.id.clearField) {
            clearValue();
        }
        // Returns true for every item, including ids not matched above, so the event always counts
        // as consumed.
        return true;
    }

    // General options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_maps, menu);

        return true;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        String coord = getIntent().getExtras().getString(COORD);
        // The coordinate string is split on single spaces; token 1 is read as latitude and token 4
        // as longitude, so the string needs at least five tokens.
        String[] latLong = coord.split(" ");

        LatLng location = new LatLng(Double.parseDouble(latLong[1]),
                Double.parseDouble(latLong[4]));

        String title = getAddress(location);
        if (title == null) {
            title = getIntent().getExtras().getString(FIELD);
        }

        mMap.addMarker(new MarkerOptions().position(location).title(title));

        // Zoom level 14, centred on the marker; animateCamera moves there gradually rather than
        // jumping.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(location)
                .zoom(14)
                .build();

        mMap.animateCamera((CameraUpdateFactory.newCameraPosition(cameraPosition)));
    }


    private String getAddress(LatLng location) {

        Geocoder myLocation = new Geocoder(this);
        String address = "";

        try {

            List<Address> myList = myLocation.getFromLocation(location.latitude, location.longitude, 1);

            if (myList != null && !myList.isEmpty()) {
                Address addressResult = myList.get(0);

                for (int i = 0; i <= addressResult.getMaxAddressLineIndex(); i++) {
                    address = address + (i == 0 ? addressResult.getAddressLine(i) : "\n" + addressResult.getAddressLine(i));
                }
            }
        } catch (IOException e) {
            // Geocoder unavailable: keep whatever address was built so far.
        }

        return address;
    }

    /**
     * Returns only the ENTRY extra, without COORD, then closes the screen.
     */
    public void clearValue() {
        Intent passIntent = new Intent();
        passIntent.putExtra(ENTRY, getIntent().getExtras().getString(ENTRY));
        setResult(RESULT_OK, passIntent);
        this.finish();
    }

    /**
     * Same as clearValue, plus COORD set to RECAPTURE so the result can be told apart.
     */
    public void recapture() {
        Intent passIntent = new Intent();
        passIntent.putExtra(ENTRY, getIntent().getExtras().getString(ENTRY));
        passIntent.putExtra(COORD, RECAPTURE);
        setResult(RESULT_OK, passIntent);
        this.finish();
    }
}
