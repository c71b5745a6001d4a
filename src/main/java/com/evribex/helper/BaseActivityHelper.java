/*
 * Acts as a static toolkit for the main activity. It reduces the app list to one entry per form
 * family and version, with folders and toolkits placed first, and it totals in-progress
 * submissions for each form and its folder. It fills the shared bottom sheet for an app, an
 * in-progress submission or a completed submission, and wires its buttons. It sends back presses,
 * action-bar updates and menu clicks to the top fragment of one of three nav hosts, and it sets
 * menu, sync-icon and banner state. The methods share state through BaseActivity fields, the
 * "CanvasViewSettings" preferences, the AppEnvironment and SyncLock singletons, and a sticky
 * EventBus event.
 */
package com.evribex.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.evribex.CanvasApplication;
import com.evribex.R;
import com.evribex.model.AppEnvironment;
import com.evribex.model.FormBase;
import com.evribex.model.Response;
import com.evribex.model.Submission;
import com.evribex.network.HTTPHelper;
import com.evribex.presenter.AppLayout;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.CanvasMetrics;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.FormManager;
import com.evribex.utils.Logger;
import com.evribex.utils.ProgressThread;
import com.evribex.utils.ResponseManager;
import com.evribex.utils.SubmissionHeader;
import com.evribex.utils.SyncLock;
import com.evribex.view.activity.BaseActivity;
import com.evribex.view.activity.FormManagerActivity;
import com.evribex.view.fragment.AppListFragment;
import com.evribex.view.fragment.BaseActivityFragment;
import com.evribex.view.fragment.IBaseActivityFragment;
import com.evribex.view.fragment.InProgressFragment;
import com.evribex.view.fragment.ProcessDialogFragment;
import com.evribex.xml.XMLSimplePullParser;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.kenny.snackbar.SnackBar;
import com.kenny.snackbar.SnackBarItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import com.evribex.CanvasConstants;

public class BaseActivityHelper {
    /**
     * Log tag used with Logger.logInConsole.
     */
    private static final String TAG = BaseActivityHelper.class.getSimpleName();

    /**
     * Preference key in the "CanvasViewSettings" file. setBannerForUser writes it as true and
     * isBannerSetAndNotInFolderOrInSearch reads it.
     */
    private static final String IS_BANNER_DISPLAYED = "isBannerDisplayed";


    /**
     * Returns a new list rather than filtering in place, but it does change the items it is given:
     * folder counts are reset and recomputed, and each kept form gets its own count. Folders and
     * toolkits come first, in input order, followed by the deduplicated forms sorted by name.
     */
    public static ArrayList<AppListFragment.FormOrFolder> filterOutFormIDsWithSameParentIDs(ArrayList<AppListFragment.FormOrFolder> filterFormsOrFolders) {
        //iterate over the forms to reduce the list to items in a folder with the same parentID or to items in a folder


        Logger.logInConsole(TAG, "Original size is: " + filterFormsOrFolders.size());
        // The iterator is only read from. No item is removed from the caller's list here.
        ListIterator<AppListFragment.FormOrFolder> iterator = filterFormsOrFolders.listIterator();
        Map<String, AppListFragment.FormOrFolder> currentForms = new HashMap<>();
        while (iterator.hasNext()) {
            AppListFragment.FormOrFolder thisForm =  iterator.next();
            // Entries without a formBase cannot build a key, so this pass skips them.
            if (thisForm == null || thisForm.formBase == null) {
                continue;
            }
            // Forms are grouped by family ID plus name. The family ID is the parent ID, or the
            // form's own ID when it has no parent. For example, form 45 with parent 12 and form 12
            // with no parent, both named "Audit", share the key "12->Audit".
            StringBuilder key = new StringBuilder(CanvasUtils.isEmpty(thisForm.formBase.getParentFormID()) ?
                    thisForm.formBase.getFormID() :
                    thisForm.formBase.getParentFormID());
            key.append("->");
            key.append(thisForm.formBase.getFormName());
            // When a key is already taken, the entry that compareVersions rates higher wins. On a
            // tie, the entry seen first stays.
            if (currentForms.containsKey(key.toString())) {
                AppListFragment.FormOrFolder matchForm = currentForms.get(key.toString());
                //Compare and set the key to the newer form
                int formComparison = thisForm.formBase.compareVersions(matchForm.formBase);
                if (formComparison > 0) {
                    currentForms.put(key.toString(), thisForm);
                }

            } else {
                //Add this form and it doesn't exist yet
                currentForms.put(key.toString(), thisForm);
            }
        }
        // Folders are indexed by folderName so the form loop below can add counts to them. If two
        // folders share a name, only the later one in the map receives counts.
        ArrayList<AppListFragment.FormOrFolder> forms = new ArrayList<>();
        Map<String, AppListFragment.FormOrFolder> folders = new HashMap<>();
        for (final AppListFragment.FormOrFolder item : filterFormsOrFolders) {
            if (item.isFolder) {
                // The count is reset because the loop below adds to it with +=. Without the reset,
                // calling this again on the same items would keep adding to old totals.
                item.outstandingResponsesCount = 0; //initialize to 0
                forms.add(item);
                folders.put(item.folderName, item);
            }
            if (item.isToolkit) {
                forms.add(item);
            }
        }
        //We will sort the currentForms here.
        List<AppListFragment.FormOrFolder> allCurrentForms =  new ArrayList(currentForms.values());
        // Sorts by name ignoring case, then by numeric form ID. For example, "audit" with ID 30
        // and "Audit" with ID 7 sort with 7 first. Long.valueOf throws NumberFormatException for a
        // form ID that is not numeric, but only when two names tie.
        Collections.sort(allCurrentForms, new Comparator<AppListFragment.FormOrFolder>() {
            @Override
            public int compare(AppListFragment.FormOrFolder f1, AppListFragment.FormOrFolder f2) {
                int nameCompare = f1.formBase.getFormName().toLowerCase().compareTo(f2.formBase.getFormName().toLowerCase());
                return (nameCompare == 0)? Long.valueOf(f1.formBase.getFormID()).compareTo(Long.valueOf(f2.formBase.getFormID())) : nameCompare;
            }
        });

        //counting using the IN_PROGRESS submissions path
        for (AppListFragment.FormOrFolder matchingForm : allCurrentForms) {
            // Counts the in-progress submissions for this form ID across FormManager's form list.
            int outstandingSubmissions = DataStoreHelper.getInProgressCount(matchingForm.formBase.getFormID(), FormManager.getForms());
            matchingForm.outstandingResponsesCount = outstandingSubmissions;
            forms.add(matchingForm);
            // A form whose folder name matches no folder in the list adds to no folder total,
            // though it still keeps its own count.
            if (folders.containsKey(matchingForm.formBase.getFolderName())) {
                folders.get(matchingForm.formBase.getFolderName()).outstandingResponsesCount += outstandingSubmissions;
            }

        }
        return forms;
    }

    /**
     * True as soon as any item with a formBase has assignment claiming enabled. An empty list
     * gives false.
     */
    public static boolean isAvailableTasksBubbleOn(BaseActivity baseActivity) {
        boolean bubbleOn = false;
        for (int i = 0; i < baseActivity.allFormsOrFolders.size(); i++) {
            AppListFragment.FormOrFolder thisItem = baseActivity.allFormsOrFolders.get(i);
            if (thisItem.formBase != null && thisItem.formBase.getAssignmentsClaimEnabled()) {
                bubbleOn = true;
                break;
            }
        }
        return bubbleOn;
    }
    /**
     * An existing follow-up app forces true. Otherwise the stored flag must be present and true,
     * no folder may be open, and the last search text must be empty.
     */
    public static boolean isBannerSetAndNotInFolderOrInSearch(BaseActivity baseActivity) {
        if (FormManager.FollowUpAppExists()) {
            return true;
        }
        boolean isDisplayingBanner = false;
        SharedPreferences settings = CanvasApplication.getContext().getSharedPreferences("CanvasViewSettings", Context.MODE_PRIVATE);
        // The contains check means a missing key gives false, even though getBoolean defaults to
        // true.
        if (settings.contains(IS_BANNER_DISPLAYED) && settings.getBoolean(IS_BANNER_DISPLAYED, true)  && TextUtils.isEmpty(AppEnvironment.getInstance().currentFolderName) && TextUtils.isEmpty(baseActivity.oldSearchViewValue)) {
            isDisplayingBanner = true;
        }
        return isDisplayingBanner;
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * read right after this already sees true.
     */
    public static void setBannerForUser() {
        SharedPreferences settings = CanvasApplication.getContext().getSharedPreferences("CanvasViewSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(IS_BANNER_DISPLAYED, true);
        editor.apply();
    }
    /**
     * Picks singular or plural resource strings for the current and future task counts, joined by
     * a space when both are shown. For example, current 3 and future 1 gives many_tasks_current
     * and then one_task_future. Counts that match no branch, such as a negative future count with
     * more than one current task, give an empty string.
     */
    public static String formatTasksBanner(int currentTasksCount, int futureTasksCount) {
        StringBuilder displayMessage = new StringBuilder();
        if (currentTasksCount > 1 && futureTasksCount > 1) {
            displayMessage.append(CanvasApplication.getContext().getResources().getString(R.string.many_tasks_current,currentTasksCount))
                    .append(" ").append(CanvasApplication.getContext().getResources().getString(R.string.many_tasks_future,futureTasksCount));

        } else if (currentTasksCount > 1 && futureTasksCount == 1) {
            displayMessage.append(CanvasApplication.getContext().getResources().getString(R.string.many_tasks_current,currentTasksCount))
                    .append(" ").append(CanvasApplication.getContext().getResources().getString(R.string.one_task_future,futureTasksCount));

        } else if (currentTasksCount == 1 && futureTasksCount > 1) {
            displayMessage.append(CanvasApplication.getContext().getResources().getString(R.string.one_task_current,currentTasksCount))
                    .append(" ").append(CanvasApplication.getContext().getResources().getString(R.string.many_tasks_future,futureTasksCount));

        } else if (currentTasksCount == 1 && futureTasksCount == 1) {
            displayMessage.append(CanvasApplication.getContext().getResources().getString(R.string.one_task_current,currentTasksCount))
                    .append(" ").append(CanvasApplication.getContext().getResources().getString(R.string.one_task_future,futureTasksCount));

        } else if (currentTasksCount < 1 && futureTasksCount == 1) {
            // With no current tasks and exactly one future task, a single "only" string is used
            // instead of a pair.
            displayMessage.append(CanvasApplication.getContext().getResources().getString(R.string.only_one_task_future,futureTasksCount));
        } else if (currentTasksCount < 1 && futureTasksCount < 1) {
            displayMessage.append(CanvasApplication.getContext().getResources().getString(R.string.tasks_none_current_future));
        } else if (currentTasksCount > 1 && futureTasksCount == 0) {
            displayMessage.append(CanvasApplication.getContext().getResources().getString(R.string.many_tasks_current_no_future,currentTasksCount));
        } else if (currentTasksCount == 1) {
            displayMessage.append(CanvasApplication.getContext().getResources().getString(R.string.one_task_current_no_future,currentTasksCount));
        } else if (futureTasksCount > 1) {
            displayMessage.append(CanvasApplication.getContext().getResources().getString(R.string.only_many_tasks_future,futureTasksCount));

        }
        return displayMessage.toString();
    }
    /**
     * Sets the shared bottom sheet for one in-progress submission. It hides the app and
     * completed-only actions, always shows delete (except for ".frml" files), and shows review and
     * edit according to the submission's type, its file and the sync lock.
     */
    public static void setInProgressBottomSheetView(FormBase formBase, SubmissionHeader header, BaseActivity baseActivity, InProgressFragment inProgressFragment) {
        TextView appName = (TextView)baseActivity.bottomSheet.findViewById(R.id.appName);
        TextView appInfo = (TextView)baseActivity.bottomSheet.findViewById(R.id.appInfo);
        baseActivity.bottomSheet.findViewById(R.id.fillOut).setVisibility(View.GONE);
        baseActivity.bottomSheet.findViewById(R.id.inProgress).setVisibility(View.GONE);
        baseActivity.bottomSheet.findViewById(R.id.view).setVisibility(View.GONE);
        baseActivity.bottomSheet.findViewById(R.id.copy).setVisibility(View.GONE);
        View edit = baseActivity.bottomSheet.findViewById(R.id.edit);
        View delete = baseActivity.bottomSheet.findViewById(R.id.delete);
        View review = baseActivity.bottomSheet.findViewById(R.id.review);
        appName.setText(header.name);
        // The info line shows "saved or completed at" plus the version, or only the version when
        // getSavedText returns an empty string.
        String savedTextForThisHeader = getSavedText(header, baseActivity);
        if (CanvasUtils.isEmpty(savedTextForThisHeader)) {
            appInfo.setText(formBase.getFormVersionDisplayText());
        } else {
            appInfo.setText(String.format("%s | %s", savedTextForThisHeader, formBase.getFormVersionDisplayText()));
        }
        // The file and the sync lock are checked again at click time, because both can change
        // between binding the sheet and the tap.
        View.OnClickListener reviewOnClickListener = view -> {
            boolean goToReviewScreen = new File(AppEnvironment.getInstance().getConcealedDirectory(), header.fileName).exists();

            if (!goToReviewScreen) {
                return;
            }
            if (SyncLock.getInstance().lockReason == SyncLock.LockReason.autoUpload) {
                Toast.makeText(baseActivity, "Please wait until Auto Sync completes.", Toast.LENGTH_LONG).show();
                return;
            }
            baseActivity.getBottomSheetBehavior().setState(BottomSheetBehavior.STATE_COLLAPSED);
            baseActivity.loadSubmissionAndReview(header.fileName);
        };
        View.OnClickListener editOnClickListener = view -> {
            // During auto-upload only PENDING submissions are blocked from editing. Other types
            // can still be opened.
            if (SyncLock.getInstance().lockReason == SyncLock.LockReason.autoUpload && header.subType == SubmissionHeader.SubType.PENDING) {
                Toast.makeText(baseActivity, "Please wait until Auto Sync completes.", Toast.LENGTH_LONG).show();
                return;
            }
            baseActivity.getBottomSheetBehavior().setState(BottomSheetBehavior.STATE_COLLAPSED);
            inProgressFragment.showProgress(header.fileName);
        };
        View.OnClickListener deleteOnClickListener = view -> {
            baseActivity.getBottomSheetBehavior().setState(BottomSheetBehavior.STATE_COLLAPSED);
            String msg = "Are you sure you wish to delete the submission named: " + header.name + "?";
            // The positive button's listener is built when delete is tapped, using the fragment's
            // lastSelectedIndex at that moment.
            new AlertDialog.Builder(EvriBexHelper.getActivity()).setTitle("Delete Submission?").setMessage(msg).setCancelable(false)
                    .setPositiveButton("Delete", inProgressFragment.getDeleteOnClickListener(header, inProgressFragment.lastSelectedIndex))
                    .setNegativeButton("Cancel", null).create().show();

        };
        delete.setOnClickListener(deleteOnClickListener);
        delete.setVisibility(View.VISIBLE);
        edit.setOnClickListener(editOnClickListener);
        review.setOnClickListener(reviewOnClickListener);

        // Review is offered only for a PENDING submission whose file exists in the concealed
        // directory while auto-upload is not running.
        boolean showReview = header.subType == SubmissionHeader.SubType.PENDING &&
                new File(AppEnvironment.getInstance().getConcealedDirectory(), header.fileName).exists() && SyncLock.getInstance().lockReason != SyncLock.LockReason.autoUpload;

        review.setVisibility(showReview ? View.VISIBLE : View.GONE);
        // Each of these helpers parses the submission header from the file again.
        boolean isHandedOff = getSubmissionIsToBeHandedOff(header.fileName);
        boolean isReassignedOff = getSubmissionIsWorkflowAfterFirstHandoff(header.fileName);
        // ".frml" files never get edit. Other files that do not end in ".sml" lose edit when
        // handed off, reassigned, or not reviewable. For example, a pending "a.xml" that exists
        // and is not handed off keeps edit.
        if (header.fileName.contains(".frml") || (!header.fileName.endsWith(".sml") &&
               (isReassignedOff|| isHandedOff || showReview == false))) {
            edit.setVisibility(View.GONE);
        } else {
            edit.setVisibility(View.VISIBLE);
        }
        if (header.fileName.contains(".frml")) {
            delete.setVisibility(View.GONE);
        }
        // If the sheet is already open while it is being rebound, the background stays fully
        // dimmed.
        if (baseActivity.getBottomSheetBehavior().getState() == BottomSheetBehavior.STATE_EXPANDED) {
            baseActivity.dimBg.setAlpha(1);
        }
    }

    /**
     * True only when the header parses and has a handoff ID above zero. An unparseable file gives
     * false.
     */
    private static boolean getSubmissionIsToBeHandedOff(String inProgressFileName) {
        SubmissionHeader header = XMLSimplePullParser.getSubmissionHeader(inProgressFileName);
        return header != null && header.getHandoffId() > 0;
    }


    /**
     * True only when the header parses and its dispatch ID is the string "-1".
     */
    private static boolean  getSubmissionIsWorkflowAfterFirstHandoff(String inProgressFileName) {
        SubmissionHeader header = XMLSimplePullParser.getSubmissionHeader(inProgressFileName);
        return header != null && header.getDispatchID().equals("-1");
    }

    /**
     * Prefers the header's date, labelled "Completed at" for PENDING and "Saved at" otherwise.
     * Next it uses the cloud save time, held in seconds and multiplied by 1000 because Date takes
     * milliseconds. When neither is set it returns an empty string.
     */
    public static String getSavedText(SubmissionHeader header, Context context) {
        String saveText = "";
        Date saveDate = header.getDate();
        if (saveDate != null) {
            String dateStr = DateTimeHelper.getWhenFormattedDateString(saveDate, context);
            if (header.subType == SubmissionHeader.SubType.PENDING) {
                saveText = String.format("Completed at: %s", dateStr);
            } else {
                saveText = String.format("Saved at: %s", dateStr);
            }
        } else if (header.getSaveToCloudDateTime() > 0) {
            String dateStr = DateTimeHelper.getWhenFormattedDateString(new Date(header.getSaveToCloudDateTime() * 1000L), context);
            saveText = String.format("Saved at: %s", dateStr);
        }
        return saveText;
    }
    /**
     * Sets the shared bottom sheet for one app. Fill-out, in-progress, edit and discard-draft are
     * shown or hidden from the form's retired, draft and builder flags and its badge count. Each
     * button collapses the sheet before acting.
     */
    public static void setAppsBottomSheetView(AppListFragment.FormOrFolder formOrFolder, BaseActivity baseActivity) {
        TextView appName = (TextView)baseActivity.bottomSheet.findViewById(R.id.appName);
        TextView appInfo = (TextView)baseActivity.bottomSheet.findViewById(R.id.appInfo);
        TextView fillOut = (TextView)baseActivity.bottomSheet.findViewById(R.id.fillOut);
        View inProgress = baseActivity.bottomSheet.findViewById(R.id.inProgress);
        TextView edit = (TextView)baseActivity.bottomSheet.findViewById(R.id.edit);
        TextView delete = (TextView)baseActivity.bottomSheet.findViewById(R.id.delete);
        TextView badgeCount = (TextView)baseActivity.bottomSheet.findViewById(R.id.badge);
        appName.setText(formOrFolder.formBase.getFormName());
        baseActivity.bottomSheet.findViewById(R.id.view).setVisibility(View.GONE);
        baseActivity.bottomSheet.findViewById(R.id.copy).setVisibility(View.GONE);
        baseActivity.bottomSheet.findViewById(R.id.review).setVisibility(View.GONE);

        String verText = formOrFolder.formBase.getFormVersionDisplayText();
        // The version line notes unpublished draft changes.
        if (formOrFolder.formBase.hasDraft()) {
            verText = verText + " (You have unpublished changes)";
        }
        appInfo.setText(verText);

        // The badge stays 0 when there is no adapter. In that case the in-progress button is
        // hidden.
        int badgeNum = 0;
        if (baseActivity.appListAdapter != null) {
            if (formOrFolder.formBase != null) {
                // Counts are refreshed before they are totalled, so the badge reflects current
                // data rather than the last list build.
                formOrFolder.refreshCounts();
                badgeNum = formOrFolder.totalBadgeCount();
            }
        }
        inProgress.setVisibility(badgeNum > 0 ? View.VISIBLE : View.GONE);
        badgeCount.setText(String.valueOf(badgeNum));
        // The listeners below act on the first child fragment of the apps nav host.
        Fragment appsFragment = baseActivity.appsNavHostFragment.getChildFragmentManager().getFragments().get(0);
        AppListFragment fragment = ((AppListFragment) appsFragment);
        inProgress.setOnClickListener(view -> {
            baseActivity.getBottomSheetBehavior().setState(BottomSheetBehavior.STATE_COLLAPSED);
            CanvasMetrics.sendEvent("AppsList_InProgress_Clicked");
            fragment.handleShowSaved(formOrFolder);
        });
        boolean canLaunchForm = AppListFragment.canLaunchBuilder();
        View.OnClickListener editOnClickListener = view -> {
            baseActivity.getBottomSheetBehavior().setState(BottomSheetBehavior.STATE_COLLAPSED);
            fragment.launchBuilder(formOrFolder.formBase);
        };
        View.OnClickListener deleteOnClickListener = view -> {
            baseActivity.getBottomSheetBehavior().setState(BottomSheetBehavior.STATE_COLLAPSED);
            fragment.discardDraft(formOrFolder.formBase);
        };
        delete.setOnClickListener(deleteOnClickListener);
        // Discarding a draft needs builder access and an existing draft.
        if (canLaunchForm && formOrFolder.formBase.hasDraft()) {
            delete.setVisibility(View.VISIBLE);
        } else {
            delete.setVisibility(View.GONE);
        }
        boolean isRetired = formOrFolder.formBase.isRetired();
        // The edit listener is attached only when edit is visible. Retired forms, missing builder
        // access or a disabled builder hide it.
        if (!isRetired && canLaunchForm && formOrFolder.formBase.getBuilderEnabled()) {
            edit.setVisibility(View.VISIBLE);
            edit.setOnClickListener(editOnClickListener);
        } else {
            edit.setVisibility(View.GONE);
        }
        View.OnClickListener fillOutOnClickListener = view -> {
            baseActivity.getBottomSheetBehavior().setState(BottomSheetBehavior.STATE_COLLAPSED);
            // A form whose version is "0" is published from its draft instead of being opened.
            if (!formOrFolder.formBase.getFormVersion().equalsIgnoreCase("0")) {
                fragment.onAppClick(formOrFolder, true);
            } else {
                formOrFolder.formBase.publishDraft(fragment);
            }
        };
        if (isRetired) {
            fillOut.setVisibility(View.GONE);
        } else {
            fillOut.setVisibility(View.VISIBLE);
            fillOut.setOnClickListener(fillOutOnClickListener);

        }
        if (baseActivity.getBottomSheetBehavior().getState() == BottomSheetBehavior.STATE_EXPANDED) {
            baseActivity.dimBg.setAlpha(1);
        }
    }
    /**
     * Sets the shared bottom sheet for one completed submission. The context must be a
     * BaseActivity. Edit is always shown, view follows _canView, and copy needs HIPAA mode off and
     * isOnCore.
     */
    public static void setCompletedBottomSheet(String backupFormName, Submission submission, String formVersionDisplayString,
                                               Context context, boolean isOnCore) {
        BaseActivity baseActivity = ((BaseActivity)context);
        TextView appName = (TextView)baseActivity.bottomSheet.findViewById(R.id.appName);
        TextView appInfo = (TextView)baseActivity.bottomSheet.findViewById(R.id.appInfo);
        baseActivity.bottomSheet.findViewById(R.id.inProgress).setVisibility(View.GONE);
        baseActivity.bottomSheet.findViewById(R.id.delete).setVisibility(View.GONE);
        baseActivity.bottomSheet.findViewById(R.id.fillOut).setVisibility(View.GONE);
        baseActivity.bottomSheet.findViewById(R.id.review).setVisibility(View.GONE);
        TextView view = (TextView)baseActivity.bottomSheet.findViewById(R.id.view);
        TextView edit = (TextView)baseActivity.bottomSheet.findViewById(R.id.edit);
        edit.setVisibility(View.VISIBLE);
        TextView copy = (TextView)baseActivity.bottomSheet.findViewById(R.id.copy);
        // Under HIPAA, or when the submission has no name, the form name is shown instead of the
        // submission name.
        if (!AppConfiguration.getHIPAA() && !CanvasUtils.isEmpty(submission.getName())) {
            appName.setText(submission.getName());
            appName.setLines(1);
        } else {
            appName.setText(backupFormName);
        }
        appInfo.setText(formVersionDisplayString);
        if (!submission._canView) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        if (!AppConfiguration.getHIPAA() && isOnCore) {
            copy.setVisibility(View.VISIBLE);
        } else {
            copy.setVisibility(View.GONE);
        }
        view.setOnClickListener(viewSubmission -> {
            CanvasMetrics.sendEvent("History_View");
            BaseActivity baseActivity12 = (BaseActivity)context;
            baseActivity12.getBottomSheetBehavior().setState(BottomSheetBehavior.STATE_COLLAPSED);
            baseActivity12.viewPdf(submission.getGUID());
        });
        edit.setOnClickListener(editSubmission -> {
            CanvasMetrics.sendEvent("History_Edit");
            // An edit that is already pending for this submission blocks a new one until it is
            // completed and synced.
            if (DataStoreHelper.getSubmissionExistsForResponse(submission.getGUID())) {
                EvriBexDialogHelper.showMessage(context, "Edit In Progress", "You currently have a pending edit for the selected submission, please complete this edit, sync and try again", "OK", null);
                return;
            }
            BaseActivity baseActivity1 = (BaseActivity)context;
            baseActivity1.getBottomSheetBehavior().setState(BottomSheetBehavior.STATE_COLLAPSED);
            // Starts the edit-details request. The flag below lets the history list accept taps
            // again.
            showProgress(CanvasConstants.Process.EDIT_DETAILS, submission.getGUID(), submission._formID, EvriBexHelper.getActivity());
            baseActivity1.canClickHistoryList = true;
        });
        copy.setOnClickListener(editCopySubmission -> {
            CanvasMetrics.sendEvent("History_EditNew");
            BaseActivity baseActivity13 = (BaseActivity)context;
            baseActivity13.getBottomSheetBehavior().setState(BottomSheetBehavior.STATE_COLLAPSED);
            // Edit-as-new uses the same path as edit, with a different request type.
            showProgress(CanvasConstants.Process.EDIT_AS_NEW, submission.getGUID(), submission._formID, EvriBexHelper.getActivity());
            baseActivity13.canClickHistoryList = true;
        });
    }

    /**
     * With no data connection this returns without showing anything. Otherwise it shows the
     * managed dialog keyed by the request type and starts a ProgressThread that reports to the
     * activity's editSubmissionHandler. The activity must be a BaseActivity.
     */
    private static void showProgress(int requestType, String guid, String formid, Activity activity) {
        if (!HTTPHelper.DataConnectionExists(activity)) {
            return;
        }
        Bundle data = new Bundle();
        // The submission ID is added only for the two edit request types. The type and form ID are
        // always added.
        if (requestType == CanvasConstants.Process.EDIT_DETAILS || requestType == CanvasConstants.Process.EDIT_AS_NEW) {
            data.putString("EditSubmissionID", guid);
        }
        data.putInt("EditRequestType", requestType);
        data.putString("EditFormID", formid);
        activity.showDialog(requestType);
        new ProgressThread(requestType, ((BaseActivity)activity).editSubmissionHandler, data).start();
    }
    /**
     * Position 0 maps to apps, 1 to completed and 2 to more. Any other value falls back to apps.
     * Returns the nav host's first child fragment, or null when it has none yet.
     */
    public static androidx.fragment.app.Fragment getActiveFragment(BaseActivity baseActivity, int position) {
        NavHostFragment frag = baseActivity.appsNavHostFragment;
        switch (position) {
            case 0:
                frag = baseActivity.appsNavHostFragment;
                break;
            case 1:
                frag = baseActivity.completedNavHostFragment;
                break;
            case 2:
                frag = baseActivity.moreNavHostFragment;
                break;
        }
        if (frag.getChildFragmentManager().getFragments().size() == 0) {
            return null;
        }
        return frag.getChildFragmentManager().getFragments().get(0);
    }
    /**
     * Fragments that do not implement IBaseActivityFragment ignore the back press.
     */
    public static void passBackPressToFragment(BaseActivity baseActivity, int position) {
        androidx.fragment.app.Fragment f = getActiveFragment(baseActivity, position);

        if (f instanceof IBaseActivityFragment) {
            ((IBaseActivityFragment)f).onBackPressed();
        }
    }
    public static void updateActionBarForFragment(BaseActivity baseActivity, int position) {
        androidx.fragment.app.Fragment f = getActiveFragment(baseActivity, position);

        if (f instanceof IBaseActivityFragment) {
            ((IBaseActivityFragment)f).updateActionBar();
        }
    }
    /**
     * Only BaseActivityFragment instances send the displayed event.
     */
    public static void sendDisplayedEventForFragment(BaseActivity baseActivity, int position) {
        androidx.fragment.app.Fragment f = getActiveFragment(baseActivity, position);

        if (f instanceof BaseActivityFragment) {
            ((BaseActivityFragment)f).sendDisplayedEvent();
        }
    }
    /**
     * Returns false when there is no fragment or it is not a BaseActivityFragment, which leaves
     * the menu item unhandled.
     */
    public static boolean fragmentOnOptionsItemSelected(BaseActivity baseActivity, int position, MenuItem item) {
        androidx.fragment.app.Fragment f = getActiveFragment(baseActivity, position);

        if (f instanceof BaseActivityFragment) {
            return ((BaseActivityFragment)f).fragmentOnOptionsItemSelected(item);
        }
        return false;
    }
    public static void setDefaultActionBar(AppCompatActivity activity, int titleresId) {
        setDefaultActionBar(activity, activity.getString(titleresId));
    }
    /**
     * Uses the stored header logo as the home indicator, or the default logo when there is none.
     * The title is set on both the action bar and the activity. A null activity or a missing
     * action bar leaves everything unchanged.
     */
    private static void setDefaultActionBar(AppCompatActivity activity, String title) {
        if (activity == null) {
            return;
        }
        ActionBar ab = activity.getSupportActionBar();

        if (ab == null)
            return;

        Bitmap logoBmp = AppLayout.getHeaderLogo(activity.getApplicationContext());
        if (logoBmp == null) {
            ab.setHomeAsUpIndicator(R.drawable.ic_canvaslogo_24dp);
        } else {
            Drawable logo = new BitmapDrawable(activity.getResources(), logoBmp);
            ab.setHomeAsUpIndicator(logo);
        }
        ab.setTitle(title);
        activity.setTitle(title);
    }
    public static void setBackActionBar(AppCompatActivity activity, int titleresId) {
        setBackActionBar(activity, activity.getResources().getString(titleresId));
    }
    /**
     * Same as the default bar, but with a back arrow as the home indicator.
     */
    public static void setBackActionBar(AppCompatActivity activity, String title) {
        if (activity == null) {
            return;
        }
        ActionBar ab = activity.getSupportActionBar();

        if (ab == null)
            return;
        ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        ab.setTitle(title);
        activity.setTitle(title);
    }
    /**
     * Does nothing until the activity is a BaseActivity with a created menu. It clears the sync
     * action view first, then hides the four items and collapses search.
     */
    public static void hideContextMenu(AppCompatActivity activity) {
        if (!(activity instanceof BaseActivity)) {
            return;
        }
        BaseActivity baseActivity = ((BaseActivity)activity);
        if (baseActivity.menu == null) {
            return;
        }
        toggleSyncButtonIsAnimating(baseActivity,false);
        baseActivity.menu.findItem(R.id.action_search).setVisible(false);
        baseActivity.menu.findItem(R.id.menuFilter).setVisible(false);
        baseActivity.menu.findItem(R.id.menuSync).setVisible(false);
        baseActivity.menu.findItem(R.id.menuNew).setVisible(false);
        baseActivity.menu.findItem(R.id.action_search).collapseActionView();
        if (baseActivity.menuSyncItem != null && baseActivity.menuSyncItem.getActionView() != null) {
            baseActivity.menuSyncItem.getActionView().setVisibility(View.GONE);
        }

    }
    /**
     * The sync action view is cleared before visibility is set, and is rebuilt only when sync is
     * shown. An unfinished sticky auto-upload event leads to the animating call. A finished event
     * sets the error icon from the event. With no event, the error state comes from the stored
     * auto-sync result.
     */
    public static void refreshContextMenu(AppCompatActivity activity, boolean showSearch, boolean showSync, boolean showAdd, boolean showFilter) {
        if (!(activity instanceof BaseActivity)) {
            return;
        }
        BaseActivity baseActivity = ((BaseActivity)activity);
        if (baseActivity.menu == null) {
            return;
        }

        baseActivity.menu.findItem(R.id.action_search).setVisible(showSearch);
        // A hidden search item is also collapsed, so an expanded search view does not stay open.
        if (!showSearch) {
            baseActivity.menu.findItem(R.id.action_search).collapseActionView();
        }
        baseActivity.menu.findItem(R.id.menuFilter).setVisible(showFilter);
        baseActivity.menu.findItem(R.id.menuNew).setVisible(showAdd);
        toggleSyncButtonIsAnimating(baseActivity,false);
        baseActivity.menu.findItem(R.id.menuSync).setVisible(showSync);
        BaseActivity.AutoUploadEvent event = EventBus.getDefault().getStickyEvent(BaseActivity.AutoUploadEvent.class);
        if (showSync) {
            if (event != null) {
                toggleSyncButtonIsAnimating(baseActivity, (event.isFinished) ? false: true);
                if (event.isFinished) {
                    updateSyncButtonErrorState(baseActivity, event.isError);
                }
            } else {
                updateSyncButtonErrorState(baseActivity);
            }
        }

    }
    /**
     * Clears the animation on the current sync action view, detaches it from menuSyncItem, and
     * drops the menuSyncItem reference.
     */
    public static void toggleSyncButtonIsAnimating(BaseActivity baseActivity, boolean animating) {

        if (baseActivity.menuSyncItem != null) {
            if (baseActivity.menuSyncItem.getActionView() != null) {

                baseActivity.menuSyncItem.getActionView().clearAnimation();
                baseActivity.menuSyncItem.setActionView(null);
            }
            // With the reference null, later calls here and the check in hideContextMenu skip the
            // item until it is assigned again.
            baseActivity.menuSyncItem = null;
        }
        if (baseActivity.menu != null) {
            if (baseActivity.menu.findItem(R.id.menuSync) == null) {
                return;
            }
        }
    }
    /**
     * A stored result of "updates" in any case, or an empty result, means no error. Any other
     * value means an error.
     */
    public static void updateSyncButtonErrorState(BaseActivity baseActivity) {
        String syncState = AppConfiguration.getAutoSyncResult();
        boolean hasError = (syncState.equalsIgnoreCase("updates") || CanvasUtils.isEmpty(syncState)) ? false : true;
        updateSyncButtonErrorState(baseActivity, hasError);

    }
    /**
     * Makes no change while auto-upload holds the sync lock. It expects baseActivity.menu to be
     * set. An error adds a tappable error icon only if no action view is present, and a cleared
     * error removes any action view.
     */
    public static void updateSyncButtonErrorState(BaseActivity baseActivity, boolean hasError) {
        if (SyncLock.getInstance().lockReason == SyncLock.LockReason.autoUpload) return;
        MenuItem item = baseActivity.menu.findItem(R.id.menuSync);
        if (hasError && item.getActionView() == null) {
            LayoutInflater inflater = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Tapping the error icon opens the sync fragment.
            ImageView v = (ImageView)inflater.inflate(R.layout.sync_icon_error_imageview, null);
            v.setOnClickListener(view -> {
                baseActivity.showSyncFragment();
            });
            item.setActionView(v);
        } else if (!hasError && item.getActionView() != null) {
            item.getActionView().clearAnimation();
            item.setActionView(null);

        }
    }
    /**
     * Shows a 4-second snackbar that dismisses itself. Its action button cancels all snackbars for
     * the activity.
     */
    public static void showSnackbarMessage(Activity activity, String message, String action) {
        new SnackBarItem.Builder(activity)
                .setSnackBarMessageColor(activity.getResources().getColor(R.color.gcTextColor))
                .setSnackBarBackgroundColor(activity.getResources().getColor(R.color.gcBackground_shaded))
                .setMessage(message)
                .setAutoDismiss(true)
                .setDuration(4000).setActionMessage(action)
                .setActionMessageColor(activity.getResources().getColor(R.color.colorPrimary))
                .setActionClickListener(view -> SnackBar.cancelSnackBars(activity))
                .show();

    }
    /**
     * Loads the root form's reference lists first. A non-empty error string shows a dialog,
     * empties the form list and stops. Otherwise it ensures a current Response exists, logs the
     * event and opens FormManagerActivity for a result.
     */
    public static void launchNewSubmission(Context context, Object callingActivityOrFragment, String eventName) {
        String formIndex = AppEnvironment.getInstance().getRootForm().getFormID();
        String loadError = ProcessDialogFragment.loadLists(formIndex);
        if (loadError.length() > 0) {
            EvriBexDialogHelper.showMessage(context, "Error Loading Reference Data", loadError, "OK", null);
            AppEnvironment.getInstance().removeAllFromFormList();
            return;
        }
        // An existing current response is kept, not replaced.
        if (ResponseManager.getCurrentResponse() == null) {
            ResponseManager.setCurrentResponse(new Response(AppEnvironment.getInstance().getRootForm()));
        }
        CanvasMetrics.sendEventWithParameters(eventName, CanvasUtils.createAndGetSubmissionParams());

        Intent i = new Intent(context, FormManagerActivity.class);

        if (callingActivityOrFragment instanceof InProgressFragment) {
            // When an external app launched the in-progress screen, the host activity returns OK
            // and closes instead of opening the form.
            if (((InProgressFragment) callingActivityOrFragment).isExternalAppLaunch()) {
                ((Fragment) callingActivityOrFragment).getActivity().setResult(Activity.RESULT_OK);
                ((Fragment) callingActivityOrFragment).getActivity().finish();
                return;
            }
        }

        // Activities and fragments use different request codes, so each result reaches the right
        // onActivityResult.
        if (callingActivityOrFragment instanceof Activity) {
            ((Activity)callingActivityOrFragment).startActivityForResult(i, CanvasConstants.Activity.DISPLAY_FORM);
        }
        if (callingActivityOrFragment instanceof Fragment) {
            ((Fragment)callingActivityOrFragment).startActivityForResult(i, CanvasConstants.Activity.DISPLAY_FORM_FRAGMENT);
        }
    }

    /**
     * On tap, the banner navigates to available tasks using the action that matches the fragment
     * on top of the apps host. It then sets the banner's current state.
     */
    public static void setupTaskBanner(BaseActivity baseActivity, LinearLayout taskBanner) {
        taskBanner.setOnClickListener(view -> {
            CanvasMetrics.sendEvent("Available_Tasks_Clicked");
            Fragment fragment = getActiveFragment(baseActivity, 0);
            int id = fragment instanceof InProgressFragment ? R.id.action_tasks_fragment_to_available_tasks : R.id.action_apps_fragment_to_available_tasks;
            baseActivity.appsNavController.navigate(id);
        });
        BaseActivityHelper.refreshAvailableTaskBanner(baseActivity, taskBanner);
    }

    /**
     * A null banner or a null app list leaves the banner unchanged. Otherwise the banner shows
     * when any app, or the follow-up app, allows claiming assignments.
     */
    public static void refreshAvailableTaskBanner(BaseActivity baseActivity, LinearLayout taskBanner) {
        if (taskBanner == null) {
            return;
        }
        if (baseActivity.allFormsOrFolders == null) {
            return;
        }
        boolean isBubbleOn = false;
        for (int i = 0; i < baseActivity.allFormsOrFolders.size(); i++) {
            AppListFragment.FormOrFolder thisItem = baseActivity.allFormsOrFolders.get(i);
            if (thisItem.formBase != null && thisItem.formBase.getAssignmentsClaimEnabled()) {
                isBubbleOn = true;
                break;
            }
        }
        boolean isFollowUpClaimable = FormManager.FollowUpAppExists() && FormManager.FollowUpApp().getAssignmentsClaimEnabled();
        updateAvailableTaskBanner( taskBanner, isBubbleOn || isFollowUpClaimable);

    }
    public static void updateAvailableTaskBanner(LinearLayout taskBanner, boolean showBanner) {

        if (showBanner) {
            // The count is parsed from a stored string, and Integer.valueOf throws
            // NumberFormatException if it is not numeric. A count of 1 gives "1 Available Task", 3
            // gives "3 Available Tasks", and 0 or less gives "No Available Tasks".
            int taskCount = Integer.valueOf(AppConfiguration.getAvailableCount());
            taskBanner.setVisibility(View.VISIBLE);
            String bannerString = "No Available Tasks";
            if (taskCount > 0) {
                String availableWord = "Available Task";
                if (taskCount > 1) {
                    availableWord += "s";
                }
                bannerString = String.format("%s %s", taskCount, availableWord);

            }
            TextView availableTasksText = taskBanner.findViewById(R.id.available_tasks_message);
            availableTasksText.setText(bannerString);
        } else {
            taskBanner.setVisibility(View.GONE);
        }
    }
}
