package com.evribex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.evribex.utils.AppConfiguration;
import com.evribex.view.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.SyncServer;

/**
 * Shared set-up of the job tests: the stand-in server on a free loopback port, the app's own server
 * setting pointed at it, and helpers that act as the system does (start the activity an activity
 * asked for, run the main looper while background threads work).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected SyncServer server;
    protected CanvasApplication app;
    protected final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        app = (CanvasApplication) RuntimeEnvironment.getApplication();
        // as a new process: the settings in memory are only those of this test's empty data directory
        com.evribex.model.AppEnvironment.getInstance().getAppConfiguration().clear();
        AppConfiguration.loadConfiguration(app);
        // the user has granted what the app asks for
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.GET_ACCOUNTS);
        server = SyncServer.start(tmp.newFolder("server"), 0);
        AppConfiguration.setWebServicesUrl("localhost:" + server.port());
        AppConfiguration.saveConfiguration(app);
    }

    @After
    public void stopServer() {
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
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        return c.get();
    }

    /** The launcher activity, from the MAIN/LAUNCHER intent the package manager resolves. */
    protected LoginActivity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(LoginActivity.class, launch);
    }

    /** Starts the activity that {@code from} asked for last (startActivity / ForResult). */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T startNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity was started by " + from, next != null);
        try {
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
        waitFor(finished + " to finish", finished::isFinishing);
        Intent started = finished.getIntent();
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and its clock) until the condition holds, while other threads work. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the credentials into the login screen and taps the login button. */
    protected static void typeAndLogin(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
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
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }
}
