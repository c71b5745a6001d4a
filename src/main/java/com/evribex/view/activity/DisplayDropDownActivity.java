/*
 * Shows the choices of a value-list entry as a searchable list and returns the chosen value, its
 * index and its position to the caller. onCreate finds the entry in the current form, or failing
 * that in the follow-up form, along with the ResponseData being edited. getListMaster then builds
 * the rows through updateValueListValues, which drops blanks and already-used values, adds the
 * blank-default and user-entered rows, and tracks where to scroll. Entries that allow other values
 * get a floating button whose dialog returns typed text. Employee-list entries get a button that
 * opens AddEmployeeActivity, whose OK result is passed back with the entry ID.
 */
package com.evribex.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evribex.R;
import com.evribex.model.AppEnvironment;
import com.evribex.model.Entry;
import com.evribex.model.Response;
import com.evribex.model.ResponseData;
import com.evribex.model.Sheet;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.FormManager;
import com.evribex.utils.IndexedDataValue;
import com.evribex.utils.ListObject;
import com.evribex.utils.ResponseManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import com.evribex.utils.DefinedListUtils;
import com.evribex.CanvasConstants;

public class DisplayDropDownActivity extends DisplayListActivity
{
	String entryID = "";
	Entry entry = null;
	ResponseData responseData = null;
	Response response;
	int entryPosition;
	/**
	 * Search threshold returned by getSearchMin; it is only read, never changed.
	 */
	private int DROP_DOWN_SEARCH_MIN = 20;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Get the returned dataValue ID from the previous screen, then search in the current response for ResponseData that matches
		if(getIntent().getExtras() != null)
			entryID = getIntent().getExtras().getString("ValueListEntryID", "");

		// Long.valueOf throws NumberFormatException on a non-numeric ID; an empty ID skips the
		// lookup.
		if (CanvasUtils.isEmpty(entryID) == false)
			entry = ResponseManager.getCurrentForm().getEntry(Long.valueOf(entryID));
		response = ResponseManager.getCurrentResponse();

		// An entry absent from the current form is looked up in the follow-up form, and its
		// responses then come from the follow-up response.
		if (entry == null && CanvasUtils.isEmpty(entryID) == false && FormManager.FollowUpAppExists() == true)
		{
			entry = FormManager.FollowUpApp().getEntry(Long.valueOf(entryID));
			response = AppEnvironment.getFollowUpResponse();
		}

		if (CanvasUtils.isEmpty(entryID) == false && entry != null)
		{
			// On a multiple sheet each selection starts a new row, so a fresh ResponseData with
			// the default value is used. entryPosition then comes from the entry index of the last
			// saved response for the same key.
			if(isForKeyField())
			{
				responseData = new ResponseData(entry.getDefaultValue(), entry);
				responseData.setKeyID(AppEnvironment.getInstance().getCurrentStackItem().getKeyID());
				if(response.getResponsesForEntry(Long.parseLong(entryID), AppEnvironment.getInstance().getCurrentStackItem().getKeyID()).size() > 0)
					entryPosition = response.getResponsesForEntry(Long.parseLong(entryID), AppEnvironment.getInstance().getCurrentStackItem().getKeyID()).lastElement().getEntryIndex();
			}
			else
			{
				// Otherwise the saved answer for this entry and key is edited, or a default one is
				// created when none exists.
				responseData = response.getResponseForEntry(Long.parseLong(entryID), AppEnvironment.getInstance().getCurrentStackItem().getKeyID());

				if (responseData == null)
				{
					responseData = new ResponseData(entry.getDefaultValue(), entry);
					responseData.setKeyID(AppEnvironment.getInstance().getCurrentStackItem().getKeyID());
				}

				entryPosition = responseData.getEntryIndex();
			}

			super.onCreate(savedInstanceState);
			// Scrolls to the row chosen by getListMaster's scroll bookkeeping.
			recyclerView.scrollToPosition(scrollPosition);

			setupFAB();
		}
		else
		{
			// An empty ID or an unknown entry closes the screen as cancelled, with an empty list.
			super.onCreate(savedInstanceState);
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	private boolean isForKeyField()
	{
		Sheet thisSheet = entry.getEntryParentSheet();
		// Key fields are those whose parent sheet is of the multiple type.
		return thisSheet.getSheetType() == Sheet.Sheet_TYPE_Multiple;
	}

	@Override
	ArrayList<ListObject> getListMaster() {
		ArrayList<ListObject> listMaster = new ArrayList<>();
		ArrayList<IndexedDataValue> values = getValueListValues();

		for (IndexedDataValue dataValue : values) {
			listMaster.add(new ListObject(dataValue.getIndex(), dataValue.getValue(), ""));
			// While scrollPosition is still -1, it takes the first row whose index reaches
			// entryPosition. It then moves to any row whose text matches the current value
			// case-insensitively and whose index is negative. Example: entryPosition 3 with rows
			// indexed 0 to 4 gives scrollPosition 3.
			if ((dataValue.getIndex() >= entryPosition && scrollPosition == -1)
                    || (dataValue.getValue().equalsIgnoreCase(responseData.getValue()) && dataValue.getIndex() < 0))
                scrollPosition = listMaster.size() - 1;
		}
		// If no row reached entryPosition but entryPosition is positive, the list scrolls to its
		// last row.
		if (scrollPosition == -1 && entryPosition > 0)
			scrollPosition = listMaster.size() - 1;

		return listMaster;
	}

	private ArrayList<IndexedDataValue> getValueListValues()
	{
		if (entry == null)
			return new ArrayList<>();
		return updateValueListValues(entry.getValueListValues(response, responseData));
	}

	public ArrayList<IndexedDataValue> updateValueListValues(ArrayList<IndexedDataValue> entryValues) {
		ArrayList<IndexedDataValue> values;

		// Only VALUE_LIST entries have choices; any other type yields an empty list.
		if (entry.getEntryType() != Entry.Type.VALUE_LIST) {
			return new ArrayList<>();
		} else {
            removeBlankValuesForKeyFields(entryValues);

			Sheet thisSheet = entry.getEntryParentSheet();
			// Filtering happens when the entry removes duplicates, or when it is a key field on a
			// sheet that forbids duplicate keys.
			boolean removeDups = (entry.isRemoveDuplicates() || (isForKeyField() && !thisSheet.getAllowDuplicates())) ? true: false;
			//if duplicates are removed, or this is a Key List without duplicates, skip values that were already entered
			if(removeDups == false)
				values = new ArrayList<IndexedDataValue>(entryValues);
			else
			{
				int displayedListIndex = -1;
				HashMap<String,Integer> previousValuesMap = new HashMap<String,Integer>();
				// Values already saved under this key are preloaded into the map, and
				// displayedListIndex ends as the index of the last saved one.
				if(isForKeyField() && !thisSheet.getAllowDuplicates())
				{
					for(ResponseData tempRespData : response.getResponsesForEntry(entry.getEntryIdAsLong(), responseData.getKeyID()))
					{
						previousValuesMap.put(tempRespData.getValue(), tempRespData.getIndex());
						displayedListIndex = tempRespData.getIndex();
					}
				}

				//if this value List already has a value that matches, or if its exists later in the list,
				//eliminate it.  It has already been entered.
				values = new ArrayList<IndexedDataValue>();
				for (IndexedDataValue value : entryValues) {
					if (!previousValuesMap.containsKey(value.getValue())) {
						values.add(value);
						// While entryPosition is still negative, it becomes the filtered position
						// of the first kept value whose index is past displayedListIndex.
						if((value.getIndex() > displayedListIndex) && (entryPosition < 0))
							entryPosition = values.size() - 1;
						// Marking each kept value makes later equal text skip, so values A, B, A
						// give A, B.
						if (entry.isRemoveDuplicates())
							previousValuesMap.put(value.getValue(),-1);
					}
				}
			}

			// If the "Blank default" feature is turned on in the form designer, add a blank value to the drop down.
			int offset = 0;
			if (entry.isValueListWithBlankDefault()) {
				// itemSelected recognises this row by its text and returns an empty value with
				// index -1 for it.
				values.add(offset++, new IndexedDataValue(-1, getString(R.string.select_a_choice)));
				if(responseData.getValue().trim().length() == 0)
					scrollPosition = 0;
			}

			// Add the user entered value right after the blank default, if there is one.
			if (isCurrentValueUserEntered()) {
				// offset is 1 when a blank row was added, so the user value lands second;
				// otherwise it is first.
				values.add(offset, new IndexedDataValue(CanvasConstants.USER_ADDED_VALUE_INDEX, responseData.getEntryValue()));
			}
		}
		return values;
	}

	/** This is needed for Key fields, because the blank fields should not be shown in the Select value list.
	 */
	private void removeBlankValuesForKeyFields(ArrayList<IndexedDataValue> entryValues) {
	    // Blank values are removed in place from the caller's list.
	    if (isForKeyField() && entryValues!= null) {
	        ArrayList<IndexedDataValue> removeList = new ArrayList<>();
	        for (IndexedDataValue entryValue : entryValues) {
	            if (TextUtils.isEmpty(entryValue.getValue())) {
	                removeList.add(entryValue);
                }
            }
            if (!removeList.isEmpty()) {
                entryValues.removeAll(removeList);
            }
        }
    }

	@Override
	String getListTitle() {
		return entry == null ? "" : entry.getRememberLabel();
	}

    @Override
    String getListSubheading() {
        return "";
    }

    @Override
	protected int getSearchMin() {
		return DROP_DOWN_SEARCH_MIN;
	}

	@Override
	void itemSelected(ListObject item) {
		Intent data = new Intent();
		data.putExtra("ValueListEntryID", entryID);
		
		// Return selected dataValue and it's index
		data.putExtra("ValueListValue", (item.getValue().equalsIgnoreCase(getString(R.string.select_a_choice))) ? "" : item.getValue());
		// Choosing the blank-default text returns an empty value with index -1; any other row
		// returns its id as an int.
		data.putExtra("ValueListIndex", (item.getValue().equalsIgnoreCase(getString(R.string.select_a_choice))) ? -1 : Integer.valueOf(String.valueOf(item.getId())));
		// put in the entry position
		data.putExtra("ValueListPosition", getIntent().getExtras().getInt("ValueListPosition", 0));
		// Return result to parent activity.
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(resultCode, resultCode, data);
		if (resultCode == RESULT_OK) 
		{
			// An OK result, such as from AddEmployeeActivity, is forwarded with the entry ID
			// added; other results leave this screen open.
			data.putExtra("ValueListEntryID", entryID);
			setResult(resultCode, data);
			finish();
		}
	}

	// ----------------------------------------------------------------------------------------------------------------
	// FAB
	// ----------------------------------------------------------------------------------------------------------------

	private void setupFAB()
	{
		// Without a list ID the FAB opens the add employee screen; otherwise it lets the user enter another value.
		if (entry == null || entry.getListID() != DefinedListUtils.DEFINED_LIST_EMPLOYEE_LIST_ID) {
			// For entries outside the employee list, the button appears only when the entry allows
			// other values.
			if (entry != null && entry.isAllowOther()) {
				FloatingActionButton fab = findViewById(R.id.fabAdd);
				FloatingActionButton fabEdit = findViewById(R.id.fabEdit);
				// Both buttons are hidden and share one listener, then only one is shown: edit
				// when a user-entered value is present and the list is non-empty, add otherwise.
				fab.hide();
				fabEdit.hide();
				View.OnClickListener onClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						fabOnClick(v);
					}
				};
				fab.setOnClickListener(onClickListener);
				fabEdit.setOnClickListener(onClickListener);

				// getListMaster rebuilds the whole list here, re-running its scroll bookkeeping,
				// just to test its size.
				int fabId = isCurrentValueUserEntered() && getListMaster().size() >= 1 ? R.id.fabEdit : R.id.fabAdd;
				FloatingActionButton showFab = findViewById(fabId);
				showFab.show();
			}
		} else {
			// Employee-list entries instead show the add button with the add-employee icon, which
			// opens AddEmployeeActivity under the ADD_EMPLOYEE request code.
			FloatingActionButton fab = findViewById(R.id.fabAdd);
			View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DisplayDropDownActivity.this, AddEmployeeActivity.class);
					startActivityForResult(intent, CanvasConstants.Activity.ADD_EMPLOYEE);
				}
			};
			fab.setImageResource(R.drawable.add_employee);
			fab.setOnClickListener(onClickListener);
			fab.show();
		}
	}

	private boolean isCurrentValueUserEntered() {
		if (responseData == null) {
			return false;
		}
		boolean isValueSet = false;
		boolean isAllowOther = false;
		// A value counts as user-entered when its index is USER_ADDED_VALUE_INDEX, or when it has
		// text, index -1, and an entry that allows other values.
		if (responseData.getEntryIndex() == CanvasConstants.USER_ADDED_VALUE_INDEX) {
			isValueSet = true;
		}
		if (responseData.getEntryValue().length() > 0 &&
				responseData.getEntryIndex() == -1 &&
				responseData.getEntry().isAllowOther()) {
			isAllowOther = true;
		}
		return isValueSet || isAllowOther;
	}

	private void fabOnClick(View v) {

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);

		dialog.setTitle(entry.getShortLabel());
		LayoutInflater inflater = (LayoutInflater) v.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.input_popup, null);

		final TextView inputLabel = layout.findViewById(R.id.inputLabel);
		final EditText input = layout.findViewById(R.id.inputText);

		inputLabel.setText(entry.getShortLabel());
		input.setSingleLine(false);
		input.setLines(2);
		input.setMinLines(2);
		input.setMaxLines(4);

		// Editing prefills the current user-entered text and retitles the dialog.
		if (isCurrentValueUserEntered()) {
			input.setText(responseData.getEntryValue());
			dialog.setTitle(getString(R.string.edit_value));
		} else {
			dialog.setTitle(getString(R.string.add_value));
		}

		input.requestFocus();
		dialog.setView(layout);

		// The apply button gets its real listener after show, so empty input can return without
		// closing the dialog.
		dialog.setPositiveButton(R.string.apply, null);
		dialog.setNegativeButton(R.string._cancel, null);
		// Delete is offered only for a value stored with USER_ADDED_VALUE_INDEX. It clears the
		// answer, drops the first displayed row and swaps the edit button for the add button.
		if (responseData.getEntryIndex() == CanvasConstants.USER_ADDED_VALUE_INDEX) {
			dialog.setNeutralButton(R.string._delete, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					responseData.setEntryIndex(-1);
					responseData.setEntryValue("");
					if (!listAdapter.displayedList.isEmpty()) {
						listAdapter.displayedList.remove(0);
					}
					listAdapter.notifyDataSetChanged();
					FloatingActionButton fab = findViewById(R.id.fabAdd);
					fab.show();
					FloatingActionButton fabEdit = findViewById(R.id.fabEdit);
					fabEdit.hide();
				}
			});
		}

		final AlertDialog dlg = dialog.show();


		Button applyButton = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
		applyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String newValue = input.getText().toString();
				if (TextUtils.isEmpty(newValue)) {
					return;
				}
				int index = CanvasConstants.USER_ADDED_VALUE_INDEX;
				// Typed text that matches an existing row case-insensitively takes that row's id
				// as its index; for example, "red" against a row "Red" with id 2 returns index 2
				// with the typed text. Unmatched text keeps USER_ADDED_VALUE_INDEX.
				ArrayList<ListObject> listMaster = getListMaster();
                for (ListObject listObject: listMaster) {
                    if (listObject != null && listObject.getValue() != null && listObject.getValue().equalsIgnoreCase(newValue)) {
                        index = Integer.valueOf(String.valueOf(listObject.getId()));
                        break;
                    }
                }

				Intent data = new Intent();
				data.putExtra("ValueListEntryID", entryID);
				// Return selected dataValue and it's index
				data.putExtra("ValueListValue", newValue);
				data.putExtra("ValueListIndex", index);
				// Unlike itemSelected, this path returns the screen's own entryPosition.
				data.putExtra("ValueListPosition", entryPosition);
				// Return result to parent activity.
				setResult(RESULT_OK, data);
				dlg.cancel();
				finish();
			}
		});

		Window window = dlg.getWindow();
		// Clearing these flags lets the dialog's text field take focus, and the keyboard is shown
		// at once.
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}


}
