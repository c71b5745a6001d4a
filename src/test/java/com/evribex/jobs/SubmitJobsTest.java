/*
 * Runs the jobs of the "Service Call" app (form 360) end to end: saving, resuming and deleting
 * drafts, auto-save, discard, remembered values, review, submitting to a contact, viewing, editing
 * and copying a completed submission, and card payment. The helpers move screens through pause,
 * stop, restart and result delivery in the order the system would, because Robolectric does not do
 * this by itself. Results are read back from the app's .sml files through its own loader, from the
 * views on screen, and from the test server's store. A @Before step clears the values that the
 * AppEnvironment singleton keeps from one test to the next.
 */
package com.evribex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evribex.JobTestBase;
import com.evribex.R;
import com.evribex.helper.DataStoreHelper;
import com.evribex.model.AppEnvironment;
import com.evribex.model.Form;
import com.evribex.model.Response;
import com.evribex.service.SubmissionCompletionService;
import com.evribex.view.activity.BaseActivity;
import com.evribex.view.activity.CapturePaymentSquareActivity;
import com.evribex.view.activity.CanvasSheetActivity;
import com.evribex.view.activity.DisplaySheetActivity;
import com.evribex.view.activity.FormManagerActivity;
import com.evribex.view.activity.LoginActivity;
import com.evribex.view.activity.SubmissionCompletionActivity;
import com.evribex.view.fragment.ProgressDialogFragment;
import com.squareup.sdk.reader.checkout.CheckoutManager;
import com.squareup.sdk.reader.checkout.CheckoutResult;
import com.squareup.sdk.reader.checkout.Tender;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

/** Jobs of saving, resuming, submitting, viewing and paying for a submission (app "Service Call"). */
public class SubmitJobsTest extends JobTestBase {

    @Test
    public void saveAsDraftStoresItUnderItsName() {
        // saveDraft leaves exactly one .sml file for form 360 (stored fails otherwise), and the
        // draft keeps both its name and the customer typed into entry 3601.
        saveDraft(signIn());
        Response saved = stored(".sml");
        assertEquals("Acme visit", saved.getSaveDescription());
        assertEquals("Acme Ltd", value(saved, 3601));
    }

    @Test
    public void inProgressListResumesASavedSubmission() {
        BaseActivity base = signIn();
        saveDraft(base);
        openSaved(base, "Acme visit");
        // Edit first runs a progress screen that loads the draft; afterProgress delivers that
        // screen's result and takes the form manager it then opens.
        base.bottomSheet.findViewById(R.id.edit).performClick();
        FormManagerActivity fm = afterProgress(base);
        // The resumed sheet shows the saved customer, so the draft's values were loaded back into
        // its fields.
        assertEquals("Acme Ltd", text(startNext(fm), 3601));
    }

    @Test
    public void inProgressListDeletesASavedSubmission() {
        BaseActivity base = signIn();
        saveDraft(base);
        openSaved(base, "Acme visit");
        // Delete asks for confirmation; the idle lets the dialog show before yes() answers it.
        base.bottomSheet.findViewById(R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        yes();
        // Both the file and the list row have to be gone, so a delete that only removes the file,
        // or only refreshes the list, fails here.
        assertEquals(0, files(".sml").length);
        assertNull(find(base.findViewById(R.id.appsNavHost), "Acme visit"));
    }

    /** A tall screen, so that all three rows are on it. */
    @Test
    @Config(qualifiers = "h1000dp")
    public void inProgressListOpensTheTappedRowAfterADelete() {
        BaseActivity base = signIn();
        saveDraft(base);
        saveAnotherDraft(base, "Bolt visit");
        saveAnotherDraft(base, "Cole visit");
        // The rows start as Acme, Bolt and Cole at positions 0, 1 and 2; deleting Acme moves Bolt
        // to 0 and Cole to 1.
        openSaved(base, "Acme visit");
        base.bottomSheet.findViewById(R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        yes();
        // The rows below the deleted one have moved up; a tap opens the row tapped.
        tap(base.findViewById(R.id.appsNavHost), "Cole visit");
        // Marked as the front screen again before its bottom sheet is used.
        front(base);
        base.bottomSheet.findViewById(R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        yes();
        assertEquals("Bolt visit", stored(".sml").getSaveDescription());
    }

    @Test
    public void autoSaveOnLeavingTheAppIsNoticedAtTheNextSignIn() {
        FormManagerActivity fm = tapApp(signIn(), "Service Call");
        DisplaySheetActivity sheet = startNext(fm);
        type(sheet, 3601, "Acme Ltd");
        // Home: the system saves the screens' state, then the app is ended.
        controllerOf(fm).pause().saveInstanceState(new Bundle()).stop();
        controllerOf(sheet).pause().saveInstanceState(new Bundle()).stop();
        // Every screen still alive is destroyed and the controller list is emptied, so the next
        // launch starts as a new process would, with only the files left behind.
        for (ActivityController<?> c : controllers) if (!c.get().isDestroyed()) c.destroy();
        controllers.clear();
        // The typed value survived only in the auto-saved file.
        assertEquals("Acme Ltd", value(stored(".sml"), 3601));
        launch();
        // At the next launch the leftover auto-save is reported by a dialog; its title is read
        // from the AppCompat alert title view.
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Auto-Save Occurred", ((TextView) notice.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void discardDropsTheSubmissionAndItsAutoSavedCopy() {
        FormManagerActivity fm = tapApp(signIn(), "Service Call");
        DisplaySheetActivity sheet = startNext(fm);
        type(sheet, 3601, "Acme Ltd");
        // The app goes to the background and back: the sheet's state is saved, with an auto-saved copy.
        controllerOf(sheet).pause().saveInstanceState(new Bundle()).resume();
        // A trip to the background and back leaves exactly one auto-saved file.
        assertEquals(1, files(".sml").length);
        menu(sheet, R.id.discard);
        yes();
        // The form manager finishes only once it gets the sheet's result, and by then no .sml file
        // may be left.
        deliverResult(fm, sheet);
        assertTrue(fm.isFinishing());
        assertEquals(0, files(".sml").length);
    }

    @Test
    public void rememberedAndRecalledValuesFillTheNextSubmission() {
        BaseActivity base = signIn();
        FormManagerActivity fm = tapApp(base, "Service Call");
        DisplaySheetActivity sheet = startNext(fm);
        type(sheet, 3601, "Acme Ltd");
        type(sheet, 3602, "25");
        menu(sheet, R.id.remember);
        // Only the customer line is ticked, so only that value is remembered for the next
        // submission.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Customer: Acme Ltd");
        yes();
        // The completion screen is discarded so nothing is submitted; the form manager's result
        // then takes the main screen back to the app list.
        SubmissionCompletionActivity completion = next(fm, sheet);
        menu(completion, R.id.discard);
        yes();
        deliverResult(fm, completion);
        returnTo(base, fm);
        DisplaySheetActivity again = startNext(tapApp(base, "Service Call"));
        assertEquals("Acme Ltd", text(again, 3601));
        // The amount was not remembered, so the new sheet opens with it empty.
        assertEquals("", text(again, 3602));
        menu(again, R.id.recall);
        // Recall offers the last values, which include the amount typed earlier although it was
        // not remembered; choosing it fills the field.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Amount due: 25");
        yes();
        assertEquals("25", text(again, 3602));
    }

    @Test
    public void reviewShowsTheValuesEntered() {
        FormManagerActivity fm = tapApp(signIn(), "Service Call");
        DisplaySheetActivity sheet = startNext(fm);
        type(sheet, 3601, "Acme Ltd");
        menu(sheet, R.id.review);
        Activity review = startNext(sheet);
        // The review screen, started by the sheet, has to list the typed customer.
        assertNotNull(find(review.findViewById(R.id.list), "Acme Ltd"));
    }

    @Test
    public void submitCompletesTheSubmissionAndSendsItToItsRecipients() {
        // Registers the Contacts provider below under the system contacts authority, so the
        // recipient box's queries reach its one person.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        BaseActivity base = signIn();
        FormManagerActivity fm = tapApp(base, "Service Call");
        DisplaySheetActivity sheet = startNext(fm);
        type(sheet, 3601, "Acme Ltd");
        SubmissionCompletionActivity completion = next(fm, sheet);
        // The recipient comes from the device's contacts: the user types a part of the name and a comma.
        AutoCompleteTextView to = completion.findViewById(R.id.searchView);
        to.requestFocus();
        to.getText().append("Bob");
        // The suggestions are filled asynchronously; the wait ends when the adapter holds exactly
        // the one matching contact.
        waitFor("the contact suggestions", () -> to.getAdapter().getCount() == 1);
        to.getText().append(",");
        completion.findViewById(R.id.finishButton).performClick();
        completed(base, fm, completion);
        // The upload comes only after the completion service and the sync have run, so the store
        // is polled until a submission of form 360 arrives.
        waitFor("the upload", () -> server.store().find("Submissions", "FormID", "360") != null);
        Element sent = (Element) server.store().find("Submissions", "FormID", "360").getElementsByTagName("ResultForm").item(0);
        // The Draft flag sits on the ResultForm's parent and has to read false for a finished
        // submission; the recipient's address comes from the contact's e-mail row.
        assertEquals("false", ((Element) sent.getParentNode()).getAttribute("Draft"));
        assertEquals("Acme Ltd", response(sent, "3601").getAttribute("Value"));
        assertEquals("bob@example.com", ((Element) sent.getElementsByTagName("Email").item(0)).getAttribute("Address"));
    }

    @Test
    public void viewPdfOfACompletedSubmissionShowsTheServersPdf() throws Exception {
        BaseActivity base = signIn();
        base.findViewById(R.id.bottomBarCompleted).performClick();
        View history = base.findViewById(R.id.completedNavHost);
        // The completed list comes from the server, so the test waits for the seeded row before
        // tapping it.
        waitFor("the history", () -> find(history, "South Depot check") != null);
        tap(history, "South Depot check");
        base.bottomSheet.findViewById(R.id.view).performClick();
        // peek leaves the start request in place, so getNextStartedActivity can still take it.
        waitFor("the PDF viewer", () -> shadowOf(base).peekNextStartedActivity() != null);
        Intent view = shadowOf(base).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The viewer is handed a content URI of the app's provider, not a file path.
        assertEquals("content://com.evribex/concealed/Evribex.pdf", view.getData().toString());
        // The file the provider serves under that name (concealed/ in the app's files).
        String pdf = new String(Files.readAllBytes(new File(app.getFilesDir(), "concealed/Evribex.pdf").toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF-"));
        // The PDF carries the seeded submission's site as a text string, so it belongs to this
        // submission.
        assertTrue(pdf.contains("(Site: South Depot)"));
    }

    @Test
    public void editOfACompletedSubmissionReplacesItOnTheServer() {
        BaseActivity base = signIn();
        FormManagerActivity fm = fromHistory(base, R.id.edit);
        DisplaySheetActivity details = startNext(fm);
        // fromHistory opened the seeded submission for editing, so its sheet arrives with the
        // saved values, entry 101 included.
        assertEquals("Bob Field", text(details, 101));
        type(details, 101, "Bob Fielding");
        submitLast(base, fm, next(fm, details));
        // An edit has to change the seeded record under its GUID instead of adding one: the wait
        // ends when its entry 101 changes, and the untouched entry 102 keeps its value.
        waitFor("the edit to arrive", () -> "Bob Fielding".equals(response(resultForm("seed-task-1"), "101").getAttribute("Value")));
        assertEquals("South Depot", response(resultForm("seed-task-1"), "102").getAttribute("Value"));
    }

    @Test
    public void copyOfACompletedSubmissionIsSentAsANewOne() {
        BaseActivity base = signIn();
        FormManagerActivity fm = fromHistory(base, R.id.copy);
        DisplaySheetActivity details = startNext(fm);
        assertEquals("Bob Field", text(details, 101));
        submitLast(base, fm, next(fm, details));
        // A copy arrives as a second Submissions record, read at index 1, while the seeded record
        // keeps its original entry 101.
        waitFor("the copy to arrive", () -> server.store().all("Submissions").size() == 2);
        Element copy = (Element) server.store().all("Submissions").get(1).getElementsByTagName("ResultForm").item(0);
        assertEquals("South Depot", response(copy, "102").getAttribute("Value"));
        assertEquals("Bob Field", response(resultForm("seed-task-1"), "101").getAttribute("Value"));
    }

    @Test
    public void chargeFieldTakesThePaymentThroughTheCardReader() {
        BaseActivity base = signIn();
        FormManagerActivity fm = tapApp(base, "Service Call");
        DisplaySheetActivity sheet = startNext(fm);
        type(sheet, 3602, "25");
        // Tapping the charge field with an amount of 25 starts a settings fetch before the reader
        // screen opens.
        sheet.findFieldForEntryID("3603").getFieldView().performClick();
        // The payment settings come from the server, then the reader screen opens with them.
        ProgressDialogFragment settings = startNext(sheet);
        // The settings screen's result is what makes the sheet open the reader screen.
        deliverResult(sheet, settings);
        CapturePaymentSquareActivity pay = startNext(sheet);
        assertEquals("sq0acp-demo-3690", ((EditText) pay.findViewById(R.id.authorization_code)).getText().toString());
        pay.findViewById(R.id.checkout).performClick();
        // The first checkout has no result queued and ends as canceled, reported by a toast, and
        // the pay screen stays open for another try.
        waitFor("the checkout", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Checkout canceled", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        // The card is paid (the payment stand-in is told so by this test), and the field keeps the receipt.
        CheckoutManager.setNextResultForTest(new CheckoutResult("txn-360", new Date(),
                Collections.singleton(new Tender(Tender.Type.CARD, "tender-1"))));
        pay.findViewById(R.id.checkout).performClick();
        // The reader screen's result goes to the sheet, whose field then shows the
        // captured-payment text.
        deliverResult(sheet, pay);
        assertEquals(getString(R.string.field_payment_captured), text(sheet, 3603));
        // The receipt is checked in the saved draft: the field's value holds the transaction id
        // and the amount 25 written as $25.00.
        saveAs(fm, sheet, "Paid call");
        assertTrue(value(stored(".sml"), 3603).contains("\"TransactionId\":\"txn-360\""));
        assertTrue(value(stored(".sml"), 3603).contains("\"Trans Amount\":\"$25.00\""));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void chargeFieldTakesOnlyAmountsFromOneUpToFiftyThousand() {
        FormManagerActivity fm = tapApp(signIn(), "Service Call");
        DisplaySheetActivity sheet = startNext(fm);
        // 0.99 is below the lowest amount, and 50000 is refused as well, so the upper limit
        // excludes 50000 itself.
        for (String amount : new String[] {"0.99", "50000"}) {
            type(sheet, 3602, amount);
            sheet.findFieldForEntryID("3603").getFieldView().performClick();
            // Each refusal is a dialog titled with the invalid-amount text; it is dismissed before
            // the next try, and no screen may have been started.
            AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(getString(R.string.invalid_charge_amount), ((TextView) refused.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
            refused.dismiss();
            assertNull(shadowOf(sheet).getNextStartedActivity());
        }
        // 49999.99, the largest two-decimal amount under the limit, is taken, and the settings
        // progress screen starts.
        type(sheet, 3602, "49999.99");
        sheet.findFieldForEntryID("3603").getFieldView().performClick();
        assertEquals(ProgressDialogFragment.class.getName(), shadowOf(sheet).getNextStartedActivity().getComponent().getClassName());
    }

    // ------------------------------------------------------------------ helpers

    /** Remembered and last values of an earlier test are not this new process's. */
    @Before
    public void forgetRemembers() {
        // AppEnvironment is a singleton that lives on across tests in the same JVM, so values
        // remembered in one test would otherwise fill fields in the next.
        AppEnvironment.getInstance().clearRemembers();
    }

    private BaseActivity signIn() {
        LoginActivity login = launch();
        typeAndLogin(login, "demo@example.com", "demo1234");
        ProgressDialogFragment progress = startNext(login);
        BaseActivity base = land(progress);
        // The sign-in screens are behind the main screen now, as the system leaves them.
        controllerOf(login).pause().stop();
        // A progress screen that has already finished itself is left alone.
        if (!progress.isFinishing()) controllerOf(progress).pause().stop();
        return base;
    }

    /** Taps the app's row in the app list; returns what that started (the main screen then stops). */
    private <T extends Activity> T tapApp(BaseActivity base, String appName) {
        tapAppRow(base, appName);
        T started = startNext(base);
        // The main screen is stopped only after the next screen has started, as the system stops a
        // screen that is fully covered.
        controllerOf(base).pause().stop();
        return started;
    }

    /** Fills the app's sheet and saves it for later as "Acme visit"; back on the app list after. */
    private void saveDraft(BaseActivity base) {
        FormManagerActivity fm = tapApp(base, "Service Call");
        DisplaySheetActivity sheet = startNext(fm);
        type(sheet, 3601, "Acme Ltd");
        saveAs(fm, sheet, "Acme visit");
        returnTo(base, fm);
    }

    /** Fills out the app again from its row's bottom sheet and saves it under the name; back on the app list after. */
    private void saveAnotherDraft(BaseActivity base, String name) {
        tapAppRow(base, "Service Call");
        // With a saved submission the row opens its bottom sheet, so Fill Out starts the form
        // manager here in place of the direct start tapApp relies on.
        base.bottomSheet.findViewById(R.id.fillOut).performClick();
        // The idle runs the work the click posted, so the form manager's start request exists
        // before startNext looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        FormManagerActivity fm = startNext(base);
        controllerOf(base).pause().stop();
        DisplaySheetActivity sheet = startNext(fm);
        type(sheet, 3601, "Acme Ltd");
        saveAs(fm, sheet, name);
        returnTo(base, fm);
    }

    /** The sheet's Save: the name asked for, then the form manager saves and closes. */
    private static void saveAs(FormManagerActivity fm, DisplaySheetActivity sheet, String name) {
        menu(sheet, R.id.save);
        // The save dialog is the latest one shown; setting its name box and pressing its positive
        // button stand for the user typing the name and confirming.
        AlertDialog save = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) save.findViewById(R.id.saveDescription)).setText(name);
        save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The sheet's result makes the form manager save, and the manager finishes only once the
        // save is done, which the wait allows for.
        deliverResult(fm, sheet);
        waitFor("the save to end", fm::isFinishing);
    }

    /** The app's row (it has a saved submission now), its in-progress list, and the saved one's row. */
    private void openSaved(BaseActivity base, String name) {
        tapAppRow(base, "Service Call");
        // In Progress lists the app's saved submissions in place of the app list.
        base.bottomSheet.findViewById(R.id.inProgress).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(base.findViewById(R.id.appsNavHost), name);
        front(base);
    }

    /** The progress screen the main screen started runs; the form manager it then opens. */
    private FormManagerActivity afterProgress(BaseActivity base) {
        // The main screen started a progress screen; delivering that screen's result back makes
        // the main screen start the form manager.
        ProgressDialogFragment progress = startNext(base);
        deliverResult(base, progress);
        FormManagerActivity fm = startNext(base);
        controllerOf(base).pause().stop();
        return fm;
    }

    /** The completed tab, the seeded submission's row, and the bottom sheet's edit or copy. */
    private FormManagerActivity fromHistory(BaseActivity base, int action) {
        base.findViewById(R.id.bottomBarCompleted).performClick();
        View history = base.findViewById(R.id.completedNavHost);
        waitFor("the history", () -> find(history, "South Depot check") != null);
        tap(history, "South Depot check");
        front(base);
        base.bottomSheet.findViewById(action).performClick();
        // The bottom sheet's action loads the submission first, so the wait ends only when the
        // form manager's start request is queued.
        waitFor("the submission to load", () -> shadowOf(base).peekNextStartedActivity() != null);
        FormManagerActivity fm = startNext(base);
        controllerOf(base).pause().stop();
        return fm;
    }

    /**
     * Submit on an edited submission's last sheet (no completion screen then) and its confirmation;
     * the completion service runs, then the sync after submit.
     */
    private void submitLast(BaseActivity base, FormManagerActivity fm, DisplaySheetActivity last) {
        // On the last sheet of an edit, Finish submits directly, and yes() answers its
        // confirmation.
        last.findViewById(R.id.finishButton).performClick();
        yes();
        completed(base, fm, last);
    }

    /**
     * After Submit: the form manager starts the completion service, which runs as the system runs
     * it; back on the main screen, sync after submit (on by default) completes pending files and uploads.
     */
    private void completed(BaseActivity base, FormManagerActivity fm, Activity last) {
        // The last screen's result tells the form manager to start the completion service.
        deliverResult(fm, last);
        // The service runs twice, once after Submit and once more when the sync starts it after
        // the return to the main screen; each run takes one start request.
        runCompletionService();
        waitFor("the submission to be completed", fm::isFinishing);
        returnTo(base, fm);
        runCompletionService();
    }

    /**
     * The ResultForm element of the submission stored under this GUID in the server's store.
     */
    private Element resultForm(String guid) {
        return (Element) server.store().find("Submissions", "GUID", guid).getElementsByTagName("ResultForm").item(0);
    }

    private String getString(int id) {
        return app.getString(id);
    }

    /**
     * The system marks each activity but the one in front as paused in its activity records, which
     * Robolectric leaves unpaused; the app finds its front screen through those records.
     */
    private static void front(Activity front) {
        try {
            // ActivityThread's mActivities map holds one record per live activity and has no
            // public accessor, so it is read through reflection.
            Class<?> thread = Class.forName("android.app.ActivityThread");
            Field records = thread.getDeclaredField("mActivities");
            records.setAccessible(true);
            for (Object r : ((Map<?, ?>) records.get(thread.getMethod("currentActivityThread").invoke(null))).values()) {
                Field activity = r.getClass().getDeclaredField("activity");
                Field paused = r.getClass().getDeclaredField("paused");
                activity.setAccessible(true);
                paused.setAccessible(true);
                // Every record but the front activity's is marked paused and the front one
                // unpaused, so exactly one screen counts as in front.
                paused.setBoolean(r, activity.get(r) != front);
            }
        } catch (ReflectiveOperationException e) {
            // A missing field or method fails the test instead of leaving the records unchanged.
            throw new AssertionError(e);
        }
    }

    /** Back on a stopped screen: it restarts, gets the finished screen's result, and resumes. */
    private void returnTo(Activity caller, Activity finished) {
        // Restart, then the result, then resume: the system delivers onActivityResult before
        // onResume, so the caller already has the result when it resumes.
        controllerOf(caller).restart();
        deliverResult(caller, finished);
        controllerOf(caller).resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(CanvasSheetActivity sheet, long entryId) {
        // The field is looked up by its entry id as a string, and its view has to be a TextView.
        return ((TextView) sheet.findFieldForEntryID(String.valueOf(entryId)).getFieldView()).getText().toString();
    }

    /** Taps the view showing the text (or the nearest one above it that takes taps). */
    private static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull("nothing shows " + text, v);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        // The idle runs whatever the click posted before the caller goes on to check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's own files of app 360 with the extension, in its private folder. */
    private static String[] files(String ext) {
        // Only names starting with form_360_ and ending with the extension count; File.list
        // returns null when the folder is missing or unreadable, and that becomes an empty array.
        String[] f = new File(AppEnvironment.getInstance().getConcealedDirectory()).list((d, n) -> n.startsWith("form_360_") && n.endsWith(ext));
        return f == null ? new String[0] : f;
    }

    /** The one submission of app 360 stored with the extension, read back through the app's loader. */
    private static Response stored(String ext) {
        String[] f = files(ext);
        // Exactly one file is required, so a leftover or missing draft fails with the extension in
        // the message.
        assertEquals("files " + ext, 1, f.length);
        return DataStoreHelper.loadResponseFormData(f[0], Form.findForm("360"), AppEnvironment.getInstance().getConcealedDirectory());
    }

    /** Runs the completion service the app started, as the system does, with the app's own intent. */
    private void runCompletionService() {
        // The app starts the service itself; the test waits for that start request and checks that
        // it targets SubmissionCompletionService.
        waitFor("a service to be started", () -> shadowOf(app).peekNextStartedService() != null);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(SubmissionCompletionService.class.getName(), intent.getComponent().getClassName());
        // startCommand(0, 1) calls onStartCommand with no flags and start id 1, as for a first
        // start, with the app's own intent; the idle then runs the main looper's pending work.
        Robolectric.buildIntentService(SubmissionCompletionService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's contacts: one person with an e-mail address. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The columns are the ones the e-mail data kind is queried with: contact id, display
            // name and address.
            MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.DATA1});
            // Only queries on the e-mail content URI get the single row; any other URI gets an
            // empty cursor with the same columns.
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Email.CONTENT_URI.toString()))
                c.addRow(new Object[] {7L, "Bob Field", "bob@example.com"});
            return c;
        }

        /**
         * onCreate returns true so the provider is ready for queries; writes and type lookups do
         * nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
