/*
 * Shows the switch preferences from settings_switch_options and keeps them in step with
 * AppConfiguration. On creation it removes the switches that don't apply: remember-password under
 * HIPAA or active SSO, and five switches in toolkit-only mode. Otherwise it restyles the "BETA"
 * part of the cloud-save title and shows that switch only when cloud saving is allowed.
 * initSwitchState then sets each remaining switch from its stored value. Clicks write the new
 * state back as "Enable" or "Disable". Two switches have side effects: the folders switch is
 * stored inverted and refreshes the app list. The background-sync switch schedules or cancels the
 * AutoUploadService job.
 */
package com.evribex.view.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.evribex.R;
import com.evribex.model.CanvasSSO;
import com.evribex.service.AutoUploadService;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.CanvasMetrics;
import com.evribex.view.activity.BaseActivity;

public class SettingsPreferenceFragment extends PreferenceFragmentCompat {
    /**
     * The root screen, set in onCreatePreferences before any switch is removed; initSwitchState
     * walks only the children still on it.
     */
    private PreferenceScreen preferenceScreen;


    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        addPreferencesFromResource(R.xml.settings_switch_options);

        preferenceScreen = getPreferenceScreen();

        // remember password option
        if (AppConfiguration.getHIPAA() || (CanvasSSO.getSSO() != CanvasSSO.SSO_DISABLED)) {
            // Remember-password is removed when HIPAA is on or SSO is anything other than
            // SSO_DISABLED.
            SwitchPreferenceCompat rememberPassword = findPreference("RememberPassword");
            preferenceScreen.removePreference(rememberPassword);
        }
        // show or hide preference based on toolkit
        if (AppConfiguration.getToolkitOnly()) {
            // In toolkit-only mode these five switches are removed, so the matching cases in
            // initSwitchState never run.
            SwitchPreferenceCompat restartAppToApply = findPreference("restartApp");
            preferenceScreen.removePreference(restartAppToApply);
            SwitchPreferenceCompat foldersEnable = findPreference("HideFolders");
            preferenceScreen.removePreference(foldersEnable);
            SwitchPreferenceCompat deleteImagePrompt = findPreference("DeleteImage");
            preferenceScreen.removePreference(deleteImagePrompt);
            SwitchPreferenceCompat saveToCloudClient = findPreference("SaveToCloudClient");
            preferenceScreen.removePreference(saveToCloudClient);
            SwitchPreferenceCompat syncBackground = findPreference("SyncInBackground");
            preferenceScreen.removePreference(syncBackground);
        } else {
            // check visibility of Save To Cloud preference option
            SwitchPreferenceCompat saveToCloudClient = findPreference("SaveToCloudClient");

            // highlighting the word "BETA"
            SpannableString spannableTitle = new SpannableString(saveToCloudClient.getTitle());
            // Every span runs from the last "BETA" to the end of the title. For a title such as
            // "Save to Cloud BETA" that is index 14 up to length 18.
            int startIndex = saveToCloudClient.getTitle().toString().lastIndexOf("BETA");
            // Three spans are applied to that suffix: 80% relative size, the beta_blue color, and
            // bold.
            spannableTitle.setSpan(new RelativeSizeSpan(0.8f),
                    startIndex,
                    spannableTitle.length(),
                    0);

            spannableTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.beta_blue)),
                    startIndex,
                    spannableTitle.length(),
                    0);

            spannableTitle.setSpan(new StyleSpan(Typeface.BOLD),
                    startIndex,
                    spannableTitle.length(),
                    0);

            saveToCloudClient.setTitle(spannableTitle);
            // The switch stays on the screen and is only hidden, so refreshSettings can show it
            // again when cloud saving becomes allowed.
            saveToCloudClient.setVisible(AppConfiguration.getSaveToCloudAllowed());
        }

        initSwitchState();
    }

    /**
     * Re-reads whether cloud saving is allowed and updates only the visibility of the
     * SaveToCloudClient switch.
     */
    public void refreshSettings() {
        super.onResume();
        // Check for the visibility of Save To Cloud settings state
        SwitchPreferenceCompat save_cloud_toggle = findPreference("SaveToCloudClient");
        save_cloud_toggle.setVisible(AppConfiguration.getSaveToCloudAllowed());
    }

    /**
     * Sets each switch still on the screen from AppConfiguration by matching its key; any key not
     * listed here is left as the XML default.
     */
    private void initSwitchState(){
        for (int i = 0; i < preferenceScreen.getPreferenceCount(); i++) {
            String key = preferenceScreen.getPreference(i).getKey();
            String value = "";
            switch (key) {
                case "HideFolders": {
                    // The checked state comes straight from getFoldersEnabled, while the click
                    // handler stores the opposite word, "Disable" when checked.
                    boolean foldersEnabled = AppConfiguration.getFoldersEnabled();
                    SwitchPreferenceCompat foldersEnable = findPreference("HideFolders");
                    foldersEnable.setChecked(foldersEnabled);
                    break;
                }

                case "DeleteImage": {
                    value = AppConfiguration.getDeleteImagePrompt();
                    boolean state = false;
                    // "TRUE" or "Enable" in any letter case turns the switch on; any other string,
                    // including "" or "Disable", leaves it off.
                    if (value.equalsIgnoreCase("TRUE") || value.equalsIgnoreCase("Enable")) {
                        state = true;
                    }
                    SwitchPreferenceCompat deleteImagePrompt = findPreference("DeleteImage");
                    deleteImagePrompt.setChecked(state);
                    break;
                }
                case "restartApp": {
                    value = AppConfiguration.getRestartApp();
                    boolean state = false;
                    if (value.equalsIgnoreCase("TRUE") || value.equalsIgnoreCase("Enable")) {
                        state = true;
                    }
                    SwitchPreferenceCompat restartAppToApply = findPreference("restartApp");
                    restartAppToApply.setChecked(state);
                    break;
                }
                case "RememberPassword": {
                    boolean rememberPassword = AppConfiguration.getRememberPassword();
                    SwitchPreferenceCompat savePassword = findPreference("RememberPassword");
                    savePassword.setChecked(rememberPassword);
                    break;
                }
                case "SyncInBackground": {
                    value = AppConfiguration.getAutoSync();
                    boolean state = false;
                    if (value.equalsIgnoreCase("TRUE") || value.equalsIgnoreCase("Enable")) {
                        state = true;
                    }
                    SwitchPreferenceCompat syncBackground = findPreference("SyncInBackground");
                    syncBackground.setChecked(state);
                    break;
                }
                case "SaveToCloudClient": {
                    value = AppConfiguration.getSaveToCloudClient();
                    boolean state = false;
                    if (value.equalsIgnoreCase("TRUE") || value.equalsIgnoreCase("Enable")) {
                        state = true;
                    }
                    SwitchPreferenceCompat saveToCloudClient = findPreference("SaveToCloudClient");
                    saveToCloudClient.setChecked(state);
                    break;
                }
            }
        }
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // The preference library toggles a switch before calling this, so isChecked already holds
        // the new state.
        switch (preference.getKey()) {
            case "HideFolders": {
                // This setting is reversed hide folders when it's enabled and
                // vice versa
                AppConfiguration.setValue(preference.getKey(), ((SwitchPreferenceCompat) preference).isChecked() ? "Disable" : "Enable");
                // The metric event is read from the value just written, so it reports the saved
                // folder state.
                String event = AppConfiguration.getFoldersEnabled() ? "Settings_Folders_ON" : "Settings_Folders_OFF";
                CanvasMetrics.sendEvent(event);

                // refresh app list
                if (getActivity() instanceof BaseActivity){
                    // If the app list is the visible first fragment, it is refreshed now;
                    // otherwise the activity's willRefreshAppList flag defers the refresh.
                    Fragment navHostFragment = ((BaseActivity) getActivity()).appsNavHostFragment;
                    Fragment fragment = navHostFragment.getChildFragmentManager().getFragments().get(0);
                    if (fragment instanceof AppListFragment){
                        ((AppListFragment) fragment).refreshAppListAdapter(true);
                    } else {
                        ((BaseActivity) getActivity()).willRefreshAppList = true;
                    }
                }
                break;
            }
            case "SyncInBackground": {
                // Toggle the AutoUpload service according to the state of the switch.
                SwitchPreferenceCompat switchPreferenceCompat = (SwitchPreferenceCompat) preference;
                // The metric is sent with the new state before scheduling, even if scheduling then
                // fails.
                CanvasMetrics.sendAutoUploadMetric(switchPreferenceCompat.isChecked());
                if (switchPreferenceCompat.isChecked()) {
                    // When the last auto-sync result is "error" in any case, no job is scheduled,
                    // yet the setting is still saved as "Enable" below.
                    if (!AppConfiguration.getAutoSyncResult().equalsIgnoreCase("error")) {
                        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(getActivity()));
                        // The job runs on any network and replaces an existing job with the same
                        // tag. An execution window of 0 to 0 asks for it to run as soon as its
                        // constraints are met, with exponential retry.
                        Job syncJob = dispatcher.newJobBuilder()
                                .setService(AutoUploadService.class)
                                .setConstraints(Constraint.ON_ANY_NETWORK)
                                .setReplaceCurrent(true)
                                .setTag(AutoUploadService.TAG)
                                .setTrigger(Trigger.executionWindow(0, 0))
                                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                                .build();
                        try {
                            dispatcher.mustSchedule(syncJob);
                        } catch (FirebaseJobDispatcher.ScheduleFailedException e) {
                            // If scheduling fails, the switch is turned back off and the method
                            // returns before saving, so the stored value keeps its earlier state.
                            switchPreferenceCompat.setChecked(false);
                            return true;
                        }
                    }
                } else {
                    FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(getActivity()));
                    // Turning the switch off cancels the job by the same tag used when scheduling.
                    dispatcher.cancel(AutoUploadService.TAG);
                }
                AppConfiguration.setValue(preference.getKey(), switchPreferenceCompat.isChecked() ? "Enable" : "Disable");
                break;
            }
            // Every other switch key, such as RememberPassword, DeleteImage, restartApp or
            // SaveToCloudClient, is stored directly: checked writes "Enable" and unchecked writes
            // "Disable".
            default: AppConfiguration.setValue(preference.getKey(), ((SwitchPreferenceCompat) preference).isChecked() ? "Enable" : "Disable");
        }
        // Returning true marks the click as handled by this fragment.
        return true;
    }
}
