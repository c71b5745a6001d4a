/*
 * Builds the submission-history filter screen: a list of forms with one switch per form, two date
 * buttons and a clear action. onCreateView sets up the RecyclerView, calls prepAdapter to fill the
 * static forms list from FormManager, and loads the activity's calFrom and calTo from the saved
 * filter dates. The static Adapter and ViewHolder read forms, numFolders, act and mListener, and
 * only prepAdapter sets these. Switch changes go to the host activity through
 * OnCheckedChangedListener. Picking a date writes into the activity's calendars, and clearing
 * wipes the saved filter and finishes the activity with a changed result.
 */
package com.evribex.view.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evribex.R;
import com.evribex.helper.DateTimeHelper;
import com.evribex.model.Form;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.FormManager;
import com.evribex.view.activity.SubmissionHistoryFilterActivity;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class SubmissionHistoryFilterFragment extends BaseActivityFragment{
    private static final String TAG = "SubmissionHistoryFilterFragment";
    // Folder key for forms without a folder; sorts after real folder names
    private static final String allNonFolderApps = "ZZZZZZZZZZZZZZZZZZZZZZZZZZZZ";
    private RecyclerView appsToFilterRecycler;
    private final Adapter appsAdapter = new Adapter();
    /**
     * Static so the static Adapter can read it; rebuilt from scratch on each prepAdapter call and
     * indexed by adapter position.
     */
    private static ArrayList<FormSpecListItemRV> forms;
    /**
     * Counts the distinct folder keys, including the no-folder key; the adapter shows folder
     * headers only when this is above one.
     */
    private static int numFolders;
    /**
     * Set by prepAdapter to the host activity, which receives every switch change from the rows.
     */
    private static OnCheckedChangedListener mListener;
    private static SubmissionHistoryFilterActivity act;



    /**
     * Called with the switch's new state and the bound row's id and name on every checked change,
     * including changes made by setChecked while a row is bound.
     */
    public interface OnCheckedChangedListener {
        void onSwitchToggle(boolean isChecked, String id, String formName);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.sub_history_filter, container, false);



        appsToFilterRecycler = (RecyclerView) v.findViewById(R.id.appsToFilter);
        appsToFilterRecycler.setAdapter(appsAdapter);

        final HorizontalDividerItemDecoration.Builder builder = new HorizontalDividerItemDecoration.Builder(getActivity());
        appsToFilterRecycler.addItemDecoration(builder.build());

        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        appsToFilterRecycler.setLayoutManager(llm);
        prepAdapter();


        TextView clearFilter = (TextView)v.findViewById(R.id.clearFilter);
        clearFilter.setOnClickListener(clearFilterListener);

        LinearLayout from = (LinearLayout)v.findViewById(R.id.from);
        Button fromButton = from.findViewById(R.id.field);
        LinearLayout to = (LinearLayout)v.findViewById(R.id.to);
        Button toButton = to.findViewById(R.id.field);
        fromButton.setGravity(19);
        toButton.setGravity(19);

        // This local shadows the static act field, but both refer to the same host activity.
        SubmissionHistoryFilterActivity act = (SubmissionHistoryFilterActivity) getActivity();

        fromButton.setOnClickListener(new DateOnClick(act, act.calFrom, fromButton));
        from.setOnClickListener(new DateOnClick(act, act.calFrom, fromButton));

        toButton.setOnClickListener(new DateOnClick(act, act.calTo, toButton));
        to.setOnClickListener(new DateOnClick(act, act.calTo, toButton));

        // Saved dates are epoch milliseconds stored as strings; an empty value means none was
        // saved, so the button starts at the current time.
        String date = AppConfiguration.getFilterToDate();
        if(TextUtils.isEmpty(date)){
            date = String.valueOf(System.currentTimeMillis());
        }
        act.calTo.setTimeInMillis(Long.parseLong(date));
        toButton.setText(DateTimeHelper.getFormattedDateFromCal(act, act.calTo));

        date = AppConfiguration.getFilterFromDate();
        if(TextUtils.isEmpty(date)){
            date = String.valueOf(System.currentTimeMillis());
        }
        act.calFrom.setTimeInMillis(Long.parseLong(date));
        fromButton.setText(DateTimeHelper.getFormattedDateFromCal(act, act.calFrom));

        from.setBackground(null);
        to.setBackground(null);

        ((TextView)from.findViewById(R.id.label)).setText(R.string.filter_date_from);
        ((TextView)to.findViewById(R.id.label)).setText(R.string.filter_date_to);
        // One drawable instance is used as the end icon on both date buttons.
        Drawable icon = act.getResources().getDrawable(R.drawable.ic_calendar, null);

        ((Button)from.findViewById(R.id.field)).setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
        ((Button)to.findViewById(R.id.field)).setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);

        return v;
    }

    /**
     * Rebuilds forms from FormManager and drops rows whose names match after trimming, ignoring
     * case. With folders enabled, rows are grouped by folder in case-insensitive key order, and
     * the first row of each folder is flagged for a header. Without folders, names are
     * deduplicated across the whole list and rows keep FormManager's order.
     */
    private void prepAdapter(){

        forms = new ArrayList<FormSpecListItemRV>();
        numFolders = 0;
        mListener = (SubmissionHistoryFilterActivity) getActivity();
        act = (SubmissionHistoryFilterActivity) getActivity();
        FormManager.resetForms();
        if(act.foldersEnabled){
            // Because keys compare without case, folders "Sales" and "sales" share one entry, and
            // the key keeps the spelling of the first form seen.
            Map<String, Vector<Form>> formTree = new TreeMap<String, Vector<Form>>(String.CASE_INSENSITIVE_ORDER);
            for (Form form : FormManager.getForms()) {
                String formFolder;
                if (!TextUtils.isEmpty(form.getFolderName())) {
                    formFolder = form.getFolderName();
                } else {
                    formFolder = allNonFolderApps;
                }
                Vector<Form> formsInFolder = formTree.get(formFolder);
                if (null == formsInFolder) {
                    formsInFolder = new Vector<Form>();
                    formTree.put(formFolder, formsInFolder);
                    // Incremented only when a new key is created, so the count is one per distinct
                    // folder.
                    ++numFolders;
                }

                boolean alreadyThere = false;
                Iterator<Form> it = formsInFolder.iterator();
                while (it.hasNext()) {
                    Form existingForm = it.next();
                    // Names are only checked within the same folder, so one name in two folders
                    // gives two rows. Example: " Intake" then "intake" in one folder keeps only "
                    // Intake".
                    if (form.getFormName().trim().equalsIgnoreCase(existingForm.getFormName().trim())) {
                        alreadyThere = true;
                        break;
                    }
                }
                if (false == alreadyThere) {
                    formsInFolder.add(form);
                }
            }

            Iterator<String> keyIt = formTree.keySet().iterator();
            while (keyIt.hasNext()) {
                String key = keyIt.next();

                Vector<Form> formsInFolder = formTree.get(key);
                // Only the first form read from each folder gets true; the adapter draws the
                // folder header above that row.
                boolean firstTime = true;
                Iterator<Form> formIt = formsInFolder.iterator();
                while (formIt.hasNext()) {
                    Form form = formIt.next();
                    forms.add(new FormSpecListItemRV(form.getFormName(), form.getFormID(), key, firstTime));
                    firstTime = false;
                }
            }
        }else{
            for (Form form : FormManager.getForms()) {
                boolean alreadyThere = false;
                Iterator<FormSpecListItemRV> formIt = forms.iterator();
                while (formIt.hasNext()) {
                    FormSpecListItemRV existingForm = formIt.next();
                    if (form.getFormName().trim().equalsIgnoreCase(existingForm.name.trim())) {
                        alreadyThere = true;
                        break;
                    }
                }

                if (false == alreadyThere) {
                    // An empty folder name and a false flag mean no header is drawn in this mode.
                    forms.add(new FormSpecListItemRV(form.getFormName(), form.getFormID(), "", false));
                }
            }
        }
    }

    @Override
    protected String getDisplayedEvent() {
        return "History_Filter_Displayed";
    }

    /**
     * Opens a date picker that starts at the given calendar. A chosen date sets year, month and
     * day on that same Calendar object, which is the activity's calFrom or calTo, and updates the
     * button text. Time-of-day fields are left as they were, and nothing is saved here.
     */
    class DateOnClick implements View.OnClickListener{

        private Calendar calendar;
        private Button dateDisplay;
        SubmissionHistoryFilterActivity activity;

        DateOnClick(SubmissionHistoryFilterActivity activity, Calendar cal, Button dateDisplay){
            calendar = cal;
            this.dateDisplay = dateDisplay;
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {

            DatePickerDialog datePickerDialog = new DatePickerDialog(v.getContext(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                    // DatePicker months start at zero, as Calendar.MONTH does, so the three values
                    // can be passed to set directly.
                    calendar.set(i, i1, i2);
                    dateDisplay.setText(DateTimeHelper.getFormattedDateFromCal(dateDisplay.getContext(), calendar));
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
            datePickerDialog.show();
        }
    }



    /**
     * Empties the selected forms, blanks both date buttons, saves empty filter values and resets
     * both calendars to now. It then returns hasChanged=true and closes the activity.
     */
    private View.OnClickListener clearFilterListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SubmissionHistoryFilterActivity act = (SubmissionHistoryFilterActivity) getActivity();
            act.idsToFormNames.clear();
            // The buttons are looked up through the activity because this listener holds no
            // reference to them.
            Button b = act.findViewById(R.id.from).findViewById(R.id.field);
            b.setText("");
            b = act.findViewById(R.id.to).findViewById(R.id.field);
            b.setText("");
            AppConfiguration.setFilterIDs("");
            AppConfiguration.setFilterNames("");
            AppConfiguration.setFilterFromDate("");
            AppConfiguration.setFilterToDate("");
            act.calFrom.setTimeInMillis(System.currentTimeMillis());
            act.calTo.setTimeInMillis(System.currentTimeMillis());
            Intent returnIntent = new Intent();
            returnIntent.putExtra("hasChanged", true);
            act.setResult(Activity.RESULT_OK, returnIntent);
            act.finish();
        }
    };



     /**
      * A row in the filter list. The constructor turns null arguments into empty strings, so
      * equals, hashCode and compareTo cannot hit a null field. Two items with the same id are
      * equal whatever their names. Ordering compares lower-cased names, so "beta" sorts after
      * "Alpha".
      */
     class FormSpecListItemRV implements Comparable<FormSpecListItemRV> {
        public final String name;
        public final String id;
        final String folderName;
        boolean isFirstOfHerName;

        FormSpecListItemRV(String name, String id, String folderName, boolean isFirstOfHerName)
        {
            this.name = (null != name) ? name : "";
            this.id = (null != id) ? id : "";
            this.folderName = (null != folderName) ? folderName : "";
            this.isFirstOfHerName = isFirstOfHerName;
        }

        @Override
        public boolean equals(Object other)
        {
            if (!(other instanceof FormSpecListItemRV)) {
                return false;
            }

            FormSpecListItemRV otherItem = (FormSpecListItemRV) other;
            return id.equals(otherItem.id);
        }

        @Override
        public int hashCode()
        {
            return id.hashCode();
        }

        @Override
        public int compareTo(FormSpecListItemRV other)
        {
            return name.toLowerCase().compareTo(other.name.toLowerCase());
        }
    }

    /**
     * The casts assume the row layout's first child is the folder header TextView and its second
     * child is the switch. A tap anywhere on the row toggles the switch, which then notifies the
     * listener.
     */
    private final static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public Context context;
        final SwitchCompat toggle;
        FormSpecListItemRV formSpecItem;
        final TextView folderNameView;


        ViewHolder(LayoutInflater inflater, ViewGroup parent){
            super(inflater.inflate(R.layout.sub_history_applist_filter_element, parent, false));
            itemView.setOnClickListener(this);

            context = parent.getContext();
            folderNameView = (TextView) ((ViewGroup)itemView).getChildAt(0);
            toggle = (SwitchCompat) ((ViewGroup)itemView).getChildAt(1);
            toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // formSpecItem is read when the event fires, so the callback reports whichever
                    // item is bound to this holder at that moment.
                    mListener.onSwitchToggle(isChecked, formSpecItem.id, formSpecItem.name);
                }
            });

        }

        @Override
        public void onClick(View v){
            toggle.toggle();
        }

    }


    private final static class Adapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()), parent);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Reads the static list built by prepAdapter; getItemCount uses the same list, so
            // positions always match.
            FormSpecListItemRV item = forms.get(position);
            holder.formSpecItem = item;

            holder.toggle.setText(item.name);
            // A form counts as selected when its id is a key in the activity's idsToFormNames map.
            boolean controlIsChecked = act.idsToFormNames.size() > 0 && act.idsToFormNames.containsKey(item.id);
            // The state is set only when it differs, so unchanged rows do not fire the listener.
            // Recycled holders keep their old state, and a change here still notifies the activity
            // with the newly bound item, because formSpecItem is assigned above.
            if(holder.toggle.isChecked() != controlIsChecked)
                holder.toggle.setChecked(controlIsChecked);

            // Example: forms in one folder plus forms with no folder gives numFolders of 2, so the
            // first row of each group gets a header. If every form has no folder, numFolders is 1
            // and no headers appear.
            if (act.foldersEnabled && item.isFirstOfHerName && numFolders > 1) {
                String folderName = item.folderName;
                // The no-folder key is never shown as is; it is labelled "Other Apps".
                if(folderName.equalsIgnoreCase(allNonFolderApps))
                    folderName = "Other Apps";
                holder.folderNameView.setText(folderName);
                holder.folderNameView.setVisibility(View.VISIBLE);
            } else {
                holder.folderNameView.setVisibility(View.GONE);
            }

        }

        @Override
        public int getItemCount() {
            return forms.size();
        }
    }

}
