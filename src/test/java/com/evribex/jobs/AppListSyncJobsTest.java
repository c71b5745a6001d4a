/*
 * Runs whole user journeys under Robolectric against a local SyncServer, covering the app list,
 * the toolkit dashboard, starting submissions, manual and background sync, and cloud drafts. Each
 * test first edits the server's XML store, for example by adding apps, tasks, lists or
 * translations. It then signs in as a freshly cloned seed user and works the screens by tapping,
 * searching, pulling down and using menus. Finally it asserts on the rows shown and on what
 * reached the server store. The tests share the inherited server, app, tmp and controllers fields.
 * A screen that one step starts is taken with startNext, and its result is handed back with
 * deliverResult, so a child's result is always delivered before its parent acts again. Tests that
 * stop the server restart it from the same folder under tmp on the same port.
 */
package com.evribex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.evribex.JobTestBase;
import com.evribex.R;
import com.evribex.model.AppEnvironment;
import com.evribex.service.AutoUploadService;
import com.evribex.utils.SyncLock;
import com.evribex.view.activity.BaseActivity;
import com.evribex.view.activity.CanvasSheetActivity;
import com.evribex.view.activity.DashboardActivity;
import com.evribex.view.activity.DisplaySheetActivity;
import com.evribex.view.activity.FormManagerActivity;
import com.evribex.view.activity.LoginActivity;
import com.evribex.view.activity.NotificationActivity;
import com.evribex.view.activity.SubmissionHistoryActivity;
import com.evribex.view.activity.SubmissionCompletionActivity;
import com.evribex.view.activity.SyncActivity;
import com.evribex.view.fragment.ProgressDialogFragment;
import com.evribex.view.fragment.SyncFragment;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import server.SyncServer;

/** App list, toolkit dashboard, starting submissions, sync and background upload (account A19). */
@Config(qualifiers = "h1000dp")
public class AppListSyncJobsTest extends JobTestBase {

    @Test
    public void appListShowsServerAppsFoldersSearchRefreshAndTheTaskBanner() {
        // lee clones seed user 1901 under a new address. addTask then dispatches one task of app
        // 1910 to that user, and that task is what puts BANNER at the top of the list.
        String email = lee("applist");
        addTask(email, "19981", "1910");
        BaseActivity base = signIn(email, "lee12345");
        List<String> top = List.of(BANNER, "Plant Toolkit", "Safety", "Daily Log", "Site Audit");
        // rows reads only laid-out children, so the list is polled until the adapter has bound and
        // laid out these five rows.
        waitFor("the app list", () -> rows(base).equals(top));

        // Safety is a folder: tapping it swaps the list for the folder's apps and titles the
        // screen with the folder's name.
        tap(row(base, "Safety"));
        assertEquals(List.of("Safety Check"), rows(base));
        assertEquals("Safety", base.getTitle().toString());
        base.onBackPressed();
        // The back press posts its list refresh, which must run before rows are read again.
        idle();
        assertEquals(top, rows(base));

        base.menu.findItem(R.id.action_search).expandActionView();
        // The query filters the rows shown by name, so "audit" leaves only Site Audit. Collapsing
        // the search view puts every row back.
        base.searchView.setQuery("audit", false);
        waitFor("the search result", () -> rows(base).equals(List.of("Site Audit")));
        base.menu.findItem(R.id.action_search).collapseActionView();
        waitFor("the whole list", () -> rows(base).equals(top));

        // meanwhile a new app was published on the server
        Element app = (Element) server.store().find("Forms", "ID", "1910").cloneNode(true);
        // Only ID, ParentID and Name change, so Tool Log is form 1910 in every other respect. It
        // is appended next to 1910 so the server lists it with the other apps.
        app.setAttribute("ID", "1913");
        app.setAttribute("ParentID", "1913");
        app.setAttribute("Name", "Tool Log");
        server.store().find("Forms", "ID", "1910").getParentNode().appendChild(app);
        // The pull-down starts a refresh through a service, and the new row appears only once
        // runStartedService has run that service.
        pullDown(base.swiper);
        runStartedService();
        waitFor("the new app", () -> row(base, "Tool Log") != null);

        // Child 0 is the banner row. Tapping its imgTextLL opens the task list, where the task
        // dispatched for app 1910 is listed.
        tap(((RecyclerView) base.findViewById(R.id.app_list_recycler)).getChildAt(0).findViewById(R.id.imgTextLL));
        assertNotNull(withText(base.findViewById(R.id.list), "Log the yard"));
        base.onBackPressed();
        idle();
        // Plant Toolkit is a toolkit: its row starts DashboardActivity, titled with the toolkit
        // and listing the toolkit's apps.
        tap(row(base, "Plant Toolkit"));
        DashboardActivity dashboard = startNext(base);
        assertEquals("Plant Toolkit", dashboard.getTitle().toString());
        assertNotNull(withText(dashboard.findViewById(R.id.applist), "Valve Check"));
    }

    @Test
    public void toolkitOnlyUserGetsTheDashboardWithItsDrawerAndLanguageSwitch() {
        // the account has a reference list, whose columns come down as plain text before the dashboard
        Element list = (Element) server.store().find("Lists", "ID", "300").cloneNode(true);
        // Only ID and AccountID change, so list 319 is list 300 rebound to account A19.
        list.setAttribute("ID", "319");
        list.setAttribute("AccountID", "A19");
        server.store().find("Lists", "ID", "300").getParentNode().appendChild(list);
        // user("1902", ...) clones a toolkit-only seed user. That user lands on the dashboard, so
        // signIn's generic return type is bound to DashboardActivity here.
        DashboardActivity dashboard = signIn(user("1902", "kitonly"), "kit12345");
        assertEquals("Plant Toolkit", dashboard.getTitle().toString());
        assertNotNull(withText(dashboard.findViewById(R.id.applist), "Pump Check"));

        shadowOf(dashboard).clickMenuItem(android.R.id.home);
        DrawerLayout drawer = dashboard.findViewById(R.id.drawer_layout);
        // the drawer slides in frame by frame
        waitFor("the drawer", () -> { drawer.computeScroll(); return drawer.isDrawerOpen(Gravity.LEFT); });
        assertEquals("Kim Kit ", ((TextView) dashboard.findViewById(R.id.item_user).findViewById(R.id.name)).getText().toString());
        tap(dashboard.findViewById(R.id.item_submissions));
        // getNextStartedActivity only checks the recorded intent; the submission history screen
        // itself is never created.
        assertEquals(SubmissionHistoryActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());

        // Switching language recreates the dashboard. current() returns the new instance, because
        // the old reference would still show the English text.
        tap(dashboard.findViewById(R.id.spanish));
        DashboardActivity spanish = current();
        assertEquals("Kit de planta", spanish.getTitle().toString());
        assertNotNull(withText(spanish.findViewById(R.id.applist), "Revisar bomba"));
        tap(spanish.findViewById(R.id.english));
        DashboardActivity english = current();
        assertEquals("Plant Toolkit", english.getTitle().toString());
        assertNotNull(withText(english.findViewById(R.id.applist), "Pump Check"));
    }

    @Test
    public void aTranslationWithAnAmpersandKeepsItsAppOnTheDashboard() {
        Element translation = (Element) server.store().find("Forms", "ID", "1930").getElementsByTagName("Translation").item(0);
        // The JSON names form 1930 in Spanish with a bare '&' in the text. After the switch, the
        // app must still be listed under that exact name.
        translation.setTextContent("[{\"object_type\":\"Form\",\"object_id\":1930,\"translation\":\"Revisar bomba & válvula\"}]");
        DashboardActivity dashboard = signIn(user("1902", "kitamp"), "kit12345");
        assertNotNull(withText(dashboard.findViewById(R.id.applist), "Pump Check"));
        tap(dashboard.findViewById(R.id.spanish));
        DashboardActivity spanish = current();
        assertNotNull(withText(spanish.findViewById(R.id.applist), "Revisar bomba & válvula"));
    }

    @Test
    public void newSubmissionFromTheRowAndFromTheAppBottomSheet() {
        // The task for app 1910 (Daily Log) is what later gives Daily Log's sheet a badge of 1 and
        // an in-progress entry.
        String email = lee("newsub");
        addTask(email, "19982", "1910");
        BaseActivity base = signIn(email, "lee12345");
        waitFor("the app list", () -> row(base, "Site Audit") != null);
        View sheet = base.bottomSheet;

        // nothing in progress and no builder: the row opens the app at once
        tap(row(base, "Safety"));
        // Safety Check goes straight to FormManagerActivity, which in turn starts the first sheet,
        // so two startNext hops are needed.
        tap(row(base, "Safety Check"));
        FormManagerActivity fm = startNext(base);
        DisplaySheetActivity form = startNext(fm);
        assertNotNull(withText(form.getWindow().getDecorView(), "Notes"));
        // Discarding asks for confirmation. The results are then delivered sheet to manager, and
        // manager to list, so each screen resumes as it would after a real finish.
        menu(form, R.id.discard);
        yes();
        deliverResult(fm, form);
        deliverResult(base, fm);
        base.onBackPressed();
        idle();

        // a builder app: its sheet offers the builder; leaving the builder keeps a draft
        tap(row(base, "Site Audit"));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, base.getBottomSheetBehavior().getState());
        assertTrue(sheet.findViewById(R.id.fillOut).isShown());
        assertFalse(sheet.findViewById(R.id.delete).isShown());
        // edit starts the builder. Backing out of it leaves unpublished changes, which appInfo
        // then reports and which make delete available.
        tap(sheet.findViewById(R.id.edit));
        Activity builder = startNext(base);
        builder.onBackPressed();
        deliverResult(base, builder);
        waitFor("the app list", () -> row(base, "Site Audit") != null);
        tap(row(base, "Site Audit"));
        assertEquals("Version 1 (You have unpublished changes)", ((TextView) sheet.findViewById(R.id.appInfo)).getText().toString());
        // Delete asks first; the toast is the only sign that the draft went.
        tap(sheet.findViewById(R.id.delete));
        yes();
        assertEquals("Draft successfully deleted.", ShadowToast.getTextOfLatestToast());

        // an app with a task in progress: its sheet shows the count and lists it
        tap(row(base, "Daily Log"));
        // The badge counts the one task that addTask dispatched for this app.
        assertEquals("1", ((TextView) sheet.findViewById(R.id.badge)).getText().toString());
        tap(sheet.findViewById(R.id.inProgress));
        assertNotNull(withText(base.findViewById(R.id.list), "Log the yard"));
        base.onBackPressed();
        idle();
        tap(row(base, "Daily Log"));
        // fill out goes through the manager to the sheet, so the nested startNext takes both hops.
        tap(sheet.findViewById(R.id.fillOut));
        form = startNext(startNext(base));
        assertTrue(form.findFieldForEntryID("19103").getFieldView().isShown());
    }

    @Test
    public void manualSyncUploadsThePendingSubmissionWithItsPhotoThenGetsUpdates() throws Exception {
        // The camera and storage must be in place before the form opens, because the Daily Log
        // photo field starts a capture.
        installCamera();
        String email = lee("manual");
        BaseActivity base = signIn(email, "lee12345");
        waitFor("the app list", () -> row(base, "Daily Log") != null);
        // false turns "Sync after tapping Submit" off, so the submission stays queued on the
        // device and the store has nothing for form 1910 yet.
        completeDailyLog(base, "Yard swept", false);
        assertNull(server.store().find("Submissions", "FormID", "1910"));

        // the server can't be reached: the dialog says so and stays open
        int port = server.port();
        // The port is kept so the restarted server answers at the same address the app already
        // uses.
        server.stop();
        shadowOf(base).clickMenuItem(R.id.menuSync);
        runStartedService();
        // The sync dialog is the fragment tagged "SyncFragment". Its error layout becomes visible
        // once the service fails to reach the server.
        SyncFragment dialog = (SyncFragment) base.getSupportFragmentManager().findFragmentByTag("SyncFragment");
        waitFor("the error", () -> dialog.getView().findViewById(R.id.syncLayoutError).isShown());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // The server restarts from the same folder under tmp. The task is added before the retry
        // so that the retry's download brings it.
        server = SyncServer.start(new File(tmp.getRoot(), "server"), port);
        addTask(email, "19991", "1910");
        // syncButton inside the error layout retries the sync. The fragment removes itself when
        // the sync completes.
        tap(dialog.getView().findViewById(R.id.syncLayoutError).findViewById(R.id.syncButton));
        runStartedService();
        waitFor("the dialog to close", () -> base.getSupportFragmentManager().findFragmentByTag("SyncFragment") == null);

        // response picks the submission's answer for an entry. The photo answer carries a
        // ContentGUID, and the upload must have stored content under it.
        Element sent = server.store().find("Submissions", "FormID", "1910");
        assertEquals("Yard swept", response(sent, "19102").getAttribute("Value"));
        assertNotNull(server.store().content(response(sent, "19103").getAttribute("ContentGUID")));
        // The banner appears only because the retried sync downloaded the task added before the
        // retry.
        waitFor("the task banner", () -> rows(base).contains(BANNER));
    }

    @Test
    public void dashboardSyncUploadsThenOpensTheQueuedPdf() {
        // This user is toolkit-only, so submit finds no completion screen and skips that step;
        // null leaves the sync switch untouched.
        DashboardActivity dashboard = signIn(user("1902", "kitsync"), "kit12345");
        tap(withText(dashboard.findViewById(R.id.applist), "Pump Check"));
        FormManagerActivity fm = startNext(dashboard);
        DisplaySheetActivity sheet = startNext(fm);
        type(sheet, "19302", "Pump ok");
        submit(fm, sheet, null);
        deliverResult(dashboard, fm);

        // a completed form is synced from the dashboard's sync screen
        SyncActivity sync = startNext(dashboard);
        // Delivering the manager's result makes the dashboard start SyncActivity, whose started
        // service runs here and uploads the form.
        runStartedService();
        deliverResult(dashboard, sync);
        Element sent = server.store().find("Submissions", "FormID", "1930");
        assertEquals("Pump ok", response(sent, "19302").getAttribute("Value"));

        // then its PDF, fetched from the server, opens in a viewer
        waitFor("the PDF", () -> shadowOf(dashboard).peekNextStartedActivity() != null);
        // The viewer intent names the file by its last path segment in the concealed directory. A
        // non-zero length shows the PDF was saved before the viewer was asked.
        Intent view = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertTrue(new File(AppEnvironment.getInstance().getConcealedDirectory(), view.getData().getLastPathSegment()).length() > 0);
    }

    @Test
    public void dashboardSyncScreenClosedBySystemMidSyncLetsGoOfTheSyncLock() {
        DashboardActivity dashboard = signIn(user("1902", "kitgone"), "kit12345");
        menu(dashboard, R.id.menuSync);
        SyncActivity sync = startNext(dashboard);
        // the server is slow; meanwhile the user goes Home and the system reclaims the sync screen
        synchronized (server.store()) {
            // Both the service run and the screen's destruction happen inside the block, so the
            // sync screen is gone before the store's monitor is released.
            runStartedService();
            idle();
            // Pause, stop and destroy are called in the order the system uses when it reclaims a
            // screen left in the background.
            controllerOf(sync).pause().stop().destroy();
        }
        // the sync ends without its screen and lets go of the lock, so a background upload can run
        waitFor("the sync lock to be let go", () -> SyncLock.getInstance().lockReason == SyncLock.LockReason.unlocked);
    }

    @Test
    public void dashboardSyncThatFindsANewerAppVersionClosesItsScreen() {
        DashboardActivity dashboard = signIn(user("1902", "kitupdate"), "kit12345");
        // A LatestAppVersion of 999.0 on the document root is above the installed version, so the
        // sync reports that a newer app version exists.
        server.store().document().getDocumentElement().setAttribute("LatestAppVersion", "999.0");
        menu(dashboard, R.id.menuSync);
        SyncActivity sync = startNext(dashboard);
        runStartedService();
        // Waiting on the lock rather than on the screen makes sure the sync has fully ended before
        // checking that the screen finished with RESULT_OK.
        waitFor("the sync to end", () -> SyncLock.getInstance().lockReason == SyncLock.LockReason.unlocked);
        assertTrue(sync.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sync).getResultCode());
    }

    @Test
    public void backgroundUploadFromTheSettingsSwitchAndItsNotificationsSyncAction() throws Exception {
        installCamera();
        String email = lee("background");
        BaseActivity base = signIn(email, "lee12345");
        waitFor("the app list", () -> row(base, "Daily Log") != null);
        // false keeps the upload queued. The task is added after submitting, so the server has
        // something new for the later sync.
        completeDailyLog(base, "Yard swept", false);
        addTask(email, "19992", "1910");

        // Turning the background switch on is what sets AutoUploadService uploading the queued
        // submission.
        settingsSwitch(base, R.string.pref_sync_in_background);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The upload notification is polled until it carries actions; the test treats that version
        // as the one posted once the upload is done.
        waitFor("the upload notification", () -> shadowOf(notifications).getNotification(AutoUploadService.autoUploadNotificationID) != null
                && shadowOf(notifications).getNotification(AutoUploadService.autoUploadNotificationID).actions != null);
        Notification done = shadowOf(notifications).getNotification(AutoUploadService.autoUploadNotificationID);
        assertEquals("1 Submission uploaded", done.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Element sent = server.store().find("Submissions", "FormID", "1910");
        assertNotNull(server.store().content(response(sent, "19103").getAttribute("ContentGUID")));

        // the server has more for this user: the notification's SYNC, tapped once the upload has ended, gets it
        assertEquals("SYNC", done.actions[0].title.toString());
        // SYNC is tapped only after the upload has released the sync lock, so the sync it starts
        // does not overlap the upload.
        waitFor("the upload to let go of the sync lock", () -> SyncLock.getInstance().lockReason == SyncLock.LockReason.unlocked);
        // getSavedIntent unwraps the action's PendingIntent, and start launches
        // NotificationActivity with it, as tapping SYNC would.
        start(NotificationActivity.class, shadowOf(done.actions[0].actionIntent).getSavedIntent());
        runStartedService();
        waitFor("the sync to end", () -> base.getSupportFragmentManager().findFragmentByTag("SyncFragment") == null);
        // The Apps tab reloads the list, which is where the banner for the downloaded task
        // appears.
        tap(base.findViewById(R.id.bottomBarApps));
        waitFor("the task banner", () -> rows(base).contains(BANNER));
    }

    @Test
    public void saveToCloudThenDeleteFromCloud() {
        BaseActivity base = signIn(lee("cloud"), "lee12345");
        waitFor("the app list", () -> row(base, "Daily Log") != null);
        // With save to cloud on, saving a form sends it to the server as a draft instead of
        // keeping it only on the device.
        settingsSwitch(base, R.string.pref_save_to_cloud);
        tap(base.findViewById(R.id.bottomBarApps));
        tap(row(base, "Daily Log"));
        FormManagerActivity fm = startNext(base);
        DisplaySheetActivity sheet = startNext(fm);
        type(sheet, "19102", "Half done");
        menu(sheet, R.id.save);
        // The save dialog asks for a description, and that text names the draft in the in-progress
        // list later.
        AlertDialog save = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) save.findViewById(R.id.saveDescription)).setText("Yard, part one");
        save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        deliverResult(fm, sheet);
        waitFor("the save to end", fm::isFinishing);
        Element draft = server.store().find("Submissions", "FormID", "1910");
        // The server keeps the saved form as a submission with Draft set to "true", holding the
        // partial answers.
        assertEquals("true", draft.getAttribute("Draft"));
        assertEquals("Half done", response(draft, "19102").getAttribute("Value"));

        deliverResult(base, fm);
        waitFor("the app list", () -> row(base, "Daily Log") != null);
        tap(row(base, "Daily Log"));
        // inProgress lists the drafts. Picking the cloud draft and tapping delete removes it from
        // the list and from the server.
        tap(base.bottomSheet.findViewById(R.id.inProgress));
        tap(withText(base.findViewById(R.id.list), "Yard, part one"));
        tap(base.bottomSheet.findViewById(R.id.delete));
        yes();
        waitFor("the delete", () -> withText(base.findViewById(R.id.list), "Yard, part one") == null);
        assertNull(server.store().find("Submissions", "FormID", "1910"));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void autoUploadFromThePostSubmitPopupThatCannotReachTheServerShowsTheSyncErrorIcon() throws Exception {
        installCamera();
        BaseActivity base = signIn(lee("offline"), "lee12345");
        waitFor("the app list", () -> row(base, "Daily Log") != null);
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo connected = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // The connected NetworkInfo is kept before the active network is set to null, so the
        // device looks offline while submitting and can be put back online after.
        network.setActiveNetworkInfo(null);
        completeDailyLog(base, "Yard swept", null); // submitted offline: the popup turns on auto upload

        // back online, but the server can't be reached: the queued upload fails
        int port = server.port();
        // The server goes down before the network comes back, so the auto upload that the popup
        // queued runs and fails.
        server.stop();
        network.setActiveNetworkInfo(connected);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A failed upload is posted under its own error notification ID, separate from the success
        // one.
        waitFor("the failure notice", () -> shadowOf(notifications).getNotification(AutoUploadService.autoUploadNotificationErrorID) != null);
        assertEquals("Auto Upload failed", shadowOf(notifications).getNotification(AutoUploadService.autoUploadNotificationErrorID)
                .extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The menu item's action view is the error icon; it is null when the sync is fine, as
        // checked after the retry.
        waitFor("the sync error icon", () -> base.menu.findItem(R.id.menuSync).getActionView() != null);

        // the icon syncs
        server = SyncServer.start(new File(tmp.getRoot(), "server"), port);
        // Tapping the icon starts a sync. Once that sync succeeds, the icon is removed and the
        // submission reaches the server.
        tap(base.menu.findItem(R.id.menuSync).getActionView());
        runStartedService();
        waitFor("the sync to end", () -> base.getSupportFragmentManager().findFragmentByTag("SyncFragment") == null);
        assertNull(base.menu.findItem(R.id.menuSync).getActionView());
        assertEquals("Yard swept", response(server.store().find("Submissions", "FormID", "1910"), "19102").getAttribute("Value"));
    }

    @Test
    public void aFolderCountsTheTasksOfItsAppsAndSearchLooksOnlyInTheFolderShown() {
        String email = lee("folder");
        // A task for app 1911 shows as a count of 1 on the Safety folder row, while Daily Log,
        // with no task, shows no badge.
        addTask(email, "19993", "1911");
        BaseActivity base = signIn(email, "lee12345");
        waitFor("the app list", () -> row(base, "Safety") != null);
        assertEquals("1", ((TextView) row(base, "Safety").findViewById(R.id.badgeCount)).getText().toString());
        assertFalse(row(base, "Daily Log").findViewById(R.id.badgeCount).isShown());

        // At the top level "check" matches nothing, because Safety Check sits inside the folder.
        // Once the folder is open, the same query finds it.
        base.menu.findItem(R.id.action_search).expandActionView();
        base.searchView.setQuery("check", false);
        waitFor("the search result", () -> rows(base).isEmpty());
        base.menu.findItem(R.id.action_search).collapseActionView();
        waitFor("the whole list", () -> row(base, "Safety") != null);
        tap(row(base, "Safety"));
        base.menu.findItem(R.id.action_search).expandActionView();
        base.searchView.setQuery("check", false);
        waitFor("the search result", () -> rows(base).equals(List.of("Safety Check")));
    }

    // ------------------------------------------------------------------ helpers

    private static final String BANNER = "banner:You have 1 task due now and none coming up.";

    /**
     * A new user like seed user {@code id} (same account, toolkits) with its own e-mail address,
     * so each test signs in afresh instead of from the remembered login of an earlier one.
     */
    private String user(String id, String name) {
        // The new ID is the seed ID, then the name's length, then the absolute value of the name's
        // hash mod 100. For example, lee("applist") gives an ID starting "19017". Math.abs cannot
        // overflow here because the remainder lies between -99 and 99.
        Element from = server.store().find("Users", "ID", id);
        Element copy = (Element) from.cloneNode(true);
        copy.setAttribute("ID", id + name.length() + Math.abs(name.hashCode() % 100));
        copy.setAttribute("Email", name + "@example.com");
        from.getParentNode().appendChild(copy);
        // Only the e-mail address is returned; addTask and signIn find the user by that address.
        return name + "@example.com";
    }

    /**
     * Seed user 1901 lands on the app list; user 1902 lands on the toolkit dashboard.
     */
    private String lee(String name) {
        return user("1901", name);
    }

    /** The server dispatches a new task of the app to the user. */
    private void addTask(String email, String id, String formId) {
        // Dispatch 1970 is the template. User is set to the ID found by e-mail, so the user must
        // be created with user or lee before addTask is called.
        Element task = (Element) server.store().find("Dispatches", "ID", "1970").cloneNode(true);
        task.setAttribute("ID", id);
        task.setAttribute("FormID", formId);
        task.setAttribute("User", server.store().find("Users", "Email", email).getAttribute("ID"));
        server.store().find("Dispatches", "ID", "1970").getParentNode().appendChild(task);
    }

    /** The activity of the screen started last (after a recreation, the new one). */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T current() {
        // controllers grows with each launch or recreation, so the last one holds the newest
        // screen. The cast is unchecked, so a wrong T fails only where the result is used.
        return (T) controllers.get(controllers.size() - 1).get();
    }

    /** Signs in from the launcher and returns the screen it opens. */
    private <T extends Activity> T signIn(String user, String password) {
        // Login starts a progress dialog fragment, and land follows it to the screen that sign-in
        // ends on. T is chosen by the caller's assignment.
        LoginActivity login = launch();
        typeAndLogin(login, user, password);
        ProgressDialogFragment progress = startNext(login);
        return land(progress);
    }

    /** The app list rows on screen: the app, folder or toolkit name, or "banner:" and its text. */
    private static List<String> rows(BaseActivity base) {
        // Only children currently laid out are read, not the adapter's data, and a missing list
        // gives an empty result.
        RecyclerView list = base.findViewById(R.id.app_list_recycler);
        List<String> names = new ArrayList<>();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.name);
            TextView banner = list.getChildAt(i).findViewById(R.id.tasksBannerText);
            // A row without a name view is taken as the banner; a row with neither view would
            // throw here.
            names.add(name != null ? name.getText().toString() : "banner:" + banner.getText());
        }
        return names;
    }

    private static View row(BaseActivity base, String name) {
        RecyclerView list = base.findViewById(R.id.app_list_recycler);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.name);
            // contentEquals compares the String with the CharSequence text directly. The first
            // match wins, and null means no row has that name.
            if (t != null && name.contentEquals(t.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /** Taps the view, or the nearest one above it that takes taps. */
    private static void tap(View v) {
        while (!v.isClickable()) v = (View) v.getParent();
        // The walk up assumes some ancestor is clickable. idle then runs whatever the click
        // posted.
        v.performClick();
        idle();
    }

    /** Waits while the screen saves; if it then asks rather than closes, answers yes. */
    private static void yesIfAsked(Activity screen) {
        // The wait ends either when the screen finishes or when an AlertDialog is showing, and
        // only in the second case is yes() called.
        waitFor(screen + " to close or ask", () -> screen.isFinishing()
                || ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        if (!screen.isFinishing()) yes();
    }

    /** The More tab's Settings screen: taps the switch titled with the string. */
    private static void settingsSwitch(BaseActivity base, int title) {
        base.findViewById(R.id.bottomBarMore).performClick();
        idle();
        // The More tab may already show the settings, in which case there is no settingsButton to
        // tap.
        if (base.findViewById(R.id.settingsButton) != null) tap(base.findViewById(R.id.settingsButton));
        waitFor("the settings", () -> withText(base.getWindow().getDecorView(), base.getString(title)) != null);
        // The walk stops at the RecyclerView's direct child, which is the preference row, and
        // clicking that row toggles its switch.
        View v = withText(base.getWindow().getDecorView(), base.getString(title));
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    /**
     * Fixed image bytes that takePhoto writes as the camera's picture; flag 0 is Base64.DEFAULT.
     */
    private static final byte[] PNG = android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAIAAAD8GO2jAAAAKklEQVR4nGOQyztBU8QwasGoBaMWjFowasGoBaMWjFowasGoBaMWDBULAEcsUEzXRWaJAAAAAElFTkSuQmCC", 0);

    /** The device's camera app, and one shared storage with the public Pictures folder under it. */
    private void installCamera() throws Exception {
        // External storage and its public directory both point at one folder under tmp, so
        // pictures land there. deviceHas registers an app for the capture intent.
        java.nio.file.Path storage = tmp.newFolder("sdcard").toPath();
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        deviceHas(MediaStore.ACTION_IMAGE_CAPTURE, null);
    }

    /** Taps the photo field; the camera writes its picture where asked and returns OK. */
    private void takePhoto(CanvasSheetActivity sheet, String entryId) throws java.io.IOException {
        // The photo field starts a capture whose EXTRA_OUTPUT tells where to save. The bytes are
        // written in the image directory under that URI's last segment, then RESULT_OK comes back
        // with no data, as a camera returns.
        sheet.findFieldForEntryID(entryId).getFieldView().performClick();
        idle();
        Intent capture = shadowOf(sheet).getNextStartedActivity();
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(AppEnvironment.getImageDirectory(), out.getLastPathSegment()).toPath(), PNG);
        shadowOf(sheet).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
    }

    /**
     * Finishes the last sheet, then on the completion screen sets "Sync after tapping Submit"
     * (when given) and submits; the completion service runs and the form manager ends.
     */
    private void submit(FormManagerActivity fm, CanvasSheetActivity sheet, Boolean syncAfterSubmit) {
        // After finish the sheet may ask for confirmation. Its result must reach the manager
        // before the manager can start the completion screen.
        sheet.findViewById(R.id.finishButton).performClick();
        idle();
        yesIfAsked(sheet); // "Are you ready to submit ...?"
        waitFor("the sheet to close", sheet::isFinishing);
        deliverResult(fm, sheet);
        // peekNextStartedActivity leaves the intent queued, so startNext can still take it.
        if (shadowOf(fm).peekNextStartedActivity() != null) { // toolkit-only users have no completion screen
            SubmissionCompletionActivity done = startNext(fm);
            // The switch is the first child of the sync row; null leaves its setting as it was.
            if (syncAfterSubmit != null)
                ((SwitchCompat) ((ViewGroup) done.findViewById(R.id.sync)).getChildAt(0)).setChecked(syncAfterSubmit);
            done.findViewById(R.id.finishButton).performClick();
            idle();
            yesIfAsked(done); // offline: "turn on auto upload?"
            waitFor("the completion screen to close", done::isFinishing);
            deliverResult(fm, done);
        }
        // The completion service is run before waiting, since the manager finishes only after that
        // service.
        runStartedService();
        waitFor("the form to close", fm::isFinishing);
    }

    /** Fills out "Daily Log" (notes and a photo) from its row and submits it. */
    private void completeDailyLog(BaseActivity base, String notes, Boolean syncAfterSubmit) throws java.io.IOException {
        // The row is clicked directly and idled, then the manager and first sheet are taken; 19102
        // is the notes entry and 19103 the photo entry.
        row(base, "Daily Log").performClick();
        idle();
        FormManagerActivity fm = startNext(base);
        DisplaySheetActivity sheet = startNext(fm);
        type(sheet, "19102", notes);
        takePhoto(sheet, "19103");
        submit(fm, sheet, syncAfterSubmit);
        deliverResult(base, fm);
    }

    /** Robolectric draws no frames: ends running view animations as the renderer's last frame does. */
    private static void endViewAnimations(View v) {
        Animation a = v.getAnimation();
        if (a != null) {
            // A time of Long.MAX_VALUE / 2 is far past any end and leaves headroom for the
            // arithmetic on it, so the animation applies its final transformation.
            a.getTransformation(Long.MAX_VALUE / 2, new Transformation());
            try {
                // View's onAnimationEnd is protected, so it is reached by reflection. Any
                // reflective failure becomes a test failure.
                java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
                end.setAccessible(true);
                end.invoke(v);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        // The walk recurses into every child, so nested animations end too.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) endViewAnimations(((ViewGroup) v).getChildAt(i));
    }

    /** A finger pulls the list down from its top and lets go (the available tasks in HistoryTaskJobsTest too). */
    static void pullDown(View v) {
        long t = SystemClock.uptimeMillis();
        // The finger starts at the horizontal centre, 40 px from the top. Ten moves of 60 px, 16
        // ms apart, are followed by a lift at y = 640 after 200 ms, a 600 px pull in all.
        float x = v.getWidth() / 2f, y = 40;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y + i * 60, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + 600, 0));
        // Ending the animations lets the refresh indicator settle, because no frames are drawn.
        endViewAnimations(v);
    }
}
