/*
 * Robolectric tests that drive a form app through its screens the way a user does: sign in, open
 * an app, fill sheets, add list items, use the table of contents, submit, then read back the
 * stored submission. FormJobs moves between screens in a fixed order. A tap finishes a sheet,
 * returnTo hands the sheet's result to the form manager and resumes it, and startNext on the form
 * manager starts the following screen. startNext also resolves implicit intents through the
 * package manager and records them in a map that returnTo reads. submit ends a form by running the
 * completion service directly and loading the one completed file for that form.
 */
package com.evribex.jobs;

import static com.evribex.jobs.HistoryTaskJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.evribex.JobTestBase;
import com.evribex.R;
import com.evribex.helper.DataStoreHelper;
import com.evribex.model.AppEnvironment;
import com.evribex.model.Form;
import com.evribex.model.Response;
import com.evribex.model.ResponseData;
import com.evribex.service.SubmissionCompletionService;
import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.evribex.view.activity.BaseActivity;
import com.evribex.view.activity.CanvasSheetActivity;
import com.evribex.view.activity.DashboardActivity;
import com.evribex.view.activity.DisplayGridSheetActivity;
import com.evribex.view.activity.DisplaySheetActivity;
import com.evribex.view.activity.FormManagerActivity;
import com.evribex.view.activity.LoginActivity;
import com.evribex.view.activity.SubmissionCompletionActivity;
import com.evribex.view.fragment.ProgressDialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Jobs of the form engine: sheets, lists, conditions, multi-sections, the table of contents. */
public class FormEngineJobsTest extends FormJobs {

    /**
     * Choosing "Long" on the start sheet brings in the Long Route sheet before Finish, and each
     * typed value is then stored under its entry ID.
     */
    @Test
    public void fillsPlainSheetsAndSubmits() {
        FormManagerActivity fm = openApp("Engine Basics");
        DisplaySheetActivity start = startNext(fm);
        type(start, 41101, "Dana");
        choose(start, 41102, "Long");
        DisplaySheetActivity longRoute = next(fm, start);
        assertEquals("Long Route", title(longRoute));
        type(longRoute, 41103, "12");
        DisplaySheetActivity finish = next(fm, longRoute);
        type(finish, 41104, "all good");
        // "410" is the form ID in the completed file's name, which is how submit finds the stored
        // response.
        Response stored = submit(fm, finish, "410");
        assertEquals("Dana", value(stored, 41101));
        assertEquals("Long", value(stored, 41102));
        assertEquals("12", value(stored, 41103));
        assertEquals("all good", value(stored, 41104));
    }

    /**
     * With "Short" the Long Route sheet is never shown, but its entry still exists in the stored
     * response and is marked as not displayed.
     */
    @Test
    public void sheetWhoseConditionFailsIsSkipped() {
        FormManagerActivity fm = openApp("Engine Basics");
        DisplaySheetActivity start = startNext(fm);
        type(start, 41101, "Dana");
        choose(start, 41102, "Short");
        DisplaySheetActivity finish = next(fm, start);
        assertEquals("Finish", title(finish));
        Response stored = submit(fm, finish, "410");
        // 0L as the second argument matches an entry that is not under a list item; the list tests
        // pass an item's response ID instead.
        assertFalse(stored.getResponseForEntry(41103L, 0L).getDisplayed());
    }

    @Test
    public void requiredFieldIsCheckedOnNext() {
        FormManagerActivity fm = openApp("Engine Basics");
        DisplaySheetActivity start = startNext(fm);
        // Inspector is left empty here, so tapping Next raises a Validation Error dialog and the
        // sheet must stay open.
        start.findViewById(R.id.finishButton).performClick();
        // The dialog is posted to the main looper, so it has to be idled before getLatestDialog
        // can see it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Validation Error", ((TextView) error.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertTrue(((TextView) error.findViewById(android.R.id.message)).getText().toString().contains("Inspector"));
        assertFalse(start.isFinishing());
        error.dismiss();
        // Filling the required field alone is enough, and with no choice made for 41102 the Long
        // Route sheet is skipped, so the next title is Finish.
        type(start, 41101, "Dana");
        assertEquals("Finish", title(next(fm, start)));
    }

    /**
     * The grid's first column holds entry 42102 for each item. Rows are added through item sheets,
     * edited in place through a dialog, and deleted through the key column's context menu.
     */
    @Test
    public void gridRowsAreAddedEditedAndDeleted() {
        FormManagerActivity fm = openApp("Parts Grid");
        DisplayGridSheetActivity grid = startNext(fm);
        DisplaySheetActivity details = addItem(fm, grid, "Bolt");
        // An item's details sheet labels its button Done, not Next.
        assertEquals("Done", ((Button) details.findViewById(R.id.finishButton)).getText().toString());
        type(details, 42102, "4");
        grid = next(fm, details);
        // Nut is added and its details sheet closed untouched, so row 1 exists but only Bolt's
        // quantity of 4 shows in row 0.
        grid = next(fm, addItem(fm, grid, "Nut"));
        assertEquals("4", cellText(grid, 0, 0));

        cell(grid, 0, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        // The edit dialog's first EditText holds the cell's value; the positive button writes 6
        // back into the same cell.
        first(edit.getWindow().getDecorView(), EditText.class).setText("6");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("6", cellText(grid, 0, 0));

        // Column -1 is the key column, so this long-clicks Nut's key, picks Delete from the
        // context menu and confirms.
        cell(grid, 1, -1).performLongClick();
        shadowOf(grid).clickMenuItem(R.id.delete);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, ((TableFixHeaders) grid.findViewById(R.id.table)).getAdapter().getRowCount());

        Response stored = submit(fm, grid, "420");
        // Only Bolt survives, and its quantity is stored under Bolt's own response ID as the
        // parent.
        assertEquals(1, stored.getResponsesForEntry(42101L).size());
        ResponseData bolt = stored.getResponsesForEntry(42101L).get(0);
        assertEquals("Bolt", bolt.getValue());
        assertEquals("6", stored.getResponseForEntry(42102L, bolt.getID()).getValue());
    }

    @Test
    public void listItemOpensItsMultiSection() {
        FormManagerActivity fm = openApp("Crew Log");
        DisplayGridSheetActivity list = startNext(fm);
        // Adding Ann opens her multi-section. Its sheets show their names in the action bar
        // (Hours, then Role), and Next after the last sheet goes back to the list.
        DisplaySheetActivity hours = addItem(fm, list, "Ann");
        assertEquals("Hours", hours.getSupportActionBar().getTitle().toString());
        type(hours, 43102, "8");
        DisplaySheetActivity role = next(fm, hours);
        assertEquals("Role", role.getSupportActionBar().getTitle().toString());
        type(role, 43103, "Lead");
        list = next(fm, role);

        // Clicking Ann's key cell finishes the list and reopens her multi-section, whose first
        // sheet still holds the 8 typed earlier.
        cell(list, 0, -1).performClick();
        returnTo(fm, list);
        hours = startNext(fm);
        assertEquals("8", ((EditText) hours.findFieldForEntryID("43102").getFieldView()).getText().toString());
        // Two Nexts walk through Hours and Role back to the list.
        list = next(fm, next(fm, hours));

        Response stored = submit(fm, list, "430");
        ResponseData ann = stored.getResponsesForEntry(43101L).get(0);
        assertEquals("Ann", ann.getValue());
        assertEquals("8", stored.getResponseForEntry(43102L, ann.getID()).getValue());
        assertEquals("Lead", stored.getResponseForEntry(43103L, ann.getID()).getValue());
    }

    @Test
    public void tableOfContentsJumpsToTheChosenSheet() {
        FormManagerActivity fm = openApp("Menu Checklist");
        DisplaySheetActivity intro = startNext(fm);
        type(intro, 44101, "Depot");
        DrawerLayout drawer = intro.findViewById(R.id.drawer_layout);
        // The drawer's opening only progresses as frames are drawn, so drawUntil keeps drawing
        // until the drawer reports open.
        drawUntil(intro, "the table of contents to open", () -> drawer.isDrawerOpen(GravityCompat.START));
        RecyclerView toc = intro.findViewById(R.id.tocView);
        View last = null;
        // The table of contents rows are searched by their text1 label; only the row reading Last
        // is kept.
        for (int i = 0; i < toc.getChildCount(); i++) {
            TextView name = toc.getChildAt(i).findViewById(android.R.id.text1);
            if ("Last".equals(name.getText().toString())) last = toc.getChildAt(i);
        }
        assertNotNull("Last is not in the table of contents", last);
        last.performClick();
        // Picking an entry finishes the current sheet, and the form manager then starts the chosen
        // sheet with the response typed so far, so Depot is still there.
        drawUntil(intro, "the sheet to close", intro::isFinishing);
        returnTo(fm, intro);
        DisplaySheetActivity lastSheet = startNext(fm);
        assertEquals("Last", title(lastSheet));
        assertEquals("Depot", value(lastSheet.getResponse(), 44101));
    }

    @Test
    public void tableOfContentsSubmitOnAToolkitAppShowsTheSheetAgain() {
        // a toolkit app gets no completion screen of its own, so the menu's Submit names no sheet
        server.store().find("Forms", "ID", "1930").setAttribute("ShowMenu", "1");
        // This app belongs to a different account, so it is reached through the dashboard's app
        // list rather than openApp.
        DashboardActivity dashboard = signIn(launch(), "kit@example.com", "kit12345");
        tap(dashboard.findViewById(R.id.applist), "Pump Check");
        FormManagerActivity fm = startNext(dashboard);
        DisplaySheetActivity pump = startNext(fm);
        type(pump, 19302, "Pump ok");
        DrawerLayout drawer = pump.findViewById(R.id.drawer_layout);
        drawUntil(pump, "the table of contents to open", () -> drawer.isDrawerOpen(GravityCompat.START));
        // Submit from the drawer closes the sheet, but the form manager starts the same sheet
        // again with the typed value kept.
        drawer.findViewById(R.id.submitButton).performClick();
        drawUntil(pump, "the sheet to close", pump::isFinishing);
        returnTo(fm, pump);
        DisplaySheetActivity again = startNext(fm);
        assertEquals("Pump", title(again));
        assertEquals("Pump ok", value(again.getResponse(), 19302));
    }

    /** Draws the activity's frames, as the screen does, until the condition holds. */
    private static void drawUntil(Activity activity, String what, java.util.function.BooleanSupplier condition) {
        // The 1x1 bitmap only gives the canvas a target; its pixels are never read. Each poll of
        // waitFor draws the whole view tree once and then checks the condition.
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888));
        waitFor(what, () -> {
            activity.getWindow().getDecorView().draw(canvas);
            return condition.getAsBoolean();
        });
    }

    /** Taps the list's add button, types the key and adds it; returns the item's first sheet. */
    private DisplaySheetActivity addItem(FormManagerActivity fm, DisplayGridSheetActivity list, String key) {
        // The add button opens a dialog, but the key is typed into the list's keyField view rather
        // than a view looked up in the dialog. The positive button then finishes the list, and the
        // form manager starts the item's first sheet.
        list.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) list.keyField.getFieldView()).setText(key);
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the list to close", list::isFinishing);
        returnTo(fm, list);
        return startNext(fm);
    }

    /** The view of a list cell: row -1 is the header row, column -1 the key column. */
    private static View cell(DisplayGridSheetActivity list, int row, int column) {
        TableFixHeaders table = list.findViewById(R.id.table);
        // One is added to the adapter's column count for the key column. The index assumes
        // children are laid out row by row, starting with the header row and key column. With 2
        // data columns a row has 3 children, so row 0, column 0 is (0+1)*3+0+1 = 4, row 1, column
        // -1 is 6, and the corner header is 0.
        int columns = table.getAdapter().getColumnCount() + 1;
        return table.getChildAt((row + 1) * columns + column + 1);
    }

    private static String cellText(DisplayGridSheetActivity list, int row, int column) {
        return ((TextView) cell(list, row, column).findViewById(android.R.id.text1)).getText().toString();
    }
}

/** Signing in and going through a form's screens as the user does. */
abstract class FormJobs extends JobTestBase {

    /**
     * Starts what the activity asked for; the activity goes to the background (or away, when it
     * has finished), as on a device.
     */
    @Override
    protected <T extends Activity> T startNext(Activity from) {
        // The caller is paused and stopped, and its paused flag is set to match. It is destroyed
        // only if it has already finished.
        ActivityController<?> caller = controllerOf(from);
        caller.pause().stop();
        markPaused(from, true);
        if (from.isFinishing()) caller.destroy();
        // The intent is only peeked here. Explicit intents, or no intent at all, are left to the
        // base class to start.
        Intent next = shadowOf(from).peekNextStartedActivity();
        if (next == null || next.getComponent() != null) return super.startNext(from);
        // an implicit intent: the system starts the activity that answers it
        shadowOf(from).getNextStartedActivity();
        // The implicit intent was consumed just above, so it is not started twice. Its resolved
        // activity is started from an explicit copy, and the original intent is remembered so
        // returnTo can hand the result back against it.
        android.content.pm.ActivityInfo answer = app.getPackageManager()
                .resolveActivity(next, android.content.pm.PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
        try {
            @SuppressWarnings("unchecked")
            T started = start((Class<T>) Class.forName(answer.name), new Intent(next).setClassName(answer.packageName, answer.name));
            implicitIntents.put(started, next);
            return started;
        } catch (ClassNotFoundException e) {
            // A resolved activity class that cannot be loaded fails the test.
            throw new AssertionError(e);
        }
    }

    /**
     * Filled by startNext for activities reached through implicit intents and read by returnTo.
     * Entries are never removed, so they live as long as the test instance.
     */
    private final java.util.Map<Activity, Intent> implicitIntents = new java.util.HashMap<>();

    /** As on a device, the public Pictures directory lies in the external storage root. */
    @org.junit.Before
    public void picturesInExternalStorage() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(
                android.os.Environment.getExternalStorageDirectory().toPath());
    }

    /** The finished activity leaves, its result goes back, and the caller comes to the front. */
    protected void returnTo(Activity caller, Activity finished) {
        // For an activity reached through an implicit intent, the result is matched to the intent
        // the caller actually sent, not the explicit copy that started the activity.
        if (implicitIntents.containsKey(finished)) {
            waitFor(finished + " to finish", finished::isFinishing);
            shadowOf(caller).receiveResult(implicitIntents.get(finished), shadowOf(finished).getResultCode(),
                    shadowOf(finished).getResultIntent());
        } else {
            deliverResult(caller, finished);
        }
        // The finished activity is always torn down completely. The caller is resumed and unmarked
        // as paused only if it has not finished itself, and the looper is then idled so posted
        // work runs.
        controllerOf(finished).pause().stop().destroy();
        if (!caller.isFinishing()) {
            controllerOf(caller).start().resume();
            markPaused(caller, false);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps the system's record of the activity (ActivityThread's paused flag) in step with its
     * lifecycle, as the system does; Robolectric's controller leaves it unset.
     */
    private static void markPaused(Activity activity, boolean paused) {
        try {
            // This reaches into the hidden ActivityThread record map by reflection and finds the
            // activity's record by identity. A missing field or method fails the test rather than
            // being skipped.
            Class<?> thread = Class.forName("android.app.ActivityThread");
            java.lang.reflect.Field records = thread.getDeclaredField("mActivities");
            records.setAccessible(true);
            Object current = thread.getMethod("currentActivityThread").invoke(null);
            for (Object record : ((java.util.Map<?, ?>) records.get(current)).values()) {
                java.lang.reflect.Field recordActivity = record.getClass().getDeclaredField("activity");
                recordActivity.setAccessible(true);
                if (recordActivity.get(record) == activity) {
                    java.lang.reflect.Field flag = record.getClass().getDeclaredField("paused");
                    flag.setAccessible(true);
                    flag.setBoolean(record, paused);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Signs in, then taps the app's row in the app list; returns the form manager it starts. */
    protected FormManagerActivity openApp(String appName) {
        // Uses a fixed demo account. Login starts a progress screen, land turns it into the
        // signed-in base screen, and tapping the app's row makes that screen start the form
        // manager.
        LoginActivity login = launch();
        typeAndLogin(login, "demo@example.com", "demo1234");
        ProgressDialogFragment progress = startNext(login);
        BaseActivity base = land(progress);
        tapAppRow(base, appName);
        return startNext(base);
    }

    /** Taps the choice with the given text among the field's buttons (radio buttons, checkboxes). */
    protected static void choose(CanvasSheetActivity sheet, long entryId, String choice) {
        // The field view must be a ViewGroup. Only TextView children are compared, which covers
        // radio buttons and checkboxes. The first match is clicked, and no match fails the test.
        android.view.ViewGroup group = (android.view.ViewGroup) sheet.findFieldForEntryID(String.valueOf(entryId)).getFieldView();
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof TextView
                    && choice.equals(((TextView) group.getChildAt(i)).getText().toString())) {
                group.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no choice " + choice);
    }

    protected static String title(CanvasSheetActivity sheet) {
        return ((TextView) sheet.findViewById(R.id.pageTitle)).getText().toString();
    }

    /** Taps Next on a sheet and returns the sheet the form manager shows next. */
    @Override
    protected <T extends Activity> T next(FormManagerActivity fm, CanvasSheetActivity sheet) {
        // On a sheet finishButton is the Next button. The sheet must finish before its result can
        // be returned to the form manager.
        sheet.findViewById(R.id.finishButton).performClick();
        waitFor("the sheet to close", sheet::isFinishing);
        returnTo(fm, sheet);
        return startNext(fm);
    }

    /**
     * Taps Next on the last sheet, then Submit on the completion screen; runs the completion
     * service the form manager starts, as the system would, and returns the completed submission
     * read back from its file.
     */
    protected Response submit(FormManagerActivity fm, CanvasSheetActivity sheet, String formId) {
        // Next on the last sheet leads to the completion screen, whose button must read Submit.
        SubmissionCompletionActivity completion = next(fm, sheet);
        Button submit = completion.findViewById(R.id.finishButton);
        assertEquals("Submit", submit.getText().toString());
        submit.performClick();
        waitFor("the completion screen to close", completion::isFinishing);
        returnTo(fm, completion);
        // Started services are consumed in order until the completion service turns up; any
        // started before it are dropped.
        Intent service = shadowOf(app).getNextStartedService();
        while (service != null && !service.getComponent().getClassName().equals(SubmissionCompletionService.class.getName())) {
            service = shadowOf(app).getNextStartedService();
        }
        assertNotNull("the completion service was not started", service);
        // The service is built and fed its intent by hand with start ID 1, since Robolectric does
        // not run started services on its own. The form manager finishes once the form is
        // completed.
        Robolectric.buildIntentService(SubmissionCompletionService.class, service).create().get()
                .onStartCommand(service, 0, 1);
        waitFor("the form to be completed", fm::isFinishing);
        return stored(formId);
    }

    /** The completed submission of the form, read back from its file through the app's loader. */
    protected static Response stored(String formId) {
        String dir = AppEnvironment.getInstance().getConcealedDirectory();
        // Completed files are named form_<id>_*.rml in the concealed directory. Exactly one must
        // exist, so a second completed submission of the same form would fail this check.
        String[] done = new File(dir).list((d, n) -> n.startsWith("form_" + formId + "_") && n.endsWith(".rml"));
        assertTrue("no completed submission of form " + formId, done != null && done.length == 1);
        return DataStoreHelper.loadResponseFormData(done[0], Form.findForm(formId), dir);
    }

    /** The camera app the activity started takes a picture into the file it was given. */
    protected static void takePicture(Activity activity) throws Exception {
        takePicture(activity, false);
    }

    /** The same, by a camera app that also answers with the address of that file (as many do). */
    protected static void takePicture(Activity activity, boolean answersWithAddress) throws Exception {
        // Idling first lets the activity issue its capture request, which must be an image-capture
        // intent carrying an output URI.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the file the content address names (file_paths.xml: Pictures/ of the external storage)
        try (OutputStream out = new FileOutputStream(new File(AppEnvironment.getImageDirectory(), output.getLastPathSegment()))) {
            jpeg(out);
        }
        // The result is RESULT_OK, and the data intent carries the URI only when
        // answersWithAddress is set; otherwise it is null.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, answersWithAddress ? new Intent().setData(output) : null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void jpeg(OutputStream out) throws java.io.IOException {
        // Uses the JVM's ImageIO to write an all-black 8x8 RGB image as JPEG.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", out);
    }

    protected static void clickDialog(int which) {
        // Both the AndroidX and the platform AlertDialog are handled. Any other dialog type would
        // fail the cast in the else branch.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog is shown", dialog);
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
