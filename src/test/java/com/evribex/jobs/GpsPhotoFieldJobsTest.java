/*
 * Robolectric tests that fill the location and photo fields of a form sheet and check what the
 * submission stores. The location tests switch the shadow GPS provider on, tap the field's button
 * and feed it simulated fixes, then wait until the button's text starts with "Lat". Tapping a
 * field that already holds a location opens the map, whose menu clears the field or starts a new
 * capture. The photo test takes a picture, opens it in the image viewer and then on the drawing
 * surface, draws one stroke and submits. Each helper idles the main looper after a tap so the work
 * that tap queued runs before the next step.
 */
package com.evribex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.evribex.R;
import com.evribex.model.Response;
import com.evribex.view.activity.DisplaySheetActivity;
import com.evribex.view.activity.DrawableSurfaceActivity;
import com.evribex.view.activity.FormManagerActivity;
import com.evribex.view.activity.ImageViewActivity;
import com.evribex.view.activity.MapsActivity;
import com.evribex.view.activity.SignatureAndDrawingView;

import org.junit.Test;

import java.io.File;
import java.time.Duration;

/** Jobs of the location field with its map, and of drawing on and viewing a photo. */
public class GpsPhotoFieldJobsTest extends FormJobs {

    @Test
    public void locationIsCapturedAndTheMapClearsOrRecapturesIt() {
        LocationManager gps = gpsOn();
        FormManagerActivity fm = openApp("Field Places");
        DisplaySheetActivity sheet = startNext(fm);
        Button position = (Button) sheet.findFieldForEntryID("45702").getFieldView();
        capture(gps, position, 51.5, -0.12);

        // The field already holds a location, so this tap opens the map rather than starting a new
        // capture.
        MapsActivity map = openMap(sheet, position);
        assertEquals("Position", map.getSupportActionBar().getTitle().toString());
        shadowOf(map).clickMenuItem(R.id.clearField);
        returnTo(sheet, map);
        // Clearing puts back the button's prompt text, which is also the text shown before any
        // capture.
        assertEquals("Capture Location", position.getText().toString());

        capture(gps, position, 48.85, 2.35);
        map = openMap(sheet, position);
        shadowOf(map).clickMenuItem(R.id.recap);
        returnTo(sheet, map);
        // After a recapture the field waits for a fresh fix, so the button only changes once this
        // one is delivered.
        fix(gps, 40.7, -74.0);
        waitFor("the new location", () -> position.getText().toString().contains("40.7"));

        Response stored = submit(fm, sheet, "455");
        // The stored value prints each number with six decimals: 40.7 becomes "40.700000", and the
        // accuracy of 5 set in fix() becomes "Acc:5.000000". The value is also the failure
        // message, so a mismatch shows what was stored.
        assertTrue(value(stored, 45702), value(stored, 45702).startsWith("Lat:40.700000,Lon:-74.000000,Acc:5.000000"));
    }

    @Test
    public void locationCaptureTimingOutTakesTheLastKnownFix() {
        LocationManager gps = gpsOn();
        FormManagerActivity fm = openApp("Field Places");
        DisplaySheetActivity sheet = startNext(fm);
        Button position = (Button) sheet.findFieldForEntryID("45702").getFieldView();
        // The fix is reported before the tap, so the device has a last known location but no new
        // one arrives during the capture.
        fix(gps, 52.52, 13.4);
        position.performClick();
        // no new fix comes: after the field's 30 s timeout the last known one is taken
        waitFor("the capture to end", () -> !position.getText().toString().equals("Capture Location"));
        assertTrue(position.getText().toString(), position.getText().toString().startsWith("Lat"));
    }

    @Test
    public void photoIsDrawnOnFromItsImageView() throws Exception {
        deviceHas(MediaStore.ACTION_IMAGE_CAPTURE, null);
        FormManagerActivity fm = openApp("Field Drawings");
        DisplaySheetActivity sheet = startNext(fm);
        View damage = sheet.findFieldForEntryID("45601").getFieldView();
        damage.performClick();
        takePicture(sheet);

        // The field now holds a photo, so this second tap opens the image viewer instead of the
        // camera.
        damage.performClick();
        ImageViewActivity image = startNext(sheet);
        photoShown(image);
        shadowOf(image).clickMenuItem(R.id.edit);
        DrawableSurfaceActivity draw = startNext(image);
        View surface = photoShown(draw);
        shadowOf(draw).clickMenuItem(R.id.color);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The stroke runs through the centre: on a 400 by 300 surface it goes from (180, 140) to
        // (220, 160).
        int x = surface.getWidth() / 2, y = surface.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        // All three events share the down time t, so the surface reads them as one gesture, with
        // event times 0, 10 and 20 ms later.
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - 20, y - 10, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + 20, y + 10, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + 20, y + 10, 0));
        shadowOf(draw).clickMenuItem(R.id.done);
        // The screens are closed innermost first: drawing back to the viewer, then the viewer back
        // to the sheet.
        returnTo(image, draw);
        returnTo(sheet, image);

        Response stored = submit(fm, sheet, "454");
        File annotated = new File(value(stored, 45601));
        assertTrue(annotated.getName(), annotated.getName().startsWith("sig_") && annotated.exists());
    }

    /**
     * Waits until the photo, decoded on a background thread, is on the drawing surface (so that
     * thread has ended); returns the surface.
     */
    private static View photoShown(Activity activity) {
        // The viewer and the drawing screen both show the photo in a SignatureAndDrawingView, so
        // the first one in the window is taken.
        View surface = first(activity.getWindow().getDecorView(), SignatureAndDrawingView.class);
        waitFor("the photo", () -> surface.getBackground() != null);
        return surface;
    }

    /** The device's location manager, its GPS switched on. */
    private LocationManager gpsOn() {
        LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return gps;
    }

    /** Taps the location field; the device's GPS then reports where it is. */
    private static void capture(LocationManager gps, Button field, double lat, double lon) {
        field.performClick();
        // Running the main looper here lets the work queued by the tap finish before the simulated
        // fix is reported.
        shadowOf(Looper.getMainLooper()).idle();
        fix(gps, lat, lon);
        waitFor("the location", () -> field.getText().toString().startsWith("Lat"));
    }

    private static void fix(LocationManager gps, double lat, double lon) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        // This 5 m accuracy is what the stored value reports after "Acc:".
        here.setAccuracy(5);
        // The fix is stamped with the current time, so it is as new as the moment it is reported.
        here.setTime(System.currentTimeMillis());
        shadowOf(gps).simulateLocation(here);
    }

    private MapsActivity openMap(DisplaySheetActivity sheet, Button field) {
        field.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return startNext(sheet);
    }
}
