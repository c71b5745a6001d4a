/*
 * Models one filled-in form: the answers (ResponseData) entered against a Form, plus workflow
 * handoff, follow-up, cloud-save and resume-position metadata, all serialised into a ResultForm
 * XML element. Answers live in one ordered vector and two lookup maps, one by entry ID and one by
 * data ID, which addResponse and removeResponse keep in step. An answer whose keyID equals another
 * answer's data ID is that answer's child, so list rows and their details form a tree. createXML
 * writes the root attributes, the properties JSON, emails and follow-ups, then each top-level
 * answer followed depth-first by its children. The validation methods walk either the answer list
 * or the form's sections, sheets and entries; several of them, like the static summary and
 * progress helpers, read ResponseManager.getCurrentResponse() rather than this instance.
 */
package com.evribex.model;

import android.content.Context;
import android.util.LongSparseArray;

import com.evribex.R;
import com.evribex.helper.DataStoreHelper;
import com.evribex.helper.DateTimeHelper;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.CalculationUpdater;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.FileBasedDB;
import com.evribex.utils.FormManager;
import com.evribex.utils.Logger;
import com.evribex.utils.ResponseManager;
import com.evribex.xml.XMLEncoder;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONObject;
import com.evribex.utils.DefinedListUtils;

/**
 * Because the class is Serializable, serialising a response also serialises its Form reference and
 * every answer collection, so the objects those fields hold must be serializable too.
 */
public class Response implements Serializable {

	/**
	 * Name of the root element that createXML opens and closes; the XML_ResultForm_* constants
	 * below name attributes written on that element.
	 */
	public static final String XML_ResultForm_Element = "ResultForm";
	public static final String XML_ResultForm_DateTime = "DateTime";
	public static final String XML_ResultForm_DateTimeCreated = "DateTimeCreated";
	public static final String XML_ResultForm_Device = "Device";
	public static final String XML_ResultForm_DepartmentID = "DepartmentID";
	public static final String XML_ResultForm_FormID = "FormID";
	public static final String XML_ResultForm_VisitedScreens = "VisitedScreens";
	public static final String XML_ResultForm_PopulatedGrids = "PopulatedGrids";
	public static final String XML_ResultForm_GUID = "GUID";
	public static final String XML_ResultForm_Edit = "Edit";
	public static final String XML_ResultForm_Desc = "Description";
	public static final String XML_ResultForm_Username = "Username";
	public static final String XML_ResultForm_DispatchID = "DispatchItemID";
	public static final String XML_ResultForm_EmployeeID = "EmployeeID";
	public static final String XML_ResultForm_LocationID = "LocationID";
	public static final String XML_ResultForm_Filename = "FileName";
	
	public static final String XML_ResultForm_SectionIndex = "SectionIndex";
	public static final String XML_ResultForm_SheetIndex = "SheetIndex";

	public static final String XML_ResultForm_Employee_New = "NewEmployee";
	
	public static final String XML_ResultForm_HandoffEmail = "HandoffEmail";
	public static final String XML_ResultForm_HandoffUsername = "HandoffUsername";
	
	public static final String XML_ResultForm_Extras = "Extras";
	
	public static final String XML_ResultForm_ResponseSource = "Source";

	public static final String XML_ResultForm_SaveToCloud = "SaveToCloud";
	public static final String XML_ResultForm_SaveToCloudTime = "SaveToCloudTime";
	public static final String XML_ResultForm_SubmssionCloudSave_Properties = "SubmissionCloudSaveProperties";

	public static final String XML_ResultForm_FollowUp_EntryID = "FollowUpEntryID";
	public static final String XML_ResultForm_FollowUp_KeyID = "FollowUpKeyID";
	public static final String XML_ResultForm_Follow_Up_Critical = "FollowUpCritical";
	public static final String XML_ResultForm_Follow_Up_Description = "FollowUpTypeDesc";
	public static final String XML_ResultForm_Follow_Up_DueDate = "FollowUpDueDate";
	public static final String XML_ResultForm_Follow_Up_Entry_Label = "FollowUpValueLabel";
	public static final String XML_ResultForm_Follow_Up_Response_Value = "FollowUpValueResponse";
	public static final String XML_ResultForm_Follow_Up_Type = "FollowUpTypeID";
	
	public static SimpleDateFormat sdFormatDateTimeLocal = new SimpleDateFormat(
            "EEE', 'dd' 'MMM' 'yyyy' 'HH:mm:ss' 'Z", Locale.US);
	
	/**
	 * createXML formats the creation time with this pattern: weekday, day, month name, year,
	 * 24-hour time and numeric zone offset. Locale.US fixes the day and month names to English
	 * whatever the device locale is.
	 */
	public static SimpleDateFormat sdFormatDateTimeUS = new SimpleDateFormat("EEE', 'dd' 'MMM' 'yyyy' 'HH:mm:ss' 'Z", Locale.US);
	
	/**
	 * Possible values of responseSource; isHistoryEdit compares against the edit value ignoring
	 * case.
	 */
	public static final String RESPONSE_SOURCE_HISTORY_COPY = "HistoryCopy";
	public static final String RESPONSE_SOURCE_HISTORY_EDIT = "HistoryEdit";

    private String TAG_NAME = "Response";
	
	/**
	 * Key in the properties JSON that holds the last viewed sheet's ID. createXML stores it
	 * through putProperty on non-submission saves, and processProperties reads it back to restore
	 * the start indexes.
	 */
	private String JSON_KEY_LAST_SHEET_ID = "LastSheetID";
	
	/** xml file name */
    private String _fileName; 
    
    private String _updatedFileName;
    
	/**
	 * Built in the constructor as device ID, a hyphen and the creation time in milliseconds; for
	 * example, device "ABC" created at 1234 ms gives "ABC-1234".
	 */
	private	String _guid;
	
	private String _dispatchID;
	
	// Long to distinguish between value entered (even if 0) and
	// no value entered
	private Long _completedHandoffID;
	
	/**
	 * Read by canReject and prepopulateGrid. addWorkFlowAttributes writes it as PreviousHandoffId
	 * only when it is positive and writes an empty value otherwise.
	 */
	private Long _previousHandoffID;
	
	/**
	 * Seconds since the epoch held as text, because isFutureDispatch multiplies the parsed value
	 * by 1000; null means createXML writes no ScheduledAt attribute.
	 */
	private String _scheduledAt;

	/**
	 * Positions, not IDs: the section index points into form.getSections() and the sheet index
	 * into that section's getSheets(). They mark where editing resumes and feed
	 * getProgressPercentage.
	 */
	private int _sectionStartIndex, _sheetStartIndex;
    /**
     * createXML joins these with "|" into the VisitedScreens attribute.
     */
    private Vector<String> _visitedScreens;
    /**
     * IDs of grids already filled from launch data; prepopulateGrid checks this list and
     * addPopulatedGrid appends to it.
     */
    private Vector<String> populatedGrids;
    private Vector<String> _requiredScreens;
    private String _departmentID;
    /**
     * prepopulateGrid treats 0 as a new response, and createXML adds an EditGUID attribute only
     * when this is 1 and the save is a submission.
     */
    private int _edit;
    /**
     * Set by createXML to the save time in whole seconds as text, or to "" when the creation time
     * is 0; getAutosavedString parses it back into a date.
     */
    private String _saveDate;
	/**
	 * Milliseconds since the epoch; 0 makes createXML write an empty DateTime and use the current
	 * time for DateTimeCreated.
	 */
	private long _createdUTCTime;
	private Vector<String> _emailAddresses;
	private Long _workflowID;
	private String _handoffEmail;
	/**
	 * Starts at -1 and setHandOffUserID ignores null, so it stays non-null. addWorkFlowAttributes
	 * writes positive values, writes UNASSIGN when the value equals User.UNASSIGN_USER_ID, and
	 * otherwise leaves the attribute out.
	 */
	private Long _handoffUserID;
	private String _handoffUsername;
	/**
	 * Starts false and the setter takes a primitive boolean, so it stays non-null and the
	 * HandoffRejected attribute is written on every XML.
	 */
	private Boolean _handoffRejected;
	private String _handoffRejectionNote;
	private String _handoffRejector;
    /**
     * Name of the file that saveAutoSaveFile writes to and deleteAutoSaveFile removes; "" means no
     * autosave exists yet.
     */
    private String _autoSaveFileName;
    
    /**
     * Every answer in insertion order; createXML, validateRequired and the key searches walk this
     * list. _responsesForEntryID groups the same objects by entry ID, in insertion order, and
     * _responsesForDataID maps each data ID to one answer, where a later answer with the same ID
     * replaces the earlier one.
     */
    private Vector<ResponseData> _responses;
    private HashMap<Long, Vector<ResponseData>> _responsesForEntryID;
    private HashMap<Long, ResponseData> _responsesForDataID;
    private Form _form;
    private String responseSource;
    
    /**
     * createXML calls toString on this, so it must be non-null by then; the constructor sets it to
     * false.
     */
    private Boolean saveToCloud;
    private long saveToCloudTime;
    /**
     * Raw JSON object text. createXML copies it unchanged into a CDATA section, so every property,
     * including ones this class never reads, survives a save.
     */
    private String jsonPropertiesString;
    
    /**
     * Each extra becomes a child of the Extras element, but only when the form has no employee
     * defined-list value.
     */
    private ArrayList<ResponseExtra> extras;

    private String _description;
    
    private Vector<FollowUp> followUps;
    
    private long followUpDueDate;
    
    /**
     * -1 until set; createXML writes the follow-up type, description, critical flag, label and
     * value attributes only when this is positive.
     */
    private long followUpType;
    private String followUpTypeDesciption;
    private boolean followUpTypeCritical;
    private boolean newFollowUp;
    
    private long followUpEntryID;
    private long followUpKeyID;
    private long followUpLocationID;
    private String followUpLocationName;
    private String followUpEntryLabel;
    private String followUpResponseValue;

    
    /**
     * Starts an empty response and may change the form passed in. When the form has sections, its
     * ID is not "0", it is not a toolkit form (or it is the follow-up app's form), and its last
     * section's ID is not "1", a section "1" holding a single sheet "1" is appended. The check on
     * the last section keeps a second Response built on the same Form from appending that section
     * again.
     */
    public Response(Form form)
    {
    	// Initialize default values
    	responseSource = "";
    	saveToCloud = false;
    	saveToCloudTime = 0;
    	jsonPropertiesString = "";
    	extras = new ArrayList<ResponseExtra>();
    	_fileName = "";
        _updatedFileName = "";
        _createdUTCTime = System.currentTimeMillis();
        // The GUID shares its timestamp with _createdUTCTime, so both come from the same clock
        // reading; createXML's EditGUID uses the same recipe.
        _guid = AppConfiguration.getDeviceID() + "-" + Long.toString(_createdUTCTime);
        _dispatchID = "";
        _completedHandoffID = null;
        _previousHandoffID = null;
        _scheduledAt = null;
    	_sectionStartIndex = 0;
    	_sheetStartIndex = 0;
        _visitedScreens = new Vector<String>();
        populatedGrids = new Vector<String>();
        _requiredScreens = new Vector<String>();
        _departmentID = "";
        _edit = 0;
        _saveDate = "";

	    _emailAddresses = new Vector<String>();
	    _workflowID = -1L;
	    _handoffEmail = "";
	    _handoffUserID = -1L;
	    _handoffUsername = "";
	    _handoffRejected = false;
	    _handoffRejectionNote = "";
	    _handoffRejector = "";
        _autoSaveFileName = "";
	    
        _responses = new Vector<ResponseData>();
        
        _responsesForEntryID = new HashMap<Long, Vector<ResponseData>>();
        _responsesForDataID = new HashMap<Long, ResponseData>();
        
        _description = "";
        
        followUps = new Vector<FollowUp>();
        
        followUpDueDate = 0;
        
        followUpType = -1;
        followUpTypeDesciption = "";
        followUpTypeCritical = false;
        newFollowUp = false;
        
        followUpEntryID = 0;
        followUpKeyID = 0;
        followUpLocationID = 0;
        followUpLocationName = "";
        followUpEntryLabel = "";
        followUpResponseValue = "";
        
        
    	// Add the Complete Submission Section, if needed
    	if (form.getSections().size() > 0 &&
    		!form.getFormID().equalsIgnoreCase("0") &&
    		(!AppEnvironment.isToolkitForm(form) || FormManager.FollowUpApp() != null && 
    				FormManager.FollowUpApp().getFormID().equalsIgnoreCase(form.getFormID())) &&
    		!form.getSections().get(form.getSections().size() - 1).getSectionID().equalsIgnoreCase("1"))
    	{
    		// Its ID "1" is what the condition above tests to avoid adding it twice, and
    		// validateSheetRequiredness skips sheet ID 1.
    		Section submissionSection = new Section("1", "Complete Submission", "0");
    		Sheet submissionSheet = new Sheet("1", "Complete Submission", "3", "-1", "", "", 0);
    		submissionSection.addSheet(submissionSheet);
    		submissionSection.setSectionParent(form);
    		form.addSection(submissionSection);
    	}

    	// Save form reference
    	this._form = form;
    	// Replaces the -1 default; canReject and addWorkFlowAttributes treat only positive
    	// workflow IDs as a workflow.
    	_workflowID = form.getWorkFlowID();
    }

    /**
     * Returns the filename for this response
     */
    public String getFileName() {
		return _fileName;
	}
    
    public void setFileName(String name)
    {
    	_fileName = name;
    }
    
    public String getUpdatedFileName() {
		return _updatedFileName;
	}
    
    public void setUpdatedFileName(String name)
    {
    	_updatedFileName = name;
    }

    /**
     * Returns the response form
     */
    public Form getForm() {
        return _form;
    }
    
    public void setCreatedUTCTime(long createdTime)
    {
    	_createdUTCTime = createdTime;
    }
    
    public String getGUID() {
        return _guid;
    }
    public void setGUID(String guid)
    {
    	_guid = guid;
    }

    public String getDispatchID() {
        return _dispatchID;
    }
    
    public void setDispatchID(String dId)
    {
    	_dispatchID = dId;
    }

    /**
     * The flag chooses between the completed handoff, which createXML writes as HandoffId and uses
     * to filter sheets, and the previous handoff, which canReject and prepopulateGrid use.
     */
    public Long getHandoffId(boolean isCompletedHandoff)
    {
    	if (isCompletedHandoff)
    	{
    		return _completedHandoffID;
    	}
    	else
    	{
    		return _previousHandoffID;
    	}
    }
    public void setHandoffId(Long handoffId,boolean isCompletedHandoff)
    {
    	if (isCompletedHandoff)
    	{
    	_completedHandoffID = handoffId;
    	}
    	else
    	{
    		_previousHandoffID = handoffId;
    	}
    }

    public String getScheduledAt() {
        return _scheduledAt;
    }

    public void setScheduledAt(String scheduledAt)
    {
        _scheduledAt = scheduledAt;
    }

    
    public int getSectionStartIndex(){
    	return _sectionStartIndex;
    }
    
    public void setSectionStartIndex(int index)
    {
    	this._sectionStartIndex = index;
    }
    
    public int getSheetStartIndex(){
    	return _sheetStartIndex;
    }
    
    public void setSheetStartIndex(int index)
    {
    	this._sheetStartIndex = index;
    }
    
    public Vector<String> getVisitedScreens(){
    	return _visitedScreens;
    }

    public void setVisitedScreens(Vector<String> screens)
    {
    	_visitedScreens = screens;
    }

    public void setPopulatedGrids(Vector<String> grids) { populatedGrids = grids; }
    
    public Vector<String> getRequiredScreens(){
    	return _requiredScreens;
    }
    
    public void setRequiredScreens(Vector<String> rScreens)
    {
    	_requiredScreens = rScreens;
    }
    
    public String getDepartmentID(){
    	return _departmentID;
    }

    public void setDepartmentID(String depID)
    {
    	_departmentID = depID;
    }
    
    public int getEdit() {
    	return _edit;
    }

    public void setEdit(int edit)
    {
    	_edit = edit;
    }

    public String getSaveDate() {
    	return _saveDate;
    }
    
    public void setSaveDate(String date)
    {
    	_saveDate = date;
    }
    
    public Vector<String> getEmailAddresses()
    {
    	return _emailAddresses;
    }

    public Long getWorkFlowId()
    {
    	return _workflowID;
    }
    public void setWorkFlowId(Long workFlowId)
    {
    	_workflowID = workFlowId;
    }

    public String getHandOffEmail()
    {
    	return  _handoffEmail;
    }
    public void setHandOffEmail(String handoffemail)
    {
    	_handoffEmail = handoffemail;
    }

    public Long getHandOffUserID()
    {
    	return  _handoffUserID;
    }
    /**
     * Passing null keeps the current value, so the field starts at -1 and is never null.
     */
    public void setHandOffUserID(Long handoffUserId)
    {
    	if (handoffUserId != null)
    	{
    	_handoffUserID = handoffUserId;
    	}
    }

    public String gethandoffUsername()
    {
    	return _handoffUsername;
    }
    
    public void setHandOffUsername(String Username)
    {
    	_handoffUsername = Username;
    }

    public boolean getHandOffRejected()
    {
    	return _handoffRejected;
    }
    
    public void setHandOffRejected(boolean rejected)
    {
    	_handoffRejected = rejected;
    }
    
    public String getRejectionNote()
    {
    	return _handoffRejectionNote;
    }
    
    public void setRejectionNote(String rejectionNote)
    {
    	_handoffRejectionNote = rejectionNote;
    }

    public String getRejector()
    {
    	return _handoffRejector;
    }
    
    public void setRejector(String rejector)
    {
    	_handoffRejector = rejector;
    }
    
    public String getAutoSaveFileName()
    {
    	return _autoSaveFileName;
    }
    
    public void setAutoSaveFileName(String fileName)
    {
    	_autoSaveFileName = fileName;
    }
    
    public String getResponseSource()
    {
    	return responseSource;
    }
    
    public void setResponseSource(String responseSource)
    {
    	this.responseSource = responseSource;
    }
    
    /**
     * Depends on responseSource being non-null; the constructor sets it to "", but
     * setResponseSource accepts null.
     */
    public boolean isHistoryEdit()
    {
    	return responseSource.equalsIgnoreCase(Response.RESPONSE_SOURCE_HISTORY_EDIT);
    }
    
    public Boolean getSaveToCloud()
    {
        return saveToCloud;
    }
    
    public void setSaveToCloud(Boolean saveToCloud)
    {
    	this.saveToCloud = saveToCloud;
    }
    
    public long getSaveToCloudTime()
    {
    	return saveToCloudTime;
    }
    
    public void setSaveToCloudTime(long cloudSaveTime)
    {
    	this.saveToCloudTime = cloudSaveTime;
    }
    
    public String getJsonPropertiesString()
    {
    	return jsonPropertiesString;
    }
    
    /**
     * Restores state from a saved properties JSON string. Null or empty input returns early and
     * keeps the current properties. When LastSheetID is present, the sheet and its section are
     * looked up by that ID and turned into positions for the start indexes. Any exception, from
     * malformed JSON or a sheet that cannot be found, is logged and swallowed.
     */
    public void processProperties(String propertiesString)
    {
    	try
    	{
    		if (CanvasUtils.isEmpty(propertiesString))
    			return;
    		
	    	JSONObject propertiesJSON = new JSONObject(propertiesString);
	    	// Save properties JSON string to re-write to final file - all properties included
	    	this.jsonPropertiesString = propertiesString;
	    	
	    	// Handle last visited sheet
	    	if (propertiesJSON.has(JSON_KEY_LAST_SHEET_ID)) 
	    	{
	    		// Form.getSection is given the sheet ID here, the same way validateRequired calls
	    		// it; both results are then converted with indexOf, which yields -1 for an element
	    		// that is not in the list.
	    		long lastOrder = propertiesJSON.getLong(JSON_KEY_LAST_SHEET_ID);
	    		Sheet lastSheet = this.getForm().getSheet(lastOrder);
	    		Section lastSection = this.getForm().getSection(lastOrder);
	    		setSectionStartIndex(this.getForm().getSections().indexOf(lastSection));
	    		setSheetStartIndex(lastSection.getSheets().indexOf(lastSheet));
	    	}
    	}
    	catch (Exception e)
	    {
		    Logger.logError(String.format("Invalid Response Properties: %s", propertiesString), TAG_NAME);
	    	Logger.logException(e);
	    }
    }
    
    /**
     * Add a property to be stored in the submission XML. A property with the same
     * name as a previously loaded one overwrites it.
     */
    private void putProperty(String name, Object value) 
    {
    	try
    	{
    		// Create or retrieve previous properties object
    		JSONObject properties = new JSONObject();
    		// Reparses the stored string on every call, so keys loaded by processProperties or
    		// added earlier survive. The stored text always came from a successful parse or from
    		// JSONObject.toString, so this parse only fails if those inputs do.
    		if (!CanvasUtils.isEmpty(this.jsonPropertiesString))
    		{
    			properties = new JSONObject(this.jsonPropertiesString);
    		}
    		
    		// Add property value
    		properties.put(name, value);
    		
    		// Save new properties string
    		this.jsonPropertiesString = properties.toString();
    	}
    	catch (Exception e)
    	{
    		Logger.logError(String.format("Invalid Response Properties: %s %s", name, value), TAG_NAME);
    		Logger.logException(e);
    	}
    }
    
    public ArrayList<ResponseExtra> getExtras()
    {
    	return extras;
    }
    
    /**
     * Appends the answer and registers it in both maps. Entry IDs are numeric strings parsed with
     * Long.parseLong. Adding a second answer with the same data ID leaves both in the list and in
     * the entry's vector, but the data-ID map then points only at the newer one.
     */
    public void addResponse(ResponseData _response)
    {
    	_responses.add(_response);
    	
    	if (!_responsesForEntryID.containsKey(Long.parseLong(_response.getEntry().getEntryID())))
    		_responsesForEntryID.put(Long.parseLong(_response.getEntry().getEntryID()), new Vector<ResponseData>());
    	_responsesForEntryID.get(Long.parseLong(_response.getEntry().getEntryID())).add(_response);    	
    	_responsesForDataID.put(Long.parseLong(String.valueOf(_response.getID())), _response);
    	
    }
    
    /**
     * Removes the answer from the list and both maps, then removes every answer keyed under it.
     * Each descendant goes through this same method, so its own children are removed too.
     */
    public void removeResponse(ResponseData _response)
    {
    	_responses.remove(_response);
    	
    	if (_responsesForEntryID.containsKey(Long.parseLong(_response.getEntry().getEntryID())))
    		_responsesForEntryID.get(Long.parseLong(_response.getEntry().getEntryID())).remove(_response);
    	
    	if (_responsesForDataID.containsKey(Long.parseLong(String.valueOf(_response.getID()))))
    		_responsesForDataID.remove(Long.parseLong(String.valueOf(_response.getID())));
    	
    	//responses can have a keyid which references their "parent" container
    	// if the parent gets deleted, then all the children need to be deleted too
    	removeResponsesForKey(_response.getID());
    }
    
    public Vector<ResponseData> getAllResponses()
    {
    	return _responses;
    }
    
    public ResponseData getResponse(long dataID)
    {
    	return _responsesForDataID.get(dataID);
    }
    
    /**
     * Returns the stored vector itself, so changes to it change the index; an unknown entry gets a
     * new empty vector, never null.
     */
    public Vector<ResponseData> getResponsesForEntry(long entryID)
    {
    	Vector<ResponseData> emptyVector = new Vector<ResponseData>();
    	
    	return _responsesForEntryID.get(entryID) != null ? _responsesForEntryID.get(entryID) : emptyVector;
    }

    public ResponseData getResponseForEntry(String entryID, long responseKeyID)
    {
    
    	return getResponseForEntry(Long.parseLong(entryID), responseKeyID);
    }
    
    public ResponseData getResponseForEntry(long entryID, long responseKeyID)
    {
    	
    	return getResponseForEntry(entryID, responseKeyID, false);
    }

    /**
     * Overloads default to not creating an answer and to skipping the date and time default step.
     */
    public ResponseData getResponseForEntry(long entryID, long keyID, boolean createNewResponse)
    {
    	return getResponseForEntry(entryID, keyID, createNewResponse, true);
    }
    
    //the _responseForEntryID is a map - # entries, each with a vector of responses
    // the responses contain the data for all submitted data by the user, including details from lists 
    // (which all have the same keyID = the datarecord for the "master")
    //this function returns the first response in a list that matches the keyID
    // it should be called only if the code knows there is never going to be a case of two 
    // items in the response list with the same keyid - otherwise the first one is returned
    // but this has an optional parameter to return a new (empty) one if it doesn't exist - which the view can link to
    // so that the user can fill out the data entry (ie data on the list details screen)
    public ResponseData getResponseForEntry(long entryID, long keyID, boolean createNewResponse, boolean skipDefaultValue)
    {
		// Linear scan of the entry's answers; returns the first whose keyID matches, in insertion
		// order.
		Vector<ResponseData> response = _responsesForEntryID.get(entryID);
		
		if (response != null)
		{
			for (ResponseData data : response)
			{
				if (data.getKeyID() == keyID)
					return data;
			}
		}
		
		if(createNewResponse){
			Entry entry = getForm().getEntry(entryID);
			ResponseData data = new ResponseData(entry, this);
			
			// Only when skipDefaultValue is false: a DATE or TIME entry with an empty default
			// value has its value set to "" right after the ResponseData is built.
			if (skipDefaultValue==false && (
					entry.getEntryType() == Entry.Type.DATE || 
					entry.getEntryType() == Entry.Type.TIME) &&
					entry.getDefaultValue().length() == 0)
			{
				data.setValue("");
			}
			
			data.setKeyID(keyID);
			// A positive keyID must name an existing answer, whose value is copied as this
			// answer's key value; getResponse returns null for an unknown ID, and calling getValue
			// on that would throw.
			if(keyID>0){
				data.setKeyValue(getResponse(keyID).getValue());
			}
			
			// Registering the new answer means the next call with the same entry and key finds it
			// instead of creating another.
			addResponse(data);
			return data;
		}
		else
			return null;
    }
    
   
    /**
     * Collects every answer of the entry with the given key, not just the first, into a new
     * vector; no match gives an empty vector.
     */
    public Vector<ResponseData> getResponsesForEntry(long entryID, long keyID){
    	
    	Vector<ResponseData> response = _responsesForEntryID.get(entryID);
    	Vector<ResponseData> value = new Vector<ResponseData>();
		
		if (response != null)
		{
			for (ResponseData data : response)
			{
				if (data.getKeyID() == keyID)
					value.add(data);
			}
		}
		return value;
    }
    
    /**
     * Gathers trimmed, non-empty values of displayed answers to the form's email entries, in entry
     * order. Duplicates are dropped ignoring case and the first spelling is kept: values "Ab" then
     * " ab " produce only "Ab".
     */
    public static Vector<String> getEmailsFromForm(Response response){
    	
    	Vector<String> emailAddresses = new Vector<String>();
    	
    	for(String s : response.getForm().getEmailEntries()){
    		Vector<ResponseData> entries = response.getResponsesForEntry(Long.parseLong(s));
    		for(ResponseData d : entries){
    			boolean alreadyHaveEmail = false;
    			if(d.getValue().trim().length()!=0 && d.getDisplayed()){
    				for(String email : emailAddresses){
    					if(email.trim().equalsIgnoreCase(d.getValue().trim())){
    						alreadyHaveEmail = true;
    						break;
    					}
    						
    				}
    				
    				if(!alreadyHaveEmail)
    					emailAddresses.add(d.getValue().trim());
    			}
    		}
    	}
    	
    	return emailAddresses;
    }

    /**
     * Same collection and dedupe as getEmailsFromForm, but the entry list comes from parentForm's
     * always-email entries while the answers still come from response.
     */
    public static Vector<String> getEmailsAlwaysFromForm(Form parentForm, Response response){

        Vector<String> emailAddresses = new Vector<String>();

        for(String s : parentForm.getEmailAlwaysEntries()){
            Vector<ResponseData> entries = response.getResponsesForEntry(Long.parseLong(s));
            for(ResponseData d : entries){
                boolean alreadyHaveEmail = false;
                if(d.getValue().trim().length()!=0 && d.getDisplayed()){
                    for(String email : emailAddresses){
                        if(email.trim().equalsIgnoreCase(d.getValue().trim())){
                            alreadyHaveEmail = true;
                            break;
                        }

                    }

                    if(!alreadyHaveEmail)
                        emailAddresses.add(d.getValue().trim());
                }
            }
        }

        return emailAddresses;
    }

    /**
     * Aggregates the answers to entry's source entry in the current response, not in any passed
     * instance. A receipt label of AVERAGE returns the mean and COUNT returns how many answers
     * were counted; any other label returns the total. For values 2, 4 and 9 that all pass the
     * filters: amount 3, total 15, AVERAGE gives 5 and COUNT gives 3.
     */
    public static String getSummary(Entry entry, long untilID)
    {
    	long entryID = entry.getSourceEntryID();
    	
    	String rcLabel = entry.getReceiptLabel();
    	boolean average = (rcLabel != null && rcLabel.equalsIgnoreCase("AVERAGE"));
    	boolean count = (rcLabel != null && rcLabel.equalsIgnoreCase("COUNT"));
    	double amount = 0.0;
    	double total = 0.0;
    	
    	for (ResponseData data : ResponseManager.getCurrentResponse().getResponsesForEntry(entryID))
    	{
    		// Only include if the data record, or one of its parents, is keyed to the given ID
    		boolean sumIt = (data.getKeyID() == untilID || untilID == 0);
    		long keyEntry = data.getKeyID();
    		// Walks up the key chain until an ancestor keyed to untilID is found or a key of 0 is
    		// reached. Example: an answer keyed to 7, where answer 7 is keyed to 3, with untilID
    		// 3: the first check fails, answer 7's key 3 matches, and the answer is counted. Every
    		// key in the chain must resolve, because getResponse returns null for a missing one.
    		while ((!sumIt) && (keyEntry != 0))
    		{
    			ResponseData addKey = ResponseManager.getCurrentResponse().getResponse(keyEntry);
    			if (addKey.getKeyID() == untilID)
    			{
    				sumIt = true;
    				break;
    			}
    			else
    			{
    				keyEntry = addKey.getKeyID();
    			}
    		}
			
    		// Hidden answers are neither counted nor summed.
    		if (sumIt && data.getDisplayed()) 
    		{
    			amount++;
    			total += CalculationUpdater.parseSummableValue(data.getValue(), data.getEntry(),data);
    		}
    	}
    	
    	// Check the single entries that are associated with the details screen
    	// (taken from the response tree, if present)
    	if (untilID > 0)
    	{
    		// Answers keyed exactly to untilID were already counted in the loop. This adds the one
    		// answer that getEntryFromTree finds higher in the tree, or at the top level, for an
    		// entry that sits outside the detail rows. The keyID check stops an answer from being
    		// counted twice.
    		ResponseData recordData = ResponseManager.getCurrentResponse().getEntryFromTree(entryID, untilID);
    		if (recordData != null && recordData.getKeyID() != untilID)
    		{
	    		amount++;
	    		total += CalculationUpdater.parseSummableValue(recordData.getValue(), recordData.getEntry(), recordData);
    		}
    	}
    	
    	if (average)
    	{
    		// With no counted answers the average is 0.0 rather than a division by zero.
    		if (amount == 0)
    		{
    			total = 0.0;
    		}
    		else
    		{
    			total = total / amount;
    		}
    	}
    	
    	if (count)
    	{
    		return CalculationUpdater.formatNumber(entry, amount);
    	}
    	else
    	{
    	    return CalculationUpdater.formatNumber(entry, total);
    	}
    }
    
    /**
     * Returns how far the current start sheet sits through all sheets of Normal sections in the
     * root form, which comes from AppEnvironment rather than the response's own form. current is
     * the 1-based position of the start sheet among those sheets. Example: Normal sections with 3
     * and 2 sheets, start section 1 and sheet 0, give total 5, current 4 and 80.
     */
    public static int getProgressPercentage()
    {
    	Form defaultForm = AppEnvironment.getInstance().getRootForm();
    	int startSheet = ResponseManager.getCurrentResponse().getSheetStartIndex(); 
    	int startSection = ResponseManager.getCurrentResponse().getSectionStartIndex();
    	int total = 0;
    	int current = 0;
    	
    	int tempSectionOffset = -1;
    	for (Section tempSection : defaultForm.getSections())
    	{
    		// Incremented before the type check, so the section offset counts every section,
    		// matching getSectionStartIndex even when non-Normal sections come first.
    		tempSectionOffset++;

    		// Only count Normal sections
    		 if (tempSection.getSectionType() != Section.Section_TYPE_Normal) continue;
    		 
    		 int tempSheetOffset = -1;
    		for (Sheet sheet : tempSection.getSheets())
    		{
    			total++;
    			tempSheetOffset++;

    			if (startSheet == tempSheetOffset && startSection == tempSectionOffset)
    			{
    				current = total;
    			}
    		}
    	}
    	
    	// If we didn't find the current sheet, set current to total to get 100% complete
    	if (current == 0 && startSection != 0)
    	{
    		// The start sheet was not found in a Normal section, so the result is 100. With start
    		// section 0 and no match, current stays 0 and the result is 0.
    		current = total;
    	}

    	// A form with no Normal sheets gives 0.0 / 0.0, which is NaN, and the int cast turns NaN
    	// into 0.
    	double percentage = ((double)current / (double)total) * 100.0;
    	
    	return (int)percentage;
    }
    
    /**
     * True only when the workflow ID and previous handoff ID are both positive, the response is
     * not already rejected, and the stored handoff record exists and allows rejection; any lookup
     * exception gives false.
     */
    public boolean canReject()
    {
    	Long woSheetId = this.getWorkFlowId();
    	if (woSheetId != null && woSheetId > 0)
    	{
    	Long handoffObjectId = this.getHandoffId(false);
    	if (handoffObjectId != null && handoffObjectId > 0)
    	{
    	
    		if (this.getHandOffRejected())
    		{
    			return false;
    		}
    		try
    		{
    			HandOffObj handOff = FileBasedDB.getDB().getHandOff(handoffObjectId);
    			if (handOff == null)
    			{
    				return false;
    			}
    			else
    			{
    				return handOff.can_reject;
    			}
       		}
    		catch(Exception ex)
    		{
    			return false;
    		}
    	}
    	}
    	return false;
    }

    public void setDescription(String desc)
    {
    	this._description = desc;
    }
    
    public String getSaveDescription()
    {
    	return getSaveDescription(false);
    }
    
    /**
     * Uses the explicit description unless it is empty, or unless it starts with "***" and
     * ignorePlaceholder is true. Otherwise it takes the first answer in list order whose entry has
     * one of the listed text, number, list, date or time types and whose getEntryValue is
     * non-null; "" if none qualifies.
     */
    public String getSaveDescription(boolean ignorePlaceholder)
    {
    	if (this._description.length() > 0 &&
    		(!this._description.startsWith("***") || !ignorePlaceholder))
    	{
    		return this._description;
    	}
    	else
    	{
    		for (ResponseData tempResp : this._responses)
        	{
        		if (tempResp.getEntry().getEntryType() == Entry.Type.TEXT ||
        				tempResp.getEntry().getEntryType() == Entry.Type.MULTIPLE_LINE_TEXT ||
        				tempResp.getEntry().getEntryType() == Entry.Type.INTEGER ||
        				tempResp.getEntry().getEntryType() == Entry.Type.DECIMAL ||
        				tempResp.getEntry().getEntryType() == Entry.Type.VALUE_LIST ||
        				tempResp.getEntry().getEntryType() == Entry.Type.DATE ||
        				tempResp.getEntry().getEntryType() == Entry.Type.TIME)
        		{
        			String entryValue = tempResp.getEntryValue();
        			if (entryValue != null)
        			{
	        			// Values longer than 30 characters are cut to 29 characters: a
	        			// 35-character value yields its first 29, while a value of exactly 30 is
	        			// returned whole.
	        			if (entryValue.length() > 30)
	        			{
	        				entryValue = entryValue.substring(0, 29);
	        			}
	        			
	        			return entryValue;
        			}
        		}
        	}
    	}
    	
    	return "";
    }
    
    /**
     * True for an empty description or one starting with the "***" placeholder prefix.
     */
    public boolean needsSaveDescription()
    {
    	return (this._description.length() == 0 || this._description.startsWith("***"));
    }

    /**
     * Builds the whole ResultForm XML string and has side effects: a submission may update the
     * form's last submit time, a non-submission save stores LastSheetID in the properties, and the
     * save date field is overwritten. The order matters, because the properties are written into
     * the XML only after LastSheetID has been added.
     */
    public String createXML(String formDir, boolean isSubmission)
    {
   	
    	String createdDateTime = sdFormatDateTimeUS.format(_createdUTCTime != 0 ? _createdUTCTime : System.currentTimeMillis());
    	
    	long saveDateTime = System.currentTimeMillis();
    	
    	// Milliseconds are divided down to whole seconds, so 1234567 ms becomes "1234".
    	String _saveDateTime = String.valueOf(saveDateTime/1000);
    	
    	// Save the submission time as the last submit time for this form
    	// Any submit time is stored on the parent form
    	if (isSubmission && saveDateTime > FormInfo.getLastSubmitTime(getForm().getFormID()))
    	{
    		// Only a submission newer than the time stored for this form's ID updates it, and the
    		// new time is recorded under the parent form's ID.
    		FormInfo.setLastSubmitTime(getForm().getParentFormID(), saveDateTime);
    	}
    	
    	
    	// Handle last sheet visited property
    	if (!isSubmission)
    	{
    		try 
    		{
    			// Save last section/sheet viewed
    			Section lastSection = this.getForm().getSections().get(getSectionStartIndex());
    			// Invalid start indexes throw IndexOutOfBoundsException here; the catch logs it
    			// and leaves the properties unchanged, and the save continues.
    			Sheet lastSheet = lastSection.getSheets().get(getSheetStartIndex());
    			putProperty(JSON_KEY_LAST_SHEET_ID, lastSheet.getSheetID_Long());
    		}
    		catch (Exception e)
    		{
    			Logger.logError(String.format("Invalid Start Section/Sheet: %d-%d", getSectionStartIndex(), getSheetStartIndex()), TAG_NAME);
    			Logger.logException(e);
    		}
    	}
    	
    	// This runs before setSaveDate below, so a zero creation time also stores an empty save
    	// date, which getAutosavedString then fails to parse and reports as "".
    	if (_createdUTCTime == 0)
    	{
    		_saveDateTime = "";
    	}
    	
    	String editGUID_str = "";
    	if ((getEdit() == 1) && isSubmission)
		{
			// The same device-ID-plus-creation-time recipe as the constructor's GUID, recomputed
			// with the device ID read now.
			String editGUID = AppConfiguration.getDeviceID()+"-"+Long.toString(_createdUTCTime);
			editGUID_str = "EditGUID=\""+editGUID+"\" ";
		}

		
    	// Each item is prefixed with "|" and the first "|" is dropped when written: ["a","b"]
    	// builds "|a|b" and is written as "a|b".
    	String strScreens = "";
    	for (String s : _visitedScreens)
    	{
    		strScreens = strScreens + "|" + s;
    	}
    	
    	String populateScreens = "";
    	for(String s: this.populatedGrids)
		{
            populateScreens = populateScreens + "|" + s;
		}
        
    	// The save time is recorded on the response so that a later getAutosavedString reflects
    	// this write.
    	setSaveDate(_saveDateTime);
		
        StringBuffer buf = new StringBuffer();
                      
        
        // Attributes are appended as name="value" followed by a space; free-text values go through
        // XMLEncoder.attributeValue with a double-quote delimiter.
        buf.append('<')
        .append(Response.XML_ResultForm_Element)
        .append(' ')
        .append(Response.XML_ResultForm_DateTime)
        .append("=\"")
        .append(_saveDateTime)
        .append("\" ")
        .append(Response.XML_ResultForm_DateTimeCreated)
        .append("=\"")
        .append(createdDateTime)
        .append("\" ")
        .append(Response.XML_ResultForm_SaveToCloud)
        .append("=\"")
        .append(getSaveToCloud().toString())
        .append("\" ")
        .append(Response.XML_ResultForm_SaveToCloudTime)
        .append("=\"")
        .append(String.valueOf(getSaveToCloudTime()))
        .append("\" ")
        .append(Response.XML_ResultForm_Device)
        .append("=\"")
        .append(AppConfiguration.getDeviceID())
        .append("\" ")
        .append(Response.XML_ResultForm_DepartmentID)
        .append("=\"")
        .append(_departmentID != null ? _departmentID : "")
        .append("\" ")
        .append(Response.XML_ResultForm_FormID)
        .append("=\"")
        .append(getForm().getFormID())
        .append("\" ")
        .append(Response.XML_ResultForm_VisitedScreens)
        .append("=\"")
        .append(strScreens.length() > 0 ? strScreens.substring(1) : strScreens)
        .append("\" ")
        .append(Response.XML_ResultForm_GUID)
        .append("=\"")
        .append(getGUID())
        .append("\" ")
        .append(editGUID_str)
        .append(Response.XML_ResultForm_Edit)
        .append("=\"")
        .append(String.valueOf(getEdit()))
        .append("\" ")
        .append(Response.XML_ResultForm_Desc)
        .append("=\"")
        .append(XMLEncoder.attributeValue(getSaveDescription(), '"', true))
        .append("\" ")
        .append(Response.XML_ResultForm_DispatchID)
        .append("=\"")
        .append(XMLEncoder.attributeValue(getDispatchID(), '"', true))
        .append("\" ")
		.append(Response.XML_ResultForm_Filename)
        .append("=\"")
        .append(XMLEncoder.attributeValue(_fileName, '"', true))
        .append("\" ")
        .append(Response.XML_ResultForm_PopulatedGrids)
        .append("=\"")
        .append(populateScreens.length() > 0 ? populateScreens.substring(1) : populateScreens)
        .append("\" ")
        .append(Response.XML_ResultForm_ResponseSource)
        .append("=\"")
        .append(XMLEncoder.attributeValue(getResponseSource(), '"', true))
        .append("\" ");
        
        // Non-submission saves carry the resume indexes; submissions carry the employee and
        // location defined-list values instead.
        if (isSubmission == false)
        {
        	buf.append(Response.XML_ResultForm_SectionIndex)
            .append("=\"")
            .append(XMLEncoder.attributeValue(String.valueOf(getSectionStartIndex()), '"', true))
            .append("\" ")
            .append(Response.XML_ResultForm_SheetIndex)
            .append("=\"")
            .append(XMLEncoder.attributeValue(String.valueOf(getSheetStartIndex()), '"', true))
            .append("\" ");	
        }
        else
        {
        	buf.append(Response.XML_ResultForm_EmployeeID)
      	        .append("=\"")
      	        .append(XMLEncoder.attributeValue(getForm().getDefinedListValue(DefinedListUtils.DEFINED_LIST_EMPLOYEE_LIST_ID, this), '"', true))
      	        .append("\" ")
      	        .append(Response.XML_ResultForm_LocationID)
      	        .append("=\"")
      	        .append(XMLEncoder.attributeValue(getForm().getDefinedListValue(DefinedListUtils.DEFINED_LIST_LOCATION_LIST_ID, this), '"', true))
      	        .append("\" ");
        }
        
        addWorkFlowAttributes(buf);
        
        // The follow-up type block and the due date are independent: each is written only when its
        // value is positive.
        if (getFollowUpType() > 0)
        {
        	buf.append(Response.XML_ResultForm_Follow_Up_Type)
        		.append("=\"")
        		.append(XMLEncoder.attributeValue(String.valueOf(getFollowUpType()), '"', true))
        		.append("\" ")
        		.append(Response.XML_ResultForm_Follow_Up_Description)
        		.append("=\"")
        		.append(XMLEncoder.attributeValue(String.valueOf(getFollowUpTypeDesciption()), '"', true))
        		.append("\" ")
        		.append(Response.XML_ResultForm_Follow_Up_Critical)
        		.append("=\"")
        		.append(XMLEncoder.attributeValue(String.valueOf(getFollowUpTypeCritical()), '"', true))
        		.append("\" ")
        		.append(Response.XML_ResultForm_Follow_Up_Entry_Label)
        		.append("=\"")
        		.append(XMLEncoder.attributeValue(String.valueOf(getFollowUpEntryLabel()), '"', true))
        		.append("\" ")
        		.append(Response.XML_ResultForm_Follow_Up_Response_Value)
        		.append("=\"")
        		.append(XMLEncoder.attributeValue(String.valueOf(getFollowUpResponseValue()), '"', true))
        		.append("\" ");
        }
        
        if (getFollowUpDueDate() > 0)
        {
        	buf.append(Response.XML_ResultForm_Follow_Up_DueDate)
        		.append("=\"")
        		.append(XMLEncoder.attributeValue(String.valueOf(getFollowUpDueDate()), '"', true))
        		.append("\" ");
        }
        
        // Follow-up entry and key IDs are written only for follow-up forms, and only when
        // positive.
        if (getForm().getIsFollowUpForm())
        {
	        if (getFollowUpEntryID() > 0)
	        {
	    		buf.append(Response.XML_ResultForm_FollowUp_EntryID)
					.append("=\"")
					.append(XMLEncoder.attributeValue(String.valueOf(getFollowUpEntryID()), '"', true))
					.append("\" ");
	        }
	        
	        if (getFollowUpKeyID() > 0)
	        {
	    		buf.append(Response.XML_ResultForm_FollowUp_KeyID)
					.append("=\"")
					.append(XMLEncoder.attributeValue(String.valueOf(getFollowUpKeyID()), '"', true))
					.append("\" ");
	        }
        }

        // Written with its own surrounding spaces, so it can follow any earlier attribute.
        if (_scheduledAt != null) {
            String xmlScheduledAt = XMLEncoder.attributeValue(_scheduledAt, '"', true);
            String scheduledAtXml = String.format(Locale.US, " %s=\"%s\" ", "ScheduledAt", xmlScheduledAt);
            buf.append(scheduledAtXml);
        }

		// Username is the last attribute and closes the start tag. Right after it, the properties
		// JSON goes into a CDATA element; it already includes the LastSheetID stored above.
		buf.append(Response.XML_ResultForm_Username)
			.append("=\"")
			.append(XMLEncoder.attributeValue(AppConfiguration.getUsername(), '"', true))
			.append("\" ")
			.append(">");
		
		// Write JSON properties to final XML
		buf.append('<')
        .append(Response.XML_ResultForm_SubmssionCloudSave_Properties)
        .append('>')
        .append("<![CDATA[")
        .append(getJsonPropertiesString())
        .append("]]>")
        .append("</")
        .append(Response.XML_ResultForm_SubmssionCloudSave_Properties)
        .append('>');
		
		// Output emails
		if(_emailAddresses != null){
			

			// _emailAddresses is created in the constructor, so the EmailAddresses element is
			// written even when it is empty; null elements inside it are skipped.
			buf.append('<')
			.append("EmailAddresses")
			.append('>');
			
			for(int e=0; e<_emailAddresses.size(); e++){
				if(_emailAddresses.elementAt(e) != null)
				{
					buf.append('<')
					.append("Email")
					.append(" ")
					.append("Address")
					.append("=\"")
					.append(XMLEncoder.attributeValue(_emailAddresses.elementAt(e), '"', true))
					.append("\" />");
				}
			}
			
			buf.append("</")
			.append("EmailAddresses")
			.append(">");
		}
		
		//Follow Ups
		if (getFollowUps().size() > 0)
		{
			// Each follow-up writes its own XML, with the same submission flag.
			buf.append('<')
			.append("FollowUps")
			.append('>');
			
			for (FollowUp u : getFollowUps())
			{
				buf.append(u.createXML(isSubmission));
			}
			
			buf.append("</")
			.append("FollowUps")
			.append(">");
		}

		long tempEntrySubSheetId;
		// Sheet ID of the completed handoff, used below to hold back later sheets; with no
		// handoff, or when the lookup throws, it is 0 and nothing is held back.
		if (getHandoffId(true) != null && getHandoffId(true) > 0)
		{
			try
    		{
				tempEntrySubSheetId = (FileBasedDB.getDB().getHandOff(getHandoffId(true))).sheet_id;
			}
			 catch(Exception ex)
     		{
				tempEntrySubSheetId = 0;
     		}
		}
		else
		{
			tempEntrySubSheetId = 0;
		}

		// Group keyed responses by their parent's ID
		LongSparseArray<Vector<ResponseData>> data_entry_responses = new LongSparseArray<>();
    	// Groups every keyed answer under its parent's data ID, keeping list order within each
    	// group, so the recursive writer can find children without rescanning the whole list for
    	// each answer.
    	for (ResponseData respItem : _responses)
        {
    		if (respItem.getKeyID() == 0) continue;
            
            if(data_entry_responses.get(respItem.getKeyID()) == null){
            
            	data_entry_responses.put(respItem.getKeyID(), new Vector<ResponseData>());
            }
           
            data_entry_responses.get(respItem.getKeyID()).add(respItem);
            
        }
    	
        for (ResponseData respItem : _responses)
        {
        	
            // Example: with a handoff sheet of 12, an answer on sheet "15" is flagged and one on
            // sheet "12" is not. Sheet IDs must be numeric strings for parseLong.
            boolean doNotOutput = (tempEntrySubSheetId > 0 &&
                    tempEntrySubSheetId < Long.parseLong(respItem.getEntry().getEntryParentSheet().getSheetID())) ? true : false;
            AppEnvironment env = AppEnvironment.getInstance();
            // When an existing submission is being edited, whether as itself or as new, the
            // handoff filter does not apply.
            boolean editingSubmission = env._isEditingExistingSubmission || env._isEditingExistingSubmissionAsNew;
            if (isSubmission && doNotOutput && !editingSubmission)
            { // From workflow handoff, skip entries on sheets past the handoff sheet
                continue;
            }

            // Keyed responses are written along with their parent
            if (respItem.getKeyID() > 0)
            {
                // Keyed answers are written only from their top-level ancestor. The handoff filter
                // therefore checks top-level answers only: children of a written answer are
                // emitted whatever their sheet, and children of a skipped answer are skipped with
                // it.
                continue;
            }

            //we need to check for child responseitems and output those too
            // ie those whose keyID == current respItem.getID
            
            buf.append(createXMLForResponseDataAndChildren(respItem, formDir, isSubmission, data_entry_responses));
            
        }
        	
        // Write extra data elements when no employee value is defined
        if (CanvasUtils.isEmpty(getForm().getDefinedListValue(DefinedListUtils.DEFINED_LIST_EMPLOYEE_LIST_ID, this)))
		{
			// Each extra becomes an element named by getName, with its properties as attributes;
			// the values are escaped and the names are written as given.
			buf.append("<").append(Response.XML_ResultForm_Extras).append('>');
			for (ResponseExtra extra : getExtras()) 
			{
				buf.append("<").append(extra.getName());
				for (String propertyName : extra.getProperties().keySet())
				{
					buf.append(String.format(" %s=\"%s\"", propertyName, XMLEncoder.attributeValue(String.valueOf(extra.getProperties().get(propertyName)), '"', true)));
				}
				buf.append("/>");
			}
			buf.append("</").append(Response.XML_ResultForm_Extras).append('>');
		}
		
        // Closes the root element opened at the start.
        buf.append("</")
        	.append(Response.XML_ResultForm_Element)
        	.append('>');      

        return buf.toString();
    }
    
    /**
     * Writes respItem and then, depth-first and in list order, each answer keyed to its ID.
     * Example: A with ID 5, B keyed 5 with ID 8, and C keyed 8 are written as A, B, C. The key
     * links must form a tree, since a cycle would recurse without end.
     */
    private String createXMLForResponseDataAndChildren(ResponseData respItem, String formDir, boolean isSubmission, LongSparseArray<Vector<ResponseData>> data_entry_responses){

    	StringBuilder buf = new StringBuilder();
    	buf.append(respItem.createXML(this, getForm(), getGUID(), formDir, isSubmission));
    	Vector<ResponseData> dataRows = data_entry_responses.get(respItem.getID());
        
    	
    	if(dataRows != null){
    		for (ResponseData row : dataRows)
            {
                 buf.append(createXMLForResponseDataAndChildren(row, formDir, isSubmission, data_entry_responses));
            	
            }
    	}
    	
    	return buf.toString();
    }
    /**
     * Add the workflow attributes to the xml
     */
    private void addWorkFlowAttributes(StringBuffer buf)
    {
    	// Each attribute carries its own leading and trailing spaces. Numbers are formatted with
    	// Locale.US so the digits stay ASCII on any device locale. Only positive handoff and
    	// workflow IDs are written.
    	if (_completedHandoffID != null && _completedHandoffID > 0)
    	{
    		buf.append(String.format(Locale.US," %s=\"%d\" ","HandoffId",_completedHandoffID));
    	}
    	 if (_previousHandoffID != null && _previousHandoffID > 0)
    	 {
    		 buf.append(String.format(Locale.US," %s=\"%d\" ","PreviousHandoffId",_previousHandoffID));
    	 }
    	 else
    	 {
    		 // PreviousHandoffId is always present, with an empty value when there is no previous
    		 // handoff, unlike HandoffId, which is left out.
    		 buf.append(" PreviousHandoffId=\"\" ");
    	 }
    	 if (_handoffEmail != null && _handoffEmail.length()>0)
    	 {
             String xmlEmail = XMLEncoder.attributeValue(_handoffEmail, '"', true);
    		 buf.append(String.format(Locale.US," %s=\"%s\" ","HandoffEmail", xmlEmail));
    	 }
    	 // A positive user ID is written as a number; the unassign sentinel is written as
    	 // UNASSIGN; any other value leaves HandoffUserId out.
    	 if (_handoffUserID != null && _handoffUserID > 0)
    	 {
    		 buf.append(String.format(Locale.US," %s=\"%d\" ","HandoffUserId",_handoffUserID));
    	 }
    	 else if (_handoffUserID != null && _handoffUserID == User.UNASSIGN_USER_ID)
    	 {
    		 buf.append(String.format(Locale.US," %s=\"%s\" ","HandoffUserId","UNASSIGN"));
		 }
    	 if (!CanvasUtils.isEmpty(_handoffUsername))
    	 {
    		 buf.append(String.format(Locale.US," %s=\"%s\" ", "HandoffUsername", XMLEncoder.attributeValue(_handoffUsername, '"', true)));
    	 }
    	 if (_handoffRejected != null)
    	 {
    		 buf.append(String.format(Locale.US," %s=\"%b\" ", "HandoffRejected", _handoffRejected));
    	 }
    	if (_workflowID != null && _workflowID > 0)
    	{
    		buf.append(String.format(Locale.US," %s=\"%d\" ","WorkflowId",_workflowID));
   	 	}
     	// Rejector and rejection note are written whenever they are non-null; the constructor sets
     	// them to "", so by default they appear with empty values.
     	if (_handoffRejector != null)
    	{
            buf.append(String.format(Locale.US," %s=\"%s\" ","WorkflowRejector", XMLEncoder.attributeValue(_handoffRejector, '"', true)));
    	}
    	 if (_handoffRejectionNote != null)
    	 {
             String xmlNote = XMLEncoder.attributeValue(_handoffRejectionNote, '"', true);
    		 buf.append(String.format(Locale.US," %s=\"%s\" ","HandoffRejectedNote", xmlNote));
    	 }
    }
    
    /**
     * Validate that all required fields have values
     * @return the entry ID of the first required entry without a value, or "" if all validate
     */
    public String validateRequired()
    {
        // Checks answers in list order and returns the first failing entry ID. An answer fails
        // when ResponseData.validateRequired rejects it, given whether its sheet displays, and it
        // also passes its condition tests.
        Iterator<ResponseData> iter = _responses.iterator();
        ResponseData respItem = null;

        boolean multiSection;
        boolean sheetDisplays;
        while (iter.hasNext())
        {
            respItem = iter.next();
            Section parentSection = getForm().getSection(respItem.getEntry().getEntryParentSheet().getSheetID_Long());
            multiSection = parentSection.getSectionType() == Section.Section_TYPE_MultiSec;
            sheetDisplays = respItem.getEntry().getEntryParentSheet().getDisplaySheet(respItem.getKeyID(), 
            		ResponseManager.getCurrentResponse());

            // An answer in a multi-section detail sheet counts as displayed only if its list sheet
            // also displays for the parent row's key. When the parent row is missing, both log
            // lines are written and the answer's own sheet visibility is used.
            if (sheetDisplays && multiSection)
            {
                // Detail sheets also depend on whether their list sheet displays
            	Sheet listSheet = getForm().getListSheetForDetail(parentSection.getSectionID());
            	ResponseData detailRow = getResponse(respItem.getKeyID());
            	if(detailRow == null)
            	{
            		Logger.logAlways("List Name: " + listSheet.getSheetName() + " - " + listSheet.getSheetID() + "Response: " + respItem.getID() + " - " + respItem.getEntry().getEntryID() + "Key: " + respItem.getKeyID() + " - " + respItem.getKeyValue(),TAG_NAME);
            	}
                if (detailRow != null)
                {
                    sheetDisplays = listSheet.getDisplaySheet(detailRow.getKeyID(), this);
                }
                else
                {
                    Logger.logError(TAG_NAME, "Key Value Not Found: " + this.getGUID() + " - keyid" + respItem.getEntry().getEntryID() +  " keyvalue: " + respItem.getKeyValue() + " value: " + respItem.getValue());
                }
            }
            

            // A required failure is ignored when the answer's condition tests do not pass.
            if (!respItem.validateRequired(sheetDisplays))
            {
            	if (Entry.passesConditionTests(respItem))
            	{
            		return respItem.getEntry().getEntryID();
            	}
            }
        }
        
        return "";
    }
    
    /**
     * Searches up the responsedata tree, if necessary, to find a match for the entry with the given ID
     */
    public ResponseData getEntryFromTree(long entryID, long currentKeyID){
    	// Looks for an answer to entryID keyed to currentKeyID, or to the nearest ancestor that
    	// has one, or an ancestor answer that is itself an answer to entryID. Example: start key
    	// 9, where answer 9 is keyed to 5; there is no match for 9, and the walk then matches an
    	// answer keyed to 5. If the walk reaches key 0, the unkeyed top-level answer is returned,
    	// which may be null.
    	Vector<ResponseData> entries = this.getResponsesForEntry(entryID);
    	
    	ResponseData response = null;
    	long currentKeyParentID = currentKeyID;
    	while(currentKeyParentID > 0){
    		for(ResponseData d: entries){
    			if(d.getKeyID() == currentKeyParentID || d.getID() == currentKeyParentID){
    				response = d;
    				break;
    			}
    		}
    		//if we have a response no need to keep looping
    		if(response != null){
    			break;
    		}
    		else{
    			//still no match, so move to the next datarecord parent
    			//find the dataentry for the current keyparentid - this takes it up one level in the tree
    			ResponseData current_parentRespData = this.getResponse(currentKeyParentID);
    			// Every ancestor key must resolve; getResponse returns null for an unknown ID, and
    			// reading its key would throw.
    			currentKeyParentID = current_parentRespData.getKeyID();
    		}
    	}
    	if(response != null){
    	return response;
    	}
    	else{
    		//can't find the entry via traversing the tree, so fall back to the top-level response
    		
    		return this.getResponseForEntry(entryID,0);
    	}
    }
    
    /**
     * The matches are collected into a separate list before removing, so _responses is not
     * modified while getResponsesForKey iterates it.
     */
    public void removeResponsesForKey(long keyId)
    {
    	ArrayList<ResponseData> toRemove = getResponsesForKey(keyId);
    	for (ResponseData tempData : toRemove)
    	{
    		removeResponse(tempData);
    	}
    }
    
    /**
     * Returns the answer whose ID equals keyId, if it is still listed, plus every descendant. Each
     * child keyed to keyId is added through the recursive call, whose own ID match adds it along
     * with its children.
     */
    private ArrayList<ResponseData> getResponsesForKey(long keyId)
    {
    	ArrayList<ResponseData> ret = new ArrayList<ResponseData>();
		for (final ResponseData data : _responses)
		{
			if (data.getID() == keyId)
			{
				ret.add(data);
			}
			else if(data.getKeyID() == keyId)
			{
				ret.addAll(getResponsesForKey(data.getID()));
			}
		}
		
		return ret;
    }
    
    /**
     * Clears and persists the configured autosave name before deleting the file from the concealed
     * directory; this response's own _autoSaveFileName is left as it was.
     */
    public void deleteAutoSaveFile()
    {
	    if (this.getAutoSaveFileName().length() > 0)
	    {
	    	AppConfiguration.setAutoSaveFilename("");
	    	AppConfiguration.saveConfigNoReload();
	    	
		    Logger.logAlways("deleteAutoSaveFile - " + this.getGUID() + ":" + this.getAutoSaveFileName(),TAG_NAME);
		    DataStoreHelper.deleteFormFile(AppEnvironment.getInstance().getConcealedDirectory(),this.getAutoSaveFileName());
	    }
    }
    
    /**
     * Saves any nonsubmitted data to the autosave file
     */
    public void saveAutoSaveFile()
    {
    	// Skipped for toolkit-only configurations and toolkit forms. The file name is swapped to
    	// the autosave name around DataStoreHelper.saveResponse, and whatever name is set
    	// afterwards is taken as the autosave name. The original name is then restored and both
    	// names are pushed to AppEnvironment, so the swap must stay paired.
    	if (!AppConfiguration.getToolkitOnly() && 
    		(!AppEnvironment.isToolkitForm(this.getForm())))
    	{
    		String tempFileName = this.getFileName();
    		this.setFileName(this.getAutoSaveFileName());
    		DataStoreHelper.saveResponse(false, false, true, true, false);

    		// The configuration is written only when the autosave name actually changed.
    		if (!this.getFileName().equalsIgnoreCase(AppConfiguration.getAutoSaveFilename()))
    		{
    			AppConfiguration.setAutoSaveFilename(this.getFileName());
    			AppConfiguration.saveConfigNoReload();
    		}
    		
    		this.setAutoSaveFileName(this.getFileName());    		
    		
    		this.setFileName(tempFileName);
    		AppEnvironment.getInstance().setResponseFileName(this.getFileName());
    		AppEnvironment.getInstance().setResponseAutoSaveFileName(this.getAutoSaveFileName());
    	}
    }

    /**
     * Returns whether grid needs to be prepopulated with data defined in the launch XML
     * For new responses, a grid is prepopulated only once unless inside a list
     *
     * @param gridId
     *
     * @return True if the grid needs to be prepopulated, false otherwise
     */
    public boolean prepopulateGrid(String gridId)
    {
        // New responses fill a grid once, unless the user is inside a list. Other responses fill
        // it only when a previous handoff exists and its sheet ID is numerically below gridId:
        // handoff sheet 10 with grid "12" gives true, with grid "8" gives false. gridId must be
        // numeric, and a failed lookup gives false.
        if (this.getEdit() == 0)
        {
            if (this.populatedGrids.contains(gridId) && !AppEnvironment.getInstance().getInsideList())
            {
                return false;
            }
            return true;
        }
        else if ((this.getHandoffId(false) != null) && (this.getHandoffId(false) != 0))
        {
        	try
        	{
        	HandOffObj handoff = FileBasedDB.getDB().getHandOff(this.getHandoffId(false));
        	return handoff.sheet_id < Long.valueOf(gridId);
        	}
        	catch(Exception ex)
        	{
        		Logger.log("Handoff not found - " + this.getHandoffId(true));
        		return false;
        	}

        	
        }
        return false;
    }

    public void addPopulatedGrid(String gridId)
    {
        this.populatedGrids.add(gridId);
    }
 
    public boolean isFutureDispatch() {
        return isFutureDispatch(_scheduledAt);
    }
    
    /**
     * scheduledAt is seconds since the epoch as text; non-numeric text throws
     * NumberFormatException. Returns true only for times after the start of the next local
     * calendar day, so anything today or earlier is false.
     */
    public static boolean isFutureDispatch(String scheduledAt) 
    {
    	if (!CanvasUtils.isEmpty(scheduledAt)) 
    	{
	        Date dateToCheck = new Date (Long.valueOf(scheduledAt.trim()) * 1000);
	        Date today = new Date();
	        
	        Calendar calendar = Calendar.getInstance();
	        calendar.setTime(today);
	        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 
	            0, 0, 0);
	        calendar.add(Calendar.DAY_OF_MONTH, 1);
	        
	        return dateToCheck.after(calendar.getTime());
    	}
        else return false;
    }
    
    /**
     * Returns the string to write as the payment note for the specified entry or related entry/key combination 
     */
    public String getPaymentNoteForEntry(long entryId, int maxLength, long keyId)
    {
    	// Builds a fixed prefix, an optional "- value" taken from the source entry's answer found
    	// through the key tree, and the GUID. When that is longer than maxLength, the GUID is
    	// dropped, the rest is trimmed and cut to maxLength: a 25-character remainder with
    	// maxLength 20 keeps 20 characters, and a 15-character one is kept whole. An unknown entry
    	// returns "".
    	Entry entry = getForm().getEntry(entryId);
    	String ret = "";
    	
    	if (entry != null)
    	{
    		String secondaryName = "";
        	
    		// If an entry ID is defined for the currency entry, retrieve the secondary name for the report 
    		// from the corresponding entry
    		if (entry.getSourceEntryID() > 0)
    		{
    			ResponseData secondaryData = getEntryFromTree(entry.getSourceEntryID(), keyId);
    			
    			if (secondaryData != null)
    			{
    				secondaryName = String.format("- %s", secondaryData.getEntryValue());
    			}
    		}
    		
    		// Write note with the secondary name and the GUID
    		String value = String.format("Fieldsheet %s - %s", secondaryName, getGUID());
    		
    		// Try to create a valid note, but shorten it if it's too long
    		if (value.trim().length() > maxLength)
    		{
    			// The secondary name is kept in the shortened form, and the GUID is dropped.
    			value = String.format("Fieldsheet %s", secondaryName);
    			value = value.trim();
    			
    			int lengthToUse = maxLength;
    			if (value.trim().length() < maxLength)
    			{
    				lengthToUse = value.length();
    			}

    			ret = value.substring(0, lengthToUse);
    		}
    		else
    		{
    			ret = value;
    		}
    	}
    	
    	return ret;
    }
    
    
    /**
     * Returns a String indicating the time this response was autosaved, in a user readable format
     */
	public String getAutosavedString(Context globalContext)
	{
		// The save date is in seconds, hence the multiplication by 1000. An empty or non-numeric
		// save date throws, is logged, and leaves the result "".
		String result = "";
        try
        {
        	Date when = new Date(Long.valueOf(this.getSaveDate()) * 1000);
			result = DateTimeHelper.getWhenFormattedDateString(when,globalContext);
		    result = String.format("%s %s", globalContext.getString(R.string.autosaved), result);
		}
        catch (Exception e)
        {
            Logger.logDebug(String.format("Unable to parse date: %s",ResponseManager.getCurrentResponse().getSaveDate()), TAG_NAME);
	    }
        return result;
	}
	
	/**
	 * Multi-section sections are skipped here because they are detail sections;
	 * validateListDetailsRequiredness reaches them through their list sheets, once for each row
	 * ID. Returns false at the first failure.
	 */
	public boolean validateResponseRequiredness()
	{
		for (Section sec : getForm().getSections())
		{
			if (sec.getSectionType() != Section.Section_TYPE_MultiSec)
			{
				if (!validateSectionRequiredness(sec, 0))
				{
					return false;
				}
			}
		}
		
		return true;
	}
	
	public boolean validateSectionRequiredness(Section sec, long keyID)
	{
		for (Sheet sheet : sec.getSheets())
		{
			if (!validateSheetRequiredness(sheet, keyID))
			{
				return false;
			}
		}
		
		return true;
	}

	public boolean validateSheetRequiredness(Sheet sheet, long keyID)
	{
		// The submission sheet is not validated
		if (sheet.getSheetID_Long().longValue() == 1L) return true;
		
		// Sheets that don't display are not validated
		if (!sheet.getDisplaySheet(keyID, ResponseManager.getCurrentResponse()))
		{
			return true;
		}
		
		// The first entry of a list sheet is the list entry; when it is required, at least one row
		// keyed to keyID must exist.
		if (sheet.getSheetType() == Sheet.Sheet_TYPE_Multiple)
		{
			if (sheet.getEntries().firstElement().isRequired())
			{
				Entry listEntry = sheet.getEntries().firstElement();
				Vector<ResponseData> resps = ResponseManager.getCurrentResponse().getResponsesForEntry(listEntry.getEntryIdAsLong(), keyID);
				if (resps.size() == 0)
				{
					return false;
				}
			}
			
			// Each row's detail section is then validated with the row's data ID as the key.
			return validateListDetailsRequiredness(getForm(), sheet, keyID);
		}
		else
		{
			for (Entry entry : sheet.getEntries())
			{
				if (!validateEntryRequiredness(entry, keyID))
				{
					return false;
				}
			}
		}
		
		return true;
	}

	/**
	 * Looks the answer up through ResponseManager.getCurrentResponse(), not this instance. With no
	 * answer, only an optional entry passes; with an answer, failing its condition tests counts as
	 * a pass.
	 */
	public boolean validateEntryRequiredness(Entry entry, long keyID)
	{
		ResponseData resp = ResponseManager.getCurrentResponse().getResponseForEntry(entry.getEntryIdAsLong(), keyID);
		if (resp == null)
		{
			// Only fine if the entry isn't required
			return !entry.isRequired();
		}
		else
		{
			boolean passesConditionalTest = Entry.passesConditionTests(resp);
		
			// Return whether or not the required field validates
			// If the conditional test fails, the required validation shouldn't matter
			return (!passesConditionalTest) || resp.validateRequired(true);
		}
	}
	
	/**
	 * A list sheet with no detail section ID has nothing further to validate.
	 */
	public boolean validateListDetailsRequiredness(Form form, Sheet listSheet, long keyID) 
	{
		if (listSheet.getSheetMultiSecID() == null)
		{
			return true;
		}
		
		Vector<ResponseData> resps = getResponsesForEntry(listSheet.getFirstEntry().getEntryIdAsLong(), keyID);
		Section responseSec = form.getSection(listSheet.getSheetMultiSecID());
		for (ResponseData resp : resps)
		{
			if (!validateSectionRequiredness(responseSec, resp.getID()))
			{
				return false;
			}
		}
		
		return true;
	}

	public Vector<FollowUp> getFollowUps() {
		return followUps;
	}

	public void setFollowUps(Vector<FollowUp> followUps) {
		this.followUps = followUps;
	}
	
	public long getFollowUpDueDate() {
		return followUpDueDate;
	}

	public void setFollowUpDueDate(long followUpDueDate) {
		this.followUpDueDate = followUpDueDate;
	}

	public long getFollowUpType() {
		return followUpType;
	}

	public void setFollowUpType(long followUpType) {
		this.followUpType = followUpType;
	}

	public String getFollowUpTypeDesciption() {
		return followUpTypeDesciption;
	}

	public void setFollowUpTypeDesciption(String followUpTypeDesciption) {
		this.followUpTypeDesciption = followUpTypeDesciption;
	}

	public boolean getFollowUpTypeCritical() {
		return followUpTypeCritical;
	}

	public void setFollowUpTypeCritical(boolean followUpTypeCritical) {
		this.followUpTypeCritical = followUpTypeCritical;
	}
	
	public boolean isNewFollowUp() {
		return newFollowUp;
	}

	public void setNewFollowUp(boolean newFollowUp) {
		this.newFollowUp = newFollowUp;
	}

	public long getFollowUpEntryID() {
		return followUpEntryID;
	}

	public void setFollowUpEntryID(long entryID) {
		this.followUpEntryID = entryID;
	}
	
	public long getFollowUpKeyID() {
		return followUpKeyID;
	}

	public void setFollowUpKeyID(long keyID) {
		this.followUpKeyID = keyID;
	}

	public long getFollowUpLocationID() {
		return followUpLocationID;
	}

	public void setFollowUpLocationID(long locationID) {
		this.followUpLocationID = locationID;
	}
	
	public String getFollowUpLocationName() {
		return followUpLocationName;
	}

	public void setFollowUpLocationName(String locationValue) {
		this.followUpLocationName = locationValue;
	}

	public String getFollowUpEntryLabel() {
		return followUpEntryLabel;
	}

	public void setFollowUpEntryLabel(String followUpEntryLabel) {
		this.followUpEntryLabel = followUpEntryLabel;
	}

	public String getFollowUpResponseValue() {
		return followUpResponseValue;
	}

	public void setFollowUpResponseValue(String followUpResponseValue) {
		this.followUpResponseValue = followUpResponseValue;
	}
	
	/**
	 * True if the response itself or any of its answers holds at least one follow-up.
	 */
	public boolean hasFollowUps()
	{
		if (getFollowUps().size() > 0) return true;
		
		for (ResponseData d : getAllResponses())
		{
			if (d.getFollowUps().size() > 0)
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Linear scan returning the first answer whose server value ID matches, or null when none
	 * does.
	 */
	public ResponseData getResponseForServerID(long serverID)
	{
		for (ResponseData d : getAllResponses())
		{
			if (d.getServerValueID() == serverID)
			{
				return d;
			}
		}
		
		return null;
	}
}
