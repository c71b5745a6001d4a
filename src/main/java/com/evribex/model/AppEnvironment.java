/*
 * Holds the app's process-wide state in one lazily created, serializable instance: the stack of
 * forms being filled in, key/value settings, remembered values, launcher data, sync queues,
 * content-file position and response file names. Activities push and pop FormStackItem entries as
 * the user moves into sub-forms, and other code reads the top, previous or root entry.
 * saveEnvironment writes the whole instance into an Android Bundle with a timestamp.
 * restoreEnvironment swaps it back in only when that timestamp is not older than the live one.
 * Transient fields (toolkits, the follow-up response, each stack item's Form) are not serialized
 * and are rebuilt on demand after a restore.
 */
package com.evribex.model;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.evribex.CanvasApplication;
import com.evribex.CanvasConstants;
import com.evribex.helper.DataStoreHelper;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.CanvasMetrics;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.FileBasedDB;
import com.evribex.utils.FormManager;
import com.evribex.utils.Logger;
import com.evribex.utils.ResponseManager;
import com.evribex.view.activity.FormManagerActivity;
import com.evribex.view.fragment.ProcessDialogFragment;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

// A singleton class for storing application environment values like:
// -current form stack
// -current content file index
public class AppEnvironment implements Serializable {

	private static final String TAG_NAME = "AppEnvironment";
	
	public int AppIsRunning = 0;
	public int introDisplayed = 0;
	
	private boolean externalLaunch	= false;
	private transient ArrayList<Toolkit> toolkits = null;
	private transient HashMap<String,String> toolkitForms = null;
	public Vector<ImageErrorPOJO> imageErrors = new Vector<ImageErrorPOJO>();
	public Vector<ResponseData> m_visitedHiddenGPSFields = new Vector<ResponseData>();

	private long paymentAuthorizedFormID = 0;
	
	private transient Response followUpResponse = null;
	/**
	 * Kept alongside the transient followUpResponse so that, after deserialization,
	 * getFollowUpResponse can find the response again by its GUID.
	 */
	private String followUpResponseGUID = "";
	
	public boolean _isEditingExistingSubmission = false;
	public boolean _isEditingExistingSubmissionAsNew = false;
	
	/**
	 * Starts at the epoch, so in a freshly created environment any save date found in a Bundle is
	 * newer and the restore goes ahead.
	 */
	private Date m_dtSaveDate = new Date(0);

	// App directory
	private String m_strAppDir = "";

	private PaymentIntegration paymentIntegration = null;
	
	private Vector<FormStackItem> currentFormStack = new Vector<FormStackItem>();
	private Vector<GenericKeyValue> m_vSettings = new Vector<GenericKeyValue>();
	private Hashtable<String,String> m_htRemembers = new Hashtable<String,String>();
	//User Data from Launcher
	private Hashtable<String,String> m_htLauncherData = new Hashtable<String,String>();

	private Hashtable<String,String> m_htLastValues = new Hashtable<String,String>();

	
	private int m_iContentFileIndex = 0;
	private Vector<String> m_vContentSourceFiles = new Vector<String>();
	
	private ArrayList<String> listNewSyncItems = new ArrayList<String>();
	private ArrayList<String> listRmvSyncItems = new ArrayList<String>();

	// save the response file information
	private String _responseFileName = "";
	private String _responseAutoSaveFileName = "";
	
	//static instance of itself
	private static AppEnvironment singleton;
	public String currentFolderName;
	private int m_iAppState;
	
	private boolean setupNotifications = false;

	// A private Constructor prevents any other class from instantiating.
	private AppEnvironment() {
	}

    public void setPaymentAuthorizedFormID(long formID)
    {
        paymentAuthorizedFormID = formID;
    }

    public long getPaymentAuthorizedFormID()
    {
        return paymentAuthorizedFormID;
    }

	public boolean getExternalLaunch() {
		return externalLaunch;
	}

	public void setExternalLaunch(boolean externalLaunch) {
		this.externalLaunch = externalLaunch;
	}

	/**
	 * Stores both the object and its GUID, because the object is lost on serialization while the
	 * GUID survives. The response must not be null, since its GUID is read first.
	 */
	public static void setFollowUpResponse(Response response) {
		AppEnvironment inst = AppEnvironment.getInstance();
		inst.followUpResponseGUID = response.getGUID();
		inst.followUpResponse = response;
	}

	public static Response getFollowUpResponse() {
		AppEnvironment inst = AppEnvironment.getInstance();
		// Rebuilds the cached response only when it has been dropped but a GUID is known. It
		// searches the current response's own follow-ups first, then the follow-ups attached to
		// each of its ResponseData entries, matching GUIDs case-insensitively. If nothing matches,
		// null is returned. A current response must be set whenever this branch runs.
		if (inst.followUpResponse == null && !CanvasUtils.isEmpty(inst.followUpResponseGUID)) {
			for (FollowUp followUp : ResponseManager.getCurrentResponse().getFollowUps()) {
				if (followUp.getResponseGUID().equalsIgnoreCase(inst.followUpResponseGUID)) {
					inst.followUpResponse = followUp.getResponse();
					break;
				}
			}

			if (inst.followUpResponse == null) {
				for (ResponseData res : ResponseManager.getCurrentResponse().getAllResponses()) {
					for (FollowUp followUp : res.getFollowUps()) {
						if (followUp.getResponseGUID().equalsIgnoreCase(inst.followUpResponseGUID)) {
							inst.followUpResponse = followUp.getResponse();
							break;
						}
					}
				}
			}
		}
		return inst.followUpResponse;
	}

	// The singleton environment access methods
	static public synchronized AppEnvironment getInstance() {
		// Synchronized so that two threads cannot each create an instance on first access.
		if (singleton == null) {
			singleton = new AppEnvironment();
			Logger.logDebug("Creating New Environment", TAG_NAME);
		}
		return singleton;
	}

	/**
	 * Replaces the instance wholesale; restoreEnvironment passes the deserialized copy here.
	 * References obtained earlier still point to the old object.
	 */
	static public synchronized void setInstance(AppEnvironment environment) {

		Logger.logDebug("setInstance", TAG_NAME);
		singleton = environment;
		
	}

	// Environment save and restore
	static public void restoreEnvironment(Bundle savedInstanceState) {

		// Nothing happens unless the Bundle carries an "Environment" entry.
		boolean shouldRestore = savedInstanceState != null
				&& savedInstanceState.containsKey("Environment");
		if (shouldRestore) {
			Logger.logInfo("onSaveInstanceState current - "
					+ getInstance().getSaveDate().getTime(), TAG_NAME);

			if (savedInstanceState.containsKey("EnvironmentSaveDate")) {
				Logger.logInfo("onSaveInstanceState saved - "
						+ getInstance().getSaveDate().getTime(), TAG_NAME);
				// make sure this is newer than what we have now
				long restoredEnvironmentSaveDate = savedInstanceState
						.getLong("EnvironmentSaveDate");
				// An older Bundle date means the live state is newer, so the live state is kept.
				// Example: live 0 and saved 4000 restores, while live 5000 and saved 4000 returns
				// without change.
				if (restoredEnvironmentSaveDate < getInstance().getSaveDate()
						.getTime())
					return;
			}

			AppEnvironment restoredAppEnvironment = (AppEnvironment) savedInstanceState
					.getSerializable("Environment");
			setInstance(restoredAppEnvironment);

			// Lists live in AppLists, not in this object. When the list database is empty but a
			// form is on the stack, lists are reloaded for the root form's ID; any errors are
			// logged, not thrown.
			if (AppLists.getListDB().size() == 0
					&& AppEnvironment.getInstance().getStackSize() > 0) {
				String errors = ProcessDialogFragment
						.loadLists(AppEnvironment.getInstance()
								.getRootForm().getFormID());
				if (!TextUtils.isEmpty(errors)) {
					Logger.logError(
							"onRestoreInstanceState - Restoring Lists:" + errors,
							TAG_NAME);
				}
			}
		}
	}

	// Environment save method
	static public void saveEnvironment(Bundle outState) {
		saveEnvironment(outState, true);
	}

	/**
	 * Auto-saves the current response first, except when forceAutoSave is false, no response is
	 * open, or the response is scheduled for future dispatch.
	 */
	static public void saveEnvironment(Bundle outState, boolean forceAutoSave) {
		if (forceAutoSave && ResponseManager.getCurrentResponse() != null
				&& !Response.isFutureDispatch(ResponseManager.getCurrentResponse().getScheduledAt())) {
			ResponseManager.getCurrentResponse().saveAutoSaveFile();
		}

		Logger.logInfo("onSaveInstanceState current - "
				+ getInstance().getSaveDate().getTime(), TAG_NAME);

		// Capture the save date/time of Environment
		getInstance().setSaveDate(new Date());

		Logger.logInfo("onSaveInstanceState new - "
				+ getInstance().getSaveDate().getTime(), TAG_NAME);

		outState.putLong("EnvironmentSaveDate", getInstance().getSaveDate()
				.getTime());
		outState.putSerializable("Environment", getInstance());
	}

	public void setSaveDate(Date saveDate) {
		m_dtSaveDate = saveDate;
	}

	public Date getSaveDate() {
		return m_dtSaveDate;
	}

	public void setAppDirectory(String path) {
		m_strAppDir = path;
	}

	public String getAppDirectory() {
		return m_strAppDir;
	}

	/**
	 * Lives under the app's private files directory; remembers and cached list and form files are
	 * kept here.
	 */
	public String getConcealedDirectory() {
		return new File(CanvasApplication.
				getContext().getFilesDir(),"concealed").getAbsolutePath();
    }

	public static String getTempImageDirectory() {
		return new File(CanvasApplication.
				getContext().getFilesDir(),"tmpImg").getAbsolutePath();
	}

    public static String getImageDirectory()
    {
        // Creates the public Pictures directory and then the EvriBex folder inside it when
        // missing, parent first, since mkdir makes only one level.
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "EvriBex");
        if (!f.exists()) {
            File d = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!d.exists()) {
                d.mkdir();
            }

            if (!f.exists()) {
                f.mkdir();
            }
        }

        return f.getAbsolutePath();
    }

	public String getOLDExternalStorageDirectory()
	{
		return new File(Environment.getExternalStorageDirectory().getAbsolutePath() , "canvas").getAbsolutePath();
	}

	public void setAppState(int state) {
		m_iAppState = state;
	}
	
	public int getAppState() {
		return m_iAppState;
	}
	
	public void setPaymentIntegration(PaymentIntegration paymentIntegration) {
		this.paymentIntegration = paymentIntegration;
	}
	
	public PaymentIntegration getPaymentIntegration() {
		return paymentIntegration;
	}
	
	/**
	 * When the stored user ID differs from the new one (ignoring case), the previous user's
	 * remembered values are cleared. Only then are the new user's details copied into
	 * AppConfiguration, reported to metrics and Crashlytics, and saved.
	 */
	public void setUser(UserResponse response) {
		if (!AppConfiguration.getUserID().equalsIgnoreCase(response.getUserID())) {
			AppEnvironment.getInstance().clearRemembers();
		}
		AppConfiguration.setUserID(response._userID);
		AppConfiguration.setUserFirstName(response._firstName);
		AppConfiguration.setUserLastName(response._lastName);
		AppConfiguration.setCompanyName(response._company);
		AppConfiguration.setCompanyId(response.getCompanyID());
		AppConfiguration.setSendLogsType(response.getSendLogsType(), response.getSendLogsID());

		CanvasMetrics.setUser(response._userID, AppConfiguration.getServerDomain());

        FirebaseCrashlytics.getInstance().setCustomKey("Company:", response._company);

		AppConfiguration.saveConfiguration(null);
	}

	// Toolkits
	static public boolean getToolKitsEnabled() {
		// The first call may load toolkits from storage through getToolKits.
		int tk = getToolKitCount();
		return (tk > 0);
	}
	
	static public int getToolKitCount() {
		ArrayList<Toolkit> toolkits = getToolKits();

		return toolkits.size();
	}
	
	static public ArrayList<Toolkit> getToolKits() {
		// Loads toolkits once and builds toolkitForms as a lookup of every form ID they contain.
		// clearToolkits nulls only the list, so the next call here rebuilds both.
		if (AppEnvironment.getInstance().toolkits == null) {
			AppEnvironment.getInstance().toolkits = Toolkit.loadToolkits();
			AppEnvironment.getInstance().toolkitForms = new HashMap<String,String>();
			for (Toolkit toolkit : AppEnvironment.getInstance().toolkits) {
				for (String formID : toolkit.getForms()) {
					AppEnvironment.getInstance().toolkitForms.put(formID, formID);
				}
			}
		}
		return AppEnvironment.getInstance().toolkits;
	}
	
	static public void clearToolkits() {
		AppEnvironment.getInstance().toolkits = null;		
	}
	
	static public boolean isToolkitForm(FormBase form) {

		// do not include follow ups in this category
		if (form.getFormID().equalsIgnoreCase(AppConfiguration.getFollowUpFormID())
				|| (FormManager.FollowUpAppExists() && form
						.getParentFormID().equalsIgnoreCase(
								FormManager.FollowUpApp().getParentFormID()))) {
			return ResponseManager.getCurrentResponse() == null
					|| ResponseManager.getCurrentResponse().isNewFollowUp();
		}

		// Makes sure toolkitForms is populated before the lookup below.
		getToolKits(); // Loads toolkits if needed
		
		return AppEnvironment.getInstance().toolkitForms.containsKey(form.getFormID());
	}



	public void clearDataNoGreaseBoard()
	{
		// Resets the in-memory lists and form cache and empties the file-based database. It also
		// deletes cached list (list_*.lml) and form (form_*.fml, form_*.json) files from the
		// concealed directory.
		AppLists.resetLists();
		FileBasedDB.getDB().clearDatabase();
		DataStoreHelper.clearFilesByPrefixSuffix(getConcealedDirectory(),"list_",".lml");
		DataStoreHelper.clearFilesByPrefixSuffix(getConcealedDirectory(),"form_",".fml");
		DataStoreHelper.clearFilesByPrefixSuffix(getConcealedDirectory(),"form_",".json");

		FormManager.resetForms();
		System.gc();
	}

	public void clearDatabases()
	{
		clearDataNoGreaseBoard();
	}
	
	public void pushToStack(Form form)
	{
		// Default entry: section 0, sheet -1, key index -1, no key value and list editing on; the
		// key ID is 0 unless it is given.
		pushToStack(form, 0, -1, 0, null, -1, true);
	}

    public void pushToStack(Form form, long keyID)
    {
		pushToStack(form, 0, -1, keyID, null, -1, true);
    }

	public void pushToStack(Form form, int sectionIndex, int sheetIndex, long keyID, String keyValue, int keyIndex, boolean listEdit)
	{
		FormStackItem item = new FormStackItem(form, sectionIndex, sheetIndex, keyID, keyValue, keyIndex, listEdit);
		
		// The first entry pushed is the root, and its Form is dropped so it is not retained. With
		// a key ID of 0, FormStackItem.getForm then looks the root form up again on each call.
		if (currentFormStack.size() == 0) {	// At root form
			item.clearFormSpec();	// Clear anything that should not be memory-retained
		}
		
		currentFormStack.add(item);
	}
	
	public void popFromStack()
	{
		// The stack must not be empty: removeElementAt(-1) throws on an empty Vector.
		currentFormStack.removeElementAt(currentFormStack.size() - 1);
	}
	
	public FormStackItem getCurrentStackItem()
	{
		// Throws NoSuchElementException on an empty stack, as lastElement does.
		return currentFormStack.lastElement();
	}

	public FormStackItem getPreviousStackItem()
	{
		// Returns the entry just below the top, or null when the stack holds one entry or none.
		if (currentFormStack.size() > 1)
		{
			return currentFormStack.elementAt(currentFormStack.size()-2);
		}
		else
		{
			return null;
		}
	}

    public FormStackItem getStackItemForKey(long keyID)
    {
		// Returns the matching entry closest to the root; a key of 0 matches entries pushed
		// without a key.
		for (FormStackItem item : currentFormStack) {
			if (item.getKeyID() == keyID) {
				return item;
			}
		}
		
		// Fall back to the top of the stack when no item matches the key
		return currentFormStack.lastElement();
    }

	public Form getRootForm()
	{
		// Returns null on an empty stack. Otherwise it prefers the open response's form and only
		// falls back to looking up the root entry's form by ID.
		if (currentFormStack.size() == 0)
		{
			return null;
		}
		else
		{
			if (ResponseManager.getCurrentResponse() != null)
			{
				return ResponseManager.getCurrentForm();
			}
			return Form.findForm(currentFormStack.firstElement().getFormID());
		}
	}

	public int getStackSize()
	{
		if (currentFormStack == null)
		{
			return 0;
		}
		else
		{
			return currentFormStack.size();
		}
	}
	
	public boolean getInsideList() {
		
        // More than one entry means inside a list, unless the top entry is the follow-up form; a
        // follow-up form ID of "0" turns that exception off. Example: a stack of 2 with follow-up
        // ID "0" gives true, while a stack of 2 topped by the configured follow-up form gives
        // false.
        if (getStackSize() > 1 && 
        			(AppConfiguration.getFollowUpFormID().equalsIgnoreCase("0") || 
        					!getCurrentStackItem().getFormID().equalsIgnoreCase(AppConfiguration.getFollowUpFormID()) ) )
        {
        	return true;
        }
        else
        {
        	return false;
        }
	}

	// Configuration

	public Vector<GenericKeyValue> getAppConfiguration()
	{
		// These getters return the live fields, so changes made by callers go straight into the
		// environment.
		return m_vSettings;
	}
	
	public Hashtable<String,String> getRemembers()
	{
		return m_htRemembers;
	}

	public String getRemembers(String key)
	{
		return m_htRemembers.get(key);
	}
	
	public Hashtable<String,String> getLauncherData()
	{
		return m_htLauncherData;
	}

	public String getLauncherData(String key)
	{
		return m_htLauncherData.get(key);
	}

	public Hashtable<String,String> getLastValues()
	{
		return m_htLastValues;
	}
	
	public void removeAllFromFormList()
	{
		Logger.logDebug("removeAllFromFormList", TAG_NAME);
		// Returns to the forms-loaded state with nothing open: an empty stack, no response file
		// names and no current response.
		currentFormStack.removeAllElements();
		setResponseFileName("");
		setResponseAutoSaveFileName("");
		ResponseManager.setCurrentResponse(null);
		setAppState(CanvasConstants.AppState.FORMS_LOADED);
	}

	// Content file methods
	
	public void setContentFileIndex(int index)
	{
		m_iContentFileIndex = index;
	}
	
	public int getContentFileIndex()
	{
		return m_iContentFileIndex;
	}
	
	public Vector<String> getContentSourceFiles()
	{
		return m_vContentSourceFiles;
	}

	
	// Remembers

	public boolean saveRemembers() {

		Logger.logDebug("saveRemembers", TAG_NAME);
		// Writes each remembered pair as one "key TAB value" line, so {a=1} becomes "a\t1\n",
		// which loadRemembers parses back. Returns false only when the file write reports failure.
		String sData = "";
		Enumeration<String> keys = m_htRemembers.keys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			sData += key + "\t" + m_htRemembers.get(key) + "\n";
		}

		// save the data as a file	
		if (!DataStoreHelper.saveStringToFile(AppEnvironment.getInstance()
				.getConcealedDirectory(), CanvasConstants.APP_FILENAME_REMEMBERS,
				sData.getBytes(), true)) {
			Logger.logError("Error saving remembers.", TAG_NAME);
			return false;
		}

		return true;
	}

	public void loadRemembers() {

		// Merges into the existing map rather than replacing it; empty file contents leave the map
		// unchanged.
		String configData = DataStoreHelper.getFileContentsAsString(
				AppEnvironment.getInstance()
						.getConcealedDirectory(),
				CanvasConstants.APP_FILENAME_REMEMBERS, true);

		if (TextUtils.isEmpty(configData)) {
			return;
		}

		Vector<String> allRecords = new Vector<String>();
		int iLastPosition = 0;
		// Splits on newlines by hand, and any text after the last newline is kept as a final
		// record, so "a\t1\nb\t2" yields two records.
		int iPosNewline = configData.indexOf("\n", iLastPosition);
		while (iPosNewline > -1) {
			allRecords
					.add(configData.substring(iLastPosition, iPosNewline));
			iLastPosition = iPosNewline + 1;
			iPosNewline = configData.indexOf("\n", iLastPosition);
		}

		// Add any remaining part of the file
		String sLastLine = configData.substring(iLastPosition);
		if (sLastLine.length() > 0) {
			allRecords.add(sLastLine);
		}

		for (int iIndex = 0; iIndex < allRecords.size(); iIndex++) {

			String sString = allRecords.elementAt(iIndex);
			// Splits at the first tab only, so a value may itself contain tabs; records with no
			// tab are skipped.
			int iPos = sString.indexOf("\t");
			if (iPos > -1) {
				String key = sString.substring(0, iPos);
				iPos++;
				String value = sString.substring(iPos);

				m_htRemembers.put(key, value);
			}
		}

	}

	public void clearRemembers() {
		// Overwrites the file with empty content, then clears the map and reloads it from the
		// file, so the map ends up matching what is on disk. A failed write is only logged. Last
		// values are cleared as well.
		if (!DataStoreHelper.saveStringToFile(AppEnvironment.getInstance()
				.getConcealedDirectory(), CanvasConstants.APP_FILENAME_REMEMBERS,
				"".getBytes(), true)) {
			Logger.logError("Error clearing remembers.",
					TAG_NAME);
		}

		m_htRemembers.clear();
		loadRemembers();
		AppEnvironment.getInstance().getLastValues().clear();
	}

	public void addNewSyncItem(String responseId) {
		listNewSyncItems.add(responseId);
	}
	
	public void addRmvSyncItem(String responseId) {
		listRmvSyncItems.add(responseId);
	}

	public ArrayList<String> getNewSyncItems() {
		return listNewSyncItems;
	}

	public ArrayList<String> getRmvSyncItems() {
		return listRmvSyncItems;
	}

	public void resetFormData() {
		// Discards unsaved edits: the file name is read before the response is cleared, the
		// auto-save file is deleted, and the response is loaded again from its saved file. A
		// current response is required.
		String fileName = ResponseManager.getCurrentResponse().getFileName();
		ResponseManager.getCurrentResponse().deleteAutoSaveFile();
		ResponseManager.setCurrentResponse(null);
		DataStoreHelper.loadResponse(fileName);
	}
	
	
	public String getAppConfigurationValue(String key)
	{
		// Looks the key up case-insensitively and uses the first match. An empty string is
		// returned for a null or empty key, for no match, and for a null value.
		if ( key == null || key.length() == 0) return "";
		for(GenericKeyValue skv : m_vSettings)
		{
			if ( key.equalsIgnoreCase(skv.getKey() ) )
			{
				String rtn = skv.getValue();
				if ( rtn != null ) return rtn;
				return "";
			}
		}
		return "";
	}

	public void setResponseFileName(String responseFileName) {
		this._responseFileName = responseFileName;
	}

	public String getResponseFileName() {
		return _responseFileName;
	}

	public void setResponseAutoSaveFileName(String responseAutoSaveFileName) {
		this._responseAutoSaveFileName = responseAutoSaveFileName;
	}

	public String getResponseAutoSaveFileName() {
		return _responseAutoSaveFileName;
	}

	
	/**
	 * One level of the form stack: the form ID, the section and sheet being shown, and the key ID,
	 * value and index of the list entry that was opened. The Form itself is transient, so only the
	 * ID and indexes survive serialization, and getForm rebuilds the Form when needed.
	 */
	public class FormStackItem implements Serializable
	{
		int _sectionIndex = 0;
		int _sheetIndex = 0;
		
		long _keyID = 0;
		String _keyValue = null;
		int _keyIndex = 0;
        boolean _listEdit;
		
		String _formID = "";

		transient Form _form;
		
		public FormStackItem(Form form, int sectionIndex, int sheetIndex, long keyID, String keyValue, int keyIndex, boolean listEdit)
		{
			_form = form;
			_formID = form.getFormID();
			_sectionIndex = sectionIndex;
			_sheetIndex = sheetIndex;
			_keyID = keyID;
			_keyValue = keyValue;
			_keyIndex = keyIndex;
            _listEdit = listEdit;
		}
		
		
		public Form getForm()
		{
			// _form is null after a restore and for the root entry. With a positive key ID, the
			// sub-form is rebuilt from the parent sheet of that entry in the current response and
			// cached. Otherwise, or when that sheet is null, the root form is returned and nothing
			// is cached.
			if ( _form == null ) {
				if ( _keyID > 0 ) {
					Sheet ps = ResponseManager.getCurrentResponse().getResponse(_keyID).getEntry()
							.getEntryParentSheet();
					if ( ps != null ) {
						_form =	FormManagerActivity
								.createSubForm(ps,_keyValue, ResponseManager.getCurrentForm().getShowRemRecall());
						return _form;
					}
				}
				// The root form is looked up each time and not kept
				return getRootForm();
			}
			return _form;
		}
		
		public void clearFormSpec()
		{
			_form = null;
		}
		
		public String getFormID()
		{
			return _formID;
		}
		
		public int getSectionIndex()
		{
			return _sectionIndex;
		}
		
		public void setSectionIndex(int sectionIndex)
		{
			_sectionIndex = sectionIndex;
		}
		
		public int getSheetIndex()
		{
			return _sheetIndex;
		}
		
		public void setSheetIndex(int sheetIndex)
		{
			_sheetIndex = sheetIndex;
		}
		
		public long getKeyID()
		{
			return _keyID;
		}
		
		public String getKeyValue()
		{
			return _keyValue;
		}
		
		public int getKeyIndex()
		{
			return _keyIndex;
		}

        public boolean getListEdit() { return _listEdit; }

	}

    public void setSetupNotifications(boolean b) {
        setupNotifications = b;
    }

    public boolean getSetupNotifications() {
        return setupNotifications;
    }

}
