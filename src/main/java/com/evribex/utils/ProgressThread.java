/*
 * Runs one long operation on its own thread, chosen by a process code and fed by values from a
 * Bundle, then posts a single PROGRESS_RESULT message to a Handler. Each operation reports through
 * either an error string, where "" means success, or a ResponseStatus, and the two are folded into
 * a ProcessResult code plus error code and message keys. The public constructor raises the thread
 * to maximum priority and passes no handler to the operations. The factory leaves the priority
 * unchanged and gives the same handler to operations that accept one. Callers start the thread and
 * read the result Bundle in their handler.
 */
package com.evribex.utils;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evribex.error.IncorrectPasswordError;
import com.evribex.error.SyncDisconnectedError;
import com.evribex.network.HTTPRequests;
import com.evribex.network.ResponseStatus;
import com.evribex.network.SubmissionSync;
import com.evribex.view.fragment.ProcessDialogFragment;
import com.evribex.CanvasConstants;

/***
 *
 * This class is responsible to manage the long threads and all the processes involved in it in order to show the progress dialog in the mean while.
 *
 ***/
public class ProgressThread extends Thread {

    /**
     * Receives the single result message at the end of run().
     */
    private Handler handler;
    /**
     * Stays null unless the factory is used; it is passed to CHECK_UPDATES, UPLOAD, SYNC_RESTART,
     * LOGIN and PUBLISH_FORM operations.
     */
    private Handler updatableHandler = null;
    /**
     * Source of every operation argument; the key names read in run() must match what the caller
     * put in.
     */
    private Bundle params;
    private int process;
    /**
     * Set to running at the start of run() and to done after the message is sent, so the loop body
     * runs once.
     */
    private int state;

    private static final int STATE_DONE = 0;
    private static final int STATE_RUNNING = 1;

    private static final String TAG_NAME = ProgressThread.class.getSimpleName();

    /**
     * Used only by the factory; a Thread created this way keeps the priority of the thread that
     * created it.
     */
    private ProgressThread(){
    }

    public ProgressThread(int process, Handler handler, Bundle parameters) {
        super();
        this.handler = handler;
        params = parameters;
        this.process = process;
        this.setPriority(Thread.MAX_PRIORITY);
    }

    /**
     * Both handler fields point to the same handler, so progress updates and the final result go
     * to one place.
     */
    public static ProgressThread buildUpdatableProgressThread(int presentingProcess, Handler handler, Bundle parameters){
        ProgressThread instance = new ProgressThread();
        instance.handler = handler;
        instance.updatableHandler = handler;
        instance.params = parameters;
        instance.process = presentingProcess;
        return instance;
    }

    public void run() {
        state = STATE_RUNNING;
        // Empty means no failure; only the operations that return a String assign it.
        String errorMsg = "";
        // Null means the operation returns no status, which the result check treats as success.
        ResponseStatus responseStatus = null;
        while (state == STATE_RUNNING) {
            // A fresh Bundle per pass, so keys from one run never reach another message.
            Bundle b = new Bundle();

            try {
                // An unmatched process code runs nothing, leaves both defaults, and is reported as
                // TRUE.
                switch (process) {
                    case CanvasConstants.Process.CHECK_UPDATES:
                        responseStatus = ProcessDialogFragment.processGetUpdates(params.getString("Username"),
                                params.getString("Password"), true,updatableHandler);
                        break;
                    case CanvasConstants.Process.SYNC_RESTART:
                    case CanvasConstants.Process.UPLOAD:
                        responseStatus = ProcessDialogFragment.processUploadAndGetUpdates(params.getString("Username"),
                                params.getString("Password"), updatableHandler);
                        break;
                    case CanvasConstants.Process.COMPLETE_RESPONSES:
                        errorMsg = ProcessDialogFragment.processComplete(params.getString("Username"),
                                params.getString("Password"));
                        break;
                    case CanvasConstants.Process.SIGNUP:
                        responseStatus = ProcessDialogFragment.processSignup(
                                params.getString("EmailAdress"), params.getString("FirstName"),
                                params.getString("LastName"), params.getString("CompanyName"),
                                params.getString("Country"), params.getString("PhoneNumber"),
                                params.getString("Password"), params.getString("BundleID"),
                                params.getString("Industry"));
                        break;
                    case CanvasConstants.Process.SAVE_RESPONSES:
                        errorMsg = ProcessDialogFragment.processSaveForLater(params.getString("Username"),
                                params.getString("Password"));
                        // The cloud upload runs only when the local save returned no error and the
                        // setting is on; its outcome does not change errorMsg.
                        if(errorMsg.length() == 0){
							if (AppConfiguration.getSaveToCloudEnabled()){
								SubmissionSync.uploadSaveToCloudSubmissions(AppConfiguration
										.getUsername());
							}
						}
                        break;
                    case CanvasConstants.Process.COMPLETE_HANDOFF:
                        errorMsg = ProcessDialogFragment.processCompleteHandoff(params.getString("Username"),
                                params.getString("Password"));
                        break;
                    case CanvasConstants.Process.LOAD_RESPONSE:
                        errorMsg = ProcessDialogFragment.processLoadResponse(params.getString("ResponseFilename"));
                        break;
                    case CanvasConstants.Process.SEND_LOGS:
                    // Both codes run the same call; only the ProcessID in the result differs.
                    case CanvasConstants.Process.FORCE_SEND_LOGS:
                        responseStatus = ProcessDialogFragment.processSendLogs(params.getString("LogUserInput"));
                        break;
                    case CanvasConstants.Process.FEEDBACK:
                        responseStatus = HTTPRequests.feedbackResponse(params.getString("LogUserInput"));
                        break;
                    case CanvasConstants.Process.SEND_DATA:
                        responseStatus = ProcessDialogFragment.processSendDatastore();
                        break;
                    case CanvasConstants.Process.LOGIN:
                        responseStatus = ProcessDialogFragment.processLogin(params.getString("Username"),
                                params.getString("Password"),updatableHandler);
                        break;
					case CanvasConstants.Process.MIGRATE_DATA:
						errorMsg = ProcessDialogFragment.processDataMigration();
						break;
                    case CanvasConstants.Process.LOADFORMS:
                        responseStatus = ProcessDialogFragment.loadForms();
                        break;
                    case CanvasConstants.Process.DISPATCH_STATUS_UPDATE:
                        responseStatus = ProcessDialogFragment.processDispatchUpload();
                        break;
                    case CanvasConstants.Process.WORKFLOW_IMAGE_REQUEST:
                        responseStatus = ProcessDialogFragment.processWorkflowImagesRequest(params.getLong("WorkflowImage"),
                                params.getString("WorkflowImageIndexes"));
                        // On success the preview keys are added so the handler can show the image;
                        // on error the Bundle carries only the standard keys.
                        if(!TextUtils.isEmpty(responseStatus.errorMsg)){
                        } else {
                            b.putLong("ShowImagePreview", params.getLong("WorkflowImage"));
                            b.putBoolean("downloadForPreview", params.getBoolean("downloadForPreview"));
                        }
                        break;
                    case CanvasConstants.Process.SAVE_BITMAP:
                        responseStatus = ProcessDialogFragment.saveBitmap(  params.getString("Filepath"),
                                                                            (Bitmap)params.getParcelable("Bitmap"),
                                                                            params.getInt("EntryTypeID"),
                                                                            params.getInt("surfacet"),
                                                                            params.getInt("surfaceb"),
                                                                            params.getInt("surfacel"),
                                                                            params.getInt("surfacer")
                                                                        );
                        // The status info is passed back as the file path; the handler reads it
                        // under the same key.
                        b.putString("Filepath", responseStatus.getStatusInfo());
                        break;
                    case CanvasConstants.Process.EDIT_DETAILS:
                        responseStatus = ProcessDialogFragment.processSubmissionRequest(params.getString("EditFormID"), params.getString("EditSubmissionID"));
                        break;
					case CanvasConstants.Process.EDIT_AS_NEW:
						responseStatus = ProcessDialogFragment.processSubmissionRequestAsNew(params.getString("EditFormID"), params.getString("EditSubmissionID"));
						break;
                    case 28:
                        responseStatus = ProcessDialogFragment.convertToIndividualPlan(params.getString("Username"),
                                params.getString("Password"));
                        break;
                    case CanvasConstants.Process.PAYMENT_REQUEST:
                        // The form ID comes from the current form in ResponseManager, not from
                        // params.
                        responseStatus = ProcessDialogFragment.processPaymentRequest(ResponseManager.getCurrentForm().getFormID());
                        break;
					case CanvasConstants.Process.VERIFY_SSO:
						responseStatus = ProcessDialogFragment.processVerifySSOResponse(params.getString("Username"));
						// The username is stored only when the verification succeeds.
						if (responseStatus.isSuccess())
							AppConfiguration.setUsername(params.getString("Username"));
						break;
					case CanvasConstants.Process.PUBLISH_FORM:
						responseStatus = ProcessDialogFragment.processFormPublish(params.getString("FormID"), updatableHandler);
						break;
					}
                // Success needs both an empty errorMsg and a null or successful status; for
                // example, a save that returns "" gives TRUE, and a failed login status gives PWD
                // or FALSE by its error code.
                if ("".equals(errorMsg) && (responseStatus == null || responseStatus.isSuccess())) {
                    b.putInt("ProcessResult", CanvasConstants.ProgressResult.TRUE);
                } else {
                    // Only a status whose error code is the server's PASSWORD code maps to PWD;
                    // every other failure, including a non-empty errorMsg, maps to FALSE.
                    if (responseStatus != null && responseStatus.errorCode == CanvasConstants.ServerErrorCode.PASSWORD) {
                        /***
                         * SPECIFIC ERROR CODE
                         * is detected here
                         *
                         * CanvasException.CanvasErrorCode.ME_GO_BACK_TO_UI = 5001
                         *
                         */
                        b.putInt("ProcessResult", CanvasConstants.ProgressResult.PWD);
                    } else {
                        b.putInt("ProcessResult", CanvasConstants.ProgressResult.FALSE);
                    }
                }
            }
            catch(SyncDisconnectedError noNetwork){
                // A dropped connection is reported with the literal code 404 rather than a
                // ProgressResult constant.
                b.putInt("ProcessResult", 404);
            }
            catch(IncorrectPasswordError wrongPassword) {
                // A password error thrown by the operation gets the same PWD result as a PASSWORD
                // status code.
                b.putInt("ProcessResult", CanvasConstants.ProgressResult.PWD);
			}
            catch(RuntimeException ex){
                Logger.logAndPrintStackTrace(ex, TAG_NAME);
                // Reported as a failure after logging, so the handler still receives a result
                // message for this run.
                b.putInt("ProcessResult", CanvasConstants.ProgressResult.FALSE);
			}

            // These keys are always present. ProcessErrorCode is -1 unless a status gives its code.
            b.putInt("ProcessID", process);
            // errorMsg is written first and is replaced below by the status display message when a
            // status exists.
            b.putString("ProcessErrorMessage", errorMsg);
            b.putString("ProcessErrorTitle", "Error");
            b.putInt("ProcessErrorCode", -1);

            // When a status exists, its serialized copy and its error code also go to the handler,
            // replacing the -1 default.
            if (responseStatus != null) {
                b.putSerializable("responseStatus", responseStatus);
                b.putInt("ProcessErrorCode", responseStatus.errorCode);
                b.putString("ProcessErrorMessage", responseStatus.getDisplayMessage());
            }

            // The message carries what = PROGRESS_RESULT and is handled on the thread that owns
            // the handler's Looper.
            Message msg = handler.obtainMessage(CanvasConstants.PROGRESS_RESULT);
            msg.setData(b);

            handler.sendMessage(msg);

            // Setting the state here ends the loop after one pass.
            state = STATE_DONE;
        }
    }



}
