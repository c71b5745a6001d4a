/*
 * Builds the last screen of a submission inside the sheet layout. On it the user picks a
 * department, a handoff recipient, email recipients and the sync and PDF switches, and closeSheet
 * writes those choices onto the current response from ResponseManager. onCreate computes
 * willHandOff before any init method, because that flag decides whether the handoff dropdown or
 * the email rows are shown. initCompletionView must run before initEmailOptions, which adds tokens
 * to that view. closeSheet reads the spinners and tokens back and sets a result code for the
 * caller.
 */
package com.evribex.view.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.app.ActivityCompat;

import com.evribex.R;
import com.evribex.helper.MoreHelper;
import com.evribex.helper.UIHelper;
import com.evribex.model.AppEnvironment;
import com.evribex.model.Contact;
import com.evribex.model.Department;
import com.evribex.model.Entry;
import com.evribex.model.HandOffEmail;
import com.evribex.model.Response;
import com.evribex.model.ResponseData;
import com.evribex.model.Section;
import com.evribex.model.Sheet;
import com.evribex.presenter.CustomOptionsSpinner;
import com.evribex.presenter.VisibilityController;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.CanvasMetrics;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.FileBasedDB;
import com.evribex.utils.EvriBexTextStyles;
import com.evribex.utils.IndexedDataValue;
import com.evribex.utils.Logger;
import com.evribex.utils.ResponseManager;
import com.tokenautocomplete.TokenCompleteTextView;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import com.evribex.CanvasConstants;

public class SubmissionCompletionActivity extends DisplaySheetActivity implements TokenCompleteTextView.TokenListener{

	private static final String TAG = "SubmissionCompletionActivity";

	/**
	 * Token field holding the recipient chips; adding and removing tokens calls back into
	 * onTokenAdded and onTokenRemoved because this activity is registered as its TokenListener.
	 */
	ContactsCompletionView completionView;
	/**
	 * Suggestions for the completion view adapter. It stays null until contacts are read or the
	 * permission answer arrives, and it becomes an empty array when permission is denied.
	 */
	Contact[] people;

	View emailMeView;

	View pdfSwitchView;

	ContactsAdapter adapter = null;

	/**
	 * Filled only when willHandOff is true. Its order matches the handoff spinner items, so
	 * completeHandoff can use the spinner position as an index into it.
	 */
	List<HandOffEmail> handoffList = null;

	/**
	 * Computed once in onCreate. It hides the email rows and sends closeSheet down the handoff
	 * path.
	 */
	boolean willHandOff=false;

	/**
	 * Taken from the launching intent's extras, defaulting to 0. It is used to load the handoff
	 * emails and state name, and it is stored on the response when the handoff completes.
	 */
	long handOffID;

	@Override
	SHEET getSheetType() {
		return SHEET.SIMPLE;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//restore the environment when the activity is recreated
		if (savedInstanceState != null)
			AppEnvironment.restoreEnvironment(savedInstanceState);


		// A root form showMenu value above zero selects the layout that has a table of contents.
		boolean showMenu = AppEnvironment.getInstance().getRootForm().getShowMenu() > 0;

		int layoutID = showMenu ? R.layout.display_sheet_with_toc : R.layout.display_sheet;
		setContentView(layoutID);
		showHideListNavigation();

		// Must be set before initHandoffDropdown and initEmailOptions run, since both branch on
		// it.
		willHandOff = willHandoff();
		handOffID = getIntent().getExtras().getLong("handoff",0);
		initVars(savedInstanceState);

		LinearLayout fieldHolder = (LinearLayout) findViewById(R.id.fieldHolder);

		// The completion controls are inflated into the sheet's field holder, so the findViewById
		// calls below can resolve them.
		getLayoutInflater().inflate(R.layout.submission_completion_sheet, fieldHolder, true);

		isScreenLoaded = true;


		pdfSwitchView = findViewById(R.id.pdf);


		emailMeView = findViewById(R.id.email_me);
		Button finishButton = (Button) findViewById(R.id.finishButton);
		finishButton.setText("Submit");
		finishButton.setContentDescription("Submit");

		//Add people view.
		initCompletionView();

		// Each of these three init methods hides its own row and separator when its feature does
		// not apply to this submission.
		initDepartmentsDropdown();
		initHandoffDropdown();
		initEmailOptions();
		
		setOptionButtonText(R.id.review, "Review Submission");

		final SubmissionCompletionActivity activity = this;
		findViewById(R.id.review).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String,String> eventParams = new HashMap<String,String>();
				eventParams.put("FROM","Completion");
				CanvasMetrics.sendEventWithParameters("Submission_Review",eventParams);
				Intent submissionHistoryIntent = new Intent(activity, SubmissionReviewActivity.class);
				SubmissionCompletionActivity.this.startActivity(submissionHistoryIntent);
			}
		});

		// Toggling sync stores "Enable" or "Disable" and animates the PDF switch in or out,
		// because the PDF option depends on sync being on.
		CompoundButton.OnCheckedChangeListener syncChangeListener = new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppConfiguration.setSyncOnSubmit  (isChecked ? "Enable" : "Disable");
				setPDFOptionVisibility();
			}
		};
		View syncView = findViewById(R.id.email);
		((TextView) syncView.findViewById(R.id.label)).setText("Email Submission");
		// Tapping the email row moves focus into the token field and forces the soft keyboard
		// open.
		syncView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				completionView.requestFocusFromTouch();
				InputMethodManager lManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				lManager.showSoftInput(completionView, InputMethodManager.SHOW_FORCED);
			}
		});
		syncView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				completionView.performLongClick();
				return true;
			}
		});


		MoreHelper.initializeSettingSwitch(this, R.id.email_me, "EmailMeACopy", "Email me a copy");
		// When auto upload or auto restart is on, or the app setup flag equals "showed", the sync
		// and PDF rows are hidden. Otherwise both switches are bound to their settings and the PDF
		// row's starting visibility is set without animation.
		if (AppConfiguration.isSyncAutoUploadEnabled() || AppConfiguration.isAutoRestartEnabled() || AppConfiguration.getShowAppSetup().equals("showed")){
			findViewById(R.id.sync).setVisibility(View.GONE);
			findViewById(R.id.sync_separator).setVisibility(View.GONE);
			findViewById(R.id.pdf).setVisibility(View.GONE);
			findViewById(R.id.pdf_separator).setVisibility(View.GONE);
		}else {
			MoreHelper.initializeSettingSwitch(this, R.id.sync, "SyncOnSubmit", "Sync after tapping Submit", syncChangeListener);
			MoreHelper.initializeSettingSwitch(this, R.id.pdf, "PDFAfterSync", "Show PDF after sync");
			setPDFOptionVisibility(false);
		}
	}

	/**
	 * First merges the addresses found in the form into the response's email list, skipping any
	 * already present. Then it shows every stored address as a token whose name and email are the
	 * same string.
	 */
	private void loadEmailList() {
		for (String value:Response.getEmailsFromForm(ResponseManager.getCurrentResponse())){
			if (!ResponseManager.getCurrentResponse().getEmailAddresses().contains(value)){
				ResponseManager.getCurrentResponse().getEmailAddresses().add(value);
			}
		}

		for (String value:ResponseManager.getCurrentResponse().getEmailAddresses()){
			Contact emailContact = new Contact(value, value);
			completionView.addObject(emailContact);
		}
	}



	/**
	 * Reads contacts at once if READ_CONTACTS is already held. Otherwise it requests the
	 * permission and leaves building the adapter to onRequestPermissionsResult.
	 */
	private void tryReadContacts(){

		int permissionGranted = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);

		if (permissionGranted == PackageManager.PERMISSION_DENIED) {
			ActivityCompat.requestPermissions(this,  new String[]{ Manifest.permission.READ_CONTACTS}, CanvasConstants.PermissionRequest.READ_CONTACTS);
		}else{
			people = getContacts();
			initCompletionViewAdapter();
		}
	}

	private void  initCompletionView(){
		completionView = (ContactsCompletionView)findViewById(R.id.searchView);
		completionView.allowDuplicates(false);
		completionView.setTokenListener(this);
		// Comma, semicolon and space each end a token, so a typed address becomes a chip when one
		// of them is entered.
		completionView.setSplitChar(new char[]{',',';',' '});
	}

	private void initCompletionViewAdapter(){
		adapter = new ContactsAdapter(this, R.layout.contactadapter_item, people);
		completionView.setAdapter(adapter);
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Both outcomes below build the adapter, so the completion view gets one even when the
		// user refuses. Other request codes are ignored.
		CanvasMetrics.sendPermissionRequestMetric(requestCode, permissions, grantResults);
		switch (requestCode) {
			case CanvasConstants.PermissionRequest.READ_CONTACTS: {

				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					// permission was granted: load the contacts
					people = getContacts();

				} else {

					// permission denied: no contacts to suggest
					people = new Contact[0];

				}
				initCompletionViewAdapter();
				return;
			}
		}
	}

	public Contact[] getContacts() {
		ArrayList<Contact> phones = new ArrayList<Contact>();

		ContentResolver cr = getContentResolver();
		Cursor phone = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
				null, null, null);

		if (phone != null && phone.getCount() > 0) {
			int idIdx = phone.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID);
			int displayName = phone.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			int phoneNoIdx = phone.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1);
			while (phone.moveToNext()) {
				long id = phone.getLong(idIdx);
				String name = phone.getString(displayName);
				String phoneNo = phone.getString(phoneNoIdx);
				boolean hasRealName = name !=null && !name.equals(phoneNo) && !(name.equalsIgnoreCase("n/a"));

				Contact contact = new Contact(name, phoneNo, id);
				if (!TextUtils.isEmpty(phoneNo) && hasRealName && !phones.contains(contact))
					phones.add(new Contact(name, phoneNo, id));
			}

			phone.close();
		}

		return phones.toArray(new Contact[0]);
	}

	/**
	 * With no handoff candidates the spinner shows a single "Unassigned" item while handoffList
	 * stays empty; completeHandoff checks for that empty list before indexing. With fewer than two
	 * items the spinner is disabled, since there is nothing to choose. The handoff's state name
	 * becomes the default text, and any failure looking it up leaves it empty.
	 */
	public void initHandoffDropdown()
	{
		if (willHandOff)
		{
			handoffList = getHandoffList();
			final int numHandoffs = handoffList.size();
			String[] handoffNameList;
			if (numHandoffs == 0)
			{
				handoffNameList = new String[] {"Unassigned"};
			}
			else 
			{
				handoffNameList = new String[numHandoffs];
				for (int i = 0; i < numHandoffs; i++)
				{
					handoffNameList[i] = getDisplayText(handoffList.get(i));
				}
			}
			
			if (numHandoffs < 2){
				findViewById(R.id.handoff).setEnabled(false);
			}

			String handoffName = "";
			try {
				handoffName = FileBasedDB.getDB().getHandOff(handOffID).state_name;
			}catch (Exception ex){

			}

			setMultiOptionText(R.id.handoff, handoffName, handoffNameList);
			((TextView) findViewById(R.id.pageTitle)).setText("Handoff Submission");
		}else {
			findViewById(R.id.handoff).setVisibility(View.GONE);
			findViewById(R.id.handoff_separator).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Lists department names in form order. It preselects the one whose id matches the response's
	 * department id, compared ignoring case, and selects index 0 when none match. closeSheet
	 * relies on spinner positions mapping one to one onto departmentVector.
	 */
	public void initDepartmentsDropdown()
	{
		if (showDepartment())
		{
			ArrayList<String> departmentsArray = new ArrayList<>();
			int i = 0;
			int defaultDepartmentIndex = 0;			
			
			for (Department department : form.departmentVector)
			{
				departmentsArray.add(department._name);
				if (department._id.equalsIgnoreCase(ResponseManager.getCurrentResponse().getDepartmentID())) defaultDepartmentIndex = i;
				i++;
			}


			setMultiOptionText(R.id.departments, "Assign Department", departmentsArray.toArray(new String[]{}));
			((AppCompatSpinner) findViewById(R.id.departments)).setSelection(defaultDepartmentIndex);
		}else {
			findViewById(R.id.departments).setVisibility(View.GONE);
			findViewById(R.id.dept_separator).setVisibility(View.GONE);
		}
	}

	/**
	 * Email option 1 hides only the recipient field and keeps "Email me a copy". Option 2 shows
	 * both and loads contacts and stored addresses. Any other value, or a handoff, hides both
	 * rows.
	 */
	void initEmailOptions() {
		if (willHandOff) {
			findViewById(R.id.email).setVisibility(View.GONE);
			findViewById(R.id.email_me).setVisibility(View.GONE);
			findViewById(R.id.email_separator).setVisibility(View.GONE);
			return;
		}

		switch (form.getEmailOption()) {
			case 1:

				findViewById(R.id.email).setVisibility(View.GONE);
				findViewById(R.id.email_separator).setVisibility(View.GONE);
				break;

			case 2:
				tryReadContacts();
				loadEmailList();
				break;

			default:
				findViewById(R.id.email).setVisibility(View.GONE);
				findViewById(R.id.email_me).setVisibility(View.GONE);
				findViewById(R.id.email_separator).setVisibility(View.GONE);
				break;
		}

	}

	/**
	 * Animated form, used when the sync switch is toggled.
	 */
	void setPDFOptionVisibility() {
		setPDFOptionVisibility(true);
	}

	/**
	 * Last computed PDF switch visibility; closeSheet copies it into the configuration so the PDF
	 * can be offered after sync.
	 */
	private boolean syncAfterPDFVisible = false;

	//Check for forms which are not viewable
	void setPDFOptionVisibility(boolean visibleAnimation) {

		// The PDF switch is shown only when sync on submit is "Enable" or "true" (in any case),
		// the form is viewable and auto restart is off.
		String syncOnSubmit = AppConfiguration.getSyncOnSubmit();
		syncAfterPDFVisible = syncOnSubmit.equalsIgnoreCase("Enable") || syncOnSubmit.equalsIgnoreCase("true");
		syncAfterPDFVisible = syncAfterPDFVisible && form.getViewable() && !AppConfiguration.isAutoRestartEnabled();

		if(visibleAnimation){
			VisibilityController.doSlideTransition(pdfSwitchView, syncAfterPDFVisible&&form.getViewable());
		}else{
			pdfSwitchView.setVisibility(syncAfterPDFVisible ? View.VISIBLE : View.GONE);
		}
	}

	public static String getDisplayText(HandOffEmail handOffEmail)
	{
		String displayText;
		if (handOffEmail.displayName != null && handOffEmail.displayName.length() > 0)
		{
			displayText = String.format("%s\n< %s >", handOffEmail.displayName,handOffEmail.emailAddr);
		}else {
			displayText = handOffEmail.emailAddr;
		}
		return displayText; 
	}

	/**
	 * Copies the sample's other fields and puts in the new address; an address that fails
	 * validation is dropped without notice.
	 */
	void addNewEmail(List<HandOffEmail> emails, HandOffEmail sample, String newEmail){
		if (CanvasUtils.validateEmailAddress(newEmail)){

            HandOffEmail newHandoffEmail = new HandOffEmail(sample);
            newHandoffEmail.emailAddr = newEmail;
			emails.add(newHandoffEmail);
		}
	}

	/**
	 * Starts from the stored handoff emails. Each one tied to an entry (entryID above zero) also
	 * contributes addresses taken from the current response's answer to that entry, one per value
	 * for value-list entries, each copying the stored email's other fields. These derived emails
	 * are appended after the stored ones, and then every email with an empty address is removed.
	 */
	private List<HandOffEmail> getHandoffList() {
		FileBasedDB fileBasedDB = FileBasedDB.getDB();
		List<HandOffEmail> emails = fileBasedDB.getEmails(handOffID);

		List<HandOffEmail> additionalEmails = new ArrayList<>();

		for (HandOffEmail email : emails){
			if (email.entryID > 0){
				ResponseData responseData = ResponseManager.getCurrentResponse().getResponseForEntry(email.entryID, 0);
				if (responseData != null){
					Entry entry = responseData.getEntry();
					// list entries can hold several addresses
					if (entry.getEntryType() == Entry.Type.VALUE_LIST){
						for (IndexedDataValue val : entry.getValueListValues(getResponse(), responseData)){
							addNewEmail(additionalEmails, email, val.getValue());
						}
					}else{
						addNewEmail(additionalEmails, email, responseData.getEntryValue());
					}
				}
			}
		}
		emails.addAll(additionalEmails);
		for (Iterator<HandOffEmail> it = emails.iterator();it.hasNext();){
            HandOffEmail email=it.next();
            if (TextUtils.isEmpty(email.emailAddr)) it.remove();
        }

		return emails;
	}
	
	private boolean showDepartment()
	{
		// A handoff id above zero on the response means the department is fixed per submission, so
		// no choice is offered.
		boolean perSubmission = ResponseManager.getCurrentResponse().getHandoffId(false) != null && ResponseManager.getCurrentResponse().getHandoffId(false)>0;
		
		return !perSubmission && form.hasDepartments() && form.departmentVector.size() > 1 && !AppEnvironment.getInstance()._isEditingExistingSubmission;
	}

	private void setOptionButtonText(int resourceID, String text) {

		TextView btn = ((TextView) findViewById(resourceID));
		btn.setText(text);
	}

	/**
	 * Binds the options through CustomOptionsSpinner. On each selection it restyles the inner text
	 * view, found as the second child of the spinner's first child; a failed lookup is ignored.
	 */
	private void setMultiOptionText(int resourceID, final String defaultText, String[] optionValues) {
		AppCompatSpinner btn = ((AppCompatSpinner) findViewById(resourceID));
		btn.setAdapter(new CustomOptionsSpinner(getApplicationContext(),  this, R.layout.spinner_item, optionValues, defaultText, true));

		btn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){


			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				try {
					ViewGroup spinnerParent = (ViewGroup) parent.getChildAt(0);
					TextView spinnerInner = (TextView)spinnerParent.getChildAt(1);
					EvriBexTextStyles.applyTextStyleBody(spinnerInner);
				}catch (Exception ex){

				}
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}



	@Override
	protected void ensureUpdatesOnSheetClose(){
		//NOOP for completion screen
	}

	@Override
	public void closeSheet() {
		UIHelper.showHideKeyboard(this, false);

		// A saved description starting with "***" counts as empty and is cleared.
		boolean completionEmpty = ResponseManager.getCurrentResponse().getSaveDescription().startsWith("***");
		if (completionEmpty) {
			ResponseManager.getCurrentResponse().setDescription("");
		}

		// Store the chosen department, or fall back to the first one
		if (form.departmentVector.size() > 1 && showDepartment()) {
			AppCompatSpinner departmentList = (AppCompatSpinner) findViewById(R.id.departments);
			// The spinner position indexes departmentVector directly, because
			// initDepartmentsDropdown listed the names in that same order.
			ResponseManager.getCurrentResponse().setDepartmentID(form.departmentVector.get(departmentList.getSelectedItemPosition())._id);
		} else {
			// With no choice shown, the first department fills an empty department id. An empty
			// departmentVector throws here, and the exception is only logged.
			try{
				if (TextUtils.isEmpty(ResponseManager.getCurrentResponse().getDepartmentID())){
					ResponseManager.getCurrentResponse().setDepartmentID(form.departmentVector.get(0)._id);
				}
			}catch (Exception ex){
				Logger.logException(ex);
			}
		}

		// The handoff path stores the recipient and returns HANDOFF. The other path logs the
		// completion, stores the email recipients and returns NEXT_SHEET.
		if (willHandOff) {
			completeHandoff();
			setResult(CanvasConstants.Result.HANDOFF);

			//these are here to provide pdf option when asynced after Handoff
			if(AppConfiguration.isSyncOnCompletionEnabled() && AppConfiguration.isPDFAfterSyncEnabled()) {
				// Saves the PDF visibility and the response GUID so the PDF can be offered after
				// the asynchronous sync. The non-handoff path below also requires auto restart to
				// be off.
				AppConfiguration.setPDFAfterSyncVisible(syncAfterPDFVisible);
				AppConfiguration.setPDFAfterSyncGUID(ResponseManager.getCurrentResponse().getGUID());
			}
		} else {
			logSubmissionCompleted();
			setEmailRecipients();
			setResult(CanvasConstants.Result.NEXT_SHEET);

			//these are here to provide pdf option when asynced
			if(AppConfiguration.isSyncOnCompletionEnabled() && AppConfiguration.isPDFAfterSyncEnabled() && !AppConfiguration.isAutoRestartEnabled()) {
				AppConfiguration.setPDFAfterSyncVisible(syncAfterPDFVisible);
				AppConfiguration.setPDFAfterSyncGUID(ResponseManager.getCurrentResponse().getGUID());
			}
		}

		// Saves the configuration before finishing, so the PDF flags stored above are kept.
		AppConfiguration.saveConfigNoReload();
		finish();
	}


	/**
	 * Show_PDF and Receive_Copy are sent only when their switches are visible, so hidden options
	 * are not reported. Sync is always sent, and the timestamp is in seconds.
	 */
	private void logSubmissionCompleted(){

		String autosync = AppConfiguration.getSyncOnSubmit();
		String pdf = AppConfiguration.getPDFAfterSync();
		String email_options = AppConfiguration.getEmailMe();

		boolean sync = autosync.equalsIgnoreCase("Enable") || autosync.equalsIgnoreCase("true");
		boolean showPDF = pdf.equalsIgnoreCase("Enable") || pdf.equalsIgnoreCase("true");
		boolean receiveEmailCopy = email_options.equalsIgnoreCase("Enable") || email_options.equalsIgnoreCase("true");

		HashMap<String,String> eventParams = new HashMap<String,String>();

		if (pdfSwitchView.getVisibility() == View.VISIBLE) {
			eventParams.put("Show_PDF", showPDF ? "YES" : "NO");
		}

		if (emailMeView.getVisibility() == View.VISIBLE) {
			eventParams.put("Receive_Copy", receiveEmailCopy ? "YES" : "NO");
		}

		eventParams.put("Sync", sync ? "YES" : "NO");
		eventParams.put("Timestamp", String.valueOf(System.currentTimeMillis()/1000));
		eventParams.put("SubmissionGUID", ResponseManager.getCurrentResponse().getGUID());
		eventParams.put("CompanyName", AppConfiguration.getCompanyName());
		CanvasMetrics.sendEventWithParameters("Submission_Completed", eventParams);
		CanvasMetrics.sendEvent("AppsList_ReturnAfterSubmission");

	}
	
	/**
	 * Rebuilds the response's address list from scratch. It clears the list and returns early for
	 * options other than 1 or 2. It then adds each valid token email and any valid leftover typed
	 * text with spaces and commas removed. If none of these equals the username (ignoring case)
	 * and "Email me" is "TRUE" or "Enable", the username is appended once.
	 */
	public void setEmailRecipients()
	{
		if (willHandOff) return;

		ResponseManager.getCurrentResponse().getEmailAddresses().clear();

		switch (form.getEmailOption())
		{
			case 1:
			case 2:
				break;

			default:
				return;
		}

		boolean emailMeSet = false;

		for (Contact token : completionView.getObjects()){
			String email = token.getEmail();
			if (CanvasUtils.validateEmailAddress(email)) {
				ResponseManager.getCurrentResponse().getEmailAddresses().add(email);
				if (email.equalsIgnoreCase(AppConfiguration.getUsername())) emailMeSet = true;
			}
		}

		String rawEmail = completionView.getText().toString();
		rawEmail = rawEmail.replace(" ","").replace(",","");
		if (CanvasUtils.validateEmailAddress(rawEmail)) {
			ResponseManager.getCurrentResponse().getEmailAddresses().add(rawEmail);
			if (rawEmail.equalsIgnoreCase(AppConfiguration.getUsername())) emailMeSet = true;
		}

		if (!emailMeSet){
			String autosync = AppConfiguration.getEmailMe();
			boolean email_options = autosync.equalsIgnoreCase("TRUE") || autosync.equalsIgnoreCase("Enable");
			if (email_options){
				ResponseManager.getCurrentResponse().getEmailAddresses().add(AppConfiguration.getUsername());
			}
		}
	}
	
	private void completeHandoff()
	{
		if(handoffList.isEmpty())
		{
			ResponseManager.getCurrentResponse().setHandOffEmail("");
		}
		else
		{
			AppCompatSpinner handOptions = (AppCompatSpinner)findViewById(R.id.handoff);
			// The spinner position indexes handoffList directly, because the spinner items were
			// built from this list in the same order.
			HandOffEmail selected = handoffList.get(handOptions.getSelectedItemPosition());

			ResponseManager.getCurrentResponse().setHandOffEmail(selected.emailAddr);
			ResponseManager.getCurrentResponse().setHandOffUserID(selected.userID);

			CanvasMetrics.sendEventWithParameters("Submission_Handoff_Submitted",
					CanvasUtils.createAndGetSubmissionParams());
			CanvasMetrics.sendEvent("AppsList_ReturnAfterSubmission");

		}
		// Runs whether or not a recipient exists: it records the handoff id and clears the
		// rejected flag.
		ResponseManager.getCurrentResponse().setHandoffId(handOffID,true);
		ResponseManager.getCurrentResponse().setHandOffRejected(false);
	}
	
	/**
	 * A handoff happens only when workflows are enabled, the response has a positive workflow id,
	 * and the database returns a next state of at least 0. That lookup uses the workflow, the
	 * current sheet's id and the response's handoff position, which is -1 when the response has no
	 * handoff id. A missing database file gives false.
	 */
	private boolean willHandoff()
	{
		if (!AppConfiguration.getWorkflowEnabled()) return false;
		Long workflowid = ResponseManager.getCurrentResponse().getWorkFlowId();		
		if (workflowid == null || workflowid <= 0 ) return false;		

		int handoffid = -1;
		Long currentID = ResponseManager.getCurrentResponse().getHandoffId(false);
		
		try {
			if (currentID != null) handoffid = FileBasedDB.getDB().getHandoffPosition(currentID);

			Sheet sheet = form.getSections().elementAt(env.getCurrentStackItem().getSectionIndex()).getSheets().elementAt(env.getCurrentStackItem().getSheetIndex());

			long nextState = FileBasedDB.getDB().getIfHandoffPoint(workflowid, sheet.getSheetID(), handoffid);
		
			return (nextState >= 0);		
		} catch (FileNotFoundException e) {
			Logger.logAndPrintStackTrace(e, TAG);
			return false;
		}
		
	}

	/**
	 * A token with an invalid email is removed and a toast is shown. For a valid one, the stored
	 * addresses are re-added as tokens, and Contact_Added is sent only when contactID is above
	 * zero.
	 */
	@Override
	public void onTokenAdded(Object token) {
		Contact contact = (Contact)token;
		if (!CanvasUtils.validateEmailAddress(contact.getEmail()))
		{
			Toast.makeText(this,"Invalid email",Toast.LENGTH_LONG).show();
			completionView.removeObject(contact);
		}
		else
		{
			for (String value:ResponseManager.getCurrentResponse().getEmailAddresses()){
				Contact emailContact = new Contact(value, value);
				completionView.addObject(emailContact);
			}

			if(contact.contactID > 0)
			{
				CanvasMetrics.sendEventWithParameters("Contact_Added", null);
			}
		}
	}

	@Override
	public void onTokenRemoved(Object token) {
		Contact contact = (Contact)token;
		// Removing a chip also drops its address from the response's list.
		ResponseManager.getCurrentResponse().getEmailAddresses().remove(contact.getEmail());
	}

}
