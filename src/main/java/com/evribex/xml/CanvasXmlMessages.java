/*
 * Builds the XML request messages the client sends to the server and returns each one as a string.
 * A builder calls createMessage, which points the instance's serializer at its StringWriter and
 * opens four elements: Requests (version, device, credentials), Upload or Download, Request (GUID,
 * Type and optional extra attributes) and Data. All four are left open. The builder then writes
 * its payload into Data, either through the serializer or, for pre-built XML, by flushing the
 * serializer and appending the text to the writer, and ends with endMessage, which closes what is
 * still open and returns the writer's text. Builders catch exceptions from building, log them and
 * return an empty string instead. Request IDs are the device ID plus a counter, made by
 * createRequestID and matched back by checkRequestID.
 */
package com.evribex.xml;

import androidx.collection.ArrayMap;

import com.evribex.CanvasConstants;
import com.evribex.builder.BuilderHelper;
import com.evribex.helper.DataStoreHelper;
import com.evribex.helper.EvriBexHelper;
import com.evribex.model.AppLists;
import com.evribex.model.CanvasSSO;
import com.evribex.model.Form;
import com.evribex.model.ListData;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.DefinedListUtils;
import com.evribex.utils.FormManager;
import com.evribex.utils.ImageDB;
import com.evribex.utils.Logger;
import com.evribex.utils.SubmissionHeader;
import com.evribex.utils.SyncLock;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlSerializer;

/**
 * This class is used to build XML Messages for communication with the server.
 */
public class CanvasXmlMessages {
	
	//the serializer writes into the writer; raw data can be appended to the writer directly (e.g. upload)
	XmlSerializer xml = XmlMessageWrapper.getXmlSerializer();
	/**
	 * Output target of the serializer; endMessage returns its whole contents. Builders that carry
	 * pre-built XML append it here directly after flushing the serializer, so the text lands
	 * inside the still-open Data element.
	 */
	private StringWriter writer = XmlMessageWrapper.getStringWriter(); 
	
	public static String XML_GT_SLASH = "</";
	
	//content
	public static String REQ_CONTENT_CONTENT_GUID = "ContentGUID";
	public static String REQ_CONTENT_CONTENT_INDEX = "ContentIndex";
	public static String REQ_CONTENT_CONTENT_LAST = "ContentLast";
	public static String REQ_CONTENT_CONTENT_VALUE = "Value";
	public static String REQ_CONTENT_ENTRY_ID = "EntryID";
	public static String REQ_CONTENT_RESULT_FORM_GUID = "ResultFormGUID";
	public static String REQ_MSG_NODE_CONTENT = "Content";
	
	//REQUEST
	public static final String REQ_MSG_ACCEPT_ERRORS = "AcceptsCustomErrors";
	public static final String REQ_MSG_ACTION = "Action";
	public static final String REQ_MSG_ALLOWEMAIL = "AllowEmail";
	/**
	 * Sent as a SignUp attribute only when createSignupMessage receives an app id greater than
	 * zero.
	 */
	public static final String REQ_MSG_APPID = "GetAppID";
	public static final String REQ_MSG_AUTOLOG = "AutoLog";
	public static final String REQ_MSG_COUNTRY = "Country";
	public static final String REQ_MSG_INDUSTRY = "Industry";
	public static final String REQ_MSG_ID = "ID"; 
	/**
	 * Lower-case form of ID, used for the id attribute of IMG elements; Guid below is the
	 * mixed-case name used on Image elements, so the exact spelling of each of these constants is
	 * what the server receives.
	 */
	public static final String REQ_MSG_id = "id";
	public static final String REQ_MSG_Guid = "Guid";
	public static final String REQ_MSG_GUID = "GUID";
	public static final String REQ_MSG_USER_NAME = "Username"; 
	public static final String REQ_MSG_EMAILADDRESS = "Email";
	public static final String REQ_MSG_USER_INPUTS = "UserInput";
	public static final String REQ_MSG_LOGS = "Logs";
	public static final String REQ_MSG_USER_PASSWORD = "Password";
    public static final String REQ_MSG_SSO_TOKEN = "Token";
	public static final String REQ_MSG_VERSION = "Version";
	public static final String REQ_MSG_FIRSTNAME = "FirstName";
	public static final String REQ_MSG_LASTNAME = "LastName";
	public static final String REQ_MSG_COMPANYNAME = "Company";
	public static final String REQ_MSG_COMPANYIMAGE = "CompanyImage";
	public static final String REQ_MSG_PHONENUMBER = "PhoneNumber";
    public static final String REQ_MSG_DEPARTMENTS = "Departments";
	public static final String REQ_MSG_MOBILE_BUILDER_ENABLED = "MobileBuilderEnabled";
	public static final String REQ_MSG_EDITABLE = "Editable";
	public static final String REQ_MSG_SHOWMENU = "ShowMenu";
	public static final String REQ_MSG_REMRECALL = "RemRecall";
	public static final String REQ_MSG_STATUS = "Status";
	public static final String REQ_MSG_TEXT = "Text";
	public static final String REQ_MSG_FILTER = "Filter";
	public static final String REQ_MSG_UPDATED_AT = "UpdatedAt";
	public static final String REQ_MSG_HANDOFFSID = "HandoffsId";
	public static final String REQ_MSG_WORKFLOW = "Workflow";
	public static final String REQ_MSG_WORKFLOWID = "WorkflowId";
	public static final String REQ_MSG_FOLDER = "Folder";
	public static final String REQ_MSG_FOLDERS = "Folders";
	
	public static final String REQ_MSG_DEVICE_ID = "Device";
	public static final String REQ_MSG_DEVICE_INFO = "DeviceInfo";
	
	public static final String REQ_MSG_FORMID = "FormID";
	public static final String REQ_MSG_BUNDLEID = "FormBundleID";
	
	// Device type values sent to the server: 3 for Android, 5 for PlayBook, 6 for BlackBerry 10
	public static final String REQ_MSG_DEVICE_TYPE = "DeviceType";
	public static final String REQ_MSG_DEVICE_TYPE_CLIENT_ANDROID 	 = "3";
	public static final String REQ_MSG_DEVICE_TYPE_CLIENT_PLAYBOOK   = "5";
	public static final String REQ_MSG_DEVICE_TYPE_CLIENT_BLACKBERRY10   = "6";

	
	public static final String REQ_MSG_SYNC = "Synchronization";
	/**
	 * Same name that createRequestElement writes as a literal on forms-update requests.
	 */
	public static final String REQ_MSG_INCLUDE_IMAGES = "SendImage";
	
	/**
	 * Requests is the root of messages built through createMessage, Request carries GUID and Type,
	 * and Data is the element a builder writes its payload into.
	 */
	public static final String REQ_MSG_NODE_REQUEST = "Request";
	public static final String REQ_MSG_NODE_REQUESTS = "Requests";
	public static final String REQ_MSG_NODE_DATA = "Data";
	public static final String REQ_MSG_NODE_AutoUpload = "AutoUpload";
	public static final String REQ_MSG_NODE_COUNT = "Count";
	public static final String REQ_MSG_NODE_EXTRA = "Extra";
	
	public static final String REQ_MSG_NODE_RESPONSE = "Response";
	public static final String REQ_MSG_NODE_FEEDBACK = "Feedback";
	
	/**
	 * Same wire name as REQ_MSG_USER_NAME; used as the Username attribute of the ForgotPassword
	 * element.
	 */
	public static final String REQ_MSG_EMAIL = "Username";
	public static final String REQ_MSG_PASSWORD = "Password";
	public static final String REQ_MSG_TYPE = "Type";
	
	public static final String REQ_MSG_NODE_DISPATCH_ITEM = "DI";
	public static final String REQ_MSG_NODE_FORMS = "Forms";
	public static final String REQ_MSG_NODE_FORM = "Form";
	
	public static final String REQ_MSG_NOTIFICATION_ID = "NotificationId";
	public static final String REQ_MSG_NOTIFICATION_SOURCE = "NotificationSource";
	
	//images
	public static final String REQ_MSG_IMAGEID = "ImageID";
	public static final String REQ_MSG_IMAGETYPE = "ImageType";
	public static final String REQ_MSG_IMG = "IMG";
	public static final String REQ_MSG_IMGs = "IMGs";
	public static final String REQ_MSG_Image = "Image";
	public static final String REQ_MSG_FORMIMAGE = "FormImage";
	public static final String REQ_MSG_PDFBUILDERIMAGE = "PdfBuilderImage";
	public static final String REQ_MSG_indexes = "indexes";
	
	//file
	public static final String REQ_MSG_NODE_FILE = "File";
	public static final String REQ_MSG_NAME = "Name";
	public static final String REQ_MSG_NODE_FILE_DATA = "FileData";
	
	//submissions request
	public static final String REQ_MSG_NODE_SUBMISSION = "Sub";
	public static final String REQ_MSG_NODE_SUBMISSIONS = "Subs";
	//end submissions request
	
	//User signup
	public static final String REQ_MSG_NODE_SIGNUP = "SignUp";
	
	public static final String REQ_MSG_PAGE = "Page";
	public static final String REQ_MSG_FROMDATE = "FromDate"; 
	public static final String REQ_MSG_TODATE = "ToDate"; 
	/**
	 * Same wire name as REQ_MSG_MOBILE_BUILDER_ENABLED.
	 */
	public static final String REQ_MSG_MOBILEBUILDERENABLED = "MobileBuilderEnabled";
	public static final String REQ_MSG_SEARCHTEXT = "SearchText"; 
	
	//list
	public static final String REQ_MSG_NODE_LIST = "List";
	public static final String REQ_MSG_LIST_COLUMNINDEXES = "ColumnIndexes";
	
	public static final String REQ_MSG_NODE_MAILLOGS = "MailLogs";
	
	
	//Reset Password
	public static final String REQ_MSG_NODE_FORGOTPASSWORD = "ForgotPassword";
	
	public static final String REQ_MSG_NODE_DOWNLOAD = "Download";
	public static final String REQ_MSG_NODE_UPLOAD = "Upload";
	
	/**
	 * Values for the Type attribute of the Request element. They are compared with equals, so "11"
	 * and "111" are different request types, and only the exact value passed to createMessage
	 * decides the extra handling in createRequestElement and createMessage.
	 */
	public static final String REQ_MSG_TYPE_USER_VERIFY = "0";
	public static final String REQ_MSG_TYPE_USER_SIGNUP = "2";

	public static final String REQ_MSG_TYPE_RESET_PASSWORD = "21";
	public static final String REQ_MSG_TYPE_RESPONSE_DISPATCH_STATUS_UPDATE = "202";
	public static final String REQ_MSG_TYPE_SYNC_SUBMISSION_LIST = "71";
	public static final String REQ_MSG_TYPE_GET_SUBMISSION = "72";
    public static final String REQ_MSG_TYPE_FEEDBACK = "41";

	public static final String REQ_MSG_TYPE_RESPONSE_UPLOAD = "200";
	public static final String REQ_MSG_TYPE_RESPONSE_UPLOAD_CONTENT = "201";
	public static final String REQ_MSG_TYPE_RESPONSE_UPLOAD_EDIT = "250";
	public static final String REQ_MSG_TYPE_SUBMISSION_LIST = "53";
	public static final String REQ_MSG_TYPE_SUBMISSION_DETAIL = "51";
	/**
	 * Used by createAvailableSubmissionGetMessage, while createSubmissionGetMessage sends "51".
	 */
	public static final String REQ_MSG_TYPE_SUBMISSION_GET = "85";
	public static final String REQ_MSG_TYPE_SYNC_WORKFLOW_DEFINITIONS = "60";
	public static final String REQ_MSG_TYPE_SYNC_WORKFLOW_UPDATED_SUBMISSION_LIST_INCLUDING_ASSIGNMENTS = "64";
	public static final String REQ_MSG_TYPE_WORKFLOW_HISTORY = "63";

	public static final String REQ_MSG_TYPE_GET_WORKFLOW_DEFINITION = "65";
	public static final String REQ_MSG_TYPE_GET_WORKFLOW_SUBMISSIONS = "62";

	public static final String REQ_MSG_TYPE_VERIFY_SSO = "600";

	public static final String REQ_MSG_TYPE_DISPATCH_UPDATE = "15";
	public static final String REQ_MSG_TYPE_LISTS_UPDATE = "13";
	public static final String REQ_MSG_TYPE_DEFINED_LIST_UPDATE = "90";
	public static final String REQ_MSG_TYPE_DEFINED_LIST_DETAILS = "91";
	public static final String REQ_MSG_TYPE_FORMS_UPDATE = "11";
	/**
	 * Chosen instead of "11" by createFormUpdateMessage when the builder is enabled.
	 */
	public static final String REQ_MSG_TYPE_FORMS_UPDATE_W_PDF = "111";
	public static final String REQ_MSG_TYPE_LISTS_COLUMN_REQUEST = "14";
	public static final String REQ_MSG_TYPE_DEFINIED_LIST_COLUMN_REQUEST = "92";
	
	public static final String REQ_MSG_TYPE_IMAGE_REQUEST = "16";
    public static final String REQ_MSG_TYPE_IMAGE_REQUEST_FOR_IMAGE = "118";
    public static final String REQ_MSG_TYPE_IMAGE_REQUEST_ALL_TYPES = "116";
	public static final String REQ_MSG_TYPE_IMAGE_REQUEST_ALL_TYPES_NO_IMAGE_DATA = "117";

	public static final String REQ_MSG_TYPE_APP_UPGRADE = "1";
	public static final String REQ_MSG_TYPE_PAYMENT_REQUEST = "3";
	public static final String REQ_MSG_TYPE_CONVERT_T0_INDIVIDUAL_PLAN = "4";
	
	/**
	 * Also used by createUploadDatastoreMessage, which sends a File element instead of MailLogs
	 * under the same type.
	 */
	public static final String REQ_MSG_TYPE_RESPONSE_LOG_UPLOAD = "40";			//logs
	
	public static final String REQ_MSG_TYPE_WORKFLOW_IMAGE = "52";

	public static final String REQ_MSG_TYPE_USERS_FOR_FORM = "80";
	public static final String REQ_MSG_TYPE_AVAILABLE_COUNT = "81";
	public static final String REQ_MSG_TYPE_AVAILABLE_LIST = "82";
	public static final String REQ_MSG_TYPE_AVAILABLE_CLAIM = "83";
	public static final String REQ_MSG_TYPE_FORM = "84";

	// Upload file to cloud
	public static final String REQ_MSG_TYPE_RESPONSE_UPLOAD_TO_CLOUD = "260";
	public static final String REQ_MSG_TYPE_RESPONSE_REMOVE_FROM_CLOUD = "261";
	public static final String REQ_MSG_TYPE_FORM_PUBLISH = "100";
	
	
	// ----------------------------------------------------------------------------------

	public static CanvasXmlMessages CanvasXMLMessagesInit() {
		// Returns an instance whose serializer writes to its writer but has no element opened; the
		// caller builds the whole tree itself and can close it with finish.
		CanvasXmlMessages response = new CanvasXmlMessages();
		
    	try{
    		// If setOutput fails, the exception is only logged and the instance is still returned.
    		response.xml.setOutput(response.writer);
    		
    	} catch (Exception e) {
    		Logger.logException(e);
    	}

    	return response;
    }
	
	/**
	 * Closes the message through endMessage and returns the text; any exception is logged and
	 * yields "" rather than being thrown.
	 */
	public static String finish(CanvasXmlMessages response) {
		try{
			return response.endMessage();
		} catch (Exception e) {
			Logger.logException(e);
    		return "";
    	}
	}
	
	/**
	 * The three attribute overloads write in the empty namespace and return this so calls can be
	 * chained after startTag. XmlSerializer accepts attributes only directly after a start tag,
	 * before any child element or text is written, so every attribute call must follow its
	 * startTag.
	 */
	public CanvasXmlMessages attribute(String name, long value) throws IOException{
		this.xml.attribute("", name, String.valueOf(value));
		return this;
	}

	/**
	 * The numeric overloads convert with String.valueOf, so 7 is sent as "7".
	 */
	public CanvasXmlMessages attribute(String name, int value) throws IOException{
		this.xml.attribute("", name, String.valueOf(value));
		return this;
	}
	
	public CanvasXmlMessages attribute(String name, String value) throws IOException{
		this.xml.attribute("", name, value);
		return this;
	}
	
	/**
	 * Opens a child of the current element with no namespace; it must be closed by endTag with the
	 * same name or be left for endMessage to close.
	 */
	public CanvasXmlMessages startTag(String name) throws IOException{
		this.xml.startTag("", name);
		return this;
	}
	
	/**
	 * The name must match the innermost open element, or the tree comes out mis-nested.
	 */
	public CanvasXmlMessages endTag(String name) throws IOException{
		this.xml.endTag("", name);
		return this;
	}

	/**
	 * Matches a response GUID against the expected request counter. It works with IDs from
	 * createRequestID: the text after the last '-' is parsed as a long and compared with count.
	 * Examples: ("ABC-12", 12) is true, ("ABC-12", 13) is false, and ("A-B-7", 7) is true because
	 * only the last dash counts. "ABC" has no dash, so i is -1 and the result is false.
	 */
	public static boolean checkRequestID(String guid, long count){
		
		if(guid == null)
			return false;
		
		//unknown is always assumed to be what we want!
		if(guid.equalsIgnoreCase("UNKNOWN"))
			return true;
		
		int i = guid.lastIndexOf('-');
		
		if(i > -1 && i < guid.length()){
			try{
				// A trailing dash gives an empty substring, and a non-numeric or too-large tail
				// fails to parse. The NumberFormatException is swallowed and the method falls
				// through to false, as for "ABC-" or "ABC-x1".
				long num = Long.parseLong(guid.substring(i + 1));
				if(num == count)
					return true;
			} catch (Exception e) {
				//ignore exceptions
			}
		}
		
		return false;
	}
	
    /**
     * Both tests are case-sensitive substring checks on the device info string, and "Playbook" is
     * only looked at once "Blackberry" has matched. Info with both words gives "5", info with only
     * "Blackberry" gives "6", and info containing "Playbook" alone still maps to Android "3".
     */
    public static String getDeviceType() {
    	// Retrieve the EvriBex Device Id, for android, BlackBerry 10 and PlayBook
    	if(EvriBexHelper.getDeviceInfo().contains("Blackberry")){
    		if(EvriBexHelper.getDeviceInfo().contains("Playbook")){
    			return REQ_MSG_DEVICE_TYPE_CLIENT_PLAYBOOK;
    		}		    	
    		return REQ_MSG_DEVICE_TYPE_CLIENT_BLACKBERRY10;
    	}
    	return REQ_MSG_DEVICE_TYPE_CLIENT_ANDROID;
    }
	
    /**
     * Opens the root Requests element and writes its attributes, leaving it open so createMessage
     * can nest Upload or Download inside it. Exceptions are logged and the serializer is returned
     * in whatever state it reached.
     */
    private static XmlSerializer createRequestsElement(XmlSerializer xml, String userId, String password, String sync) {
    	String passwordX = "";
    	String tokenX = "";
    	// with Canvas SSO the password is sent as the token
    	if(CanvasSSO.getSSO() == CanvasSSO.SSO_CANVAS){
    		tokenX = password;
    	}else{
    		passwordX = password;
    	}
    	
    	try{
    		xml = xml.startTag("", REQ_MSG_NODE_REQUESTS);
    		xml.attribute("", REQ_MSG_VERSION, CanvasConstants.getVersionNumber());

            // AutoUpload appears only while the shared SyncLock is held for an automatic upload;
            // otherwise the attribute is absent rather than "false".
            if(SyncLock.getInstance().lockReason == SyncLock.LockReason.autoUpload )
    			xml.attribute("", REQ_MSG_NODE_AutoUpload, "true");
            
            xml.attribute("", REQ_MSG_DEVICE_TYPE, getDeviceType());
            xml.attribute("", REQ_MSG_DEVICE_INFO, EvriBexHelper.getDeviceInfo());
            xml.attribute("", REQ_MSG_DEVICE_ID, AppConfiguration.getDeviceID());
            xml.attribute("", REQ_MSG_NOTIFICATION_ID, AppConfiguration.getNotificationID());
            // The notification source is the fixed string "firebase"; the device type, info and ID
            // are read from getDeviceType, EvriBexHelper and AppConfiguration each time a message
            // is built.
            xml.attribute("", REQ_MSG_NOTIFICATION_SOURCE, "firebase");
    		xml.attribute("", REQ_MSG_USER_NAME, userId);
    		xml.attribute("", REQ_MSG_USER_PASSWORD, passwordX);
    		xml.attribute("", REQ_MSG_SSO_TOKEN, tokenX);
    		// createMessage passes the request ID as sync, so Synchronization repeats the GUID of
    		// the Request element.
    		xml.attribute("", REQ_MSG_SYNC, sync);
    		
    	} catch (Exception e) {
    		Logger.logException(e);
    	}
    	
		return xml;
    }
	
	/**
	 * Shorthand for the same element with no extra attributes.
	 */
	private static XmlSerializer createRequestElement(XmlSerializer xml, String requestId, String requestType) {
		return createRequestElement(xml, requestId, requestType, null);
	}
    
	/**
	 * Opens Request inside Upload or Download and writes GUID and Type, then any extra attributes.
	 * It leaves the element open so Data can be nested in it.
	 */
	private static XmlSerializer createRequestElement(XmlSerializer xml, String requestId, String requestType, ArrayMap<String, String> attributes){
    	
		try{
    		xml = xml.startTag("", REQ_MSG_NODE_REQUEST);
    		xml.attribute("", REQ_MSG_GUID, requestId);
    		xml.attribute("", REQ_MSG_TYPE, requestType);
    		
			// Form update requests ask the server not to send images
    		if(requestType.equals(REQ_MSG_TYPE_FORMS_UPDATE))
    			xml.attribute("", "SendImage", "false");
			
			//used to add MORE attributes other require
    	    if(attributes != null && attributes.size() > 0){
    	    	// Extra attributes are written in ArrayMap index order, which follows the keys'
    	    	// hashes rather than the put order. Keys are not checked against GUID or Type,
    	    	// which are already written above. A null or empty map adds nothing.
    	    	for(int i=0; i < attributes.size(); i++){
    	    		xml.attribute("", attributes.keyAt(i), attributes.valueAt(i));
    	    	}
    	    }

    	} catch (Exception e) {
    		Logger.logException(e);
    	}
		
		return xml;
    }
    
    
    /**
     * Builds "<deviceID>-<count>": device "D1" and count 42 give "D1-42", and
     * checkRequestID("D1-42", 42) later accepts it because it parses only the part after the last
     * dash.
     */
    public static String createRequestID(long count){
    	return AppConfiguration.getDeviceID() + "-" + Long.toString(count); 
    }
    
    
	//just redirect to new method!
    public static CanvasXmlMessages createMessage(String userId, String password, String requestId, boolean isUpload, String requestType) throws IOException {
    	CanvasXmlMessages temp = new CanvasXmlMessages();
    	
    	temp.xml.setOutput(temp.writer);
    	
    	createRequestsElement(temp.xml, userId, password, requestId);
    	temp.startTag(isUpload ? REQ_MSG_NODE_UPLOAD : REQ_MSG_NODE_DOWNLOAD);
    	
    	createRequestElement(temp.xml, requestId, requestType);
    	
    	temp.startTag(REQ_MSG_NODE_DATA);
    	
    	// The result comes from the six-argument overload with rootFields null, which builds the
    	// envelope on a new instance and returns that instance.
    	return createMessage(userId, password, requestId, isUpload, requestType, null);
    }
    
    /**
     * Produces Requests > Upload or Download > Request > Data, with all four still open and Data
     * innermost, ready for the caller's payload; isUpload only picks the wrapper name. The
     * returned instance has to be finished with endMessage to get the text. IOException from
     * startTag or attribute reaches the caller, while failures inside the two element helpers are
     * only logged.
     */
    public static CanvasXmlMessages createMessage(String userId, String password, String requestId, boolean isUpload, String requestType, ArrayMap<String, String> rootFields) throws IOException {
    	CanvasXmlMessages temp = new CanvasXmlMessages();
    	
    	temp.xml.setOutput(temp.writer);
    	
    	createRequestsElement(temp.xml, userId, password, requestId);
    	temp.startTag(isUpload ? REQ_MSG_NODE_UPLOAD : REQ_MSG_NODE_DOWNLOAD);
    	
    	// Both branches behave the same for null, since the four-argument helper skips a null map.
    	if(rootFields == null)
    		createRequestElement(temp.xml, requestId, requestType);
    	else
    		createRequestElement(temp.xml, requestId, requestType, rootFields);
    	
    	temp.startTag(REQ_MSG_NODE_DATA);
    	
    	// The convert-to-individual-plan request ("4") also carries the user name on the Data
    	// element. This must happen right after Data is opened, while attributes are still
    	// accepted.
    	if(requestType.equals(REQ_MSG_TYPE_CONVERT_T0_INDIVIDUAL_PLAN))
			temp.attribute(REQ_MSG_USER_NAME, userId);
    	
		return temp;
    }
    
    /**
     * Relies on getName returning the innermost open element. If a builder leaves MailLogs open,
     * this closes MailLogs and endDocument closes Data, Request, Download and Requests; if the
     * builder closed its own children, the innermost is Data. Raw text appended to the writer is
     * invisible to the serializer, so Data is still open and its closing tag follows that text.
     */
    private String endMessage() throws IOException{

    	//close the innermost open tag, the rest is closed by endDocument
    	xml.endTag("", xml.getName());
    	
    	// endDocument closes every start tag still open and flushes, so the writer holds the
    	// complete document only after this call.
    	xml.endDocument();
    	return writer.toString();
    }
    
    /**
     * Wraps pre-built dispatch status XML in an Upload envelope of type "202". responseData is
     * copied as is and never escaped, so it must already be well-formed XML for the result to
     * parse.
     */
    public static String createDispatchStatusUpdateMessage(StringBuffer responseData, String guid) {
    	try{
	    	CanvasXmlMessages response = createMessage(AppConfiguration.getUsername(), AppConfiguration.getUserPassword(), guid, true, REQ_MSG_TYPE_RESPONSE_DISPATCH_STATUS_UPDATE);
	    	
	    	//the data is written to the writer directly, so flush the serializer first
	    	response.xml.flush();
	    	// The text goes into the Data element opened by createMessage; endMessage still closes
	    	// Data after it.
	    	response.writer.write(responseData.toString());
			
	    	return response.endMessage();
	    	
    	} catch (Exception e) {
    		Logger.logException(e);
    	}
    	
    	return "";
    }
    
    /**
     * Same pattern as the dispatch status message, with type "201".
     */
    public static String createContentUploadMessage(StringBuffer responseData, String guid) {
    	
    	try{
    		CanvasXmlMessages response = createMessage(AppConfiguration.getUsername(), AppConfiguration.getUserPassword(), guid, true, REQ_MSG_TYPE_RESPONSE_UPLOAD_CONTENT);
    		
        	response.xml.flush();
	    	response.writer.write(responseData.toString());    	
	    	
	    	return response.endMessage();
    		
    	} catch (Exception e) {
    		Logger.logException(e);
    	}
    	
    	return "";
    }
    
    /**
     * Picks the upload type from the pre-built data: Edit="1" found at index 1 or later gives
     * "250", anything else gives "200". For example, "<R Edit=\"1\">" contains it at index 3 and
     * goes out as "250". Data lacking it, or starting with it at index 0, stays "200".
     */
    public static String createResultFormMessage(StringBuffer responseData, String guid){
    	try{
    		String requestType = REQ_MSG_TYPE_RESPONSE_UPLOAD;
    		//editable forms are uploaded with their own request type
    		if(responseData.indexOf("Edit=\"1\"") > 0) {
    			requestType = REQ_MSG_TYPE_RESPONSE_UPLOAD_EDIT;
    		}
    		CanvasXmlMessages response = createMessage(AppConfiguration.getUsername(), AppConfiguration.getUserPassword(), guid, true, requestType);
    		
        	response.xml.flush();
	    	response.writer.write(responseData.toString());
		   	return response.endMessage();
    		
    	} catch (Exception e) {
    		Logger.logException(e);
    	}
    	
    	return "";
    }
    
    // Remove file from cloud
    public static String createDeleteFromCloudMessage(String fileGuid, String formId, String requestId) {
    	// Upload of type "261" whose payload is a single Sub element with the file GUID and form
    	// ID. Sub is closed here, so Data is innermost when endMessage runs.
    	try{
    		CanvasXmlMessages response = createMessage(AppConfiguration.getUsername(), AppConfiguration.getUserPassword(), requestId, true, REQ_MSG_TYPE_RESPONSE_REMOVE_FROM_CLOUD);
	    	
    		//<Sub GUID="" FormID=""></Sub>
    		response.xml = response.xml.startTag("", REQ_MSG_NODE_SUBMISSION);
    		response.xml.attribute("", REQ_MSG_GUID, fileGuid)
    					.attribute("", REQ_MSG_FORMID, formId);
	    	
    		response.xml.endTag("", REQ_MSG_NODE_SUBMISSION);

    		return response.endMessage();
	    	
    	} catch (Exception e) {
    		Logger.logException(e);
    	}
    	
    	return "";
    }

	/**
	 * Uses type "260", the same as createUploadtoCloudMessage, so the two produce the same
	 * envelope and differ only in the raw data appended into Data.
	 */
	public static String createUnassignSubmissionMessage(String data, String requestId) {
		try{
			CanvasXmlMessages response = createMessage(AppConfiguration.getUsername(), AppConfiguration.getUserPassword(), requestId, true, REQ_MSG_TYPE_RESPONSE_UPLOAD_TO_CLOUD);
			response.xml.flush();
			response.writer.write(data);

			return response.endMessage();

		} catch (Exception e) {
			Logger.logException(e);
		}

		return "";
	}

    /**
     * Appends the caller's data unescaped, so it must already be valid XML content for the Data
     * element.
     */
    public static String createUploadtoCloudMessage(String data, String requestId) {
    	try{
    		CanvasXmlMessages response = createMessage(AppConfiguration.getUsername(), AppConfiguration.getUserPassword(), requestId, true, REQ_MSG_TYPE_RESPONSE_UPLOAD_TO_CLOUD);
        	response.xml.flush();
	    	response.writer.write(data);
	    	
	    	return response.endMessage();
	    	
    	} catch (Exception e) {
    		Logger.logException(e);
    	}
    	
    	return "";
    }
    
    /**
     * The SSO token is passed as the user ID, so it travels in the Username attribute, while the
     * stored password goes to Password or Token depending on the SSO mode. The message has nothing
     * beyond the envelope.
     */
    public static String createVerifySSOMessage(String ssoToken, String requestId){
    	try{
    		return createMessage(ssoToken, AppConfiguration.getUserPassword(), requestId, false, REQ_MSG_TYPE_VERIFY_SSO).endMessage();
    	} catch (Exception e) {
    		Logger.logException(e);
    	}
    	
    	return "";
    }
    
    /**
     * The user text and logs become attribute values of MailLogs, which the serializer escapes.
     * MailLogs is left open and endMessage closes it.
     */
    public static String createUploadLogsMessage(String userInput, String logs, String requestId, boolean autoLog){
    	
    	try{
    		ArrayMap<String, String> attributes = new ArrayMap<>();
    		// AutoLog goes on the Request element as the text "true" or "false" and is never
    		// absent.
    		attributes.put(REQ_MSG_AUTOLOG, autoLog ? "true" : "false");
    		CanvasXmlMessages response = createMessage(AppConfiguration.getUsername(), AppConfiguration.getUserPassword(), requestId, false, REQ_MSG_TYPE_RESPONSE_LOG_UPLOAD, attributes);
    		
    		response.xml.startTag("", REQ_MSG_NODE_MAILLOGS).attribute("", REQ_MSG_USER_INPUTS, userInput).attribute("", REQ_MSG_LOGS, logs);
			return response.endMessage();
    	} catch (Exception e) {
    		Logger.logException(e);
    	}
    	
    	return "";
    }
    
    /**
     * Scans every saved response of every form in FormManager and writes a DI element with the
     * dispatch ID of each one that passes the checks below. A dispatch ID shared by two
     * submissions is written twice.
     */
    public static String createDispatchUpdateMessage(String requestId) {
    	try{
			CanvasXmlMessages response = createMessage(AppConfiguration.getUsername(), AppConfiguration.getUserPassword(), requestId, false, REQ_MSG_TYPE_DISPATCH_UPDATE);

			for(Form form : FormManager.getForms()){
				String guid;

				String[] responses = DataStoreHelper.getSavedResponseList(form.getFormID());

				for(int i = 0; i < responses.length; i++){
					guid = responses[i];

					SubmissionHeader handoff = XMLSimplePullParser.getSubmissionHeader(guid);

					// A response whose header cannot be read is skipped, as are ones saved to the
					// cloud or already handed off.
					if(handoff == null)
						continue;

					//skip submissions saved to cloud or already handed off
					if(handoff.getSaveToCloudDateTime() > 0 || handoff.getPreviousHandoffID() > 0){
						continue;
					}

					String dispatchID = handoff.getDispatchID();
					// length() is called before the "-1" test, so a null dispatch ID throws
					// instead of being skipped, and the catch below discards the whole message and
					// returns "".
					if(dispatchID.length() == 0 || dispatchID.equals("-1"))
						continue;

					response.xml.startTag("", REQ_MSG_NODE_DISPATCH_ITEM).attribute("", REQ_MSG_ID, dispatchID).endTag("", REQ_MSG_NODE_DISPATCH_ITEM);
				}
			}

			return response.endMessage();

		} catch (Exception e) {
			Logger.logException(e);
		}

    	return "";
    }
    
    /**
     * AcceptsCustomErrors="true" goes on the Request element through the extra-attribute map. The
     * List element carries the list's ID and version plus the column index value as given, and is
     * left open for endMessage.
     */
    public static String createListColumnRequestMessage(String requestId, ListData list, int columnIndexes){
    	try{

    		ArrayMap<String, String> attributes = new ArrayMap<>();
    		attributes.put(REQ_MSG_ACCEPT_ERRORS, "true");
    		CanvasXmlMessages response = createMessage(AppConfiguration.getUsername(), AppConfiguration.getUserPassword(), requestId, false, REQ_MSG_TYPE_LISTS_COLUMN_REQUEST, attributes);
	        	
			//list with attributes id, version, and columns    		
    		response.startTag(REQ_MSG_NODE_LIST)
    					.attribute(REQ_MSG_ID, list.getID())
    					.attribute(REQ_MSG_VERSION, list.getVersion())
    					.attribute(REQ_MSG_LIST_COLUMNINDEXES, columnIndexes);
	    	
    		return response.endMessage();
	    	
    	} catch (Exception e) {
    		Logger.logException(e);
    	}
    	
    	return "";
    }

    /**
     * Headers with a cloud save time above zero are left out, so a set where every header has one
     * yields an empty Subs element. Sub elements follow the set's iteration order. A header whose
     * handoff ID is null makes longValue throw, and the method returns "".
     */
    public static String createWorkflowUpdatedSubmissionListRequestMessage(String requestID, Set<SubmissionHeader> headers){
    	try{
    		CanvasXmlMessages response = createMessage(AppConfiguration.getUsername(), AppConfiguration.getUserPassword(), requestID, false, REQ_MSG_TYPE_SYNC_WORKFLOW_UPDATED_SUBMISSION_LIST_INCLUDING_ASSIGNMENTS);

			//<Subs><Sub GUID="" HandoffsId="" WorkflowId=""></Sub></Subs>

			//this is main node
			response.startTag(REQ_MSG_NODE_SUBMISSIONS);

			for (SubmissionHeader header : headers) {
				if (header.getSaveToCloudDateTime() > 0) {
					continue;
				}

				response.startTag(REQ_MSG_NODE_SUBMISSION)
						.attribute(REQ_MSG_GUID, header.guid)
						.attribute(REQ_MSG_HANDOFFSID, header.getHandoffId().longValue())
						.attribute(REQ_MSG_WORKFLOWID, header.getWorkflowID())
							.endTag(REQ_MSG_NODE_SUBMISSION);
			}

    		return response.endMessage();
			
    	} catch (Exception e) {
    		Logger.logException(e);
    	}
    	
    	return "";
    }

	/**
	 * Workflow elements sit directly in Data, one per ID in list order; an empty list sends an
	 * empty Data element.
	 */
	public static String createWorkflowDefinitionsRequestMessage(String requestID, List<Long> locallyAssignedWorkflowIDs){
		try{
			CanvasXmlMessages response = createMessage(AppConfiguration.getUsername(), AppConfiguration.getUserPassword(), requestID, false, REQ_MSG_TYPE_SYNC_WORKFLOW_DEFINITIONS);

			//<Workflow ID="123"></Workflow>
			for (Long workflowID: locallyAssignedWorkflowIDs) {
				response.xml.startTag("", REQ_MSG_WORKFLOW)
						.attribute("", REQ_MSG_ID, workflowID.toString())
						.endTag("", REQ_MSG_WORKFLOW);
			}

			return response.endMessage();

		} catch (Exception e) {
			Logger.logException(e);
		}

		return "";
	}

	public static String createWorkflowDefinitionRequestMessage(String requestId, String workflowID){
		try{
			CanvasXmlMessages response = createMessage(AppConfiguration.getUsername(), AppConfiguration.getUserPassword(), requestId, false, REQ_MSG_TYPE_GET_WORKFLOW_DEFINITION);

			//same as above, only for one workflow
			response.xml.startTag("", REQ_MSG_WORKFLOW)
					.attribute("", REQ_MSG_ID, workflowID)
					.endTag("", REQ_MSG_WORKFLOW);

			return response.endMessage();

		} catch (Exception e) {
			Logger.logException(e);
		}

		return "";
	}

	/**
	 * Unlike the set-based variant, this does not check the cloud save time. It sends one Sub
	 * inside Subs, and Subs is left open for endMessage.
	 */
	public static String createWorkflowSubmissionsRequestMessage(String requestID, SubmissionHeader header){
    	try{
			CanvasXmlMessages response = createMessage(AppConfiguration.getUsername(), AppConfiguration.getUserPassword(), requestID, false, REQ_MSG_TYPE_GET_WORKFLOW_SUBMISSIONS);

			response.startTag(REQ_MSG_NODE_SUBMISSIONS)
					.startTag(REQ_MSG_NODE_SUBMISSION)
							.attribute(REQ_MSG_GUID, header.guid)
							.attribute(REQ_MSG_HANDOFFSID, header.getHandoffId().longValue())
							.attribute(REQ_MSG_WORKFLOWID, header.getWorkflowID())
							.endTag(REQ_MSG_NODE_SUBMISSION);
    		return response.endMessage();
			
    	} catch (Exception e) {
    		Logger.logException(e);
    	}
    	
    	return "";
    }
    
    /**
     * Uses the credentials passed in rather than the stored ones. The Form element is left open
     * and closed by endMessage.
     */
    public static String createPaymentRequest(String username, String password, String requestId, String formId) {
    	try{
	    	CanvasXmlMessages response = createMessage(username, password, requestId, false, REQ_MSG_TYPE_PAYMENT_REQUEST);
	    	
	    	//<Form ID="formId"/>
	    	response.xml.startTag("", REQ_MSG_NODE_FORM).attribute("", REQ_MSG_ID, formId);
	    	
	    	return response.endMessage();
	    	
    	} catch (Exception e) {
    		Logger.logException(e);
    	}
    	
    	return "";
    }
    
    /**
     * Envelope only: Data stays empty.
     */
    public static String createAppUpgradeMessage(String requestId) {
    	
    	try{
    		return createMessage(AppConfiguration.getUsername(), AppConfiguration.getUserPassword(), requestId, false, REQ_MSG_TYPE_APP_UPGRADE).endMessage();
    	} catch (Exception e) {
    		Logger.logException(e);
    	}
    	
    	return "";
    }
    
    /**
	 * Creates the submission list request message; the filters are sent as attributes of the request.
	 * @param requestId
	 * @param formID
	 * @param from
	 * @param to
	 * @param page
	 * @param search
	 * @return the message, or an empty string on failure
     */
    public static String createSubmissionListMessage(String requestId, String formID, String from, String to, int page, String search) {
    	// FormID is added only when non-empty, while Page, FromDate, ToDate and SearchText are
    	// always added to the Request element. For example, page 2 with formID "" gives Page="2"
    	// and no FormID attribute.
    	try{
    		ArrayMap<String, String> attributes = new ArrayMap<>();
    		if(formID != null && formID.length() > 0)
    			attributes.put(REQ_MSG_FORMID, formID);

    		attributes.put(REQ_MSG_PAGE, String.valueOf(page));
    		attributes.put(REQ_MSG_FROMDATE, from);
    		attributes.put(REQ_MSG_TODATE, to);
    		attributes.put(REQ_MSG_SEARCHTEXT, search);

    		CanvasXmlMessages response = createMessage(AppConfiguration.getUsername(), AppConfiguration.getUserPassword(), requestId, false, REQ_MSG_TYPE_SUBMISSION_LIST, attributes);

    		return response.endMessage();
    		
    	} catch (Exception e) {
    		Logger.logException(e);
    	}
    	
    	return "";
    }
    
    /**
     * Uses type "51". Subs and Sub are both left open, so endMessage closes Sub and endDocument
     * closes the rest.
     */
    public static String createSubmissionGetMessage(String requestID, String formID, String subID){
    	try{
	    	CanvasXmlMessages response = createMessage(AppConfiguration.getUsername(), AppConfiguration.getUserPassword(), requestID, false, REQ_MSG_TYPE_SUBMISSION_DETAIL);
	    	
    		response.startTag(REQ_MSG_NODE_SUBMISSIONS).startTag(REQ_MSG_NODE_SUBMISSION).attribute(REQ_MSG_FORMID, formID).attribute(REQ_MSG_GUID, subID);

	    	return response.endMessage();
	    	
    	} catch (Exception e) {
    		Logger.logException(e);
    	}
    	
    	return "";
    }
    
    /**
     * The request type is "111" when the builder is enabled and "11" otherwise; only "11" also
     * gets SendImage="false" on the Request element. One Form element per form in FormManager
     * follows in Data.
     */
    public static String createFormUpdateMessage(String requestId, String username, String password){
    	
    	try{
	    	String type = REQ_MSG_TYPE_FORMS_UPDATE;
	    	if(AppConfiguration.getBuilderEnabled())
	    		type = REQ_MSG_TYPE_FORMS_UPDATE_W_PDF;
	    	
    		CanvasXmlMessages response = createMessage(username, password, requestId, false, type);
	    	
	    	for(Form form : FormManager.getForms()){
	    		// All attributes must be written before the Folders child is opened, because the
	    		// serializer accepts attributes only directly after startTag. Editable is sent as
	    		// 99 when the form has no parent form ID and as the form's editable-or-viewable
	    		// value otherwise. RemRecall is 1 or 0.
	    		response.startTag(REQ_MSG_NODE_FORM)
	    				.attribute(REQ_MSG_ID, form.getFormID())
	    				.attribute(REQ_MSG_VERSION, form.getFormVersion())
	    				.attribute(REQ_MSG_ALLOWEMAIL, form.getEmailOption())
	    				.attribute(REQ_MSG_SHOWMENU, form.getShowMenu())
	    				.attribute("CompressionQuality", form.compQuality)
					    .attribute("CompressionDimension", form.compDim)
	    				.attribute(REQ_MSG_REMRECALL, form.getShowRemRecall() ? 1 : 0)
	    				.attribute(REQ_MSG_EDITABLE, CanvasUtils.isEmpty(form.getParentFormID()) ? 99 : form.getEditableOrViewable())
	    				.attribute(REQ_MSG_IMAGEID, form.getImageID())
                        .attribute(REQ_MSG_WORKFLOWID, form.getWorkFlowID())
	    				.attribute(REQ_MSG_STATUS, form.getStatus())
                        .attribute(REQ_MSG_DEPARTMENTS, form.getDepartmentsString())
                        .attribute(REQ_MSG_MOBILE_BUILDER_ENABLED, String.valueOf(form.getBuilderEnabled()))
						.attribute("AssignmentsReassignEnabled", String.valueOf(form.getAssignmentsReassignEnabled()))
						.attribute("AssignmentsUnassignEnabled", String.valueOf(form.getAssignmentsUnassignEnabled()))
						.attribute("AssignmentsClaimEnabled", String.valueOf(form.getAssignmentsClaimEnabled()))
                        .attribute("AllowFollowUps", String.valueOf(form.getAllowFollowUps()))
                    ;

					// A form with folders gets one Folders element holding a single Folder with
					// the form's folder ID and name.
					if(form.hasFolders()){
						response.startTag(REQ_MSG_FOLDERS)
									.startTag(REQ_MSG_FOLDER)
										.attribute(REQ_MSG_ID, form.getFolderID())
										.attribute(REQ_MSG_NAME, form.getFolderName())
									.endTag(REQ_MSG_FOLDER)
								.endTag(REQ_MSG_FOLDERS);
	    			}
					// Closing Form here keeps each form a sibling under Data.
					response.endTag(REQ_MSG_NODE_FORM);
	    	}
	    	
	    	return response.endMessage();
	    	
    	} catch (Exception e) {
    		Logger.logException(e);
    	}
    	
    	return "";
    }
    
    /**
     * One List element with ID and version per list header; with no lists, Data stays empty.
     */
    public static String createListUpdateMessage(String requestID, String username, String password){
    	try{
				CanvasXmlMessages response = createMessage(username, password, requestID, false, REQ_MSG_TYPE_LISTS_UPDATE);

			ListData[] list = AppLists.getAllListHeadersOnly();

			for(int i = 0; i < list.length; i++){
				ListData temp = list[i];

				//list with attributes id and version
				response.startTag(REQ_MSG_NODE_LIST).attribute(REQ_MSG_ID, temp.getID()).attribute(REQ_MSG_VERSION, temp.getVersion()).endTag(REQ_MSG_NODE_LIST);
		    }

		    	return response.endMessage();
	    	
	    } catch (Exception e) {
	    	Logger.logException(e);
	    }
	    	
	    return "";
	}
    
    /**
     * UpdatedAt is the value DefinedListUtils returns for this list ID, sent alongside the ID in
     * one closed List element.
     */
    public static String createDefinedListRequestMessage(String requestID, String username, String password, final int listId){
    	try{
				CanvasXmlMessages response = createMessage(username, password, requestID, false, REQ_MSG_TYPE_DEFINED_LIST_DETAILS);

				response
						.startTag(REQ_MSG_NODE_LIST)
						.attribute(REQ_MSG_ID, listId)
						.attribute(REQ_MSG_UPDATED_AT, DefinedListUtils.getLastUpdatedAtForList(listId))
						.endTag(REQ_MSG_NODE_LIST)
				;
		    return response.endMessage();
	    } catch (Exception e) {
	    	Logger.logException(e);
	    }
	    return "";
	}
    
    // Creates the feedback message from the user input
	public static String createFeedbackMessage(String userInput, String requestID) {

		// The stored user name serves both as the envelope Username and as the Email attribute of
		// Feedback, and the message goes in an Upload wrapper.
		try{
			String email = AppConfiguration.getUsername();
			CanvasXmlMessages response = createMessage(email, AppConfiguration.getUserPassword(), requestID, true, REQ_MSG_TYPE_FEEDBACK);

			//<Feedback Email="" Text=""/>
			response.xml.startTag("", REQ_MSG_NODE_FEEDBACK).attribute("", REQ_MSG_EMAILADDRESS, email).attribute("", REQ_MSG_TEXT, userInput);

			return response.endMessage();
		} catch (Exception e) {
			Logger.logException(e);
		}

		return "";
	}
	
	/**
	 * Logon verification (type "0") sends only the envelope; the given credentials go into
	 * Username and into Password or Token.
	 */
	public static String createLogonMessage(String username, String password, String requestId) {
		try{
			CanvasXmlMessages response = createMessage(username, password, requestId, false, REQ_MSG_TYPE_USER_VERIFY);
			
			return response.endMessage();	    	
	    	
	    } catch (Exception e) {
	    	Logger.logException(e);
	    }
	    	
	    return "";
	}
    
    /**
     * The password argument is "", so Password and Token are both empty whatever the SSO mode. The
     * e-mail is sent twice, as the envelope Username and as the Username attribute of
     * ForgotPassword.
     */
    public static String createPasswordResetMessage(String email, String requestId) {
    	
    	try{
	    	CanvasXmlMessages response = createMessage(email, "", requestId, false, REQ_MSG_TYPE_RESET_PASSWORD);
    		
	    	//<ForgotPassword Username=""/>
	    	response.xml.startTag("", REQ_MSG_NODE_FORGOTPASSWORD).attribute("", REQ_MSG_EMAIL, email);
	    	
	    	return response.endMessage();
    	
    	} catch (Exception e) {
    		Logger.logException(e);
    	}
    	
    	return "";
    }

    /**
     * The guid parameter serves as the request ID. IMGs holds one IMG with the image ID and the
     * index string passed through unchanged, such as "0,1,4,6".
     */
    public static String createWorkflowImageRequestMessage(String email, String password, String guid, long imageId, String indexes){
    	try{
			CanvasXmlMessages response = createMessage(email, password, guid, false, REQ_MSG_TYPE_WORKFLOW_IMAGE);
	    	
			//<IMGs>
			//<IMG id="request_image_id" indexes="0,1,4,6" />
			response.startTag(REQ_MSG_IMGs);

			response.startTag(REQ_MSG_IMG)
					.attribute(REQ_MSG_id, String.valueOf(imageId))
					.attribute(REQ_MSG_indexes, indexes)
					.endTag(REQ_MSG_IMG);

			response.endTag(REQ_MSG_IMGs);

	    	return response.endMessage();
    	
    	} catch (Exception e) {
    		Logger.logException(e);
    	}
    	
    	return "";
    }

	/**
	 * Uses type "118" for a single image. A version of 0 still writes a Version attribute, with an
	 * empty value. Version and id are converted with toString, so either being null throws and the
	 * method returns "".
	 */
	public static String createImageRequestMessage(String email, String password, String requestId, ImageData imageData) {
		try {
			CanvasXmlMessages response = createMessage(email, password, requestId, false, REQ_MSG_TYPE_IMAGE_REQUEST_FOR_IMAGE);

			// Set a variable with the version.  If version is 0, do not send a version in the request
			String version = imageData.version != 0 ? imageData.version.toString() : "";

			// Results will be the form:
			// 		<Image ID="##" Version="##" ImageType="FormImage" Guid="xxx" />
			response.xml.startTag("", REQ_MSG_Image)
				.attribute("", REQ_MSG_ID, imageData.id.toString())
				.attribute("", REQ_MSG_VERSION, version)
				.attribute("", REQ_MSG_IMAGETYPE, CanvasUtils.replaceNull(imageData.imageType, REQ_MSG_FORMIMAGE))
				.attribute("", REQ_MSG_Guid, CanvasUtils.replaceNull(imageData.guid, ""))
				.endTag("", REQ_MSG_Image);

			return response.endMessage();
		}
		catch (Exception e) {
			Logger.logException(e);
		}

		return "";
	}

	/**
	 * Writes one Image element, following the same attribute rules as createImageRequestMessage,
	 * for each row ImageDB returns without image data; type "117".
	 */
	public static String createImageListRequestMessage(String email, String password, String requestId){
    	try{
			CanvasXmlMessages response = createMessage(email, password, requestId, false, REQ_MSG_TYPE_IMAGE_REQUEST_ALL_TYPES_NO_IMAGE_DATA);
	    	
			//list of images in db in format of <Image ID="##" Version="##" ImageType="FormImage" Guid="" />
			for (ImageData imageData : ImageDB.getAllImagesWithoutData()) {
				// Set a variable with the version.  If version is 0, do not send a version in the request
				String version = imageData.version != 0 ? imageData.version.toString() : "";

				response.xml.startTag("", REQ_MSG_Image)
						.attribute("", REQ_MSG_ID, imageData.id.toString())
						.attribute("", REQ_MSG_VERSION, version)
						.attribute("", REQ_MSG_IMAGETYPE, CanvasUtils.replaceNull(imageData.imageType, REQ_MSG_FORMIMAGE))
						.attribute("", REQ_MSG_Guid, CanvasUtils.replaceNull(imageData.guid, ""))
						.endTag("", REQ_MSG_Image);
			}

	    	return response.endMessage();
    	
    	} catch (Exception e) {
    		Logger.logException(e);
    	}
    	
    	return "";
    }
	
	/**
	 * Type "4" makes createMessage also put Username on the Data element. The message goes in an
	 * Upload wrapper with no other payload.
	 */
	public static String convertToIndividualPlan(String email, String password, String requestId){
    	try{
    		CanvasXmlMessages response = createMessage(email, password, requestId, true, REQ_MSG_TYPE_CONVERT_T0_INDIVIDUAL_PLAN);
	    	
	    	return response.endMessage();
	    	
    	} catch (Exception e) {
    		Logger.logException(e);
    	}
    	
    	return "";
    }
    
    /**
     * The SignUp element repeats the e-mail and password as attributes, in addition to the
     * envelope credentials. GetAppID is added only for appId above zero, and
     * MobileBuilderEnabled="true" only when the builder is supported. Both are attributes of the
     * still-open SignUp, so they must be written before anything closes it.
     */
    public static String createSignupMessage(String email, String password, String firstName, String lastName, String companyName, String phoneNumber, String country, String requestId, String bundleId, String industry, int appId) {
    	
    	try{
	    	CanvasXmlMessages response = createMessage(email, password, requestId, false, REQ_MSG_TYPE_USER_SIGNUP); 
	    	
	    	response.startTag(REQ_MSG_NODE_SIGNUP)
	    				.attribute(REQ_MSG_USER_NAME, email)
	    				.attribute(REQ_MSG_FIRSTNAME, firstName)
	    				.attribute(REQ_MSG_LASTNAME, lastName)
	    				.attribute(REQ_MSG_COMPANYNAME, companyName)
	    				.attribute(REQ_MSG_PHONENUMBER, phoneNumber)
	    				.attribute(REQ_MSG_COUNTRY, country)
	    				.attribute(REQ_MSG_USER_PASSWORD, password)
	    				.attribute(REQ_MSG_BUNDLEID, bundleId)
	    				.attribute(REQ_MSG_INDUSTRY, industry);

	    	//if we have app id then send as part of signup message
	    	if(appId > 0){
		    	response.attribute(REQ_MSG_APPID, String.valueOf(appId));
	    	}

    		if(BuilderHelper.canSupportBuilder())
	    		response.attribute(REQ_MSG_MOBILE_BUILDER_ENABLED, "true");
	    	
	    	return response.endMessage();
	    	
    	} catch (Exception e) {
    		Logger.logException(e);
    	}
    	
    	return "";
    }

    /**
     * Stored credentials are read before the try block. A null filter is sent as Filter="", and
     * both Filter and Page go on the Request element.
     */
    public static String createWorkflowHistoryMessage(String requestID, String filter, int page){
    	String email = AppConfiguration.getUsername();
		String password = AppConfiguration.getUserPassword();
		ArrayMap<String, String> attr = new ArrayMap<>();
		attr.put(REQ_MSG_FILTER, filter == null ? "" : filter);
		attr.put(REQ_MSG_PAGE, String.valueOf(page));

    	try{
			CanvasXmlMessages response = createMessage(email, password, requestID, false, REQ_MSG_TYPE_WORKFLOW_HISTORY, attr);

	    	return response.endMessage();
	    	
    	} catch (Exception e) {
    		Logger.logException(e);
    	}
    	
    	return "";

    }
    
    /**
     * Shares type "40" with log uploads. The file data goes in a CDATA section, which ends at the
     * first "]]>", so the data must not contain that sequence to be read back intact. File and
     * FileData are both closed here.
     */
    public static String createUploadDatastoreMessage(String requestId, String fileName, String fileData) {
    	try {
	    	CanvasXmlMessages response = createMessage(AppConfiguration.getUsername(), AppConfiguration.getUserPassword(), requestId, false, REQ_MSG_TYPE_RESPONSE_LOG_UPLOAD);
    		
	    	//<File Name=""><FileData><![CDATA[...]]></FileData></File>
	    	response.xml.startTag("", REQ_MSG_NODE_FILE).attribute("", REQ_MSG_NAME, fileName);
	    	response.xml.startTag("", REQ_MSG_NODE_FILE_DATA);
	    	response.xml.cdsect(fileData);
	    	response.xml.endTag("", REQ_MSG_NODE_FILE_DATA);
	    	response.xml.endTag("", REQ_MSG_NODE_FILE);
	    	
	    	return response.endMessage();
	    	
    	} catch (Exception e) {
    		Logger.logException(e);
    	}
    	
    	return "";
    }
    
    /**
     * The form data is wrapped in a second Data element inside the envelope's Data, giving Request
     * > Data > Data > CDATA. The same "]]>" rule applies to formData.
     */
    public static String createPublishFormMessage(String guid, String formData){
    	
    	try {
    		CanvasXmlMessages response = createMessage(AppConfiguration.getUsername(), AppConfiguration.getUserPassword(),guid, false, REQ_MSG_TYPE_FORM_PUBLISH);
    		
	    	response.startTag(REQ_MSG_NODE_DATA);
	    	
	    	response.xml.cdsect(formData);
	    	
	    	response.endTag(REQ_MSG_NODE_DATA);

	    	return response.endMessage();
	    	
    	} catch (Exception e) {
    		Logger.logException(e);
    	}
    	
    	return "";
    }
	
    /**
     * Each handoff becomes a Sub with its GUID and its cloud save time as UpdatedAt. Subs is left
     * open for endMessage.
     */
    public static String createSubmissionListRequestMessage(String guid, ArrayList<SubmissionHeader> handoffs) {    	
    	try {
			CanvasXmlMessages response = createMessage(AppConfiguration.getUsername(), AppConfiguration.getUserPassword(), guid, false, REQ_MSG_TYPE_SYNC_SUBMISSION_LIST);
    		
	    	//<Subs>
	    	response.startTag(REQ_MSG_NODE_SUBMISSIONS);
	    	
	    	for(SubmissionHeader d : handoffs){
		    	//<Sub GUID="" UpdatedAt=""></Sub>
		    	response.startTag(REQ_MSG_NODE_SUBMISSION)
		    			.attribute(REQ_MSG_GUID, d.guid)
		    			.attribute(REQ_MSG_UPDATED_AT, d.getSaveToCloudDateTime())
    					.endTag(REQ_MSG_NODE_SUBMISSION);
	    	}
	    	
	    	return response.endMessage();
	    	
    	} catch (Exception e) {
    		Logger.logException(e);
    	}
    	
    	return "";
    }
    
    /**
     * Type "72" asks for one submission by GUID, sent in Subs > Sub.
     */
    public static String createSubmissionRequestMessage(String requestId, String guid){
    	

		try {
	    	CanvasXmlMessages response = createMessage(AppConfiguration.getUsername(), AppConfiguration.getUserPassword(), requestId, false, REQ_MSG_TYPE_GET_SUBMISSION);
    		
    		//<Subs>
	    	response.startTag(REQ_MSG_NODE_SUBMISSIONS);

			//<Sub GUID=""></Sub>
			response.startTag(REQ_MSG_NODE_SUBMISSION)
					.attribute(REQ_MSG_GUID, guid)
					.endTag(REQ_MSG_NODE_SUBMISSION);
	    	
	    	return response.endMessage();
	    	
    	} catch (Exception e) {
    		Logger.logException(e);
    	}
    	
    	return "";
    }

	/**
	 * The form ID goes on the Request element rather than into Data, which stays empty.
	 */
	public static String createUserListReqeust(String requestID, String formID) {
		try {
			ArrayMap<String, String> attr = new ArrayMap<>();
			attr.put(REQ_MSG_FORMID, formID);

			CanvasXmlMessages response = createMessage(AppConfiguration.getUsername(), AppConfiguration.getUserPassword(), requestID, false, REQ_MSG_TYPE_USERS_FOR_FORM, attr);

			return response.endMessage();

		} catch (Exception e) {
			Logger.logException(e);
		}

		return "";
	}

	/**
	 * Page is the only extra attribute and is written on Request.
	 */
	public static String createAvailableTaskListMessage(String requestID, int page) {
		try {
			ArrayMap<String, String> attr = new ArrayMap<String, String>();
			attr.put(REQ_MSG_PAGE, String.valueOf(page));

			CanvasXmlMessages response = createMessage(AppConfiguration.getUsername(), AppConfiguration.getUserPassword(), requestID, false, REQ_MSG_TYPE_AVAILABLE_LIST, attr);

			return response.endMessage();

		} catch (Exception e) {
			Logger.logException(e);
		}

		return "";
	}

	/**
	 * Envelope only, type "81".
	 */
	public static String createAvailableTaskCountMessage(String requestID) {
		try {
			CanvasXmlMessages response = createMessage(AppConfiguration.getUsername(), AppConfiguration.getUserPassword(), requestID, false, REQ_MSG_TYPE_AVAILABLE_COUNT);

			return response.endMessage();

		} catch (Exception e) {
			Logger.logException(e);
		}

		return "";
	}

	/**
	 * Type "85"; the Sub element sits directly in Data, with no Subs wrapper.
	 */
	public static String createAvailableSubmissionGetMessage(String requestID, String guid) {
		try {
			CanvasXmlMessages response = createMessage(AppConfiguration.getUsername(), AppConfiguration.getUserPassword(), requestID, false, REQ_MSG_TYPE_SUBMISSION_GET);

			//<Sub GUID=""></Sub>
			response.startTag(REQ_MSG_NODE_SUBMISSION).attribute(REQ_MSG_GUID, guid)
					.endTag(REQ_MSG_NODE_SUBMISSION);

			return response.endMessage();

		} catch (Exception e) {
			Logger.logException(e);
		}

		return "";
	}

	/**
	 * Type "84"; Forms and Form are both closed here.
	 */
	public static String createFormGetMessage(String requestID, String formID) {
		try {
			CanvasXmlMessages response = createMessage(AppConfiguration.getUsername(), AppConfiguration.getUserPassword(), requestID, false, REQ_MSG_TYPE_FORM);

			//<Forms><Form ID=""></Form></Forms>
			response.startTag(REQ_MSG_NODE_FORMS).startTag(REQ_MSG_NODE_FORM).attribute(REQ_MSG_ID, formID)
					.endTag(REQ_MSG_NODE_FORM).endTag(REQ_MSG_NODE_FORMS);

			return response.endMessage();

		} catch (Exception e) {
			Logger.logException(e);
		}

		return "";
	}

	/**
	 * Type "83"; the claim names the submission by GUID in a Sub directly under Data.
	 */
	public static String createAvailableSubmissionClaimMessage(String requestID, String guid) {

		try {
			CanvasXmlMessages response = createMessage(AppConfiguration.getUsername(), AppConfiguration.getUserPassword(), requestID, false, REQ_MSG_TYPE_AVAILABLE_CLAIM);

			response.startTag(REQ_MSG_NODE_SUBMISSION).attribute(REQ_MSG_GUID, guid)
					.endTag(REQ_MSG_NODE_SUBMISSION);

			return response.endMessage();

		} catch (Exception e) {
			Logger.logException(e);
		}

		return "";
	}
}
