/*
 * Drives the account flows through the real screens against the inherited SyncServer. Each test
 * edits the server's XML store first to set up its case and reads the store afterwards to check
 * what the app sent. Screens hand over through the intents each click records, and the tests pick
 * those up to build the next activity, as the system would. A signed-in session carries over
 * between tests in one process, so most tests clone their own user with newUser instead of reusing
 * a shared one.
 */
package com.evribex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.evribex.JobTestBase;
import com.evribex.R;
import com.evribex.helper.DataStoreHelper;
import com.evribex.helper.ImageHelper;
import com.evribex.model.AppLists;
import com.evribex.utils.FileBasedDB;
import com.evribex.utils.AppConfiguration;
import com.evribex.view.activity.BaseActivity;
import com.evribex.view.activity.DashboardActivity;
import com.evribex.view.activity.LoginActivity;
import com.evribex.view.activity.MoreActivity;
import com.evribex.view.activity.SignUpActivity;
import com.evribex.view.fragment.AppListFragment;
import com.evribex.view.fragment.AppSetupWelcomeFragment;
import com.evribex.view.fragment.FTUXDialogFragment;
import com.evribex.view.fragment.PasswordResetFragment;
import com.evribex.view.fragment.ProgressDialogFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import server.SyncServer;

/** The account jobs: sign in, sign up, reset, plan, log out, auto logout, clear data and restore. */
public class AccountJobsTest extends JobTestBase {

    @Test
    public void signInDownloadsAppsAndLandsOnBaseActivity() throws Exception {
        // a draft the user saved to the cloud from another device
        Element draft = (Element) server.store().find("Submissions", "GUID", "seed-task-1").cloneNode(true);
        // The seeded task is cloned rather than built, so the draft keeps every field a real
        // submission has. Only its identity, draft flag, owner and timestamp change.
        draft.setAttribute("GUID", "cloud-draft-1");
        draft.setAttribute("Draft", "true");
        draft.setAttribute("Owner", "1001");
        draft.setAttribute("UpdatedAt", String.valueOf(System.currentTimeMillis()));
        ((Element) draft.getElementsByTagName("ResultForm").item(0)).setAttribute("GUID", "cloud-draft-1");
        // Appended beside the original, so the server lists it with the other submissions.
        server.store().find("Submissions", "GUID", "seed-task-1").getParentNode().appendChild(draft);

        LoginActivity login = launch();
        BaseActivity base = signIn(login, "demo@example.com", "demo1234");
        assertEquals("demo@example.com", AppConfiguration.getUsername());
        // the apps, with their images, lists and workflows
        waitFor("the app list", () -> base.allFormsOrFolders != null);
        List<String> apps = new ArrayList<>();
        // Entries without a formBase are skipped, so only forms contribute names.
        for (AppListFragment.FormOrFolder f : base.allFormsOrFolders) if (f.formBase != null) apps.add(f.formBase.getFormName());
        assertTrue(apps.toString(), apps.contains("Site Inspection") && apps.contains("Work Order"));
        assertNotNull(ImageHelper.getImage(500, false));
        // getListsDataBase is called only for its effect, before getList is asked for one list.
        AppLists.getListsDataBase("100");
        assertNotNull(AppLists.getList(300));
        assertNotNull(FileBasedDB.getDB().getWorkFlow(700));
        // the dispatch is on the task banner, and the server has its acknowledgement
        assertTrue(texts(base).contains("You have 1 task due now and none coming up."));
        // Checking the server's store shows that the app sent the acknowledgement, not only that
        // the banner counted the task.
        assertEquals("acked", server.store().find("Dispatches", "ID", "900").getAttribute("State"));
        // the cloud draft is on the device, saved beside the dispatch
        String saved = "";
        // Every saved response for form 100 is read and concatenated, so the draft's GUID may turn
        // up in any of them.
        for (String f : DataStoreHelper.getSavedResponseList("100")) saved += DataStoreHelper.getFileContentsAsStringIsEncryped(f);
        assertTrue(saved.contains("cloud-draft-1"));
    }

    @Test
    public void logOutFromTheMoreTabThenSignInAgainFromTheCache() {
        String cache = newUser(server, "8801", "cache");
        LoginActivity login = launch();
        BaseActivity base = signIn(login, cache, "pass-cache");
        // Taken after the first sign-in, so an unchanged value later shows that the second sign-in
        // never reached the server.
        String lastSync = user(cache).getAttribute("LastSync");
        logOutFromMoreTab(base, login);

        // within the login hours the remembered credentials open the stored apps without the server
        login.findViewById(R.id.loginButton).performClick();
        idle();
        ProgressDialogFragment progress = startNext(login);
        // progressType 1 is what this flow reports for the cached path, while the server path in
        // the next test reports 0.
        assertEquals(1, progress.progressType);
        assertTrue(land(progress) instanceof BaseActivity);
        assertEquals(lastSync, user(cache).getAttribute("LastSync"));
    }

    @Test
    public void passwordInAnotherCaseDoesNotOpenTheCachedSession() {
        String caps = newUser(server, "8806", "caps");
        LoginActivity login = launch();
        BaseActivity base = signIn(login, caps, "pass-caps");
        logOutFromMoreTab(base, login);

        // typed with caps lock on, the password is not the remembered one: the server checks it
        typeAndLogin(login, caps, "PASS-CAPS");
        ProgressDialogFragment progress = startNext(login);
        assertEquals(0, progress.progressType);
        deliverResult(login, progress);
        assertNotNull(dialogTitled("Oops...Incorrect Password"));
    }

    @Test
    public void wrongPasswordOffersAResetThatMailsANewPassword() {
        LoginActivity login = launch();
        typeAndLogin(login, "demo@example.com", "wrong-password");
        ProgressDialogFragment progress = startNext(login);
        deliverResult(login, progress);
        assertNotNull(dialogTitled("Oops...Incorrect Password"));
        // Choosing reset opens PasswordResetFragment under the tag LoginActivity, with the address
        // carried over from the username field.
        dialogButton("Reset Password");

        PasswordResetFragment reset = (PasswordResetFragment) login.getSupportFragmentManager().findFragmentByTag("LoginActivity");
        assertEquals("demo@example.com", reset.txtEmailAddr.getText().toString());
        reset.getView().findViewById(R.id.btnContinue).performClick();
        waitFor("the e-mail sent page", () -> reset.getView().findViewById(R.id.tvEmailVerify).isShown());
        assertTrue(((TextView) reset.getView().findViewById(R.id.tvEmailVerify)).getText().toString().contains("demo@example.com"));
        assertNotNull(server.store().find("Mails", "To", "demo@example.com"));
        // The server both records a mail and replaces the stored password, so the old one stops
        // matching.
        assertNotEquals("demo1234", user("demo@example.com").getAttribute("Password"));
    }

    @Test
    public void incompleteCredentialsAreRefusedByTheLoginScreen() {
        LoginActivity login = launch();
        EditText user = login.findViewById(R.id.username), password = login.findViewById(R.id.password);
        // An address with no dot after the @ keeps the button disabled even with a good password.
        user.setText("demo@example");
        password.setText("demo1234");
        assertFalse(login.findViewById(R.id.loginButton).isEnabled());
        user.setText("demo@example.com");
        // Five characters is too short; the six-character password on the next lines enables the
        // button.
        password.setText("abc12");
        assertFalse(login.findViewById(R.id.loginButton).isEnabled());
        password.setText("abc123");
        assertTrue(login.findViewById(R.id.loginButton).isEnabled());
        // The field is emptied after the button became enabled, so the Enter-key path has to check
        // the fields itself and show the error dialog.
        password.setText("");
        // Enter in the empty password field
        password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
        assertNotNull(dialogTitled("Username and Password Required"));
        // No activity was started, so the sign-in never began.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signUpWizardThenSignsInAndShowsTheWalkThrough() {
        LoginActivity login = launch();
        login.findViewById(R.id.signUpButton).performClick();
        // One finish button advances all four steps: credentials, name, company, then phone.
        SignUpActivity signUp = startNext(login);
        signUp.email.setText("nia@example.com");
        signUp.password.setText("nia-pass1");
        next(signUp);
        signUp.fname.setText("Nia");
        signUp.lname.setText("New");
        next(signUp);
        signUp.company.setText("New Co");
        next(signUp);
        signUp.phone.setText("555 123 4567");
        next(signUp);
        // The sign-up finishes in the background and then asks for the sign-in screen, so the test
        // polls for the started intent.
        waitFor("the sign-in after the sign-up", () -> shadowOf(signUp).peekNextStartedActivity() != null);
        ProgressDialogFragment progress = startNext(signUp);
        BaseActivity base = land(progress);

        Element nia = user("nia@example.com");
        // The stored record shows that the wizard sent what was typed, and a non-empty LastSync
        // shows that the sign-in after it reached the server.
        assertEquals("nia-pass1", nia.getAttribute("Password"));
        assertEquals("Nia", nia.getAttribute("First"));
        assertNotEquals("", nia.getAttribute("LastSync"));
        // A new account's first landing shows the FTUX walkthrough fragment.
        assertTrue(fragments(base).stream().anyMatch(f -> f instanceof FTUXDialogFragment));
    }

    @Test
    public void signUpWizardChecksEachStepAndShowsTheServersRefusal() {
        LoginActivity login = launch();
        login.findViewById(R.id.signUpButton).performClick();
        SignUpActivity signUp = startNext(login);
        signUp.email.setText("bob@example");
        signUp.password.setText("abc123");
        // The sign-up screen applies the same address and six-character password rules as the
        // login screen.
        assertFalse(signUp.finishButton.isEnabled());
        signUp.email.setText("bob@example.com");
        signUp.password.setText("abc12");
        assertFalse(signUp.finishButton.isEnabled());
        signUp.password.setText("abc123");
        assertTrue(signUp.finishButton.isEnabled());
        next(signUp);
        // On the name step the button stays disabled while both names are empty.
        assertFalse(signUp.finishButton.isEnabled());
        signUp.fname.setText("Bob");
        signUp.lname.setText("Again");
        next(signUp);
        // The company step is passed empty, so that field is optional.
        next(signUp);
        signUp.phone.setText("1234 5678");
        // "1234 5678" is refused, and "1234 56789", one digit longer, is accepted.
        assertFalse(signUp.finishButton.isEnabled());
        signUp.phone.setText("1234 56789");
        next(signUp);
        // the account exists: the server's answer is shown and nothing signs in
        waitFor("the server's answer", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains("already exists"));
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void expiredTrialConvertsToTheIndividualPlanAndSignsIn() {
        LoginActivity login = launch();
        typeAndLogin(login, "trial@example.com", "trial123");
        ProgressDialogFragment progress = startNext(login);
        // A trial account does not land directly: the result brings up the plan offer dialog.
        deliverResult(login, progress);

        TextView offer = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.freemiumBlurb);
        assertTrue(offer.getText().toString().contains("Workflow and Dispatch"));
        // Continuing for free starts a second progress screen that converts the plan on the
        // server. Only after its result is delivered does a third one carry out the sign-in.
        dialogButton("Continue for Free");
        ProgressDialogFragment convert = startNext(login);
        deliverResult(login, convert);
        assertEquals("individual", user("trial@example.com").getAttribute("Plan"));
        assertTrue(land(startNext(login)) instanceof BaseActivity);
    }

    @Test
    public void updateAvailableAndAppSetupShowAfterSignIn() {
        // The latest version is set far above the app's own, so the update check after sign-in
        // shows its dialog.
        server.store().document().getDocumentElement().setAttribute("LatestAppVersion", "999.0");
        String update = newUser(server, "8802", "update");
        // With Experiment set to appsetup, this user gets AppSetupWelcomeFragment after sign-in.
        user(update).setAttribute("Experiment", "appsetup");
        BaseActivity base = signIn(launch(), update, "pass-update");
        assertNotNull(dialogTitled("Update Available"));
        AppSetupWelcomeFragment setup = (AppSetupWelcomeFragment) fragments(base).stream()
                .filter(f -> f instanceof AppSetupWelcomeFragment).findFirst().get();
        setup.getView().findViewById(R.id.continueButton).performClick();
        idle();
        // Continuing records "showed" in AppConfiguration.
        assertEquals("showed", AppConfiguration.getShowAppSetup());
    }

    @Test
    public void clearDataAndAnotherServerWhileLoggedOut() throws Exception {
        // A second server with its own folder and port. The same user is created on both, so the
        // sign-in can only be told apart by where LastSync changes.
        SyncServer other = SyncServer.start(tmp.newFolder("other"), 0);
        try {
            String clear = newUser(server, "8803", "clear");
            newUser(other, "8803", "clear");
            LoginActivity login = launch();
            logOutFromMoreTab(signIn(login, clear, "pass-clear"), login);

            // Settings are reached from the login screen's menu while logged out.
            shadowOf(login).clickMenuItem(R.id.menuSettings);
            MoreActivity more = startNext(login);
            more.findViewById(R.id.clearDataButton).performClick();
            idle();
            dialogButton("Clear Data");
            assertEquals("Data cleared", ShadowToast.getTextOfLatestToast());
            // The web URL row opens an input dialog, and saving it points the app at the other
            // server.
            more.findViewById(R.id.webURL).performClick();
            idle();
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.input)).setText("localhost:" + other.port());
            dialogButton("Save");
            // Going back finishes MoreActivity, and its result is handed to the login screen as
            // the system would hand it.
            more.onBackPressed();
            deliverResult(login, more);

            // the cleared session makes the sign-in go to the server now set
            login.findViewById(R.id.loginButton).performClick();
            idle();
            assertTrue(land(startNext(login)) instanceof BaseActivity);
            assertNotEquals("", other.store().find("Users", "Email", clear).getAttribute("LastSync"));
        } finally {
            // Stopped even when an assertion fails, so its port is released for later tests.
            other.stop();
        }
    }

    @Test
    public void loginButtonRestoresADatastoreBackup() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // mkdirs makes sure the public Downloads folder exists before the zip is written into it.
        downloads.mkdirs();
        File backup = new File(downloads, "evribex_1700000000000.zip");
        String saved = "<ResultForm FormID=\"100\" GUID=\"restored-1\" Description=\"Restored\"/>";
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(backup))) {
            // The entry name is the file name that the restored form must have in the data store
            // afterwards.
            zip.putNextEntry(new ZipEntry("form_100_restored-1.sml"));
            zip.write(saved.getBytes());
        }
        LoginActivity login = launch();
        typeAndLogin(login, "demo@example.com", "demo1234");
        // With a backup present, typing credentials brings up the restore question before the
        // sign-in starts.
        assertNotNull(dialogTitled("Restore Files?"));
        dialogButton("Restore");
        assertEquals("Restore successful!", ShadowToast.getTextOfLatestToast());
        // A successful restore deletes the zip.
        assertFalse(backup.exists());
        assertEquals(saved, DataStoreHelper.getFileContentsAsStringIsEncryped("form_100_restored-1.sml"));
        // the sign-in goes on
        assertEquals(ProgressDialogFragment.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBackupCutOffPartwayIsKeptWhenItsRestoreFails() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(whole)) {
            zip.putNextEntry(new ZipEntry("form_100_restored-2.sml"));
            // Random bytes barely compress, so 20000 of them, Base64-encoded, make the entry
            // large. Cutting the zip at half its size then lands inside the entry's data. The
            // fixed seed 7 makes the bytes the same on every run.
            byte[] notes = new byte[20000];
            new Random(7).nextBytes(notes);
            zip.write(("<ResultForm FormID=\"100\" GUID=\"restored-2\" Description=\"" + Base64.getEncoder().encodeToString(notes) + "\"/>").getBytes());
        }
        // the copy of the backup on the device ends halfway
        File backup = new File(downloads, "evribex_1700000000001.zip");
        Files.write(backup.toPath(), Arrays.copyOf(whole.toByteArray(), whole.size() / 2));
        LoginActivity login = launch();
        typeAndLogin(login, "demo@example.com", "demo1234");
        dialogButton("Restore");
        assertEquals("Restore failed please tie your left shoe in a double knot and try again.", ShadowToast.getTextOfLatestToast());
        // After a failed restore the cut-off backup stays in place.
        assertTrue(backup.exists());
    }

    @Test
    public void toolkitUserLandsOnTheDashboardAndLogsOutFromItsDrawer() {
        // an account without reference lists (see the report: a list breaks a toolkit-only sign-in)
        Element sites = server.store().find("Lists", "ID", "300");
        sites.getParentNode().removeChild(sites);
        Element user = user(newUser(server, "8804", "kit"));
        // ToolKitsOnly, together with one toolkit holding form 200, makes the sign-in land on
        // DashboardActivity instead of BaseActivity.
        user.setAttribute("ToolKitsOnly", "true");
        Document d = user.getOwnerDocument();
        Element kits = (Element) user.appendChild(d.createElement("Toolkits"));
        Element kit = (Element) kits.appendChild(d.createElement("Toolkit"));
        kit.setAttribute("ID", "800");
        kit.setAttribute("Name", "Field Kit");
        ((Element) kit.appendChild(d.createElement("ToolkitForm"))).setAttribute("ID", "200");

        LoginActivity login = launch();
        // This address is the one newUser returned for "kit", written out in full.
        DashboardActivity dashboard = signIn(login, "acct-kit@example.com", "pass-kit");
        dashboard.findViewById(R.id.item_logout).performClick();
        idle();
        dialogButton("Log Out");
        backToLogin(dashboard, login);
    }

    @Test
    public void idleHipaaAccountIsLoggedOutAfterTenMinutes() {
        user(newUser(server, "8805", "hipaa")).setAttribute("HIPAA", "true");
        LoginActivity login = launch();
        BaseActivity base = signIn(login, "acct-hipaa@example.com", "pass-hipaa");
        // The main looper's clock advances in virtual time. After nine minutes the session is
        // still open, and the tenth minute crosses the limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertFalse(base.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(base.isFinishing());
        // the login screen is back, without the password
        controllerOf(login).pause().resume();
        assertEquals("", ((EditText) login.findViewById(R.id.password)).getText().toString());
    }

    // ---- helpers ----

    private Element user(String email) {
        return server.store().find("Users", "Email", email);
    }

    /**
     * A user of the demo account for one test: the device keeps the last user's session in memory
     * across the tests of this class, as one process does, so each test signs in as its own user.
     */
    private static String newUser(SyncServer on, String id, String name) {
        // Cloning a whole existing user copies its child elements too, so the new user keeps the
        // same apps. Only the id, address, password and first name change.
        Element bob = on.store().find("Users", "Email", "bob@example.com"), u = (Element) bob.cloneNode(true);
        u.setAttribute("ID", id);
        u.setAttribute("Email", "acct-" + name + "@example.com");
        u.setAttribute("Password", "pass-" + name);
        u.setAttribute("First", name);
        bob.getParentNode().appendChild(u);
        return "acct-" + name + "@example.com";
    }

    /**
     * The More tab has to be shown before its logout button can be clicked, hence the idle between
     * the clicks.
     */
    private void logOutFromMoreTab(BaseActivity base, LoginActivity login) {
        base.findViewById(R.id.bottomBarMore).performClick();
        idle();
        base.findViewById(R.id.logoutButton).performClick();
        idle();
        dialogButton("Log Out");
        backToLogin(base, login);
    }

    /** The screen asked for the login screen: the system brings the running (singleTask) one back. */
    private void backToLogin(Activity from, LoginActivity login) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(from.isFinishing());
        // Pause, new intent, then resume is the order the system uses for an activity that is
        // already running.
        controllerOf(login).pause().newIntent(next).resume();
        idle();
    }

    private static void next(SignUpActivity signUp) {
        // idle lets the step change settle before the caller checks the next fields.
        signUp.finishButton.performClick();
        idle();
    }

    private static AlertDialog dialogTitled(String title) {
        // Only dialogs that were shown are searched. The title is compared with contentEquals
        // because getText returns a CharSequence that may be styled.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = d.findViewById(androidx.appcompat.R.id.alertTitle);
            if (d instanceof AlertDialog && t != null && title.contentEquals(t.getText())) return (AlertDialog) d;
        }
        // Throwing here fails the test with the missing title, instead of with a null dereference
        // later.
        throw new AssertionError("no dialog titled " + title);
    }

    private static List<Fragment> fragments(BaseActivity base) {
        // Fragment transactions are committed on the looper, so it is run before the manager is
        // asked.
        idle();
        return base.getSupportFragmentManager().getFragments();
    }

    /** The texts on screen. */
    private static List<String> texts(Activity activity) {
        List<String> l = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), l);
        return l;
    }

    private static void collect(View v, List<String> l) {
        // isShown also checks every parent, so the list holds only visible text. The recursion
        // walks the whole view tree depth-first.
        if (v instanceof TextView && v.isShown()) l.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), l);
    }
}
