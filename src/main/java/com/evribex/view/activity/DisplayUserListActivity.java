/*
 * Lets the user pick a user to take over an assignment, optionally limited to one department, and
 * returns the choice to the caller. Intent extras supply the department, the candidate users and
 * the currently selected user ID, and the list base class builds and shows the rows. Picking a
 * user either returns at once for follow-ups or, after a confirm dialog, records a metrics event,
 * shows a toast and returns the result.
 */
package com.evribex.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.evribex.R;
import com.evribex.helper.EvriBexDialogHelper;
import com.evribex.helper.ToastHelper;
import com.evribex.model.Department;
import com.evribex.model.User;
import com.evribex.utils.CanvasMetrics;
import com.evribex.utils.ListObject;
import com.evribex.utils.ResponseManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class DisplayUserListActivity extends DisplayListActivity {
    long selectedUser = -1;
    String departmentID = "";
    String departmentName = "";
    ArrayList<User> userList = new ArrayList<>();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate because the base onCreate calls getListMaster and
        // getListSubheading, which use these fields.
        if (getIntent().getExtras() != null) {
            departmentID = getIntent().getExtras().getString("DepartmentID", "");
            departmentName = getIntent().getExtras().getString("DepartmentName", "");
            // pull values to display
            if (getIntent().getExtras().containsKey("UserList")) {
                userList = (ArrayList<User>) getIntent().getExtras().getSerializable("UserList");
            }
            selectedUser = getIntent().getLongExtra("ValueListIndex", -1);
        }
        super.onCreate(savedInstanceState);
        // scrollPosition was set by getListMaster during super.onCreate when the selected user is
        // listed; otherwise it is -1.
        recyclerView.scrollToPosition(scrollPosition);
    }

    @Override
    ArrayList<ListObject> getListMaster() {
        ArrayList<ListObject> rList = new ArrayList<>();
        ListObject selectedItem = null;

        for (User user : userList) {
            // With a department ID, a user appears once if any department matches by
            // case-insensitive ID; the break keeps a second match from adding a duplicate row. The
            // selected user is tracked only in this branch, so listing all users never highlights
            // or scrolls.
            if (!departmentID.isEmpty()) {
                // list all users with selected department
                for (Department d : user.getDepartments()) {
                    if (d._id.equalsIgnoreCase(departmentID)) {
                        rList.add(new ListObject(user.getUserID(), user.getFullName(), user.getEmailAddress()));
                        if (user.getUserID() == selectedUser) selectedItem = rList.get(rList.size() - 1);
                        break;
                    }
                }
            }
            else { // list all
                rList.add(new ListObject(user.getUserID(), user.getFullName(),user.getEmailAddress()));
            }
        }
        // Sorts by ListObject's own ordering; selectedItem is looked up after sorting, so
        // scrollPosition is its sorted index.
        Collections.sort(rList);

        // save selected scroll position
        if (selectedItem != null) {
            scrollPosition = rList.indexOf(selectedItem);
        }
        return rList;
    }

    // changes the title on the display page
    @Override
    String getListTitle() {
        return getString(R.string.assignments_reassign);
    }

    // sets the list's subheading
    @Override
    String getListSubheading() {
        // For a department name "Sales" this gives "<subheading> <from> Sales"; an empty name
        // leaves the subheading followed by a single space.
        String sDeptName = (departmentName.length() > 0 ? String.format("%s %s", getString(R.string._from), departmentName) : "");//pre-format the department name string
        return String.format("%s %s", getString(R.string.assignments_users_subheading),sDeptName);//inserts the deptname into the subheading
    }

    @Override
    void itemSelected(ListObject contentValues) {
        final String deptID = departmentID;
        final long userID = contentValues.getId();
        final String userName = contentValues.getValue();
        final String userEmail = contentValues.getSubvalue();// email address

        // if follow up, return values immediately (don't call completeAssignment())
        if (getIntent().getBooleanExtra("FollowUp", false)) {
            returnAssignee(departmentID,contentValues.getId(),contentValues.getValue(), contentValues.getSubvalue());
        }
        else {
            DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    completeAssignment(deptID, userID, userName, userEmail);
                }
            };

            // Only the dialog's OK completes the assignment, using the final copies taken above.
            EvriBexDialogHelper.promptCompleteAssignment(this, userID, departmentName, userName, okClickListener, null);
        }
    }

    private void completeAssignment(String deptID, long userID, String username, String userEmail){

        // Capturing metrics for this event
        HashMap<String,String> params = new HashMap<>(); // collect parameters for the metrics event
        params.put("SubmissionGUID", ResponseManager.getCurrentResponse().getGUID());//sending the submission GUID
        params.put("Username", username);
        params.put("UserID", String.valueOf(userID));
        CanvasMetrics.sendEventWithParameters("Reassign_Submission_Submitted", params);

        // Displaying Toast on screen
        ToastHelper.showReassignedToast(this,username);

        returnAssignee(deptID, userID, username, userEmail);
    }

    private void returnAssignee(String deptID, long userID, String username, String userEmail) {
        Intent resultIntent = new Intent();
        // The department ID comes from the argument and the name from the field; user ID, name and
        // email come from the chosen row.
        resultIntent.putExtra("DepartmentID", deptID);
        resultIntent.putExtra("DepartmentName", departmentName);
        resultIntent.putExtra("UserID", userID);
        resultIntent.putExtra("Username", username);
        resultIntent.putExtra("UserEmail", userEmail);// sending back email address of assignee
        setResult(RESULT_OK, resultIntent);
        finish();
    }
}
