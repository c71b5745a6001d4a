/*
 * Fetches an available submission on a worker thread, and first makes sure its form definition is
 * stored locally. If Form.findForm finds no form, the form XML is downloaded, cut out of the reply
 * and written to a file, and this must succeed before the submission is requested. The parsed
 * submission becomes the current response in ResponseManager. getAvailableSubmission copies the
 * GUID and form ID from a Submission, shows a progress dialog and runs the task; onPostExecute
 * dismisses the dialog and routes the status to the callback. getAndSaveForm and getForm are
 * public so they can be used without running the task.
 */
package com.evribex.tasks;

import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.evribex.helper.DataStoreHelper;
import com.evribex.helper.EvriBexProgressDialog;
import com.evribex.model.AppEnvironment;
import com.evribex.model.Form;
import com.evribex.model.Submission;
import com.evribex.network.HTTPHelper;
import com.evribex.network.ResponseStatus;
import com.evribex.network.SubmissionSync;
import com.evribex.network.SyncItemInterface;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.Logger;
import com.evribex.utils.ResponseManager;
import com.evribex.xml.CanvasXmlMessages;

import java.io.File;

/**
 * Downloads a reassigned form for a submission
 */
public class AssignmentGetSubmissionTask extends AsyncTask<SyncItemInterface, Void, ResponseStatus> {

    private SyncItemInterface syncItemInterface;
    private String submissionGUID;
    private String formID;
    private FragmentActivity activity;
    private AlertDialog dialog;

    @Override
    protected ResponseStatus doInBackground(SyncItemInterface... params) {

        // The form step runs first, and a failed form download returns its status at once without
        // requesting the submission.
        if(Form.findForm(formID) == null){
            ResponseStatus status = getAndSaveForm(AppConfiguration.getUsername(), formID);
            if(!status.isSuccess())
                return status;
        }

        ResponseStatus status = getSubmission(AppConfiguration.getUsername(), submissionGUID);
        if(status.isSuccess()){
            try{
                // Parsing uses the false flag; the result replaces whatever response
                // ResponseManager held before.
                ResponseManager.setCurrentResponse(SubmissionSync.getResponsefromSubmissionResponse(status.originalHttpResponseObject.responsePayload,false));
            }catch (Exception e){
                Logger.logException(e);
                status.errorCode = 999;
                status.errorMsg = e.getLocalizedMessage();
            }
            // A parse that returns null without throwing still counts as a failure, so the
            // callback never sees success without a current response.
            if(status.isSuccess() && ResponseManager.getCurrentResponse() == null){
                status.errorCode = 999;
                status.errorMsg = "Error loading response.";
            }
        }
        return status;
    }

    public static ResponseStatus getAndSaveForm(String username, String formID){

        ResponseStatus status = getForm(username, formID);
        if(status.isSuccess()){
            // parseAndSaveForm logs and swallows its own errors, so looking the form up again is
            // the only way a bad payload or failed save reaches the status.
            parseAndSaveForm(status.originalHttpResponseObject.responsePayload, formID);
            if (Form.findForm(formID) == null) {
                status.errorCode = 999;
                status.errorMsg = "Unable to load form definition";
            }
        }
        return status;
    }

    private static void parseAndSaveForm(String xmlString, String formID) {

        try {
            String startStr = "<Form ";
            String endStr = "</Form>";

            // Takes the text from the first "<Form " through the end of the first "</Form>"; for
            // example "<R><Form a='1'>x</Form></R>" yields "<Form a='1'>x</Form>".
            int startIndex = xmlString.indexOf(startStr);
            int endIndex = xmlString.indexOf(endStr) + endStr.length();
            String formXML = xmlString.substring(startIndex, endIndex);

            // Any exception in this block, including bad bounds, is logged and nothing is saved,
            // so getAndSaveForm then reports "Unable to load form definition".
            if (formXML.length() == 0){
                return;
            }

            // For formID "42" the file is "form_42.fml" in the concealed directory.
            String filename = "form_" + formID + ".fml";

            String resourcesDirectory = AppEnvironment.getInstance().getConcealedDirectory();

            boolean newFile = true;
            DataStoreHelper.saveStringToFile(resourcesDirectory, filename, formXML.getBytes(), newFile);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    protected void onPostExecute(ResponseStatus status) {

        EvriBexProgressDialog.dismissProgressDialog(activity, dialog);

        if(status.isSuccess())
            syncItemInterface.syncSuccess(status);
        else{
            syncItemInterface.syncFailure(status);
        }

    }

    /**
     * Builds a time-based request ID and a submission get message; the error text is what the
     * status carries if the request fails.
     */
    private static ResponseStatus getSubmission(String username, String submissionGUID){

        String requestID = CanvasXmlMessages.createRequestID(System.currentTimeMillis());
        String getMessage = CanvasXmlMessages.createAvailableSubmissionGetMessage(requestID, submissionGUID);
        String errorMessage = "Downloading submission failed, please try again later.";
        return HTTPHelper.makeServerRequest(username, getMessage, errorMessage);

    }

    /**
     * Only downloads the form definition; callers that need it stored go through getAndSaveForm.
     */
    public static ResponseStatus getForm(String username, String formID) {

        String requestID = CanvasXmlMessages.createRequestID(System.currentTimeMillis());
        String getMessage = CanvasXmlMessages.createFormGetMessage(requestID, formID);
        String errorMessage = "Downloading form definition failed, please try again later.";
        return HTTPHelper.makeServerRequest(username, getMessage, errorMessage);
    }

    /**
     * The Submission must already carry its GUID and _formID, because both are copied here before
     * the task starts.
     */
    public static void getAvailableSubmission(SyncItemInterface syncItemInterface, FragmentActivity activity, Submission submission){

        AssignmentGetSubmissionTask task = new AssignmentGetSubmissionTask();
        task.syncItemInterface = syncItemInterface;
        task.submissionGUID = submission.getGUID();
        task.formID = submission._formID;
        task.activity = activity;
        task.dialog = EvriBexProgressDialog.showProgressDialog(activity, "Requesting submission details");

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new SyncItemInterface[]{null,null} );
    }

}
