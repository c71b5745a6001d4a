/*
 * Screen where the user picks which forms and which date range filter the submission history; the
 * result is written to AppConfiguration and reported back to the caller. The hosted filter
 * fragment reports each form switch through onSwitchToggle, which edits idsToFormNames. Apply
 * turns that map and the two calendars into the stored filter settings, then returns a hasChanged
 * flag by comparing getFilterString before and after the writes. Back always returns hasChanged
 * false and saves nothing.
 */
package com.evribex.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.evribex.R;
import com.evribex.helper.EvriBexDialogHelper;
import com.evribex.helper.EvriBexHelper;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.CanvasMetrics;
import com.evribex.utils.DateTimeUtils;
import com.evribex.view.fragment.SubmissionHistoryFilterFragment;
import com.evribex.view.fragment.SubmissionHistoryFragment;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.regex.Pattern;

public class SubmissionHistoryFilterActivity extends AppCompatActivity implements SubmissionHistoryFilterFragment.OnCheckedChangedListener {

    public boolean foldersEnabled;

    public Menu menu;

    /**
     * Maps a form ID to its form name for every form currently switched on; adding an ID that is
     * already present only replaces its name.
     */
    public HashMap idsToFormNames = new HashMap();
    /**
     * Both calendars start at the time the activity is created, and Apply stores whatever they
     * hold when it runs.
     */
    public Calendar calFrom = new GregorianCalendar();
    public Calendar calTo = new GregorianCalendar();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keep track of occurrences of this activity
        CanvasMetrics.sendEvent("History_Filter_Displayed");

        EvriBexHelper.initializeCrashlytics(this);

        foldersEnabled = AppConfiguration.getFoldersEnabled();

        setContentView(R.layout.fragment_holder);

        setUpActionBar();

        // On a fresh start the map is seeded from the saved filter and the fragment is added.
        // After recreation the fragment manager restores the fragment itself, so only the map has
        // to come back from the bundle.
        if(savedInstanceState == null) {
            populateFormFilterMap();

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_placeholder, new SubmissionHistoryFilterFragment(),"")
                    .commit();
        } else {
            idsToFormNames = (HashMap) savedInstanceState.getSerializable("HashMap");
        }
    }

    // ===== Set Up Action Bar ===== //
    private void setUpActionBar()
    {
        // get action bar
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
        {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close_black_24dp);

            // set background color
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));

            Spannable text = new SpannableString(getResources().getString(R.string.filter));
            text.setSpan(new ForegroundColorSpan(Color.BLACK), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            actionBar.setTitle(text);
            actionBar.setElevation(20);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_completed_filter, menu);

        this.menu = menu;

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("HashMap", idsToFormNames);
    }

    // ============================================  Menu  ============================================= //

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Back
            case android.R.id.home:
                onBackPressed();
                break;

            // =============  Apply Filter  =============
            case R.id.menuApply:
                // Read before the settings are overwritten, so the comparison at the end sees the
                // old and the new filter.
                String previousFilter = getFilterString();
                long toDate = calTo.getTimeInMillis();
                long fromDate = calFrom.getTimeInMillis();

                // The dates are only checked when the layout currently contains a view with the
                // from ID.
                if(findViewById(R.id.from) != null) {

                    if(!DateTimeUtils.validDateRange(fromDate, toDate)) {
                        EvriBexDialogHelper.showMessage(this, "Invalid Date Range", "Please check your filter dates", "OK", null);
                        return true;
                    }
                }

                // Dates are stored as epoch milliseconds in string form.
                AppConfiguration.setFilterFromDate(String.valueOf(fromDate));
                AppConfiguration.setFilterToDate(String.valueOf(toDate));

                if(idsToFormNames.isEmpty()) {
                    AppConfiguration.setFilterNames("");
                    AppConfiguration.setFilterIDs("");
                } else {
                    // AbstractSet.toString gives "[12, 40]". Trimming the brackets gives "12, 40",
                    // which is the ", " separated form that populateFormFilterMap splits.
                    String selectedIDs = idsToFormNames.keySet().toString();
                    // keySet and values iterate the same unchanged HashMap in matching order, so
                    // the i-th name belongs to the i-th ID.
                    String selectedNames = TextUtils.join("%|%|", (String[]) idsToFormNames.values().toArray(new String[idsToFormNames.size()]));
                    AppConfiguration.setFilterNames(selectedNames);
                    AppConfiguration.setFilterIDs(selectedIDs.substring(1, selectedIDs.length() -1));
                    HashMap<String, String> numberOfAppsEventProperties = new HashMap<>();
                    numberOfAppsEventProperties.put("NumberOfApps", String.valueOf(idsToFormNames.size()));
                    CanvasMetrics.sendEventWithParameters("History_Fitler_Apps", numberOfAppsEventProperties);
                }

                Bundle bundle = new Bundle();
                // True only if at least one of the four stored values differs from what it was
                // before Apply.
                bundle.putBoolean("hasChanged", !previousFilter.equals(getFilterString()));

                Intent returnIntent = new Intent();
                returnIntent.putExtras(bundle);

                setResult(Activity.RESULT_OK, returnIntent);
                finish();
                break;
        }

        // finish has already been called on Apply, so this runs while the activity is closing.
        return super.onOptionsItemSelected(item);
    }

    // Get selected forms and dates as a String
    public static String getFilterString() {
        // Plain concatenation with no separators, used only to test whether anything changed.
        return AppConfiguration.getFilterNames().trim() + AppConfiguration.getFilterIDs().trim() + AppConfiguration.getFilterToDate().trim() + AppConfiguration.getFilterFromDate().trim();
    }

    // Populate form names and ids map
    public void populateFormFilterMap() {
        String allFormIDs = SubmissionHistoryFragment.getFormIDs();

        if(TextUtils.isEmpty(allFormIDs)) {
            return;
        }

        // Example: IDs "12, 40" and names "A%|%|B" split into {12, 40} and {A, B}, giving 12→A and
        // 40→B.
        String[] formIDArray = allFormIDs.split(", ");
        // Pattern.quote is needed because split takes a regex and "|" is an alternation operator
        // there.
        String[] formNameArray = AppConfiguration.getFilterNames().split(Pattern.quote("%|%|"));

        for(int i = 0; i < formIDArray.length; i++){
            // Pairs by position, which relies on names having been saved in the same order as the
            // IDs.
            idsToFormNames.put(formIDArray[i], formNameArray[i]);
        }
    }

    @Override
    public void onBackPressed() {
        Bundle bundle = new Bundle();
        // Leaving this way discards any toggles or date changes, so the caller is told nothing
        // changed.
        bundle.putBoolean("hasChanged", false);

        Intent returnIntent = new Intent();
        returnIntent.putExtras(bundle);

        setResult(Activity.RESULT_OK, returnIntent);
        super.onBackPressed();
    }

    @Override
    public void onSwitchToggle(boolean isChecked, String formID, String formName) {
        // Called by the fragment for each switch change; switching a form off removes its ID from
        // the map.
        if(isChecked) {
            idsToFormNames.put(formID, formName);
        } else {
            idsToFormNames.remove(formID);
        }
    }
}
