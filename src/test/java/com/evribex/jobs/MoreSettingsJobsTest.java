/*
 * UI tests, run under Robolectric against the local sync server, for the More screens. They cover
 * the signed-out and signed-in More menus, the settings switches, About, contact support, feedback
 * and the metrics and crash-report logging. Tests sign in through the local signIn, which keeps
 * the LoginActivity in a field so that a later logout can bring that same instance back. Screens
 * inside the More tab are reached through the tab's navigation host and controller, and settings
 * are found by searching the fragment tree. Server effects are checked in the server's store, and
 * app state through AppConfiguration and the log shadows.
 */
package com.evribex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceGroup;
import androidx.preference.TwoStatePreference;
import androidx.recyclerview.widget.RecyclerView;

import com.evribex.JobTestBase;
import com.evribex.R;
import com.evribex.utils.AppConfiguration;
import com.evribex.view.activity.BaseActivity;
import com.evribex.view.activity.CanvasSheetActivity;
import com.evribex.view.activity.FormManagerActivity;
import com.evribex.view.activity.LoginActivity;
import com.evribex.view.activity.MoreActivity;
import com.evribex.view.activity.SimpleWebviewActivity;
import com.evribex.view.fragment.ProgressDialogFragment;
import com.evribex.view.fragment.SettingsPreferenceFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.ZipInputStream;

public class MoreSettingsJobsTest extends JobTestBase {

    /**
     * The login screen left beneath the main screen, reused when the app returns to login after
     * logout.
     */
    private LoginActivity login;

    private BaseActivity signIn() {
        return signIn("demo@example.com", "demo1234");
    }

    private BaseActivity signIn(String user, String password) {
        login = launch();
        typeAndLogin(login, user, password);
        ProgressDialogFragment progress = startNext(login);
        BaseActivity base = land(progress);
        // Pausing and stopping the login screen puts it in the state the system leaves it in under
        // the main screen. That is the state a later restart expects.
        controllerOf(login).pause().stop(); // covered by the main screen
        return base;
    }

    /** Taps the More tab of the bottom bar. */
    private static void moreTab(BaseActivity base) {
        base.findViewById(R.id.bottomBarMore).performClick();
        idle();
    }

    /**
     * Looks only inside the More tab's navigation host view, so ids shared with other tabs cannot
     * match elsewhere.
     */
    private static <T extends View> T inMore(BaseActivity base, int id) {
        return base.moreNavHostFragment.requireView().findViewById(id);
    }

    /** The text field of an edittext_fieldv2 row. */
    private static EditText field(View row) {
        return row.findViewById(R.id.field);
    }

    private static AlertDialog latestAlert() {
        // getLatestDialog may return a dialog that has already been dismissed. The tests read it
        // right after the tap that shows it.
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog is showing", d);
        return (AlertDialog) d;
    }

    /** Runs a progress screen the app started for result and hands its result back. */
    private void runProgress(BaseActivity base) {
        ProgressDialogFragment progress = startNext(base);
        deliverResult(base, progress);
    }

    /**
     * The id of the More tab's current navigation destination, used to check which More page is
     * showing.
     */
    private static int destination(BaseActivity base) {
        return base.moreNavController.getCurrentDestination().getId();
    }

    @Test
    public void signedOutMoreOffersSettingsSupportAboutClearDataAndServer() {
        LoginActivity login = launch();
        shadowOf(login).clickMenuItem(R.id.menuSettings);
        MoreActivity more = startNext(login);
        assertEquals(View.VISIBLE, more.findViewById(R.id.settingsButton).getVisibility());
        assertEquals(View.VISIBLE, more.findViewById(R.id.contactSupportButton).getVisibility());
        assertEquals(View.VISIBLE, more.findViewById(R.id.aboutButton).getVisibility());
        assertEquals(View.VISIBLE, more.findViewById(R.id.clearDataButton).getVisibility());
        assertEquals(View.GONE, more.findViewById(R.id.logoutButton).getVisibility());
        assertEquals(View.GONE, more.findViewById(R.id.provideFeedbackButton).getVisibility());

        // clear data, confirmed
        more.findViewById(R.id.clearDataButton).performClick();
        // The positive button confirms the clear, and the toast shows that it ran.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Data cleared", ShadowToast.getTextOfLatestToast());

        // change the server the app talks to
        TextView url = more.findViewById(R.id.webURL);
        // Before any change, the field shows the local test server's host and port.
        assertEquals("localhost:" + server.port(), url.getText().toString());
        url.performClick();
        AlertDialog dialog = latestAlert();
        ((EditText) dialog.findViewById(R.id.input)).setText(" forms.example.net ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("forms.example.net", url.getText().toString());
        assertEquals("forms.example.net", AppConfiguration.getWebServicesUrl());

        // the settings of the signed-out menu
        more.findViewById(R.id.settingsButton).performClick();
        idle();
        assertEquals("Settings", more.getSupportActionBar().getTitle().toString());
        // The log level control appears only on the settings page, so finding it shows that page
        // opened.
        assertNotNull(more.findViewById(R.id.logLevel));
    }

    @Test
    public void signedInMoreTabOffersFeedbackHandoffsAndLogOut() {
        BaseActivity base = signIn();
        moreTab(base);
        assertEquals(View.VISIBLE, inMore(base, R.id.logoutButton).getVisibility());
        assertEquals(View.VISIBLE, inMore(base, R.id.provideFeedbackButton).getVisibility());
        assertEquals(View.VISIBLE, inMore(base, R.id.handoffStatusButton).getVisibility());
        // Signed in, clear data is hidden and the server field is disabled: the server cannot be
        // changed while a user is signed in.
        assertEquals(View.GONE, inMore(base, R.id.clearDataButton).getVisibility());
        assertFalse(inMore(base, R.id.webURL).isEnabled());
        assertEquals("More", base.getSupportActionBar().getTitle().toString());
    }

    /** Taps the row of a switch in the settings list, as a finger does. */
    private static void tapSwitch(SettingsPreferenceFragment prefs, String key) {
        RecyclerView list = prefs.getListView();
        // The adapter maps a preference key to its position, so the row is found by key rather
        // than by title.
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
        list.scrollToPosition(position);
        idle();
        // The click goes through the row's view, as a finger's would, rather than through the
        // preference object.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static SettingsPreferenceFragment switches(BaseActivity base) {
        SettingsPreferenceFragment found = switchesIn(base.getSupportFragmentManager());
        assertNotNull("the settings switches are not showing", found);
        return found;
    }

    /** The settings switches on screen among the fragments of fm, or of the fragments nested in them. */
    private static SettingsPreferenceFragment switchesIn(FragmentManager fm) {
        // Fragments that are not added are skipped, and so is their child tree. When several
        // qualify, the last one found wins.
        SettingsPreferenceFragment found = null;
        for (Fragment f : fm.getFragments()) {
            // A settings fragment counts only when its view is attached to the window. One kept on
            // the back stack without a view is passed over.
            if (f instanceof SettingsPreferenceFragment && f.getView() != null && f.getView().isAttachedToWindow()) {
                found = (SettingsPreferenceFragment) f;
            } else if (f.isAdded()) {
                SettingsPreferenceFragment nested = switchesIn(f.getChildFragmentManager());
                if (nested != null) found = nested;
            }
        }
        return found;
    }

    @Test
    public void settingsSwitchesAreStoredAndActedOn() {
        BaseActivity base = signIn();
        moreTab(base);
        inMore(base, R.id.settingsButton).performClick();
        idle();
        assertEquals(R.id.settings_fragment, destination(base));
        SettingsPreferenceFragment prefs = switches(base);
        // Each key is toggled once, and the stored word is checked right after its tap.
        String[] keys = {"RememberPassword", "restartApp", "HideFolders", "DeleteImage", "SaveToCloudClient", "SyncInBackground"};
        boolean[] shown = new boolean[keys.length];
        for (int i = 0; i < keys.length; i++) {
            TwoStatePreference toggle = prefs.findPreference(keys[i]);
            boolean before = toggle.isChecked();
            tapSwitch(prefs, keys[i]);
            shown[i] = toggle.isChecked();
            assertEquals(keys[i], !before, shown[i]);
            // stored as Enable / Disable; "HideFolders" is shown as "show folders", so its word is the other one
            assertEquals(keys[i], shown[i] != keys[i].equals("HideFolders") ? "Enable" : "Disable",
                    AppConfiguration.getValue(keys[i]));
        }
        // Remember Password was on before its toggle, so it is now off, which the logout step
        // below relies on.
        assertFalse(AppConfiguration.getRememberPassword());

        // back to More and in again: the switches show what was stored
        base.onBackPressed();
        idle();
        assertEquals(R.id.moreFragment, destination(base));
        inMore(base, R.id.settingsButton).performClick();
        idle();
        prefs = switches(base);
        for (int i = 0; i < keys.length; i++) {
            // The settings page is built anew here, so matching values show the switches read back
            // what was stored.
            assertEquals(keys[i], shown[i], ((TwoStatePreference) prefs.findPreference(keys[i])).isChecked());
        }

        // acted on: with Remember Password off the login screen comes back without the password
        base.onBackPressed();
        idle();
        inMore(base, R.id.logoutButton).performClick();
        // Logout asks for confirmation; the positive button confirms.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent toLogin = shadowOf(base).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // the login screen is singleTask: the one below the main screen gets the intent and comes back
        controllerOf(login).newIntent(toLogin).restart().resume();
        idle();
        assertEquals("demo@example.com", ((TextView) login.findViewById(R.id.username)).getText().toString());
        // The user name is still filled in, but the password is empty because Remember Password is
        // off.
        assertEquals("", ((TextView) login.findViewById(R.id.password)).getText().toString());
    }

    @Test
    public void aboutShowsLicencesAndOpensPrivacyAndTerms() {
        BaseActivity base = signIn();
        moreTab(base);
        inMore(base, R.id.aboutButton).performClick();
        idle();
        assertEquals("Version " + com.evribex.CanvasConstants.getVersionNumber(),
                ((TextView) inMore(base, R.id.version)).getText().toString());

        inMore(base, R.id.privacyPolicyButton).performClick();
        Intent privacy = shadowOf(base).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        // Privacy and terms open in an outside viewer through ACTION_VIEW, so only the intent's
        // URL suffix is checked.
        assertTrue(privacy.getDataString().endsWith("/privacy_policy"));
        inMore(base, R.id.termsOfServiceButton).performClick();
        assertTrue(shadowOf(base).getNextStartedActivity().getDataString().endsWith("/terms_of_use"));

        inMore(base, R.id.librariesInfoButton).performClick();
        SimpleWebviewActivity licences = startNext(base);
        assertEquals("Libraries We Use", licences.getSupportActionBar().getTitle().toString());
        android.view.ViewGroup content = licences.findViewById(android.R.id.content);
        // The WebView sits two levels inside the activity's content view. The HTML it was given is
        // read through its shadow.
        WebView page = (WebView) ((android.view.ViewGroup) content.getChildAt(0)).getChildAt(0);
        String html = shadowOf(page).getLastLoadData().data;
        assertTrue(html.contains("Libraries We Use") && html.contains("EventBus"));
    }

    @Test
    public void contactSupportSendsCommentsWithLogsAndTheDatastore() {
        BaseActivity base = signIn();
        // A saved submission gives the datastore sent below something recognisable to look for.
        saveForLater(base, "Work Order", 201, "Dana at North Yard");
        moreTab(base);
        inMore(base, R.id.contactSupportButton).performClick();
        idle();
        // The email field starts prefilled with the signed-in user's email.
        assertEquals("demo@example.com", field(inMore(base, R.id.email)).getText().toString());
        field(inMore(base, R.id.comment)).setText("The app list is empty");
        inMore(base, R.id.sendButton).performClick();
        runProgress(base);
        // The request arrives as a Logs element whose UserInput holds the typed comment and whose
        // text holds the logs.
        Element log = server.store().find("Logs", "UserInput", "The app list is empty");
        assertNotNull("the server got no support request", log);
        assertFalse(log.getTextContent().isEmpty());
        // After sending, the app returns to the More page.
        assertEquals(R.id.moreFragment, destination(base));

        // "senddb" sends the saved submissions instead
        inMore(base, R.id.contactSupportButton).performClick();
        idle();
        // The comment senddb makes the app send the saved datastore instead of logs.
        field(inMore(base, R.id.comment)).setText("senddb");
        inMore(base, R.id.sendButton).performClick();
        runProgress(base);
        Element zip = null;
        for (Element e : server.store().all("Logs")) {
            // The loop keeps the last File element among the Logs, which is the one this send
            // added.
            zip = e.getNodeName().equals("File") ? e : zip;
        }
        assertNotNull("the server got no datastore", zip);
        // The datastore is a base64 zip; its unzipped text must contain the text saved earlier.
        assertTrue(unzip(zip.getTextContent()).contains("Dana at North Yard"));
    }

    @Test
    public void contactSupportAsksForAValidEmailAndCommentsBeforeSending() {
        BaseActivity base = signIn();
        moreTab(base);
        inMore(base, R.id.contactSupportButton).performClick();
        idle();
        EditText email = field(inMore(base, R.id.email));
        EditText comments = field(inMore(base, R.id.comment));
        // The three cases are a blank email, an email with no dot after its at sign, and blank
        // comments. Each shows the title at the same index in titles.
        String[][] cases = {{" ", "Help"}, {"demo@example", "Help"}, {"demo@example.com", "  "}};
        String[] titles = {"Email Required", "Invalid Email", "Comments Required"};
        for (int i = 0; i < cases.length; i++) {
            email.setText(cases[i][0]);
            comments.setText(cases[i][1]);
            inMore(base, R.id.sendButton).performClick();
            idle();
            AlertDialog told = latestAlert();
            assertEquals(titles[i], ((TextView) told.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
            told.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // None of the failed sends started a progress screen or reached the server.
        assertNull(shadowOf(base).getNextStartedActivity());
        assertTrue(server.store().all("Logs").isEmpty());
    }

    /** The text of all entries of a base64 zip. */
    private static String unzip(String base64) {
        StringBuilder text = new StringBuilder();
        // The decoded bytes are read as a zip, and every entry's bytes are appended as UTF-8 text
        // in entry order.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(base64)))) {
            while (zip.getNextEntry() != null) {
                text.append(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // A corrupt zip fails the test rather than yielding partial text.
            throw new AssertionError(e);
        }
        return text.toString();
    }

    /** Opens the app from the app list, types into one field and saves the submission for later. */
    private void saveForLater(BaseActivity base, String appName, long entryId, String text) {
        tapAppRow(base, appName);
        FormManagerActivity manager = startNext(base);
        CanvasSheetActivity sheet = startNext(manager);
        ((EditText) sheet.findFieldForEntryID(String.valueOf(entryId)).getFieldView()).setText(text);
        // The save menu item asks for confirmation before the submission is saved for later.
        menu(sheet, R.id.save);
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Results go back in the order the screens were opened: sheet to manager, then manager to
        // the main screen.
        deliverResult(manager, sheet);
        deliverResult(base, manager);
    }

    /** The More tab's feedback page, with the "too slow" choice made. */
    private static void tooSlowFeedback(BaseActivity base) {
        moreTab(base);
        inMore(base, R.id.provideFeedbackButton).performClick();
        idle();
        // Choosing a reason fills the feedback text with that reason's heading, which the tests
        // then add to.
        inMore(base, R.id.tooslow).performClick();
        idle();
    }

    /** Sends the typed feedback and checks that the server got the "too slow" text. */
    private void sendFeedbackAndCheckItArrived(BaseActivity base) {
        inMore(base, R.id.b1).performClick();
        runProgress(base);
        // Feedback is stored under the user id, 1001 for the demo sign-in.
        Element sent = server.store().find("Feedback", "User", "1001");
        assertNotNull("the server got no feedback", sent);
        assertEquals("It is too slow:\n\nOpening an app takes long", sent.getAttribute("Text"));
    }

    @Test
    public void feedbackReachesTheServer() {
        BaseActivity base = signIn();
        tooSlowFeedback(base);
        EditText text = field(inMore(base, R.id.feedback));
        // The chosen reason's heading is followed by a blank line, ready for the user's text.
        assertEquals("It is too slow:\n\n", text.getText().toString());
        text.append("Opening an app takes long");
        sendFeedbackAndCheckItArrived(base);
        assertEquals("Thank you for your feedback!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackSentAfterTheScreenTurnsReachesTheServer() {
        BaseActivity base = signIn();
        tooSlowFeedback(base);
        // The device is turned: the system makes the screen anew, with the page and its text.
        base = controllerOf(base).recreate().get();
        idle();
        field(inMore(base, R.id.feedback)).append("Opening an app takes long");
        sendFeedbackAndCheckItArrived(base);
    }

    @Test
    public void metricsAndCrashReportsReachTheirServicesWithoutBreakingAJob() {
        // usage of admins is not measured; Bob is not one
        BaseActivity base = signIn("bob@example.com", "bobpass1");
        moreTab(base);
        inMore(base, R.id.settingsButton).performClick();
        idle();
        tapSwitch(switches(base), "HideFolders");
        tapSwitch(switches(base), "DeleteImage");
        base.onBackPressed();
        idle();
        assertEquals(R.id.moreFragment, destination(base));
        // The usage-metrics events are logged asynchronously, so the test waits for them. The
        // crash-report lines are then checked at once.
        waitFor("the events to reach the usage metrics",
                () -> logged("Pendo", "Settings_Folders_") && logged("Pendo", "Settings_Displayed"));
        assertTrue(logged("Crashlytics", "user bob@example.com"));
        // The crash-report log records each setting change by its label and stored word.
        assertTrue(logged("Crashlytics", "Delete captured images on upload = Enable"));
    }

    private static boolean logged(String tag, String start) {
        // Matches on the start of each message logged under the tag; any one match is enough.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(start)) {
                return true;
            }
        }
        return false;
    }
}
