/*
 * Runs a manual sync inside a full-screen dialog and shows each step's progress and the final
 * outcome. performSync checks for a data connection, cancels the scheduled auto-upload job, resets
 * the step list, shows the syncing header and starts SubmissionCompletionService with a
 * CompletionReceiver. When the receiver fires, a new thread runs the upload, with or without
 * fetching updates, and posts step ids to SyncStatusHandler, which moves the in-progress mark down
 * the list. The outcome is then handled on the UI thread: syncResult marks the last step, and a
 * success finishes the host activity while a failure shows the error header. syncStepIndex,
 * responseStatus and syncHandler are static, so every instance shares them, and a 5100 result
 * opens a freemium prompt whose choices can convert the plan and sync again.
 */
package com.evribex.view.fragment;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.github.silvestrpredko.dotprogressbar.DotProgressBar;
import com.evribex.R;
import com.evribex.helper.DataStoreHelper;
import com.evribex.helper.DateTimeHelper;
import com.evribex.helper.EvriBexDialogHelper;
import com.evribex.helper.UIHelper;
import com.evribex.model.AppEnvironment;
import com.evribex.model.CompletionReceiver;
import com.evribex.model.Expired;
import com.evribex.network.HTTPHelper;
import com.evribex.network.ResponseStatus;
import com.evribex.presenter.SyncAdapter;
import com.evribex.service.AutoUploadService;
import com.evribex.service.SubmissionCompletionService;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.CanvasMetrics;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.Logger;
import com.evribex.utils.SyncLock;
import com.evribex.view.activity.BaseActivity;

import java.util.Calendar;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import com.evribex.CanvasConstants;

/**
 * The dialog stays non-cancelable and has no close button while a sync runs; only a failure makes
 * it cancelable and shows the close button again.
 */
public class SyncFragmentDashboard extends DialogFragment {

    private static final String TAG = SyncFragmentDashboard.class.getSimpleName();
    /**
     * Found in onViewCreated under R.id.sync_list in the view that onCreateView returned, so it is
     * the same ListView as bottomSyncList. SyncStatusHandler and the static setListItem helpers
     * receive it.
     */
    ListView list;
    /**
     * Index of the step that is currently marked in progress. It is static so the static handler
     * can read and advance it. performSync resets it to 0, and syncResult marks this index as
     * success or failure at the end.
     */
    static int syncStepIndex = 0;
    /**
     * Outcome of the latest sync. The worker thread writes it and the UI-thread block reads it
     * afterwards. Being static, it is shared by all instances, and it starts as a status built
     * from an empty string.
     */
    static ResponseStatus responseStatus = new ResponseStatus("");
    /**
     * A new receiver is built for each sync that starts and is handed to the service in the
     * intent. Its callback is what starts the worker thread.
     */
    public CompletionReceiver receiver;
    /**
     * Created in performSync on the thread that calls it, which is the main thread for every call
     * made here, so step updates reach the list on that thread.
     */
    static Handler syncHandler;
    /**
     * performSync and onDestroy pass this runnable to removeCallbacks on syncHandler.
     */
    private Runnable syncRunnable;
    /**
     * Stops a second sync from starting. performSync sets it to true before the service starts,
     * and the worker thread sets it back to false once the upload call returns or throws.
     */
    public boolean isSyncing = false;

    private boolean _returnToMyApps;

    /**
     * Cached root view. When it is set, onCreateView returns it unchanged, so the inflated layout
     * and its listeners are reused on a recreate.
     */
    View mainView;
    /**
     * Only one of the three header states is made visible at a time, by swapTopToSyncing or
     * swapTopToError.
     */
    View topSyncing;
    View topNormal;
    View topError;
    View bottomSyncList;
    View closeButton;
    /**
     * Kept in fields so onPause can dismiss a freemium prompt that is still showing.
     */
    private AlertDialog.Builder alertBuilder;
    private AlertDialog alertDialog;

    /**
     * The fragment framework needs this empty public constructor to recreate the fragment.
     */
    public SyncFragmentDashboard() {

    }

    /**
     * A sync starts as soon as the view exists, so opening the dialog begins syncing without a
     * tap. If a sync is already running, performSync still checks the connection, cancels the job
     * and sends its metric, then returns at its isSyncing check.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        list = (ListView) view.findViewById(R.id.sync_list);
        performSync();
    }

    /**
     * Inflates the layout once and caches it in mainView. Any later call returns the cached view
     * early and skips the listener and progress-bar setup below, which are already attached to it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setCancelable(false);

        View view = null;
        if (mainView != null){
            return mainView; //returns the actual view in the event this actualy fragment is re-created by states
        }else{
            view = inflater.inflate(R.layout.sync, null);
            mainView = view;
        }

        topError = view.findViewById(R.id.syncLayoutError);
        topSyncing = view.findViewById(R.id.syncLayoutSyncing);
        topNormal = view.findViewById(R.id.syncLayoutNormal);
        closeButton = view.findViewById(R.id.closeDialog); //X button
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the whole host activity rather than only dismissing this dialog.
                getActivity().finish(); //close
            }
        });
        // The normal and the error header each hold their own syncButton. Both buttons share one
        // listener, which calls performSync with returnToMyApps false.
        topNormal.findViewById(R.id.syncButton).setOnClickListener(listener);
        topError.findViewById(R.id.syncButton).setOnClickListener(listener);

        DotProgressBar dotProgressBar = (DotProgressBar) topSyncing.findViewById(R.id.dot_progress_bar);

        dotProgressBar.setAnimationTime(125);
        // 0xffffffff is opaque white in ARGB, so the dots fade from a light gray to white.
        dotProgressBar.setEndColor(0xffffffff);
        dotProgressBar.setStartColor(getResources().getColor(R.color.lightLightLightGray));
        bottomSyncList = view.findViewById(R.id.sync_list);


        return view;  //view will only be recreated when mainView is null.
    }

    /**
     * Refreshes the last-synced label each time the dialog returns to the foreground. When no last
     * login is stored, getLastSynced returns an empty string and the label is cleared.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The lookup is null-checked because the label is optional in the layout.
        if ((TextView) mainView.findViewById(R.id.lastSyncText) != null) {
            ((TextView) mainView.findViewById(R.id.lastSyncText)).setText(getLastSynced());
        }
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            performSync();
        }
    };

    /**
     * Only pending callbacks are removed. A worker thread that has already started keeps running,
     * and its UI-thread block checks getActivity before it touches the screen.
     */
    @Override
    public void onDestroy() {
        if (syncHandler != null) {
            syncHandler.removeCallbacks(syncRunnable);
        }
        super.onDestroy();
    }

    /**
     * Hiding the close button, together with the non-cancelable dialog, keeps the user on this
     * screen while the sync runs.
     */
    public void swapTopToSyncing() {
        topSyncing.setVisibility(View.VISIBLE);
        topError.setVisibility(View.GONE);
        topNormal.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
    }

    /**
     * Shows the close button and makes the dialog cancelable again, so the user can leave after a
     * failure.
     */
    public void swapTopToError() {
        topSyncing.setVisibility(View.GONE);
        topNormal.setVisibility(View.GONE);
        topError.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        setCancelable(true);
    }

    /**
     * Sets a new SyncAdapter on every sync, so the marks from an earlier run are replaced.
     * setAllToDefault is called after setAdapter.
     */
    public void initBottomList() {
        ListView list = (ListView) bottomSyncList;
        SyncAdapter adapter = new SyncAdapter(getActivity());
        list.setAdapter(adapter);
        adapter.setAllToDefault();
    }

    /**
     * The stored last-login value is read as epoch milliseconds in text form and formatted by
     * DateTimeHelper. An empty value gives an empty string, and a non-numeric value makes
     * Long.parseLong throw NumberFormatException.
     */
    public String getLastSynced() {
        String lastLogin = "";
        Calendar cal = Calendar.getInstance();

        lastLogin = AppConfiguration.getLastLogin();
        if (CanvasUtils.isEmpty(lastLogin)) {
            return "";
        }

        cal.setTimeInMillis(Long.parseLong(lastLogin));

        return DateTimeHelper.getWhenFormattedDateString(cal.getTime(), getContext());
    }

    /**
     * Default entry point, used by onViewCreated, both sync buttons and the re-syncs after a plan
     * change or a missing freemium record.
     */
    public void performSync() {
        performSync(false);
    }

    /**
     * Steps run in this order: connection check, job cancel, metric, guard, then UI reset, then
     * starting the service. Only the final callback from the service starts the actual upload.
     */
    public void performSync(boolean returnToMyApps) {

        // With no data connection it returns silently: the header, the list and isSyncing are left
        // unchanged, and no message appears.
        if (!HTTPHelper.DataConnectionExists(getActivity())) {
            return;
        }

        // cancel the scheduled auto-upload job
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(getActivity()));
        // Cancels the job tagged AutoUploadService.TAG so that it does not upload alongside this
        // manual sync.
        dispatcher.cancel(AutoUploadService.TAG);

        HashMap<String, String> eventValues = new HashMap<>();
        eventValues.put("How", "Button");
        // Sent on every call that has a connection, including one that the isSyncing guard then
        // rejects.
        CanvasMetrics.sendEventWithParameters("Sync_Started", eventValues);

        // Stored before the guard, so a rejected call still overwrites the value.
        _returnToMyApps = returnToMyApps;

        if (isSyncing) {
            return;
        }

        initBottomList();

        swapTopToSyncing();
        // The screen is kept on until the UI-thread block clears the flag, which only happens
        // while the activity is still alive.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //lock screen orientation so the screen does not rotate mid-sync.
        UIHelper.lockScreenOrientation(getActivity());



        // The index starts at 0, so the first progress message marks row 0 as success. Example
        // with steps A, B and C: a message for B puts B in progress, marks A (index 0) as success
        // and sets the index to 1.
        syncStepIndex = 0;
        isSyncing = true;

        // Removes pending callbacks from the old handler before a new one replaces it.
        if (syncHandler != null) {
            syncHandler.removeCallbacks(syncRunnable);
        }

        syncHandler = new SyncStatusHandler(getActivity(), list);

        // Taken while the fragment is attached: the sync may end after its screen has gone.
        final Activity act = getActivity();

        // Built with a Handler on the calling thread, which is where the receiver's callbacks are
        // handed in.
        receiver = new CompletionReceiver(new Handler());
        receiver.setReceiver(new CompletionReceiver.Receiver() {
            @Override
            public void onReceiveResult(int resultCode, final Bundle resultData) {

                syncRunnable = new Runnable() {

                    @Override
                    public void run() {
                        try {

                            // Both upload calls receive syncHandler, which lets them post step
                            // progress while they run.
                            if (AppConfiguration.isAutoRestartEnabled()) {
                                //Skip data download. We will get data download after restart.
                                responseStatus = ProcessDialogFragment.processUploadOnly(AppConfiguration.getUsername(), AppConfiguration.getUserPassword(), true, syncHandler);
                            } else {

                                // regular sync
                                responseStatus = ProcessDialogFragment.processUploadAndGetUpdates(AppConfiguration.getUsername(), AppConfiguration.getUserPassword(), syncHandler);
                            }


                        } catch (Exception e) {
                            // Any exception turns into a failed status. Its message becomes the
                            // error text, and an empty or missing message is replaced with
                            // "error", so the UI block still treats the result as a failure.
                            responseStatus = new ResponseStatus(e.getMessage());
                            if (TextUtils.isEmpty(responseStatus.errorMsg)) {
                                responseStatus.errorMsg = "error";
                            }
                            Logger.logAndPrintStackTrace(e, TAG);
                        }
                        // Cleared on the worker thread, before the result is shown, so a new sync
                        // can be started from this point on.
                        isSyncing = false;

                        // Uses the activity captured in performSync because getActivity may
                        // already return null by the time this runs.
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // The lock is released whether or not the screen still exists.
                                SyncLock.getInstance().releaseLock(SyncLock.LockReason.manualSync);

                                // Result handling only runs while the fragment is attached and its
                                // activity is neither finishing nor destroyed; otherwise only the
                                // lock release above takes effect.
                                if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {

                                    // allow screen to go back to normal timeout
                                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    // Success means errorMsg is empty. A 5100 result is forced to
                                    // fail here, even after handleFreemium has run. A 9001 result
                                    // is forced to succeed, as syncResult marks it.
                                    boolean isSuccessfulSync = TextUtils.isEmpty(responseStatus.errorMsg);

                                    // 5100: usage over the freemium limit
                                    if (responseStatus.errorCode == 5100) {
                                        handleFreemium();
                                        isSuccessfulSync = false;
                                    }
                                    // 9001: the sync went through and a newer app version is available
                                    if (responseStatus.errorCode == CanvasConstants.ServerErrorCode.UPGRADE_NEEDED) {
                                        isSuccessfulSync = true;
                                    }
                                    syncResult(responseStatus);// show the error or success state depending on the status.
                                    // On success, the auto-sync count is cleared, both auto-upload
                                    // notifications are cancelled, and a sticky DismissSyncEvent
                                    // is posted, which a subscriber that registers later still
                                    // receives. The activity then finishes with RESULT_OK.
                                    if (isSuccessfulSync) {
                                        AppConfiguration.setAutoSyncCount("");
                                        AppConfiguration.saveConfigNoReload();
                                        NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                                        manager.cancel(AutoUploadService.autoUploadNotificationID);
                                        manager.cancel(AutoUploadService.autoUploadNotificationErrorID);
                                        EventBus.getDefault().postSticky(new BaseActivity.DismissSyncEvent());
                                        getActivity().setResult(Activity.RESULT_OK);
                                        getActivity().finish();
                                    }
                                    // Runs for success and failure alike; on success it comes
                                    // after finish() has been requested.
                                    EvriBexDialogHelper.showAfterSyncDialog(getContext());
                                }

                            }
                        });
                    }
                };

                // Runs on a new plain thread rather than being posted to syncHandler.
                Thread newThread = new Thread(syncRunnable);
                newThread.start();
            }
        });

        // The service gets empty "saved" and "formid" extras, the concealed directory and the
        // receiver. The upload itself only begins once the receiver's callback fires.
        Logger.logAlways("Starting subCompletion from Syncview", SubmissionCompletionService.TAG);

        //Filter intent with just a message.
        Intent intent = new Intent(getActivity(), SubmissionCompletionService.class);
        intent.putExtra("saved", "");
        intent.putExtra("formid", "");
        intent.putExtra("directory", AppEnvironment.getInstance().getConcealedDirectory());
        intent.putExtra("receiver", receiver);

        getActivity().startService(intent);
    }

    /**
     * Three cases, checked in order. An empty errorMsg counts as success: it sends the metric and
     * deletes images. An UPGRADE_NEEDED code with a message marks success without the metric or
     * the deletions. Anything else marks the current step as failed and shows the error header. An
     * UPGRADE_NEEDED status with an empty message therefore takes the first case.
     */
    public void syncResult(ResponseStatus statusMsg) {
        if (TextUtils.isEmpty(statusMsg.errorMsg)) {
            CanvasMetrics.sendEvent("Sync_Successful");
            setListItemToSuccess(list, syncStepIndex);
            DataStoreHelper.performImageDeletions(getActivity());
            AppConfiguration.setAutoSyncResult("");  //Sync was successful, clear out any message when opening app
            AppConfiguration.saveConfigNoReload();
        } else if (statusMsg.errorCode == CanvasConstants.ServerErrorCode.UPGRADE_NEEDED) {
            setListItemToSuccess(list, syncStepIndex);
            AppConfiguration.setAutoSyncResult(""); //Sync was successful, clear out any message when opening app
            AppConfiguration.saveConfigNoReload();
        } else {
            CanvasMetrics.sendEvent("Sync_Failed");
            setListItemToFail(list, syncStepIndex);
            // For 5100, handleFreemium has already run, so its prompt takes the place of this
            // message.
            if (statusMsg.errorCode != 5100) {
                //the freemium prompt is shown instead of the message
                EvriBexDialogHelper.showDismissableMessage(getActivity(), statusMsg.errorTitle, statusMsg.errorMsg);
            }
            swapTopToError();
            setCancelable(true);
        }
    }

    /**
     * All three helpers ignore a null list. They cast the adapter to SyncAdapter, which
     * initBottomList sets before any progress arrives.
     */
    public static void setListItemToInProgress(ListView list, int index) {
        if (list != null) {
            ((SyncAdapter) list.getAdapter()).setToInProgress(index);
        }
    }

    public static void setListItemToFail(ListView list, int index) {
        if (list != null) {
            ((SyncAdapter) list.getAdapter()).setToFail(index);
        }
    }

    public static void setListItemToSuccess(ListView list, int index) {
        if (list != null) {
            ((SyncAdapter) list.getAdapter()).setToSuccess(index);
        }
    }

    /**
     * Sets the requested orientation back to unspecified, which undoes the lock taken in
     * performSync.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() != null) {
            Activity parentActivity = getActivity();
            parentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Being static, the handler holds no reference to the fragment and receives the activity and
     * list directly. It turns progress messages into row states and advances the shared
     * syncStepIndex.
     */
    static class SyncStatusHandler extends Handler {
        ListView list;
        Activity act;


        SyncStatusHandler(Activity act, ListView list) {
            this.act = act;
            this.list = list;
        }

        @Override
        public void handleMessage(Message msg) {
            // progress message carrying the string id of the current sync step
            if (msg.what == CanvasConstants.UPDATE_PROGRESS_MESSAGE) {
                // msg.obj must be an Integer string resource id. This cast and the getString call
                // run outside the try.
                Integer id = (Integer) msg.obj;
                String message = list.getContext().getString(id);

                // A step is found by comparing the resolved text with each step's text. A message
                // that matches no step leaves newIndex at -1 and is ignored.
                String[] syncSteps = SyncAdapter.getSyncSteps(act);
                int newIndex = -1;

                for (int i = 0; i < syncSteps.length; i++) {
                    if (syncSteps[i].equals(message)) {
                        newIndex = i;
                        break;
                    }
                }

                if (newIndex >= 0) {
                    try {
                        setListItemToInProgress(list, newIndex);

                        // A msg_req_user step moves the in-progress mark without marking the
                        // previous row as success.
                        if (id != R.string.msg_req_user) {
                            setListItemToSuccess(list, syncStepIndex);
                        }

                        syncStepIndex = newIndex;

                    } catch (Exception e) {
                        // If something throws before syncStepIndex is assigned, the index keeps
                        // its old value and the failure is only logged.
                        Logger.logAlways("Sync progress issue.  New Index: " + newIndex, "Sync progress issue");
                        Logger.logException(e);
                    }
                }
            }
        }
    }

    /**
     * Makes the network call on a background thread. On success it turns workflow off, saves the
     * config and syncs again on the UI thread. On failure nothing is shown.
     */
    private void handleConversionToIndividualPlan() {
        Thread conversionThread = new Thread(() -> {
            ResponseStatus conversionToIndividualPlanStatus = ProcessDialogFragment.convertToIndividualPlan(AppConfiguration.getUsername(),
                    AppConfiguration.getUserPassword());
            if (conversionToIndividualPlanStatus.isSuccess()) {
                AppConfiguration.setWorkflowEnabled(false);
                AppConfiguration.saveConfigNoReload();
                getActivity().runOnUiThread(() -> {
                    // sync again after the plan change
                    performSync();
                });
            }
        });
        conversionThread.start();
    }

    /**
     * Called on the UI thread after a 5100 result. With no expired data it starts a new sync
     * straight away; isSyncing is already false at that point. Otherwise the trial state picks one
     * of five prompts, and any other state shows nothing.
     */
    private void handleFreemium() {
        Expired expiredData = ProcessDialogFragment.getExpiredData();
        if (expiredData != null) {
            Log.i(TAG, "List size is: " + expiredData.getExpiredFeatureDescriptions().size());
            alertBuilder = new AlertDialog.Builder(getActivity());

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A single inflated layout serves as the view of whichever prompt is built.
            View layout = inflater.inflate(R.layout.fragment_freemium_prompt, null);
            Log.i(TAG, "In processFreemium displaying dialog");
            TextView blurb = layout.findViewById(R.id.freemiumBlurb);
            ImageView image = layout.findViewById(R.id.freemiumImageView);
            int trialExpriedState = CanvasUtils.getExpiredTrialState(expiredData);
            // each trial state shows its own prompt
            switch (trialExpriedState) {
                // State 0: the positive button converts the plan and the negative button opens the
                // help article.
                case 0:
                    blurb.setText(getResources().getString(R.string.freemium_not_losing_users_or_features));
                    image.setImageResource(R.drawable.losing_userfeat_star);
                    alertBuilder.setView(layout)
                            .setPositiveButton(R.string.freemium_got_it, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CanvasMetrics.sendAnalyticsForFreemium(getResources().getString(R.string.freemium_got_it), expiredData);
                                    handleConversionToIndividualPlan();
                                }
                            }).setNegativeButton(R.string.freemium_learn_more, new DialogInterface.OnClickListener() {
                        @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CanvasMetrics.sendAnalyticsForFreemium(getResources().getString(R.string.freemium_learn_more), expiredData);
                                    // Opens the help article in whatever app handles ACTION_VIEW
                                    // for the link.
                                    Intent startHelp = new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.example/hc/en-us/articles/individual-plan"));
                                    startActivity(startHelp);
                        }
                    });
                    // Kept in alertDialog so that onPause can close it.
                    alertDialog = alertBuilder.create();
                    alertDialog.show();
                    break;

                // States 1 to 3 share the same buttons: learn more, continue for free (which
                // converts the plan) and cancel. States 1 and 3 also list the lost features in the
                // text.
                case 1:
                    String lostFeatureText = CanvasUtils.getFormattedFeatures(expiredData.getExpiredFeatureDescriptions());
                    blurb.setText(getResources().getString(R.string.freemium_not_losing_users_losing_features_admin, lostFeatureText));
                    image.setImageResource(R.drawable.losingfeat_car);
                    alertBuilder.setView(layout)
                            .setPositiveButton(R.string.freemium_learn_more, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CanvasMetrics.sendAnalyticsForFreemium(getResources().getString(R.string.freemium_learn_more), expiredData);
                                    Intent startHelp = new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.example/hc/en-us/articles/individual-plan"));
                                    startActivity(startHelp);
                                }
                            }).setNegativeButton(R.string.freemium_continue_for_free, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CanvasMetrics.sendAnalyticsForFreemium(getResources().getString(R.string.freemium_continue_for_free), expiredData);
                            handleConversionToIndividualPlan();
                        }
                    }).setNeutralButton(R.string.freemium_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CanvasMetrics.sendAnalyticsForFreemium(getResources().getString(R.string.freemium_cancel), expiredData);
                            dialog.dismiss();
                        }
                    });
                    alertDialog = alertBuilder.create();
                    alertDialog.show();
                    break;

                case 2:
                    blurb.setText(getResources().getString(R.string.freemium_losing_users_not_losing_features_admin));
                    image.setImageResource(R.drawable.losing_users_plant);
                    alertBuilder.setView(layout)
                            .setPositiveButton(R.string.freemium_learn_more, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CanvasMetrics.sendAnalyticsForFreemium(getResources().getString(R.string.freemium_learn_more), expiredData);
                                    Intent startHelp = new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.example/hc/en-us/articles/individual-plan"));
                                    startActivity(startHelp);
                                }
                            }).setNegativeButton(R.string.freemium_continue_for_free, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CanvasMetrics.sendAnalyticsForFreemium(getResources().getString(R.string.freemium_continue_for_free), expiredData);
                            handleConversionToIndividualPlan();
                        }
                    }).setNeutralButton(R.string.freemium_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CanvasMetrics.sendAnalyticsForFreemium(getResources().getString(R.string.freemium_cancel), expiredData);
                            dialog.dismiss();
                        }
                    });
                    alertDialog = alertBuilder.create();
                    alertDialog.show();
                    break;

                case 3:
                    String featureText = CanvasUtils.getFormattedFeatures(expiredData.getExpiredFeatureDescriptions());
                    blurb.setText(getResources().getString(R.string.freemium_losing_users_losing_features_admin, featureText));
                    image.setImageResource(R.drawable.losing_users_plant);
                    alertBuilder.setView(layout)
                            .setPositiveButton(R.string.freemium_learn_more, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CanvasMetrics.sendAnalyticsForFreemium(getResources().getString(R.string.freemium_learn_more), expiredData);
                                    Intent startHelp = new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.example/hc/en-us/articles/individual-plan"));
                                    startActivity(startHelp);
                                }
                            }).setNegativeButton(R.string.freemium_continue_for_free, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CanvasMetrics.sendAnalyticsForFreemium(getResources().getString(R.string.freemium_continue_for_free), expiredData);
                            handleConversionToIndividualPlan();
                        }
                    }).setNeutralButton(R.string.freemium_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CanvasMetrics.sendAnalyticsForFreemium(getResources().getString(R.string.freemium_cancel), expiredData);
                            dialog.dismiss();
                        }
                    });
                    alertDialog = alertBuilder.create();
                    alertDialog.show();
                    break;

                // State 4 shows the admin name and has a single OK button, with no conversion or
                // help link.
                case 4:
                    blurb.setText(getResources().getString(R.string.freemium_non_admin, expiredData.getAdminName()));
                    image.setImageResource(R.drawable.losing_users_sad);
                    alertBuilder.setView(layout)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CanvasMetrics.sendAnalyticsForFreemium(getResources().getString(R.string.ok), expiredData);
                                    dialog.dismiss();
                                }
                            });
                    alertDialog = alertBuilder.create();
                    alertDialog.show();
                    break;

                // An unlisted state shows no prompt and does not start a new sync.
                default:
                    break;
            }
        } else {
            // no expired data, sync again
            performSync();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the style applies when the dialog is created.
        int style = DialogFragment.STYLE_NO_FRAME;
        setStyle(style, R.style.AppCompatWithVisibleActionBar);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        Log.i(TAG, "In onPause()");
        super.onPause();
        // A prompt that is showing on pause is closed and is not shown again on resume, so its
        // choice is lost.
        if(alertDialog != null && alertDialog.isShowing())
        {
            alertDialog.dismiss();
        }
    }
}
