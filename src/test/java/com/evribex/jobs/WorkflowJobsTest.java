/*
 * Drives whole workflow scenarios through the app's real screens under Robolectric, then checks
 * the elements the test server's store holds afterwards. Each test signs a user in, opens a form,
 * acts through the action bar, dialogs and list screens, and hands each screen's result back to
 * the one that started it by hand. The results must go back in the order the screens close. The
 * helpers carry the shared steps: handOffWorkOrder and switchUser put a handed-off form in front
 * of a second user, and finishForm closes a form and waits for its submission to sync.
 */
package com.evribex.jobs;

import static com.evribex.jobs.HistoryTaskJobsTest.tap;
import static com.evribex.jobs.HistoryTaskJobsTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.recyclerview.widget.RecyclerView;

import com.evribex.JobTestBase;
import com.evribex.R;
import com.evribex.view.activity.BaseActivity;
import com.evribex.view.activity.CanvasSheetActivity;
import com.evribex.view.activity.DisplayDepartmentListActivity;
import com.evribex.view.activity.DisplayFollowUpFormActivity;
import com.evribex.view.activity.DisplayUserListActivity;
import com.evribex.view.activity.FollowUpListActivity;
import com.evribex.view.activity.FollowUpTypeListActivity;
import com.evribex.view.activity.FormManagerActivity;
import com.evribex.view.activity.LoginActivity;
import com.evribex.view.activity.SubmissionCompletionActivity;
import com.evribex.view.fragment.ProgressDialogFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.w3c.dom.Element;

/** Workflow hand-off, rejection, reassignment, the hand-off status history and follow-ups. */
public class WorkflowJobsTest extends JobTestBase {

    /**
     * A hand-off must show up on the server at once, because Dana's submit syncs, and then reach
     * Bob through his own sync after he signs in on the same device.
     */
    @Test
    public void handOffGoesToTheChosenUserAndArrivesWithHisNextSync() {
        LoginActivity login = launch();
        BaseActivity dana = handOffWorkOrder(login, "Fix the gate");
        // The hand-off is looked up by its recipient, and its GUID links it to the submission,
        // whose Assignee must name that same recipient.
        Element handoff = server.store().find("Handoffs", "To", "1002");
        assertEquals("1001", handoff.getAttribute("From"));
        assertEquals("1002", server.store().find("Submissions", "GUID", handoff.getAttribute("GUID")).getAttribute("Assignee"));

        // Bob can sign in only after switchUser has cleared Dana's local data, so anything he sees
        // must have come from the server.
        BaseActivity bob = switchUser(dana, login, "bob@example.com", "bobpass1");
        View apps = bob.findViewById(R.id.appsNavHost);
        // Tapping the exact label "1 task due now" requires the tile to count exactly one due
        // task.
        tap(apps, "1 task due now");
        tap(apps, "Fix the gate");
        // Field 201 of the first sheet must still hold Dana's text, which shows the submission's
        // data travelled with the hand-off.
        CanvasSheetActivity sheet = startNext(openFromTasks(bob));
        assertEquals("Fix the gate", ((EditText) sheet.findFieldForEntryID("201").getFieldView()).getText().toString());
    }

    /**
     * A rejection is stored as a new hand-off in the opposite direction, not as a change to the
     * first one.
     */
    @Test
    public void rejectedHandOffGoesBackToTheSenderWithTheNote() {
        LoginActivity login = launch();
        BaseActivity bob = switchUser(handOffWorkOrder(login, "Fix the gate"), login, "bob@example.com", "bobpass1");
        View apps = bob.findViewById(R.id.appsNavHost);
        tap(apps, "1 task due now");
        tap(apps, "Fix the gate");
        FormManagerActivity formManager = openFromTasks(bob);
        CanvasSheetActivity sheet = startNext(formManager);

        // Reject opens a dialog whose field takes the note, and its Reject button confirms it.
        pickFromActionBar(sheet, R.id.reject);
        Dialog note = ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.field)).setText("Wrong gate");
        dialogButton("Reject");
        // Nothing reaches the server until the form closes and finishForm has synced it.
        finishForm(bob, formManager, sheet);

        // The rejection goes back to 1001, the From of the original hand-off, and carries the
        // Rejected flag and the typed note.
        Element back = server.store().find("Handoffs", "To", "1001");
        assertEquals("1002", back.getAttribute("From"));
        assertEquals("true", back.getAttribute("Rejected"));
        assertEquals("Wrong gate", back.getAttribute("Note"));
    }

    /**
     * Reassign walks through departments and then users, while unassign stops at departments; both
     * submissions are named in a popup so they can be told apart at the end.
     */
    @Test
    public void reassignAndUnassignGoThroughTheDepartmentAndUserLists() {
        BaseActivity fay = signIn(launch(), "fay@example.com", "fay12345");

        FormManagerActivity formManager = openApp(fay, "Repair Job");
        CanvasSheetActivity sheet = startNext(formManager);
        // Reassign first asks for a description, and that name is what submissionNamed matches
        // later.
        pickFromActionBar(sheet, R.id.reassign);
        nameAndConfirm("Leaking tap", "Reassign");
        // The department list is not started at once after the confirm, so the test polls until an
        // activity start is queued before taking it.
        waitFor("the department list", () -> shadowOf(sheet).peekNextStartedActivity() != null);
        DisplayDepartmentListActivity departments = startNext(sheet);
        tapRow(departments.findViewById(R.id.recyclerView), "North");
        DisplayUserListActivity users = startNext(departments);
        tapRow(users.findViewById(R.id.recyclerView), "Gus Gauge");
        dialogButton("Reassign");
        // Results go back innermost first: the user list to the departments, then the departments
        // to the sheet, just as each screen returns to the one that started it.
        deliverResult(departments, users);
        deliverResult(sheet, departments);
        finishForm(fay, formManager, sheet);

        // one submission waits for upload: the app's row now offers its choices in the bottom sheet
        tapRow(fay.findViewById(R.id.app_list_recycler), "Repair Job");
        fay.findViewById(R.id.fillOut).performClick();
        formManager = startNext(fay);
        // The main screen is paused by hand here, as openApp would do, because fillOut starts the
        // form manager by another route.
        controllerOf(fay).pause();
        CanvasSheetActivity second = startNext(formManager);
        pickFromActionBar(second, R.id.unassign);
        nameAndConfirm("Broken hinge", "Unassign");
        // Unlike reassign, unassign shows the department list without a wait and without a user
        // list.
        departments = startNext(second);
        tapRow(departments.findViewById(R.id.recyclerView), "South");
        dialogButton("Unassign");
        deliverResult(second, departments);
        finishForm(fay, formManager, second);

        Element reassigned = submissionNamed("Leaking tap"), unassigned = submissionNamed("Broken hinge");
        // The reassigned submission's Assignee and the To of its hand-off must agree; for the
        // unassigned one the test checks only that a Tasks entry exists under its GUID.
        assertEquals("1162", reassigned.getAttribute("Assignee"));
        assertEquals("1162", server.store().find("Handoffs", "GUID", reassigned.getAttribute("GUID")).getAttribute("To"));
        assertNotNull(server.store().find("Tasks", "GUID", unassigned.getAttribute("GUID")));
    }

    /**
     * Bob's hand-off status list must name the hand-off and its sender, show its flow, and open
     * the form from a row.
     */
    @Test
    public void handOffStatusListsTheHandOffShowsItsFlowAndOpensIt() {
        LoginActivity login = launch();
        BaseActivity bob = switchUser(handOffWorkOrder(login, "Fix the gate"), login, "bob@example.com", "bobpass1");
        bob.findViewById(R.id.bottomBarMore).performClick();
        idle(0);
        bob.findViewById(R.id.handoffStatusButton).performClick();
        View more = bob.findViewById(R.id.moreNavHost);
        // The status list fills asynchronously, so the test waits until the hand-off's title
        // appears in the More tab.
        waitFor("the hand-off status", () -> find(more, "Fix the gate") != null);
        assertNotNull(find(more, "From: Dana Demo"));

        // Show the flow replaces the list with the hand-off's steps, and back at 133 returns to
        // the list so the row can be tapped.
        find(more, "Show the flow").performClick();
        waitFor("the flow", () -> find(more, "Assigned to: Bob Field") != null);
        assertNotNull(find(more, "Started by: Dana Demo"));
        bob.onBackPressed();
        tap(more, "Fix the gate");
        // Opening from the status list goes through the same progress screen as opening from
        // Tasks, but the main screen is not paused here.
        ProgressDialogFragment progress = startNext(bob);
        deliverResult(bob, progress);
        FormManagerActivity formManager = startNext(bob);
        CanvasSheetActivity sheet = startNext(formManager);
        assertEquals("Fix the gate", ((EditText) sheet.findFieldForEntryID("201").getFieldView()).getText().toString());
    }

    /**
     * A follow-up is its own submission, linked to its parent by FollowUpOf and stored with the ID
     * of the type chosen from the type list.
     */
    @Test
    public void followUpIsCreatedWithItsTypeListedAndStored() {
        BaseActivity fay = signIn(launch(), "fay@example.com", "fay12345");
        FormManagerActivity formManager = openApp(fay, "Repair Job");
        CanvasSheetActivity sheet = startNext(formManager);
        // The text typed into field 117201 must become the ResultForm Description, because
        // submissionNamed finds the parent by that value at the end.
        type(sheet, "117201", "Leaking tap");

        pickFromActionBar(sheet, R.id.create_followup);
        DisplayFollowUpFormActivity followUp = startNext(sheet);
        // The type field is a tap target that opens the type list, not a text entry; the chosen
        // name is checked once the list's result has come back.
        followUp.findViewById(R.id.followup_type).findViewById(R.id.field).performClick();
        FollowUpTypeListActivity types = startNext(followUp);
        tapRow(types.findViewById(R.id.recyclerView), "Urgent");
        deliverResult(followUp, types);
        assertEquals("Urgent", ((TextView) followUp.findViewById(R.id.followup_type).findViewById(R.id.field)).getText().toString());
        type(followUp, "118201", "Replace the washer");
        followUp.findViewById(R.id.finishButton).performClick();
        deliverResult(sheet, followUp);

        pickFromActionBar(sheet, R.id.view_followup);
        FollowUpListActivity list = startNext(sheet);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        waitFor("the follow-up", () -> find(rows, "Urgent") != null);

        // Leaving the list with back still sends its result to the sheet, and the test delivers
        // that result by hand.
        list.onBackPressed();
        deliverResult(sheet, list);

        // next leaves the sheet for the completion page; finishing there and idling comes before
        // finishForm, in the same order as handOffWorkOrder.
        SubmissionCompletionActivity completion = next(formManager, sheet);
        completion.findViewById(R.id.finishButton).performClick();
        idle(0);
        finishForm(fay, formManager, completion);
        // The follow-up is found by its FollowUpOf, which must equal the parent's GUID; the type
        // picked as Urgent must be stored as FollowUpTypeID 1192.
        Element stored = server.store().find("Submissions", "FollowUpOf", submissionNamed("Leaking tap").getAttribute("GUID"));
        Element form = (Element) stored.getElementsByTagName("ResultForm").item(0);
        assertEquals("1192", form.getAttribute("FollowUpTypeID"));
    }

    // ------------------------------------------------------------------ helpers

    /** Dana fills a work order; leaving its hand-off sheet she hands it to Bob and submits (synced on submit). */
    private BaseActivity handOffWorkOrder(LoginActivity login, String work) {
        BaseActivity dana = signIn(login, "demo@example.com", "demo1234");
        FormManagerActivity formManager = openApp(dana, "Work Order");
        CanvasSheetActivity request = startNext(formManager);
        type(request, "201", work);
        // The work order has two sheets, so the second next lands on the completion page, whose
        // title must be Handoff Submission.
        CanvasSheetActivity completion = next(formManager, request);
        SubmissionCompletionActivity handoff = next(formManager, completion);
        assertEquals("Handoff Submission", ((TextView) handoff.findViewById(R.id.pageTitle)).getText().toString());
        // The test never picks a recipient: the spinner's preselected entry must already be Bob's
        // address.
        Spinner next = handoff.findViewById(R.id.handoff);
        assertTrue(next.getSelectedItem().toString().contains("bob@example.com"));
        handoff.findViewById(R.id.finishButton).performClick();
        idle(0);
        finishForm(dana, formManager, handoff);
        return dana;
    }

    /** Logs out from the More tab, clears the last user's data at the login screen and signs in. */
    private BaseActivity switchUser(BaseActivity base, LoginActivity login, String user, String password) {
        base.findViewById(R.id.bottomBarMore).performClick();
        idle(0);
        base.findViewById(R.id.logoutButton).performClick();
        idle(0);
        dialogButton("Log Out");
        // The login intent is delivered to the existing login activity through newIntent, so the
        // same instance that Dana used is the one Bob signs in on.
        Intent toLogin = shadowOf(base).getNextStartedActivity();
        controllerOf(login).pause().newIntent(toLogin).resume();
        idle(0);
        // Clearing the last user's data needs two confirmations: the Clear Data dialog, then the
        // next dialog's positive button, android.R.id.button1.
        login.findViewById(R.id.disabledEmailLayout).performClick();
        idle(0);
        dialogButton("Clear Data");
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle(0);
        return signIn(login, user, password);
    }

    /** Taps the app's row in the app list; returns the form manager it starts. */
    private FormManagerActivity openApp(BaseActivity base, String name) {
        RecyclerView list = base.findViewById(R.id.app_list_recycler);
        // The list fills after sign-in, so rows are tapped only once the adapter holds more than
        // one item.
        waitFor("the app list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        tapRow(list, name);
        FormManagerActivity formManager = startNext(base);
        controllerOf(base).pause(); // the form covers the main screen
        return formManager;
    }

    /** A row of the Tasks list was tapped: the progress screen loads it, then the form opens. */
    private FormManagerActivity openFromTasks(BaseActivity base) {
        // The progress fragment is taken as a started screen, and its result, handed back to the
        // main screen, is what starts the form manager.
        ProgressDialogFragment progress = startNext(base);
        deliverResult(base, progress);
        FormManagerActivity formManager = startNext(base);
        controllerOf(base).pause(); // the form covers the main screen
        return formManager;
    }

    /** Picks the item from the activity's own options menu, as its action bar holds it. */
    private static void pickFromActionBar(Activity activity, int id) {
        // The item is found in the menu of the window's ActionMenuView and passed straight to
        // onOptionsItemSelected; the menu includes overflow items, so items not shown on the bar
        // can be picked as well.
        ActionMenuView bar = first(activity.getWindow().getDecorView(), ActionMenuView.class);
        activity.onOptionsItemSelected(bar.getMenu().findItem(id));
        idle(0);
    }

    /** Names the submission in the popup that asks for it, and confirms with the button. */
    private static void nameAndConfirm(String name, String button) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.saveDescription)).setText(name);
        // The description goes into the latest dialog, so this must run right after the action
        // that opened it; the named button then confirms.
        dialogButton(button);
    }

    /** The sheet closed with a result for the form manager; the submission is completed and the form closes. */
    private void finishForm(BaseActivity base, FormManagerActivity formManager, Activity sheet) {
        // Order matters: the sheet's result goes to the form manager, the started service
        // completes the submission, and only once the form manager is finishing is its result
        // passed on to the main screen.
        deliverResult(formManager, sheet);
        runStartedService();
        waitFor("the form to be completed", formManager::isFinishing);
        deliverResult(base, formManager);
        controllerOf(base).resume();
        // sync on submit: the main screen syncs the completed submission at once
        runStartedService();
        // Store checks made after finishForm depend on this wait, which ends once the SyncFragment
        // has been removed.
        waitFor("the sync to end", () -> base.getSupportFragmentManager().findFragmentByTag("SyncFragment") == null);
    }

    /**
     * Matches on the Description of each submission's first ResultForm, returns the first match if
     * several share a name, and fails the test with an AssertionError when none does.
     */
    private Element submissionNamed(String name) {
        for (Element s : server.store().all("Submissions"))
            if (name.equals(((Element) s.getElementsByTagName("ResultForm").item(0)).getAttribute("Description"))) return s;
        throw new AssertionError("the server has no submission named " + name);
    }
}
