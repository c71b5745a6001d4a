/*
 * Lists the current form's departments, sorted, for reassigning or unassigning the users passed in
 * the "UserList" extra. When that list holds only the unassign placeholder user, picking a
 * department asks for confirmation and then returns the department and user IDs at once. Otherwise
 * the choice opens DisplayUserListActivity to pick a user in that department. An OK result from
 * that screen is passed back unchanged, so the caller gets one result whichever path is taken.
 */
package com.evribex.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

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
import java.util.Vector;

public class DisplayDepartmentListActivity extends DisplayListActivity {
    /**
     * Defaults to an empty list, so isUnassign stays false when no "UserList" extra is sent.
     */
    ArrayList<User> userList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Read before super.onCreate so that any list method called from there already sees the
        // passed users.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("UserList"))
                userList = (ArrayList<User>) getIntent().getExtras().getSerializable("UserList");
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    ArrayList<ListObject> getListMaster() {
        ArrayList<ListObject> listMaster = new ArrayList<>();
        Vector<Department> departmentList = ResponseManager.getCurrentForm().getDepartments();
        for (Department department : departmentList) {
            // Each department becomes a row whose id is its _id as a Long and whose value is its
            // name, and sorting then follows ListObject's own ordering.
            ListObject listObject = new ListObject(Long.valueOf(department._id), department._name, "");
            listMaster.add(listObject);
        }

        Collections.sort(listMaster);
        return listMaster;
    }

    @Override
    String getListSubheading() {
        return getString(R.string.assignments_departments_subheading);
    }

    @Override
    String getListTitle() {
        if (isUnassign()) {
            return getString(R.string.assignments_unassign);
        }
        else {
            return getString(R.string.assignments_reassign);
        }
    }

    private boolean isUnassign() {
        // Unassign mode needs exactly one user, and that user must carry UNASSIGN_USER_ID; two
        // users, or one real user, mean reassign.
        return (userList.size() == 1 && userList.get(0).getUserID() == User.UNASSIGN_USER_ID);
    }

    @Override
    void itemSelected(ListObject item) {
        if (isUnassign()) {
            final String deptID = String.valueOf(item.getId());
            final String departmentName = item.getValue();

            // Only the confirming button is given a listener, and it completes the assignment with
            // the single user's ID.
            EvriBexDialogHelper.promptCompleteAssignment(this, userList.get(0).getUserID(), departmentName, "",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            completeAssignment(deptID, departmentName, userList.get(0).getUserID());
                        }},
                    null);
        }
        else {
            Intent intent = new Intent(this, DisplayUserListActivity.class);
            intent.putExtra("UserList", userList);
            intent.putExtra("DepartmentID", String.valueOf(item.getId()));
            intent.putExtra("DepartmentName", item.getValue());
            // The FollowUp flag is forwarded as received, defaulting to false.
            intent.putExtra("FollowUp", getIntent().getBooleanExtra("FollowUp", false));

            startActivityForResult(intent, 0);
        }
    }

    private void completeAssignment(String deptID, String departmentName, long userId) {
        // Logs the unassign event tagged with the current response GUID, then returns the
        // department name and IDs with RESULT_OK and closes.
        CanvasMetrics.sendEventWithOneParameter("Unassign_Submission_Submitted", "SubmissionGUID",
                ResponseManager.getCurrentResponse().getGUID());
        ToastHelper.showUnassignedToast(this);

        Intent data = new Intent();
        data.putExtra("DepartmentID", deptID);
        data.putExtra("DepartmentName", departmentName);
        data.putExtra("UserID", userId);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * When returning from the user list with OK, pass the result on to the caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK is -1, so at most one of these branches runs; a result code of 1 from the user
        // list also backs out of this screen.
        if (resultCode == RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
        if (resultCode == 1) {
            onBackPressed();
        }
    }
}
