/*
 * Uploads pending submissions and content in the background once a network is available, then asks
 * the server whether there is new data to fetch. startAutoUploadIfApplicable schedules this job
 * through the Firebase job dispatcher. onStartJob runs performJob on a new thread, and performJob
 * takes the shared SyncLock and calls autoUploadUpdates. It then turns the returned ResponseStatus
 * into notifications, plus an auto-sync result and count saved in AppConfiguration.
 * autoUploadUpdates uploads first, then runs a chain of server checks, each attempted only while
 * the earlier steps succeeded and found nothing new.
 */
package com.evribex.service;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.evribex.R;
import com.evribex.helper.DataStoreHelper;
import com.evribex.helper.GCNotificationHelper;
import com.evribex.model.AppEnvironment;
import com.evribex.network.HTTPHelper;
import com.evribex.network.HttpResponse;
import com.evribex.network.HttpUtils;
import com.evribex.network.ImageSync;
import com.evribex.network.ResponseStatus;
import com.evribex.network.SubmissionSync;
import com.evribex.network.WorkFlowSync;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.CanvasFieldUtils;
import com.evribex.utils.CanvasFileFilter;
import com.evribex.utils.Logger;
import com.evribex.utils.SubmissionHeader;
import com.evribex.utils.SyncLock;
import com.evribex.view.activity.BaseActivity;
import com.evribex.view.fragment.ProcessDialogFragment;
import com.evribex.xml.CanvasXmlMessages;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;

public class AutoUploadService extends JobService {
    public static String TAG = "AutoUploadService";
    /**
     * Progress and success notifications share this ID, so each replaces the previous one.
     * Failures use the separate error ID, so a later success can cancel them.
     */
    public static final int autoUploadNotificationID = 98989898;
    public static final int autoUploadNotificationErrorID = 89898989;
    /**
     * These are special errorMsg values. noConnection marks a failure while offline, and
     * hasUpdates marks a successful upload after which the server has new data. Either one can end
     * up stored as the auto-sync result.
     */
    public static final String noConnection = "connectionError";
    public static final String hasUpdates = "updates";

    public static void startAutoUploadIfApplicable(Activity activity){

        if (AppConfiguration.isSyncAutoUploadEnabled()) {
            // Scheduling is skipped while the stored auto-sync result is "error", compared
            // ignoring case.
            if(!AppConfiguration.getAutoSyncResult().equalsIgnoreCase("error")) {
                Logger.logAlways("Asking to start autoUpload service", TAG);

                FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(activity));

                // setReplaceCurrent with a fixed tag keeps one pending job however often this is
                // called. executionWindow(0, 0) asks for the job to run as soon as the network
                // constraint is met.
                Job myJob = dispatcher.newJobBuilder()
                        .setService(AutoUploadService.class) // the JobService that will be called
                        .setConstraints(Constraint.ON_ANY_NETWORK)
                        .setReplaceCurrent(true)
                        .setTag(TAG)
                        // uniquely identifies the job
                        .setTrigger(Trigger.executionWindow(0, 0))
                        .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                        // retry with exponential backoff
                        .build();
                dispatcher.mustSchedule(myJob);
            }
        }
    }


    @Override
    public boolean onStartJob(final JobParameters params) {

        Logger.logAlways("Starting autoUpload Service", TAG);


        new Thread(new Runnable() {
            public void run() {
                performJob(params);
            }
        }).start();

        // performJob calls jobFinished from its thread when it is done, so the job counts as
        // running until then.
        return true; // Answers the question: "Is there still work going on?"
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        Logger.logAlways("AutoUpload Service stopped early", TAG);
        // A job stopped before finishing is offered for rescheduling.
        return true; // Answers the question: "Should this job be retried?"
    }

    public void performJob(JobParameters params) {
        // This is the number of submissions uploaded by earlier offline attempts. It is carried
        // forward so the next success message reports the full total, and it is reset to an empty
        // string after a success or an online failure.
        int originalNumberOfResponses = CanvasFieldUtils.tryParseInt(AppConfiguration.getAutoSyncCount());
        int responseSize = DataStoreHelper.getResponseCount();
        int contentSize = DataStoreHelper.getPendingContent(responseSize);
        int saveToCloudSize = SubmissionSync.getSaveToCloudSubmissions(true).size();
        // A sync happens only if something is pending, a username is set, the last result is not
        // "error", and auto sync is set to Enable.
        boolean performSync =   (responseSize > 0 ||contentSize > 0 || saveToCloudSize > 0 ) &&
                !TextUtils.isEmpty(AppConfiguration.getUsername()) &&
                !AppConfiguration.getAutoSyncResult().equalsIgnoreCase("error") &&
                AppConfiguration.getAutoSync().equalsIgnoreCase("Enable");


        Logger.logDebug(String.format("Responses: %d, Content: %d, Save to Cloud: %d = %s", responseSize,contentSize, saveToCloudSize, String.valueOf(performSync)), TAG);

        boolean isOffline = false;

        try {
            if(performSync){
                // If the lock is not obtained, the body is skipped, and the releaseLock result in
                // the finally block still decides whether the job is rescheduled.
                if(SyncLock.getInstance().tryGetLock(SyncLock.LockReason.autoUpload)) {
                    EventBus.getDefault().postSticky(new BaseActivity.AutoUploadEvent(false, false));
                    MyFirebaseMessagingService.showNotification("Uploading " + getSubmissionText(responseSize), null, this, autoUploadNotificationID, android.R.drawable.stat_sys_upload, true);

                    ResponseStatus rs = autoUploadUpdates(AppConfiguration.getUsername(), AppConfiguration.getUserPassword(), null);
                    // The upload succeeded but the server has new data, so the user is asked to
                    // sync. Earlier error notifications are cleared, images are deleted and the
                    // carried count is reset. For example, 2 pending responses, a carried count of
                    // 3 and 1 save-to-cloud submission report "6 Submissions uploaded".
                    if (hasUpdates.equals(rs.errorMsg)) {
                        MyFirebaseMessagingService.showAutoUploadSyncNotification(getSubmissionText(responseSize + originalNumberOfResponses + saveToCloudSize) + " uploaded", getResources().getString(R.string.auto_sync_please_sync), this, autoUploadNotificationID, R.drawable.ic_check_black_24dp, false);
                        NotificationManager notificationManager =
                                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(autoUploadNotificationErrorID);
                        DataStoreHelper.performImageDeletions(getApplicationContext());
                        AppConfiguration.setAutoSyncCount("");
                    } else  if ("".equals(rs.errorMsg)) {
                        MyFirebaseMessagingService.showNotification(getSubmissionText(responseSize + originalNumberOfResponses + saveToCloudSize) + " uploaded", null, this, autoUploadNotificationID, R.drawable.ic_check_black_24dp, false);
                        NotificationManager notificationManager =
                                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(autoUploadNotificationErrorID);
                        DataStoreHelper.performImageDeletions(getApplicationContext());
                        AppConfiguration.setAutoSyncCount("");
                        EventBus.getDefault().postSticky(new BaseActivity.AutoUploadEvent(true, false));
                    } else {
                        NotificationManager notificationManager =
                                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(autoUploadNotificationID);
                        // Progress is carried forward only when the device is offline. diff counts
                        // the submissions that left both queues during this attempt. For example,
                        // 5 responses before and 2 after, with no cloud submissions, give a diff
                        // of 3, so a carried count of 1 becomes 4.
                        isOffline = !HTTPHelper.isConnected();
                        if (isOffline) {
                            rs.errorMsg = noConnection;

                            int diff = (responseSize - DataStoreHelper.getResponseCount()) +
                                    (saveToCloudSize - SubmissionSync.getSaveToCloudSubmissions(true).size());
                            if (diff > 0)
                                AppConfiguration.setAutoSyncCount(String.valueOf(originalNumberOfResponses + diff));
                        } else {
                            // After an online failure, the user is told to sync manually and the
                            // carried count is dropped.
                            MyFirebaseMessagingService.showAutoUploadSyncNotification("Auto Upload failed", "Please Sync your device.", this, autoUploadNotificationErrorID, R.drawable.ic_close_black_24dp, false);
                            AppConfiguration.setAutoSyncCount("");
                        }
                    }
                    // The stored result is hasUpdates, noConnection, another error message, or an
                    // empty string on full success. A stored "error" blocks both scheduling and
                    // later runs.
                    AppConfiguration.setAutoSyncResult(rs.errorMsg);
                    AppConfiguration.saveConfigNoReload();
                    EventBus.getDefault().postSticky(new BaseActivity.AutoUploadEvent(true, true));

                }
            }
        }catch (Exception ex){
            MyFirebaseMessagingService.showNotification("Error Finishing upload", ex.getMessage(), this);
            Logger.logException(ex);
        }finally {
            // Retry applies only when a sync was attempted: the job reschedules if releaseLock
            // reports false or the device was offline. When performSync is false, the job finishes
            // without a retry.
            boolean retry = performSync ? !SyncLock.getInstance().releaseLock(SyncLock.LockReason.autoUpload) || isOffline : false;
            Logger.logAlways("AutoUpload Service finishing, reschedule: " + retry, TAG);
            jobFinished(params, retry);
        }
    }

    /**
     * The chain runs in order: upload, images, lists, dispatch items, workflow handoffs,
     * submissions, dispatch status. It stops at the first step that fails or finds new data. After
     * the chain, rs is rebuilt from the last HTTP response if it still succeeds, and errorMsg
     * becomes hasUpdates when new data was found and that response succeeded.
     */
    public ResponseStatus autoUploadUpdates(String username, String password, Handler handler)
    {
        String  endpoint = HttpUtils.getServicesURL(username);
        // This placeholder response feeds the success checks below until the first request
        // replaces it.
        HttpResponse response = new HttpResponse("");
        ResponseStatus rs = new ResponseStatus();
        boolean noUpdates = true;

        try
        {
            rs = ProcessDialogFragment.processUploadOnly(username, password, true, handler);
            if(rs.errorMsg.length() == 0)
            {
                try
                {
                    ImageSync imagesync = new ImageSync(this, username, password);
                    response = imagesync.getImageRequestResponse();

                    // The image reply must contain Error="0" to count, and any <Image ID= entry
                    // means images are waiting, which ends the chain.
                    if(response.responsePayload == null || !response.responsePayload.contains("Error=\"0\""))
                    {
                        noUpdates = true;
                        response.manualMessage = "Error getting images";
                    }
                    else
                    {
                        noUpdates = !response.responsePayload.contains("<Image ID=");
                    }
                }
                catch (Exception ex)
                {
                    noUpdates = true;
                    response.manualMessage = "Problem starting image sync Service";
                }
            }
            else
            {
                noUpdates = true;
            }

            // Each later step sends one request to the services endpoint and treats a marker in
            // the reply as new data. The markers are <List Name for lists, <DI ID for dispatch
            // items and <Sub GUID for workflow submissions.
            if(rs.isSuccess() && response.isSuccess() && noUpdates)
            {
                String message = CanvasXmlMessages.createListUpdateMessage(CanvasXmlMessages.createRequestID(System.currentTimeMillis()), username, password);

                response = HTTPHelper.OpenHttpConnection2(endpoint, message);

                if(!response.isSuccess())
                {
                    response.manualMessage = "Error getting lists";
                }
                else
                {
                    noUpdates = !response.responsePayload.contains("<List Name");


                }
            }

            if(rs.isSuccess() && response.isSuccess() && noUpdates)
            {
                String message = CanvasXmlMessages.createDispatchUpdateMessage(CanvasXmlMessages.createRequestID(System.currentTimeMillis()));

                response = HTTPHelper.OpenHttpConnection2(endpoint, message);

                if(!response.isSuccess())
                {
                    response.manualMessage = "Dispatch request failed, please try again";
                }
                else
                {
                    noUpdates = !response.responsePayload.contains("<DI ID");


                }
            }

            if(rs.isSuccess() && response.isSuccess() && noUpdates)
            {
                ArrayList<SubmissionHeader> setupIds = WorkFlowSync.getHandoffs();
                // Handoff headers pass through a HashSet, so headers that SubmissionHeader
                // equality treats as equal are sent once.
                HashSet<SubmissionHeader> setupIdSet = new HashSet<SubmissionHeader>(setupIds);
                String message = CanvasXmlMessages.createWorkflowUpdatedSubmissionListRequestMessage(CanvasXmlMessages.createRequestID(System.currentTimeMillis()), setupIdSet);

                response = HTTPHelper.OpenHttpConnection2(HttpUtils.getServicesURL(username), message);
                if(!response.isSuccess())
                {
                    response.manualMessage = "Workflow request failed, please try again";
                }
                else
                {
                    noUpdates = !response.responsePayload.contains("<Sub GUID");
                }
            }

            if(rs.isSuccess() && response.isSuccess() && noUpdates && rs.isSuccess())
            {
                ProcessDialogFragment.sendUpdateMessage(handler, R.string.msg_req_submissions);
                // rs is replaced by the download status, so a failed download becomes the status
                // returned instead of one built from response.
                rs = SubmissionSync.downloadSubmissions(username, true);
                if(rs.isSuccess())
                {

                    noUpdates = !rs.originalHttpResponseObject.responsePayload.contains("<Sub GUID");

                }
            }

            if(rs.isSuccess() && response.isSuccess() && noUpdates)
            {
                // Every dispatch_*.dml file in the concealed directory is sorted by name, ignoring
                // case, and concatenated into one status message. Here noUpdates is true only when
                // the server replies that zero dispatch items were updated.
                File configDirectory = new File(AppEnvironment.getInstance().getConcealedDirectory());
                String[] list = configDirectory.list(new CanvasFileFilter("dispatch_", ".dml"));
                Arrays.sort(list, String.CASE_INSENSITIVE_ORDER);
                StringBuffer xmlStatusBuf = new StringBuffer();
                for(int i=0; i<list.length; i++)
                {
                    xmlStatusBuf.append(DataStoreHelper.getFileContentsAsString(AppEnvironment.getInstance().getConcealedDirectory(),  list[i], true));
                }

                String message = CanvasXmlMessages.createDispatchStatusUpdateMessage(xmlStatusBuf, CanvasXmlMessages.createRequestID(System.currentTimeMillis()));

                response = HTTPHelper.OpenHttpConnection2(endpoint, message);

                if(!response.isSuccess())
                {
                    response.manualMessage = "Dispatch status request failed, please try again";
                }
                else
                {

                    noUpdates = response.responsePayload.contains("<DIs updated=\"0\"/>");
                }
            }
        }
        catch(Exception e)
        {
            Logger.logAndPrintStackTrace(e, "AUTOUPLOADSERVICE");
            response.manualMessage = e.getMessage();
        }
        // Rebuilding rs from the last HTTP response lets the final request's outcome, including
        // any manualMessage set above, decide the returned status.
        if (rs.isSuccess())
        {
            // build the status from the last HTTP response
            rs = new ResponseStatus(response);
        }
        if(!noUpdates && response.isSuccess()){
            rs.errorMsg = hasUpdates;
        }

        // Notification setup runs after the chain whether or not its steps succeeded.
        if (AppEnvironment.getInstance().getSetupNotifications())
        {
            GCNotificationHelper.setupNotifications();
        }

        return rs;
    }


    private String getSubmissionText(int count){
        // For example, 1 gives "1 Submission", while 0 and 3 give "0 Submissions" and "3
        // Submissions".
        return String.valueOf(count) + " Submission" + (count != 1 ? "s" : "");
    }
}
