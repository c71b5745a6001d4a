/*
 * Builds the XML request strings that the client sends to the server, one public builder per kind
 * of request. Every message has the same nesting: an opening Requests tag from
 * createRequestsElement carrying version, device and credential attributes, then a Download or
 * Upload element, then a Request tag from createRequestElement carrying GUID, Type and AutoLog,
 * then a Data element holding the payload, with the closing tags appended in reverse order.
 * Builders that take a StringBuffer payload either insert the envelope in front of the caller's
 * buffer and return that same buffer, or copy the payload into a new one. Credentials and device
 * details are read from shared static state (AppConfiguration, CanvasSSO, SyncLock, FormManager,
 * AppLists) at build time. checkRequestID matches a server reply's request id against the sync id
 * of the request that was sent.
 */
package com.evribex.xml;

import android.text.TextUtils;

import com.evribex.CanvasConstants;
import com.evribex.model.AppEnvironment;
import com.evribex.model.AppLists;
import com.evribex.model.CanvasSSO;
import com.evribex.model.Form;
import com.evribex.model.ListData;
import com.evribex.presenter.AppFunctions;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.CanvasMetrics;
import com.evribex.utils.FormManager;
import com.evribex.utils.Logger;
import com.evribex.utils.SyncLock;
import com.evribex.view.fragment.ProcessDialogFragment;

import java.util.Locale;

/**
 * This class creates XML messages needed to place requests to the Server
 */
public final class XMLMessageCreator
{
    /**
     * Prefix of every closing tag; builders append it, then a node name, then ">" to close each
     * element they opened.
     */
    private static String XML_GT_SLASH = "</";
    private static String XML_SLASH_LT = "/>";

    /**
     * Tag passed to Logger for the debug line written by createContentUploadMessage.
     */
    private static final String TAG_NAME = "XMLMessageCreator";


    /************************************************************************
     *  Request message constants
     ************************************************************************/
    public static final String REQ_MSG_TYPE_USER_VERIFY = "0";
    /**
     * Each type code below is written into the Type attribute of the Request element by
     * createRequestElement.
     */
    public static final String REQ_MSG_TYPE_APP_UPGRADE = "1";
    public static final String REQ_MSG_TYPE_USER_SIGNUP = "2";
    public static final String REQ_MSG_TYPE_PAYMENT_REQUEST = "3";
    public static final String REQ_MSG_TYPE_VIDEO_REQUEST = "30";
    public static final String REQ_MSG_TYPE_FEEDBACK = "41";
    public static final String REQ_MSG_TYPE_FORMS_REQUEST = "10";
    public static final String REQ_MSG_TYPE_FORMS_UPDATE = "11";
    public static final String REQ_MSG_TYPE_LISTS_REQUEST = "12";
    public static final String REQ_MSG_TYPE_LISTS_UPDATE = "13";
    public static final String REQ_MSG_TYPE_LISTS_COLUMN_REQUEST = "14";
    public static final String REQ_MSG_TYPE_DISPATCH_UPDATE = "15";
    public static final String REQ_MSG_TYPE_RESPONSE_UPLOAD = "200";
    public static final String REQ_MSG_TYPE_RESPONSE_UPLOAD_CONTENT = "201";
    public static final String REQ_MSG_TYPE_RESPONSE_DISPATCH_STATUS_UPDATE = "202";
    public static final String REQ_MSG_TYPE_RESPONSE_PROMPT_UPDATE = "203";
    public static final String REQ_MSG_TYPE_RESPONSE_LOG_UPLOAD = "40";
    public static final String REQ_MSG_TYPE_APPSTORE_CATEGORIES = "300";
    public static final String REQ_MSG_TYPE_APPSTORE_CATEGORY_APPS = "310";
    public static final String REQ_MSG_TYPE_APPSTORE_SEARCH = "320";
    public static final String REQ_MSG_TYPE_APPSTORE_APP_DETAILS = "330";
    public static final String REQ_MSG_TYPE_APPSTORE_FEATURED = "340";
    public static final String REQ_MSG_TYPE_APPSTORE_GET_APP = "350";
    public static final String REQ_MSG_TYPE_APPSTORE_GET_APP_IMAGE = "360";
    public static final String REQ_MSG_TYPE_RESPONSE_UPLOAD_EDIT = "250";
    public static final String REQ_MSG_TYPE_SUBMISSION_DETAIL = "51";
    public static final String REQ_MSG_TYPE_SUBMISSION_LIST = "53";
    public static final String REQ_MSG_TYPE_WORKFLOW_HISTORY = "63";
    public static final String REQ_MSG_TYPE_VERIFY_SSO = "600";

    /**
     * Attribute name used on the SignUp node, and only when the app id passed to
     * createSignupMessage is positive.
     */
    public static final String REQ_MSG_APPID = "GetAppID";
    public static final String REQ_MSG_APPPACK_ID = "AppPackID";

    /** Device type value sent in the request messages to indicate this is an android device */
    public static final String REQ_MSG_DEVICE_TYPE_CLIENT_ANDROID = "3";
    /**
     * getDeviceType returns one of these three codes, which createRequestsElement sends as the
     * DeviceType attribute.
     */
    public static final String REQ_MSG_DEVICE_TYPE_CLIENT_PLAYBOOK = "5";
    public static final String REQ_MSG_DEVICE_TYPE_CLIENT_BLACKBERRY10 = "6";

    /**
     * Picks the code from AppFunctions.getDeviceInfo() using case-sensitive substring checks. For
     * example "Blackberry Playbook" gives "5", "Blackberry Z10" gives "6", and any text without
     * "Blackberry", including "BlackBerry", gives the Android code "3".
     */
    public static String getDeviceType() {
        if (AppFunctions.getDeviceInfo().contains("Blackberry")) { //$NON-NLS-1$
            if (AppFunctions.getDeviceInfo().contains("Playbook")) { //$NON-NLS-1$
                return REQ_MSG_DEVICE_TYPE_CLIENT_PLAYBOOK;
            } else { // Blackberry 10?
                return REQ_MSG_DEVICE_TYPE_CLIENT_BLACKBERRY10;
            }
        }
        return REQ_MSG_DEVICE_TYPE_CLIENT_ANDROID;
    }

    /**
     * Same rules as the no-argument overload, but applied to the given text. A null argument
     * throws NullPointerException from contains.
     */
    public static String getDeviceType(String deviceInfo) {
        if (deviceInfo.contains("Blackberry")) { //$NON-NLS-1$
            if (deviceInfo.contains("Playbook")) { //$NON-NLS-1$
                return REQ_MSG_DEVICE_TYPE_CLIENT_PLAYBOOK;
            } else {  // Blackberry 10?
                return REQ_MSG_DEVICE_TYPE_CLIENT_BLACKBERRY10;
            }
        }
        return REQ_MSG_DEVICE_TYPE_CLIENT_ANDROID;
    }

    /************************************************************************
     *  General message terms
     ************************************************************************/
    public static final String REQ_MSG_NODE_REQUESTS ="Requests";
    /**
     * Request is the per-request element nested inside the Requests root. Each builder opens and
     * closes exactly one of them.
     */
    public static final String REQ_MSG_NODE_REQUEST = "Request";
    public static final String REQ_MSG_VERSION_ID = "Version";   //$NON-NLS-1$
    public static final String REQ_MSG_NODE_AutoUpload ="AutoUpload";
   public static final String REQ_MSG_AUTOLOG = "AutoLog";
    public static final String REQ_MSG_SYNC ="Synchronization";
    public static final String REQ_MSG_DEVICE_TYPE ="DeviceType";
    public static final String REQ_MSG_DEVICE_INFO ="DeviceInfo";
    public static final String REQ_MSG_DEVICE_ID ="Device";
    public static final String REQ_MSG_NOTIFICATION_ID = "NotificationId"; //$NON-NLS-1$
    public static final String REQ_MSG_NOTIFICATION_SOURCE = "NotificationSource"; //$NON-NLS-1$
    /**
     * Username, Password and Token are all written as attributes of the Requests root by
     * createRequestsElement.
     */
    public static final String REQ_MSG_USER_NAME = "Username";   //$NON-NLS-1$
    public static final String REQ_MSG_USER_PASSWORD = "Password";   //$NON-NLS-1$
    public static final String REQ_MSG_SSO_TOKEN = "Token";   //$NON-NLS-1$
    public static final String REQ_MSG_GUID ="GUID";  //$NON-NLS-1$
    public static final String REQ_MSG_BUNDLEID ="FormBundleID";  //$NON-NLS-1$
    public static final String REQ_MSG_INCLUDE_IMAGES ="SendImage";  //$NON-NLS-1$
    public static final String REQ_MSG_TYPE ="Type";  //$NON-NLS-1$

    /************************************************************************
     *  Request message nodes and attributes for values
     ************************************************************************/
    public static final String REQ_MSG_NODE_APP="LibraryItem";  //$NON-NLS-1$
    public static final String REQ_MSG_NODE_APP_IMAGE="LibraryImage";  //$NON-NLS-1$
    public static final String REQ_MSG_NODE_SIGNUP="SignUp";  //$NON-NLS-1$
    /**
     * Holds the same text as REQ_MSG_USER_NAME. In the SignUp node the email address goes out
     * under the attribute name "Username".
     */
    public static final String REQ_MSG_EMAIL="Username";  //$NON-NLS-1$
    public static final String REQ_MSG_EMAILADDRESS="Email";  //$NON-NLS-1$
    public static final String REQ_MSG_FIRSTNAME="FirstName";  //$NON-NLS-1$
    public static final String REQ_MSG_LASTNAME="LastName";  //$NON-NLS-1$
    public static final String REQ_MSG_COMPANYNAME="Company";  //$NON-NLS-1$
    public static final String REQ_MSG_PHONENUMBER="PhoneNumber";  //$NON-NLS-1$
    public static final String REQ_MSG_COUNTRY="Country";  //$NON-NLS-1$
    public static final String REQ_MSG_INDUSTRY="Industry";  //$NON-NLS-1$
    public static final String REQ_MSG_PASSWORD="Password";  //$NON-NLS-1$
    public static final String REQ_MSG_LOGS = "Logs";  //$NON-NLS-1$
    public static final String REQ_MSG_TEXT = "Text";  //$NON-NLS-1$
    public static final String REQ_MSG_NODE_MAILLOGS ="MailLogs";  //$NON-NLS-1$
    public static final String REQ_MSG_USER_INPUTS ="UserInput";  //$NON-NLS-1$
    public static final String REQ_MSG_NODE_DOWNLOAD="Download";
    /**
     * Subs and Sub make up the payload of createSubmissionGetMessage.
     */
    public static final String REQ_MSG_NODE_SUBMISSIONS="Subs";  //$NON-NLS-1$
    public static final String REQ_MSG_NODE_SUBMISSION="Sub";  //$NON-NLS-1$
    public static final String REQ_MSG_NODE_DATA="Data";
    /**
     * createDispatchUpdateMessage emits one DI element for each saved response that carries a
     * dispatch item id.
     */
    public static final String REQ_MSG_NODE_DISPATCH_ITEM="DI";  //$NON-NLS-1$
    public static final String REQ_MSG_NODE_PROMPTS="Prompts";  //$NON-NLS-1$
    public static final String REQ_MSG_VALUE = "Value";  //$NON-NLS-1$
    public static final String REQ_MSG_NODE_UPLOAD = "Upload";  //$NON-NLS-1$
    public static final String REQ_MSG_FORM_SHOW_MENU="ShowMenu";  //$NON-NLS-1$
    public static final String REQ_MSG_FORM_ALLOWEMAIL="AllowEmail";  //$NON-NLS-1$
    public static final String REQ_MSG_FORM_EDITABLE="Editable";  //$NON-NLS-1$
    public static final String REQ_MSG_FORM_IMAGE_ID = "ImageID";
    public static final String REQ_MSG_FORM_VERSION ="Version";  //$NON-NLS-1$
    public static final String REQ_MSG_FORM_REMEMBER_RECALL = "RemRecall"; //$NON-NLS-1$
    public static final String REQ_MSG_FORMID = "FormID";  //$NON-NLS-1$
    public static final String REQ_MSG_ID = "ID";
    public static final String REQ_MSG_NODE_LIST ="List";  //$NON-NLS-1$
    public static final String REQ_MSG_PAGE = "Page";  //$NON-NLS-1$
    public static final String REQ_MSG_LIST_COLUMNINDEXES ="ColumnIndexes";
    public static final String REQ_MSG_NODE_SEARCH ="Search";  //$NON-NLS-1$
    public static final String REQ_MSG_NODE_CATEGORY = "Category"; //$NON-NLS-1$
    public static final String REQ_MSG_NODE_FORM="Form";  //$NON-NLS-1$
    public static final String REQ_MSG_NODE_FEEDBACK="Feedback";  //$NON-NLS-1$


    /**
     * Returns only the opening Requests tag, ending in ">". Every caller must append the matching
     * closing tag last. It reads SSO mode, sync-lock reason, device info and notification id from
     * shared state each time it is called.
     */
    private static String createRequestsElement(String userEmail, String userPassword, String syncId)
    {
    		// Starts empty, so the Token attribute is always present and is empty outside Canvas
    		// SSO.
    		String ssoToken = "";
    		// With Canvas SSO the password is sent as the token instead
    		if (CanvasSSO.getSSO() == CanvasSSO.SSO_CANVAS) {
    			// Under Canvas SSO the Password attribute is sent empty and the stored secret is
    			// moved into Token instead.
    			ssoToken = userPassword;
    			userPassword = "";
    		}
        StringBuffer requests = new StringBuffer();
        requests.append("<" + REQ_MSG_NODE_REQUESTS + " ");  //$NON-NLS-1$
       requests.append(REQ_MSG_VERSION_ID + "=\"" + CanvasConstants.getVersionNumber() + "\" ");
       // The AutoUpload attribute is left out entirely, not set to "false", unless the current
       // lock reason is autoUpload.
       if (SyncLock.getInstance().lockReason == SyncLock.LockReason.autoUpload) {
    	   requests.append("AutoUpload=\"true\" ");
       }
       requests.append(REQ_MSG_DEVICE_TYPE + "=\"" + getDeviceType() + "\" ");
       // Device info is free text, so it goes through XMLEncoder.attributeValue with the double
       // quote that delimits the attribute value.
       requests.append(REQ_MSG_DEVICE_INFO + "=\"" + XMLEncoder.attributeValue(AppFunctions.getDeviceInfo(), '"', true) + "\" ");
       // Device id and notification id are inserted as they come from configuration, without the
       // encoding applied to device info.
       requests.append(REQ_MSG_DEVICE_ID + "=\"" + getDeviceID() + "\" ");
        requests.append(REQ_MSG_NOTIFICATION_ID + "=\"" + AppConfiguration.getNotificationID() + "\" ");
        requests.append(REQ_MSG_NOTIFICATION_SOURCE + "=\"" + "localytics" + "\" ");
        requests.append(REQ_MSG_USER_NAME + "=" + "\"" +  XMLEncoder.attributeValue(userEmail, '"', true) +"\" ");
        requests.append(REQ_MSG_USER_PASSWORD + "=" + "\"" +  XMLEncoder.attributeValue(userPassword, '"', true) +"\" ");
        requests.append(REQ_MSG_SSO_TOKEN + "=" + "\"" +  XMLEncoder.attributeValue(ssoToken, '"', true) +"\" ");
        // The same syncId is later written as the GUID of the Request element, which ties the root
        // and the request together.
        requests.append(REQ_MSG_SYNC + "=\"" + syncId + "\" ");
        requests.append(">");

        return requests.toString();
    }

    /**
     * The three short overloads fill in defaults: AutoLog true and no extra attributes, unless a
     * value is given.
     */
    private static String createRequestElement(String type, String syncID) {
    	return createRequestElement(type, syncID, true, "");
    }


    private static String createRequestElement(String type, String syncID, boolean autoLogFilesOnServer) {
    	return createRequestElement(type, syncID, autoLogFilesOnServer, "");
    }

    private static String createRequestElement(String type, String syncID, String additionalAttributes) {
    	return createRequestElement(type, syncID, true, additionalAttributes);
    }

    /**
     * Returns only the opening Request tag, and callers close it with XML_GT_SLASH plus Request.
     * For example, type "12" with sync id "s1" gives <Request GUID="s1" Type="12" AutoLog="true"
     * >.
     */
    private static String createRequestElement(String type, String syncID, boolean autoLogFilesOnServer, String additionalAttributes) {
        StringBuffer request = new StringBuffer();

        request.append("<" + REQ_MSG_NODE_REQUEST + " ");
        request.append(REQ_MSG_GUID + "=\"" + syncID + "\" ");
        request.append(REQ_MSG_TYPE + "=\"" + type + "\" ");
        request.append(REQ_MSG_AUTOLOG + "=\"" + (autoLogFilesOnServer ? "true" : "false") + "\" ");
        // Only the forms-update request, as passed by createFormUpdateMessage, also asks for
        // images with SendImage="true".
        if (type == REQ_MSG_TYPE_FORMS_UPDATE) {
            request.append(REQ_MSG_INCLUDE_IMAGES + "=\"" + "true" + "\" ");
        }
        // The extra text is copied verbatim after a space, so callers must pass complete, already
        // encoded name="value" pairs. A null value would throw on length().
        if (additionalAttributes.length() > 0) {
        		request.append(" " + additionalAttributes);
        }
        request.append(">");
        return request.toString();
    }

    /**
     * Creates the message that verifies the user's single sign-on credentials.
     */
    public static String createVerifySSOMessage(String userEmail, String syncId)
    {
        // Takes the password from AppConfiguration rather than as a parameter. Under Canvas SSO it
        // leaves in the Token attribute, and the Data element stays empty.
        StringBuffer signup = new StringBuffer();
        signup.append(createRequestsElement(userEmail, AppConfiguration.getUserPassword(), syncId));

        signup.append("<" + REQ_MSG_NODE_DOWNLOAD + ">");
        signup.append(createRequestElement(REQ_MSG_TYPE_VERIFY_SSO, syncId));

        signup.append("<" + REQ_MSG_NODE_DATA + ">");
        signup.append(XML_GT_SLASH + REQ_MSG_NODE_DATA + ">");
        signup.append(XML_GT_SLASH + REQ_MSG_NODE_REQUEST + ">");
        signup.append(XML_GT_SLASH + REQ_MSG_NODE_DOWNLOAD + ">");
        signup.append(XML_GT_SLASH + REQ_MSG_NODE_REQUESTS + ">");

        return signup.toString();
    }

    /**
     * Creates the user sign-up request message.
     */
    public static String createSignupMessage(String aEmail,
                                             String aPassword,
                                             String aFirstName,
                                             String aLastName,
                                             String aCompanyName,
                                             String aPhone,
                                             String aCountry,
                                             String syncId,
                                             String formBundleId,
                                             String industry,
                                             int appId)
    {
        // Email and password travel twice: once on the Requests root and once as attributes of the
        // SignUp node.
        StringBuffer signup = new StringBuffer();
        signup.append(createRequestsElement(aEmail, aPassword, syncId));

        signup.append("<" + REQ_MSG_NODE_DOWNLOAD + ">");
        signup.append(createRequestElement(REQ_MSG_TYPE_USER_SIGNUP, syncId));

        signup.append("<" + REQ_MSG_NODE_DATA + ">");

        signup.append("<" + REQ_MSG_NODE_SIGNUP);
        signup.append(" " + REQ_MSG_EMAIL + "=\"" + XMLEncoder.attributeValue(aEmail, '"', true) + "\"");
        signup.append(" " + REQ_MSG_FIRSTNAME + "=\"" + XMLEncoder.attributeValue(aFirstName, '"', true) + "\"");
        signup.append(" " + REQ_MSG_LASTNAME + "=\"" + XMLEncoder.attributeValue(aLastName, '"', true) + "\"");
        signup.append(" " + REQ_MSG_COMPANYNAME + "=\"" + XMLEncoder.attributeValue(aCompanyName, '"', true) + "\"");
        signup.append(" " + REQ_MSG_PHONENUMBER + "=\"" + XMLEncoder.attributeValue(aPhone, '"', true) + "\"");
        signup.append(" " + REQ_MSG_COUNTRY + "=\"" + XMLEncoder.attributeValue(aCountry, '"', true) + "\"");
        signup.append(" " + REQ_MSG_PASSWORD + "=\"" + XMLEncoder.attributeValue(aPassword, '"', true) + "\"");
        signup.append(" " + REQ_MSG_BUNDLEID + "=\"" + formBundleId + "\"");
        // A zero or negative app id leaves the GetAppID attribute out. For example, appId 42
        // appends  GetAppID="42". Locale.US keeps the digits in ASCII.
        if (appId > 0)
        {
            signup.append(String.format(Locale.US, " %s=\"%d\"", REQ_MSG_APPID, appId));
        }
        signup.append(" " + REQ_MSG_INDUSTRY + "=\"" + XMLEncoder.attributeValue(industry, '"', true) + "\"");
        // The SignUp node has no content and is closed straight away with an explicit closing tag.
        signup.append(">"); // REQ_MSG_NODE_SIGNUP
        signup.append(XML_GT_SLASH + REQ_MSG_NODE_SIGNUP + ">");

        signup.append(XML_GT_SLASH + REQ_MSG_NODE_DATA + ">");
        signup.append(XML_GT_SLASH + REQ_MSG_NODE_REQUEST + ">");
        signup.append(XML_GT_SLASH + REQ_MSG_NODE_DOWNLOAD + ">");
        signup.append(XML_GT_SLASH + REQ_MSG_NODE_REQUESTS + ">");

        return signup.toString();
    }

	/**
	 * Wraps the given response in the request envelope for uploading; edited responses use the edit upload type.
	 */
    public static StringBuffer createResultFormMessage(StringBuffer response,String syncId)
    {
        // Works on the caller's buffer: the envelope is inserted at index 0, the closing tags are
        // appended, and the same buffer object is returned. The caller's original content is
        // therefore changed.
        StringBuffer retval = new StringBuffer();

        retval.append(createRequestsElement(AppConfiguration.getUsername(), AppConfiguration.getUserPassword(), syncId));
        retval.append("<" + REQ_MSG_NODE_UPLOAD + ">");
        String existingResponse = null;
        // The edit marker has to appear after index 0. For example, <Response ID="7" Edit="1"> is
        // sent as type "250", and a response without the marker is sent as "200".
        if (response.indexOf("Edit=\"1\"") > 0 ) {
        		existingResponse = REQ_MSG_TYPE_RESPONSE_UPLOAD_EDIT;
        } else {
        		existingResponse = REQ_MSG_TYPE_RESPONSE_UPLOAD;
        }
        retval.append(createRequestElement(existingResponse, syncId));

        retval.append("<" + REQ_MSG_NODE_DATA + ">");
        // The whole prefix is built first and then inserted in a single call, so it lands in order
        // before the response text.
        response.insert(0,retval.toString());
        response.append(XML_GT_SLASH + REQ_MSG_NODE_DATA + ">");
        response.append(XML_GT_SLASH + REQ_MSG_NODE_REQUEST + ">");
        response.append(XML_GT_SLASH + REQ_MSG_NODE_UPLOAD + ">");
        response.append(XML_GT_SLASH + REQ_MSG_NODE_REQUESTS + ">");

        return response;
    }

    /**
     * Wraps the given dispatch status update in the request envelope for uploading.
     */
    public static StringBuffer createDispatchStatusUpdateMessage(StringBuffer response, String syncId)
    {
        // Like createResultFormMessage, but the type is always 202, and it also changes and
        // returns the caller's buffer.
        StringBuffer retval = new StringBuffer();
        retval.append(createRequestsElement(AppConfiguration.getUsername(), AppConfiguration.getUserPassword(), syncId));
    	retval.append("<" + REQ_MSG_NODE_UPLOAD + ">");
        retval.append(createRequestElement(REQ_MSG_TYPE_RESPONSE_DISPATCH_STATUS_UPDATE, syncId));

        retval.append("<" + REQ_MSG_NODE_DATA + ">");
        response.insert(0,retval.toString());
        response.append(XML_GT_SLASH + REQ_MSG_NODE_DATA + ">");
        response.append(XML_GT_SLASH + REQ_MSG_NODE_REQUEST + ">");
        response.append(XML_GT_SLASH + REQ_MSG_NODE_UPLOAD + ">");
        response.append(XML_GT_SLASH + REQ_MSG_NODE_REQUESTS + ">");

        return response;
    }

    /**
     * Update the forms from the server
     */
    public static String createFormUpdateMessage(String syncId, String userEmail, String userPassword)
    {
        // Lists every locally stored form with its version and settings, so the server can compare
        // them against its own copies.
        StringBuffer formUpdate = new StringBuffer();
       formUpdate.append(createRequestsElement(userEmail, userPassword, syncId));

        formUpdate.append("<" + REQ_MSG_NODE_DOWNLOAD + ">");
        formUpdate.append(createRequestElement(REQ_MSG_TYPE_FORMS_UPDATE, syncId));

        formUpdate.append("<" + REQ_MSG_NODE_DATA + ">");

        // Check if there is anything in the forms database
        ProcessDialogFragment.loadForms();
        // Forms are loaded into FormManager just before this check. If getForms() is null, the
        // Data element is sent empty.
        if (FormManager.getForms() != null) {

            // The form list is copied into an array before the loop, so the loop walks a fixed
            // snapshot.
            Form[] forms = FormManager.getForms().toArray(new Form[0]);
            for (int i=0; i< forms.length; i++) {
            	Form curForm = forms[i];
            	// makeUpdateReqFormNode leaves the Form tag open, so the optional Folders node
            	// nests inside it before the closing tag is appended.
            	formUpdate.append(makeUpdateReqFormNode(curForm));

                if (curForm.hasFolders()) {
                    formUpdate.append(makeFoldersNode(curForm));
                }
            	formUpdate.append(XML_GT_SLASH + REQ_MSG_NODE_FORM + ">");
            }
        }
        formUpdate.append(XML_GT_SLASH + REQ_MSG_NODE_DATA + ">");
        formUpdate.append(XML_GT_SLASH + REQ_MSG_NODE_REQUEST + ">");
        formUpdate.append(XML_GT_SLASH + REQ_MSG_NODE_DOWNLOAD + ">");
        formUpdate.append(XML_GT_SLASH + REQ_MSG_NODE_REQUESTS + ">");


        // AppLists.resetLists() runs after every form update message is built, whether or not any
        // forms were listed.
        AppLists.resetLists();

        return formUpdate.toString();

    }

    /**
     * Emits one Folder inside Folders. The folder id is inserted as is, while the name goes
     * through XMLEncoder.attributeValue.
     */
    static String makeFoldersNode(Form f) {
        return String.format(Locale.US, "<Folders><Folder ID=\"%s\" Name=\"%s\"></Folder></Folders>", //$NON-NLS-1$
                f.getFolderID(), XMLEncoder.attributeValue(f.getFolderName(), '"', true));
    }


    /**
     * Builds the opening Form node describing a locally stored form for the update request.
     */
    static String makeUpdateReqFormNode(Form f) {
        // Returns an opening Form tag with a trailing space that the caller must close. RemRecall
        // is sent as 1 or 0. Editable is 99 when the parent form id is null or empty, and
        // otherwise takes getEditableOrViewable().
        return String.format(Locale.US,"<Form ID=\"%s\" Version=\"%s\" AllowEmail=\"%d\" ShowMenu=\"%d\" CompressionQuality=\"%d\" CompressionDimension=\"%d\" RemRecall=\"%d\" Editable=\"%d\" ImageID=\"%s\" WorkflowId=\"%d\" Status=\"%s\" Departments=\"%s\" >", //$NON-NLS-1$
                f.getFormID(), f.getFormVersion(), f.getEmailOption(), f.getShowMenu(),
                f.compQuality, f.compDim, f.getShowRemRecall() ? 1 : 0, TextUtils.isEmpty(f.getParentFormID()) ? 99 : f.getEditableOrViewable(), f.getImageID(), f.getWorkFlowID(),
                 f.getStatus(), f.getDepartmentsString());


    }

    /**
     * Does not load forms itself, so it works from whatever FormManager holds at the time. Every
     * saved response of every form is read and parsed. A file that fails to parse is skipped
     * without any message, and several responses with the same dispatch id each produce their own
     * DI node.
     */
    public static String createDispatchUpdateMessage(String syncId, String userEmail, String userPassword)
    {
        StringBuffer dispatchUpdate = new StringBuffer();

        dispatchUpdate.append(createRequestsElement(userEmail, userPassword, syncId));

        dispatchUpdate.append("<" + REQ_MSG_NODE_DOWNLOAD + ">");
        dispatchUpdate.append(createRequestElement(REQ_MSG_TYPE_DISPATCH_UPDATE, syncId));

        dispatchUpdate.append("<" + REQ_MSG_NODE_DATA + ">");
        if (FormManager.getForms() != null) {
        	// One DI node is sent for every saved response that belongs to a dispatch item
        	Form[] forms = FormManager.getForms().toArray(new Form[0]);
        	for (int i=0; i< forms.length; i++) {
        		// Gets the saved response file names for this form, which are then read from the
        		// concealed directory.
        		String[] resultFiles = AppFunctions.getSavedResponseList(forms[i].getFormID());
        		for (int p=0; p<resultFiles.length;p++)
        		{
         			String resultString = AppFunctions.getFileContentsAsString(AppEnvironment.getInstance().getConcealedDirectory(), resultFiles[p], true);
                    // Each file is parsed by its own loader instance.
                    XMLResponseLoader responseLoader = new XMLResponseLoader(true);
                    if (responseLoader.processXML(resultString))
                    {
                        String dispatchID = responseLoader.getDispatchItemID();
                        // An empty id and "-1" both mean the response has no dispatch item. For
                        // example, id "57" produces <DI ID="57" ></DI>.
                        if (dispatchID.length() > 0 && !dispatchID.equals("-1")) //$NON-NLS-1$
                        {
                       // There is a valid DI
                        	dispatchUpdate.append("<" + REQ_MSG_NODE_DISPATCH_ITEM + " ");
                    		dispatchUpdate.append(REQ_MSG_ID + "=\"" + dispatchID + "\" ");
                			dispatchUpdate.append(">");
                            dispatchUpdate.append(XML_GT_SLASH + REQ_MSG_NODE_DISPATCH_ITEM + ">");
                        }
                    }
        		}
        	}
        }

        dispatchUpdate.append(XML_GT_SLASH + REQ_MSG_NODE_DATA + ">");
        dispatchUpdate.append(XML_GT_SLASH + REQ_MSG_NODE_REQUEST + ">");
        dispatchUpdate.append(XML_GT_SLASH + REQ_MSG_NODE_DOWNLOAD + ">");
        dispatchUpdate.append(XML_GT_SLASH + REQ_MSG_NODE_REQUESTS + ">");

        return dispatchUpdate.toString();

    }


    /**
     * Creates the request for any application version updates
     */
    public static String createAppUpgradeMessage(String syncId)
    {
        // Sends an empty Data element. The only client details it carries are the Requests
        // attributes, such as Version and DeviceType.
        StringBuffer lists = new StringBuffer();

        lists.append(createRequestsElement(AppConfiguration.getUsername(), AppConfiguration.getUserPassword(), syncId));

        lists.append("<" + REQ_MSG_NODE_DOWNLOAD + ">");
        lists.append(createRequestElement(REQ_MSG_TYPE_APP_UPGRADE, syncId));

        lists.append("<" + REQ_MSG_NODE_DATA + ">");

        lists.append(XML_GT_SLASH + REQ_MSG_NODE_DATA + ">");
        lists.append(XML_GT_SLASH + REQ_MSG_NODE_REQUEST + ">");
        lists.append(XML_GT_SLASH + REQ_MSG_NODE_DOWNLOAD + ">");
        lists.append(XML_GT_SLASH + REQ_MSG_NODE_REQUESTS + ">");

        return lists.toString();
    }

    /**
     * Asks for a single column of one list. For example, list ID 9, version 3 and column 2 give
     * <List ID="9" Version="3" ColumnIndexes="2" ></List>.
     */
    public static String createListColumnRequestMessage(String syncId, ListData aList, int aColumn)
    {
        StringBuffer lists = new StringBuffer();

        lists.append(createRequestsElement(AppConfiguration.getUsername(), AppConfiguration.getUserPassword(), syncId));

        lists.append("<" + REQ_MSG_NODE_DOWNLOAD + ">");
        lists.append(createRequestElement(REQ_MSG_TYPE_LISTS_COLUMN_REQUEST, syncId));

        lists.append("<" + REQ_MSG_NODE_DATA + ">");

            lists.append("<" + REQ_MSG_NODE_LIST + " ");  //$NON-NLS-1$

                lists.append(REQ_MSG_ID + "=\"" + aList.getID() + "\" ");  //$NON-NLS-1$
                lists.append(REQ_MSG_VERSION_ID + "=\"" + aList.getVersion() + "\" ");  //$NON-NLS-1$
                lists.append(REQ_MSG_LIST_COLUMNINDEXES + "=\"" + String.valueOf(aColumn) + "\" "); //$NON-NLS-1$
            lists.append(">");

            lists.append(XML_GT_SLASH + REQ_MSG_NODE_LIST + ">");

        lists.append(XML_GT_SLASH + REQ_MSG_NODE_DATA + ">");
        lists.append(XML_GT_SLASH + REQ_MSG_NODE_REQUEST + ">");
        lists.append(XML_GT_SLASH + REQ_MSG_NODE_DOWNLOAD + ">");
        lists.append(XML_GT_SLASH + REQ_MSG_NODE_REQUESTS + ">");

        return lists.toString();
    }

    /**
     * Sends one List node with ID and Version for each stored list header. With no lists, the Data
     * element is empty.
     */
    public static String createListUpdateMessage(String syncId, String userEmail, String userPassword)
    {
        StringBuffer lists = new StringBuffer();

        lists.append(createRequestsElement(userEmail,  userPassword, syncId));

        lists.append("<" + REQ_MSG_NODE_DOWNLOAD + ">");
        lists.append(createRequestElement(REQ_MSG_TYPE_LISTS_UPDATE, syncId));

        lists.append("<" + REQ_MSG_NODE_DATA + ">");
        ListData[] listArray = AppLists.getAllListHeadersOnly();
        for (int i=0; i< listArray.length; i++) {

        	lists.append("<" + REQ_MSG_NODE_LIST + " ");  //$NON-NLS-1$

            	lists.append(REQ_MSG_ID + "=\"" + listArray[i].getID() + "\" ");  //$NON-NLS-1$
            	lists.append(REQ_MSG_VERSION_ID + "=\"" + listArray[i].getVersion() + "\" ");  //$NON-NLS-1$

        	lists.append(">");

        	lists.append(XML_GT_SLASH + REQ_MSG_NODE_LIST + ">");

        }
        lists.append(XML_GT_SLASH + REQ_MSG_NODE_DATA + ">");
        lists.append(XML_GT_SLASH + REQ_MSG_NODE_REQUEST + ">");
        lists.append(XML_GT_SLASH + REQ_MSG_NODE_DOWNLOAD + ">");
        lists.append(XML_GT_SLASH + REQ_MSG_NODE_REQUESTS + ">");

        return lists.toString();
    }

    /**
     * Wraps the given content data in the request envelope for uploading.
     */
    public static StringBuffer createContentUploadMessage(StringBuffer xmlString, String syncId) {
        // Builds a new buffer and appends the caller's payload to it, so the caller's buffer is
        // left unchanged.
        StringBuffer results = new StringBuffer();

        results.append(createRequestsElement(AppConfiguration.getUsername(), AppConfiguration.getUserPassword(), syncId));

        results.append("<" + REQ_MSG_NODE_UPLOAD + ">");
        results.append(createRequestElement(REQ_MSG_TYPE_RESPONSE_UPLOAD_CONTENT, syncId));

        results.append("<" + REQ_MSG_NODE_DATA + ">");

        // The password may be sent either as password or as SSO token; hide both in the log
        String encodedPassword = XMLEncoder.attributeValue(AppConfiguration.getUserPassword(), '"', true);
        Logger.logDebug("creating Content Upload Message:" + results.toString().replace("Password=\""+encodedPassword, "Password=\"[REMOVED]").replace("Token=\""+encodedPassword, "Token=\"[REMOVED]"), TAG_NAME); //$NON-NLS-1$
        // The payload is appended only after the log call, so the logged text is the envelope
        // header alone.
        results.append(xmlString);
        results.append(XML_GT_SLASH + REQ_MSG_NODE_DATA + ">");

        results.append(XML_GT_SLASH + REQ_MSG_NODE_REQUEST + ">");
        results.append(XML_GT_SLASH + REQ_MSG_NODE_UPLOAD + ">");

        results.append(XML_GT_SLASH + REQ_MSG_NODE_REQUESTS + ">");
        return results;

    }

    /**
     * Wraps the caller's prompts in a Prompts element inside Data. The prompts are appended
     * verbatim, so they must already be well-formed XML.
     */
    public static StringBuffer createPromptUploadMessage(StringBuffer thePrompts, String syncId)
    {
        StringBuffer results = new StringBuffer();

        results.append(createRequestsElement(AppConfiguration.getUsername(), AppConfiguration.getUserPassword(), syncId));

        results.append("<" + REQ_MSG_NODE_UPLOAD + ">");

        results.append(createRequestElement(REQ_MSG_TYPE_RESPONSE_PROMPT_UPDATE, syncId));

        results.append("<" + REQ_MSG_NODE_DATA + ">");

        results.append("<" + REQ_MSG_NODE_PROMPTS + ">");

        results.append(thePrompts);

        results.append(XML_GT_SLASH + REQ_MSG_NODE_PROMPTS + ">"); //$NON-NLS-1$
        results.append(XML_GT_SLASH + REQ_MSG_NODE_DATA + ">");

        results.append(XML_GT_SLASH + REQ_MSG_NODE_REQUEST + ">");
        results.append(XML_GT_SLASH + REQ_MSG_NODE_UPLOAD + ">");

        results.append(XML_GT_SLASH + REQ_MSG_NODE_REQUESTS + ">");

        return results;
    }

	/**
	 * autoLogFilesOnServer is written as the AutoLog attribute. The user's text and the complete
	 * log text are each placed in a single encoded attribute of MailLogs.
	 */
	public static StringBuffer createUploadLogsMessage(String userInput, String mailLogs, String syncId, boolean autoLogFilesOnServer) {
		StringBuffer results = new StringBuffer();
		results.append(createRequestsElement(AppConfiguration.getUsername(), AppConfiguration.getUserPassword(), syncId));
        results.append("<" + REQ_MSG_NODE_DOWNLOAD + ">");  //$NON-NLS-1$
        results.append(createRequestElement(REQ_MSG_TYPE_RESPONSE_LOG_UPLOAD, syncId, autoLogFilesOnServer));
		results.append("<" + REQ_MSG_NODE_DATA + ">");                  //$NON-NLS-1$
        results.append("<" + REQ_MSG_NODE_MAILLOGS + " ");                  //$NON-NLS-1$
		results.append(REQ_MSG_USER_INPUTS + "=\""+ XMLEncoder.attributeValue(userInput, '"', true) + "\" "); //$NON-NLS-1$
		results.append(REQ_MSG_LOGS + "=\""+ XMLEncoder.attributeValue(mailLogs, '"', true) + "\" ");  //$NON-NLS-1$
		results.append('>');
        results.append(XML_GT_SLASH + REQ_MSG_NODE_MAILLOGS + ">"); //$NON-NLS-1$
        results.append(XML_GT_SLASH + REQ_MSG_NODE_DATA + ">");   //$NON-NLS-1$
		results.append(XML_GT_SLASH + REQ_MSG_NODE_REQUEST + ">"); //$NON-NLS-1$
        results.append(XML_GT_SLASH + REQ_MSG_NODE_DOWNLOAD + ">"); //$NON-NLS-1$
        results.append(XML_GT_SLASH + REQ_MSG_NODE_REQUESTS + ">"); //$NON-NLS-1$
		return results;
	}

    /**
     * Creates the request for a user's workflow history for a given filter and page.
     */
	public static StringBuffer createWorkflowHistoryMessage(String syncId, String input, int page) {

        // The filter and the page travel as extra attributes on the Request element, and Data
        // stays empty. For example, input "abc" and page 2 give ... AutoLog="true"  Filter="abc"
        // Page="2">.
        StringBuffer message = new StringBuffer();

		message.append(createRequestsElement(AppConfiguration.getUsername(), AppConfiguration.getUserPassword(), syncId));
        message.append("<" + REQ_MSG_NODE_DOWNLOAD + ">");
        // A null filter is sent as an empty Filter attribute rather than being left out.
        if (input == null) {
        		input = "";
        }
        String filter = "Filter" + "=\"" + XMLEncoder.attributeValue(input, '"', true) + "\"";
        String pageString = REQ_MSG_PAGE + "=\"" + String.valueOf(page) + "\"";
        message.append(createRequestElement(REQ_MSG_TYPE_WORKFLOW_HISTORY, syncId, filter + " "+ pageString));
        message.append("<" + REQ_MSG_NODE_DATA + ">");
        message.append(XML_GT_SLASH + REQ_MSG_NODE_DATA + ">");
        message.append(XML_GT_SLASH + REQ_MSG_NODE_REQUEST + ">");
        message.append(XML_GT_SLASH + REQ_MSG_NODE_DOWNLOAD + ">");
        message.append(XML_GT_SLASH + REQ_MSG_NODE_REQUESTS + ">");
		return message;
	}

	/**
	 * The FormID attribute is left out when formId is null or empty, while Page, FromDate and
	 * ToDate are always sent. The dates are inserted as given, so a null date appears as the text
	 * null.
	 */
	public static StringBuffer createSubmissionListMessage(String syncId, String formId, String fromDate, String toDate, int page) {
        StringBuffer results = new StringBuffer();
        results.append(createRequestsElement(AppConfiguration.getUsername(), AppConfiguration.getUserPassword(), syncId));
        results.append("<" + REQ_MSG_NODE_DOWNLOAD + ">");                         //$NON-NLS-1$
        String attributes  = "";
        // An empty formId leaves the attribute string starting with the space added on the next
        // line, for example  Page="1" FromDate="..." ToDate="...".
        attributes = (TextUtils.isEmpty(formId) ? "" : REQ_MSG_FORMID + "=\"" + formId + "\"");
        attributes = attributes +  " " + REQ_MSG_PAGE + "=\"" + String.valueOf(page) + "\"";
        attributes = attributes +  " " + "FromDate" + "=\"" + fromDate + "\"";
        attributes = attributes +  " " + "ToDate" + "=\"" + toDate + "\"";

        results.append(createRequestElement(REQ_MSG_TYPE_SUBMISSION_LIST, syncId, attributes));
        results.append("<" + REQ_MSG_NODE_DATA + ">");                     //$NON-NLS-1$
        results.append(XML_GT_SLASH + REQ_MSG_NODE_DATA + ">");                    //$NON-NLS-1$
        results.append(XML_GT_SLASH + REQ_MSG_NODE_REQUEST + ">");                 //$NON-NLS-1$
        results.append(XML_GT_SLASH + REQ_MSG_NODE_DOWNLOAD + ">");                //$NON-NLS-1$
        results.append(XML_GT_SLASH + REQ_MSG_NODE_REQUESTS + ">");                //$NON-NLS-1$
		return results;
	}

    /**
     * This message create is used when trying to retrieve a submission from the server.
     */
	public static StringBuffer createSubmissionGetMessage(String syncId, String formId, String submissionId) {
        // Requests one submission. Here GUID carries the submission id, not the sync id that the
        // Request element's GUID carries.
        StringBuffer results = new StringBuffer();
        results.append(createRequestsElement(AppConfiguration.getUsername(), AppConfiguration.getUserPassword(), syncId));
        results.append("<" + REQ_MSG_NODE_DOWNLOAD + ">");                         //$NON-NLS-1$
        results.append(createRequestElement(REQ_MSG_TYPE_SUBMISSION_DETAIL, syncId));
        results.append("<" + REQ_MSG_NODE_DATA + ">");                     //$NON-NLS-1$

        results.append("<" + REQ_MSG_NODE_SUBMISSIONS + ">");                     //$NON-NLS-1$
        results.append("<" + REQ_MSG_NODE_SUBMISSION);
        results.append(" " +  REQ_MSG_FORMID + "=\"" + formId + "\"");
        results.append(" " +  REQ_MSG_GUID + "=\"" + submissionId + "\"" + ">");

        results.append(XML_GT_SLASH + REQ_MSG_NODE_SUBMISSION + ">");                     //$NON-NLS-1$
        results.append(XML_GT_SLASH + REQ_MSG_NODE_SUBMISSIONS + ">");                     //$NON-NLS-1$

        results.append(XML_GT_SLASH + REQ_MSG_NODE_DATA + ">");                    //$NON-NLS-1$
        results.append(XML_GT_SLASH + REQ_MSG_NODE_REQUEST + ">");                 //$NON-NLS-1$
        results.append(XML_GT_SLASH + REQ_MSG_NODE_DOWNLOAD + ">");                //$NON-NLS-1$
        results.append(XML_GT_SLASH + REQ_MSG_NODE_REQUESTS + ">");                //$NON-NLS-1$

        return results;
	}

    /**
     * Creates the payment request for the given form.
     */
    public static String createPaymentRequest(String aEmailAddress, String aPassword, String syncId, String aFormID) {

    		// Uses the credentials passed in rather than the stored ones, and sends the form id as
    		// the ID of a single Form node.
    		StringBuffer results = new StringBuffer();
    		results.append(createRequestsElement(aEmailAddress, aPassword, syncId));

        results.append("<" + REQ_MSG_NODE_DOWNLOAD + ">"); //$NON-NLS-1$
        results.append(createRequestElement(REQ_MSG_TYPE_PAYMENT_REQUEST, syncId));

        results.append("<" + REQ_MSG_NODE_DATA + ">"); //$NON-NLS-1$
        results.append("<" + REQ_MSG_NODE_FORM + " " + REQ_MSG_ID + "=\"" +aFormID + "\">");
        results.append(XML_GT_SLASH + REQ_MSG_NODE_FORM + ">");


        results.append(XML_GT_SLASH + REQ_MSG_NODE_DATA + ">"); //$NON-NLS-1$
        results.append(XML_GT_SLASH + REQ_MSG_NODE_REQUEST + ">"); //$NON-NLS-1$
        results.append(XML_GT_SLASH + REQ_MSG_NODE_DOWNLOAD + ">"); //$NON-NLS-1$
        results.append(XML_GT_SLASH + REQ_MSG_NODE_REQUESTS + ">"); //$NON-NLS-1$

        return results.toString();
    }


    /**
     * Used to verify that the request from the server is for the actual request sent up
     */
    public static boolean checkRequestID(String requestID, long syncID) {

    	// Returns true when requestID is "UNKNOWN" in any letter case. Otherwise the text after
    	// the last '-' is parsed as a long and compared with syncID. For example, "abc-1234"
    	// matches 1234, while "abc-12x", "abc-", a value with no dash, and null all return false.
    	if (requestID != null) {
    		if (requestID.equalsIgnoreCase("UNKNOWN")) {
    			return true;
    		}
    		int pos = requestID.lastIndexOf('-');
    		if (pos > -1 && pos < requestID.length()) {
    			try {
					// A suffix that does not parse throws here, and the empty catch turns that
					// into a false result.
					long requestPart = Long.parseLong(requestID.substring(pos+1));
					if (requestPart == syncID) {

						return true;
					}
				} catch (Exception e) {
				}

    		}
    	}
    	return false;
    }

    /**
     * Reads the stored "Device" value, which createRequestsElement inserts into the Device
     * attribute without encoding.
     */
    private static String getDeviceID()
    {
        return AppConfiguration.getValue("Device");
    }
}
