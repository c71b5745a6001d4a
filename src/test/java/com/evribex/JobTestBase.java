/*
 * Base of the Robolectric job tests. Its @Before methods give each test the state of a fresh
 * install: configuration, user data, form stack, app state and the FileProvider cache. They also
 * start the sync server on a temporary folder and point the saved web services address at its
 * port. The @After method tears down every activity the test started, then stops the server.
 * Helpers chain activities through their intents and results, and waitFor() pumps the main looper
 * while the server and worker threads run.
 */
package com.evribex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import com.evribex.model.Response;
import com.evribex.model.ResponseData;
import com.evribex.utils.AppConfiguration;
import com.evribex.view.activity.BaseActivity;
import com.evribex.view.activity.CanvasSheetActivity;
import com.evribex.view.activity.FormManagerActivity;
import com.evribex.view.activity.LoginActivity;
import com.evribex.view.fragment.ProgressDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.SyncServer;

/**
 * Shared set-up of the job tests: the stand-in server on a free loopback port, the app's own server
 * setting pointed at it, helpers that act as the system does (start the activity an activity
 * asked for, run the main looper while background threads work), and the steps of a user that
 * several job tests take (sign in, type, pick a menu item, tap a dialog's button).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    /**
     * A new folder for each test, deleted after it; the server's data lives here.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected SyncServer server;
    protected CanvasApplication app;
    /**
     * Every controller that start() made, so stopServer can tear them down; it includes activities
     * the app has already finished itself.
     */
    protected final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Sends Robolectric's log output to standard out, so the app's log lines appear in the
        // test output.
        org.robolectric.shadows.ShadowLog.stream = System.out;
        app = (CanvasApplication) RuntimeEnvironment.getApplication();
        // as a new process: the settings in memory are only those of this test's empty data directory
        com.evribex.model.AppEnvironment.getInstance().getAppConfiguration().clear();
        // Reads the configuration again from the fresh data directory, after the in-memory copy
        // was cleared.
        AppConfiguration.loadConfiguration(app);
        // the user has granted what the app asks for
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.GET_ACCOUNTS);
        // The port is read back from the server through port() rather than assumed.
        server = SyncServer.start(tmp.newFolder("server"), 0);
        // Saved before any activity starts, so the app's requests go to this test's server.
        AppConfiguration.setWebServicesUrl("localhost:" + server.port());
        AppConfiguration.saveConfiguration(app);
    }

    @After
    public void stopServer() {
        // Each started activity is taken through pause, stop and destroy; one the app already
        // destroyed throws, and that is ignored.
        for (ActivityController<?> c : controllers) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished and destroyed by the app
            }
        }
        server.stop();
    }

    /** Starts an activity from its intent as the system does, and keeps it for tear-down. */
    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() runs create, start, post-create, resume and visible, so the returned activity is
        // on screen.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        return c.get();
    }

    /** The launcher activity, from the MAIN/LAUNCHER intent the package manager resolves. */
    protected LoginActivity launch() {
        // The launch intent is resolved from the manifest, so the test starts with the same intent
        // a launcher tap gives, always as LoginActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(LoginActivity.class, launch);
    }

    /** Starts the activity that {@code from} asked for last (startActivity / ForResult). */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T startNext(Activity from) {
        // getNextStartedActivity takes the intent off the queue, so each started activity can be
        // followed only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity was started by " + from, next != null);
        try {
            // The activity class comes from the intent's component, so the intent needs an
            // explicit component.
            return start((Class<T>) Class.forName(next.getComponent().getClassName()), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Hands the result of a finished activity back to the one that started it for result, as the
     * system does.
     */
    protected static void deliverResult(Activity caller, Activity finished) {
        // The result code and data are read only after finish() was called, since the app sets
        // them before finishing.
        waitFor(finished + " to finish", finished::isFinishing);
        Intent started = finished.getIntent();
        // receiveResult looks up the request code by the intent the caller started, so this must
        // be the very intent finished was built with, which start() ensures.
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        idle();
    }

    /** Runs the main looper (and its clock) until the condition holds, while other threads work. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // A limit of sixty seconds in real time, not in looper time.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Moves the looper clock on by 100 ms, so delayed posts and timeouts on the main
            // thread become due.
            idle(100);
            try {
                // A real sleep gives the server and background threads time to progress between
                // checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle runs whatever the change in the condition posted.
        idle();
    }

    /** Types the credentials into the login screen and taps the login button. */
    protected static void typeAndLogin(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        idle();
    }

    /** Types the credentials, taps the login button and returns the screen the app lands on. */
    protected <T extends Activity> T signIn(LoginActivity login, String user, String password) {
        typeAndLogin(login, user, password);
        // The login screen starts a progress activity, which does the sign-in and then starts the
        // next screen.
        ProgressDialogFragment progress = startNext(login);
        // The main screen is taken from the progress screen's started intent before the progress
        // result goes back to the login screen.
        T main = land(progress);
        deliverResult(login, progress);
        return main;
    }

    /** Waits for the progress screen to open the signed-in screen, and starts that. */
    protected <T extends Activity> T land(ProgressDialogFragment progress) {
        // peek leaves the intent queued for startNext to take.
        waitFor("the signed-in screen", () -> shadowOf(progress).peekNextStartedActivity() != null);
        return startNext(progress);
    }

    /** The controller of an activity this test started. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> ActivityController<T> controllerOf(T activity) {
        // Compared by identity, so only activities started through start() are found.
        for (ActivityController<?> c : controllers) if (c.get() == activity) return (ActivityController<T>) c;
        throw new AssertionError(activity + " was not started by the test");
    }

    /** Runs the service an activity started, as the system does. */
    protected void runStartedService() {
        // Started services are queued on the application's shadow; peek leaves the intent for
        // getNextStartedService.
        waitFor("a service to be started", () -> shadowOf(app).peekNextStartedService() != null);
        Intent intent = shadowOf(app).getNextStartedService();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // Runs create and then onStartCommand with flags 0 and start id 1; the service is
            // neither bound nor destroyed here.
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The device has an app that answers the action (a camera, a gallery). */
    protected void deviceHas(String action, String type) throws Exception {
        // The component is named after the action, with dots turned into underscores, so each
        // action gets its own activity and a repeated call finds it already present.
        ComponentName answer = new ComponentName("com.example.device", "com.example.device." + action.replace('.', '_'));
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(answer);
        IntentFilter filter = new IntentFilter(action);
        // Implicit intents passed to startActivity carry CATEGORY_DEFAULT, so the filter needs it
        // to match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (type != null) filter.addDataType(type);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(answer, filter);
    }

    /** Runs the main looper's due work. */
    protected static void idle() {
        // Runs the tasks already due without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, and its clock, for the given time. */
    protected static void idle(long millis) {
        // Moves the looper clock forward, running delayed tasks as they come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Scrolls the app list to the app's row and taps it. */
    protected static void tapAppRow(BaseActivity base, String appName) {
        RecyclerView list = base.findViewById(R.id.app_list_recycler);
        waitFor("the app list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Rows exist only while on screen, so each position is scrolled to before its holder
            // is looked up.
            list.scrollToPosition(i);
            idle(100);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            TextView name = row == null ? null : row.itemView.findViewById(R.id.name);
            if (name != null && appName.equals(name.getText().toString())) {
                row.itemView.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError(appName + " is not in the app list");
    }

    /** Types into the field of the entry, as the user does, and leaves it. */
    protected static void type(CanvasSheetActivity sheet, String entryId, String text) {
        EditText field = (EditText) sheet.findFieldForEntryID(entryId).getFieldView();
        // Focus is taken first and cleared after, so listeners that act on focus loss run as when
        // a user leaves the field.
        field.requestFocus();
        field.setText(text);
        field.clearFocus();
        idle();
    }

    /** The same, by the entry's number. */
    protected static void type(CanvasSheetActivity sheet, long entryId, String text) {
        type(sheet, String.valueOf(entryId), text);
    }

    /** Taps Next on a sheet and returns the sheet the form manager shows next. */
    protected <T extends Activity> T next(FormManagerActivity fm, CanvasSheetActivity sheet) {
        // The form manager then receives the sheet's result and opens the next screen.
        sheet.findViewById(R.id.finishButton).performClick();
        waitFor("the sheet to close", sheet::isFinishing);
        deliverResult(fm, sheet);
        return startNext(fm);
    }

    /** Opens the activity's options menu as the system does and picks the item. */
    protected static void menu(Activity activity, int itemId) {
        // A fresh menu built through the activity's own create and prepare calls, so item
        // visibility is what the user would see.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(itemId);
        // A hidden item fails the test instead of being selected.
        assertTrue(item.getTitle() + " is not shown", item.isVisible());
        activity.onOptionsItemSelected(item);
        idle();
    }

    /** The positive button of the dialog on screen. */
    protected static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps the button with this text on the newest dialog showing it. */
    protected static void dialogButton(String text) {
        // Searched from the newest dialog back, skipping those no longer showing.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (!d.isShowing()) continue;
            for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
                // Both the AndroidX and the platform AlertDialog are checked; other dialogs yield
                // no buttons here.
                TextView b = d instanceof AlertDialog ? ((AlertDialog) d).getButton(which)
                        : d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(which) : null;
                // Text is compared ignoring case, so "ok" matches a button labelled OK.
                if (b != null && b.getText().toString().equalsIgnoreCase(text)) {
                    b.performClick();
                    idle();
                    return;
                }
            }
        }
        throw new AssertionError("no dialog shows " + text);
    }

    /** The first view on screen under root whose text contains the given text. */
    protected static TextView find(View root, String text) {
        // isShown also needs every ancestor visible and the view attached, so hidden subtrees are
        // skipped.
        if (!root.isShown()) return null;
        // Matches on contains, so "Save" also finds a view reading "Save draft".
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }

    /** A shown view under root whose text is exactly text. */
    protected static View withText(View root, String text) {
        // Only this view's own visibility is checked, unlike in find(); a null root gives null.
        if (root == null || root.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares the characters, so styled text matches on its plain content.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }

    /** The first view of the class within root (depth first), or null. */
    protected static <T extends View> T first(View root, Class<T> cls) {
        // The root itself counts, and visibility is not checked.
        if (cls.isInstance(root)) return cls.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) return found;
            }
        return null;
    }

    /** The stored value of an entry in a submission (or result form) the server received. */
    protected static Element response(Element submission, String entryId) {
        assertNotNull("the server has no such submission", submission);
        // Every Response element at any depth of the submission, matched on its EntryID attribute
        // as a string.
        NodeList values = submission.getElementsByTagName("Response");
        for (int i = 0; i < values.getLength(); i++)
            if (((Element) values.item(i)).getAttribute("EntryID").equals(entryId)) return (Element) values.item(i);
        throw new AssertionError("no value for entry " + entryId);
    }

    /** The value of an entry (outside any list item) in a submission the app stored. */
    protected static String value(Response response, long entryId) {
        ResponseData data = response.getResponseForEntry(entryId, 0L);
        // Null when the stored submission has no value for the entry.
        return data == null ? null : data.getValue();
    }

    /**
     * Each test starts on an empty data directory while the app's statics outlive the test; so the
     * app's own "clear data" empties what it keeps in memory too (session, forms, lists), as on a
     * device whose data was cleared.
     */
    @Before
    public void forgetStoredData() {
        com.evribex.helper.DataStoreHelper.clearUserData("new test");
    }

    /** Nor is a form an earlier test left open still on the form stack, as in a new process. */
    @Before
    public void forgetOpenForm() {
        com.evribex.model.AppEnvironment.getInstance().removeAllFromFormList();
        // which sets the state of an app on its list; a new process has no screen started yet
        com.evribex.model.AppEnvironment.getInstance().setAppState(CanvasConstants.AppState.NOT_STARTED);
    }

    /** Nor does the file provider know the folders of an earlier test's data directory. */
    @Before
    public void forgetFileProviderRoots() throws ReflectiveOperationException {
        // Reads FileProvider's private static sCache map by reflection; clearing it makes the next
        // lookup read the path configuration again for this test's directories.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }
}
