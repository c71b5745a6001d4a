/*
 * Keeps locally stored form submissions in step with the server: it uploads submissions flagged
 * for cloud saving, asks the server which cloud-held submissions to remove or fetch, and rebuilds
 * fetched submissions as local responses. syncItem chains the upload pass and the download pass,
 * and each network step returns a ResponseStatus that stops the chain at the first failure.
 * Downloaded XML is turned into DispatchItem objects by parseResponse, then saveFormData builds a
 * Response, passes it through the current response held by ResponseManager and saves it. The
 * public methods that talk to the server catch exceptions and record them on the returned status
 * rather than throwing.
 */
package com.evribex.network;

import android.annotation.SuppressLint;

import com.evribex.error.ResponseError;
import com.evribex.helper.DataStoreHelper;
import com.evribex.model.AppEnvironment;
import com.evribex.model.DispatchItem;
import com.evribex.model.FollowUp;
import com.evribex.model.Form;
import com.evribex.model.Response;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.Logger;
import com.evribex.utils.ResponseManager;
import com.evribex.utils.SubmissionAction;
import com.evribex.utils.SubmissionHeader;
import com.evribex.view.fragment.ProcessDialogFragment;
import com.evribex.xml.CanvasXmlMessages;
import com.evribex.xml.XMLResponseHandlerSubmission;
import com.evribex.xml.XMLSimplePullParser;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * All members are static and the class keeps no state of its own, but saveFormData and
 * getResponsefromSubmissionResponse rely on the shared current response in ResponseManager and the
 * form list in AppEnvironment.
 */
@SuppressLint("UseSparseArrays") public class SubmissionSync 
{
	// Constants
	private final static String TAG_NAME = "SubmissionSync";
	
	public SubmissionSync() 
	{
	 	// No further construction necessary
	}

	/**
	 * Uploads first so that locally flagged submissions reach the cloud before the list check; the
	 * download pass runs only if the upload pass succeeded, and its status then replaces the
	 * upload status.
	 */
	public static ResponseStatus syncItem(String username)
	{
		ResponseStatus oStatus = new ResponseStatus();
		
		try
		{
			oStatus = uploadSaveToCloudSubmissions(username);
		
			if (oStatus.isSuccess())
				oStatus = downloadSubmissions(username, false);
		}
		catch (Exception e)
		{
			oStatus.setExceptionDetails(e);
		}
		
		return oStatus;
	}
	
	public static String getSyncMessage()
	{
		return "Checking for submissions";
	}

	public static String getFailedMeesage()
	{
		return "Submission request failed, please try again";
	}
	
	// Upload the submissions marked for saving to the cloud.
    public static ResponseStatus uploadSaveToCloudSubmissions(String username)
    {	
    	// With no flagged headers the loop body never runs, and this initial status is what the
    	// caller receives.
    	ResponseStatus oStatus = new ResponseStatus(0);
        Response oResponse;
        Form oForm;
        
        try
        {
	        // Pull all the save to cloud workflow
	        for (SubmissionHeader oHeader : getSaveToCloudSubmissions(true))
	        {
        		// Each header is carried through every step (upload, local flag reset, chunk
        		// upload, re-download, file delete) before the next one starts; any failed step
        		// breaks out with that step's status, so later headers wait for a later sync.
        		oStatus = uploadToCloud(username, oHeader);

        		if (!oStatus.isSuccess()) 
        			break;

        		// When the form is known locally, the stored response is reloaded, its cloud flag
        		// cleared and its save-to-cloud time set to now, so
        		// getSaveToCloudSubmissions(true) no longer selects it while
        		// getSaveToCloudSubmissions(false) still does because that time is above zero.
        		oForm = Form.findForm(oHeader.getFormID());
        		if (oForm != null)
        		{
       				oResponse = DataStoreHelper.loadResponseFormData(oHeader.fileName, oForm, 
       						AppEnvironment.getInstance().getConcealedDirectory());
					oResponse.setSaveToCloud(false);
					oResponse.setSaveToCloudTime(System.currentTimeMillis());	        		
					DataStoreHelper.saveResponse(false, false, false, true, oResponse.getForm(), oResponse, false);
        		}
	        	
	        	// Upload any content chunk.
	        	String sPrefix = oHeader.fileName.substring(0, oHeader.fileName.lastIndexOf('.')) + "_";
	        	// Chunk files are matched by the submission file name minus its extension plus an
	        	// underscore, e.g. abc.xml gives the prefix abc_; a name with no dot makes
	        	// substring throw, which the outer catch records on the status.
	        	oStatus = ProcessDialogFragment.uploadContentChunk(AppEnvironment.getInstance().getConcealedDirectory(), 
	        			sPrefix, new ArrayList<>()); 

        		if (!oStatus.isSuccess()) 
        			break;
	        	else
	    		{
	        		// The server copy is downloaded and saved, and only after that succeeds is the
	        		// local file deleted, so a failed download leaves the file for another
	        		// attempt.
	        		oStatus = downloadAndSaveSubmission(username, oHeader.guid);
	        		
	    			if (oStatus.isSuccess())
	    			{
	    				DataStoreHelper.deleteFile(AppEnvironment.getInstance().getConcealedDirectory(),
	    						oHeader.fileName);
	    			}
	    		}	        	
	        }
        }
        catch (Exception e)
        {
        	// An exception ends the loop; headers already handled stay handled.
        	oStatus.setExceptionDetails(e);
        }
        
        return oStatus;
    }
    
    // Upload the completed submissions to the server.
    public static ResponseStatus uploadSubmissions(String username)
    {	
    	// Same sequence as uploadSaveToCloudSubmissions, but the candidates are every parsable
    	// pending response and each is sent as a result-form message through upload instead of as
    	// a cloud save.
    	ResponseStatus oStatus = new ResponseStatus(0);
        Response oResponse;
        Form oForm;
        
        try
        {
	        // Pull all the completed workflow
	        for (SubmissionHeader oHeader : getCompletedSubmissions(true))
	        {
        		oStatus = upload(username, oHeader);

        		if (!oStatus.isSuccess()) 
        			break;

        		oForm = Form.findForm(oHeader.getFormID());
        		if (oForm != null)
        		{
       				oResponse = DataStoreHelper.loadResponseFormData(oHeader.fileName, oForm, 
       						AppEnvironment.getInstance().getConcealedDirectory());
					oResponse.setSaveToCloud(false);
					oResponse.setSaveToCloudTime(System.currentTimeMillis());	        		
					DataStoreHelper.saveResponse(false, false, false, true, oResponse.getForm(), oResponse, false);
        		}
	        	
	        	// Upload any content chunk.
	        	String sPrefix = oHeader.fileName.substring(0, oHeader.fileName.lastIndexOf('.')) + "_";
	        	oStatus = ProcessDialogFragment.uploadContentChunk(AppEnvironment.getInstance().getConcealedDirectory(), 
	        			sPrefix, new ArrayList<>()); 

        		if (!oStatus.isSuccess()) 
        			break;
	        	else
	    		{
	        		oStatus = downloadAndSaveSubmission(username, oHeader.guid);
	        		
	    			if (oStatus.isSuccess())
	    			{
	    				DataStoreHelper.deleteFile(AppEnvironment.getInstance().getConcealedDirectory(),
	    						oHeader.fileName);
	    			}
	    		}	        	
	        }
        }
        catch (Exception e)
        {
        	oStatus.setExceptionDetails(e);
        }
        
        return oStatus;
    }

    /**
     * Sends the server the headers of submissions that have a save-to-cloud time; with bCheckOnly
     * true only this check is made and its status returned, otherwise the reply's actions are
     * applied: REMOVE deletes matching local files and REQUEST downloads submissions one by one.
     */
    public static ResponseStatus downloadSubmissions(String username, boolean bCheckOnly)
    {	
    	ResponseStatus oStatus = new ResponseStatus();
        
        try
        {
	        ArrayList<SubmissionHeader> oSaveToCloudList = getSaveToCloudSubmissions(false);
	
	        // The check runs in both modes, and its status is the result a check-only caller
	        // receives.
	        oStatus = checkSubmissionInCloud(username, oSaveToCloudList);
	
	        if (oStatus.isSuccess() && !bCheckOnly)
	        {
	        	// Now parse the list of actions to execute, download submissions and remove submissions
		        ArrayList<SubmissionAction> oActions = parseSubmissionActions(oStatus.originalHttpResponseObject.responsePayload);
		        // Local deletions finish before any download starts, so a failure in the download
		        // loop does not undo or skip them.
		        deleteUncessarySubs(oSaveToCloudList, oActions);
		        oStatus = requestSubmissions(username, oActions);
	        }
        }
        catch (Exception e)
        {
        	oStatus.setExceptionDetails(e);
        }
        
        return oStatus;
	}

	/**
	 * Uses the configured username instead of taking one from the caller; an exception is recorded
	 * on the returned status.
	 */
	public static ResponseStatus deleteSubmissionFromCloud(String guid, String formID)
    { 
    	ResponseStatus oStatus = new ResponseStatus();
    	
    	try
    	{    		
			oStatus = deleteSubmission(AppConfiguration.getUsername(), guid, formID);
    	}
    	catch (Exception e)
    	{
    		oStatus.setExceptionDetails(e);
    	}
    	
    	return oStatus;
    }
    
    /**
     * Each request carries a request ID built from the current time in milliseconds, as do the
     * other server calls below.
     */
    private static ResponseStatus deleteSubmission(String username, String guid, String formID)
    {
    	return HTTPHelper.makeServerRequest(username,
			CanvasXmlMessages.createDeleteFromCloudMessage(guid, formID, 
			CanvasXmlMessages.createRequestID(System.currentTimeMillis())), 
			"Delete from cloud failed, please try again later.");
    }
    
    /**
     * Reads the stored submission file from the concealed directory and wraps its text in an
     * upload-to-cloud message; the last argument to makeServerRequest is the failure text for this
     * request.
     */
    private static ResponseStatus uploadToCloud(String username, SubmissionHeader oHeader)
    {
		return HTTPHelper.makeServerRequest(username,
				CanvasXmlMessages.createUploadtoCloudMessage(
						DataStoreHelper.getFileContentsAsString(AppEnvironment.getInstance().getConcealedDirectory(), 
								oHeader.fileName, true), 
	    				CanvasXmlMessages.createRequestID(System.currentTimeMillis())), 
					"Upload to Cloud failed, please try again later."); 
    }
    
    /**
     * Same file read as uploadToCloud, but the text is wrapped in a StringBuffer and sent as a
     * result-form message.
     */
    private static ResponseStatus upload(String username, SubmissionHeader oHeader)
    {
    	String sResponse = DataStoreHelper.getFileContentsAsString(
    			AppEnvironment.getInstance().getConcealedDirectory(), 
    			oHeader.fileName, true);
    	
		return HTTPHelper.makeServerRequest(username,
				CanvasXmlMessages.createResultFormMessage(
						new StringBuffer(sResponse),
	    				CanvasXmlMessages.createRequestID(System.currentTimeMillis())), 
					"Upload failed, please try again later."); 
    }
    
    /**
     * Sends the given headers in a submission-list request; the reply payload is what
     * parseSubmissionActions reads.
     */
    private static ResponseStatus checkSubmissionInCloud(String username, ArrayList<SubmissionHeader> headers)
    {
		return HTTPHelper.makeServerRequest(username,
				CanvasXmlMessages.createSubmissionListRequestMessage(
				CanvasXmlMessages.createRequestID(System.currentTimeMillis()), headers),
				"Check for new submissions failed, please try again later."); 
    }
    
    /**
     * Requests a single submission by guid; its payload is handed to parseSubmissionResponse.
     */
    private static ResponseStatus downloadSubmissionFromCloud(String username, String guid)
    {
		return HTTPHelper.makeServerRequest(username,
				CanvasXmlMessages.createSubmissionRequestMessage(
				CanvasXmlMessages.createRequestID(System.currentTimeMillis()), guid),
				"Downloading submission failed, please try again later.");
    }

    /**
     * Walks the payload with a pull parser and turns each start tag named Sub, matched
     * case-insensitively, into a SubmissionAction; other elements are skipped, and a payload with
     * no Sub elements yields an empty list. Malformed XML throws XmlPullParserException, which
     * downloadSubmissions records on its status.
     */
    private static ArrayList<SubmissionAction> parseSubmissionActions(String sActionList)
    	throws XmlPullParserException, IOException
    {
		ArrayList<SubmissionAction> oActions = new ArrayList<SubmissionAction>();
    	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
	
        parser.setInput(new StringReader(sActionList));

        int eventType = parser.getEventType(); 
        SubmissionAction oNewAction;

        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            if (eventType == XmlPullParser.START_TAG) 
            {
                if (parser.getName().equalsIgnoreCase("Sub"))
            	{	
                	oNewAction = parseSubActionElement(parser);
	                if (oNewAction != null)
	                	oActions.add(oNewAction);
            	}
            }
            eventType = parser.next();
        }
		
		return oActions;
    }
    
    /**
     * Reads the GUID and Action attributes of the Sub element the parser is positioned on; a
     * missing Action becomes an empty string before setAction, and a missing GUID reaches the
     * constructor as null.
     */
    private static SubmissionAction parseSubActionElement(XmlPullParser parser)
	{
		String sType = "", sGuid = parser.getAttributeValue("", "GUID");
		sType = parser.getAttributeValue("", "Name");
		if (sType != null)
			sType.length();
		
    	SubmissionAction oNewAction = new SubmissionAction(sGuid);

        sType = parser.getAttributeValue("", "Action");
        if (sType == null) sType = ""; 
        oNewAction.setAction(sType);
        
    	return oNewAction;
    }
    
    /**
     * With bForUploadOnly true it keeps headers still flagged for cloud saving; with false it
     * keeps headers whose save-to-cloud time is above zero, which includes ones already uploaded.
     * A file whose header fails to parse is logged and skipped, so one bad file does not stop the
     * scan.
     */
    public static ArrayList<SubmissionHeader> getSaveToCloudSubmissions(boolean bForUploadOnly)
    {
    	// Load the list of saved responses
		Vector<String> files = DataStoreHelper.getAllSavedResponseList();
		ArrayList<SubmissionHeader> oHeaders = new ArrayList<SubmissionHeader>();
        SubmissionHeader oHeader;
		String sFile;
		
		for (int i = 0; i < files.size(); i++)
		{
			sFile = files.get(i);
			
			try 
			{
				oHeader = XMLSimplePullParser.getSubmissionHeader(sFile);

				if ((bForUploadOnly && oHeader.getSaveToCloud()) ||
						(!bForUploadOnly && (oHeader.getSaveToCloudDateTime() > 0)))
					oHeaders.add(oHeader);
			}
			catch (Exception e)
			{
				Logger.logAlways(String.format("Unable to parse file: %s - %s", sFile, e.getMessage()), TAG_NAME);
			}
		}

		return oHeaders;
    }
	
    /**
     * Applies no flag check: each pending response file whose header parses is kept, and parse
     * failures are logged and skipped.
     */
    public static ArrayList<SubmissionHeader> getCompletedSubmissions(boolean bForUploadOnly)
    {
    	// Load the list of pending responses
		Vector<String> files = new Vector<String>(Arrays.asList(DataStoreHelper.getPendingResponseList("")));
		ArrayList<SubmissionHeader> oHeaders = new ArrayList<SubmissionHeader>();
        SubmissionHeader oHeader;
		String sFile;
		
		for (int i = 0; i < files.size(); i++)
		{
			sFile = files.get(i);
			
			try 
			{
				oHeader = XMLSimplePullParser.getSubmissionHeader(sFile);
				oHeaders.add(oHeader);
			}
			catch (Exception e)
			{
				Logger.logAlways(String.format("Unable to parse file: %s - %s", sFile, e.getMessage()), TAG_NAME);
			}
		}

		return oHeaders;
    }

	/**
	 * For each REMOVE action, deletes the file and its content chunks for every header whose guid
	 * matches case-insensitively; an action with no matching header changes nothing.
	 */
	private static void deleteUncessarySubs(ArrayList<SubmissionHeader> oHeaders, 
			ArrayList<SubmissionAction> oActions)
	{
		for (SubmissionAction oAction : oActions)
		{
			if (oAction.getAction() == SubmissionAction.ActionType.REMOVE)
			{
				for (SubmissionHeader oHeader : oHeaders)
				{
					if (oHeader.guid.equalsIgnoreCase(oAction.getGuid()))
					{
						DataStoreHelper.deleteFile(oHeader.fileName);
						DataStoreHelper.deleteContentChunks(oHeader.fileName);
					}
				}
			}
		}
	}
	
    /**
     * Downloads REQUEST actions in list order and stops at the first failure; with no REQUEST
     * actions the initial status is returned unchanged.
     */
    private static ResponseStatus requestSubmissions(String username, ArrayList<SubmissionAction> oSubActions)
    	throws IllegalArgumentException, IllegalStateException, ResponseError
    {
    	ResponseStatus oStatus = new ResponseStatus("");

    	for (SubmissionAction oAction : oSubActions)
    	{
    		if (oAction.getAction() == SubmissionAction.ActionType.REQUEST)
    		{
    			oStatus = downloadAndSaveSubmission(username, oAction.getGuid());
    			
    			if (!oStatus.isSuccess())
    				break;
    		}
    	}
    	
    	return oStatus;
    }	

    /**
     * Parsing and saving happen only after a successful request; a ResponseError from parsing
     * propagates to the caller instead of changing the returned status.
     */
    private static ResponseStatus downloadAndSaveSubmission(String username, String guid)
    	throws IllegalArgumentException, IllegalStateException, ResponseError
    {
		ResponseStatus oStatus = downloadSubmissionFromCloud(username, guid);
		
		if (oStatus.isSuccess())
		{
	        parseSubmissionResponse(oStatus.originalHttpResponseObject.responsePayload);
		}
		
		return oStatus;
    }
    
    /**
     * Every submission whose form exists locally is rebuilt and saved; submissions for unknown
     * forms are skipped without notice.
     */
    private static void parseSubmissionResponse(String sXML)
    	throws ResponseError
    {
    	// Process the responses
        Logger.logDebug("parseSubmissionResponse", TAG_NAME);

    	Vector<DispatchItem> submissions = parseResponse(sXML);
        AppEnvironment oAppEnv = AppEnvironment.getInstance();
        Form oForm;
        
        // Now process each response
        for (DispatchItem oSubmission : submissions)
        {
            oForm = Form.findForm(oSubmission._formID);
            if (oForm == null) continue;
            
            // A submission with no positive hand-off ID and no last workflow user is stored
            // without a department.
            if ((oSubmission.getHandOffId() <= 0) && CanvasUtils.isEmpty(oSubmission.getLastWorkFlowUser()))
            	oSubmission._departmentID = "";

            saveFormData(oSubmission, oForm, true);    

        	// Flush the entry list
            oAppEnv.removeAllFromFormList();
        }
    }
    
    /**
     * Unlike parseSubmissionResponse, only the first submission whose form exists is processed,
     * and saving is optional; the result is the response ResponseManager holds as current after
     * saveFormData. Returns null when no submission has a known form, including when the payload
     * holds none.
     */
    public static Response getResponsefromSubmissionResponse(String sXML, boolean bSaveResponse)
        	throws ResponseError
        {
        	// Process the responses
            Logger.logDebug("parseSubmissionResponse", TAG_NAME);

        	Vector<DispatchItem> submissions = parseResponse(sXML);
            AppEnvironment oAppEnv = AppEnvironment.getInstance();
            Form oForm;
            
            // Return the first response whose form is available
            for (DispatchItem oSubmission : submissions)
            {
                oForm = Form.findForm(oSubmission._formID);
                if (oForm == null) continue;
                
                // Clear the update time
                oSubmission.setUpdatedAt(0L);
                
                saveFormData(oSubmission, oForm, bSaveResponse);    

                Response oResponse = ResponseManager.getCurrentResponse();

            	// Flush the entry list
                oAppEnv.removeAllFromFormList();
                return oResponse;
            }
            
            return null;
        }
    
	/**
	 * Builds a Response from the submission, makes it current, fills in its entries and
	 * follow-ups, serialises it to XML and loads that XML back through DataStoreHelper before the
	 * optional save. A failed load throws ResponseError, so nothing is saved in that case.
	 */
	private static void saveFormData(DispatchItem oSubmission, Form oForm, boolean bSaveResponse)
		throws ResponseError
	{
		// Create the response
		Response oResponse = getNewResponse(oSubmission, oForm);
		oResponse.setCreatedUTCTime(0);
        ResponseManager.setCurrentResponse(oResponse);
    	
        HashMap<Long, String> responseMap = new HashMap<Long, String>();
        HashMap<Long, String> entryMap = new HashMap<Long, String>();
        String sParentDeptID = "";
        
		// The department is cleared only when the hand-off ID is not positive; getNewResponse may
		// already have raised that ID to 1 when a last workflow user exists, and the department is
		// then kept.
		if (oResponse.getHandoffId(false) <= 0)
			oSubmission._departmentID = "";

		oResponse.setDepartmentID(oSubmission._departmentID);

        // Build the response data
		String sXML = oResponse.createXML(sParentDeptID, false);
		
		HashMap<String, ArrayList<HTTPRequests.EntryIndexObject>> followupMap = new HashMap<String, ArrayList<HTTPRequests.EntryIndexObject>>();

        // Map the server value IDs to the values and entry IDs
		for (DispatchItem.DispatchItemEntry oEntry : oSubmission.getEntries())
		{
			// Two lookups keyed by server value ID, one to the value and one to the entry ID, for
			// the entry builder; a duplicate server value ID keeps the last entry's value and ID.
			responseMap.put(oEntry.getServerValueID(), oEntry.getValue());
			entryMap.put(oEntry.getServerValueID(), oEntry.getEntryID());
		}

        // Build each of the entries
        for(DispatchItem.DispatchItemEntry item : oSubmission.getEntries()){
            HTTPRequests.buildEntryFromDispatchItem(followupMap, responseMap, entryMap, oSubmission, oForm, item, false, true, oResponse);
        }
        
        // Add in the new follow ups
        for (FollowUp followUp : oSubmission.getFollowUps())
        {
        	// Only follow-ups without a positive server value ID are added as new ones.
        	if (followUp.getServerValueID() <= 0)
        		oResponse.getFollowUps().add(followUp);
        }
        
		// Build the response data
		sXML = oResponse.createXML(sParentDeptID, false);

		// A false result from the load aborts with ResponseError before any save.
		if (!DataStoreHelper.loadResponseFromDataString(sXML, ""))
			throw new ResponseError("Failure loading submission from server.");
		
		// Reset again after the load so the saved response keeps a created time of 0.
		oResponse.setCreatedUTCTime(0);
		// Follow-ups are taken from whatever ResponseManager holds as current after the load and
		// placed on the response that gets saved.
		oResponse.setFollowUps(ResponseManager.getCurrentResponse().getFollowUps());

		if (bSaveResponse)
			DataStoreHelper.saveResponse(false, false, false, true, oResponse.getForm(), oResponse, false);
	}
	
    /**
     * Copies identity, rejection, workflow, schedule, properties and follow-up fields from the
     * submission onto a new Response for the form; the submission's updated-at time becomes the
     * save-to-cloud time.
     */
    private static Response getNewResponse(DispatchItem oSubmission, Form oForm)
	{
		Response oResponse = new Response(oForm);

		oResponse.setDispatchID(oSubmission._dispatchID);
		oResponse.setGUID(oSubmission.getGUID());
		oResponse.setDescription(oSubmission._description);
        
        if (oSubmission.getRejector() != null)
        {
    		// Rejection fields are copied only when a rejector is present; an empty rejector
    		// string still copies the note but marks the hand-off as not rejected.
    		oResponse.setHandOffRejected((oSubmission.getRejector().length() > 0));		            	   
    		oResponse.setRejector(oSubmission.getRejector());
    		oResponse.setRejectionNote(oSubmission.getRejectedNote());
        }

		oResponse.setWorkFlowId(oSubmission.getWorkFlowID());
		oResponse.setHandoffId(oSubmission.getHandOffId(), false);
		oResponse.setScheduledAt(oSubmission.getScheduleAt());
		oResponse.setSaveToCloudTime(oSubmission.getUpdatedAt());
		
		// Process the properties
		oResponse.processProperties(oSubmission.getProperties());
		
		// Set the follow up details
		oResponse.setFollowUpDueDate(oSubmission.getFollowUpDueDate());
		oResponse.setFollowUpTypeCritical(oSubmission.isFollowUpCritical());
		oResponse.setFollowUpType(oSubmission.getFollowUpTypeID());
		oResponse.setFollowUpTypeDesciption(oSubmission.getFollowUpDesc());
		oResponse.setFollowUpEntryLabel(oSubmission.getFollowUpEntryLabel());
		oResponse.setFollowUpResponseValue(oSubmission.getFollowUpResponseValue());
		
		// For example, a submission with hand-off ID 0, not rejected, and a last workflow user set
		// gets hand-off ID 1, which in turn makes the edit flag 1 below.
		if ((oResponse.getHandoffId(false) <= 0) && !oResponse.getHandOffRejected() 
				&& !CanvasUtils.isEmpty(oSubmission.getLastWorkFlowUser()))
		{
			// Mark as handed off when a previous workflow user exists
			oResponse.setHandoffId(1L, false);
		}

		// The edit flag is 1 only for a non-null, positive hand-off ID, otherwise 0.
		oResponse.setEdit(((oResponse.getHandoffId(false) != null) && (oResponse.getHandoffId(false) > 0)) ? 1 : 0);

		return oResponse;
	}
    
    /**
     * Fills the vector through XMLResponseHandlerSubmission, then requires a response node whose
     * error code is exactly the string 0; a missing node, any other code including null, or a
     * handler failure throws ResponseError, so no list is returned on error.
     */
    private static Vector<DispatchItem> parseResponse(String sXML)
		throws ResponseError
    {
    	// Parse the XML
		Vector<DispatchItem> submissions = new Vector<DispatchItem>();
        XMLResponseHandlerSubmission handler = new XMLResponseHandlerSubmission(submissions);

        if (handler.processXML(sXML))
        {
        	// First check for an error
            ResponseNode errorNode = handler.getResponse();
        	
            if (errorNode == null)
    			throw new ResponseError("Server data did not include Response details.");
    		
            String sResultCode = errorNode.getError();
    		if (sResultCode == null || !sResultCode.equals("0"))
    			throw new ResponseError("Server error (" + sResultCode + ") " + errorNode.getErrorDesc());
        }
        else throw new ResponseError("Failure processing form response.");
        
		return submissions;
    }
    
	/**
	 * On success the count in the reply is stored in AppConfiguration as a side effect; the status
	 * is returned either way, with any exception recorded on it.
	 */
	public static ResponseStatus getAvailableSubmissionCount(String username)
    {
    	ResponseStatus oStatus = new ResponseStatus();
        
        try
        {
        	oStatus = HTTPHelper.makeServerRequest(username,
				CanvasXmlMessages.createAvailableTaskCountMessage(
				CanvasXmlMessages.createRequestID(System.currentTimeMillis())),
				"Check for new submissions failed, please try again later."); 
	
	        if (oStatus.isSuccess())
	        	parseAvailableSubmissionCount(oStatus.originalHttpResponseObject.responsePayload);
        }
        catch (Exception e)
        {
        	oStatus.setExceptionDetails(e);
        }
        
        return oStatus;
	}
	
    /**
     * For each Count element carrying a Count attribute, stores that string and saves the
     * configuration; with several such elements the last one wins, and a missing attribute leaves
     * the stored count as it was.
     */
    private static void parseAvailableSubmissionCount(String sCount)
    	throws XmlPullParserException, IOException
    {
    	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
  
        parser.setInput(new StringReader(sCount));

        int eventType = parser.getEventType(); 

        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            if (eventType == XmlPullParser.START_TAG) 
            {
                if (parser.getName().equalsIgnoreCase("Count"))
            	{	
                	String sValue = parser.getAttributeValue("", "Count");
                	
                	if (sValue != null)
                	{
                		AppConfiguration.setAvailableCount(sValue);
                		AppConfiguration.saveConfigNoReload();
                	}
            	}
            }
            
            eventType = parser.next();
        }
    }
    
    /**
     * Returns an empty vector when parsing throws, because the exception is swallowed.
     */
    public static Vector<DispatchItem> testParseResponse(String sXML)
    {
    	Vector<DispatchItem> items = new Vector<DispatchItem>();
    	
    	try
    	{
    		items = parseResponse(sXML);
    	}
    	catch (Exception e)
    	{
    		
    	}
    	
    	return items;
    }
    
    /**
     * Returns an empty list when parsing throws, because the exception is swallowed.
     */
    public static ArrayList<SubmissionAction> testParseSubmissionActions(String sXML)
    {
    	ArrayList<SubmissionAction> oSubAction = new ArrayList<SubmissionAction>();
    	
    	try
    	{
    		oSubAction = parseSubmissionActions(sXML);
    	}
    	catch (Exception e)
    	{
    		
    	}
    	
    	return oSubAction;
    }
}
