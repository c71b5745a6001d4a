/*
 * Runs a sync inside a dialog and shows its progress as a list of steps. performSync checks for a
 * data connection, cancels scheduled upload jobs, puts the header into its syncing state and
 * starts SubmissionCompletionService with a CompletionReceiver. When the service replies, a new
 * thread runs either an upload-only or an upload-and-update process and passes it syncHandler, so
 * that SyncStatusHandler marks rows as in progress or done on the UI thread. The result is then
 * handled on the UI thread: syncResult marks the last step and shows any error, and a sticky event
 * asks for the dialog to be closed. The static syncHandler, syncStepIndex and responseStatus are
 * shared by the fragment, its worker thread and the handler.
 */
package com.evribex.view.fragment;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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

import androidx.annotation.Nullable;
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
 * A new SyncStatusHandler, CompletionReceiver and worker thread are made for each sync, but the
 * static fields outlive the fragment instance, so a later sync reads values left by the one before
 * it.
 */
public class SyncFragment extends DialogFragment {
    private static final String TAG = "SyncFragment";
    /** Reference to the handler managing sync progress */
    static Handler syncHandler;
    /** Index of the sync step currently in progress (zero-indexed). */
    static int syncStepIndex;


    /**
     * The same view as bottomSyncList but typed as ListView. It stays null until onViewCreated
     * runs, and the static row setters skip their work while it is null.
     */
    private ListView list;
    /**
     * A new receiver is made for each sync and sent to the service in the intent. Its callback is
     * what starts the worker thread.
     */
    public CompletionReceiver receiver;
    /**
     * Assigned only when the service replies. Until then, removeCallbacks in onDestroy and
     * performSync is given null.
     */
    private Runnable syncRunnable;
    View mainView;
    View topError, topNormal, topSyncing;
    View bottomSyncList;
    View closeButton;
    /**
     * Set to true on the UI thread before the service starts, and back to false on the worker
     * thread once the process returns. While it is true, performSync returns before starting a
     * second run.
     */
    public boolean isSyncing;
    /**
     * Read only after a sync succeeds. When it is true, the bottom bar is moved to position 0.
     */
    private boolean _returnToMyApps;

    /**
     * Written by the worker thread and read in the UI-thread block it posts. It starts with an
     * empty-message status.
     */
    static ResponseStatus responseStatus = new ResponseStatus("");

    /**
     * Holds the prompt built by handleFreemium so that onPause can close it.
     */
    private AlertDialog alertDialog;
    private AlertDialog.Builder alertBuilder;

    /**
     * Shared by the sync buttons in the normal and error headers. It sets willSyncFrom to "Button"
     * so that the Sync_Started metric records where the sync came from.
     */
    View.OnClickListener listener = view -> {
        ((BaseActivity) getActivity()).willSyncFrom = "Button";
        performSync();
    };


    /**
     * A sync starts as soon as the view exists, so opening the dialog begins syncing without a
     * tap.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        list = view.findViewById(R.id.sync_list);
        performSync();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Called on every view creation so that back presses and outside taps can't close the
        // dialog during a sync. swapTopToError turns cancelling back on.
        setCancelable(false);
        // Inflation and listener wiring run only once for each fragment instance. When the view is
        // recreated, the cached view is returned with its current header state.
        if (mainView != null) {
            return mainView;
        }
        mainView = inflater.inflate(R.layout.sync, null);
        topError = mainView.findViewById(R.id.syncLayoutError);
        topSyncing = mainView.findViewById(R.id.syncLayoutSyncing);
        topNormal = mainView.findViewById(R.id.syncLayoutNormal);
        closeButton = mainView.findViewById(R.id.closeDialog);
        closeButton.setOnClickListener(v -> dismiss());

        topNormal.findViewById(R.id.syncButton).setOnClickListener(listener);
        topError.findViewById(R.id.syncButton).setOnClickListener(listener);

        // The three-dot animation is shown only in the syncing header.
        DotProgressBar dotProgressBar = (DotProgressBar) topSyncing.findViewById(R.id.dot_progress_bar);
        dotProgressBar.setAnimationTime(125); // in milliseconds
        dotProgressBar.setEndColor(Color.WHITE);
        dotProgressBar.setStartColor(getResources().getColor(R.color.lightLightLightGray));
        bottomSyncList = mainView.findViewById(R.id.sync_list);
        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The last-sync label is refreshed on every resume, and only when the layout contains that
        // view.
        if (((TextView) mainView.findViewById(R.id.lastSyncText)) != null) {
            ((TextView) mainView.findViewById(R.id.lastSyncText)).setText(getLastSynced());
        }
    }

    @Override
    public void onDestroy() {
        // syncHandler is static, so this removes callbacks from whichever handler the latest sync
        // created.
        if (syncHandler != null) {
            syncHandler.removeCallbacks(syncRunnable);
        }
        super.onDestroy();
    }

    /**
     * Hides the close button so the dialog can't be closed while a sync is running.
     */
    public void swapTopToSyncing() {
        topSyncing.setVisibility(View.VISIBLE);
        topError.setVisibility(View.GONE);
        topNormal.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
    }


    /**
     * Shows the close button and the error header. The sync button in that header starts a new
     * sync through listener.
     */
    public void swapTopToError() {
        topSyncing.setVisibility(View.GONE);
        topNormal.setVisibility(View.GONE);
        topError.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        setCancelable(true);
    }

    /**
     * Makes a fresh adapter for each sync and resets every row, so row states from an earlier run
     * don't carry over. The static row setters depend on this adapter being in place.
     */
    public void initBottomList() {
        ListView bottomList = (ListView) bottomSyncList;
        SyncAdapter adapter = new SyncAdapter((BaseActivity) getActivity());
        bottomList.setAdapter(adapter);
        adapter.setAllToDefault();
    }


    /**
     * Reads a stored time in milliseconds and formats it relative to now. An empty value gives "",
     * and a value that isn't a decimal long makes Long.parseLong throw NumberFormatException.
     */
    public String getLastSynced() {
        // Calendar.getInstance uses the device's default time zone and locale.
        Calendar gmtCal = Calendar.getInstance();
        String timeStr = AppConfiguration.getLastLogin();
        if (CanvasUtils.isEmpty(timeStr)) {
            return "";
        }
        gmtCal.setTimeInMillis(Long.parseLong(timeStr));
        return DateTimeHelper.getWhenFormattedDateString(gmtCal.getTime(), getContext());

    }


    /**
     * Used by listener, by onViewCreated and by the freemium retries. It never asks to return to
     * the apps tab.
     */
    public void performSync() {
        performSync( false);
    }

    /**
     * Runs a sync directly from the calling UI element rather than through a task.
     */
    @SuppressLint("CheckResult")
    @SuppressWarnings("deprecation")
    public void performSync(boolean returnToMyApps) {
        // With no connection the call returns silently. The header, isSyncing and the buttons stay
        // as they were.
        if (!HTTPHelper.DataConnectionExists(getActivity())) {
            return;
        }
        // Since a sync is occurring, cancel any jobs due to execute in Firebase JobDispatcher
        new FirebaseJobDispatcher(new GooglePlayDriver(getActivity())).cancel(AutoUploadService.TAG);
        // The "How" value comes from willSyncFrom. It is null when nothing set it, because the
        // completion block clears it after each sync.
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("How", ((BaseActivity) getActivity()).willSyncFrom);
        CanvasMetrics.sendEventWithParameters("Sync_Started", hm);

        // Stored before the isSyncing check, so a call made during a running sync still changes
        // what the completion block does when that sync ends.
        _returnToMyApps = returnToMyApps;

        final BaseActivity act = (BaseActivity) getActivity();

        // Pull-to-refresh is turned off here and turned back on in the completion block.
        act.swiper.setEnabled(false);



        // A call made during a sync has already sent a metric and cancelled the job by this point.
        // It returns here so that only one worker runs at a time.
        if (isSyncing) {
            // Nothing to do here.
            return;
        }



        // The rows are reset before the syncing header appears, so the header never shows rows
        // left over from an earlier run.
        initBottomList();
        swapTopToSyncing();


        // The screen-on flag stays set until the completion block clears it.
        act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        act.hideBottomBar();

        // The orientation stays locked for the whole sync. onDismiss releases it by asking for
        // SCREEN_ORIENTATION_UNSPECIFIED.
        UIHelper.lockScreenOrientation(act);
        // Row 0 is the first step. When the first progress message arrives, SyncStatusHandler
        // marks this index as successful.
        syncStepIndex = 0;
        isSyncing = true;


        // Use stale reference, if it exists
        if (syncHandler!=null) {
            syncHandler.removeCallbacks(syncRunnable);
        }

        // Created on the UI thread, so its messages run on the main looper even though the worker
        // thread sends them. It keeps the current activity and list.
        syncHandler = new SyncStatusHandler(act, list);

        // The Handler given here is created on the UI thread.
        receiver = new CompletionReceiver(new Handler());

        // resultCode and resultData are not checked, so any reply from the service starts the sync
        // process.
        receiver.setReceiver((resultCode, resultData) -> {
            syncRunnable = () -> {
                try {
                    // Only an auto-restart sync that came from "Submit" uploads without fetching
                    // updates. Every other sync uploads and also pulls updates.
                    if (AppConfiguration.isAutoRestartEnabled() && "Submit".equalsIgnoreCase(act.willSyncFrom)) {
                        responseStatus = ProcessDialogFragment.processUploadOnly(AppConfiguration.getUsername(), AppConfiguration.getUserPassword(), true, syncHandler);
                    } else {
                        responseStatus = ProcessDialogFragment.processUploadAndGetUpdates(AppConfiguration.getUsername(), AppConfiguration.getUserPassword(), syncHandler);
                    }
                } catch (Exception e) {
                    // An exception becomes a failed status. A null or empty message is replaced by
                    // "error", so the UI still treats the run as a failure, because success is
                    // judged by an empty errorMsg.
                    responseStatus = new ResponseStatus(e.getMessage());
                    if (TextUtils.isEmpty(responseStatus.errorMsg)) {
                        responseStatus.errorMsg = "error";
                    }
                    Logger.logAndPrintStackTrace(e, TAG);

                }

                // Cleared on the worker thread before the UI block is posted, so a new performSync
                // can begin before this sync's results are shown.
                isSyncing = false;
                act.willSyncFrom = null;

                act.runOnUiThread(() -> {
                    BaseActivity act1 = (BaseActivity) getActivity();
                    // The lock is released before the activity check, so it is freed even when the
                    // UI steps below are skipped.
                    SyncLock.getInstance().releaseLock(SyncLock.LockReason.manualSync);
                    if (act1 == null || act1.isFinishing() || act1.isDestroyed()) {
                        return;
                    }
                    act1.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    // An empty errorMsg means the dialog closes. Code 5100 keeps it open and calls
                    // handleFreemium. UPGRADE_NEEDED forces it to close. For example, errorMsg "x"
                    // with UPGRADE_NEEDED gives willDismiss true, and an empty errorMsg with 5100
                    // gives false.
                    boolean willDismiss = TextUtils.isEmpty(responseStatus.errorMsg);
                    if (responseStatus.errorCode == 5100) {
                        willDismiss = false;
                        handleFreemium();
                    }
                    if (responseStatus.errorCode == CanvasConstants.ServerErrorCode.UPGRADE_NEEDED) {
                        willDismiss = true;
                    }
                    // Runs for every outcome, including after handleFreemium, so the final step
                    // row and the bottom bar are always updated.
                    syncResult(responseStatus);
                    act1.swiper.setEnabled(true);
                    if (willDismiss) {
                        // Only a sync that closes the dialog resets the auto-sync count and clears
                        // both auto-upload notifications.
                        AppConfiguration.setAutoSyncCount("");
                        AppConfiguration.saveConfigNoReload();
                        NotificationManager mNotificationManager =
                                (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                        mNotificationManager.cancel(AutoUploadService.autoUploadNotificationID);
                        mNotificationManager.cancel(AutoUploadService.autoUploadNotificationErrorID);

                        if (_returnToMyApps) {
                            act1.setBottomBarPosition(0);
                        }
                        // Sticky, so the dismiss event still reaches a subscriber that registers
                        // after this post.
                        EventBus.getDefault().postSticky(new BaseActivity.DismissSyncEvent());
                    }
                    act1.enableAutoLogoff(true);
                    // After an auto sync, both after-sync hooks run only when the dialog closes.
                    // After a manual sync, doAfterSyncUpdates runs whatever the result.
                    if (act1.wasAutoSync) {
                        if (willDismiss) {
                            act1.doAfterSyncUpdates();
                            act1.doAfterSyncOnCompletion();
                        }
                    } else {
                        act1.doAfterSyncUpdates();
                    }
                    // Reset so the next sync is treated as manual unless something marks it again.
                    act1.wasAutoSync = false;

                    // Shown after every completion that gets past the activity check, whether the
                    // sync succeeded or failed.
                    EvriBexDialogHelper.showAfterSyncDialog(getContext());

                });

            };
            // The sync process makes blocking calls, so it runs on its own thread and not on the
            // receiver's callback thread.
            new Thread(syncRunnable).start();

        });

        Logger.logAlways("Starting subCompletion from Syncview", SubmissionCompletionService.TAG);

        // Empty "saved" and "formid" extras are sent with the storage directory and the receiver.
        // The service's reply to the receiver is what starts the actual sync.
        Intent intent = new Intent(act, SubmissionCompletionService.class);
        intent.putExtra("saved", "");
        intent.putExtra("formid", "");
        String directory = AppEnvironment.getInstance().getConcealedDirectory();
        intent.putExtra("directory", directory);
        intent.putExtra("receiver", receiver);
        act.startService(intent);

    }

    /**
     * Sorts a status into three outcomes: success when errorMsg is empty, an upgrade request that
     * is handled as a success, and failure for everything else.
     */
    public void syncResult(ResponseStatus responseStatus) {
        BaseActivity act = (BaseActivity) getActivity();
        if (TextUtils.isEmpty(responseStatus.errorMsg)) {
            CanvasMetrics.sendEvent("Sync_Successful");

            // Mark the current step as complete.
            setListItemToSuccess(list, syncStepIndex);
            // Tells the activity to reload its app list after the successful sync.
            act.willRefreshAppList = true;

            // Pending image deletions run only after a clean success, and not in the upgrade
            // branch.
            DataStoreHelper.performImageDeletions(getActivity());
            AppConfiguration.setAutoSyncResult("");
            AppConfiguration.saveConfigNoReload();
        } else {
            if (responseStatus.errorCode == CanvasConstants.ServerErrorCode.UPGRADE_NEEDED) {
                // Treated as a successful sync that asks the user to update the app.
                setListItemToSuccess(list, syncStepIndex);
                act.willRefreshAppList = true;
                act.displayUpdateAppMessage();

                AppConfiguration.setAutoSyncResult("");
                AppConfiguration.saveConfigNoReload();
            } else {
                // On failure the current step row is marked failed. That row is the last index the
                // handler recorded, or 0 if no progress message arrived.
                CanvasMetrics.sendEvent("Sync_Failed");
                setListItemToFail(list, syncStepIndex);

                // For code 5100, handleFreemium has already shown its own prompt, so the generic
                // message is skipped.
                if(responseStatus.errorCode != 5100){ //check if freemium error
                    String title = responseStatus.errorTitle;
                    String message = responseStatus.errorMsg;
                    EvriBexDialogHelper.showDismissableMessage(act, title, message);
                }


                swapTopToError();
                setCancelable(true);
            }
        }

        ((BaseActivity) getActivity()).showBottomBar();
    }


    /**
     * Each of these static setters does nothing when list is null. The list's adapter must be a
     * SyncAdapter, as set by initBottomList, or the cast fails.
     */
    public static void setListItemToInProgress(ListView list, int step) {

        if (list != null) {
            SyncAdapter adapter = (SyncAdapter) list.getAdapter();
            adapter.setToInProgress(step);
        }
    }

    public static void setListItemToFail(ListView list, int step) {

        if (list != null) {
            SyncAdapter adapter = (SyncAdapter) list.getAdapter();
            adapter.setToFail(step);
        }
    }


    public static void setListItemToSuccess(ListView list, int step) {

        if (list != null) {
            SyncAdapter adapter = (SyncAdapter) list.getAdapter();
            adapter.setToSuccess(step);
        }
    }

    /**
     * Runs the plan conversion on a background thread. On success it turns off workflow, saves the
     * config and starts a new sync on the UI thread. On failure it does nothing.
     */
    private void handleConversionToIndividualPlan(){
        Thread convertToIndividualPlanThread = new Thread(() -> {
            String username = AppConfiguration.getUsername();
            String password = AppConfiguration.getUserPassword();
            ResponseStatus responseStatus = ProcessDialogFragment.convertToIndividualPlan(username, password);

            // On success, disable workflow and sync again on the UI thread
            if(responseStatus.isSuccess()) {
                AppConfiguration.setWorkflowEnabled(false);
                AppConfiguration.saveConfigNoReload();
                getActivity().runOnUiThread(() -> {
                    performSync();
                });
            }
        });
        convertToIndividualPlanThread.start();
    }

    /**
     * Fetches the expired-plan data. If there is none, it retries the sync at once. Otherwise it
     * builds a prompt from one layout, filling the text, image and buttons according to
     * getExpiredTrialState. A state outside 0 to 4 shows nothing.
     */
    private void handleFreemium() {
        Expired expiredObject = ProcessDialogFragment.getExpiredData();
        if (expiredObject != null) {
            Log.i(TAG, "List size is: " + expiredObject.getExpiredFeatureDescriptions().size());
            alertBuilder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.fragment_freemium_prompt, null);
            Log.i(TAG, "In processFreemium displaying dialog");
            TextView dialogBlurb = (TextView) dialogView.findViewById(R.id.freemiumBlurb);
            ImageView freemiumImage = (ImageView) dialogView.findViewById(R.id.freemiumImageView);

            //Generate message depending on the freemium data
            switch (CanvasUtils.getExpiredTrialState(expiredObject)) {
                case 0: {
                    // not losing users or features

                    dialogBlurb.setText(getResources().getString(R.string.freemium_not_losing_users_or_features));
                    freemiumImage.setImageResource(R.drawable.losing_userfeat_star);
                    alertBuilder.setView(dialogView)
                            .setPositiveButton(R.string.freemium_got_it, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CanvasMetrics.sendAnalyticsForFreemium(getResources().getString(R.string.freemium_got_it), expiredObject);
                                    // Every choice is sent to analytics with its button label. The
                                    // converting choices then try the conversion, which leads to
                                    // another sync if it succeeds.
                                    handleConversionToIndividualPlan();
                                }
                            })
                            .setNegativeButton(R.string.freemium_learn_more, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CanvasMetrics.sendAnalyticsForFreemium(getResources().getString(R.string.freemium_learn_more), expiredObject);
                                    // Opens a help page in whichever app handles ACTION_VIEW for
                                    // web links.
                                    Intent freemiumInfoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.evribex.com/hc/en-us/articles/360009559433-What-is-the-Individual-Plan-"));
                                    startActivity(freemiumInfoIntent);
                                }
                            });
                    alertDialog = alertBuilder.create();
                    alertDialog.show();
                    break;
                }
                case 1: {
                    // not losing users, losing features

                    dialogBlurb.setText(getResources().getString(R.string.freemium_not_losing_users_losing_features_admin, CanvasUtils.getFormattedFeatures(expiredObject.getExpiredFeatureDescriptions())));
                    freemiumImage.setImageResource(R.drawable.losingfeat_car);
                    alertBuilder.setView(dialogView)
                            .setPositiveButton(R.string.freemium_learn_more, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CanvasMetrics.sendAnalyticsForFreemium(getResources().getString(R.string.freemium_learn_more), expiredObject);
                                    Intent freemiumInfoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.evribex.com/hc/en-us/articles/360009559433-What-is-the-Individual-Plan-"));
                                    startActivity(freemiumInfoIntent);
                                }
                            })
                            .setNegativeButton(R.string.freemium_continue_for_free, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CanvasMetrics.sendAnalyticsForFreemium(getResources().getString(R.string.freemium_continue_for_free), expiredObject);
                                    handleConversionToIndividualPlan();
                                }
                            })
                            .setNeutralButton(R.string.freemium_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CanvasMetrics.sendAnalyticsForFreemium(getResources().getString(R.string.freemium_cancel), expiredObject);
                                    dialog.dismiss();
                                }
                            });
                    alertDialog = alertBuilder.create();
                    alertDialog.show();
                    break;
                }
                case 2: {
                    // losing users, not losing features + admin
                    dialogBlurb.setText(getResources().getString(R.string.freemium_losing_users_not_losing_features_admin));
                    freemiumImage.setImageResource(R.drawable.losing_users_plant);
                    alertBuilder.setView(dialogView)
                            .setPositiveButton(R.string.freemium_learn_more, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CanvasMetrics.sendAnalyticsForFreemium(getResources().getString(R.string.freemium_learn_more), expiredObject);
                                    Intent freemiumInfoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.evribex.com/hc/en-us/articles/360009559433-What-is-the-Individual-Plan-"));
                                    startActivity(freemiumInfoIntent);
                                }
                            })
                            .setNegativeButton(R.string.freemium_continue_for_free, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CanvasMetrics.sendAnalyticsForFreemium(getResources().getString(R.string.freemium_continue_for_free), expiredObject);
                                    handleConversionToIndividualPlan();
                                }
                            })
                            .setNeutralButton(R.string.freemium_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CanvasMetrics.sendAnalyticsForFreemium(getResources().getString(R.string.freemium_cancel), expiredObject);
                                    dialog.dismiss();
                                }
                            });
                    alertDialog = alertBuilder.create();
                    alertDialog.show();
                    break;
                }
                case 3: {
                    //losing users + features is admin

                    dialogBlurb.setText(getResources().getString(R.string.freemium_losing_users_losing_features_admin, CanvasUtils.getFormattedFeatures(expiredObject.getExpiredFeatureDescriptions())));
                    freemiumImage.setImageResource(R.drawable.losing_users_plant);
                    alertBuilder.setView(dialogView)
                            .setPositiveButton(R.string.freemium_learn_more, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CanvasMetrics.sendAnalyticsForFreemium(getResources().getString(R.string.freemium_learn_more), expiredObject);
                                    Intent freemiumInfoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.evribex.com/hc/en-us/articles/360009559433-What-is-the-Individual-Plan-"));
                                    startActivity(freemiumInfoIntent);
                                }
                            })
                            .setNegativeButton(R.string.freemium_continue_for_free, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CanvasMetrics.sendAnalyticsForFreemium(getResources().getString(R.string.freemium_continue_for_free), expiredObject);
                                    handleConversionToIndividualPlan();
                                }
                            })
                            .setNeutralButton(R.string.freemium_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CanvasMetrics.sendAnalyticsForFreemium(getResources().getString(R.string.freemium_cancel), expiredObject);
                                    dialog.dismiss();
                                }
                            });
                    alertDialog = alertBuilder.create();
                    alertDialog.show();
                    break;
                }
                case 4: {
                    //losing users, user is not admin
                    dialogBlurb.setText(getResources().getString(R.string.freemium_non_admin, expiredObject.getAdminName()));
                    freemiumImage.setImageResource(R.drawable.losing_users_sad);
                    alertBuilder.setView(dialogView)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CanvasMetrics.sendAnalyticsForFreemium(getResources().getString(R.string.ok), expiredObject);
                                    dialog.dismiss();
                                }
                            });
                    alertDialog = alertBuilder.create();
                    alertDialog.show();
                    break;
                }
            }
        } else {
            performSync();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        //Have to set this on the other side of dismissal.
        if (getActivity() != null) {
            // Releases the orientation lock taken while syncing.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // setStyle must run before the dialog is built. Calling it ahead of super.onCreate gives a
        // frameless dialog that uses this theme.
        int style = DialogFragment.STYLE_NO_FRAME;
        setStyle(style, R.style.AppCompatWithVisibleActionBar);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {

        Log.i(TAG, "In onPause()");
        super.onPause();
        // Closes an open plan prompt when the fragment pauses. It is not shown again until another
        // sync returns code 5100.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

    }

    /**
     * Static nested handler that holds the activity and list passed in at construction. It gets
     * progress from the worker thread through messages.
     */
    static class SyncStatusHandler extends Handler {
        BaseActivity act;
        ListView list;
        SyncStatusHandler(BaseActivity act, ListView list) {
            this.act = act;
            this.list = list;
        }

        @Override
        public void handleMessage(Message msg) {
            int newIndex;
            // Sync progress message; obj holds the string resource id of the new step
            if (msg.what == CanvasConstants.UPDATE_PROGRESS_MESSAGE) {
                // obj is a string resource id. Its text is compared with the adapter's step
                // labels, so steps are matched by their displayed text and not by id. For example,
                // a string equal to steps[2] gives stepIndex 2.
                Integer newStringId = (Integer) msg.obj;
                String newMessage = list.getContext().getString(newStringId);
                String[] steps = SyncAdapter.getSyncSteps(act);

                int stepIndex = -1;

                for (int i=0; i<steps.length; i++) {
                    if (steps[i].equals(newMessage)) {
                        stepIndex = i;
                        break;
                    }
                }
                // A message whose text matches no step leaves every row and syncStepIndex as they
                // were.
                if (stepIndex >= 0) {
                    try {
                        setListItemToInProgress(list, stepIndex);
                        // The request-user step leaves the previous row unmarked. The comparison
                        // unboxes newStringId into an int.
                        if (newStringId != R.string.msg_req_user) {
                            // Marks previous step complete
                            setListItemToSuccess(list, syncStepIndex);
                        }
                        // Recording the index lets syncResult and the next progress message mark
                        // the correct row.
                        syncStepIndex = stepIndex;
                    } catch (Exception ex) {
                        // If updating a row fails, the error is logged with the intended index,
                        // and syncStepIndex stays at the previous step.
                        newIndex = stepIndex;
                        Logger.logAlways("Sync progress issue.  New Index: " + newIndex, "Sync progress issue");
                        Logger.logException(ex);
                    }

                }

            }

        }

    }

}
