/*
 * Shows the user's apps, folders and toolkits in a RecyclerView and opens the chosen one.
 * AppListAsyncTaskLoader builds the list in the background through getListOfAllFormsAndFolders,
 * which reads form and draft files from the concealed directory and orders toolkits, folders and
 * then forms. The adapter lives on the host BaseActivity as appListAdapter and narrows its
 * masterList to the open folder (currentFoldersApps) and then to the search text (displayedList).
 * A row tap goes through AppListViewHolder.onClick to onAppClick, which opens a folder, shows the
 * in-progress list through handleShowSaved, or calls showForm. showForm validates the form, pushes
 * it on the shared AppEnvironment stack and starts FormManagerActivity, with bShowingForm stopping
 * a second launch.
 */
package com.evribex.view.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.loader.content.AsyncTaskLoader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evribex.CanvasApplication;
import com.evribex.R;
import com.evribex.builder.BuilderActivity;
import com.evribex.builder.BuilderHelper;
import com.evribex.helper.BaseActivityHelper;
import com.evribex.helper.DataStoreHelper;
import com.evribex.helper.EvriBexDialogHelper;
import com.evribex.helper.ImageHelper;
import com.evribex.helper.UIHelper;
import com.evribex.model.AppEnvironment;
import com.evribex.model.Form;
import com.evribex.model.FormBase;
import com.evribex.model.Response;
import com.evribex.model.Submission;
import com.evribex.model.Toolkit;
import com.evribex.network.HTTPHelper;
import com.evribex.network.ResponseStatus;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.CanvasFileFilter;
import com.evribex.utils.CanvasMetrics;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.FileBasedDB;
import com.evribex.utils.FormManager;
import com.evribex.utils.EvriBexTextStyles;
import com.evribex.utils.Logger;
import com.evribex.utils.ResponseManager;
import com.evribex.view.activity.BaseActivity;
import com.evribex.view.activity.DashboardActivity;
import com.evribex.view.activity.FormManagerActivity;
import com.evribex.view.builder.BuilderTemplateSelectionDialogFragment;
import com.evribex.view.custom.CustomTooltip;
import com.evribex.xml.XMLSimplePullParser;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jetbrains.annotations.NotNull;
import com.evribex.CanvasConstants;

/**
 * The host activity is cast to BaseActivity throughout, so this fragment works only when attached
 * to a BaseActivity, whose adapter, search view, menu and navigation controller it uses directly.
 */
public class AppListFragment extends BaseActivityFragment implements IBaseActivityFragment {
    final private static String TAG_NAME = AppListFragment.class.getSimpleName();

    /**
     * Character range of the task banner text that onBindViewHolder makes bold. With more than one
     * current task the end moves right by the digit count of the number, e.g. 12 tasks gives a
     * bold span from 9 to 21 + 2 = 23.
     */
    private final static int TASKS_BANNER_BOLD_START_INDEX = 9;
    private final static int TASKS_BANNER_BOLD_END_INDEX = 21;


    /**
     * Set from getActivity in onCreate; almost every method reaches the adapter, search view and
     * menu through it, so none of them may run before onCreate.
     */
    private BaseActivity baseActivity;

    //Fields
    public FormOrFolder formOrFolderClicked;
    /**
     * Guards showForm against a second launch. showForm and onPause set it; onResume, the BUILDER
     * and PUBLISH results and every early exit of showForm clear it.
     */
    public boolean bShowingForm = false;
    // Whether a sync may be started from this screen
    private boolean bSyncEnabled = false;
    /**
     * Built once in onCreateView and kept across view recreation, so later calls to onCreateView
     * return its existing parent container.
     */
    private RecyclerView appList = null;
    /**
     * Registered on at most one adapter; once set, later adapters from setAppListAdapter do not
     * get it.
     */
    private RecyclerView.AdapterDataObserver dataSetChangedObserver;
    /**
     * Disabled by launchBuilder when a new app is being created and enabled again when the BUILDER
     * or PUBLISH result arrives.
     */
    private View createNewAppButton = null;
    /**
     * Form most recently tapped through onAppClick; the welcome hint is not shown once it is set,
     * and openLastApp and the PROGRESS result reopen it.
     */
    public FormBase lastForm = null;
    /**
     * ID of the last form opened (or folder entered). refreshAppListAdapter uses it for a partial
     * refresh of badge counts and resets it to 0, which means there is nothing to update.
     */
    private long iLastShownAppID;
    /**
     * Created lazily by showWelcomeTooltipMessage and reused after that.
     */
    private CustomTooltip welcomeToolTip;

    public static AppListFragment newInstance(){
        return new AppListFragment();
    }

    /**
     * On a fresh start marks the app state as FORMS_LOADED. On recreation it restores the shared
     * AppEnvironment and the last clicked row from the bundle that onSaveInstanceState wrote under
     * the key lastclick.
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        baseActivity = (BaseActivity)getActivity();
        if (savedInstanceState == null) {
            AppEnvironment.getInstance().setAppState(CanvasConstants.AppState.FORMS_LOADED);
        } else {
            AppEnvironment.restoreEnvironment(savedInstanceState);
            Serializable ser = savedInstanceState.getSerializable("lastclick");
            if (ser != null) {
                formOrFolderClicked = (FormOrFolder)ser;
            }
        }

        // Runs on every creation, fresh or restored.
        EvriBexDialogHelper.showAfterSyncDialog(getContext());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateActionBar();
        // onResume sets this flag, so a view created after the fragment has already been resumed
        // once forces a full reload. The flag is cleared first so the reload happens only once per
        // set.
        if(baseActivity.willRefreshAppList){
            baseActivity.willRefreshAppList = false;
            refreshAppListAdapter(true);
        }

        // Set up the follow up action banner; the banner itself stays hidden
        if(FormManager.FollowUpAppExists()) {
            view.findViewById(R.id.action_banner).setVisibility(View.GONE);
            // Tapping the banner opens the follow-up form by its configured ID through showForm,
            // so the usual bShowingForm guard and validation apply.
            view.findViewById(R.id.actionBanner).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                      showForm(AppConfiguration.getFollowUpFormID());
                }
            });
            ImageView bannerImage = view.findViewById(R.id.actionBannerImage);
            // FollowUpAppExists was checked just above, so FollowUpApp is expected to return an
            // app here.
            bannerImage.setImageBitmap(FormManager.FollowUpApp().getImage());
            TextView bannerText = view.findViewById(R.id.actionBannerText);
            bannerText.setText("Create a follow up task");
        } else {
            view.findViewById(R.id.action_banner).setVisibility(View.GONE);
        }
    }

    /**
     * While paused, sync is disabled so uploadResponses returns early, and bShowingForm is set so
     * showForm refuses to start another form until onResume clears it.
     */
    @Override
    public void onPause() {
        super.onPause();
        bSyncEnabled = false;
        bShowingForm = true;
    }

    /**
     * Writes the state that onCreate reads back: the last clicked FormOrFolder, which must stay
     * Serializable, and the shared AppEnvironment.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.logDebug("actFormList - calling save instance state", TAG_NAME);
        super.onSaveInstanceState(outState);

        outState.putSerializable("lastclick", formOrFolderClicked);
        AppEnvironment.saveEnvironment(outState, false);
    }

    /**
     * Re-enables sync and form launches, flags the activity for a full reload on the next
     * onViewCreated, and reopens the bottom sheet for the last clicked app when the first bottom
     * bar tab is selected.
     */
    @Override
    public void onResume() {
        super.onResume();
        bSyncEnabled = true;
        bShowingForm = false;
        baseActivity.startLoadingAppList();
        baseActivity.willRefreshAppList = true;

        // Restore the bottom sheet for the last clicked app
        if(formOrFolderClicked != null && baseActivity.getBottomBarPosition() == 0) {
            BaseActivityHelper.setAppsBottomSheetView(formOrFolderClicked, baseActivity);
        }

        // Not forced, so when an adapter already exists only the badge counts of the last shown
        // app and its folders are recomputed. Without an adapter this falls through to a full
        // loader restart.
        refreshAppListAdapter(false);
        ((BaseActivity) getActivity()).refreshTaskBanner();
    }

    /**
     * Handles results for the progress screen, form display, submission editing and the app
     * builder. Every path except BUILDER and PUBLISH ends by re-enabling auto logoff.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logDebug("onActivityResult", TAG_NAME);
        Logger.logAlways("onActivityResult - " + String.valueOf(resultCode), TAG_NAME);
        String formID, error;
        ResponseStatus rs;
        super.onActivityResult(requestCode, resultCode, data);

        // An auto logoff result clears the form stack and finishes the host activity with
        // RESULT_OK. The switch below still runs for the same request code.
        if(resultCode==CanvasConstants.Result.AUTO_LOGOFF && isAdded()) {
            AppEnvironment.getInstance().removeAllFromFormList();
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }

        switch (requestCode) {
            case CanvasConstants.Activity.PROGRESS:
                // After a sync or upload, the pending-content check may show a prompt to sync
                // again.
                onProgressResult(requestCode, resultCode, data);
                uploadsIncompletePopup();
                break;
            case CanvasConstants.Activity.DISPLAY_FORM:
                BaseActivity.onDisplayFormResult(resultCode, baseActivity);
                break;
            case CanvasConstants.Activity.EDIT_SUBMISSIONS:
                // On success reloads the reference lists for the root form on the stack, then
                // reopens FormManagerActivity under the DISPLAY_FORM request. A load error shows a
                // message and returns, skipping the auto logoff call.
                if(resultCode == Activity.RESULT_OK){
                    error = ProcessDialogFragment.loadLists(AppEnvironment.getInstance().getRootForm().getFormID());
                    if (error.length() > 0) {
                        EvriBexDialogHelper.showMessage(getActivity(), "Error Loading Reference Data", error, "OK", null);
                        return;
                    }

                    Intent formManagerIntent = new Intent(getActivity(), FormManagerActivity.class);
                    getActivity().startActivityForResult(formManagerIntent, CanvasConstants.Activity.DISPLAY_FORM);
                }
                break;
            // Both builder results re-enable the create button, allow form launches again and
            // force a list refresh so a new or edited app appears. Then they open the returned
            // form, taking its ID from the FormID extra or else from the status info of a
            // ResponseStatus extra.
            case CanvasConstants.Activity.BUILDER:
            case CanvasConstants.Activity.PUBLISH:
                createNewAppButton.setEnabled(true);
                bShowingForm = false;
                baseActivity.refreshAppList(true);

                if (data != null) {
                    formID = data.getStringExtra("FormID");
                    if (formID != null) {
                        showForm(formID);
                    } else {
                        rs = (ResponseStatus)data.getSerializableExtra("responseStatus");
                        if (rs != null) {
                            formID = rs.getStatusInfo();
                            if (formID != null) {
                                showForm(formID);
                            }
                        }
                    }
                }
                // Returns without re-enabling auto logoff.
                return;
        }
        // The fragment may already be detached, for example after the auto logoff branch finished
        // the activity, so getActivity is used only while added.
        if (isAdded()){
            ((BaseActivity) getActivity()).enableAutoLogoff(true);
        }
    }

    @Override
    public void onDestroy() {
        Logger.logDebug("onDestroy", TAG_NAME);
        super.onDestroy();
    }

    /**
     * The hint appears only when the first row has been laid out, there are no saved responses and
     * no form has been opened from this fragment. Otherwise the method does nothing.
     */
    public void showWelcomeHint() {
        if (appList == null || appList.findViewHolderForLayoutPosition(0) == null
                || appList.findViewHolderForLayoutPosition(0).itemView == null
                || !DataStoreHelper.hasNoSavedResponses() || lastForm != null){
            return;
        }

        showWelcomeTooltipMessage();

    }

    /**
     * A fade with a 0L duration closes the tooltip at once.
     */
    public void hideWelcomeHint() {
        if (welcomeToolTip != null){
            welcomeToolTip.animation(new CustomTooltip.FadeTooltipAnimation(0L)).close();
        }
    }

    /**
     * Switches between the loading spinner and the list. When made visible, the empty message
     * replaces the list only if masterList is empty and there is no follow-up app. This path needs
     * baseActivity.appListAdapter to be set.
     */
    public void setListVisibility(boolean visible){
        if (appList == null) return;

        if (visible) {
            ((View) appList.getParent()).findViewById(R.id.app_list_progress).setVisibility(View.GONE);
            View listContainer = (View) appList.getParent();

            if((baseActivity.appListAdapter.masterList.size() == 0) && (!FormManager.FollowUpAppExists())){
                listContainer.findViewById(R.id.app_list_empty_message_holder).setVisibility(View.VISIBLE);
                appList.setVisibility(View.GONE);
            } else {
                listContainer.findViewById(R.id.app_list_empty_message_holder).setVisibility(View.GONE);
                appList.setVisibility(View.VISIBLE);
            }
        } else {
            ((View) appList.getParent()).findViewById(R.id.app_list_empty_message_holder).setVisibility(View.GONE);
            appList.setVisibility(View.GONE);
            ((View) appList.getParent()).findViewById(R.id.app_list_progress).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the ProcessID extra, defaulting to -1 when there is no data.
     */
    private void onProgressResult(int requestCode, int resultCode, Intent data) {
        int processID = -1;
        if (data != null) {
            processID = data.getIntExtra("ProcessID", -1);
        }
        // For process ID 20 the last form is reopened. bShowingForm is cleared first because
        // showForm returns at once while it is set. Any other ID clears the form stack and shows
        // the after-sync dialog.
        if (processID == 20) {
            bShowingForm = false;
            onAppClick(new FormOrFolder(lastForm));
            return;
        }
        AppEnvironment.getInstance().removeAllFromFormList();
        EvriBexDialogHelper.showAfterSyncDialog(getContext());
    }

    /**
     * forceForm true opens the form itself even when it has saved responses. When lastForm is null
     * the wrapper has no formBase and onAppClick returns without action.
     */
    public void openLastApp() {
        onAppClick(new FormOrFolder(lastForm), true);
    }

    /**
     * Checks run in order (not found, location permission, no sections, reference list error,
     * retired, missing workflow), and each stops the launch. Only a form that passes all of them
     * is pushed on the stack, gets a new current Response and is shown in FormManagerActivity.
     */
    public void showForm(String formID) {
        Logger.logDebug("showForm", TAG_NAME);
        if (bShowingForm) {
            Logger.logAlways("Already Showing Form", TAG_NAME);
            return;
        }

        bShowingForm = true;
        Form form;
        AppEnvironment env =  AppEnvironment.getInstance();

        // The content file index is reset and the form stack emptied, so the form pushed below
        // becomes the only stack item.
        env.setContentFileIndex(0);
        env.removeAllFromFormList();

        form = Form.findForm(formID);
        // Form.findForm returns null for an unknown ID, e.g. an app removed by a sync that the
        // list still shows.
        if (form == null) {
            Toast.makeText(getActivity(), "Form not found.  Please sync and try again.",
                    Toast.LENGTH_LONG).show();
            bShowingForm = false;
            return;
        }

        // Request GPS permissions if needed.
        if((ContextCompat.checkSelfPermission(baseActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) && form.isGpsHidden() &&
                !AppConfiguration.getAccessRequested().contains(Manifest.permission.ACCESS_FINE_LOCATION)){
            // Asks only when fine location is not granted, the form has hidden GPS fields and the
            // permission has not been requested before. The method returns after asking, so the
            // form is not opened in this call.
            ActivityCompat.requestPermissions(baseActivity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, CanvasConstants.PermissionRequest.LOCATION);
            return;
        }

        env.pushToStack(form);

        // Create a new Response from the Form in the stack item
        ResponseManager.setCurrentResponse(new Response(form));

        // Prevent loading a form with no sections or FormItems
        if(env.getCurrentStackItem().getForm().getSections().size() == 0){
            // From here each failure path empties the form stack again and clears bShowingForm so
            // the next tap can retry.
            env.removeAllFromFormList();
            Logger.logAlways("Empty Form - " + form.getFormName() + "," + form.getFormVersion() + " :" + formID, TAG_NAME);
            bShowingForm = false;
            EvriBexDialogHelper.showMessage(getActivity(), "Empty Form", "The selected form has no contents", "OK", null);
            return;
        }

        // loadLists returns an empty string on success and error text otherwise.
        String helper = ProcessDialogFragment.loadLists(form.getFormID());
        if (helper.length() > 0) {
            env.removeAllFromFormList();
            Logger.logAlways("Error Loading Reference - " + form.getFormName() + "," +
                    form.getFormVersion() + " :" + formID, TAG_NAME);
            bShowingForm = false;
            return;
        }

        if (form.isRetired()) {
            env.removeAllFromFormList();
            Logger.logAlways("App Retired - " + form.getFormName() + "," + form.getFormVersion() +
                    " :" + formID, TAG_NAME);
            EvriBexDialogHelper.showMessage(getActivity(), "App Retired", "This app has been retired, please refresh your apps", "OK", null);
            bShowingForm = false;
            return;
        }

        // A workflow ID above zero means the form depends on a workflow record. The form counts as
        // incomplete when FileBasedDB returns null for it or its file is not found.
        long workflowID = form.getWorkFlowID();
        boolean bFileMissing = false;
        if(workflowID > 0){
            try{
                if (FileBasedDB.getDB().getWorkFlow(workflowID) == null){
                    bFileMissing = true;
                }
            } catch (FileNotFoundException ex){
                bFileMissing = true;
            }
        }
        if (bFileMissing) {
            env.removeAllFromFormList();
            Logger.logAlways("Workflow Not Found - " + workflowID + " -> " + form.getFormName() +
                    "," + form.getFormVersion() + " :" + formID, TAG_NAME);
            EvriBexDialogHelper.showMessage(getActivity(), "Incomplete Sync", "App definition " +
                    "is incomplete, please sync and then try again", "OK", null);
            bShowingForm = false;
            return;
        }

        // Lets refreshAppListAdapter update this app's badge count on return. Long.valueOf throws
        // NumberFormatException, so form IDs reaching this line must be numeric.
        iLastShownAppID = Long.valueOf(formID);
        CanvasMetrics.sendEventWithParameters("Submission_Started_New", CanvasUtils.createAndGetSubmissionParams());

        Intent dispForm = new Intent(getActivity(), FormManagerActivity.class);
        // Started through the activity with the DISPLAY_FORM request code; onActivityResult passes
        // that result on to BaseActivity.onDisplayFormResult.
        getActivity().startActivityForResult(dispForm, CanvasConstants.Activity.DISPLAY_FORM);
    }

    /**
     * When the list was built before, its parent container is returned again so the RecyclerView
     * keeps its adapter and layout manager. Otherwise the layout is inflated and the list set up.
     * Both paths register the list with the activity's swiper and set up the create button.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (appList != null && appList.getParent() != null) {
            ((BaseActivity) getActivity()).swiper.setInternalRecyclerView(appList);
            View container2 = ((View) appList.getParent());
            showCreateAppView(container2);

            return container2;
        } else {
            // Inflated without a parent; the fragment framework attaches the returned view.
            View container2 = inflater.inflate(R.layout.app_list_layout, null, false);
            appList = container2.findViewById(R.id.app_list_recycler);
            showCreateAppView(container2);

            ((BaseActivity) getActivity()).swiper.setInternalRecyclerView(appList);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            appList.setLayoutManager(layoutManager);

            return container2;
        }
    }

    /**
     * The builder must be enabled in configuration and supported by BuilderHelper. The role then
     * allows it when it contains admin or designer, or contains none of company, single or
     * account. E.g. "company designer" is allowed, "company user" is not, and "field" is allowed.
     */
    public static boolean canLaunchBuilder() {
        if (AppConfiguration.getBuilderEnabled() && BuilderHelper.canSupportBuilder()) {
            String role = AppConfiguration.getUserRole();
            return role.contains("admin") || role.contains("designer") ||
                    !(role.contains("company") || role.contains("single") || role.contains("account"));
        }
        return false;
    }

    /**
     * The create button shows only when the builder may be launched and no folder is open. Its tap
     * opens the template selection dialog.
     */
    private void showCreateAppView(View container2) {
        createNewAppButton = container2.findViewById(R.id.create_new_app);
        // Some layouts have no create button, so the method does nothing for them.
        if (createNewAppButton == null) return;

        if (canLaunchBuilder() && TextUtils.isEmpty(AppEnvironment.getInstance().currentFolderName)) {
            createNewAppButton.setVisibility(View.VISIBLE);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CanvasMetrics.sendEvent("Builder_Create_App");
                    BuilderTemplateSelectionDialogFragment builderDialog = new BuilderTemplateSelectionDialogFragment();
                    builderDialog.show(getActivity().getSupportFragmentManager(), "");
                }
            };
            createNewAppButton.setOnClickListener(onClickListener);
        } else {
            createNewAppButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new adapter, stores it on the host activity where the other methods read it, and
     * attaches it to the list.
     */
    public void setAppListAdapter(ArrayList<FormOrFolder> formsAndFolders) {
        if (appList == null) return;

        baseActivity.appListAdapter = new AppListAdapter(this, formsAndFolders);
        appList.setAdapter(baseActivity.appListAdapter);

        // Registered only while the app setup setting equals "showed". On each data change the
        // observer tries the welcome hint, and it unregisters itself from the activity's current
        // adapter once the setting has changed.
        if(dataSetChangedObserver == null && AppConfiguration.getShowAppSetup().equals("showed")) {
            dataSetChangedObserver = new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    if (AppConfiguration.getShowAppSetup().equals("showed")) {
                        showWelcomeHint();
                    } else {
                        baseActivity.appListAdapter.unregisterAdapterDataObserver(dataSetChangedObserver);
                    }
                }
            };
            baseActivity.appListAdapter.registerAdapterDataObserver(dataSetChangedObserver);
        }

        // Fires the observer at once so the welcome hint can appear.
        baseActivity.appListAdapter.notifyDataSetChanged();
    }

    /**
     * Without force and with an adapter already in place, only the badge counts for
     * iLastShownAppID are brought up to date. Otherwise the list is reloaded through the loader
     * with the spinner showing and the search reset.
     */
    @NonNull
    public void refreshAppListAdapter(boolean force) {
        if (appList == null) return;

        // displayedList is set in the adapter constructor, so this check mainly tells whether an
        // adapter exists yet.
        if (baseActivity.appListAdapter != null && baseActivity.appListAdapter.displayedList != null && !force) {
            // 0 means nothing was opened since the last update, so the list stays as it is.
            if (this.iLastShownAppID == 0) return;

            // find the form
            FormOrFolder lastShown = null;
            // Only a form entry whose numeric ID equals iLastShownAppID matches; folders and
            // toolkits are skipped, so a stored folder ID matches nothing unless a form shares
            // that number.
            for (FormOrFolder formOrFolder : baseActivity.appListAdapter.masterList) {
                if (!formOrFolder.isFolder && !formOrFolder.isToolkit && (Long.valueOf(formOrFolder.formBase.getFormID()) == iLastShownAppID)) {
                    lastShown = formOrFolder;
                    break;
                }
            }

            if (lastShown == null) {
                return;
            }
            // Reset so the same app is not counted again on the next resume.
            this.iLastShownAppID = 0;

            //update the Count
            int previousCount = lastShown.outstandingResponsesCount;
            // Recomputes the form's in-progress count from the data store.
            lastShown.refreshCounts(baseActivity.appListAdapter.masterList);
            // E.g. 2 saved responses before and 3 now gives a delta of 1, added to the folder the
            // user is viewing.
            int deltaCount = lastShown.outstandingResponsesCount - previousCount;

            // update the folder currently shown
            if (!TextUtils.isEmpty(AppEnvironment.getInstance().currentFolderName)) {
                // find the folder
                FormOrFolder folder = null;
                // The open folder is found by its name in the shared AppEnvironment.
                for (FormOrFolder formOrFolder : baseActivity.appListAdapter.masterList) {
                    if (formOrFolder.isFolder && formOrFolder.folderName.equals(AppEnvironment.getInstance().currentFolderName)) {
                        folder = formOrFolder;
                        break;
                    }
                }

                if (folder != null) {
                    folder.outstandingResponsesCount += deltaCount;
                }
            }

            // update the folder that holds the form
            if (!lastShown.isFolder && !lastShown.isToolkit && lastShown.formBase.getFolderID() > 0) {
                // find the folder
                FormOrFolder folder = null;
                // The folder holding the form is found by folder ID, and its count is rebuilt by
                // summing the counts of its forms, which now include the updated one.
                for (FormOrFolder formOrFolder : baseActivity.appListAdapter.masterList) {
                    if (formOrFolder.folderID == lastShown.formBase.getFolderID()) {
                        folder = formOrFolder;
                        break;
                    }
                }

                if (folder != null) {
                    folder.refreshCounts(baseActivity.appListAdapter.masterList);
                }
            }
            // Task counts may also have changed while the form was open.
            baseActivity.appListAdapter.refreshTaskCounts();
            baseActivity.appListAdapter.notifyDataSetChanged();
        } else {
            // Restarts loader 0 with the host activity as callbacks, shows the spinner, clears the
            // search text and collapses an open search view.
            baseActivity.getSupportLoaderManager().restartLoader(0, null, baseActivity);
            setListVisibility(false);
            if (baseActivity.searchView != null) {
                baseActivity.searchView.setQuery(null, false);
                if (!baseActivity.searchView.isIconified()) {
                    baseActivity.menu.findItem(R.id.action_search).collapseActionView();
                }
            }
        }
    }

    /**
     * Concatenates the contents of the .fml and .dml files whose names match "form_" plus the ID
     * inside one Forms element and parses them. Returns the first parsed form, or null when
     * nothing parses or parsing throws.
     */
    public static FormBase loadForm(String formID) {
        String allForms = "<Forms>";
        StringBuffer formBuffer = new StringBuffer();
        String formContents;
        formBuffer.append(allForms);
        // File.list returns null when the directory cannot be read; that case yields an empty
        // Forms element.
        String[] forms = new File(AppEnvironment.getInstance().getConcealedDirectory())
                .list(new CanvasFileFilter("form_" + formID, ".fml", ".dml"));
        if (forms != null) {
            for(int i = 0; i < forms.length; ++i) {
                formContents = forms[i];
                formContents = DataStoreHelper.getFileContentsAsString(AppEnvironment.getInstance().getConcealedDirectory(),
                            formContents, true);
                formBuffer.append(formContents);
            }
        }
        formBuffer.append("</Forms>");
        List<FormBase> formsList = null;
        FormBase form = null;
        try {
            formsList = XMLSimplePullParser.parseFormsList(formBuffer.toString());
            if (formsList.size() > 0) {
                form = XMLSimplePullParser.parseFormsList(formBuffer.toString()).get(0);
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        return form;
    }

    /**
     * Same concatenation as loadForm but over every form file. A parse exception is logged and
     * gives an empty Vector.
     */
    public static Vector<FormBase> loadForms() {
        String allForms = "<Forms>";
        StringBuilder formBuffer = new StringBuilder();
        String formContents;
        formBuffer.append(allForms);
        String[] forms = new File(AppEnvironment.getInstance().getConcealedDirectory())
                .list(new CanvasFileFilter("form_", ".fml", ".dml"));
        if (forms != null) {
            for (int i = 0; i < forms.length; ++i) {
                formContents = forms[i];
                formContents = DataStoreHelper.getFileContentsAsString(AppEnvironment.getInstance().getConcealedDirectory(),
                        formContents, true);
                formBuffer.append(formContents);
            }
        }
        formBuffer.append("</Forms>");
        Vector<FormBase> currentForms = null;
        try {
            currentForms = XMLSimplePullParser.parseFormsList(formBuffer.toString());
        } catch (Exception ex) {
            Logger.logException(ex);
            currentForms = new Vector<FormBase>();
        }
        return currentForms;
    }

    /**
     * Reads every .json form file and keeps only forms whose version is "0"; other versions are
     * skipped. Files that fail to parse are logged and skipped.
     */
    public static Vector<FormBase> loadDrafts() {
        Vector<FormBase> drafts = new Vector<FormBase>();
        String[] files = new File(AppEnvironment.getInstance().getConcealedDirectory())
                .list(new CanvasFileFilter("form_", ".json"));
        if (files != null) {
            for (int i = 0; i < files.length; ++i) {
                String formContents = files[i];
                String json = DataStoreHelper.getFileContentsAsString(AppEnvironment.getInstance().getConcealedDirectory(),
                        formContents, true);
                FormBase form = Form.createFromJSON(json, false);
                if (form == null) {
                    Logger.logAlways("JSON Error: unable to load Form - " + formContents, TAG_NAME);
                } else if (form.getFormVersion().equalsIgnoreCase("0")) {
                    drafts.add(form);
                }
            }
        }
        return drafts;
    }

    /************************** FormOrFolder ****************************/
    public static class FormOrFolder implements Serializable {
        /**
         * Null for folder and toolkit entries, which the code tells apart by isFolder and
         * isToolkit.
         */
        public FormBase formBase;
        /**
         * Holds the folder name, or the toolkit name for toolkit entries. The view holder treats a
         * non-empty value as "not a form".
         */
        public String folderName;
        /**
         * Folder ID, or the toolkit ID for toolkit entries.
         */
        public long folderID;
        public boolean isToolkit = false;
        public boolean isFolder = false;
        /**
         * Badge count: saved in-progress responses for a form, or the sum over the folder's forms
         * for a folder.
         */
        public int outstandingResponsesCount = 0;

        public FormOrFolder(FormBase fb) {
            formBase = fb;
        }

        /**
         * Toolkits reuse the folder ID and name fields, so code that tests folderName must also
         * test isToolkit.
         */
        public FormOrFolder(Toolkit tk) {
            isToolkit = true;
            folderID = tk.getId();
            folderName = tk.getName();
        }

        public FormOrFolder(String folder, long folderID) {
            isFolder = true;
            this.folderID = folderID;
            folderName = folder;
        }

        /**
         * With no list, form entries are recounted and folder and toolkit entries keep their
         * current count.
         */
        public void refreshCounts() {
            refreshCounts(null);
        }

        public int totalBadgeCount() {
            return outstandingResponsesCount;
        }

        /**
         * A form takes its in-progress count from DataStoreHelper. A folder (or toolkit) with a
         * list sums the stored counts of forms that have a folder ID and the same folder name,
         * e.g. forms with 2 and 3 give 5. Form counts must therefore be current before a folder is
         * recounted.
         */
        void refreshCounts(List<FormOrFolder> masterList) {
            if (formBase != null) {
                int incomp = DataStoreHelper.getInProgressCount(formBase.getFormID(), FormManager.getForms());
                outstandingResponsesCount = incomp;
            } else if (masterList == null) {
                return;
            } else {
                int iTotal = 0;
                for (FormOrFolder next : masterList) {
                    if (next.formBase != null && next.formBase.getFolderID() != 0) {
                        if (next.formBase.getFolderName().equals(folderName)) {
                            iTotal += next.outstandingResponsesCount;
                        }
                    }
                }
                outstandingResponsesCount = iTotal;
            }
        }

        /**
         * Form entries are equal when their form IDs match, folder entries when both ID and name
         * match, and a form entry also equals a Submission with the same form ID. Entries of
         * different kinds are never equal.
         */
        @Override
        public boolean equals(Object other) {
            if (other instanceof FormOrFolder) {
                FormOrFolder fOrF = (FormOrFolder)other;
                if (isFolder == fOrF.isFolder) {
                    if (!isFolder) {
                        return formBase.getFormID().equals(fOrF.formBase.getFormID());
                    } else if (folderID == fOrF.folderID) {
                        return folderName.equals(fOrF.folderName);
                    }
                }
            } else if (other instanceof Submission && !isFolder && !isToolkit) {
                return formBase.getFormID().equals(((Submission)other)._formID);
            }
            return false;
        }
    }
    /************************** AppListAsyncTaskLoader **************************/
    public static class AppListAsyncTaskLoader extends AsyncTaskLoader<List<FormOrFolder>> {
        /**
         * Context handed to getListOfAllFormsAndFolders on the background thread.
         */
        Context ctxt;
        /**
         * Last delivered list, kept so a restarted loader can deliver it without reading the files
         * again.
         */
        private List<FormOrFolder> appListFormsData;
        public AppListAsyncTaskLoader(Context context) {
            super(context);
            ctxt = context;
        }

        /**
         * Delivers the cached list at once when there is one; otherwise starts a background load.
         */
        @Override
        protected void onStartLoading() {
            if (appListFormsData != null) {
                //Load up cached data
                deliverResult(appListFormsData);
            } else {
                forceLoad();
            }
        }

        /**
         * Runs on the loader's worker thread, so it reads the form files and drafts without
         * blocking the UI.
         */
        @Override
        public List<FormOrFolder> loadInBackground() {
            return (List<FormOrFolder>) AppListFragment.getListOfAllFormsAndFolders(AppEnvironment.getInstance(), ctxt);
        }

        /**
         * Caches each delivered list before passing it on, which onStartLoading then reuses.
         */
        @Override
        public void deliverResult(List<FormOrFolder> data){
            appListFormsData = data;
            super.deliverResult(appListFormsData);
        }
    }
    /************************** getListOfAllFormsAndFolders **************************/
    public static ArrayList<FormOrFolder> getListOfAllFormsAndFolders(AppEnvironment env, Context ctx) {
        // Keyed by folder name, so forms sharing a name produce one folder entry, with the ID of
        // the first such form seen.
        HashMap<String, FormOrFolder> folders = new HashMap<String, FormOrFolder>();
        ArrayList<FormOrFolder> forms = new ArrayList<FormOrFolder>();
        Vector<FormBase> currentForms = null;
        FormOrFolder fof = null;
        ArrayList<FormOrFolder> results = new ArrayList<FormOrFolder>();
        currentForms = loadForms();

        // Toolkit forms are left out of the app list; they are reached through toolkit entries
        // instead.
        for(FormBase form : currentForms) {
            if (!AppEnvironment.isToolkitForm(form)) {
                forms.add(new FormOrFolder(form));
                if (form.getFolderID() != 0 && folders.get(form.getFolderName()) == null) {
                    fof = new FormOrFolder(form.getFolderName(), form.getFolderID());
                    folders.put(fof.folderName, fof);
                }

            }
        }

        // Drafts are added as plain forms and create no folder entries.
        currentForms = loadDrafts();
        for(FormBase form : currentForms) {
            forms.add(new FormOrFolder(form));
        }

        List<Toolkit> toolkits = AppEnvironment.getToolKits();
        List<FormOrFolder> toolkitList = new ArrayList<>();

        for( Toolkit toolkit : toolkits ) {
            toolkitList.add(new FormOrFolder(toolkit));
        }

        // Results are ordered toolkits, then folders, then forms, and the toolkits and folders are
        // each sorted by name ignoring case.
        if (toolkitList.size() > 1) {
            Collections.sort(toolkitList,
                    new Comparator<FormOrFolder>() {
                        @Override
                        public int compare(FormOrFolder o1, FormOrFolder o2) {
                            return o1.folderName.toLowerCase().compareTo(o2.folderName.toLowerCase());
                        }
                    });
            results.addAll(toolkitList);
        }
        else {
            results.addAll(toolkitList);
        }

        if (folders.size() > 1) {
            List<FormOrFolder> fofList = new ArrayList<FormOrFolder>(folders.values());
            Collections.sort(fofList,
                    new Comparator<FormOrFolder>() {
                        @Override
                        public int compare(FormOrFolder o1, FormOrFolder o2) {
                            return o1.folderName.toLowerCase().compareTo(o2.folderName.toLowerCase());
                        }
                    });
            results.addAll(fofList);
        }
        else {
            results.addAll(folders.values());
        }

        // Forms sort by name ignoring case, then by numeric version, e.g. "Audit" version 2 comes
        // before "audit" version 10. A non-numeric version would make Integer.valueOf throw here.
        if (forms.size() > 1) {
            Collections.sort(forms,
                    new Comparator<FormOrFolder>() {
                        @Override
                        public int compare(FormOrFolder fof1, FormOrFolder fof2) {
                            int result = fof1.formBase.getFormName().toLowerCase().compareTo(fof2.formBase.getFormName().toLowerCase());
                            if(result == 0){
                                // Add a comparison on form version
                                return Integer.valueOf(fof1.formBase.getFormVersion()).compareTo(Integer.valueOf(fof2.formBase.getFormVersion()));
                            } else {
                                return result;
                            }
                        }
                    });
        }
        results.addAll(forms);

        return results;
    }

    /************************** uploadsIncompletePopup **************************/
    private void uploadsIncompletePopup()
    {
        // No prompt when nothing is waiting to upload.
        if (DataStoreHelper.getPendingContent() < 1) {
            return;
        }
        // "Sync Again" re-enables auto logoff and starts the upload again through uploadResponses.
        // The second button has no listener of its own.
        AlertDialog alert = EvriBexDialogHelper.getPrompt(getActivity(), "Upload Incomplete", "", "Sync Again",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        baseActivity.enableAutoLogoff(true);
                        uploadResponses();
                    }
                }, "I'll Do This Later", null);

        String msg = "You have one or more submissions that have not completely uploaded.";
        msg += "\n\n";
        msg += "To complete the upload, please Sync again when you are in an area of good coverage.";
        alert.setMessage(msg);
        alert.show();
    }

    /**
     * Fades the list in while it slides in, each over 400 ms, and is called when a folder is
     * opened.
     */
    public void animateList() {
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(400);
        set.addAnimation(animation);

        animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in);
        animation.setDuration(400);
        set.addAnimation(animation);

        // The list is given the slide-in animation loaded from resources.
        appList.setAnimation(animation);
    }

    /**
     * Normal taps do not force the form, so a form with saved responses leads to the in-progress
     * list.
     */
    private void onAppClick(FormOrFolder fof){
        onAppClick(fof, false);
    }

    /**
     * A folder tap closes the search, makes the folder current in the shared AppEnvironment,
     * refilters the adapter and scrolls to the top. A form tap is ignored while the form stack is
     * non-empty. Otherwise the form's reference lists are loaded, then either its saved responses
     * or the form itself is shown.
     */
    public void onAppClick(FormOrFolder fof, boolean forceForm) {
        if (fof == null) {
            return;
        }

        if (fof.isFolder) {
            if(baseActivity.searchView != null && !baseActivity.searchView.isIconified()) {
                baseActivity.oldSearchViewValue = null;
                baseActivity.menu.findItem(R.id.action_search).collapseActionView();
            }

            // currentFolderName is the shared state that setFolder, updateActionBar,
            // showCreateAppView and onBackPressed all read.
            AppEnvironment.getInstance().currentFolderName = fof.folderName;
            updateActionBar();

            baseActivity.appListAdapter.setFolder();
            animateList();
            iLastShownAppID = fof.folderID;

            if (appList != null) {
                ((LinearLayoutManager) appList.getLayoutManager()).scrollToPositionWithOffset(0, 0);
            }
        }  else {
            if (fof.formBase == null) {
                return;
            }

            // A non-empty stack means a form is already being opened or shown, so a second tap
            // does nothing.
            if (AppEnvironment.getInstance().getStackSize() > 0) {
                return;
            }
            ((BaseActivity) getActivity()).clearAutoLogoffCallback();
            AppEnvironment.getInstance().getLauncherData().clear();
            lastForm = fof.formBase;
            String helper = ProcessDialogFragment.loadLists(lastForm.getFormID());
            // On a reference list error the stack is emptied and the error text shown; the form is
            // not opened.
            if (helper.length() > 0) {
                AppEnvironment.getInstance().removeAllFromFormList();
                Logger.logAlways("Error Loading Reference - " + lastForm.getFormName() + "," +
                        lastForm.getFormVersion() + " :" + lastForm.getFormID(), TAG_NAME);
                EvriBexDialogHelper.showMessage(getActivity(), "Error Loading Data", helper, "OK", null);
                bShowingForm = false;
                return;
            }

            // With forceForm false and at least one saved response, the in-progress list is shown
            // instead of a blank form.
            if (!forceForm && fof.totalBadgeCount() >= 1) {
                handleShowSaved(fof);
            } else {
                // Reset list of visited fields
                AppEnvironment.getInstance().m_visitedHiddenGPSFields.clear();
                // The visited hidden GPS field list has been cleared just before, so the new form
                // starts with none visited.
                showForm(lastForm.getFormID());
            }
        }
    }

    /**
     * Records the app for the badge refresh, pushes its form on the stack and navigates to the
     * in-progress fragment with the form ID. Because the form stays on the stack, onAppClick
     * ignores form taps until the stack is emptied.
     */
    public void handleShowSaved(FormOrFolder fof) {
        iLastShownAppID = Long.valueOf(fof.formBase.getFormID());
        Form form = Form.findForm(fof.formBase.getFormID());

        // Same location permission check as showForm; after requesting, the method returns without
        // pushing the form.
        if((ContextCompat.checkSelfPermission(baseActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) && form.isGpsHidden() &&
                !AppConfiguration.getAccessRequested().contains(Manifest.permission.ACCESS_FINE_LOCATION)){

            ActivityCompat.requestPermissions(baseActivity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, CanvasConstants.PermissionRequest.LOCATION);
            return;
        }

        AppEnvironment.getInstance().pushToStack(form);

        // The lists are loaded for the root form of the stack. On error the message is shown and
        // the stack emptied, so the navigation does not happen.
        String helper = ProcessDialogFragment.loadLists(AppEnvironment.getInstance().getRootForm().getFormID());
        if (helper.length() > 0) {
            EvriBexDialogHelper.showMessage(getActivity(), "Error Loading Reference Data", helper, "OK", null);
            AppEnvironment.getInstance().removeAllFromFormList();
            return;
        }

        Bundle args = new Bundle();
        args.putString("FormID", fof.formBase.getFormID());
        ((BaseActivity) getActivity()).appsNavController.navigate(R.id.action_apps_fragment_to_inprogress_fragment, args);
    }

    /**
     * Shows the discard dialog and deletes the draft if it is confirmed.
     * @param formBase
     */
    public void discardDraft(final FormBase formBase) {
        // Deletes the draft only when the user confirms in the dialog.
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteDraft(formBase);
            }
        };

        BuilderHelper.getDiscardDialog(getActivity(), formBase.getFormName(), onClickListener).show();
    }

    /**
     * Reports a failure only when deleteDraft returned false and a draft still exists. In every
     * other case it counts as deleted: the list is force-refreshed and a toast shown.
     */
    public void deleteDraft(FormBase formBase){
        boolean didDelete = formBase.deleteDraft();

        if((!didDelete) && (formBase.hasDraft())) {
            String title    = "Draft Not Discarded";
            String message  = "Draft was NOT discarded.";
            EvriBexDialogHelper.showMessage(getActivity(), title, message, "OK", null);
        } else {
            CanvasMetrics.sendEvent("Builder_Delete_App");
            baseActivity.refreshAppList(true);
            Toast.makeText(getActivity(), "Draft successfully deleted.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the {@link BuilderActivity} with startActivityForResult.
     */
    public void launchBuilder(FormBase formBase) {
        Intent i = new Intent(getActivity(), BuilderActivity.class);
        // A non-null form opens the builder on that app. Null starts a new app and disables the
        // create button until the BUILDER result enables it.
        if (formBase != null) {
            CanvasMetrics.sendEventWithOneParameter("Builder_Edit_App", "Name", formBase.getFormName());
            i.putExtra("FormID", formBase.getFormID());
        } else {
            createNewAppButton.setEnabled(false);
            CanvasMetrics.sendEvent("Builder_Create_App");
        }

        // Started from the fragment, so the result arrives in this fragment's onActivityResult
        // under BUILDER.
        startActivityForResult(i, CanvasConstants.Activity.BUILDER);
    }

    /**
     * Uploads only while sync is enabled, which is between onResume and onPause.
     */
    private void uploadResponses() {
        if (!bSyncEnabled){
            return;
        }
        bSyncEnabled = true;
        Logger.logDebug("uploadResponses", TAG_NAME);
        showProgress(CanvasConstants.Process.UPLOAD);
    }

    /**
     * Every type except LOADFORMS needs a data connection and returns silently without one. The
     * progress screen is started with the PROGRESS request, whose result goes through
     * onProgressResult.
     */
    private void showProgress(int progressType) {
        if (progressType != CanvasConstants.Process.LOADFORMS && !HTTPHelper.DataConnectionExists(getActivity())) {
            Logger.logDebug("Can't sync Data Connection does not exist", TAG_NAME);
            return;
        }
        Logger.logDebug("showProgress", TAG_NAME);
        Intent intent = ProgressDialogFragment.getProgressDialogIntent(getActivity());
        intent.putExtra("ProgressType", progressType);
        getActivity().startActivityForResult(intent, CanvasConstants.Activity.PROGRESS);
    }

    /**
     * Resubmits the current search text. If the search view is open, it is collapsed and nothing
     * else happens. Otherwise an open folder is left through the activity.
     */
    @Override
    public void onBackPressed() {
        if(baseActivity.searchView != null) {
            baseActivity.searchView.setQuery(baseActivity.searchView.getQuery().toString(), true);

            if(!baseActivity.searchView.isIconified()) {
                baseActivity.menu.findItem(R.id.action_search).collapseActionView();
                return;
            }
        }

        if(!TextUtils.isEmpty(AppEnvironment.getInstance().currentFolderName)) {
            baseActivity.exitCurrentFolder();
        }
    }

    /**
     * Shows a back-style bar titled with the folder name inside a folder and the home bar
     * otherwise. It then attaches the search listeners and restores the last search text, and
     * stops early when the activity has no menu yet.
     */
    @Override
    public void updateActionBar() {
        // Refresh the ActionBar header with the correct state.
        if(!CanvasUtils.isEmpty(AppEnvironment.getInstance().currentFolderName)) {
            BaseActivityHelper.setBackActionBar((BaseActivity) getActivity(), AppEnvironment.getInstance().currentFolderName);
        } else {
            BaseActivityHelper.setDefaultActionBar((BaseActivity) getActivity(), R.string.home);
        }

        if(((BaseActivity) getActivity()).menu == null){
            return;
        }

        SearchView searchView = ((BaseActivity) getActivity()).searchView;

        if(searchView != null) {
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    if (((BaseActivity) getActivity()).appListAdapter != null) {
                        ((BaseActivity) getActivity()).appListAdapter.getFilter().filter(query.toLowerCase(), new Filter.FilterListener() {
                            @Override
                            public void onFilterComplete(int count) {
                            }
                        });
                    }

                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                    searchView.clearFocus();
                    return true;
                }

                @Override
                public boolean onQueryTextChange(final String newText) {
                    if (((BaseActivity) getActivity()).appListAdapter != null) {
                        ((BaseActivity) getActivity()).appListAdapter.getFilter().filter(newText.toLowerCase(), new Filter.FilterListener() {
                            @Override
                            public void onFilterComplete(int count) {
                                ((BaseActivity) getActivity()).oldSearchViewValue = newText;
                            }
                        });
                    }

                    return true;
                }
            });
            ((BaseActivity) getActivity()).setSearchText(((BaseActivity) getActivity()).oldSearchViewValue);
        }


        BaseActivityHelper.refreshContextMenu((BaseActivity) getActivity(), true, true, false, false);
    }

    @Override
    protected String getDisplayedEvent() {
        return "AppList_Displayed";
    }

    /********************************************************/
    /************************** AppListAdapter **************/

    public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * View types. The task banner takes position 0 only while a banner or available-tasks
         * bubble is shown, and every other row is a toolkit or an app or folder.
         */
        private static final int TYPE_TASK_BANNER = 0;
        private static final int TYPE_APPS_ITEM = 1;
        private static final int TYPE_TOOLKIT = 2;
        final AppListFragment fragment;
        /**
         * Full list of entries after filterOutFormIDsWithSameParentIDs, used for count lookups and
         * as the source for setFolder.
         */
        ArrayList<FormOrFolder> masterList;
        /**
         * Entries for the open folder, or the top level; the search filter reads from this list.
         */
        ArrayList<FormOrFolder> currentFoldersApps;
        /**
         * What the list shows: currentFoldersApps narrowed by the search text.
         */
        List<FormOrFolder> displayedList;
        final Bitmap folderImage;
        int taskCountCurrent;
        int taskCountFuture;

        /**
         * setFolder runs last and rebuilds currentFoldersApps and displayedList from masterList,
         * so the unfiltered copies made first do not survive.
         */
        AppListAdapter(AppListFragment fragment1, ArrayList<FormOrFolder> formsAndFolders) {
            folderImage = BaseActivity.getDefaultAppImage(CanvasApplication.getContext(), R.drawable.folder);
            masterList = BaseActivityHelper.filterOutFormIDsWithSameParentIDs(formsAndFolders);
            currentFoldersApps = new ArrayList<>(formsAndFolders);
            displayedList = new ArrayList<>(formsAndFolders);
            refreshTaskCounts();
            fragment = fragment1;
            setFolder();
        }

        /**
         * DataStoreHelper returns the current count at index 0 and the future count at index 1.
         * The user banner is set when either is above zero and the banner is not already showing.
         */
        public void refreshTaskCounts() {
            int[] taskCounts = DataStoreHelper.getCurrentFutureWorkflowDispatches();
            taskCountCurrent = taskCounts[0];
            taskCountFuture = taskCounts[1];

            if ((taskCountCurrent > 0 || taskCountFuture > 0)
                    && !BaseActivityHelper.isBannerSetAndNotInFolderOrInSearch(baseActivity)) {
                BaseActivityHelper.setBannerForUser();
            }
        }

        /**
         * Task banner and app rows inflate different layouts, and toolkits use their own layout
         * with the same holder class. Any other view type throws.
         */
        @NotNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_TASK_BANNER) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tasks_banner, parent, false);
                return new TaskBannerViewHolder((BaseActivity) fragment.getActivity(), v);
            } else if(viewType == TYPE_APPS_ITEM) {
                View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sub_history_element, parent, false);
                return new AppListViewHolder(rowView);
            } else if (viewType == TYPE_TOOLKIT) {
                View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.toolkit_element, parent, false);
                return new AppListViewHolder(rowView);
            }

            throw new RuntimeException("No match for " + viewType + ".");
        }

        /**
         * The banner row gets its styled text and visibility. Every other row is bound from its
         * FormOrFolder, with a section header on the first toolkit row and on the first app row
         * after the banner or a toolkit.
         */
        @Override
        public void onBindViewHolder(@NotNull RecyclerView.ViewHolder viewHolder1, final int position) {
            int viewType=getItemViewType(position);

            if (viewType == TYPE_TASK_BANNER) {
                String tasksBannerMessage= BaseActivityHelper.formatTasksBanner(taskCountCurrent, taskCountFuture);
                StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                SpannableStringBuilder spannableStr = new SpannableStringBuilder();

                SpannableString spannableStr1 = new SpannableString(tasksBannerMessage);

                // More than one task widens the bold span by the digit count of the number, while
                // exactly one task uses the fixed range and zero tasks get no bold text.
                if (taskCountCurrent > 1) {
                    spannableStr1.setSpan(boldSpan, TASKS_BANNER_BOLD_START_INDEX,
                            TASKS_BANNER_BOLD_END_INDEX +(String.valueOf(taskCountCurrent).length()),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if(taskCountCurrent == 1){
                    spannableStr1.setSpan(boldSpan, TASKS_BANNER_BOLD_START_INDEX, TASKS_BANNER_BOLD_END_INDEX,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                spannableStr.append(spannableStr1);

                TaskBannerViewHolder tasksholder = (TaskBannerViewHolder) viewHolder1;
                tasksholder.tasksBannerText.setText(spannableStr);
                if(BaseActivityHelper.isBannerSetAndNotInFolderOrInSearch(baseActivity)){
                    tasksholder.tasksBannerLayout.setVisibility(View.VISIBLE);
                } else{
                    tasksholder.tasksBannerLayout.setVisibility(View.GONE);
                }
            } else {
                FormOrFolder fof = getItem(position);
                // E.g. with rows banner, T1, T2, A1: T1 at position 1 gets the toolkit header
                // because the row before it is the banner, and A1 at position 3 gets the apps
                // header because the row before it is a toolkit. A non-toolkit row at position 0
                // never gets a header.
                boolean isToolkitHeader = ((position == 0 && getItemViewType(position) == TYPE_TOOLKIT) ||
                        (position > 0 && getItemViewType(position) == TYPE_TOOLKIT && getItemViewType(position - 1) != TYPE_TOOLKIT));
                boolean isAppHeader = position > 0 && getItemViewType(position) != TYPE_TOOLKIT
                        && getItemViewType(position - 1) != TYPE_APPS_ITEM;

                if (!(isAppHeader || isToolkitHeader)) {
                    ((AppListViewHolder) viewHolder1).header.setVisibility(View.GONE);
                } else {
                    if (isToolkitHeader) {
                        ((AppListViewHolder) viewHolder1).header.setText(R.string.my_toolkits_header);
                    } else {
                        ((AppListViewHolder) viewHolder1).header.setText(R.string.my_apps_header);
                    }

                    ((AppListViewHolder) viewHolder1).header.setVisibility(View.VISIBLE);
                }

                AppListViewHolder holder = (AppListViewHolder)viewHolder1;
                holder.formOrFolder = fof;
                holder.fragment = fragment;
                // Holders are recycled, so colour and content description are reset before the
                // row's own values are set.
                holder.appName.setTextColor(getResources().getColor(R.color.black));
                holder.appName.setContentDescription("");

                Bitmap img;
                // Folders show their name, hide the version line and show the summed badge only
                // when it is above zero.
                if (fof.isFolder) {
                    holder.appName.setText(fof.folderName);
                    holder.appName.setContentDescription(String.format("Folder_%s", fof.folderName));
                    holder.appVersion.setText("");
                    holder.appVersion.setVisibility(View.GONE);
                    img = folderImage;

                    int badgeCount = 0;
                    badgeCount += fof.outstandingResponsesCount;
                    holder.badgeCount.setVisibility(badgeCount > 0 ? View.VISIBLE : View.GONE);
                    holder.badgeCount.setText(String.valueOf(badgeCount));
                } else if(fof.isToolkit) {
                    holder.appName.setText(fof.folderName);
                    holder.appName.setContentDescription(String.format("Toolkit_%s", fof.folderName));
                    img = null;
                    List<Toolkit> toolkits = AppEnvironment.getToolKits();
                    int formCount = 0;
                    for(Toolkit toolkit : toolkits) {
                        if (toolkit.getId() == fof.folderID) {
                            img = ImageHelper.getImage(toolkit.getImageId(), true);
                            formCount = toolkit.getForms().size();
                            break;
                        }
                    }

                    holder.appVersion.setText(getString(R.string.form_count, formCount));
                    img = CanvasUtils.replaceNull(img, holder.fragment.baseActivity.defaultToolkitImage);
                } else {
                    FormBase formBase = fof.formBase;
                    holder.appName.setText(formBase.getFormName());
                    holder.appVersion.setText(String.format(baseActivity.getResources().getString(R.string.version_info), formBase.getFormVersion()));
                    holder.appVersion.setVisibility(View.VISIBLE);
                    holder.appName.setContentDescription(String.format("App_%s", formBase.getFormName()));
                    img = formBase.getImage();

                    img = CanvasUtils.replaceNull(img, holder.fragment.baseActivity.defaultAppImage);
                    // The form's count is recomputed from the data store on every bind, so the
                    // badge is current whenever the row scrolls into view.
                    fof.refreshCounts();
                    int badgeCount = 0;

                    badgeCount += fof.outstandingResponsesCount;
                    holder.badgeCount.setVisibility(badgeCount > 0 ? View.VISIBLE : View.GONE);
                    holder.badgeCount.setText(String.valueOf(badgeCount));
                    holder.badgeCount.setContentDescription(String.format("App_%s_count", fof.formBase.getFormName()));
                }

                holder.image.setImageBitmap(img);
            }
        }

        /**
         * With folders enabled and no folder open, it keeps folders, toolkits and forms without a
         * folder name. Inside a folder it keeps forms whose folder name matches ignoring case.
         * With folders off it keeps everything but folder entries. Any search filter is dropped,
         * since displayedList is rebuilt from the result.
         */
        public void setFolder() {
            if (appList != null) {
                showCreateAppView((View) appList.getParent());
            }
            currentFoldersApps.clear();

            AppEnvironment env = AppEnvironment.getInstance();
            boolean foldersEnabled = AppConfiguration.getFoldersEnabled();

            if (foldersEnabled) {
                if (TextUtils.isEmpty(env.currentFolderName)) {
                    for (FormOrFolder formOrFolder : masterList) {
                        if (formOrFolder.isFolder || formOrFolder.isToolkit) {
                            currentFoldersApps.add(formOrFolder);
                        } else if (formOrFolder.formBase != null && TextUtils.isEmpty(formOrFolder.formBase.getFolderName())) {
                            currentFoldersApps.add(formOrFolder);
                        }
                    }
                } else {
                    for (FormOrFolder formOrFolder : masterList) {
                        if (!formOrFolder.isFolder && !formOrFolder.isToolkit
                                && formOrFolder.formBase != null && formOrFolder.formBase.getFolderName() != null && formOrFolder.formBase.getFolderName().equalsIgnoreCase(env.currentFolderName)) {
                            currentFoldersApps.add(formOrFolder);
                        }
                    }
                }
            } else {
                for (FormOrFolder formOrFolder : masterList) {
                    if (!formOrFolder.isFolder) {
                        currentFoldersApps.add(formOrFolder);
                    }
                }
            }
            displayedList = new ArrayList<>(currentFoldersApps);
            notifyDataSetChanged();
        }

        /**
         * Takes a freshly loaded list: counts and the available-tasks banner are refreshed before
         * setFolder rebuilds the shown rows. getView must be non-null here.
         */
        public void setList(ArrayList<FormOrFolder> tmpList) {
            refreshTaskCounts();
            masterList = BaseActivityHelper.filterOutFormIDsWithSameParentIDs(tmpList);
            BaseActivityHelper.refreshAvailableTaskBanner(baseActivity, (LinearLayout) getView().findViewById(R.id.availabletasks));
            setFolder();
        }

        /**
         * One extra row is counted for the banner when it is shown, e.g. 5 entries plus a banner
         * gives 6. An empty list gives 0 unless a follow-up app exists.
         */
        @Override
        public int getItemCount() {
            if (displayedList == null || (displayedList.isEmpty() && !FormManager.FollowUpAppExists())) {
                return 0;
            }

            return BaseActivityHelper.isBannerSetAndNotInFolderOrInSearch(baseActivity) || BaseActivityHelper.isAvailableTasksBubbleOn(baseActivity) ?
                    (displayedList.size() + 1) : displayedList.size();
        }

        /**
         * Position 0 is the banner only while a banner or bubble is on; otherwise every position
         * maps to an entry.
         */
        @Override
        public int getItemViewType(int position) {
            if(isPositionHeader(position) && (BaseActivityHelper.isBannerSetAndNotInFolderOrInSearch(baseActivity) ||
                    BaseActivityHelper.isAvailableTasksBubbleOn(baseActivity))){
                return TYPE_TASK_BANNER;
            } else if (getItem(position).isToolkit){
                return TYPE_TOOLKIT;
            }

            return TYPE_APPS_ITEM;
        }

        private boolean isPositionHeader(int position) {
            return position == 0;
        }

        /**
         * Shifts positions down by one while the banner row occupies position 0, e.g. position 1
         * reads entry 0.
         */
        private FormOrFolder getItem(int position) {
            if(BaseActivityHelper.isBannerSetAndNotInFolderOrInSearch(baseActivity) ||
                    BaseActivityHelper.isAvailableTasksBubbleOn(baseActivity)){
                return displayedList.get(position - 1);
            }
            return displayedList.get(position);
        }
        /**
         * A new filter per call. An empty constraint restores the whole current folder list.
         * Otherwise entries are kept whose folder or form name contains the lower-cased text.
         */
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence filter) {
                    String filtString;
                    FilterResults results = new FilterResults();
                    ArrayList<FormOrFolder> FilteredArrList = new ArrayList<FormOrFolder>();
                    String appName = "";
                    if (filter.length() == 0) {
                        results.count = currentFoldersApps.size();
                        results.values = currentFoldersApps;
                        return results;
                    }

                    filtString = filter.toString().toLowerCase();
                    Iterator<FormOrFolder> i = currentFoldersApps.iterator();
                    FormOrFolder fof;
                    while (i.hasNext()) {
                        fof = i.next();
                        if (fof.isFolder) {
                            appName = fof.folderName.toLowerCase();
                        } else if (!fof.isToolkit) {
                            appName = fof.formBase.getFormName().toLowerCase();
                        }
                        if (appName.contains(filtString)) {
                            FilteredArrList.add(fof);
                        }
                    }

                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // The shown list is replaced by the filter result on the UI thread and the
                    // whole list redrawn.
                    displayedList = (ArrayList<FormOrFolder>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
    }

    /************************** TaskBannerViewHolder **************************/
    private static final class TaskBannerViewHolder extends RecyclerView.ViewHolder {
        TextView tasksBannerText;
        LinearLayout tasksBannerLayout;
        LinearLayout availableTasks;

        /**
         * Tapping the banner logs an event and navigates to the tasks screen; the available-tasks
         * view is set up by BaseActivityHelper.
         */
        TaskBannerViewHolder(BaseActivity baseActivity, @NonNull View itemView) {
            super(itemView);
            tasksBannerLayout = itemView.findViewById(R.id.imgTextLL);
            tasksBannerText = itemView.findViewById(R.id.tasksBannerText);
            tasksBannerLayout.setOnClickListener(v -> {
                CanvasMetrics.sendEvent("TaskBanner_Clicked");
                baseActivity.appsNavController.navigate(R.id.action_apps_fragment_to_tasks);
            });
            availableTasks = itemView.findViewById(R.id.availabletasks);
            BaseActivityHelper.setupTaskBanner(baseActivity, availableTasks);
        }
    }
    /************************** AppListViewHolder **************************/
    private static final class AppListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView appName;
        final TextView appVersion;
        public TextView header;
        TextView badgeCount;
        public AppListFragment fragment;
        public final ImageView image;
        FormOrFolder formOrFolder;
        public Context context;

        /**
         * Registers itself as the row's click listener. The layout's submission name line is
         * emptied, hidden and given zero height, since app rows have no submission name.
         */
        AppListViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            appName = itemView.findViewById(R.id.name);
            badgeCount = itemView.findViewById(R.id.badgeCount);
            appVersion = itemView.findViewById(R.id.submitTime);
            TextView submissionName = itemView.findViewById(R.id.submissionName);
            if (submissionName != null) {
                submissionName.setText("");
                submissionName.setVisibility(View.GONE);
                submissionName.setHeight(0);
            }
            image = itemView.findViewById(R.id.img);
            header = itemView.findViewById(R.id.appsHeader);
        }

        /**
         * Hides the keyboard first. A non-empty folderName means a folder, which is opened, or a
         * toolkit, which starts DashboardActivity with its ID. Any other row is a form: it opens
         * directly when there is nothing to choose and otherwise opens the bottom sheet of
         * options.
         */
        @Override
        public void onClick(View view) {
            UIHelper.showHideKeyboard(fragment.getActivity(), false);
            if (!CanvasUtils.isEmpty(formOrFolder.folderName)) {
                if(formOrFolder.isFolder){
                    fragment.onAppClick(formOrFolder);
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("Name", formOrFolder.folderName);
                    params.put("Language", AppConfiguration.getLanguage());
                    CanvasMetrics.sendEventWithParameters("Dashboard_Toolkit", params);
                    Intent intent = new Intent(fragment.getActivity(), DashboardActivity.class);
                    intent.putExtra("ToolkitID", formOrFolder.folderID);
                    fragment.getActivity().startActivityForResult(intent, CanvasConstants.Activity.DASHBOARD);
                }
            }
            else {
                // Remembered so onResume can reopen the bottom sheet and onSaveInstanceState can
                // keep it.
                fragment.formOrFolderClicked = formOrFolder;
                if(fragment.baseActivity.appListAdapter != null) {
                    formOrFolder.refreshCounts();
                }

                if (formOrFolder.totalBadgeCount() == 0 && !(canLaunchBuilder() && formOrFolder.formBase.getBuilderEnabled()) && !formOrFolder.formBase.hasDraft()) {
                    // Nothing in progress, no builder options and no draft: open the app directly.
                    fragment.onAppClick(formOrFolder);
                    return;
                }

                // The sheet is filled for this app and expanded.
                BaseActivityHelper.setAppsBottomSheetView(formOrFolder, fragment.baseActivity);
                BottomSheetBehavior sheetBehavior = fragment.baseActivity.getBottomSheetBehavior();
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }
    }

    /************************** Welcome tooltip **************************/
    private void showWelcomeTooltipMessage(){
        // Built once and anchored to the first row, which showWelcomeHint has checked exists.
        // Later calls show it again only when its view has been detached.
        if (welcomeToolTip == null) {
            String welcomeMessage = getResources().getString(R.string.welcome_tap_on);

            this.welcomeToolTip = CustomTooltip.on(this, appList.findViewHolderForLayoutPosition(0).itemView)
                    .autoHide(false, 1)
                    .clickToHide(false)
                    .corner(60)
                    .withShadow(true)
                    .distanceWithView(UIHelper.dpToPx(10))
                    .textColor(getResources().getColor(R.color.primaryTextColor))
                    .color(getResources().getColor(R.color.elementBackground))
                    .arrowHeight(UIHelper.dpToPx(15))
                    .arrowWidth(UIHelper.dpToPx(15))
                    .padding(UIHelper.dpToPx(20), UIHelper.dpToPx(20),
                            UIHelper.dpToPx(20), UIHelper.dpToPx(20))
                    .position(CustomTooltip.Position.BOTTOM)
                    .animation(new CustomTooltip.FadeTooltipAnimation())
                    .setTextGravity(Gravity.CENTER)
                    .text(welcomeMessage);

            // The body text style is applied only when the tooltip's child view is a TextView.
            if(this.welcomeToolTip.tooltip_view.getChildView() instanceof TextView){
                EvriBexTextStyles.applyTextStyleBody((TextView)this.welcomeToolTip.tooltip_view.getChildView());
            }

            this.welcomeToolTip.show();
        } else if (welcomeToolTip.tooltip_view.getParent() == null){
            this.welcomeToolTip.animation(new CustomTooltip.FadeTooltipAnimation()).show();
        }
    }
}
