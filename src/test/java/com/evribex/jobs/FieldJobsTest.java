/*
 * Fills in each field group of the test forms the way a user would, then checks what was stored.
 * Each test opens a form app by name, acts on fields found by entry ID, submits with the form's ID
 * and compares the returned Response values per entry. Acting on a field means typing, tapping,
 * picking in date, time and duration dialogs, or working the list, employee, camera, gallery,
 * drawing and barcode screens. Child screens are taken with startNext and left with returnTo, so
 * their result reaches the screen that opened them. The main looper is idled after taps so that
 * posted dialogs and screens exist before the next step.
 */
package com.evribex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.evribex.R;
import com.evribex.model.AppEnvironment;
import com.evribex.model.Response;
import com.evribex.model.ResponseData;
import com.evribex.service.GPSService;
import com.evribex.presenter.CanvasField;
import com.evribex.view.activity.AddEmployeeActivity;
import com.evribex.view.activity.DisplayDropDownActivity;
import com.evribex.view.activity.DisplayGridSheetActivity;
import com.evribex.view.activity.DisplayPhotoLogActivity;
import com.evribex.view.activity.DrawableFieldView;
import com.evribex.view.activity.DrawableSurfaceActivity;
import com.evribex.view.activity.MultiImageActivity;
import com.evribex.view.activity.SignatureAndDrawingView;
import com.evribex.view.activity.SimpleBarcodeScanActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.evribex.view.activity.DisplaySheetActivity;
import com.evribex.view.activity.FormManagerActivity;
import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import java.util.Arrays;

/** Jobs of the field groups: each fills its fields as the user does and checks what was stored. */
public class FieldJobsTest extends FormJobs {

    @Test
    public void typedNumberAndComputedFieldsAreStored() {
        // openApp returns the form manager, and the manager starts the first sheet.
        FormManagerActivity fm = openApp("Field Values");
        DisplaySheetActivity sheet = startNext(fm);
        type(sheet, 45101, "Dana");
        type(sheet, 45102, "3");
        type(sheet, 45103, "dana@example.com");
        View steps = field(sheet, 45104).outerLayout;
        // The stepper starts at zero, so two increments store "2".
        steps.findViewById(R.id.btnIncrement).performClick();
        steps.findViewById(R.id.btnIncrement).performClick();
        // first finds the first SeekBar inside the slider's layout.
        first(field(sheet, 45105).outerLayout, SeekBar.class).setProgress(7);
        ((RatingBar) field(sheet, 45106).getFieldView()).setRating(4);
        type(sheet, 45107, "2.5");
        type(sheet, 45108, "12.5");
        // Tapping 45113 stores "True". The label of static text 45112 is checked while the sheet
        // is open.
        field(sheet, 45113).getFieldView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Read before you start.", field(sheet, 45112).m_vLabel.getText().toString());
        // submit runs the whole submit flow for form 450 and returns the Response that was stored.
        Response stored = submit(fm, sheet, "450");
        assertEquals("Dana", value(stored, 45101));
        assertEquals("3", value(stored, 45102));
        assertEquals("dana@example.com", value(stored, 45103));
        assertEquals("2", value(stored, 45104));
        assertEquals("7", value(stored, 45105));
        assertEquals("4", value(stored, 45106));
        assertEquals("2.5", value(stored, 45107));
        // Typed "12.5" is stored in currency form as "$12.50".
        assertEquals("$12.50", value(stored, 45108));
        // 45109, 45110 and 45111 are never touched, so their stored values come from the form's
        // own computation.
        assertEquals("5.50", value(stored, 45109));
        assertEquals("3.00", value(stored, 45110));
        assertEquals("Dana", value(stored, 45111));
        assertEquals("True", value(stored, 45113));
    }

    @Test
    public void staticTextMarkedAsCaptionIsShownReadable() {
        // Entry 45112 is marked FONT_TEST_CAPTION on the server before the form is opened, so the
        // sheet lays out with that marking.
        NodeList entries = server.store().find("Forms", "ID", "450").getElementsByTagName("Entry");
        for (int i = 0; i < entries.getLength(); i++) {
            Element entry = (Element) entries.item(i);
            if (entry.getAttribute("ID").equals("45112")) entry.setAttribute("ReceiptLabel", "FONT_TEST_CAPTION");
        }
        FormManagerActivity fm = openApp("Field Values");
        DisplaySheetActivity sheet = startNext(fm);
        TextView caption = field(sheet, 45112).m_vLabel;
        assertEquals("Read before you start.", caption.getText().toString());
        // Dividing the pixel size by scaledDensity gives the size in sp, which must be 12 within
        // 0.01.
        assertEquals(12f, caption.getTextSize() / sheet.getResources().getDisplayMetrics().scaledDensity, 0.01f);
    }

    @Test
    public void dateTimeAndDurationArePicked() {
        FormManagerActivity fm = openApp("Field Times");
        DisplaySheetActivity sheet = startNext(fm);
        field(sheet, 45201).getFieldView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months here start at zero, so month 2 is March, stored as "03/15/2024".
        date.updateDate(2024, 2, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        field(sheet, 45202).getFieldView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 14:30 is stored in 12-hour form as "02:30 PM".
        time.updateTime(14, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        field(sheet, 45203).getFieldView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog duration = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) duration.findViewById(R.id.hours)).setValue(1);
        ((NumberPicker) duration.findViewById(R.id.minutes)).setValue(5);
        ((NumberPicker) duration.findViewById(R.id.seconds)).setValue(9);
        duration.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Response stored = submit(fm, sheet, "451");
        assertEquals("03/15/2024", value(stored, 45201));
        assertEquals("02:30 PM", value(stored, 45202));
        assertEquals("01:05:09", value(stored, 45203));
    }

    @Test
    public void valueListsOfEveryStyleAreChosen() {
        FormManagerActivity fm = openApp("Field Choices");
        DisplaySheetActivity sheet = startNext(fm);
        DisplayDropDownActivity fruit = openList(sheet, 45301);
        // The search action exists only after the list screen's menu is built, so it is waited
        // for.
        waitFor("the search button", () -> fruit.findViewById(R.id.action_search) != null);
        fruit.findViewById(R.id.action_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        first(fruit.getWindow().getDecorView(), SearchView.class).setQuery("lem", false);
        RecyclerView rows = fruit.findViewById(R.id.recyclerView);
        // Filtering runs after the query is set. "lem" leaves one item, and the idle lets its row
        // lay out before it is clicked.
        waitFor("the search to filter the list", () -> rows.getAdapter().getItemCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        rows.getChildAt(0).performClick();
        // returnTo hands the list screen's pick back to the sheet.
        returnTo(sheet, fruit);

        DisplayDropDownActivity colour = openList(sheet, 45302);
        // fabAdd asks for a value that is not in the list; the typed "Green" becomes the stored
        // value.
        colour.findViewById(R.id.fabAdd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog other = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) other.findViewById(R.id.inputText)).setText("Green");
        other.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        returnTo(sheet, colour);

        choose(sheet, 45303, "Large");
        choose(sheet, 45304, "Salt");
        // Both picks on 45304 are kept. The value is split on whitespace so the order Salt, Oil is
        // checked.
        choose(sheet, 45304, "Oil");
        // tapText clicks the view showing the text inside the field, as used for segments and
        // chips.
        tapText(sheet, 45305, "Fast");
        tapText(sheet, 45306, "Outdoor");
        Response stored = submit(fm, sheet, "452");
        assertEquals("Lemon", value(stored, 45301));
        assertEquals("Green", value(stored, 45302));
        assertEquals("Large", value(stored, 45303));
        assertEquals(Arrays.asList("Salt", "Oil"), Arrays.asList(value(stored, 45304).trim().split("\\s+")));
        assertEquals("Fast", value(stored, 45305));
        assertEquals("Outdoor", value(stored, 45306));
    }

    @Test
    public void employeeIsAddedToTheList() {
        FormManagerActivity fm = openApp("Field Choices");
        DisplaySheetActivity sheet = startNext(fm);
        addEmployee(sheet, "jane@example.com", "Jane", "Smith");
        // A picked employee shows, and is stored, as last name, a comma, then first name.
        assertEquals("Smith, Jane", ((TextView) field(sheet, 45307).getFieldView()).getText().toString());
        Response stored = submit(fm, sheet, "452");
        assertEquals("Smith, Jane", value(stored, 45307));
    }

    @Test
    public void employeeWithAQuotedNicknameIsAddedToTheList() {
        FormManagerActivity fm = openApp("Field Choices");
        DisplaySheetActivity sheet = startNext(fm);
        addEmployee(sheet, "bob.hall@example.com", "Robert \"Bob\"", "Hall");
        Response stored = submit(fm, sheet, "452");
        // The quotes in the first name are kept as typed in the stored value.
        assertEquals("Hall, Robert \"Bob\"", value(stored, 45307));
    }

    /** Adds an employee from the employee list of field 45307 and picks it; back on the sheet after. */
    private void addEmployee(DisplaySheetActivity sheet, String email, String firstName, String lastName) {
        // List screen, then add screen: returnTo unwinds them inner first, add to list and then
        // list to sheet.
        DisplayDropDownActivity employees = openList(sheet, 45307);
        employees.findViewById(R.id.fabAdd).performClick();
        AddEmployeeActivity add = startNext(employees);
        ((EditText) add.findViewById(R.id.email).findViewById(R.id.field)).setText(email);
        ((EditText) add.findViewById(R.id.firstname).findViewById(R.id.field)).setText(firstName);
        ((EditText) add.findViewById(R.id.lastname).findViewById(R.id.field)).setText(lastName);
        add.findViewById(R.id.save).performClick();
        returnTo(employees, add);
        returnTo(sheet, employees);
    }

    @Test
    public void photosComeFromCameraGalleryAndPhotoLog() throws Exception {
        // Apps for capture and for picking images are registered so the photo fields find them.
        deviceHas(MediaStore.ACTION_IMAGE_CAPTURE, null);
        deviceHas(Intent.ACTION_PICK, "image/*");
        FormManagerActivity fm = openApp("Field Photos");
        DisplaySheetActivity sheet = startNext(fm);
        field(sheet, 45501).getFieldView().performClick();
        takePicture(sheet);

        // A JPEG is written into the image directory, and the pick returns its file URI, so the
        // stored path equals album's path.
        File album = new File(AppEnvironment.getImageDirectory(), "album.jpg");
        try (OutputStream out = new FileOutputStream(album)) {
            jpeg(out);
        }
        field(sheet, 45502).getFieldView().performClick();
        ShadowActivity.IntentForResult pick = shadowOf(sheet).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(sheet).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));

        field(sheet, 45503).getFieldView().performClick();
        // The several-photos field opens MultiImageActivity, where one picture is taken before
        // done.
        MultiImageActivity several = startNext(sheet);
        takePicture(several);
        shadowOf(several).clickMenuItem(R.id.done);
        returnTo(sheet, several);

        // next moves from the first sheet to the photo log's grid sheet, whose fab adds a log
        // item.
        DisplayGridSheetActivity log = next(fm, sheet);
        log.findViewById(R.id.fab).performClick();
        DisplayPhotoLogActivity logItem = startNext(log);
        takePicture(logItem);
        ((EditText) logItem.findViewById(R.id.photo_log_description).findViewById(R.id.field)).setText("Crack");
        shadowOf(logItem).clickMenuItem(R.id.done);
        returnTo(log, logItem);

        Response stored = submit(fm, log, "453");
        assertTrue(new File(value(stored, 45501)).getName().startsWith("img_"));
        assertEquals(album.getPath(), value(stored, 45502));
        // Row 0 of 45503 must hold exactly one image.
        assertEquals(1, stored.getResponseForEntry(45503L, 0L).getImageList().size());
        assertTrue(new File(value(stored, 45503)).exists());
        // The first caption of 45504 is read, and its ID is the row key for that item's photo in
        // 45505.
        ResponseData caption = stored.getResponsesForEntry(45504L).get(0);
        assertEquals("Crack", caption.getValue());
        assertTrue(new File(stored.getResponseForEntry(45505L, caption.getID()).getValue()).exists());
    }

    @Test
    public void cameraThatAnswersWithThePicturesAddressFillsThePhotoFields() throws Exception {
        deviceHas(MediaStore.ACTION_IMAGE_CAPTURE, null);
        FormManagerActivity fm = openApp("Field Photos");
        DisplaySheetActivity sheet = startNext(fm);
        field(sheet, 45501).getFieldView().performClick();
        // true makes takePicture answer with the picture's address, per the test's name.
        takePicture(sheet, true);
        field(sheet, 45503).getFieldView().performClick();
        MultiImageActivity several = startNext(sheet);
        takePicture(several, true);
        shadowOf(several).clickMenuItem(R.id.done);
        returnTo(sheet, several);

        Response stored = submit(fm, next(fm, sheet), "453");
        assertTrue(new File(value(stored, 45501)).getName().startsWith("img_"));
        assertEquals(1, stored.getResponseForEntry(45503L, 0L).getImageList().size());
        assertTrue(new File(value(stored, 45503)).getName().startsWith("img_"));
    }

    @Test
    public void signatureAndDrawingAreStored() {
        FormManagerActivity fm = openApp("Field Drawings");
        DisplaySheetActivity sheet = startNext(fm);
        field(sheet, 45602).getFieldView().performClick();
        // Signature and sketch each open a drawing surface, which drawAndSave strokes and saves.
        DrawableSurfaceActivity signature = startNext(sheet);
        drawAndSave(signature);
        returnTo(sheet, signature);
        field(sheet, 45603).getFieldView().performClick();
        DrawableSurfaceActivity sketch = startNext(sheet);
        drawAndSave(sketch);
        returnTo(sheet, sketch);
        Response stored = submit(fm, sheet, "454");
        assertTrue(new File(value(stored, 45602)).exists());
        assertTrue(new File(value(stored, 45603)).exists());
    }

    @Test
    public void barcodeIsScannedThenEnteredByHand() {
        FormManagerActivity fm = openApp("Field Places");
        DisplaySheetActivity sheet = startNext(fm);
        field(sheet, 45701).getFieldView().performClick();
        SimpleBarcodeScanActivity scan = startNext(sheet);
        // The scanned code is fed straight to handleResult with no raw bytes or points.
        scan.handleResult(new Result("TAG-42", null, null, BarcodeFormat.CODE_128));
        returnTo(sheet, scan);
        assertEquals("TAG-42", ((TextView) field(sheet, 45701).getFieldView()).getText().toString());
        // A long click opens manual entry, and the typed value replaces the scanned one.
        field(sheet, 45701).getFieldView().performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog manual = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) manual.findViewById(R.id.inputText)).setText("TAG-43");
        manual.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Response stored = submit(fm, sheet, "455");
        assertEquals("TAG-43", value(stored, 45701));
    }

    @Test
    public void hiddenGpsStampTakesTheDeviceLocation() {
        FormManagerActivity fm = openApp("Field Places");
        DisplaySheetActivity sheet = startNext(fm);
        // Opening the form started GPSService only as a recorded intent, so the test builds and
        // starts the service with that intent itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GPSService.class.getName(), started.getComponent().getClassName());
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled before the service's startCommand runs.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Robolectric.buildService(GPSService.class, started).create().startCommand(0, 1);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5);
        here.setLongitude(-0.12);
        here.setAccuracy(5);
        here.setTime(System.currentTimeMillis());
        // The fix is stored with six decimals: 51.5 becomes 51.500000, -0.12 becomes -0.120000 and
        // accuracy 5 becomes 5.000000. startsWith allows more text after.
        shadowOf(locations).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        Response stored = submit(fm, sheet, "455");
        assertTrue(value(stored, 45703), value(stored, 45703).startsWith("Lat:51.500000,Lon:-0.120000,Acc:5.000000"));
    }

    @Test
    public void linkAgreementAndAddressOpenTheirApps() {
        FormManagerActivity fm = openApp("Field Links");
        DisplaySheetActivity sheet = startNext(fm);
        field(sheet, 45704).getFieldView().performClick();
        // The link field starts a view of its address.
        assertEquals(Uri.parse("https://docs.example.com/guide"), shadowOf(sheet).getNextStartedActivity().getData());

        // The agreement link opens its document. Tapping the field itself afterwards agrees, which
        // stores "Agree".
        field(sheet, 45705).outerLayout.findViewById(R.id.agreement).performClick();
        assertEquals(Uri.parse("https://docs.example.com/waiver"), shadowOf(sheet).getNextStartedActivity().getData());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        field(sheet, 45705).getFieldView().performClick();

        type(sheet, 45706, "1 Main St");
        type(sheet, 45707, "Springfield");
        // The navigation button builds a geo URI whose scheme-specific part contains the typed
        // street.
        field(sheet, 45706).outerLayout.findViewById(R.id.navigationButt).performClick();
        Intent navigate = shadowOf(sheet).getNextStartedActivity();
        assertEquals("geo", navigate.getData().getScheme());
        assertTrue(navigate.getData().toString(), navigate.getData().getSchemeSpecificPart().contains("1 Main St"));

        Response stored = submit(fm, sheet, "456");
        assertEquals("Agree", value(stored, 45705));
        assertEquals("1 Main St", value(stored, 45706));
    }

    // ------------------------------------------------------------------ helpers

    /** Draws a stroke across the drawing surface and taps Done; waits for the drawing to be saved. */
    private static void drawAndSave(DrawableSurfaceActivity draw) {
        // The surface is looked up as either view type, whichever the screen holds.
        View surface = first(draw.getWindow().getDecorView(), DrawableFieldView.class);
        if (surface == null) surface = first(draw.getWindow().getDecorView(), SignatureAndDrawingView.class);
        View target = surface;
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        long t = android.os.SystemClock.uptimeMillis();
        // One stroke goes down at (40, 40), moves through (80, 60) to (120, 90) 10 ms apart, then
        // lifts there.
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 80, 60, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 120, 90, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 120, 90, 0));
        shadowOf(draw).clickMenuItem(R.id.done);
        // The screen finishes once the drawing is saved, so finishing is what the wait checks.
        waitFor("the drawing to be saved", draw::isFinishing);
    }

    private static CanvasField field(DisplaySheetActivity sheet, long entryId) {
        // Entry IDs are looked up as strings, and a missing field fails with its ID.
        CanvasField field = sheet.findFieldForEntryID(String.valueOf(entryId));
        assertNotNull("no field for entry " + entryId, field);
        return field;
    }

    /** Taps a value-list field; returns the list screen it opens. */
    private DisplayDropDownActivity openList(DisplaySheetActivity sheet, long entryId) {
        // The idle runs the posted start of the list screen before startNext takes it.
        field(sheet, entryId).getFieldView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return startNext(sheet);
    }

    /** Taps the view showing the text within the field (segments, chips). */
    private static void tapText(DisplaySheetActivity sheet, long entryId, String text) {
        // The search stays within the field's outer layout, so the same text elsewhere on the
        // sheet is not hit.
        View view = withText(field(sheet, entryId).outerLayout, text);
        assertNotNull("no " + text + " in entry " + entryId, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
