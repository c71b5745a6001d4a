/*
 * Shows a follow-up response in the inherited sheet screen and adds a header with due date,
 * assignee and follow-up type. onCreate picks the response to edit: the current response when the
 * current form is the follow-up form, otherwise a follow-up matched by GUID, the first follow-up
 * of an entry, or a new response. It then publishes that response to AppEnvironment and pushes the
 * follow-up form on the environment stack before the superclass is created. Header buttons write
 * straight into followUpResponseObject, either directly from the date picker or through
 * onActivityResult for the type picker and the assignment results. Saving, or confirming the
 * delete dialog reached from the menu, the back key or a right swipe, pops the stack and returns a
 * FollowUp with RESULT_OK or RESULT_CANCELED.
 */
package com.evribex.view.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.evribex.R;
import com.evribex.helper.DateTimeHelper;
import com.evribex.helper.EvriBexDialogHelper;
import com.evribex.helper.UIHelper;
import com.evribex.model.AppEnvironment;
import com.evribex.model.AppLists;
import com.evribex.model.Entry;
import com.evribex.model.FollowUp;
import com.evribex.model.FollowUpType;
import com.evribex.model.Form;
import com.evribex.model.Response;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.CanvasMetrics;
import com.evribex.utils.Logger;
import com.evribex.utils.ResponseManager;
import com.evribex.view.fragment.ProcessDialogFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import com.evribex.model.User;
import com.evribex.utils.DefinedListUtils;
import com.evribex.CanvasConstants;

public class DisplayFollowUpFormActivity extends DisplaySheetActivity {

	
	/**
	 * local fields
	 */

	private static final String BND_FOLLOWUP_RESPONSE = "FollowUpResponse";

	/**
	 * Hands the base activity the follow-up response here and the follow-up form below through its
	 * accessors.
	 */
	@Override
	public Response getResponse() {
		return followUpResponseObject;
	}

	@Override
	public Form getForm() {
		return followupForm;
	}

	private Form followupForm;
	private Response followUpResponseObject;
	/**
	 * Multi-entry ID read from the intent; it stays 0 when the follow-up belongs to the whole
	 * response, and that 0 is what makes the metrics report "Submission" instead of "Response".
	 */
	private long entryID;
	
	/**
	 * Starts at the current time and is overwritten from the stored due date in onCreate; both the
	 * header refresh and the date picker's initial day read it.
	 */
	Calendar dueDateCalendar = new GregorianCalendar();

	
	/**
	 * Rewrites the header on every resume so the buttons match the response after returning from
	 * another screen.
	 */
	public void onResume() {
		super.onResume();
		
		setFollowUpHeaderValues();
	}

	private void setFollowUpHeaderValues() {
		View view = this.findViewById(R.id.followup_duedate);
		// A due date of 0 means none is set, so the default text is shown instead of the
		// calendar's date.
		if(followUpResponseObject.getFollowUpDueDate() > 0) {
			((Button)view.findViewById(R.id.field)).setText(DateTimeHelper.getFormattedDateFromCal(this, dueDateCalendar));
		}else {
			((Button)view.findViewById(R.id.field)).setText(getString(R.string.followup_duedate_default));
		}
		
		view = this.findViewById(R.id.followup_assign);
		// Both a non-positive ID and the UNASSIGN_USER_ID sentinel count as unassigned and show
		// the default text.
		if(followUpResponseObject.getHandOffUserID() > 0 && followUpResponseObject.getHandOffUserID() != User.UNASSIGN_USER_ID){
			((Button)view.findViewById(R.id.field)).setText(followUpResponseObject.gethandoffUsername());
		}
		else {
			((Button)view.findViewById(R.id.field)).setText(getString(R.string.followup_assign_default));
		}
		

		view = this.findViewById(R.id.followup_type);
		((Button)view.findViewById(R.id.field)).setText(followUpResponseObject.getFollowUpTypeDesciption());
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// The environment must be restored before the code below reads AppConfiguration, Form and
		// ResponseManager state.
		if(savedInstanceState != null) {
			AppEnvironment.restoreEnvironment(savedInstanceState);
		}
		
		followupForm = Form.findForm(AppConfiguration.getFollowUpFormID());
		if(followupForm == null) {
			// super.onCreate is still called before returning, because Android requires every
			// Activity.onCreate to call through to the superclass, even one that is finishing.
			finish();
			super.onCreate(savedInstanceState);
			return;
		}
		
		ProcessDialogFragment.loadListsForFormAndVerify(followupForm.getFormID());
		
		if(savedInstanceState == null) {
			long keyID = 0;
			// When the current form is the follow-up form itself, the current response is the
			// follow-up being edited, and keyID stays 0.
			if (followupForm.getFormID().equalsIgnoreCase(ResponseManager.getCurrentForm().getFormID())) {
				//stand alone follow up
				followUpResponseObject = ResponseManager.getCurrentResponse();
			}
			else {
				this.entryID = getIntent().getLongExtra("MultiEntryID", 0);
				keyID = getIntent().getLongExtra("keyID", 0);
				// With no entry ID the follow-up belongs to the whole response: the first
				// follow-up whose response GUID matches the intent's FollowUpGUID, ignoring case,
				// is taken. If none matches, the response stays null and a new one is created
				// below.
				if(this.entryID <= 0) {
					String followupGUID = getIntent().getStringExtra("FollowUpGUID");
					for(FollowUp fu : ResponseManager.getCurrentResponse().getFollowUps()) {
						if(fu.getResponseGUID().equalsIgnoreCase(followupGUID)) { 							//follow up is tied to the response
							followUpResponseObject = fu.getResponse();
							break;
						}
						
					}
				}
				else {
					//follow up is tied to an entry
					followUpResponseObject = ResponseManager.getCurrentResponse().getResponseForEntry(entryID, keyID).getFollowUps().size() > 0 ? ResponseManager.getCurrentResponse().getResponseForEntry(entryID, keyID).getFollowUps().get(0).getResponse() : null;
				}
				// A new Response for the follow-up form covers both the case of no matching GUID
				// and an entry with no follow-ups.
				if(followUpResponseObject == null) {	 				//there is no follow up tied to the sheet(Support for Unsaved) or entry, so add one
					followUpResponseObject = new Response(followupForm);
				}
			}
			// Storing the entry and key IDs on the response lets a recreated activity recover
			// entryID from the serialized response.
			followUpResponseObject.setFollowUpEntryID(entryID);
			followUpResponseObject.setFollowUpKeyID(keyID);
		} else if(savedInstanceState.getSerializable(BND_FOLLOWUP_RESPONSE) != null){
			// Only entryID is restored from the response; the local keyID above exists only on the
			// fresh-start path.
			followUpResponseObject = (Response) savedInstanceState.getSerializable(BND_FOLLOWUP_RESPONSE);
			this.entryID = followUpResponseObject.getFollowUpEntryID();
		}	
		
		// Also covers a restored bundle that held no response, so followUpResponseObject is never
		// null after this point.
		if(followUpResponseObject == null) {	 				//there is no follow up tied to the sheet(Support for Unsaved) or entry, so add one
			followUpResponseObject = new Response(followupForm);
		}
		
		AppEnvironment.setFollowUpResponse(followUpResponseObject);
		
		// The push is skipped when the stack top is already the follow-up form, so recreating the
		// activity does not add a second stack item.
		if(!AppEnvironment.getInstance().getCurrentStackItem().getFormID().equalsIgnoreCase(this.followupForm.getFormID()))
		{
			AppEnvironment.getInstance().pushToStack(followupForm);
		}

		// Called only after the response is chosen and published and the stack updated, so
		// anything the base class reads during creation is already set.
		super.onCreate(savedInstanceState);
		
		final ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(false);
		// The title comes from the current response's form, not from the follow-up form.
		ab.setTitle(ResponseManager.getCurrentResponse().getForm().getFormName());
		
		findViewById(R.id.followup_form_header).setVisibility(View.VISIBLE);	

		
		//set up the due date button view here:
		final View dueDateView = this.findViewById(R.id.followup_duedate);
		dueDateView.setVisibility(View.VISIBLE);
		((TextView)dueDateView.findViewById(R.id.label)).setText(R.string.followup_duedate_label);
		((Button)dueDateView.findViewById(R.id.field)).setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.cal, null), null);
		((Button)dueDateView.findViewById(R.id.field)).setEnabled(true);
		dueDateView.setVisibility(View.VISIBLE);
		if(followUpResponseObject.getFollowUpDueDate() > 0) {
			// The due date is stored in seconds, so it is multiplied by 1000L before use; a stored
			// 86400 becomes 86,400,000 ms.
			dueDateCalendar.setTime(new Date(followUpResponseObject.getFollowUpDueDate() * 1000L));
			((Button)dueDateView.findViewById(R.id.field)).setText(DateTimeHelper.getFormattedDateFromCal(this, dueDateCalendar));
		}
		else {
			((Button)dueDateView.findViewById(R.id.field)).setText(getString(R.string.followup_duedate_default));
		}

		((Button)dueDateView.findViewById(R.id.field)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				DatePickerDialog dialog = new DatePickerDialog(DisplayFollowUpFormActivity.this, new DatePickerDialog.OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker arg0, int year, int month, int day) {
						// Hours, minutes and seconds are zeroed, but the calendar's milliseconds
						// are not; the integer division by 1000 below drops them, so the stored
						// value is whole seconds at local midnight.
						dueDateCalendar.set(year, month, day, 0, 0, 0);
						followUpResponseObject.setFollowUpDueDate(dueDateCalendar.getTimeInMillis() / 1000);
						((Button)dueDateView.findViewById(R.id.field)).setText(DateTimeHelper.getFormattedDateFromCal(DisplayFollowUpFormActivity.this, dueDateCalendar));
					}
					
				}, dueDateCalendar.get(Calendar.YEAR), dueDateCalendar.get(Calendar.MONTH), dueDateCalendar.get(Calendar.DAY_OF_MONTH));
				// Days before today cannot be picked.
				dialog.getDatePicker().setMinDate(System.currentTimeMillis());
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface arg0) {
						// Cancelling the picker clears the due date to 0 and shows the default
						// text; the calendar keeps its last value for the next opening.
						followUpResponseObject.setFollowUpDueDate(0L);
						((Button)dueDateView.findViewById(R.id.field)).setText(getString(R.string.followup_duedate_default));
					}
				});
				dialog.show();
			}
		});
		
		View v = this.findViewById(R.id.followup_assign);
		((TextView)v.findViewById(R.id.label)).setText(getString(R.string.followup_assign_label));
		((Button)v.findViewById(R.id.field)).setText(getString(R.string.followup_assign_default));
		((Button)v.findViewById(R.id.field)).setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.dropdown, null), null);
		((Button)v.findViewById(R.id.field)).setEnabled(true);
		v.setVisibility(View.VISIBLE);
		if(followUpResponseObject.getHandOffUserID() > 0 && followUpResponseObject.getHandOffUserID() != User.UNASSIGN_USER_ID){
			((Button)v.findViewById(R.id.field)).setText(followUpResponseObject.gethandoffUsername());
		}
		else {
			((Button)v.findViewById(R.id.field)).setText(getString(R.string.followup_assign_default));
			// An unassigned follow-up is normalised to UNASSIGN_USER_ID, so a 0 or negative ID
			// never stays on the response.
			followUpResponseObject.setHandOffUserID(User.UNASSIGN_USER_ID);
		}

		((Button)v.findViewById(R.id.field)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startReassignProcess(R.id.reassign);
			}
		});

		
		//set up the initial view
		v = this.findViewById(R.id.followup_type);
		v.setVisibility(View.VISIBLE);
		
		((TextView)v.findViewById(R.id.label)).setText(getString(R.string.followup_type_label));
		// With no type set, the first loaded follow-up type becomes the default, copying its ID,
		// description and critical flag; if no types exist, the type row is hidden.
		if(followUpResponseObject.getFollowUpTypeDesciption().length() == 0) {
			if(FollowUpType.loadFollowUpTypes().size() > 0) {
				FollowUpType ft = FollowUpType.loadFollowUpTypes().firstElement();
				this.followUpResponseObject.setFollowUpType(ft.getID());
				this.followUpResponseObject.setFollowUpTypeDesciption(ft.getDescription());
				this.followUpResponseObject.setFollowUpTypeCritical(ft.isCritical());
			}
			else {
				v.setVisibility(View.GONE);
			}
		}
		((Button)v.findViewById(R.id.field)).setText(followUpResponseObject.getFollowUpTypeDesciption());
		((Button)v.findViewById(R.id.field)).setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.dropdown, null), null);
		((Button)v.findViewById(R.id.field)).setEnabled(true);
		
		((Button)v.findViewById(R.id.field)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DisplayFollowUpFormActivity.this, FollowUpTypeListActivity.class);
				// The current type ID is passed so the list screen receives the existing choice;
				// the pick comes back in onActivityResult under FOLLOW_UP_TYPE_LIST.
				intent.putExtra("ValueListIndex", Long.valueOf(followUpResponseObject.getFollowUpType()));
				startActivityForResult(intent, CanvasConstants.Activity.FOLLOW_UP_TYPE_LIST);
			}
		});

		
		// The save button is set up only when the current form is not a follow-up form.
		if(!ResponseManager.getCurrentForm().getIsFollowUpForm()) { //stand alone follow up, vs a follow up on an existing follow up. In that case, no save button.
						
			//the button is a SAVE button because there are data changes to process before returning to the Response Sheet.
			final Button saveButton = (Button) this.findViewById(R.id.finishButton);
			saveButton.setText(this.getString(R.string._save));
	
			saveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
	
	
	            	final HashMap<String, String> params = new HashMap<String, String>();
	            	params.put("SubmissionGUID", ResponseManager.getCurrentResponse().getGUID());
	            	params.put("Severity", followUpResponseObject.getFollowUpTypeDesciption());
	            	// entryID decides whether metrics see this as an entry-level ("Response") or
	            	// whole-submission ("Submission") follow-up.
	            	params.put("Type", entryID > 0 ? "Response" : "Submission");
	            	CanvasMetrics.sendEventWithParameters("FollowUp_Saved", params);

	            
					saveSheet();

	
					//get the location details and set the follow up description field appropriately:
					long locationCodeFormEntryID = followUpResponseObject.getForm().getDefinedListEntry(DefinedListUtils.DEFINED_LIST_LOCATION_LIST_ID);
					// The description falls back to the form name unless a location name is found
					// and the location list passes the check below.
					boolean useLocation = false;
					if(locationCodeFormEntryID > 0) {
						// A non-empty location value is parsed as the location ID, then the first
						// sheet of the first section is scanned for another entry bound to the
						// same list, whose value becomes the location name.
						if(followUpResponseObject.getResponseForEntry(locationCodeFormEntryID, 0L).getValue().length() > 0) {
							followUpResponseObject.setFollowUpLocationID(Long.valueOf(followUpResponseObject.getResponseForEntry(locationCodeFormEntryID, 0L).getValue()));
							for(Entry e : followUpResponseObject.getForm().getSections().firstElement().getSheets().firstElement().getEntries()) { 	//Should only be one sheet
								if(e.getListID() == DefinedListUtils.DEFINED_LIST_LOCATION_LIST_ID && e.getEntryIdAsLong() != locationCodeFormEntryID) {
									followUpResponseObject.setFollowUpLocationName(followUpResponseObject.getResponseForEntry(e.getEntryIdAsLong(), 0L).getValue());  //get the Location Short name for the description
									break;
								}
							}
						}
						try {
							// The location is used only if a name was found and the first column
							// of the location list has more than one row; any exception, such as a
							// missing list, turns it off.
							useLocation = followUpResponseObject.getFollowUpLocationName().length() > 0 && AppLists.getList(DefinedListUtils.DEFINED_LIST_LOCATION_LIST_ID).getColumnData().get(0).size() > 1;
						}
						catch(Exception ex) {
							useLocation = false;
						}
					}
					// Builds "<location or form name> - <type>"; a location "North" and type "Low"
					// give "North - Low".
					followUpResponseObject.setDescription(String.format("%s - %s", useLocation ? followUpResponseObject.getFollowUpLocationName() : ResponseManager.getCurrentForm().getFormName(),followUpResponseObject.getFollowUpTypeDesciption()));
					// Popping first makes getCurrentStackItem return the parent item, whose key ID
					// goes into the returned FollowUp.
					AppEnvironment.getInstance().popFromStack();
					
					Intent data = new Intent();
					data.putExtra("FollowUp", new FollowUp(followUpResponseObject, entryID, AppEnvironment.getInstance().getCurrentStackItem().getKeyID(), true));
					setResult(RESULT_OK, data);
	
					UIHelper.showHideKeyboard(DisplayFollowUpFormActivity.this, false);
	
					finish();
				}
			});
			
		}
	
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case CanvasConstants.Activity.AVAILABLE_TASK: {
				if(resultCode == RESULT_OK) {
					if(data.getExtras() != null) {
						// A RESULT_OK assignment copies department, user ID, email and name into
						// the response; the button text falls back to "???" when no name is given.
						followUpResponseObject.setDepartmentID(data.getExtras().getString("DepartmentID", ""));
						followUpResponseObject.setHandOffUserID(data.getExtras().getLong("UserID"));
						followUpResponseObject.setHandOffEmail(data.getExtras().getString("UserEmail"));
						followUpResponseObject.setHandOffUsername(data.getExtras().getString("Username"));
					}
					((Button)findViewById(R.id.followup_assign).findViewById(R.id.field)).setText(data.getExtras().getString("Username", "???"));
				}
				else if(resultCode == 1) {
					// Result code 1 clears every hand-off field and resets the user to
					// UNASSIGN_USER_ID.
					followUpResponseObject.setDepartmentID("");
					followUpResponseObject.setHandOffUserID(User.UNASSIGN_USER_ID);
					followUpResponseObject.setHandOffEmail("");
					followUpResponseObject.setHandOffUsername("");
					((Button)findViewById(R.id.followup_assign).findViewById(R.id.field)).setText(getString(R.string.followup_assign_default));
				}
				break;
				
			}
			case CanvasConstants.Activity.FOLLOW_UP_TYPE_LIST : {
				if(resultCode == RESULT_OK) {
					if(data.getExtras() != null) {
						// A missing index is stored as -1, and the critical flag is taken from the
						// FollowUpType object passed back under ValueListObject.
						followUpResponseObject.setFollowUpType(data.getExtras().getLong("ValueListIndex", -1));
						followUpResponseObject.setFollowUpTypeDesciption(data.getExtras().getString("ValueListValue"));
						FollowUpType t = (FollowUpType) data.getExtras().getSerializable("ValueListObject");
						this.followUpResponseObject.setFollowUpTypeCritical(t.isCritical());
					}

					((Button)findViewById(R.id.followup_type).findViewById(R.id.field)).setText(data.getExtras().getString("ValueListValue",""));
				}
				break;
				
			}
			default:  {
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
			
		
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu_followup_app, menu);
	    // Kept in the inherited menu field.
	    this.menu = menu;
	    return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Logger.logDebug("onOptionsItemSelected", TAG_NAME);
		switch (item.getItemId()) {
			case android.R.id.home:
				// Home goes to the inherited back handling; any other menu item opens the delete
				// confirmation.
				return handleBackPress(true);
	        default: {
				return showDeleteMessage();
	        }
			
		}
	}
	

	/**
	 * Returns true at once, before the user answers, so the triggering event counts as handled. On
	 * confirmation the follow-up is handed back with RESULT_CANCELED after popping the stack, the
	 * same order as the save path.
	 */
	private boolean showDeleteMessage() {
		String msg = this.getResources().getString(R.string.delete_follow_up_list_message);
		String title = this.getResources().getString(R.string.delete_follow_up_list_title);
		EvriBexDialogHelper.buildShowDialog(this, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AppEnvironment.getInstance().popFromStack();
				CanvasMetrics.sendEventWithOneParameter("FollowUp_Deleted", "Type", entryID > 0 ? "Response" : "Submission");
				Intent data = new Intent();
				data.putExtra("FollowUp", new FollowUp(followUpResponseObject, entryID, AppEnvironment.getInstance().getCurrentStackItem().getKeyID(), true));
				setResult(RESULT_CANCELED, data);
				UIHelper.showHideKeyboard(DisplayFollowUpFormActivity.this, false);
				finish();
			}
		}, msg, title);

		return true;
	}
	
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always opens the delete confirmation; every other key returns false without calling
		// the superclass, leaving it unhandled here.
		switch(keyCode) { 
			case KeyEvent.KEYCODE_BACK : {
				return showDeleteMessage();
			}
			default : {
				return false;
			}
		}
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Fling events may arrive without a start or end event; those are ignored.
		if(e1 == null || e2 == null) {
			return false;
		}
		
		//make sure the drawer is closed, the sheet is not a grid and has no slider or rating when
		//handling swipe actions
		if ((mDrawerLayout != null && !drawerClosed ) || getSheetType() == CanvasSheetActivity.SHEET.GRID || this.hasSliderOrRating) {
			// Swipes are not handled while the drawer is open, on grid sheets, or on sheets with a
			// slider or rating.
			return false;
		}
		
		// Positive values mean the finger moved up or left; a vertical move larger than the
		// horizontal one, or more than 100 px, is treated as scrolling.
		float swipeVertical = e1.getY() - e2.getY();
		float swipeHorizontal = e1.getX() - e2.getX();
		//If the up/down movement is greater than left/right we should scroll up and down instead of left to right
		if(Math.abs(swipeVertical) > Math.abs(swipeHorizontal) ||
			Math.abs(swipeVertical) > 100.0F) {
			return false;
		}

		// A left swipe of over 250 px at over 150 px/s is consumed without action; a right swipe
		// from x 100 to x 400 at that speed opens the delete confirmation.
		if(e1.getX() - e2.getX() > 250.0F && Math.abs(velocityX) > 150.0F) {
			return true;
		}
		else if(e2.getX() - e1.getX() > 250.0F && Math.abs(velocityX) > 150.0F) {
			return showDeleteMessage();
		}
		
		return true;
	}
	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
		Logger.logDebug("onSaveInstanceState", TAG_NAME);
        super.onSaveInstanceState(savedInstanceState);
        // Stored after the superclass state under BND_FOLLOWUP_RESPONSE, the key onCreate reads to
        // restore the same response.
        savedInstanceState.putSerializable(BND_FOLLOWUP_RESPONSE, followUpResponseObject);
    }

}
