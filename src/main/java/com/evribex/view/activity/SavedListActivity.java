/*
 * Shows the saved responses of one form, read from XML files in the app's concealed directory and
 * grouped as saved submissions, dispatches and handoffs, with a header over the first row of each
 * group. onCreate reads the FormID extra, notes whether that form is retired, and calls setupList,
 * which uses sortSubmissionlists to parse and classify each file and then hands the ordered list
 * to SubmissonsAdapter. Tapping a row starts a load screen for that file and blocks further taps
 * until onActivityResult runs; a RESULT_OK from that screen, or tapping "Create New Submission",
 * closes this activity with RESULT_OK. Saved rows can be deleted by long press or context menu,
 * and the search box filters rows by name and then recomputes the group-header flags.
 */
package com.evribex.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.evribex.R;
import com.evribex.model.AppEnvironment;
import com.evribex.model.Form;
import com.evribex.presenter.AppFunctions;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.FormManager;
import com.evribex.helper.DateTimeHelper;
import com.evribex.utils.SubmissionHeader;
import com.evribex.utils.SubmissionHeader.SubType;
import com.evribex.utils.Logger;
import com.evribex.view.fragment.ProgressDialogFragment;
import com.evribex.xml.XMLResponseLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import com.evribex.CanvasConstants;

public class SavedListActivity extends AppCompatActivity {

	private static final String TAG_NAME = "SavedListActivity";

	private static final int MENU_DELETE = 10;

	/**
	 * Form ID taken from the "FormID" intent extra; it selects which saved response files
	 * sortSubmissionlists reads.
	 */
	private String m_strFormID;
	/**
	 * True when the matching form's status is "retired" (compared case-insensitively); setupList
	 * then hides the create-new option.
	 */
	private boolean m_bDeleted = false;
	ListView 
		listView;

    /**
     * Cleared by selectSub when a load screen is started and set again in onActivityResult for the
     * PROGRESS request, so a second tap cannot open another load while one is pending.
     */
    private boolean canClickItem = true;

    /**
     * Positive-button handler of the delete confirmation: it deletes the file from the concealed
     * directory, then removes row pos from the adapter; pos is the displayed-list index captured
     * when the dialog was built.
     */
    class AlertDialogCB implements DialogInterface.OnClickListener {

		
		final String fileName;
		final int pos;
		AlertDialogCB(String fileName, int pos) {
			this.fileName = fileName;
			this.pos = pos;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			File f = new File(AppEnvironment.getInstance().getConcealedDirectory(), fileName);
			// Returns a header only when another entry with a different file name shares this
			// file's GUID; here it only decides whether to log.
			SubmissionHeader siblin = getSavedListAdapter().getExtrinsicStateIfHasSiblings(f.getName());
			if (siblin != null) {
				Logger.logAlways("Manually deleting saved file with siblings! - " + siblin.guid +":"+siblin.fileName, TAG_NAME);
			}
			f.delete();
			getSavedListAdapter().removeItem(pos);
		}
	}
	
	/**
	 * Keeps originalList, the full list, and displayedList, the rows shown; the two reference the
	 * same list until a non-empty search replaces displayedList with a filtered copy.
	 */
	class SubmissonsAdapter extends BaseAdapter implements Filterable {

        private List<SubmissionHeader> originalList;
        private List<SubmissionHeader> displayedList = new ArrayList<SubmissionHeader>();
        /**
         * Pattern is the system date pattern and time pattern joined by ", ", built once per
         * adapter with the default locale.
         */
        SimpleDateFormat sdFormatDateTime;

        public SubmissonsAdapter(Context context) {
            super();

            String sdDateFormat = DateTimeHelper.getSystemDateFormat(context);
            String sdTimeFormat = DateTimeHelper.getSystemTimeFormat(context);

            String sdFormat = sdDateFormat + ", " + sdTimeFormat;

            sdFormatDateTime = new SimpleDateFormat(sdFormat);
        }

        /**
         * Both fields get the same list object; removeItem's identity check depends on this.
         */
        public void setList(List<SubmissionHeader> list) {
            this.displayedList = list;
            this.originalList = list;
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {

            // Views are recycled, so everything below (text, colour, listeners, header) is set
            // again for every position rather than only when a view is new.
            if (convertView == null) {
                convertView = buildView(pos, parent);
            }

            final SubmissionHeader state = getItem(pos);

            final ViewHolder viewHolder = (ViewHolder) convertView.getTag();

            viewHolder.tvName.setText(getFormattedText(state, parent.getContext()));

            // Black is set explicitly for other types because a recycled view may still be red
            // from a rejected handoff.
            if (state.subType == SubType.REJECTED_WF) {
                viewHolder.tvName.setTextColor(Color.RED);
            } else {
                viewHolder.tvName.setTextColor(Color.BLACK);
            }


            viewHolder.tvName.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The entry is read from displayedList when the tap happens, using the index
                    // captured at bind time.
                    final SubmissionHeader sub = displayedList.get(pos);

                    // Ignores taps while a load started by selectSub has not yet returned.
                    if (sub == null || !canClickItem) {
                        return;
                    }

                    // If an entry with the same GUID has a later save date, the user must confirm
                    // before opening this older copy; Cancel does nothing.
                    if (hasNewerSiblings(sub)) {
                        new AlertDialog.Builder(SavedListActivity.this).setTitle("Continue?").setMessage("There are newer versions of this submission. Are you sure you wish to continue with this old copy?").
                                setCancelable(false).
                                setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Logger.logAlways("Siblings Continue - " + sub.name + ":" + sub.fileName, TAG_NAME);
                                        selectSub(sub);
                                    }
                                }).
                                setNegativeButton("Cancel", null).create().show();
                    } else {
                        selectSub(sub);
                    }
                }




            });

            // Only SAVED rows offer deletion; returning true consumes the long press for every
            // type.
            viewHolder.tvName.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {

                    if (state.subType == SubType.SAVED) {
                        String strMessage = "Are you sure you wish to delete the submission named: " + state.name + "?";
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                SavedListActivity.this).
                                setTitle("Delete Submission?")
                                .setMessage(strMessage).setCancelable(false)
                                .setPositiveButton("Delete", new AlertDialogCB(state.fileName, pos))
                                .setNegativeButton("Cancel", null);
                        builder.create().show();
                    }
                    return true;
                }

            });

            // WORKFLOW and REJECTED_WF share the "Handoffs:" header; any other type gets empty
            // header text.
            String separatorText = "";
            switch (state.subType) {
                case DISPATCH: separatorText = "Dispatches:"; break;
                case REJECTED_WF:
                case WORKFLOW: separatorText = "Handoffs:"; break;
                case SAVED: separatorText = "Saved Submissions:"; break;
                default: break;
            }

            viewHolder.separator.setText(separatorText);

            // The header shows only on rows flagged as first of their group; the flag is set in
            // sortSubmissionlists, recomputed after each filter, and handed on by removeItem.
            if (state.isFirstOfHerName) {
                viewHolder.separator.setVisibility(View.VISIBLE);
            } else {
                viewHolder.separator.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public int getCount() {
            return displayedList.size();
        }

        @Override
        public SubmissionHeader getItem(int position) {
            return displayedList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reads the following row before removing, so a group header can move to it. Example: [S1
         * (first), S2] both SAVED, remove 0 gives [S2] with S2 flagged; if the next row is in
         * another group, nothing is handed over.
         */
        public SubmissionHeader removeItem(int position) {
            int index = position + 1;
            SubmissionHeader nextItem = null;
            if (displayedList.size() > index) {
                nextItem = displayedList.get(index);
            }
            final SubmissionHeader result = displayedList.remove(position);

            // Identity test: while both fields reference one list a single removal suffices; after
            // filtering the entry must also leave originalList so it stays gone when the search is
            // cleared.
            if (displayedList != originalList) {
                originalList.remove(result);
            }
            // Hand the separator over to the next item of the same group
            if (result.isFirstOfHerName && nextItem != null && nextItem.subType == result.subType) nextItem.isFirstOfHerName = true;
            notifyDataSetChanged();
            return result;
        }

        /**
         * Returns "" when name and dateTime are both empty; otherwise the name, then an optional
         * "Scheduled at" line, then an optional "Saved at" line.
         */
        private String getFormattedText(final SubmissionHeader state, Context context) {

            if (TextUtils.isEmpty(state.name) && TextUtils.isEmpty(state.dateTime)) {
                return "";
            }

            StringBuilder sb = new StringBuilder();
            Formatter fmt = new Formatter(sb, Locale.US);

            // With Formatter, %s renders a null name as "null".
            fmt.format("%s", state.name);
            // scheduledAt holds whole seconds as text; it is trimmed and multiplied by 1000 for
            // Date's milliseconds, e.g. " 90 " becomes 90000 ms. Text that is not a number makes
            // Long.valueOf throw NumberFormatException.
            if (state.scheduledAt != null && Long.valueOf(state.scheduledAt.trim()) > 0)
            {
                Date date = new Date(Long.valueOf(state.scheduledAt.trim()) * 1000);
                String formattedScheduledAt = DateTimeHelper.getWhenFormattedDateString(date, context);
                // When the "whenType" setting is "0", the date is formatted again with the "1"
                // variant of the helper, replacing the first result.
                if( AppConfiguration.getValue("whenType").equalsIgnoreCase("0"))
                {
                    formattedScheduledAt = DateTimeHelper.getWhenFormattedDateString("1",date, context);
                }
                fmt.format("\nScheduled at: %s", formattedScheduledAt);
            }

            // The "Saved at" line appears only when getDate returns a non-null date.
            Date date = state.getDate();
            if (date!=null) {
                fmt.format("\nSaved at: %s", DateTimeHelper.getWhenFormattedDateString(date, context));
            }

            return sb.toString();
        }

        /**
         * Inflates submission_item without attaching it to the parent and stores a ViewHolder in
         * the tag, so getView reuses the two TextViews without looking them up again.
         */
        private View buildView(int pos, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View convertView = inflater.inflate(R.layout.submission_item, parent, false);

            ViewHolder viewHolder = new ViewHolder(
                    (TextView)convertView.findViewById(R.id.tvName),
                    (TextView)convertView.findViewById(R.id.separator)
            );

            convertView.setTag(viewHolder);

            return convertView;
        }

        @Override
        public Filter getFilter() {
            // Under Android's Filter contract, performFiltering runs on a worker thread and
            // publishResults on the UI thread.
            return new Filter() {
                protected FilterResults performFiltering(CharSequence searchQuery) {
                    FilterResults results = new FilterResults();
                    // An empty query returns originalList itself, so displayedList again
                    // references the same object as originalList.
                    if (searchQuery.length() == 0) {
                        results.values = originalList;
                        results.count = originalList.size();
                        return results;
                    }

                    ArrayList<SubmissionHeader> newValues = new ArrayList<SubmissionHeader>();
                    String query = searchQuery.toString().toLowerCase();

                    Date date;

                    for(SubmissionHeader original : originalList) {
                        date = original.getDate();
                        String dateString = "";
                        if (date!=null) {
                            dateString = sdFormatDateTime.format(date);
                        }

                        // Matches a case-insensitive substring of the name only, in the order of
                        // originalList.
                        if (original.name.toLowerCase().contains(query)) {
                            newValues.add(original);
                        }
                    }

                    results.values = newValues;
                    results.count = newValues.size();
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint,
                                              FilterResults results) {
                    // Cast holds because setupList supplies an ArrayList and non-empty searches
                    // build one.
                    displayedList = (ArrayList<SubmissionHeader>)results.values;
                    notifyDataSetChanged();
                }
            };
        }

        public class ViewHolder {
            public final TextView tvName;
            public final TextView separator;

            public ViewHolder(TextView tvName, TextView separator) {
                this.tvName = tvName;
                this.separator = separator;
            }
        }


        /**
         * Starts the load screen for the entry's file, then blocks taps until onActivityResult
         * re-enables them.
         */
        private void selectSub(final SubmissionHeader sub) {
            Logger.logAlways("onClick - " + sub.name + ":" + sub.fileName, TAG_NAME);

            showProgress(sub.fileName);

            canClickItem = false;
        }

        /**
         * With fewer than two entries no sibling can exist, so it returns null at once. Otherwise
         * it finds the entry for fileName and returns it if any other file shares its GUID
         * (case-insensitive); e.g. a.xml and b.xml both with GUID X gives a.xml's header.
         */
        private SubmissionHeader getExtrinsicStateIfHasSiblings(String fileName) {
            if (originalList.size() <2) return null;

            SubmissionHeader siblin = null;

            for (SubmissionHeader sub : this.originalList) {
                if (sub.fileName.equals(fileName)) {
                    siblin = sub;
                    break;
                }
            }

            for (SubmissionHeader sub : this.originalList) {
                if (!sub.fileName.equals(siblin.fileName) && sub.guid.equalsIgnoreCase(siblin.guid)) {
                    return siblin;
                }
            }

            return null;
        }

        /**
         * True when any entry with the same GUID has a later save date, or when this entry has no
         * date and a same-GUID entry has one. Example: same GUID saved at times 100 and 200:
         * opening 100 gives true, opening 200 gives false, since an entry never counts as newer
         * than itself.
         */
        private boolean hasNewerSiblings(SubmissionHeader state) {
            boolean result = false;

            for (SubmissionHeader sub : originalList) {
                if (sub.guid.equalsIgnoreCase(state.guid) && sub.getDate() != null) {
                    if (state.getDate() == null) return true;
                    if (sub.getDate().getTime() > state.getDate().getTime()) return true;
                }
            }

            return result;
        }


    }

	/**
	 * Created in initializeSubmissionList; until then it is null, which the search listener checks
	 * for.
	 */
	private SubmissonsAdapter adapter = null;

    private SubmissonsAdapter getSavedListAdapter() {
        return this.adapter ;
    }

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

        // Without a FormID extra the activity closes at once and sets no app state.
        if (getIntent() == null || getIntent().getExtras() == null || getIntent().getExtras().getString("FormID") == null) {
            finish();
            return;
        }

		AppEnvironment.getInstance().setAppState(CanvasConstants.AppState.FORM_IN_PROGRESS);

		// A non-null bundle means the activity is being recreated; the environment saved in
		// onSaveInstanceState is restored first.
		if (icicle != null)
		{
			AppEnvironment.restoreEnvironment(icicle);
			Logger.logDebug("Environment restored: " + String.valueOf(AppEnvironment.getInstance().getStackSize()), TAG_NAME);
		}

		m_strFormID = getIntent().getExtras().getString("FormID");
		
		Form formObject = null;
		for (int n=0; n<FormManager.getForms().size(); ++n)
		{
			formObject = FormManager.getForms().get(n);
			// Form IDs are compared case-insensitively; on a match the loop stops and records
			// whether that form is retired.
			if (formObject.getFormID().equalsIgnoreCase(m_strFormID))
			{
				m_bDeleted = formObject.getStatus().equalsIgnoreCase("retired");
				break;
			}
		}

        // Load the appearance
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayShowTitleEnabled(true);

        // The title is the form name when formObject is set, otherwise "Saved Submissions".
        setTitle(formObject!=null?formObject.getFormName():"Saved Submissions");
        actionBar.setElevation(20);

        setupList();

	}
	
    @Override
    public void onSaveInstanceState(Bundle icicle)
    {
    	// Saves the shared environment into the bundle so onCreate can restore it on recreation.
    	AppEnvironment.saveEnvironment(icicle, false);    	
    	super.onSaveInstanceState(icicle);	        
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.saved_subs, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String searchString) {
                SubmissonsAdapter adapter = getSavedListAdapter();
                if(adapter != null) {
                    // Each change in the search text filters with the lowercased text; the
                    // listener then fixes header flags for the new row set.
                    adapter.getFilter().filter(searchString.toLowerCase(),
                            new Filter.FilterListener() {

                                @Override
                                public void onFilterComplete(int count) {
                                    SubmissonsAdapter adapter = getSavedListAdapter();
                                    SubmissionHeader.SubType prevType = SubType.NONE;
                                    // Walks the shown rows in order and flags the first row of
                                    // each new group; WORKFLOW and REJECTED_WF count as one group
                                    // since they share a header. Example: [SAVED, SAVED,
                                    // REJECTED_WF, WORKFLOW] gives true, false, true, false. The
                                    // flags live on the shared header objects, so they are
                                    // recomputed again when the query is cleared.
                                    for (int i = 0; i < count; i++) {
                                        if (prevType != adapter.getItem(i).subType && !(prevType == SubType.WORKFLOW && adapter.getItem(i).subType == SubType.REJECTED_WF) && !(prevType == SubType.REJECTED_WF && adapter.getItem(i).subType == SubType.WORKFLOW)) {
                                            //not equal so set the first of her name flag for separators
                                            adapter.getItem(i).isFirstOfHerName = true;
                                            prevType = adapter.getItem(i).subType;
                                        } else {
                                            adapter.getItem(i).isFirstOfHerName = false;
                                        }
                                    }
                                }
                            });
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {

                // Submitting does nothing more, since filtering already follows each change; true
                // marks the event handled.
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The home button acts like back; the item is still passed to the superclass.
        if (item.getItemId() == android.R.id.home )
        {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
	
	/**
	 * Reads every saved response file of this form and parses it; files that fail to parse are
	 * skipped. A response is SAVED when its dispatch item ID is empty, a handoff when it is "-1"
	 * (rejected when flagged or a rejector is set), and otherwise a dispatch carrying scheduledAt.
	 */
	private void sortSubmissionlists(ArrayList dispatches, ArrayList workflows, ArrayList saved, ArrayList rejected)
	{
		String[] strFiles = AppFunctions.getSavedResponseList(m_strFormID); //Lookup the content directory and get all the XML files
		
		String strFinalFile;
		
		for (int n=0; n<strFiles.length; ++n)
		{
			strFinalFile = AppFunctions.getFileContentsAsString(AppEnvironment.getInstance().getConcealedDirectory(), strFiles[n], true);
            XMLResponseLoader loader = new XMLResponseLoader(false);
			if (!loader.processXML(strFinalFile))
                continue;
			String strDispatchGuid = loader.getDispatchItemID();

            String name = loader.getResponseName();
            // Falls back to the file name when the response has no name.
            if (TextUtils.isEmpty(name)) {
                name = strFiles[n];
            }
			SubmissionHeader extState ;

            if (strDispatchGuid.length() <= 0 ) {//saved
                extState = new SubmissionHeader(name, loader.getResponseGUID());
                extState.subType = SubType.SAVED;
                saved.add(extState);
            } else if( strDispatchGuid.equals("-1") ) {//handoff
                extState = new SubmissionHeader(String.format("%s", name), loader.getResponseGUID());
                Boolean isRejected = loader.getHandOffIsRejected() || !TextUtils.isEmpty(loader.rejector);
                extState.subType = isRejected != null && isRejected ? SubType.REJECTED_WF : SubType.WORKFLOW;
                // Both plain and rejected handoffs go into workflows.
                workflows.add(extState);
            } else { //dispatch
                extState = new SubmissionHeader(String.format("%s", name), loader.getResponseGUID());
                extState.subType = SubType.DISPATCH;
                extState.scheduledAt = loader.getScheduleAt();
                dispatches.add(extState);
            }
            // Save date and file name are set for every kind after the branch; deletion and
            // loading later look rows up by this file name.
            extState.dateTime = loader.getSaveDateString();
            extState.fileName = strFiles[n];

		}
        // Each non-empty list is sorted with SubmissionHeader's natural ordering and its first
        // entry flagged to show the group header.
        if (!dispatches.isEmpty())  {
            Collections.sort(dispatches);
            ((SubmissionHeader)dispatches.get(0)).isFirstOfHerName = true;
        }
        if (!saved.isEmpty())  {Collections.sort(saved);    ((SubmissionHeader)saved.get(0)).isFirstOfHerName = true;}
        if (!workflows.isEmpty())  {
            Collections.sort(workflows);
            ((SubmissionHeader)workflows.get(0)).isFirstOfHerName = true;
        }
        if (!rejected.isEmpty())  {Collections.sort(rejected);    ((SubmissionHeader)rejected.get(0)).isFirstOfHerName = true;}
	}


	private void setupList()
	{
		Logger.logDebug("setupList", TAG_NAME);
		
		// Sets a fresh layout each call, so the list view and the create-new text are looked up
		// again.
		this.setContentView(R.layout.saved_subs);
		listView = (ListView)this.findViewById(R.id.list);
		
		TextView tvEmpty = (TextView)this.findViewById(R.id.createNew);
		
		ArrayList workflows = new ArrayList(), rejected = new ArrayList(), dispatches = new ArrayList(), saved = new ArrayList();
		
		// If the form was retired, do not let the user save new submissions
		if (m_bDeleted)
			tvEmpty.setVisibility(View.GONE);
		else
		{
			tvEmpty.setText("Create New Submission");
			tvEmpty.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Returns RESULT_OK to the caller and closes; no file is opened here.
					setResult(RESULT_OK);
					finish();
				}
			});
		}

		// Lists are joined as saved, dispatches, rejected, then workflows, so each group is
		// contiguous and its header flag lands on its first row.
		sortSubmissionlists(dispatches, workflows, saved, rejected);
        ArrayList sorted = new ArrayList();

        if (!saved.isEmpty()) sorted.addAll(saved);
        if (!dispatches.isEmpty()) sorted.addAll(dispatches);
        if (!rejected.isEmpty()) sorted.addAll(rejected);
        if (!workflows.isEmpty()) sorted.addAll(workflows);


		initializeSubmissionList(sorted);
        registerForContextMenu(listView);
	}

    private void initializeSubmissionList(ArrayList<SubmissionHeader> listSource)
    {
        // A new adapter is built each time, so any filter and its displayed list start fresh.
        adapter = new SubmissonsAdapter(this);
        adapter.setList(listSource);

        this.listView.setAdapter(adapter);
    }
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Logger.logDebug("onActivityResult", TAG_NAME);

		super.onActivityResult(requestCode, resultCode, data);

		// For the PROGRESS request, RESULT_OK closes this screen with RESULT_OK too; any result
		// re-enables row taps.
		switch (requestCode) {
		case CanvasConstants.Activity.PROGRESS:

			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}

			canClickItem = true;
			break;
		default:
			break;
		}
	}

    /**
     * Starts the ProgressDialogFragment class through an Intent for result, with request code
     * PROGRESS, the file name, and LOAD_RESPONSE as the process type.
     */
    private void showProgress(String fileName) {
        //show progress
        if (fileName == null) return;

        Logger.logInfo("showProgress - " + fileName, TAG_NAME);

        Intent go = new Intent(SavedListActivity.this, ProgressDialogFragment.class);

        go.putExtra("ResponseFilename", fileName);
        go.putExtra("ProgressType", CanvasConstants.Process.LOAD_RESPONSE);

        startActivityForResult(go, CanvasConstants.Activity.PROGRESS);
    }

	/**
	 * Creates the context menu items
	 * 
	 * @param menu
	 * 		{@link ContextMenu} to which we add context menu items
	 * @param v
	 * 		{@link View} generating the call
	 * @param menuInfo
	 * 		Menu info
	 */
	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The item comes from the ListView, which asks the adapter, so the position indexes the
		// displayed, possibly filtered, list.
		SubmissionHeader extState = (SubmissionHeader)(listView.getItemAtPosition(info.position));
		if (extState == null)
			return;
		// Only SAVED entries offer Delete; other types get no context item.
		if( extState.subType == SubType.SAVED )
			menu.add(0, MENU_DELETE, 0, "Delete");
	}
	
	/**
	 * Method call for a user context menu selection
	 * 
	 * @param item
	 * 		{@link MenuItem} which was selected from the context menu
	 */
	@Override
	public boolean onContextItemSelected (MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int nIndex = info.position;

		Logger.logDebug("onContextItemSelected: " + Integer.toString(nIndex), TAG_NAME);
		
		// Looked up again by position, so the index given to AlertDialogCB matches the displayed
		// list that removeItem edits.
		final SubmissionHeader extState = (SubmissionHeader)(listView.getItemAtPosition(nIndex));
		
		if (extState == null)
			return true;
		
		else if (item.getItemId() == MENU_DELETE)
		{
			// Deletion uses the same confirmation and AlertDialogCB as the long-press path.
			final String strFileName = extState.fileName;

			String strMessage = "Are you sure you wish to delete the submission named: " + extState.name + "?";
			AlertDialog.Builder builder = new AlertDialog.Builder(
					this).setTitle("Delete Submission?")
					.setMessage(strMessage).setCancelable(false)
					.setPositiveButton("Delete", new AlertDialogCB(strFileName, nIndex))
					.setNegativeButton("Cancel", null);
			builder.create().show();
		}
		
		return true;
	}


}
