package com.evribex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evribex.JobTestBase;
import com.evribex.R;
import com.evribex.view.activity.AvailableTaskDetailsActivity;
import com.evribex.view.activity.BaseActivity;
import com.evribex.view.activity.CanvasSheetActivity;
import com.evribex.view.activity.DashboardActivity;
import com.evribex.view.activity.SubmissionHistoryActivity;
import com.evribex.view.activity.SubmissionHistoryFilterActivity;
import com.evribex.view.fragment.ProgressDialogFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.w3c.dom.Element;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Arrays;

import server.SyncServer;

/** The completed history (tab, filter, toolkit variant), the available tasks and the dispatches. */
public class HistoryTaskJobsTest extends JobTestBase {

    @Test
    public void completedTabPagesThroughAndSearchesTheServerHistory() {
        for (int day = 1; day <= 21; day++) stored(server, "1001", "A1", "100", "Meter read " + day, day(2024, 1, day));
        BaseActivity base = signIn(launch(), "demo@example.com", "demo1234");
        base.findViewById(R.id.bottomBarCompleted).performClick();
        RecyclerView list = base.findViewById(R.id.completedList);
        // newest first, one page of 20; the end of the list brings the next page
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 20);
        assertEquals("Meter read 21", rowText(list, 0));
        assertEquals("Meter read 2", rowText(list, 19));
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 22);
        assertEquals("South Depot check", rowText(list, 21));

        base.menu.findItem(R.id.action_search).expandActionView();
        base.searchView.setQuery("depot check", true);
        waitFor("the search result", () -> list.getAdapter().getItemCount() == 1 && "South Depot check".equals(rowText(list, 0)));
    }

    @Test
    public void toolkitDashboardShowsTheSubmissionHistory() {
        stored(server, "1902", "A19", "1930", "Pump 3 checked", day(2024, 5, 2));
        DashboardActivity dash = signIn(launch(), "kit@example.com", "kit12345");
        dash.findViewById(R.id.item_submissions).performClick();
        SubmissionHistoryActivity history = startNext(dash);
        RecyclerView list = history.findViewById(R.id.completedList);
        waitFor("the history", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("Pump 3 checked", rowText(list, 0));
    }

    @Test
    public void historyFilterKeepsTheChosenAppBetweenTheChosenDates() {
        stored(server, "1001", "A1", "200", "Gate repair", day(2024, 2, 1));
        stored(server, "1001", "A1", "200", "Roof repair", day(2023, 6, 1));
        stored(server, "1001", "A1", "100", "Pump check", day(2024, 3, 1));
        BaseActivity base = signIn(launch(), "demo@example.com", "demo1234");
        base.findViewById(R.id.bottomBarCompleted).performClick();
        RecyclerView list = base.findViewById(R.id.completedList);
        waitFor("the history", () -> list.getAdapter().getItemCount() == 4);

        filterWorkOrderSince2024(base);

        waitFor("the filtered history", () -> list.getAdapter().getItemCount() == 1 && "Gate repair".equals(rowText(list, 0)));
        assertEquals("Apps: Work Order", ((TextView) base.findViewById(R.id.appFilter)).getText().toString());
    }

    @Test
    public void historyFilterAppliedWhileASearchLoadsShowsOnlyTheFilteredHistory() {
        stored(server, "1001", "A1", "200", "Gate repair", day(2024, 2, 1));
        stored(server, "1001", "A1", "200", "Roof repair", day(2023, 6, 1));
        stored(server, "1001", "A1", "100", "Pump check", day(2024, 3, 1));
        BaseActivity base = signIn(launch(), "demo@example.com", "demo1234");
        base.findViewById(R.id.bottomBarCompleted).performClick();
        RecyclerView list = base.findViewById(R.id.completedList);
        waitFor("the history", () -> list.getAdapter().getItemCount() == 4);

        // The server is slow to answer: the search's page is still on its way when the filter is applied.
        synchronized (server.store()) {
            base.menu.findItem(R.id.action_search).expandActionView();
            base.searchView.setQuery("repair", true);
            filterWorkOrderSince2024(base);
        }
        waitFor("the filtered search", () -> "Gate repair".equals(rowText(list, 0)) && list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void availableTaskIsCountedListedShownAndClaimed() {
        BaseActivity base = signIn(launch(), "demo@example.com", "demo1234");
        View apps = base.findViewById(R.id.appsNavHost);
        tap(apps, "1 Available Task");
        tap(apps, "South Depot check");
        waitFor("the task's details", () -> shadowOf(base).peekNextStartedActivity() != null);
        AvailableTaskDetailsActivity details = startNext(base);
        assertEquals("South Depot check", details.getTitle().toString());
        assertEquals("From Bob Field", ((TextView) details.findViewById(R.id.thirdline)).getText().toString());

        details.findViewById(R.id.finishButton).performClick();
        dialogButton("Claim");
        deliverResult(base, details);
        assertEquals("1001", server.store().find("Tasks", "GUID", "seed-task-1").getAttribute("ClaimedBy"));
        assertNotNull(find(apps, "Pull down to refresh and check for new available tasks."));
    }

    @Test
    public void availableTasksPulledDownLoadAgain() {
        BaseActivity base = signIn(launch(), "demo@example.com", "demo1234");
        View apps = base.findViewById(R.id.appsNavHost);
        tap(apps, "1 Available Task");
        waitFor("the task", () -> find(apps, "South Depot check") != null);
        AppListSyncJobsTest.pullDown(base.swiper);
        idle();
        waitFor("the task, loaded again", () -> find(apps, "South Depot check") != null);
    }

    @Test
    public void availableTasksPulledDownWhileTheNextPageLoadsStartAgainFromTheFirstPage() throws InterruptedException {
        Element seed = server.store().find("Tasks", "GUID", "seed-task-1");
        for (int i = 2; i <= 21; i++) {
            Element t = (Element) seed.cloneNode(true);
            t.setAttribute("GUID", "seed-task-" + i);
            seed.getParentNode().appendChild(t);
        }
        BaseActivity base = signIn(launch(), "demo@example.com", "demo1234");
        View apps = base.findViewById(R.id.appsNavHost);
        // The server is slow: each page takes a while.
        synchronized (server.store()) {
            tap(apps, "21 Available Tasks");
            waitForHeldRequest();
        }
        awaitTaskPage();
        RecyclerView list = base.findViewById(R.id.availableList);
        // the second page is still on its way when the user pulls down
        synchronized (server.store()) {
            idle();
            list.scrollToPosition(19);
            idle(100);
            waitForHeldRequest();
            list.scrollToPosition(0);
            idle(100);
            AppListSyncJobsTest.pullDown(base.swiper);
            idle();
        }
        waitFor("the first page, loaded again", () -> "South Depot check".equals(rowText(list, 0)));
    }

    @Test
    public void availableTasksLeftWhileTheirPageLoadsLeaveTheAppListShowing() throws InterruptedException {
        BaseActivity base = signIn(launch(), "demo@example.com", "demo1234");
        View apps = base.findViewById(R.id.appsNavHost);
        // The server is slow: the user goes back while the tasks are still on their way.
        synchronized (server.store()) {
            tap(apps, "1 Available Task");
            waitForHeldRequest();
            base.onBackPressed();
        }
        // the tasks arrive before the screen has gone
        awaitTaskPage();
        idle();
        waitFor("the app list", () -> find(apps, "1 Available Task") != null);
    }

    @Test
    public void dispatchesArriveOpenPrefilledAreAcknowledgedAndLeaveWhenRevoked() {
        Element first = server.store().find("Dispatches", "ID", "900"), second = (Element) first.cloneNode(true);
        second.setAttribute("ID", "901");
        second.setAttribute("Description", "Inspect South Depot");
        first.getParentNode().appendChild(second);
        BaseActivity base = signIn(launch(), "demo@example.com", "demo1234");
        View apps = base.findViewById(R.id.appsNavHost);
        tap(apps, "2 tasks due now");
        waitFor("both dispatches in the tasks", () -> find(apps, "Inspect North Yard") != null && find(apps, "Inspect South Depot") != null);
        assertEquals("acked", first.getAttribute("State"));
        assertEquals("acked", second.getAttribute("State"));
        // a plain dispatch has no hand-off to start at: nothing to report while saving it
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("setStartSectionAndSheet")));

        second.setAttribute("State", "revoked"); // by the office
        sync(base);
        waitFor("the revoked dispatch to leave", () -> find(apps, "Inspect South Depot") == null);

        tap(apps, "Inspect North Yard");
        CanvasSheetActivity sheet = openFromTasks(base);
        assertEquals("Dana Demo", ((EditText) sheet.findFieldForEntryID("101").getFieldView()).getText().toString());
    }

    // ------------------------------------------------------------------ helpers (tapRow and tap serve WorkflowJobsTest too)

    /** A row of the Tasks list was tapped: the progress screen loads it, then the form opens on its sheet. */
    private CanvasSheetActivity openFromTasks(BaseActivity base) {
        ProgressDialogFragment progress = startNext(base);
        deliverResult(base, progress);
        Activity formManager = startNext(base);
        return startNext(formManager);
    }

    /** Syncs from the sync menu item, running the completion service the sync starts as the system does. */
    private void sync(BaseActivity base) {
        shadowOf(base).clickMenuItem(R.id.menuSync);
        runStartedService();
        waitFor("the sync to end", () -> base.getSupportFragmentManager().findFragmentByTag("SyncFragment") == null);
    }

    /**
     * A completed submission on the server, as earlier syncs of the account left it: a copy of the
     * seeded one with its own GUID, owner, app, name and completion time.
     */
    private static void stored(SyncServer server, String owner, String account, String formId, String name, long completed) {
        Element seed = server.store().find("Submissions", "GUID", "seed-task-1"), s = (Element) seed.cloneNode(true);
        String guid = "history-" + server.store().all("Submissions").size();
        s.setAttribute("GUID", guid);
        s.setAttribute("Owner", owner);
        s.setAttribute("Completer", owner);
        s.setAttribute("AccountID", account);
        s.setAttribute("FormID", formId);
        s.setAttribute("Completed", String.valueOf(completed));
        Element rf = (Element) s.getElementsByTagName("ResultForm").item(0);
        rf.setAttribute("GUID", guid);
        rf.setAttribute("FormID", formId);
        rf.setAttribute("Description", name);
        rf.setAttribute("DateTime", String.valueOf(completed / 1000));
        seed.getParentNode().appendChild(s);
    }

    /** The history filter: the Work Order app, from 1 January 2024, applied and handed back to the list. */
    private void filterWorkOrderSince2024(BaseActivity base) {
        shadowOf(base).clickMenuItem(R.id.menuFilter);
        SubmissionHistoryFilterActivity filter = startNext(base);
        tapRow(filter.findViewById(R.id.appsToFilter), "Work Order");
        filter.findViewById(R.id.from).findViewById(R.id.field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        shadowOf(filter).clickMenuItem(R.id.menuApply);
        deliverResult(base, filter);
    }

    /** Waits until a request of the app is held at the server, which the test keeps busy. */
    private static void waitForHeldRequest() {
        waitFor("the request at the server", () -> threadAt("SyncServer.sync", Thread.State.BLOCKED));
    }

    /** Waits, running nothing on the main thread, until the page of available tasks has come back. */
    private static void awaitTaskPage() throws InterruptedException {
        for (int i = 0; i < 3000 && threadAt("AvailableTasksFragment$", null); i++) Thread.sleep(20);
    }

    /** Whether a thread runs code of the class (or class.method), in the given state unless that is null. */
    private static boolean threadAt(String code, Thread.State state) {
        return Thread.getAllStackTraces().entrySet().stream().anyMatch(t -> (state == null || t.getKey().getState() == state)
                && Arrays.toString(t.getValue()).contains(code));
    }

    private static long day(int year, int month, int day) {
        return LocalDate.of(year, month, day).atTime(12, 0).toInstant(ZoneOffset.UTC).toEpochMilli();
    }

    /** The name line of a history row, bringing the row on screen as the user scrolls. */
    private static String rowText(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle(100);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        TextView name = row == null ? null : row.itemView.findViewById(R.id.description);
        return name == null ? null : name.getText().toString();
    }

    /** Scrolls the list to the row showing the text and taps it. */
    static void tapRow(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle(100);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null && find(row.itemView, text) != null) {
                row.itemView.performClick();
                idle(0);
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Waits for the text to show, then taps the view (or the row holding it) that listens for taps. */
    static void tap(View root, String text) {
        waitFor(text + " on screen", () -> find(root, text) != null);
        View v = find(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        idle(0);
    }
}
