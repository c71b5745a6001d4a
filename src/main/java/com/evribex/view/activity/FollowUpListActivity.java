/*
 * Lists the follow-ups of the current response in a RecyclerView, including those on the response
 * itself and those on each of its answers, with critical ones sorted first. A search box in the
 * action bar filters the list by a lowercase substring match, and tapping a row either opens the
 * follow-up form or shows a details dialog. When the form returns a result, the result is applied
 * to the response, the list is rebuilt, the current query is filtered again and the response is
 * autosaved. The adapter keeps the search state as a full master list and a filtered displayed
 * list.
 */
package com.evribex.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evribex.R;
import com.evribex.helper.EvriBexHelper;
import com.evribex.helper.UIHelper;
import com.evribex.model.AppEnvironment;
import com.evribex.model.FollowUp;
import com.evribex.model.ResponseData;
import com.evribex.utils.CanvasMetrics;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.DateTimeUtils;
import com.evribex.utils.Logger;
import com.evribex.utils.ResponseManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import org.jetbrains.annotations.NotNull;
import com.evribex.CanvasConstants;

@SuppressLint("DefaultLocale")
public class FollowUpListActivity extends AppCompatActivity implements View.OnKeyListener, AdapterView.OnItemClickListener
{
	private final static String TAG_NAME = FollowUpListActivity.class.getSimpleName();
	private final static int LIST_SEARCH_MIN = 1;

	ListAdapter listAdapter;

	RecyclerView recyclerView = null;
	SearchView searchView;
	/**
	 * Last query typed; it is put back into the search box whenever the menu is rebuilt.
	 */
	private String searchText = "";
	private String title;
	/**
	 * Copied into the adapter's selectedPosition in onCreate; while it stays -1, no row is marked
	 * selected.
	 */
	int scrollPosition = -1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		EvriBexHelper.initializeCrashlytics(this);
		// Restores the app-wide state saved in onSaveInstanceState before the current response is
		// read below.
		AppEnvironment.restoreEnvironment(savedInstanceState);
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View followUpList = li.inflate(R.layout.followup_list, null, false);
		setContentView(followUpList);
		recyclerView = findViewById(R.id.recyclerView);
		// A current response must exist here; its form name becomes the screen title.
		title = ResponseManager.getCurrentResponse().getForm().getFormName();
		this.listAdapter = new ListAdapter(getListMaster());
		listAdapter.selectedPosition = scrollPosition;
		recyclerView.setAdapter(listAdapter);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this,RecyclerView.VERTICAL,false);
		recyclerView.setLayoutManager(layoutManager);
		final FloatingActionButton fab = findViewById(R.id.fabAdd);
		// The add button is made visible only when the response is not a history edit.
		if(!ResponseManager.getCurrentResponse().isHistoryEdit()){
			fab.setVisibility(View.VISIBLE);
			fab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CanvasMetrics.sendEventWithOneParameter("Submission_AddFollowUp_Tapped", "Source", "Menu");
					// The literal "new" goes in as the follow-up GUID, where a tapped row passes
					// the follow-up's response GUID instead.
					launchFollowUpForm(FollowUpListActivity.this, "new");
				}
			});
		}
		refreshAppListAdapter();
		updateTitle();
	}

	/**
	 * Builds a fresh Vector on each call from the response's follow-ups, then each answer's, and
	 * sorts it in place. Critical follow-ups come before the rest, critical ones are ordered by
	 * type, and then all are ordered by location name and then by user info. For example, two
	 * non-critical items at "Dock" and "Aisle" put Aisle first, and their types are never
	 * compared.
	 */
	private Vector<FollowUp> getListMaster() {
		Vector<FollowUp> temp = new Vector<>(ResponseManager.getCurrentResponse().getFollowUps());
		for(ResponseData rd : ResponseManager.getCurrentResponse().getAllResponses())
		{
			if(rd.getFollowUps().size() > 0)
			{
				temp.addAll(rd.getFollowUps());
			}
		}
		Collections.sort(temp, new Comparator<FollowUp>(){

			@Override
			public int compare(FollowUp o1, FollowUp o2) {
				int result = Boolean.compare(o2.isTypeCritical(), o1.isTypeCritical());
				if(result == 0){
					if (o1.isTypeCritical()){
						result = o1.getType().compareTo(o2.getType());
					}
					if(result == 0) {
						result = o1.getLocationName().compareTo(o2.getLocationName());
						if (result == 0) {
							result = o1.getDisplayUserInfo().compareTo(o2.getDisplayUserInfo());
						}
					}
				}
				return result;

			}

		});
		return temp;
	}


	private void itemSelected(FollowUp followUp) {
		// The metric's Type is Response when the follow-up has an entry ID, and Submission
		// otherwise.
		CanvasMetrics.sendEventWithOneParameter("FollowUp_Details_Tapped", "Type", followUp.getEntryID() > 0L ? "Response" : "Submission");
		// Only a new follow-up with no entry reopens the form; every other follow-up, whether
		// saved or tied to an answer, shows the info dialog.
		if(followUp.isNew() && followUp.getEntryID() <= 0L)
		{
			launchFollowUpForm(FollowUpListActivity.this, followUp.getResponseGUID());
		}
		else {
			showFollowUpInfo(FollowUpListActivity.this, followUp);
		}
	}

	/**
	 * The form result comes back to onActivityResult under FOLLOW_UP_FORM, along with the
	 * follow-up GUID and the current response's GUID.
	 */
	public static void launchFollowUpForm(Activity activity, String responseGuid) {
		Intent intent;
		intent = new Intent(activity, DisplayFollowUpFormActivity.class);
		intent.putExtra("FollowUpGUID", responseGuid);
		intent.putExtra("ResponseGUID", ResponseManager.getCurrentResponse().getGUID());
		activity.startActivityForResult(intent, CanvasConstants.Activity.FOLLOW_UP_FORM);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if(requestCode == CanvasConstants.Activity.FOLLOW_UP_FORM) {
			// A result with no intent leaves the list and the response untouched.
			if (intent == null) {
				return;
			}
			// The last argument is true for any result code other than RESULT_OK.
			DisplaySheetActivity.handleFollowUpResult(intent, ResponseManager.getCurrentResponse(), resultCode != RESULT_OK);
			listAdapter.masterList = getListMaster();
			// Both fields point to the same new Vector; the filter only replaces displayedList and
			// never changes masterList in place.
			listAdapter.displayedList = listAdapter.masterList;
			listAdapter.notifyDataSetChanged();
			// the search view only exists once the menu was built for a non-empty list
			if(searchView != null) {
				// Submitting the current query again filters the rebuilt list.
				searchView.setQuery(searchView.getQuery(), true);
			}
			// Autosaving here keeps the applied follow-up result if the app is closed.
			ResponseManager.getCurrentResponse().saveAutoSaveFile();
		}
		else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	/**
	 * Completed follow-ups say Completed By and add the completion date. The due date and the
	 * location appear only when they are set. The linked answer is looked up by server value ID
	 * first, or else by entry and key ID, and is shown under its entry label.
	 */
	public static void showFollowUpInfo(Context context, FollowUp followUp) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(R.string.follow_up_info_title));
		String message = "";
		message += getInfoLine(followUp.getCompletedDate()>0L?"Completed By":"Assigned To", followUp.getDisplayUserInfo());
		if(followUp.getCompletedDate() > 0L)
		{
			message += getInfoLine("Completion Date", DateTimeUtils.getDisplayStringFromSeconds(context, followUp.getCompletedDate()));
		}
		message += getInfoLine("Severity", followUp.getType());
		if(followUp.getDueDate() > 0L)
		{
			message += getInfoLine("Due Date", DateTimeUtils.getDisplayStringFromSeconds(context, followUp.getDueDate()));
		}
		if(!CanvasUtils.isEmpty(followUp.getDisplayLocationInfo())){
			message += getInfoLine("Location Name", followUp.getDisplayLocationInfo() );
		}
		if(followUp.getServerValueID() > 0L) {
			ResponseData rd = ResponseManager.getCurrentResponse().getResponseForServerID(followUp.getServerValueID());
			if(rd!=null) {
				message += getInfoLine(rd.getEntry().getEntryLabel(), rd.getValue());
			}
		}
		else if(followUp.getEntryID() > 0L) {
			ResponseData rd = ResponseManager.getCurrentResponse().getResponseForEntry(followUp.getEntryID(), followUp.getKeyID());
			if(rd!=null) {
				message += getInfoLine(rd.getEntry().getEntryLabel(), rd.getValue());
			}
		}
		// The flags value of 0 selects legacy HTML parsing, which turns the bold and br tags from
		// getInfoLine into styled text.
		builder.setMessage(Html.fromHtml(message, 0)).setPositiveButton(context.getString(R.string._ok), null);
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(true);
		alert.setCancelable(true);
		alert.show();
	}

	public static String getInfoLine(String label, String value)
	{
		// getInfoLine("Severity", "High") returns "<b>Severity - </b>High<br/>".
		return "<b>" + label + " - </b>" + value + "<br/>";
	}

	private void updateTitle()
	{
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		setTitle(title);
		actionBar.setElevation(20f);
	}
	
	public void refreshAppListAdapter()
	{
		listAdapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Home is handled as back, and the event still goes on to the superclass.
		if(item.getItemId() == android.R.id.home)
		{
			onBackPressed();
		}
		
		return super.onOptionsItemSelected(item);
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		Logger.logDebug("onSaveInstanceState", TAG_NAME);
		AppEnvironment.saveEnvironment(outState);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is routed to onBackPressed and consumed, so it never reaches the default key
		// handling.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			onBackPressed();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// With an empty list no menu is inflated and searchView stays null, which is why
		// onActivityResult checks it; the list is rebuilt and sorted here only to be counted.
		if(getListMaster().size() < 1)
			return true;
		getMenuInflater().inflate(R.menu.menu_display_list, menu);

		MenuItem doneItem = menu.findItem(R.id.cancel);
		doneItem.setVisible(false);

		MenuItem searchItem = menu.findItem(R.id.action_search);
		searchView = (SearchView)searchItem.getActionView();
		// Both submit and each text change filter with the lowercased text, and both store the raw
		// text so it survives a menu rebuild.
		SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener()
		{
			@Override
			public boolean onQueryTextSubmit(String newText)
			{
				if(listAdapter != null)
				{
					listAdapter.getFilter().filter(newText.toLowerCase());
				}
				searchText = newText;
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText)
			{
				if(listAdapter != null)
				{
					listAdapter.getFilter().filter(newText.toLowerCase());
				}
				searchText = newText;
				return true;
			}
		};
		searchView.setOnQueryTextListener(queryTextListener);
		TextView tv = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
		tv.setTextColor(getColor(R.color.actionBarTextColor));
		// Puts back the last query; an empty one collapses the search field.
		tv.setText(searchText);
		if(tv.getText().length() == 0){
			searchItem.collapseActionView();
		}
		return true;
	}

	/**
	 * activity and followUp are set on every bind, so a click acts on the follow-up the reused row
	 * currently shows.
	 */
	private static final class ListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		View itemView;
		TextView displayText;
		TextView displayText2;
		TextView typeText;
		ImageView imageView;
		ImageView failureImage;
		FollowUpListActivity activity;
		FollowUp followUp;

		ListViewHolder(@NonNull View itemView) {
			super(itemView);
			itemView.setOnClickListener(this);
			this.itemView = itemView;
			imageView = itemView.findViewById(R.id.image);
			displayText = itemView.findViewById(R.id.displayText);
			displayText2 = itemView.findViewById(R.id.displayText2);
			typeText = itemView.findViewById(R.id.type);
			failureImage = itemView.findViewById(R.id.critical_image);
		}

		@Override
		public void onClick(View v) {
			// Hides the keyboard, which may be open from the search box, before the form or dialog
			// opens.
			UIHelper.showHideKeyboard(activity, false);
			activity.itemSelected(followUp);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		
	}
	

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event)
	{
		return false;
	}

	/**
	 * Positions index into displayedList, while masterList keeps every follow-up for filtering;
	 * the constructor gives the displayed list its own copy.
	 */
	public class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	{
		int selectedPosition = -1;
		Vector<FollowUp> masterList;
		Vector<FollowUp> displayedList;


		ListAdapter(Vector<FollowUp> display){
			masterList = display;
			displayedList = new Vector<>(display);
		}

		@NotNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.followup_list_element, parent, false);
			return new ListViewHolder(v);
		}

		@Override
		public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
			final FollowUp followUp = getItem(position);
			ListViewHolder listViewHolder = (ListViewHolder)holder;
			// Each row gets a description based on its position, such as FollowUp_3, set again on
			// every bind because rows are reused.
			listViewHolder.itemView.setContentDescription(String.format("FollowUp_%d", position));
			listViewHolder.itemView.setSelected(position == selectedPosition);
			listViewHolder.followUp = followUp;
			// The image marks follow-ups linked to an answer by entry ID or server value ID.
			if(followUp.getEntryID() > 0L || followUp.getServerValueID() > 0L)
			{
				listViewHolder.imageView.setVisibility(View.VISIBLE);
			}
			else
			{
				listViewHolder.imageView.setVisibility(View.GONE);
			}
			listViewHolder.activity = FollowUpListActivity.this;
			listViewHolder.displayText.setText(followUp.getDisplayUserInfo());
			listViewHolder.displayText2.setText(followUp.getDisplayLocationInfo());
			// Both branches set visibility because a recycled row keeps whatever state it had
			// before.
			if(followUp.getDisplayLocationInfo().length() == 0)
			{
				listViewHolder.displayText2.setVisibility(View.GONE);
			}
			else
			{
				listViewHolder.displayText2.setVisibility(View.VISIBLE);
			}
			listViewHolder.typeText.setText(followUp.getType());
			if(followUp.isTypeCritical()) {
				listViewHolder.typeText.setTextColor(getColor(R.color.gcRed));
				listViewHolder.failureImage.setVisibility(View.VISIBLE);
			}
			else {
				listViewHolder.typeText.setTextColor(getColor(R.color.gcTextColor));
				// INVISIBLE rather than GONE keeps the icon's space, so the row layout does not
				// shift.
				listViewHolder.failureImage.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public int getItemCount() {
			// A null or empty displayed list counts as zero rows.
			if(displayedList != null && !displayedList.isEmpty()){
				return displayedList.size();
			}
			return 0;
		}

		private FollowUp getItem(int i) {
			return displayedList.elementAt(i);
		}

		public Filter getFilter(){
			// A new Filter is made on each call; performFiltering runs off the UI thread and
			// publishResults runs back on it.
			return new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults results = new FilterResults();
					// An empty query shows the master list itself, not a copy.
					if(constraint.length() == 0){
						results.values = masterList;
						results.count = masterList.size();
					}
					else{
						Vector<FollowUp> filterResults = new Vector<>();
						String matchString = constraint.toString().toLowerCase();
						for(FollowUp followUp : masterList){
							// The fields are joined with no separator, so a query can span two of
							// them; user "Ann" and location "Dock" give text starting "anndock",
							// which matches "ndo".
							String testString = new StringBuilder()
									.append(followUp.getDisplayUserInfo())
									.append(followUp.getDisplayLocationInfo())
									.append(followUp.getResponseGUID())
									.append(followUp.getType()).toString().toLowerCase();
							if(testString.contains(matchString)){
								filterResults.add(followUp);
							}
						}
						results.values = filterResults;
						results.count = filterResults.size();
					}
					return results;
				}

				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// For an empty query, this makes displayedList the same Vector as masterList.
					displayedList = (Vector<FollowUp>)results.values;
					notifyDataSetChanged();
				}
			};
		}

	}
	
}
