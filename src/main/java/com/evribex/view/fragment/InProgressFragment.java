/*
 * Lists locally saved submissions in a RecyclerView, in one of two modes picked by whether a form
 * ID came in: a task view (no form ID) that groups dispatched and handed-off files into rejected,
 * current and future sections, or a per-form view that groups one form's files into pending,
 * saved, rejected, handoff and dispatch sections. setupList builds a fresh SubmissionListAdapter
 * from the sorted list, and the adapter draws a section header wherever the subType changes, so
 * each section must stay contiguous. A tap records lastSelectedIndex and opens either a bottom
 * sheet or the progress activity. onActivityResult then uses that index to refresh one row or
 * rebuild the list, and resets it to -1. Deletes go through a confirmation dialog and, for files
 * saved to the cloud, a background cloud delete before the local file is removed.
 */
package com.evribex.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evribex.R;
import com.evribex.helper.BaseActivityHelper;
import com.evribex.helper.DataStoreHelper;
import com.evribex.helper.DateTimeHelper;
import com.evribex.helper.EvriBexDialogHelper;
import com.evribex.helper.EvriBexProgressDialog;
import com.evribex.helper.UIHelper;
import com.evribex.model.AppEnvironment;
import com.evribex.model.Form;
import com.evribex.model.Response;
import com.evribex.network.HTTPHelper;
import com.evribex.network.ResponseStatus;
import com.evribex.network.SubmissionSync;
import com.evribex.network.SyncItemInterface;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.FormManager;
import com.evribex.utils.Logger;
import com.evribex.utils.ResponseManager;
import com.evribex.utils.SubmissionHeader;
import com.evribex.view.activity.BaseActivity;
import com.evribex.view.activity.InProgressActivity;
import com.evribex.xml.XMLSimplePullParser;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.jetbrains.annotations.NotNull;
import com.evribex.CanvasConstants;

/**
 * Hosted either inside BaseActivity's navigation or by InProgressActivity. isExternalAppLaunch
 * tells the two apart, and in the InProgressActivity case back, Up and result handling finish that
 * activity instead of popping the navigation stack.
 */
public class InProgressFragment extends BaseActivityFragment implements IBaseActivityFragment{
	private final static String TAG_NAME = "InProgressFragment";
	/**
	 * Item ID shared by onCreateContextMenu, which adds the Delete entry, and
	 * onContextItemSelected, which matches it.
	 */
	private final static int MENU_DELETE = 10;

	/**
	 * The form whose submissions are listed. It is looked up only when a form ID is set, so it
	 * stays null in task view. The per-form paths of updateActionBar and onBindViewHolder
	 * dereference it.
	 */
	private Form form;

	private SubmissionListAdapter adapter = null;

	/**
	 * Empty string selects task view; onCreate never leaves it null.
	 */
	private String m_strFormID;

	/**
	 * Position in the adapter's displayedList of the last tapped row, or -1 when none. A click
	 * sets it. onActivityResult and refreshInProgress consume it. It is reset after each activity
	 * result and after launching a new submission, and is saved across recreation.
	 */
	public int lastSelectedIndex = -1;
	/**
	 * Claim state passed to the task banner. On first creation it comes from the banner's
	 * visibility; after recreation it comes from saved state.
	 */
	boolean claimEnabled = false;
	
	@Override
	protected String getDisplayedEvent() {
		// Event name depends on the mode, because both modes share this fragment.
		return inTasksView() ? "TaskList_Displayed" : "InProgress_Displayed";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Missing arguments or a missing key fall back to the empty string, which puts the
		// fragment in task view.
		if (this.getArguments() != null && this.getArguments().getString("FormID") != null) {
			m_strFormID = this.getArguments().getString("FormID");
		} else {
			m_strFormID = "";
		}
		
		// Marks the shared app environment as being in the in-progress state before any restore or
		// list building.
		AppEnvironment.getInstance().setAppState(CanvasConstants.AppState.FORM_IN_PROGRESS);

		// Restores the shared AppEnvironment stack and this fragment's fields written by
		// onSaveInstanceState; the key names must match those used there.
		if(savedInstanceState != null) {
			AppEnvironment.restoreEnvironment(savedInstanceState);
			lastSelectedIndex = savedInstanceState.getInt("lastSelectedIndex", -1);
			claimEnabled = savedInstanceState.getBoolean("claimEnabled", false);
			Logger.logDebug("Environment restored: " + AppEnvironment.getInstance().getStackSize(), InProgressFragment.TAG_NAME);
		}

		// The form is resolved only for the per-form view; task view rows look up their own forms
		// while binding.
		if(!inTasksView()){
			form = Form.findForm(m_strFormID);

		}
	}

	private boolean inTasksView(){
		// The empty ID set in onCreate is what selects task view.
		return CanvasUtils.isEmpty(m_strFormID);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.inprogress_layout, null);
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// When InProgressActivity hosts the fragment, its form ID replaces whatever onCreate read
		// from the arguments. This runs after onCreate, so the form is resolved again here, and
		// the mode can change from task view to per-form view.
		if(isExternalAppLaunch()){
			m_strFormID = ((InProgressActivity) getActivity()).getFormID();
			this.form = Form.findForm(m_strFormID);
		}

		LinearLayout ll2 = getView().findViewById(R.id.availabletasks);
		// The per-form view has no task banner, so its whole layout is hidden.
		if(!inTasksView()){
			getView().findViewById(R.id.availabletaskslayout).setVisibility(View.GONE);
		}else{
			BaseActivityHelper.setupTaskBanner((BaseActivity)getActivity(), ll2);
			// Only on first creation is the claim state derived from the banner's visibility after
			// setupTaskBanner; a recreated fragment keeps its saved value.
			if(savedInstanceState == null) //Set by user
				//set default based on state 
				claimEnabled = ll2.getVisibility() == View.VISIBLE;
			BaseActivityHelper.updateAvailableTaskBanner(ll2, claimEnabled);
		}
		// The initial build never navigates back, even when the list is empty; the null state view
		// covers that case.
		setupList(false);
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState)
	{
		// The keys written here are the ones read back in onCreate.
		AppEnvironment.saveEnvironment(outState, false);
		outState.putInt("lastSelectedIndex", lastSelectedIndex);
		outState.putBoolean("claimEnabled", claimEnabled);
		super.onSaveInstanceState(outState);
	}
	
	
	/**
	 * Builds the task list grouped into rejected, current and future sections.
	 */
	private ArrayList<SubmissionHeader> getSortedTaskList()
	{
		// A detached fragment yields an empty list; the placeholders below need getString, which
		// requires an attached fragment.
		if(this.getActivity() == null)
			return new ArrayList<>();

		// Reads every saved response, not just one form's, because tasks span all forms.
		Vector<String> FileNames = DataStoreHelper.getAllSavedResponseList();
		ArrayList<SubmissionHeader> currentList = new ArrayList<>();
		ArrayList<SubmissionHeader> rejectedList = new ArrayList<>();
		ArrayList<SubmissionHeader> futureList = new ArrayList<>();
		for (String filename : FileNames)
		{
			SubmissionHeader submission;
			// A file that fails to parse is logged and skipped, so one bad file does not stop the
			// rest of the list from loading.
			try{
				submission = XMLSimplePullParser.getSubmissionHeader(filename);
			}catch(Exception e){
				Logger.logAlways(String.format("Unable to parse file: %s - %s", filename, e.getMessage()), TAG_NAME);
				continue;
			}
			if(submission == null)
				continue;

			// A dispatch needs a non-empty ID that parses with Long.valueOf to a value above zero.
			boolean isDispatch = !CanvasUtils.isEmpty(submission.getDispatchID()) && Long.valueOf(submission.getDispatchID()) > 0;
			// A rejected submission counts as a handoff even when its previous handoff ID is 0.
			boolean isHandoff = submission.isRejected() || submission.getPreviousHandoffID() > 0;

			// The future check runs first, so a future-scheduled submission lands in the future
			// section even if it is rejected or dispatched. A file that is neither future,
			// dispatch nor handoff, such as a plain draft with no dispatch ID and handoff ID 0, is
			// left out of the task list.
			if(Response.isFutureDispatch(submission.scheduledAt)){
				submission.subType = SubmissionHeader.SubType.FUTURE;
				futureList.add(submission);
			}else if(isDispatch || isHandoff){
				if(submission.isRejected()){
					submission.subType = SubmissionHeader.SubType.REJECTED_WF;
					rejectedList.add(submission);
				}else{
					submission.subType = SubmissionHeader.SubType.CURRENT;
					currentList.add(submission);
				}
			}
		}

		ArrayList<SubmissionHeader> sectionedList = new ArrayList<>();

		// Rejected items lead the list and get no placeholder when there are none.
		Collections.sort(rejectedList);
		sectionedList.addAll(rejectedList);


		// A placeholder is added only when the other section has entries. With 0 current and 2
		// future, the list becomes placeholder, then the 2 future rows. With both empty, nothing
		// is added and the null state view shows instead.
		if(currentList.isEmpty() && !futureList.isEmpty()){
			SubmissionHeader mock = new SubmissionHeader(getString(R.string.empty_current_placeholder), "");
			mock.subType = SubmissionHeader.SubType.CURRENT_EMPTY;
			currentList.add(mock);
		}

		//each section is sorted by their order
		Collections.sort(currentList);
		sectionedList.addAll(currentList);

		// The current placeholder is added only when future items exist, so this test never fires
		// because of it. With 3 current and 0 future, a future placeholder follows the 3 rows.
		if(futureList.isEmpty() && !currentList.isEmpty()){
			SubmissionHeader mock = new SubmissionHeader(getString(R.string.empty_future_placeholder), "");
			mock.subType = SubmissionHeader.SubType.FUTURE_EMPTY;
			futureList.add(mock);
		}

		Collections.sort(futureList);
		sectionedList.addAll(futureList);

		return sectionedList;
	}

	
	/*
	 * This list makes sure headers are set in order.
	 *
	 * The order of the list is as follows: Pending (RML, FRML), saved, rejected, Handoffs, Dispatches
	 */
	private ArrayList<SubmissionHeader> getSortedSubmissionList()
	{
		// Same detached guard as the task list; the caller then gets an empty adapter.
		if(this.getActivity() == null)
			return new ArrayList<>();

		// Only this form's in-progress files are read, matched against the known forms.
		Vector<String> FileNames     = DataStoreHelper.getInProgressResponseList(m_strFormID, FormManager.getForms());
		
		ArrayList<SubmissionHeader> dispatchResponsesList    = new ArrayList<>();
		ArrayList<SubmissionHeader> pendingResponsesList     = new ArrayList<>();
		ArrayList<SubmissionHeader> transferredResponsesList = new ArrayList<>();
		ArrayList<SubmissionHeader> savedResponsesList       = new ArrayList<>();
		ArrayList<SubmissionHeader> rejectedResponsesList    = new ArrayList<>();

		//Sort all in progress responses into their sections
		for (String filename : FileNames)
		{
			SubmissionHeader submission = XMLSimplePullParser.getSubmissionHeader(filename);
			if(submission == null) {
				continue;
			}

			// The tests apply in priority order: pending extension, rejected, handoff, dispatch,
			// then saved. For example, a rejected file ending in .rml still shows as pending, and
			// a handoff that also has a dispatch ID shows under handoffs.
			boolean isHandoff = submission.getPreviousHandoffID() > 0;
			boolean isPendingForm = filename.endsWith(".rml") || filename.endsWith(".frml");
			boolean isRejectedWF = submission.isRejected();
			boolean isDispatch = !CanvasUtils.isEmpty(submission.getDispatchID()) && Long.valueOf(submission.getDispatchID()) > 0;
			if(isPendingForm){
				submission.subType = SubmissionHeader.SubType.PENDING;
				pendingResponsesList.add(submission);
			}else if(isRejectedWF){
				submission.subType = SubmissionHeader.SubType.REJECTED_WF;
				rejectedResponsesList.add(submission);
			}else if(isHandoff){
				submission.subType = SubmissionHeader.SubType.WORKFLOW;
				transferredResponsesList.add(submission);
			}else if(isDispatch){
				submission.subType = SubmissionHeader.SubType.DISPATCH;
				dispatchResponsesList.add(submission);
			}else{
				submission.subType = SubmissionHeader.SubType.SAVED;
				savedResponsesList.add(submission);
			}
		}

		// Each section is sorted by SubmissionHeader's own ordering and appended whole, which
		// keeps equal subTypes adjacent for the header logic in onBindViewHolder.
		ArrayList<SubmissionHeader> sectionedList = new ArrayList<>();

		Collections.sort(pendingResponsesList);
		sectionedList.addAll(pendingResponsesList);

		Collections.sort(savedResponsesList);
		sectionedList.addAll(savedResponsesList);

		Collections.sort(rejectedResponsesList);
		sectionedList.addAll(rejectedResponsesList);

		Collections.sort(transferredResponsesList);
		sectionedList.addAll(transferredResponsesList);

		Collections.sort(dispatchResponsesList);
		sectionedList.addAll(dispatchResponsesList);
		
		return sectionedList;
	}


	/**
	 * Refreshes the list view.
	 */
	public void refreshList()
	{
		//reload list
		setupList(false);
	}

	/**
	 * Updates only the last selected item where possible instead of rebuilding the entire list.
	 */
	public void refreshInProgress(){
		// With no tapped row there is nothing to patch. The list is rebuilt, and in per-form view
		// it leaves the screen if the list is now empty.
		if(lastSelectedIndex < 0) {
			//There is no changed item	
			setupList(!inTasksView());
			return;
		}

		// The stored index can point past the end if the list was filtered or shrank after the
		// tap.
		if(lastSelectedIndex >= adapter.displayedList.size()){
			setupList(!inTasksView());
			return;
		}
		
		SubmissionHeader returnedItem = adapter.displayedList.get(lastSelectedIndex);

		// If the file is still in the concealed directory, the submission is still in progress and
		// may have changed, so the whole list is rebuilt.
		if(DataStoreHelper.fileExists(AppEnvironment.getInstance().getConcealedDirectory(), returnedItem.fileName)){
			setupList(!inTasksView());
			return;
		}

		// Rebuilds whenever masterList holds any entry with the same guid, compared ignoring case.
		if(adapter.hasSiblings(returnedItem)){
			//rebuild whole list
			setupList(!inTasksView());
			return;
		}

		/********************* at this point we know we can remove the sub from the in progress list *********************/

		//remove from screen and update this list
		adapter.removeItem(lastSelectedIndex);

		if(!inTasksView()){
			// Uses the base name before the first dot, so "abc.xml" becomes "abc", and matches it
			// as a prefix against the form's pending files, such as "abc.rml".
			String filename = returnedItem.fileName.substring(0, returnedItem.fileName.indexOf("."));
			String[] fileArray = DataStoreHelper.getPendingResponseList(returnedItem.getFormID());
			ArrayList<String> results = new ArrayList<>(Arrays.asList(fileArray));
			boolean hasPendingSub = false;
			for (String pendingFile : results) {
				if (pendingFile.startsWith(filename)) {
					hasPendingSub = true;
					// fileName is repointed at the pending file so the header is parsed from that
					// file below.
					returnedItem.fileName = pendingFile;
					break;
				}
			}

			if (hasPendingSub) {
				//insert new pending sub into list
				SubmissionHeader pendingSub = XMLSimplePullParser.getSubmissionHeader(returnedItem.fileName);
				pendingSub.subType = SubmissionHeader.SubType.PENDING;

				// Walks the leading pending rows and inserts before the first non-pending row, or
				// before the first pending row whose name compares lower ignoring case. With rows
				// [PENDING "b", SAVED "x"] and a new "a", "b" is not lower, so "a" goes in at
				// index 1. Each insert is followed by break because the for-each would fail on its
				// next step after the list changes.
				int index = 0;
				for (SubmissionHeader currentItem: adapter.displayedList) {
					if(currentItem.subType != SubmissionHeader.SubType.PENDING) {
						adapter.displayedList.add(index, pendingSub);
						break;
					}
					if(currentItem.name.compareToIgnoreCase(pendingSub.name) < 0) {
						adapter.displayedList.add(index, pendingSub);
						break;
					}
					index++;
				}
				// The loop finished without inserting, so every row was a higher-named pending
				// row, or the list was empty: the new row is appended. After an insert, index is
				// below the new size, so this does not add it twice.
				if(index == adapter.displayedList.size())
					adapter.displayedList.add(index, pendingSub);

				adapter.notifyItemInserted(index);
			}
		}
	}
	

	/**
	 * Rebuilds from disk and always creates a new adapter, which resets masterList and drops any
	 * active filter. reapplySearchText at the end puts the parent's search text back.
	 */
	private void setupList(boolean goBackIfEmpty)
	{
		ArrayList<SubmissionHeader> newList;
		if(inTasksView())
			newList = getSortedTaskList();
		else
			newList = getSortedSubmissionList();
		
		// The empty check runs before the view check, so a detached view can still trigger the
		// activity's back handling.
		if(goBackIfEmpty && newList.size() == 0)
			getActivity().onBackPressed();

		Logger.logDebug("setupList", InProgressFragment.TAG_NAME);

		if(getView() == null)
			return; 

		RecyclerView list = getView().findViewById(R.id.list);
		list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
		// The fragment is passed in so the adapter can reach its activity for date formats.
		adapter = new SubmissionListAdapter(this, newList);
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		// Context menu events from the list are routed to onCreateContextMenu and
		// onContextItemSelected.
		registerForContextMenu(list);
		updateNullStateView();

		if (getActivity() instanceof BaseActivity) {
			BaseActivity baseActivity = (BaseActivity) getActivity();
			baseActivity.reapplySearchText();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Logger.logDebug("onActivityResult", InProgressFragment.TAG_NAME);
		super.onActivityResult(requestCode, resultCode, data);
		// PROGRESS is the result of the loading activity started by showProgress.
		if(requestCode == CanvasConstants.Activity.PROGRESS){
			if(resultCode == Activity.RESULT_OK)
			{
				if(getActivity() == null)
					return;

				// With an external launch the OK result is passed on and the activity finishes. A
				// future dispatch opens the review screen. Otherwise the form display starts, and
				// the early return skips the reset below, so lastSelectedIndex is kept for the
				// display result that follows.
				if(isExternalAppLaunch()) {
					getActivity().setResult(resultCode);
					getActivity().finish();
				} else if (ResponseManager.getCurrentResponse().isFutureDispatch()) {
					((BaseActivity) getActivity()).launchSubmissionReview();
				} else {
					BaseActivityHelper.launchNewSubmission(getActivity(), this, "Submission_Started_InProgress");
					return;
				}
			}
		}else if(requestCode == CanvasConstants.Activity.DISPLAY_FORM_FRAGMENT)
		{
			if(resultCode == Activity.RESULT_CANCELED){
				// -1 means no existing row was opened, as after launchNewSubmission, so a cancel
				// leaves the per-form screen by clearing the form list and popping the back stack.
				if(lastSelectedIndex == -1){
					AppEnvironment.getInstance().removeAllFromFormList();
					((BaseActivity)getActivity()).appsNavController.popBackStack();
				}else{

					SubmissionHeader selectedItem = adapter.displayedList.get(lastSelectedIndex);
					// If the file still exists, only that row is re-read and redrawn; otherwise
					// the whole list is rebuilt.
					if(DataStoreHelper.fileExists(AppEnvironment.getInstance().getConcealedDirectory(), selectedItem.fileName)){
						SubmissionHeader sub_item = XMLSimplePullParser.getSubmissionHeader(selectedItem.fileName);
						if(sub_item != null)
						{
							// subType is assigned while sorting, not read from the file, so the
							// old row's value is copied to keep the row in its section.
							sub_item.subType = adapter.displayedList.get(lastSelectedIndex).subType;
							adapter.displayedList.set(lastSelectedIndex, sub_item);
						}
						adapter.notifyItemChanged(lastSelectedIndex);
					}else{
						refreshList();
					}
				}
			}else if(!inTasksView()){
				refreshInProgress();
			}
			// Runs after the list update whatever the result code was.
			BaseActivity.onDisplayFormResult(resultCode, (BaseActivity) getActivity());
		}

		// Cleared so a later result cannot act on a stale position.
		lastSelectedIndex = -1;
	}

	/**
	 * A null filename is ignored. Otherwise the response is loaded by the progress activity, and
	 * its outcome returns to onActivityResult as PROGRESS.
	 */
	public void showProgress(String filename){
		if(filename == null)
			return;

		Logger.logInfo("showProgress - " + filename, InProgressFragment.TAG_NAME);

		Intent intent = ProgressDialogFragment.getProgressDialogIntent(getContext());
		intent.putExtra("ResponseFilename", filename);
		intent.putExtra("ProgressType", CanvasConstants.Process.LOAD_RESPONSE);
		startActivityForResult(intent, CanvasConstants.Activity.PROGRESS);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        // Menu info of any other type is ignored. Only SAVED rows get a Delete entry, so pending,
        // rejected, handoff and dispatch rows show no menu items.
        super.onCreateContextMenu(menu, v, menuInfo);
        if(!(menuInfo instanceof AdapterView.AdapterContextMenuInfo))
            return;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        SubmissionHeader submission = adapter.getItem(info.position);
        if(submission == null)
        	return;

        if(submission.subType == SubmissionHeader.SubType.SAVED) {
            menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, "Delete");
        }
    }

	/**
	 * Task view starts a submission on the form from FormManager.FollowUpApp. Per-form view looks
	 * its form up again to catch retirement or removal since the screen opened, and in that case
	 * it goes back and shows a notice instead of launching. Both paths return true so the menu
	 * event counts as handled.
	 */
	public boolean launchNewSubmission(){
		Form form = FormManager.FollowUpApp();

		if(!inTasksView()){
			form = Form.findForm(m_strFormID);
			if(form == null || form.isRetired()) {
				onBackPressed();
				EvriBexDialogHelper.showMessage(getActivity(), "App Retired",
						"This version of the app has been retired or is no longer assigned to you, returning you to the apps list.",
						"OK", null);
				return true;
			}
		}

		AppEnvironment.getInstance().pushToStack(form);
		BaseActivityHelper.launchNewSubmission(getActivity(), this, "Submission_Started_New");
		lastSelectedIndex = -1;
		return true;
	}

	@Override
	public boolean fragmentOnOptionsItemSelected(MenuItem item){
		// A new submission needs an attached activity; without one the event falls through to the
		// superclass.
		if(item.getItemId() == R.id.menuNew && getActivity() != null) {
			return launchNewSubmission();
		} else if (item.getItemId() == android.R.id.home && isExternalAppLaunch()) {
			AppEnvironment.getInstance().removeAllFromFormList();
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// info.position indexes displayedList, so it refers to the filtered position when a search
		// is active.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		Logger.logDebug("onContextItemSelected: " + info.position, InProgressFragment.TAG_NAME);

		SubmissionHeader submission = adapter.getItem(info.position);
		if(submission == null)
			return true;
		
		if (item.getItemId() == MENU_DELETE) {
			String message = "Are you sure you wish to delete the submission named: " + submission.name + "?";
			// The dialog cannot be dismissed by tapping outside; the listener is built here with
			// the row's current position.
			new AlertDialog.Builder(getContext()).setTitle("Delete Submission?").setMessage(message)
					.setCancelable(false).setPositiveButton("Delete", getDeleteOnClickListener(submission, info.position))
					.setNegativeButton("Cancel", null).create().show();
		}
		return true;
	}

	/**
	 * Builds the progress dialog and the delete task when the confirmation dialog is built; the
	 * returned listener starts them only when Delete is pressed. A submission with a cloud save
	 * timestamp above 0 is deleted from the cloud first, and the local file is removed only on
	 * success. On failure the error is shown and the row stays. A submission that was never saved
	 * to the cloud is removed locally at once.
	 */
	public DialogInterface.OnClickListener getDeleteOnClickListener(SubmissionHeader submissionToDelete, int position){
		AlertDialog progressDialog = EvriBexProgressDialog.showProgressDialog(getActivity(), getString(R.string.deleting_submission), false);

		DeleteFromCloudTask deleteFromCloudTask = new DeleteFromCloudTask(new SyncItemInterface(){
            @Override
            public void syncFailure(ResponseStatus responseStatus){
				EvriBexProgressDialog.dismissProgressDialog(getActivity(), progressDialog);
                EvriBexDialogHelper.showMessage(getContext(), responseStatus.errorTitle, responseStatus.getDisplayMessage(), "OK", null);
            }

            @Override
            public void syncSuccess(ResponseStatus responseStatus){
				EvriBexProgressDialog.dismissProgressDialog(getActivity(), progressDialog);
                updateAfterDelete(position);
            }
        }, submissionToDelete.guid, submissionToDelete.getFormID());

		return(dialog, which) -> {
			progressDialog.show();
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
			if(submissionToDelete.getSaveToCloudDateTime() > 0){
				deleteFromCloudTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
			} else {
				updateAfterDelete(position);
				EvriBexProgressDialog.dismissProgressDialog(getActivity(), progressDialog);
			}
		};
	}

    private void updateAfterDelete(int position){
        // The file name is read before removeItem drops the row from the adapter; reversing the
        // two would delete the next row's file.
        DataStoreHelper.deleteSubmission(adapter.getItem(position).fileName);
		adapter.removeItem(position);
        updateNullStateView();
    }

	@Override
	public void updateActionBar(){
		if(inTasksView())
			BaseActivityHelper.setBackActionBar((BaseActivity)getActivity(), R.string.tasks_header);
		else
			BaseActivityHelper.setBackActionBar((BaseActivity)getActivity(), form.getFormName());

		// The second flag is true only with an adapter whose masterList holds at least 10 entries,
		// so 9 rows gives false. The fourth is true only in per-form view with a non-retired form.
		BaseActivityHelper.refreshContextMenu((BaseActivity)getActivity(), adapter != null && adapter.masterList.size() >= 10, inTasksView(), !inTasksView() && !form.isRetired(), false);
		//get searchview and add listener for search text
		if(((BaseActivity)getActivity()).menu != null){
			MenuItem searchItem = ((BaseActivity)getActivity()).menu.findItem(R.id.action_search);
			SearchView searchView = (SearchView) searchItem.getActionView();

			// Submit and change both filter on the lowercased query, so results update while
			// typing.
			SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String s) {
					if(adapter != null)
						adapter.getFilter().filter(s.toLowerCase());
					return true;
				}

				@Override
				public boolean onQueryTextChange(String s) {
					if(adapter != null)
						adapter.getFilter().filter(s.toLowerCase());
					return true;
				}
			};
			searchView.setOnQueryTextListener(queryTextListener);
			((TextView)searchView.findViewById(R.id.search_src_text)).setText("");
			searchItem.collapseActionView();
		}
	}

	@Override
	public void onBackPressed() {
		// An external launch returns RESULT_CANCELED and finishes. Otherwise the parent app list
		// is refreshed, and if the search view is open, this back press only collapses it; a
		// second press clears the form list and pops the back stack.
		if(isExternalAppLaunch()){
			getActivity().setResult(Activity.RESULT_CANCELED);
			getActivity().finish();
		}else {
			BaseActivity parent = (BaseActivity) getActivity();
			parent.refreshAppList(inTasksView());
			if (parent.searchView != null) {
				// Re-submits the current query so the refreshed app list is filtered again.
				parent.searchView.setQuery(parent.searchView.getQuery().toString(), true);
				if (!parent.searchView.isIconified()) {
					parent.menu.findItem(R.id.action_search).collapseActionView();
					return;
				}
			}

			AppEnvironment.getInstance().removeAllFromFormList();
			((BaseActivity) getActivity()).appsNavController.popBackStack();
		}
	}

	/**
	 * Needs an adapter, so it is meant to run after setupList. An empty masterList shows the
	 * no-items message; a non-empty masterList with an empty displayedList shows the no-match
	 * message for the active filter.
	 */
	public void updateNullStateView(){
        if(getView() == null)
            return;

        if(inTasksView()){
            LinearLayout nullLayout = getView().findViewById(R.id.empty_list_layout_tasks);
            TextView nullMessage = getView().findViewById(R.id.empty_list_message_tasks);
            if(adapter.masterList.size() == 0) {
				nullMessage.setText(R.string.empty_list_message_task);
				nullLayout.setVisibility(View.VISIBLE);
            }else if(adapter.displayedList.size() == 0){
                nullMessage.setText(R.string.empty_list_message_task_filter);
                nullLayout.setVisibility(View.VISIBLE);
            }else{
                nullLayout.setVisibility(View.GONE);
            }
        }else {
			LinearLayout nullLayout = getView().findViewById(R.id.empty_list_layout);
			TextView nullMessage = getView().findViewById(R.id.empty_list_message);
			if (adapter.masterList.size() == 0) {
				nullMessage.setText(R.string.empty_list_message);
				nullLayout.setVisibility(View.VISIBLE);
			} else if (adapter.displayedList.size() == 0) {
				nullMessage.setText(R.string.empty_list_message_filter);
				nullLayout.setVisibility(View.VISIBLE);
			} else {
				nullLayout.setVisibility(View.GONE);
			}
		}
    }


	/**
	 * Looks up the row's views once. It hides the badge and caps the description at three lines at
	 * creation, since no binding path changes either.
	 */
	private static final class SubmissionListViewHolder extends RecyclerView.ViewHolder {
		final View cell;
		CardView cardView;
		TextView description;
		final TextView formName;
		final TextView formVersion;
		final TextView scheduledAtText;
		final TextView savedAtText;
		final TextView groupHeader;
		final TextView pendingNote;
		final LinearLayout rejectionNote;
		public final ImageView image;
		final CardView placeholderCard;
		final TextView placeholderText;
		public Context context;

		SubmissionListViewHolder(@NonNull View itemView) {
			super(itemView);
			cell = itemView;
			cardView = itemView.findViewById(R.id.cardView);
			itemView.findViewById(R.id.badgeCount).setVisibility(View.GONE);
			description = itemView.findViewById(R.id.description);
			description.setMaxLines(3);

			formName = itemView.findViewById(R.id.secondline);
			formVersion = itemView.findViewById(R.id.thirdline);
			scheduledAtText = itemView.findViewById(R.id.fourthline);
			savedAtText = itemView.findViewById(R.id.fifthline);
			groupHeader = itemView.findViewById(R.id.group_header);
			pendingNote = itemView.findViewById(R.id.pending_note);
			rejectionNote = itemView.findViewById(R.id.submission_note);
			image = itemView.findViewById(R.id.img);

			placeholderCard = itemView.findViewById(R.id.cardViewPlaceholder);
			placeholderText =  itemView.findViewById(R.id.placeHolderText);
		}
	}

	//note because this is a filter, this gets a little confusing with master and displayed list. When filtered, displayedList is
	// sometimes the same as master list
	public class SubmissionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
		/**
		 * Copy of the sorted list as built, and the source for filtering and sibling checks.
		 */
		ArrayList<SubmissionHeader> masterList;
		/**
		 * Starts as the same object as masterList. The filter replaces it with masterList for an
		 * empty query or a new list otherwise, and removeItem relies on that identity.
		 */
		List<SubmissionHeader> displayedList;

		SimpleDateFormat sdFormatDateTime;

		final InProgressFragment fragment;
		SubmissionListAdapter(InProgressFragment fragment, ArrayList<SubmissionHeader> submissionHeaders){
			this.masterList = new ArrayList<>(submissionHeaders);
			this.displayedList = masterList;
			this.fragment = fragment;

			//display time(hours and minutes) of which the response was saved to cloud or in progress
			String dateTimeFormat = DateTimeHelper.getSystemDateFormat(fragment.getActivity()) + ", " + DateTimeHelper.getSystemTimeFormat(fragment.getActivity());
			// Pattern joins the system date and time formats with ", " and formats in Locale.US.
			sdFormatDateTime = new SimpleDateFormat(dateTimeFormat, Locale.US);
		}

		/**
		 * Positions are into displayedList, so they are filtered positions.
		 */
		public SubmissionHeader getItem(int i) {
			return displayedList.get(i);
		}

		@NotNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
			View cell = LayoutInflater.from(parent.getContext()).inflate (R.layout.submission_element, parent, false);
			return new SubmissionListViewHolder(cell);
		}

		@Override
		public void onBindViewHolder(@NotNull RecyclerView.ViewHolder viewHolder, int position) {
			SubmissionHeader submission = getItem(position);
			SubmissionListViewHolder holder = (SubmissionListViewHolder)viewHolder;

			//set up placeholders for null state current and future galleries
			if(submission.subType == SubmissionHeader.SubType.CURRENT_EMPTY
					|| submission.subType == SubmissionHeader.SubType.FUTURE_EMPTY
			){
				holder.placeholderCard.setVisibility(View.VISIBLE);
				holder.cardView.setVisibility(View.GONE);

				if(submission.subType == SubmissionHeader.SubType.FUTURE_EMPTY)
					holder.placeholderText.setText(R.string.empty_future_placeholder);
				else
					holder.placeholderText.setText(R.string.empty_current_placeholder);
			}else{
				holder.placeholderCard.setVisibility(View.GONE);
				holder.cardView.setVisibility(View.VISIBLE);

			holder.description.setContentDescription(submission.name);
			holder.description.setText(submission.name);

				// The default app icon is used unless the row's form has its own image.
				Bitmap itemImage = BaseActivity.getDefaultAppImage(getContext(), R.drawable.ic_app);

				// Task rows come from many forms, so each looks up its own form and shows its
				// name; the per-form view uses the fragment's form and hides the name line.
				if(inTasksView()){
					Form form = Form.findForm(submission.getFormID());
					holder.formName.setText(form != null ? form.getFormName() : "");
					if(form != null && form.getImage() != null)
						itemImage = form.getImage();
				}else{
					holder.formName.setVisibility(View.GONE);
					if(InProgressFragment.this.form.getImage() != null)
						itemImage = InProgressFragment.this.form.getImage();
				}

				String version;
				// Reuses the fragment's form when the IDs match ignoring case; otherwise it looks
				// the form up and falls back to an empty version.
				if(InProgressFragment.this.form != null && submission.getFormID().equalsIgnoreCase(InProgressFragment.this.form.getFormID())){
					version = InProgressFragment.this.form.getFormVersion();
				}else{
					Form appForm = Form.findForm(submission.getFormID());
					version = appForm != null ? appForm.getFormVersion() : "";
				}

				holder.formVersion.setText(String.format(getActivity().getResources().getString(R.string.version_info), version));

				if(getScheduledText(submission, InProgressFragment.this.getContext()).length() > 0){
					holder.scheduledAtText.setText(getScheduledText(submission, InProgressFragment.this.getContext()));
					holder.scheduledAtText.setVisibility(View.VISIBLE);
				}else{
					holder.scheduledAtText.setVisibility(View.GONE);
				}

				String saveDate = BaseActivityHelper.getSavedText(submission, InProgressFragment.this.getContext());
				if(saveDate.length() > 0) {
					holder.savedAtText.setText(saveDate);
					holder.savedAtText.setVisibility(View.VISIBLE);
				} else {
					holder.savedAtText.setVisibility(View.GONE);
				}

				holder.image.setImageBitmap(itemImage);

				// Rows that share a guid with a newer entry ask for confirmation before the older
				// copy opens.
				View.OnClickListener onClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads the row at the holder's current adapter position. The index is
						// recorded before the null check.
						final int clickedPosition = holder.getAdapterPosition();
						if(clickedPosition == RecyclerView.NO_POSITION)
							return;
						final SubmissionHeader sub = displayedList.get(clickedPosition);

						InProgressFragment.this.lastSelectedIndex = clickedPosition;
						if(sub == null)
							return;

						// hasNewerSiblings scans masterList, so a newer copy counts even while a
						// filter hides it.
						if(hasNewerSiblings(sub)){
							new AlertDialog.Builder(getContext()).setTitle("Continue?").setMessage("There are newer versions of this submission. Are you sure you wish to continue with this old copy?")
									.setCancelable(false).setPositiveButton("Continue", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Logger.logAlways("Siblings Continue - " + sub.name + ":" + sub.fileName, InProgressFragment.TAG_NAME);
									SubmissionListAdapter.this.selectSub(sub);
								}
							}).setNegativeButton("Cancel",null)
									.create().show();
						}else{
							SubmissionListAdapter.this.selectSub(sub);
						}
					}
				};
				holder.cardView.setOnClickListener(onClickListener);
				holder.cardView.setContentDescription(String.format("Sub_%s", submission.name));
				holder.description.setOnClickListener(onClickListener);

			}

			// Hidden first because holders are recycled; only REJECTED_WF rows with a note show it
			// again.
			holder.rejectionNote.setVisibility(View.GONE);
			String headerText = "";
			switch(submission.subType){
				case CURRENT:
				case CURRENT_EMPTY:
					headerText = getString(R.string.current_header);
					break;
				case FUTURE:
				case FUTURE_EMPTY:
					headerText = getString(R.string.future_header);
					break;
				case DISPATCH:
					headerText = getString(R.string.dispatches_header);
					break;
				case WORKFLOW:
					headerText = getString(R.string.handoffs_header);
					break;
				case REJECTED_WF:
					headerText = getString(R.string.rejected_header);
					if(!CanvasUtils.isEmpty(submission.rejectionNote)) {
						holder.rejectionNote.setVisibility(View.VISIBLE);
						((TextView)holder.rejectionNote.findViewById(R.id.submission_note_text)).setText(submission.rejectionNote);
					}
					break;
				case SAVED:
					headerText = getString(R.string.saved_header);
					break;
				case PENDING:
					headerText = getString(R.string.pending_header);
					break;
			}

			holder.groupHeader.setText(headerText);

			// Header and pending note show on row 0 or where subType differs from the row above.
			// Rows [SAVED, SAVED, REJECTED_WF] show headers on rows 0 and 2.
			if(position == 0 || displayedList.get(position-1).subType != submission.subType){
				holder.groupHeader.setVisibility(View.VISIBLE);
				if(submission.subType == SubmissionHeader.SubType.PENDING){
					holder.pendingNote.setVisibility(View.VISIBLE);
				}else {
					holder.pendingNote.setVisibility(View.GONE);
				}
			}else{
				holder.groupHeader.setVisibility(View.GONE);
				holder.pendingNote.setVisibility(View.GONE);
			}
		}

		@Override
		public int getItemCount() {
			// Returns 0 for a null or empty list.
			return displayedList == null || displayedList.isEmpty() ? 0 : displayedList.size();
		}

		/**
		 * dueAt, in seconds, takes precedence and yields "Due: " plus the formatted text up to its
		 * first space. Otherwise a trimmed positive scheduledAt, also in seconds, yields
		 * "Scheduled at: " plus the full formatted text. A null or empty scheduledAt gives "", and
		 * so does a value of 0 or below, because the builder stays empty.
		 */
		private String getScheduledText(SubmissionHeader item, Context context){
			if(item.dueAt > 0){
				StringBuilder sb = new StringBuilder();
				Formatter formatter = new Formatter(sb, Locale.US);
				// Seconds are multiplied by 1000 for Date, so dueAt 1,000 becomes 1,000,000 ms.
				Date mDate = new Date(Long.valueOf(item.dueAt) * 1000);

				String scheduledAtdateLongFormat = DateTimeHelper.getWhenFormattedDateString(mDate, context);
				if(DateTimeHelper.showHumanReadableDateTime()) {
					scheduledAtdateLongFormat = DateTimeHelper.getWhenFormattedDateString("1", mDate, context);
				}
				formatter.format("Due: %s", scheduledAtdateLongFormat.substring(0,scheduledAtdateLongFormat.indexOf(" ")));

				return sb.toString();
			}

			if(item.scheduledAt == null || item.scheduledAt.length() == 0)
				return "";

			StringBuilder sb = new StringBuilder();
			Formatter formatter = new Formatter(sb, Locale.US);

			if((item.scheduledAt != null) && (Long.valueOf(item.scheduledAt.trim()) > 0)) {
				Date mDate = new Date(Long.valueOf(item.scheduledAt.trim()) * 1000);

				String scheduledAtdateLongFormat = DateTimeHelper.getWhenFormattedDateString(mDate, context);
				if(DateTimeHelper.showHumanReadableDateTime()) {
					scheduledAtdateLongFormat = DateTimeHelper.getWhenFormattedDateString("1", mDate, context);
				}

				formatter.format("Scheduled at: %s", scheduledAtdateLongFormat);
			}

			return sb.toString();
		}

		/**
		 * SAVED and PENDING rows open the bottom sheet when the fragment is not hosted by
		 * InProgressActivity, and the file was never saved to the cloud or the device is online.
		 * Every other case loads the file through showProgress, so a cloud-saved draft opened
		 * offline goes straight to loading.
		 */
		public void selectSub(SubmissionHeader sub) {
			Logger.logAlways("onClick - " + sub.name + ":" + sub.fileName, InProgressFragment.TAG_NAME);
			if(!InProgressFragment.this.isExternalAppLaunch()
					&& (sub.subType == SubmissionHeader.SubType.SAVED || sub.subType == SubmissionHeader.SubType.PENDING)
					&& (sub.getSaveToCloudDateTime() == 0 || HTTPHelper.isConnected())){

				UIHelper.showHideKeyboard(InProgressFragment.this.getActivity(), false);
				BaseActivityHelper.setInProgressBottomSheetView(Form.findForm(sub.getFormID()), sub, (BaseActivity) InProgressFragment.this.getActivity(), InProgressFragment.this);
				((BaseActivity) InProgressFragment.this.getActivity()).getBottomSheetBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
			}else{
				InProgressFragment.this.showProgress(sub.fileName);
			}
		}

		/**
		 * Returns the entry with this filename only when another masterList entry has a different
		 * filename but the same guid, ignoring case. Returns null with fewer than two entries or
		 * when the filename is absent.
		 */
		private SubmissionHeader getSubmissionStateIfHasSiblings(String filename){
			if(masterList.size() < 2)
				return null;

			SubmissionHeader currentItem = null;
			for (SubmissionHeader item : masterList) {
				if(item.fileName.equals(filename)) {
					currentItem = item;
					break;
				}
			}

			if(currentItem == null)
				return null;

			for (SubmissionHeader item : masterList) {
				if(!item.fileName.equals(currentItem.fileName) && item.guid.equalsIgnoreCase(currentItem.guid)){
					return currentItem;
				}
			}

			return null;
		}

		/**
		 * True when a masterList entry with the same guid has a date and either the given header
		 * has none or the entry's time is later. The header itself never counts: equal times are
		 * not greater, and a null date fails the first test.
		 */
		private boolean hasNewerSiblings(SubmissionHeader submissionHeader){
			for (SubmissionHeader item : masterList) {
				if(item.guid.equalsIgnoreCase(submissionHeader.guid) && item.getDate() != null) {
					if(submissionHeader.getDate() == null) {
						return true;
					}else if(item.getDate().getTime() > submissionHeader.getDate().getTime()){
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * True when any masterList entry shares the guid, ignoring case.
		 */
		public boolean hasSiblings(SubmissionHeader submissionHeader){
			for (SubmissionHeader item : masterList) {
				if(item.guid.equalsIgnoreCase(submissionHeader.guid)) {
					return true;
				}
			}

			return false;
		}

		@Override
		public Filter getFilter() {
			// A new Filter is created on each call; results are built from masterList, never from
			// the current displayedList.
			return new Filter(){
				@Override
				protected FilterResults performFiltering(CharSequence charSequence) {
					FilterResults results = new FilterResults();
					// An empty query hands back masterList itself, so displayedList becomes the
					// same object again and removeItem stops double-removing.
					if (charSequence.length() == 0) {
						results.values = masterList;
						results.count = masterList.size();
						return results;
					}

					ArrayList<SubmissionHeader> filteredList = new ArrayList<>();
					String filterPattern = charSequence.toString().toLowerCase();
					for (SubmissionHeader item : masterList)
					{
						// Case-insensitive substring match on the name only.
						if (item.name.toLowerCase().contains(filterPattern))
							filteredList.add(item);
					}

					results.values = filteredList;
					results.count = filteredList.size();
					return results;
				}

				@Override
				protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
					//noinspection unchecked
					displayedList = (ArrayList<SubmissionHeader>)filterResults.values;
					// A full redraw is needed because any number of rows may have changed, and the
					// null state can switch between its two messages.
					notifyDataSetChanged();
					updateNullStateView();
				}
			};
		}

		/**
		 * Removes the row from displayedList and, when a filter has made that a separate list,
		 * also from masterList. The row now at i is notified as changed so it rebinds, since its
		 * header visibility depends on the row above, which just changed.
		 */
		public void removeItem(int i){
			SubmissionHeader item = displayedList.remove(i);
			if(displayedList != masterList)
				masterList.remove(item);
			notifyItemRemoved(i);
			if(!masterList.isEmpty())
				notifyItemChanged(i);
		}

	}

	public boolean isExternalAppLaunch(){
		// Only InProgressActivity counts as an external launch.
		return getActivity() instanceof InProgressActivity;
	}

	/**
	 * Runs the cloud delete off the main thread and reports the outcome to the callback in
	 * onPostExecute. The guid and form ID come from the constructor, not from execute.
	 */
	public class DeleteFromCloudTask extends AsyncTask<SyncItemInterface, Void, ResponseStatus> {
		private String submissionGUID;
		private String formID;
		private SyncItemInterface syncItemInterface;

		public DeleteFromCloudTask(SyncItemInterface syncItemInterface, String submissionGUID, String formID){
			this.submissionGUID = submissionGUID;
			this.formID = formID;
			this.syncItemInterface = syncItemInterface;
		}

		@Override
		protected ResponseStatus doInBackground(SyncItemInterface... params) {
			return SubmissionSync.deleteSubmissionFromCloud(submissionGUID, formID);
		}

		@Override
		protected void onPostExecute(ResponseStatus responseStatus) {
			// Failure keeps the local file; only syncSuccess leads to updateAfterDelete.
			if(!responseStatus.isSuccess()){
				syncItemInterface.syncFailure(responseStatus);
			}else{
				syncItemInterface.syncSuccess(responseStatus);
			}
		}
	}
}
