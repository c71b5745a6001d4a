/*
 * Claims one available submission for the configured user on a worker thread, then parses the
 * returned response payload and lowers the stored available count by one. The static
 * claimSubmission(callback, activity, guid) entry point fills the instance fields, shows a
 * progress dialog and starts the task on the thread pool. doInBackground reads everything it needs
 * from those fields. onPostExecute dismisses the dialog first and then routes the status to the
 * callback's success or failure method.
 */
package com.evribex.tasks;

import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.evribex.helper.EvriBexProgressDialog;
import com.evribex.network.HTTPHelper;
import com.evribex.network.ResponseStatus;
import com.evribex.network.SubmissionSync;
import com.evribex.network.SyncItemInterface;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.CanvasMetrics;
import com.evribex.utils.Logger;
import com.evribex.xml.CanvasXmlMessages;

/**
 * Claims an available submission and loads its response
 */
public class AssignmentClaimSubmissionTask extends AsyncTask<SyncItemInterface, Void, ResponseStatus> {

    /**
     * Receives the final status on the UI thread; set by the static entry point before the task is
     * executed.
     */
    private SyncItemInterface syncItemInterface;
    private String submissionGUID;
    private FragmentActivity activity;
    private AlertDialog dialog;

    @Override
    protected ResponseStatus doInBackground(SyncItemInterface... params) {

        // The username comes from AppConfiguration and the GUID from the field; the varargs params
        // are never read.
        ResponseStatus status = claimSubmission(AppConfiguration.getUsername(), submissionGUID);
        if(status.isSuccess()){
            try{
                // The metrics event is sent before parsing, so it is recorded even when the parse
                // below throws.
                CanvasMetrics.sendEventWithOneParameter("Available_Task_Claimed", "SubmissionGUID", submissionGUID);

                // Parses the claim reply with the flag set to true, whereas
                // AssignmentGetSubmissionTask passes false for its own reply.
                SubmissionSync.getResponsefromSubmissionResponse(status.originalHttpResponseObject.responsePayload,true);

                // The count is stored as a string, so it is parsed, decremented and written back;
                // for example "5" becomes "4".
                int count = Integer.valueOf(AppConfiguration.getAvailableCount());
                AppConfiguration.setAvailableCount(String.valueOf(count-1));
            }catch (Exception e){
                Logger.logException(e);
                // An exception after a successful claim records code 999 and the exception message
                // on the status, which onPostExecute then checks through isSuccess.
                status.errorCode = 999;
                status.errorMsg = e.getMessage();
            }
        }
        return status;
    }

    @Override
    protected void onPostExecute(ResponseStatus status) {

        // The dialog is dismissed before either callback, so a callback that opens new UI does not
        // sit behind the progress dialog.
        EvriBexProgressDialog.dismissProgressDialog(activity, dialog);

        if(status.isSuccess())
            syncItemInterface.syncSuccess(status);
        else{
            syncItemInterface.syncFailure(status);
        }

    }

    /**
     * The request ID is derived from the current time in milliseconds, and the error text is what
     * the status carries if the request fails.
     */
    private static ResponseStatus claimSubmission(String username, String submissionGUID){

        String requestID = CanvasXmlMessages.createRequestID(System.currentTimeMillis());
        String getMessage = CanvasXmlMessages.createAvailableSubmissionClaimMessage(requestID, submissionGUID);
        String errorMessage = "Downloading submission failed, please try again later.";
        return HTTPHelper.makeServerRequest(username, getMessage, errorMessage);

    }

    public static void claimSubmission(SyncItemInterface syncItemInterface, FragmentActivity activity, String submissionGUID){

        AssignmentClaimSubmissionTask task = new AssignmentClaimSubmissionTask();
        task.syncItemInterface = syncItemInterface;
        task.submissionGUID = submissionGUID;
        task.activity = activity;
        task.dialog = EvriBexProgressDialog.showProgressDialog(activity, "Requesting submission details");

        // The two nulls only fill the varargs slot; all inputs were already copied into fields
        // above.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new SyncItemInterface[]{null,null} );
    }

}
