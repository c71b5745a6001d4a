/*
 * Requests, on a worker thread, the list of users the current user can reassign a form's
 * submission to. GetReassignUserListForForm fills the fields, shows a progress dialog and runs the
 * task on the thread pool. onPostExecute passes the server status to syncSuccess whether or not
 * the request succeeded, so the callback has to check the status itself.
 */
package com.evribex.tasks;

import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.evribex.helper.EvriBexProgressDialog;
import com.evribex.network.HTTPHelper;
import com.evribex.network.ResponseStatus;
import com.evribex.network.SyncItemInterface;
import com.evribex.utils.AppConfiguration;
import com.evribex.xml.CanvasXmlMessages;

/**
 * Get a list of available users in the organization that the user can submit to
 */
public class AssignmentUserListTask extends AsyncTask<SyncItemInterface, Void, ResponseStatus> {

    private SyncItemInterface syncItemInterface;
    private String formID;
    private AppCompatActivity activity;
    private AlertDialog dialog;

    @Override
    protected ResponseStatus doInBackground(SyncItemInterface... params) {

        // The username comes from AppConfiguration and the form ID from the field; the varargs
        // params are unused.
        return getUserList(AppConfiguration.getUsername(), formID);
    }

    @Override
    protected void onPostExecute(ResponseStatus status) {

        EvriBexProgressDialog.dismissProgressDialog(activity, dialog);
        // Unlike the other assignment tasks, there is no syncFailure branch here; an unsuccessful
        // status also arrives through syncSuccess.
        syncItemInterface.syncSuccess(status);

    }

    /**
     * The request ID is built from the current time in milliseconds; the error message is attached
     * to the status if the request fails.
     */
    private static ResponseStatus getUserList(String username, String formID){

        String requestID = CanvasXmlMessages.createRequestID(System.currentTimeMillis());
        String getMessage = CanvasXmlMessages.createUserListReqeust(requestID, formID);
        String errorMessage = "Downloading user list failed, please try again later.";
        return HTTPHelper.makeServerRequest(username, getMessage, errorMessage);

    }

    public static void GetReassignUserListForForm(SyncItemInterface syncItemInterface, AppCompatActivity activity, String formID){

        AssignmentUserListTask task = new AssignmentUserListTask();
        task.syncItemInterface = syncItemInterface;
        task.formID = formID;
        task.activity = activity;
        task.dialog = EvriBexProgressDialog.showProgressDialog(activity, "Requesting user list");

        // The nulls only satisfy the varargs parameter; inputs travel through the fields.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new SyncItemInterface[]{null,null} );
    }

}
