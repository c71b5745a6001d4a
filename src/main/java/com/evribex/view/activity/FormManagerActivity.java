/*
 * Walks the user through a form one sheet at a time: each sheet is opened as a child activity, and
 * the result code it returns decides whether to move the section/sheet cursor forward or back,
 * enter or leave a list item's sub-form, jump to a table-of-contents sheet, hand off, cancel, save
 * or complete. Cursor, form stack and editing flags live in the AppEnvironment singleton, and
 * answers live in ResponseManager's current Response. showForm normalises the cursor and calls
 * showSheet, which returns false for hidden sheets so that nextSheet and prevSheet keep looping.
 * Save runs on a ProgressThread that reports to the handler. Complete, handoff and reassign run in
 * SubmissionCompletionService, which reports to a CompletionReceiver. Both paths dismiss the
 * progress dialog and may finish the activity.
 */
package com.evribex.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.evribex.helper.DataStoreHelper;
import com.evribex.helper.EvriBexDialogHelper;
import com.evribex.helper.EvriBexHelper;
import com.evribex.model.AppEnvironment;
import com.evribex.model.CompletionReceiver;
import com.evribex.model.Entry;
import com.evribex.model.Form;
import com.evribex.model.ImageErrorPOJO;
import com.evribex.model.Response;
import com.evribex.model.ResponseData;
import com.evribex.model.Section;
import com.evribex.model.Sheet;
import com.evribex.service.SubmissionCompletionService;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.CanvasMetrics;
import com.evribex.utils.FileBasedDB;
import com.evribex.utils.FormManager;
import com.evribex.utils.Logger;
import com.evribex.utils.ProgressThread;
import com.evribex.utils.ResponseManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import com.evribex.CanvasConstants;

/**
 * The handler below is an anonymous Handler subclass, which lint flags as a possible leak; the
 * annotation silences that warning for the whole class.
 */
@SuppressLint("HandlerLeak")
public class FormManagerActivity extends AppCompatActivity {
	private static final String TAG_NAME = FormManagerActivity.class.getSimpleName();
	/**
	 * Static, so it is shared by every instance. onCreateDialog assigns it, and both the handler
	 * and the completion receiver dismiss it.
	 */
	private static ProgressDialog m_oCurrentDialog;
	/**
	 * Set by a DETAIL_DELETE result and consumed by the next showSheet call, which sends one
	 * delete metric and clears the flag.
	 */
	private Boolean sendDeleteMetric = false;
	/**
	 * Built by setupServiceReceiver and passed to SubmissionCompletionService in the start intent.
	 */
	public CompletionReceiver receiver;


	/**
	 * Receives the messages posted by ProgressThread; the bundle carries ProcessResult and
	 * ProcessID.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Logger.logDebug("handleMessage", TAG_NAME);
			Bundle bundle = msg.getData();

			// Bundle.getInt returns 0 for a missing key, so a message without ProcessResult only
			// dismisses the dialog.
			int result = bundle.getInt("ProcessResult");
			int processId = bundle.getInt("ProcessID");

			// result 1: the progress thread has finished
			if (result == 1) {
				AppEnvironment appEnv = AppEnvironment.getInstance();
				// process 7: save
				if (processId == 7){
					// The save process reports RESULT_CANCELED to the caller after emptying the
					// form list; every other finished process reports RESULT_OK.
					appEnv.removeAllFromFormList();
					setResult(Activity.RESULT_CANCELED);
				}else{
					setResult(Activity.RESULT_OK);
				}
				// Both editing flags are cleared on every finish path, so the next form does not
				// start in edit mode.
				appEnv._isEditingExistingSubmission = false;
				appEnv._isEditingExistingSubmissionAsNew = false;
				finish();
			} else {
				Logger.logDebug("handleMessage: Dismissing progress.", TAG_NAME);
				m_oCurrentDialog.dismiss();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EvriBexHelper.initializeCrashlytics(this);
		Logger.logInfo("onCreate", TAG_NAME);
		FirebaseCrashlytics.getInstance().setCustomKey("Last screen", this.getClass().getSimpleName());

		// The singleton must be restored from the saved state before it is read;
		// AppEnvironment.saveEnvironment in onSaveInstanceState writes that state.
		AppEnvironment.restoreEnvironment(savedInstanceState);
		AppEnvironment appEnv = AppEnvironment.getInstance();
		appEnv.setAppState(CanvasConstants.AppState.FORM_IN_PROGRESS);

		// Only a fresh start launches a sheet. After recreation the child activity is already on
		// top, and its result still arrives through onActivityResult.
		if (savedInstanceState == null) {
			Intent intent = new Intent();
			intent.putExtra("firstOpenedApp", true);
			// Resumes at the section and sheet last stored on the response; showSheet updates
			// those values each time it shows a root-form sheet.
			appEnv.getCurrentStackItem().setSheetIndex(currentResponse().getSheetStartIndex());
			appEnv.getCurrentStackItem().setSectionIndex(currentResponse().getSectionStartIndex());
			if (currentResponse().getHandOffRejected())
				intent.putExtra("showRejectNote", true);
			// This intent is never started. It only carries extras, which addExtras copies into
			// the sheet's intent.
			showForm(intent);
		}
	}

	private static Response currentResponse() {
		return ResponseManager.getCurrentResponse();
	}

	private boolean showForm() {
		return showForm(null);
	}

	/**
	 * Returns false only when showSheet skips a hidden sheet. Any other path, including ending the
	 * form or showing an error dialog, returns true, which stops the nextSheet and prevSheet
	 * loops.
	 */
	private boolean showForm(Intent data) {
		logShowForm();

		AppEnvironment appEnv = AppEnvironment.getInstance();
		Form curForm = appEnv.getCurrentStackItem().getForm();
		AppEnvironment.FormStackItem stackItem = appEnv.getCurrentStackItem();

		if(stackItem.getSheetIndex() < 0) {
			// moved before the first sheet of the section, go back to the previous section
			stackItem.setSheetIndex(0);
			// At the first section the cursor is clamped to sheet 0 and true is returned without
			// launching anything.
			if(stackItem.getSectionIndex() == 0)
				return true;

			// The sheet index was already set to 0, so moving back lands on the first sheet of the
			// previous section. For example, section 3 at sheet -1 becomes section 2, sheet 0.
			// Multi-section sections are stepped over, but never below index 0.
			stackItem.setSectionIndex(stackItem.getSectionIndex() - 1);

			while (stackItem.getSectionIndex() > 0
					&& curForm.getSections().get(stackItem.getSectionIndex()).getSectionType() == Section.Section_TYPE_MultiSec)
				// skip the multi-section sections
				stackItem.setSectionIndex(stackItem.getSectionIndex() - 1);
		}
		else if (stackItem.getSheetIndex() >= curForm.getSections().get(stackItem.getSectionIndex()).getSheets().size()) {
			// reached end of form or section, advance to the next section
			int i = stackItem.getSectionIndex() + 1;
			// Skip over empty sections
			while (curForm.getSections().size() > i
					&& curForm.getSections().elementAt(i).getSheets().size() == 0) {
				++i;
			}
			// Example: leaving section 1 with i = 2, where section 2 has no sheets and section 3
			// has two, sets the section index to 3.
			stackItem.setSectionIndex(i);

			// noMoreSectionsToDisplay also moves the index forward past multi-section sections, so
			// sheet 0 here belongs to the first ordinary section.
			if (!noMoreSectionsToDisplay(curForm)) {
				stackItem.setSheetIndex(0);
			}
			else {
				// The end of the current form has been reached, so summary values are recomputed
				// before validation and completion.
				updateAllSummaryFields();
				// Required-field validation runs only on the root form; a list item's sub-form
				// ends without it.
				if (appEnv.getStackSize() == 1) {
					String id = currentResponse().validateRequired();
					// validateRequired returns an entry ID as text, or an empty string when every
					// required field is filled.
					if (id.length() > 0) {
						Entry entry = curForm.getEntry(Integer.parseInt(id));
						String msg = ""+entry.getEntryParentSheet().getSheetName();
						msg += ": "+entry.getEntryLabel();
						// Stepping back one section undoes the advance past the end. The OK
						// callback's prevSheet then lowers the sheet index and reopens a sheet
						// instead of running past the end again.
						stackItem.setSectionIndex(stackItem.getSectionIndex() - 1);

						DialogInterface.OnClickListener clickCB = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								prevSheet(null);
							}
						};

						EvriBexDialogHelper.showMessage(this, "Required Field Error", "The following field requires an entry to be made:" + "\n\n" + msg +
								"\n\nPlease go back and fill in the data, complete your submission and then sync your device. If issues continue please contact technical support at 555-010-0100", "OK", clickCB);
						return true;
					}
				}
				// On the root form, ending means completing the submission. Inside a list it means
				// returning to the parent form's stack item and showing its current sheet.
				if (!appEnv.getInsideList()) {
					completeForm();
					// The root item is popped after completion has started; the completion
					// service's receiver finishes the activity later.
					appEnv.popFromStack();
					return true;
				}
				else {
					// Finished with the list, so go back to the stack and display the next sheet where
					// we left off
					appEnv.popFromStack();
					curForm = appEnv.getCurrentStackItem().getForm();
				}
			}
		}

		// curForm may now be the parent form popped back to, and the cursor is that stack item's.
		return showSheet(curForm, data);
	}

	private void logShowForm() {
		Logger.logDebug("showForm", TAG_NAME);
		Logger.logDebug("showForm Form" + String.valueOf(AppEnvironment.getInstance().getStackSize()), TAG_NAME);
		Logger.logDebug("showForm Section" + String.valueOf(AppEnvironment.getInstance().getCurrentStackItem().getSectionIndex()), TAG_NAME);
		Logger.logDebug("showForm Sheet" + String.valueOf(AppEnvironment.getInstance().getCurrentStackItem().getSheetIndex()), TAG_NAME);
	}

	/**
	 * Has a side effect: the current section index is moved forward to the first non-multi-section
	 * section at or after it. Returns true when none remains. Example: with sections [plain,
	 * multi, multi] and index 1, the index becomes 3 and the result is true.
	 */
	private static boolean noMoreSectionsToDisplay(Form curForm) {
		Logger.logDebug("noMoreSectionsToDisplay", TAG_NAME);

		boolean gotSection = false;
		if (AppEnvironment.getInstance().getCurrentStackItem().getSectionIndex() < curForm.getSections().size()) {
			while (AppEnvironment.getInstance().getCurrentStackItem().getSectionIndex() < curForm.getSections().size()) {
				if (curForm.getSections().get(AppEnvironment.getInstance().getCurrentStackItem().getSectionIndex()).getSectionType() != Section.Section_TYPE_MultiSec) {
					gotSection = true;
					break;
				}
				AppEnvironment.getInstance().getCurrentStackItem().setSectionIndex(AppEnvironment.getInstance().getCurrentStackItem().getSectionIndex() + 1);
			}
			return !gotSection;
		}
		else
			return true;
	}

	//Is the current screen the last TOC section before the completion Section?
	public static boolean isLastTOCSectionBeforeCompletionScreen(Form curForm) {
		// Peeks one sheet ahead using the same advance rules as showForm, then restores both
		// indexes, including any changes noMoreSectionsToDisplay made. The result is true only
		// when the next displayable section begins with sheet ID "1", the completion screen.
		boolean isLastSection = false;
		AppEnvironment.FormStackItem stackItem = AppEnvironment.getInstance().getCurrentStackItem();
		int currentSectionIndex = stackItem.getSectionIndex();
		int currentSheetIndex = stackItem.getSheetIndex();
		stackItem.setSheetIndex(stackItem.getSheetIndex() + 1);
		if (stackItem.getSheetIndex() >= curForm.getSections().get(stackItem.getSectionIndex()).getSheets().size()) {
			// reached end of form or section, advance to the next section
			stackItem.setSectionIndex(stackItem.getSectionIndex() + 1);
			if (!noMoreSectionsToDisplay(curForm)) {
				// Sections without sheets are stepped over before the next section's first sheet
				// is read.
				while (curForm.getSections().get(stackItem.getSectionIndex()).getSheets().size() < 1)
					stackItem.setSectionIndex(stackItem.getSectionIndex() + 1);
				Section nextSection = curForm.getSections().get(stackItem.getSectionIndex());
				if (nextSection.getFirstSheet().getSheetID().equals("1")) {
					isLastSection = true;
				}
			}
		}
		// Restoring the indexes leaves the caller's cursor unchanged.
		stackItem.setSectionIndex(currentSectionIndex);
		stackItem.setSheetIndex(currentSheetIndex);
		return isLastSection;
	}


	private boolean showSheet(Form curForm) {
		return showSheet(curForm, null);
	}

	/**
	 * Returns false without launching when the sheet's display condition fails for the current
	 * list key; callers then move on to the next or previous sheet.
	 */
	private boolean showSheet(Form curForm, Intent data) {
		// The resume point is stored only while on the root form, so a list sub-form's cursor
		// never overwrites it.
		if (AppEnvironment.getInstance().getStackSize() == 1) {
			currentResponse().setSectionStartIndex(AppEnvironment.getInstance().getCurrentStackItem().getSectionIndex());
			currentResponse().setSheetStartIndex(AppEnvironment.getInstance().getCurrentStackItem().getSheetIndex());
		}

		Section currentSection = curForm.getSections().get(AppEnvironment.getInstance().getCurrentStackItem().getSectionIndex());
		Sheet currentSheet = currentSection.getSheets().get(AppEnvironment.getInstance().getCurrentStackItem().getSheetIndex());

		// The delete metric is sent once, against the sheet shown right after the item was
		// deleted.
		if(sendDeleteMetric){
			sendDeleteMetric = false;
			HashMap<String, String> params = new HashMap<>();
			params.put("Prepopulated", Boolean.valueOf(currentSheet.getStyle() == Sheet.Sheet_STYLE_Grid_Populate) ? "YES" : "NO");
			CanvasMetrics.sendEventWithParameters("List_ItemDelete", params);
		}

		// The key of the current stack item scopes the answers to the list item the sub-form is
		// showing.
		long keyID = AppEnvironment.getInstance().getCurrentStackItem().getKeyID();

		if(currentSheet.getDisplaySheet(keyID, ResponseManager.getCurrentResponse()) == false){
			// sheet type 3: list (grid) sheet
			if(currentSheet.getSheetType() != Sheet.Sheet_TYPE_Multiple){
				// On a hidden ordinary sheet, answers are kept but flagged as not displayed.
				for(Entry entry : currentSheet.getEntries()){
					ResponseData response = ResponseManager.getCurrentResponse().getResponseForEntry(entry.getEntryIdAsLong(), keyID, true);
					response.setDisplayed(false);
				}
			}else{
				Logger.logInfo("Deleting list entries for screen: " + currentSheet.getSheetName(), TAG_NAME);
				Entry topEntry = currentSheet.getFirstEntry();
				// Removes every list row answered under the sheet's first entry for this key. The
				// loop walks a copy, so removeResponse cannot change the collection being
				// iterated.
				Vector<ResponseData> listEntries =  new Vector<>(ResponseManager.getCurrentResponse().getResponsesForEntry(topEntry.getEntryIdAsLong(), keyID));
				for(ResponseData entry : listEntries){
					ResponseManager.getCurrentResponse().removeResponse(entry);
				}

			}
			// A hidden sheet no longer counts as a required screen.
			currentResponse().getRequiredScreens().remove(currentSheet.getSheetID());
			return false;
		}

		// Removing before adding leaves the visited list holding this ID only once.
		currentResponse().getVisitedScreens().remove(currentSheet.getSheetID());
		currentResponse().getVisitedScreens().add(currentSheet.getSheetID());

		currentResponse().getRequiredScreens().remove(currentSheet.getSheetID());

		boolean handleResult = false;

		Intent intent = null;

		// Sheet ID "1" is always routed to the completion screen, regardless of sheet type.
		if (currentSheet.getSheetID().equalsIgnoreCase("1")) {
			intent = new Intent(this, SubmissionCompletionActivity.class);
		} else {
			if(currentSheet.getSheetType() == Sheet.Sheet_TYPE_Multiple){
				intent = new Intent(this, DisplayGridSheetActivity.class);
			}else{
				handleResult = true;
				intent = new Intent(this, DisplaySheetActivity.class);
			}
		}

		// Ordinary sheets use one request code and the completion and list screens use the other;
		// the follow-up form below forces the first.
		int requestCode = (handleResult == true ? 11 : 12);

		// Once true, the new-follow-up flag is not recomputed. It is set only when the response
		// has no answers yet.
		if (currentResponse().isNewFollowUp() == false) {
			currentResponse().setNewFollowUp(currentResponse().getAllResponses().size() == 0);
		}

		// When the follow-up app applies, its screen replaces whichever screen was chosen above.
		if (FormManager.FollowUpAppExists() && getCurrentForm().getFormID().equalsIgnoreCase(AppConfiguration.getFollowUpFormID()) && currentResponse().isNewFollowUp()) {
			intent = new Intent(this, DisplayFollowUpFormActivity.class);
			requestCode = 11;
		}

		setExtras(data, intent);

		// The sheet's result comes back through onActivityResult, which moves the cursor.
		startActivityForResult(intent, requestCode);
		return true;
	}

	private void setExtras(Intent data, Intent intent) {
		// ShowMenu is taken from the root form even while a sub-form is on the stack.
		intent.putExtra("ShowMenu", AppEnvironment.getInstance().getRootForm().getShowMenu() == 1 ? true : false);
		addExtras(intent, data);
	}

	/**
	 * Passes the caller's flags on to the next sheet with fixed defaults. With no data, only
	 * ShowMenu is set.
	 */
	private void addExtras(Intent intent, Intent data) {
		if (data != null) {
			intent.putExtra("DisableSubPreview", data.getBooleanExtra("DisableSubPreview", false));
			intent.putExtra("CandEditSheet", data.getBooleanExtra("CandEditSheet", true));
			intent.putExtra("showRejectNote", data.getBooleanExtra("showRejectNote", false));
			intent.putExtra("firstOpenedApp", data.getBooleanExtra("firstOpenedApp", false));
			intent.putExtra("CLICKEDONFIELD", data.getIntExtra("CLICKEDONFIELD", -1));

			intent.putExtra("MultiValueIndex", data.getIntExtra("MultiValueIndex", 0));
		}
	}

	/**
	 * Does nothing when the stack is empty.
	 */
	private void nextSheet(Intent data) {
		Logger.logDebug("nextSheet", TAG_NAME);
		AppEnvironment appEnv = AppEnvironment.getInstance();
		if (appEnv.getStackSize() == 0)
			return;

		//Inside list then should not do handoff
		if(appEnv.getInsideList() == false){
			// The handoff check uses the sheet just finished, before the cursor moves. A handoff
			// launches its own screen and stops navigation here.
			boolean workflowProcessed = willHandoff();
			if (workflowProcessed)
				return;
		}

		// advance until a displayable sheet is shown
		boolean shown = false;
		// Example: from sheet 1, with sheets 2 and 3 hidden, the loop tries 2 and 3 (both return
		// false) and then shows 4. Running past the section end is resolved inside showForm.
		while (!shown) {
			Logger.logDebug("Current Stack size and form:" + appEnv.getStackSize() + ", " + appEnv.getCurrentStackItem().getFormID(), TAG_NAME);
			Logger.logDebug("Current Stack section and sheet indexes:" + appEnv.getCurrentStackItem().getSectionIndex() + ", " + appEnv.getCurrentStackItem().getSheetIndex(), TAG_NAME);
			appEnv.getCurrentStackItem().setSheetIndex(appEnv.getCurrentStackItem().getSheetIndex() + 1);
			shown = showForm(data);
		}
	}


	/**
	 * Every summation answer is refreshed from Response.getSummary for its own key, so list items
	 * get their own totals.
	 */
	private void updateAllSummaryFields() {
		for (ResponseData data : currentResponse().getAllResponses()) {
			// entry type 20: summary field
			if (data.getEntry().getEntryType() != Entry.Type.SUMMATION)
				continue;

			data.setValue(Response.getSummary(data.getEntry(), data.getKeyID()));
		}
	}

	/**
	 * Returns true only after launching the handoff screen. It returns false when workflow is off,
	 * the response has no positive workflow ID, the DB file is missing, or no handoff point
	 * matches.
	 */
	private boolean willHandoff() {
		if (!AppConfiguration.getWorkflowEnabled()) {
			return false;
		} else {
			AppEnvironment appEnv = AppEnvironment.getInstance();
			Long workflowID = currentResponse().getWorkFlowId();

			if (workflowID != null && workflowID > 0) {
				Long handoffId = currentResponse().getHandoffId(false);
				// The position stays -1 when the response has no handoff ID yet, and -1 is passed
				// to the lookup unchanged.
				int handoffType = -1;
				try {
					if (handoffId != null) {
						handoffType = FileBasedDB.getDB().getHandoffPosition(handoffId);
					}

					Sheet currentSheet = appEnv.getCurrentStackItem().getForm().getSections().elementAt(appEnv.getCurrentStackItem().getSectionIndex())
							.getSheets().elementAt(appEnv.getCurrentStackItem().getSheetIndex());
					String sheetID = currentSheet.getSheetID();
					// A negative result means this sheet is not a handoff point for the workflow
					// at this position.
					long handoff = FileBasedDB.getDB().getIfHandoffPoint(workflowID, sheetID, handoffType);

					if (handoff < 0) {
						return false;
					} else {
						doHandoffManger(handoff);

						return true;
					}
				} catch (FileNotFoundException e) {
					Logger.logAndPrintStackTrace(e, TAG_NAME);
					return false;
				}
			} else {
				return false;
			}


		}
	}

	/*
     * Returns true if a handoff is going to take place after this sheet, else
     * false.
     */
	public static boolean handOffAfterSheet(String sheetID) {
		// Runs the same lookup as willHandoff for any sheet ID, without launching anything and
		// without checking AppConfiguration.getWorkflowEnabled. A missing DB file yields false.
		boolean handoff = false;
		AppEnvironment appEnv = AppEnvironment.getInstance();
		Long workflowID = currentResponse().getWorkFlowId();
		if (workflowID != null && workflowID > 0) {
			Long handoffId = currentResponse().getHandoffId(false);
			int handoffType = -1;

			try {
				if (handoffId != null) {
					handoffType = FileBasedDB.getDB().getHandoffPosition(handoffId);
				}

				Long handoffValue = FileBasedDB.getDB().getIfHandoffPoint(workflowID, sheetID, handoffType);
				if (handoffValue >= 0) {
					handoff = true;
				} else {
					handoff = false;
				}
			} catch (FileNotFoundException e) {
				Logger.logAndPrintStackTrace(e, TAG_NAME);
			}
		}

		return handoff;
	}

	/**
	 * The handoff screen answers under the HANDOFF request code, which onActivityResult sends to
	 * onHandOffResult unless the screen saved.
	 */
	private void doHandoffManger(long handoffID) {
		Intent newIntent = new Intent(this, SubmissionCompletionActivity.class);
		newIntent.putExtra("handoff", handoffID);
		startActivityForResult(newIntent, CanvasConstants.Activity.HANDOFF);
	}

	private void lanchReassignUnassign(long handoffID) {
		Intent newIntent = new Intent(this, SubmissionCompletionActivity.class);
		newIntent.putExtra("handoff", handoffID);
		startActivityForResult(newIntent, CanvasConstants.Activity.HANDOFF);
	}

	/**
	 * Mirrors nextSheet without the handoff check. A negative sheet index is turned into a move to
	 * the previous section by showForm.
	 */
	private void prevSheet(Intent data) {
		Logger.logDebug("prevSheet", TAG_NAME);

		AppEnvironment appEnv = AppEnvironment.getInstance();
		if (appEnv.getStackSize() == 0)
			return;

		// step back until a displayable sheet is shown
		boolean shown = false;
		while (!shown) {
			appEnv.getCurrentStackItem().setSheetIndex(appEnv.getCurrentStackItem().getSheetIndex() - 1);
			shown = showForm(data);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Logger.logDebug("onActivityResult - " + String.valueOf(resultCode), TAG_NAME);

		super.onActivityResult(requestCode, resultCode, data);

		// The first switch filters by request code: unknown codes return at once, without even
		// calling setResult.
		switch (requestCode) {
		case CanvasConstants.Activity.DISPLAY_SHEET:
		case CanvasConstants.Activity.DISPLAY_LIST_SHEET:
		case CanvasConstants.Activity.DRAWABLE:
		case CanvasConstants.Activity.DISPLAY_NAME_RESPONSE:
		case CanvasConstants.Activity.DISPLAY_PREVIEW:
			break;
		case CanvasConstants.Activity.HANDOFF:
			// handoff screen: only result 102 is handled like the other screens
			if (resultCode != CanvasConstants.Result.SAVE_FORM) {
				onHandOffResult(resultCode, data);
				return;
			}
			break;
		default:
			return;
		}


		switch (resultCode) {
		case CanvasConstants.Result.PREV_SHEET:
			prevSheet(data);
			break;
		case CanvasConstants.Result.NEXT_SHEET:
			nextSheet(data);
			break;
		case CanvasConstants.Result.DETAIL_DELETE:
			sendDeleteMetric = true;
			deleteCurrentListItem(requestCode, resultCode, data);
			break;
		case CanvasConstants.Result.NEXT_ITEM:
			// These results read extras from data, so the child must return an intent with them.
			launchPrevNextMultiSection(false, data.getBooleanExtra("CandEditSheet", true));
			break;
		case CanvasConstants.Result.PREV_ITEM:
			launchPrevNextMultiSection(true, data.getBooleanExtra("CandEditSheet", true));
			break;
		case CanvasConstants.Result.DETAIL_FORM:
			launchMultiSection(data);

			break;
		case CanvasConstants.Result.REJECT:
			// A rejection runs the same completion process as an accepted handoff.
			showProgress(CanvasConstants.Process.COMPLETE_HANDOFF);
			break;
		case CanvasConstants.Result.SPECIFIC_SHEET:
			// The sheet ID arrives as an int extra. A missing extra becomes "-1", which matches no
			// sheet, so the current sheet is shown again.
			launchTOCSheet(String.valueOf(data.getIntExtra("sheetID", -1)));
			break;
		case CanvasConstants.Result.REASSIGN:
			showProgress(CanvasConstants.Process.SUBMISSION_REASSIGN);
			break;
		case CanvasConstants.Result.VIEW_PDF:
			// Shows the sheet under the unchanged cursor again.
			showForm(data);
			break;
		case Activity.RESULT_CANCELED:
			onCancelResult(requestCode, resultCode, data);
			break;
		case CanvasConstants.Result.END_RESTART:
			onCancelRestartResult(requestCode, resultCode, data);
			break;
		case CanvasConstants.Result.SAVE_FORM:
            AppEnvironment appEnv = AppEnvironment.getInstance();
            // The name chosen on the save screen becomes the response's description before the
            // save thread starts; the handler finishes the activity when saving ends.
            String responseName = data.getExtras().getString("ResponseName");
            updateFormProgressAndDescription(responseName);
            saveForm();
			Logger.logAlways("onActivityResult(after save) - " + String.valueOf(resultCode), TAG_NAME);

			break;
		}

		// Mirrors the child's code as this activity's result. Finish paths that call setResult
		// later replace it.
		setResult(resultCode);
	}

	/**
	 * Leaves the list item's sub-form and opens its neighbour. The current item is found among the
	 * parent's answers for the same entry, and the index moves by one.
	 */
	private void launchPrevNextMultiSection(boolean previous, boolean candEdit) {
		long keyID = AppEnvironment.getInstance().getCurrentStackItem().getKeyID();
		// The key must be read before popping; after the pop the current stack item is the parent.
		AppEnvironment.getInstance().popFromStack();
		long nextKeyID = AppEnvironment.getInstance().getCurrentStackItem().getKeyID();

		ResponseData data = ResponseManager.getCurrentResponse().getResponse(keyID);
		Vector<ResponseData> responses = ResponseManager.getCurrentResponse().getResponsesForEntry(data.getEntry().getEntryIdAsLong(), nextKeyID);
		// Example: item at index 2 with previous → 1; at index 0, previous stays 0 and reopens the
		// same item. With 3 items, next from index 2 gives 3 and the method returns after the pop
		// without opening anything.
		int idx = responses.indexOf(data);
		if (idx >= 0) {
			if (previous) {
				if (idx > 0)
					--idx;
			} else {
				++idx;
			}
		} else {
			idx = 0;
		}

		if (idx >= responses.size())
			return;

		ResponseData target = responses.elementAt(idx);
		if (target == null)
			return;

		HashMap<String, String> params = new HashMap<>();
		params.put("To", previous ? "Previous" : "Next");
		CanvasMetrics.sendEventWithParameters("List_ItemAction", params);

		String value = target.getValue();
		Entry entry = data.getEntry();

		// This intent is never started; launchMultiSection only reads its extras. A non-negative
		// MultiValueIndex makes it reopen an existing item.
		Intent intent = new Intent(this, FormManagerActivity.class);
		intent.putExtra("MultiValue", value);
		intent.putExtra("MultiFieldIndex", target.getEntryIndex());
		intent.putExtra("MultiValueIndex", idx);
		intent.putExtra("MultiEntryID", entry.getEntryID());
		intent.putExtra("multikeyparentindex", target.getParentIndex());
		intent.putExtra("multikeyparentvalue", target.getParentValue());
		intent.putExtra("CandEditSheet", candEdit);

		launchMultiSection(intent);
	}

	/**
	 * Drops every answer stored under the sub-form's key, returns to the parent form and reshows
	 * the parent's current sheet.
	 */
	public void deleteCurrentListItem(int requestCode, int resultCode, Intent data){
		Logger.logInfo("Deleting list item: " + AppEnvironment.getInstance().getCurrentStackItem().getKeyValue(), TAG_NAME);
		ResponseManager.getCurrentResponse().removeResponsesForKey(AppEnvironment.getInstance().getCurrentStackItem().getKeyID());
		AppEnvironment.getInstance().popFromStack();
		showForm(data);
	}

	public static void updateFormProgressAndDescription(String _responseName) {
		AppEnvironment appEnv = AppEnvironment.getInstance();
		if (AppEnvironment.getInstance().getStackSize() == 0) {
			currentResponse().setSectionStartIndex(AppEnvironment.getInstance().getCurrentStackItem().getSectionIndex());
			currentResponse().setSheetStartIndex(AppEnvironment.getInstance().getCurrentStackItem().getSheetIndex());
		}

		// The description is what the saved submission is later listed under.
		currentResponse().setDescription(_responseName);
	}

	private void onCancelRestartResult(int requestCode, int resultCode, Intent data) {
		// When the root form shows a menu, an end-and-restart result is ignored here.
		if (AppEnvironment.getInstance().getRootForm().getShowMenu() == 1)
			return;

		doCancelForm(CanvasConstants.Result.END_RESTART);
	}

	/*
	 * Cancels the current list item, or the whole form when not inside a list.
	 */
	private void onCancelResult(int requestCode, int resultCode, Intent data) {

		Logger.logDebug("onActivityResult - Canceled", TAG_NAME);

		if (AppEnvironment.getInstance().getInsideList()) {
			Logger.logInfo("Canceling list item: " + AppEnvironment.getInstance().getCurrentStackItem().getKeyValue(), TAG_NAME);
			ResponseManager.getCurrentResponse().removeResponsesForKey(AppEnvironment.getInstance().getCurrentStackItem().getKeyID());
			AppEnvironment.getInstance().popFromStack();
			showForm(data);
		} else {
			doCancelForm();
		}
	}

	/**
	 * Cancel ends the form and HANDOFF starts the handoff completion. Every other code reopens the
	 * current sheet; SAVE_FORM never reaches this method.
	 */
	private void onHandOffResult(int resultCode, Intent data) {
		switch (resultCode) {
		case Activity.RESULT_CANCELED:
			doCancelForm();
			break;

		case CanvasConstants.Result.HANDOFF:
			showProgress(CanvasConstants.Process.COMPLETE_HANDOFF);
			break;

		default:
			cancelHandoff();
			break;
		}
	}

	private void doCancelForm() {
		doCancelForm(Activity.RESULT_CANCELED);
	}

	/**
	 * Deletes the auto-save file, clears the form list and editing flags, and finishes with the
	 * given result so the caller can tell a cancel from an end-and-restart.
	 */
	private void doCancelForm(int result) {
		if (ResponseManager.getCurrentResponse() != null)
			ResponseManager.getCurrentResponse().deleteAutoSaveFile();

		AppEnvironment appEnv = AppEnvironment.getInstance();
		appEnv.removeAllFromFormList();
		appEnv._isEditingExistingSubmission = false;
		appEnv._isEditingExistingSubmissionAsNew = false;
		setResult(result);
		finish();
	}

	/**
	 * showForm with the cursor unchanged relaunches the sheet the handoff started from.
	 */
	private void cancelHandoff() {
		AppEnvironment.getInstance().getStackSize();
		showForm();
	}

	private Form getCurrentForm() {
		return AppEnvironment.getInstance().getCurrentStackItem().getForm();
	}

	/**
	 * Reads the sheet under the current stack item's cursor; the indexes must be in range.
	 */
	private Sheet getCurrentSheet() {
		Form form = getCurrentForm();
		AppEnvironment appEnv = AppEnvironment.getInstance();
		return form.getSections().get(appEnv.getCurrentStackItem().getSectionIndex()).getSheets().get(appEnv.getCurrentStackItem().getSheetIndex());
	}

	/**
	 * Opens a list item's sub-form. A non-negative MultiValueIndex opens the existing answer at
	 * that position under the current key. A negative one creates a new answer from the other
	 * extras. A missing index reads as 0, so it opens the first existing item.
	 */
	private void launchMultiSection(Intent data) {
		int valueIdx = data.getExtras().getInt("MultiValueIndex");
		String value = data.getExtras().getString("MultiValue");
		int fieldIdx = data.getExtras().getInt("MultiFieldIndex");
		String entryID = data.getExtras().getString("MultiEntryID");
		int keyParentIndex = data.getExtras().getInt("multikeyparentindex", -1);
		// A missing parent value becomes an empty string and a missing parent index becomes -1.
		String keyParentValue = data.getExtras().containsKey("multikeyparentvalue") ? data.getExtras().getString("multikeyparentvalue") : "";
		Entry entry = AppEnvironment.getInstance().getCurrentStackItem().getForm().getEntry(Long.valueOf(entryID));
		Long keyID = AppEnvironment.getInstance().getCurrentStackItem().getKeyID();
		Long respID = null;

		if (valueIdx >= 0) {
			Logger.logDebug("launchMultiSection - loading previous values", TAG_NAME);

			Vector<ResponseData> responses = ResponseManager.getCurrentResponse().getResponsesForEntry(Long.valueOf(entryID), keyID.longValue());
			ResponseData resp = responses.elementAt(valueIdx);

			respID = resp.getID();
		} else {
			Logger.logDebug("launchMultiSection - add new mutli-section", TAG_NAME);

			// The new item's answer is keyed to the current stack item, which ties it to the
			// parent list; its ID then keys the sub-form.
			ResponseData resp = new ResponseData(entry, ResponseManager.getCurrentResponse());
			resp.setValue(value);
			resp.setIndex(fieldIdx);
			resp.setKeyValue(keyParentValue);
			resp.setKeyIndex(keyParentIndex);
			resp.setKeyID(AppEnvironment.getInstance().getCurrentStackItem().getKeyID());

			ResponseManager.getCurrentResponse().addResponse(resp);
			respID = resp.getID();
		}

		Form form = getCurrentForm();
		Sheet sheet = getCurrentSheet();

		// The sub-form wraps the multi-section named by the current list sheet.
		form = createSubForm(sheet, value, form.getShowRemRecall());

		// Pushed at section 0 and sheet -1, so the first increment in nextSheet lands on sheet 0.
		// The final flag is true when an existing item is being edited.
		AppEnvironment.getInstance().pushToStack(form, 0, -1, respID, value, valueIdx, (valueIdx >= 0 ? true : false));
		nextSheet(data);
	}

	/**
	 * Builds a one-section Form from the section named by the sheet's multi-section ID in the
	 * sheet's own parent form. The new form is created with the given value and the current
	 * username.
	 */
	public static Form createSubForm(Sheet sheet, String value, boolean showRemRecall) {
		Section section = sheet.getSheetParent();
		Logger.logDebug("launchMultiSection - ssID = " + section.getSectionID(), TAG_NAME);
		Form form = section.getSectionParent();
		Logger.logDebug("launchMultiSection - fsID = " + form.getFormID(), TAG_NAME);

		Form subForm = new Form("0", value, "0", 0, AppConfiguration.getUsername(), "", 0, showRemRecall);
		String sectionID = sheet.getSheetMultiSecID();
		Logger.logDebug("launchMultiSection - current extraSectionID = " + sectionID, TAG_NAME);

		Section extraSection = form.getSection(sectionID);
		Logger.logDebug("launchMultiSection - current extraSectionSpecID = " + extraSection.getSectionID(), TAG_NAME);
		subForm.addSection(extraSection);

		return subForm;
	}

	private void saveForm() {
		showProgress(CanvasConstants.Process.SAVE_RESPONSES);
	}

	/**
	 * Clears the handoff ID, rejection flag, email and user ID so the submission completes with no
	 * pending handoff.
	 */
	private void finishWorkFlowSubmission() {
		currentResponse().setHandoffId(0L, true);
		currentResponse().setHandOffRejected(false);
		currentResponse().setHandOffEmail("");
		currentResponse().setHandOffUserID(-1L);
	}

	private void completeForm() {
		doCompleteForm();
	}

	/**
	 * A response with a positive workflow ID has its handoff state cleared before completion.
	 * Toolkit-only mode also records the response GUID for a PDF after sync.
	 */
	private void doCompleteForm() {
		Long workFlowID = currentResponse().getWorkFlowId();
		if (workFlowID != null && workFlowID > 0)
			finishWorkFlowSubmission();

		if (AppConfiguration.getToolkitOnly()) {
			showProgress(CanvasConstants.Process.COMPLETE_RESPONSES);
			AppConfiguration.setPDFAfterSyncGUID(ResponseManager.getCurrentResponse().getGUID());
		} else {
			showProgress(CanvasConstants.Process.COMPLETE_RESPONSES);
		}
	}

	// type 5: complete, 18: handoff, 30: update; any other type runs in a ProgressThread
	private void showProgress(int type) {
		Logger.logDebug("showProgress", TAG_NAME);
		// These credentials are used only by the ProgressThread branch at the end.
		Bundle progressExtras = new Bundle();
		progressExtras.putString("Username", AppConfiguration.getUsername().trim());
		progressExtras.putString("Password", AppConfiguration.getUserPassword().trim());
		// Activity.showDialog calls onCreateDialog only the first time an ID is used and then
		// reuses that dialog, so the earlier one is removed first: onCreateDialog then makes the
		// dialog shown here m_oCurrentDialog, the one the handler and the receiver dismiss.
		removeDialog(type);
		showDialog(type);
		if (type == CanvasConstants.Process.COMPLETE_RESPONSES || type == CanvasConstants.Process.COMPLETE_HANDOFF) {
			if(type == CanvasConstants.Process.COMPLETE_RESPONSES) {
				// Add the recipients the form always sends to
				Form form = AppEnvironment.getInstance().getRootForm();
				// Recipients the form always adds are appended only when absent, so repeated
				// completion does not duplicate them.
				for (String email : Response.getEmailsAlwaysFromForm(form, currentResponse())) {
					if (!currentResponse().getEmailAddresses().contains(email)) {
						currentResponse().getEmailAddresses().add(email);
					}
				}

			}
			if(AppConfiguration.getHIPAA()){
				// In HIPAA mode all recipients are dropped, including those just added, which also
				// skips the metrics block below.
				currentResponse().getEmailAddresses().clear();
			}
			// The response is saved before the service starts; the service is given only the file
			// name.
			DataStoreHelper.saveResponse(false, true, false, false, false);
			if(type == CanvasConstants.Process.COMPLETE_RESPONSES) {
				if(currentResponse().getEmailAddresses().size() > 0) {
					Form form = ResponseManager.getCurrentForm();
					Vector<String> emailsFromApp = Response.getEmailsFromForm(currentResponse());
					Vector<String> emailsAlwaysFromForm = Response.getEmailsAlwaysFromForm(form, currentResponse());
					Vector<String> respEmails = currentResponse().getEmailAddresses();
					long byUser = 0;
					// Counts addresses that are neither added by the app nor the user's own
					// username; these are treated as added by the user.
					for (String respEmail : respEmails) {
						boolean found = false;
						for (String appEmail : emailsFromApp) {
							if (respEmail.trim().equals(appEmail.trim())) {
								found = true;
								break;
							}
						}
						if (!found && !respEmail.trim().equals(AppConfiguration.getUsername()))
							byUser++;
					}
					boolean emailMe = false;
					String sendToMe = AppConfiguration.getEmailMe();
					if(sendToMe.equalsIgnoreCase("TRUE") || sendToMe.equalsIgnoreCase("Enable"))
						emailMe = true;

					// Example: 3 app addresses + 1 user-added + 1 copy to self = 5, minus 4 actual
					// recipients = 1 removed by the user.
					long removedByUser = emailsFromApp.size() + byUser + (emailMe ? 1 : 0) - respEmails.size();
					HashMap<String, String> params = new HashMap<>();
					params.put("Added_by_App", String.valueOf(emailsFromApp.size()));
					params.put("Added_by_App_Always", String.valueOf(emailsAlwaysFromForm.size()));
					params.put("Added_by_User", String.valueOf(byUser));
					params.put("Removed_by_User", String.valueOf(removedByUser));
					params.put("Receive_Copy", String.valueOf(emailMe ? 1 : 0));
					params.put("Total", String.valueOf(respEmails.size()));
					CanvasMetrics.sendEventWithParameters("Submission_Completed_with_Emails", params);
				}

				startCompletionService(currentResponse());
			}else{
				startCompletionService(currentResponse());
			}
		} else if (type == CanvasConstants.Process.SUBMISSION_REASSIGN) {

			DataStoreHelper.saveResponse(false, true, false, false, false);
			startCompletionService(currentResponse());
		} else {
			// The remaining types, such as saving, run on a ProgressThread that reports back to
			// the handler.
			ProgressThread progressThread = new ProgressThread(type, handler, progressExtras);
			progressThread.start();
		}
	}

	private void startCompletionService(Response currentResponse){
		setupServiceReceiver(currentResponse);  // must run before starting service - need receiver.
		Intent intent = new Intent(this, SubmissionCompletionService.class);
		// The service is told which saved file and form to complete and which directory holds the
		// file.
		intent.putExtra("saved", currentResponse.getFileName());
		intent.putExtra("formid", String.valueOf(currentResponse.getForm().getFormID()));
		intent.putExtra("directory", AppEnvironment.getInstance().getConcealedDirectory());
		intent.putExtra("receiver", receiver);
		startService(intent);
	}

	public void setupServiceReceiver(final Response response) {
		// A Handler built here is bound to the calling thread, so the callbacks below run on that
		// thread and can show dialogs.
		receiver = new CompletionReceiver(new Handler());
		receiver.setReceiver(new CompletionReceiver.Receiver() {
			public void onReceiveResult(int resultCode, Bundle resultData) {
				String result = resultData.getString("result");
				// An error is only logged. The dialog is still dismissed below and the activity
				// stays open.
				if(resultCode == SubmissionCompletionService.STATUS_ERROR){
					Logger.logError(result, TAG_NAME);
				}else if(resultCode == SubmissionCompletionService.STATUS_FINISHED){
					setResult(Activity.RESULT_OK);
					AppEnvironment appEnv = AppEnvironment.getInstance();
					appEnv._isEditingExistingSubmission = false;
					appEnv._isEditingExistingSubmissionAsNew = false;
					// Without image errors the form list is cleared and the activity finishes.
					// With image errors the user chooses between trying again later and completing
					// anyway.
					if(appEnv.imageErrors != null && appEnv.imageErrors.size() > 0){

						// Locking the orientation keeps a rotation from recreating the activity
						// while these dialogs are open; the final OK unlocks it.
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
						AlertDialog.Builder builder = new AlertDialog.Builder(FormManagerActivity.this);
						DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Try again later: the completed copy is deleted, and the saved
								// file is renamed to a new saved-response name.
								deleteResponseFilesAfterImageFailure(response);
								AlertDialog.Builder tryAgainDialog = new AlertDialog.Builder(FormManagerActivity.this);
								tryAgainDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										finish();
										setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
									}
								});

								String oldFilename = currentResponse().getFileName();
								String postfix = ".sml";
								// Keeps the name up to and including the last underscore. Example:
								// "abc_123.sml" gives "abc_". With no underscore, lastIndexOf
								// returns -1 and the prefix is empty.
								String sub = oldFilename.substring(0, oldFilename.lastIndexOf("_") + 1);
								String description = DataStoreHelper.getSavedResponseFileNamePrefix(false, false, null, sub, postfix) + ".sml";
								File from = new File(AppEnvironment.getInstance().getConcealedDirectory(),
										oldFilename);
								File to = new File(AppEnvironment.getInstance().getConcealedDirectory(),
										description);
								from.renameTo(to);


								AlertDialog savedDialog = tryAgainDialog.create();
								String message = "Your submission has been saved as: "
										+ currentResponse().getSaveDescription();
								message += "\n\nPlease attempt to complete it again later.";
								savedDialog.setMessage(message);
								savedDialog.setCanceledOnTouchOutside(false);
								savedDialog.setCancelable(false);
								savedDialog.show();
							}
						};

						DialogInterface.OnClickListener completeAgainClickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Complete anyway: the pre-completion file is removed and the
								// response now points at the completed file.
								finishAfterComplete(response);
								AlertDialog.Builder completedAgainDialog = new AlertDialog.Builder(FormManagerActivity.this);
								completedAgainDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Clearing the errors keeps the next completion from
										// showing this dialog again.
										AppEnvironment.getInstance().imageErrors = null;
										finish();
										setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
									}
								});
								Logger.logException(new Throwable("User completed submission with image error"));
								AlertDialog completedDialog = completedAgainDialog.create();
								String message = "Your submission has been completed without the missing images and is ready to be uploaded.";
								completedDialog.setMessage(message);
								completedDialog.setCanceledOnTouchOutside(false);
								completedDialog.setCancelable(false);
								completedDialog.show();
							}
						};

						boolean plural = AppEnvironment.getInstance().imageErrors.size() > 1;


						builder.setTitle("Failure Processing Image"+(plural ? "s" : ""))
								.setMessage(getImageErrorMessage(plural, AppEnvironment.getInstance().imageErrors.size()))
								.setPositiveButton("Try Again Later", dialogClickListener)
								.setNegativeButton("Complete Anyway", completeAgainClickListener);
						AlertDialog dialog = builder.create();
						dialog.setCanceledOnTouchOutside(false);
						dialog.setCancelable(false);
						dialog.show();
					}else {
						AppEnvironment.getInstance().removeAllFromFormList();
						finish();
					}
				}

				// Runs for every result code, after the branches above.
				Logger.logDebug("handleMessage: Dismissing progress.", TAG_NAME);
				if (m_oCurrentDialog != null)
					m_oCurrentDialog.dismiss();
			}
		});
	}


	/**
	 * The count appears only in the plural wording; each affected field is listed with its file
	 * path.
	 */
	private String getImageErrorMessage(boolean plural, int count){
		StringBuilder builder = new StringBuilder();
		builder.append("Your submission has been saved, but we are unable to access ");
		builder.append(plural ? "some of the images" : "an image");
		builder.append(" in the submission.");
		builder.append("\n\n");
		builder.append("It is recommended you exit FieldForms, restart your device and try again.");
		builder.append("\n\n");
		builder.append("If you have already tried restarting, you will need to work with your FieldForms administrator to get ");
		builder.append(plural ? "the images" : "this image");
		builder.append(" manually added to your submission, if they have not been removed from your device.");
		builder.append("\n\n");
		builder.append("The following ");
		builder.append(plural ? count + " entries are" : "entry is");
		builder.append(" affected:");
		for( ImageErrorPOJO errorPOJO : AppEnvironment.getInstance().imageErrors){
			builder.append("\n\n");
			builder.append(errorPOJO.fieldName);
			builder.append(": ");
			builder.append(errorPOJO.fullFilePath);
		}
		return builder.toString();
	}

	/**
	 * Deletes the file the response was saved under. If that succeeds and the name ends in .rml,
	 * or the updated name ends in .frml, the content chunks stored under the old name are also
	 * deleted. The response is then switched to its updated file name.
	 */
	public void finishAfterComplete(Response response){
		Logger.logAlways("Sub completed.  Deleting " + response.getFileName(), TAG_NAME);
		File f = new File(AppEnvironment.getInstance().getConcealedDirectory(), response.getFileName());
		if(f.delete()){
			if(response.getFileName().endsWith(".rml") || response.getUpdatedFileName().endsWith(".frml")){
				Logger.logAlways("Delete successful for " + response.getFileName(), TAG_NAME);
				DataStoreHelper.deleteContentChunks(response.getFileName());
			}
		}
		response.setFileName(response.getUpdatedFileName());
	}

	/**
	 * Because of the short-circuit, the file is deleted only when its name ends in .rml or .frml,
	 * and content chunks are removed only after the delete succeeds.
	 */
	public void deleteResponseFilesAfterImageFailure(Response response){
		Logger.logAlways("Image Failure, deleting submission files for " + response.getUpdatedFileName(), TAG_NAME);
		String fileName = response.getUpdatedFileName();
		File f = new File(AppEnvironment.getInstance().getConcealedDirectory(), fileName);
		if(( fileName.endsWith(".rml") || fileName.endsWith(".frml") ) && f.delete()) {
			Logger.logAlways("Deleted " + fileName, TAG_NAME);
			DataStoreHelper.deleteContentChunks(fileName);
		}

	}

	/**
	 * A new non-cancelable dialog is built on each call, and any earlier one is dismissed first.
	 * Every type other than save and reassign shows the completing message.
	 */
	@Override
	protected Dialog onCreateDialog(int type) {
		if (m_oCurrentDialog != null)
			m_oCurrentDialog.dismiss();

		ProgressDialog dg = new ProgressDialog(this);
		dg.setCancelable(false);
		m_oCurrentDialog = dg;

		String message = "Completing submission...";

		switch (type) {
		case CanvasConstants.Process.SAVE_RESPONSES:
			message = "Saving submission...";
			break;
		case CanvasConstants.Process.SUBMISSION_REASSIGN:
			message = "Updating submission...";
			break;
		}
		dg.setMessage(message);

		return dg;
	}

	/**
	 * Searches the root form's sections in order for the sheet ID, ignoring case. If nothing
	 * matches, secIdx ends at the section count; for example, 3 sections give secIdx 3 and
	 * sheetIdx equal to the last section's sheet count.
	 */
	public void launchTOCSheet(String sheetID) {
		Form form = AppEnvironment.getInstance().getRootForm();
		int secIdx = 0;
		int sheetIdx = 0;

		boolean found = false;
		for (Section sec : form.getSections()) {
			sheetIdx = 0;
			for (Sheet sheet : sec.getSheets()) {
				if (sheet.getSheetID().equalsIgnoreCase(sheetID)) {
					found = true;
					break;
				}
				++sheetIdx;
			}
			if (found)
				break;
			++secIdx;
		}
		Logger.logDebug("Setting section and sheet index from TOC click.", TAG_NAME);
		Logger.logDebug("Setting section index: " + String.valueOf(secIdx), TAG_NAME);
		Logger.logDebug("Setting sheet index: " + String.valueOf(sheetIdx), TAG_NAME);
		// This block only logs indexes that are out of range; any exception it raises is
		// swallowed.
		try {
			if (form.getSections().size() <= secIdx) {
				Logger.logAlways("Error with section index: " + String.valueOf(secIdx), TAG_NAME);
				Logger.logAlways("Setting sheet index: " + String.valueOf(sheetIdx), TAG_NAME);
			} else if (form.getSections().get(secIdx).getSheets().size() <= sheetIdx) {
				Logger.logAlways("Setting section index: " + String.valueOf(secIdx), TAG_NAME);
				Logger.logAlways("Error with sheet index: " + String.valueOf(sheetIdx), TAG_NAME);
			}
		} catch (Exception e) {
		}
		// No sheet has that ID (e.g. sheet 1, which toolkit apps lack): the current sheet is reshown.
		if (!found) {
			showSheet(form);
			return;
		}

		Sheet currentSheet = form.getSections().get(secIdx).getSheets().get(sheetIdx);
		// Display conditions for a contents jump are checked with key 0. If they fail, the cursor
		// stays put and OK reshows the current sheet.
		if (!currentSheet.getDisplaySheet(0, ResponseManager.getCurrentResponse())) {
			EvriBexDialogHelper.showMessage(this, "Conditions Not Met", "Conditions are not met for this screen.", "OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							showSheet(form);
						}
					});

			return;
		}

		// The cursor moves only after the target passes its display check.
		AppEnvironment.getInstance().getCurrentStackItem().setSectionIndex(secIdx);
		AppEnvironment.getInstance().getCurrentStackItem().setSheetIndex(sheetIdx);
		showSheet(form);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled here, and the method returns false in every case.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Logger.logDebug("onBackPressed", TAG_NAME);

			// With nothing on the stack, back cancels and finishes at once.
			if (AppEnvironment.getInstance().getStackSize() == 0) {
				AppEnvironment.getInstance().removeAllFromFormList();
				setResult(Activity.RESULT_CANCELED);
				AppEnvironment.getInstance()._isEditingExistingSubmission = false;
				AppEnvironment.getInstance()._isEditingExistingSubmissionAsNew = false;
				finish();
				return false;
			}

			final Activity context = this;
			// A confirmation is shown only when the root form shows a menu; otherwise nothing else
			// happens here.
			if (AppEnvironment.getInstance().getRootForm().getShowMenu() == 1) {
				EvriBexDialogHelper.displayBackMessage(context, onCancelCB, true);
			}

		}
		return false;
	}

	/**
	 * Confirming the back dialog runs the same cleanup as the empty-stack case and finishes with
	 * RESULT_CANCELED.
	 */
	private final DialogInterface.OnClickListener onCancelCB = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {

			AppEnvironment.getInstance().removeAllFromFormList();
			setResult(Activity.RESULT_CANCELED);
			AppEnvironment.getInstance()._isEditingExistingSubmission = false;
			AppEnvironment.getInstance()._isEditingExistingSubmissionAsNew = false;
			finish();
		}
	};

	@Override
	public void onSaveInstanceState(Bundle b) {
		Logger.logDebug("onSaveInstanceState", TAG_NAME);
		// The environment is written into the bundle so that onCreate's restoreEnvironment can
		// rebuild the stack after recreation.
		AppEnvironment.saveEnvironment(b);
		super.onSaveInstanceState(b);
	}
}
