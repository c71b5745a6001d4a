/*
 * Builds the settings screen: on first creation it embeds a SettingsPreferenceFragment in the
 * settingsSwitchOptions container, then inflates the settings layout around it. Once the view
 * exists, it sets the back-style action bar and binds two spinners to the AppConfiguration keys
 * "whenType" and "LogLevel". Each spinner starts at the stored index and writes the chosen
 * position back as a string. Changing the "when" option also asks a visible
 * SubmissionHistoryFragment to refresh. On destroy the configuration is saved and the selected
 * settings are logged.
 */
package com.evribex.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.evribex.R;
import com.evribex.helper.BaseActivityHelper;
import com.evribex.presenter.CustomOptionsSpinner;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.Logger;
import com.evribex.view.activity.BaseActivity;

public class SettingsFragment extends BaseActivityFragment implements IBaseActivityFragment {

    private static final String TAG = "SettingsFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The child preference fragment is added only on first creation, because the child
        // fragment manager restores it after recreation and adding it again would stack a second
        // copy.
        if (savedInstanceState == null) {
            //create Settings options fragment
            SettingsPreferenceFragment fragment = new SettingsPreferenceFragment();
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            //add it to container
            transaction.add(R.id.settingsSwitchOptions,fragment);
            transaction.commit();
        }
        return inflater.inflate(R.layout.settings, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateActionBar();
        AdapterView.OnItemSelectedListener whenOptionItemClickListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The position is stored as its decimal string, e.g. position 2 becomes "2", which
                // initMultiOptionSelector later reads back as a single character.
                AppConfiguration.setWhenType("" + i);
                if (getActivity() instanceof BaseActivity) {
                    Fragment navHostFragment = ((BaseActivity) getActivity()).completedNavHostFragment;
                    // Only the first child of the completed-items nav host is checked, so the
                    // refresh happens only when that fragment is a SubmissionHistoryFragment.
                    Fragment fragment = navHostFragment.getChildFragmentManager().getFragments().get(0);
                    if (fragment instanceof SubmissionHistoryFragment) {
                        ((SubmissionHistoryFragment) fragment).quickRefresh();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        };
        AdapterView.OnItemSelectedListener logLevelOptionItemClickListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The log level is stored as the selected position, e.g. "0" for the first entry.
                AppConfiguration.setLogLevel("" + i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        };
        //when settings
        initMultiOptionSelector(R.id.when,
                getResources().getString(R.string.when_format),
                "whenType",
                AppConfiguration.getWhenFormatArray(getActivity()),
                whenOptionItemClickListener);
        //log level settings
        initMultiOptionSelector(R.id.logLevel,
                getResources().getString(R.string.log_level),
                "LogLevel",
                AppConfiguration.getLogLevelArray(),
                logLevelOptionItemClickListener);
    }

    /**
     * The configuration is saved before the settings are logged, so the log reflects what was just
     * persisted.
     */
    @Override
    public void onDestroy() {
        // Saving app configuration settings
        AppConfiguration.saveConfigNoReload();    // save data

        // logging selected settings
        Logger.setSettingsInCrashlytics(getActivity());
        super.onDestroy();
    }

    /**
     * Attaches a CustomOptionsSpinner adapter with the given options and header, restores the
     * stored selection for configKey, and then installs the listener that writes changes back.
     */
    private void initMultiOptionSelector(int spinnerID, String headerTitle,
                                         String configKey, String[] spinnerOptions,
                                         AdapterView.OnItemSelectedListener itemClickListener) {
        AppCompatSpinner spinner = (AppCompatSpinner) getView().findViewById(spinnerID);
        spinner.setAdapter(new CustomOptionsSpinner(
                getActivity(),
                getActivity(),
                R.layout.spinner_item,
                spinnerOptions,
                headerTitle,
                true));
        // The spinner falls back to the first option when nothing usable is stored.
        int selectedOption = 0;
        try {
            String value = AppConfiguration.getValue(configKey);
            // Only one-character values are parsed: "3" gives 3, while null, "" or "12" leave 0. A
            // single non-digit makes parseInt throw, and the catch keeps 0.
            if (value != null && value.length() == 1) {
                selectedOption = Integer.parseInt(value);
            }
        } catch (Exception ignored) {
        }

        // An index past the option list, e.g. 5 with three options, is ignored and the default
        // selection stays.
        if (selectedOption < spinnerOptions.length) {
            spinner.setSelection(selectedOption);
        }

        spinner.setOnItemSelectedListener(itemClickListener);
    }

    /**
     * Back navigation pops the activity's "more" navigation stack instead of using the default
     * back behavior.
     */
    @Override
    public void onBackPressed() {
        ((BaseActivity)getActivity()).moreNavController.popBackStack();
    }

    @Override
    public void updateActionBar() {
        //set ActionBar
        BaseActivityHelper.setBackActionBar((AppCompatActivity) getActivity(), R.string.settings);

        //Hide Context Menu
        BaseActivityHelper.hideContextMenu((AppCompatActivity) getActivity());
    }

    @Override
    protected String getDisplayedEvent() {
        // The event name reported when this screen is displayed.
        return "Settings_Displayed";
    }
}
