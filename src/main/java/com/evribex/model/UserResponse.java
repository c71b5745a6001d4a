/*
 * Turns the attributes of a user element from a server response into a UserResponse, and applies
 * the account flags they carry to AppConfiguration. createFromXML builds an instance and runs
 * processAttributes. processAttributes keeps name, company and user ID on the instance, writes
 * most other attributes straight into AppConfiguration, and then saves that configuration. When
 * the response asks for logs, HandleLogRequest writes a log entry, which for log type 2 includes
 * the text of a stored form file.
 */
package com.evribex.model;

import com.evribex.helper.DataStoreHelper;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.Logger;

import java.io.Serializable;

import org.xml.sax.Attributes;

public class UserResponse implements Serializable {
	/**
	 * The private constructor sets this to the creation time in milliseconds; the public
	 * constructor leaves it at 0.
	 */
	private long _createdUTCTime;
	
	public String _company = null;
	public String _userID = null;
	public String _firstName = null;
	public String _lastName = null;
	public String _experiment = null;
	private int sendLogsType = -1;
	private long sendLogsID = -1;
	private String companyID = "";
	public static final String UserResponse_ATTR_LAST_SYNC	= "LastSync";
	public static final String UserResponse_ATTR_Settings	= "Settings";

	public static final String UserResponse_ATTR_First	= "First";
	public static final String UserResponse_ATTR_Last	= "Last";
	public static final String UserResponse_ATTR_ID	= "ID";
	public static final String UserResponse_ATTR_Company	= "Company";
	public static final String UserResponse_ATTR_Company_ID	= "AccountID";
	public static final String UserResponse_ATTR_EXPERIMENT = "Experiment";
	public static final String UserResponse_ATTR_DISPATCH = "Dispatch";
	public static final String UserResponse_ATTR_SENDLOGS = "SendLogs";
	public static final String UserResponse_ATTR_SENDLOGID = "SendLogID";
	public static final String UserResponse_ATTR_SENDLOGTYPE = "SendLogType";
	public static final String UserResponse_ATTR_HIPAA = "HIPAA";
	public static final String UserResponse_ATTR_ISTRIAL = "Trial";
	public static final String UserResponse_ATTR_LOGIN_HOURS = "LoginHours";
	public static final String UserResponse_ATTR_MOBILE_BUILDER_ENABLED = "MobileBuilderEnabled";
	public static final String UserResponse_ATTR_TOOLKIT_ENABLED = "ToolKitsOnly";
	public static final String UserResponse_ATTR_FOLLOW_UP_FORM_ID = "FollowUpFormID";
	public static final String UserResponse_ATTR_WEB_SIGN_UP = "WebSignUp";
	public static final String UserResponse_ATTR_APPSTORE = "AppStore";
	public static final String UserResponse_ATTR_SAVE_TO_CLOUD_ENABLED = "SaveToCloudEnabled";
	public static String ATTR_WorkFlow = "Workflow";
	public static String ATTR_WorkFlow_History = "ShowWorkflowHistory";
	public static String UserResponse_ATTR_LOGO_ID = "LogoImageID";
	
	public String[] getName() {
		return new String[] { _firstName, _lastName };
	}

	public static UserResponse createFromXML(Attributes attrs){
		UserResponse u = new UserResponse();
		u.processAttributes(attrs);
		return u;
	}
	
	public String getCompanyID() {
		return companyID;
	}
	
	public void setCompanyID(String companyID) {
		this.companyID = companyID;
	}
	
	public int getSendLogsType() {
		return sendLogsType;
	}
	
	public void setSendLogsType(int sendLogsType) {
		this.sendLogsType = sendLogsType;
	}
	
	public long getSendLogsID() {
		return sendLogsID;
	}
	
	public void setSendLogsID(long sendLogsID) {
		this.sendLogsID = sendLogsID;
	}
	
	public String getComapny(){
		return _company;
	}
	
	public String getUserID(){
		return _userID;
	}

	private UserResponse(){
		_createdUTCTime = System.currentTimeMillis();
	}
	
	/**
	 * Builds a response without parsing any attributes; the third argument is stored as the
	 * company.
	 */
	public UserResponse(String firstName, String lastName, String userName, String userID){
		_firstName = firstName;
		_lastName = lastName;
		_company = userName;
		_userID = userID;
	}
	
	private void processAttributes(Attributes attrs){
		// These two are reset first, so a response without LogoImageID or FollowUpFormID clears
		// values left by an earlier one.
		AppConfiguration.setCustomLogo("");
		AppConfiguration.setFollowUpFormID("0");
		
		// Collected as text during the loop and acted on only after it, because the three log
		// attributes may arrive in any order.
		String sendLogsID  = "";
		String sendLogsType = "";
		boolean sendLogs = false;
		
		for (int i = 0; i < attrs.getLength(); i++){
			String atrribute = attrs.getLocalName(i);
			String value = attrs.getValue(i);
			
			// LastSync is applied before the empty-value check, so an empty LastSync also
			// overwrites the stored sync time.
			if (atrribute.equals(UserResponse_ATTR_LAST_SYNC))
				AppConfiguration.setServerLastSyncTime(value);
			
			if ( value == null || value.length() == 0 )
				continue;
			if ( atrribute.equals(UserResponse_ATTR_Company) )
				_company = value;
			else if ( atrribute.equals(UserResponse_ATTR_Company_ID) )
				companyID = value;
			else if ( atrribute.equals(UserResponse_ATTR_First) )
				_firstName = value;
			else if ( atrribute.equals(UserResponse_ATTR_Last) )
				_lastName = value;
			else if ( atrribute.equals(UserResponse_ATTR_ID) )
				_userID = value;
			else if ( atrribute.equals(UserResponse_ATTR_EXPERIMENT) )
				_experiment = value;
			else if ( atrribute.equals(UserResponse_ATTR_HIPAA) ) {
				// HIPAA and Workflow are saved at once with saveConfigNoReload; the other settings
				// wait for saveConfiguration after the loop.
				AppConfiguration.setHIPAA(value.equalsIgnoreCase("true") );
				AppConfiguration.saveConfigNoReload();
			}
			else if ( atrribute.equals(UserResponse_ATTR_ISTRIAL) ) {
				AppConfiguration.setIsTrial(Boolean.parseBoolean(value));
			}
			else if ( atrribute.equals(UserResponse_ATTR_LOGIN_HOURS) ) {
				AppConfiguration.setLoginHours(value);
			}
			else if ( atrribute.equals(UserResponse_ATTR_DISPATCH) ){
				AppConfiguration.setDispatchEnabled(value.equalsIgnoreCase("true"));
			}
			else if ( atrribute.equals(UserResponse_ATTR_SENDLOGS) ){
				sendLogs = value.equalsIgnoreCase("true");
			}
			else if ( atrribute.equals(UserResponse_ATTR_SENDLOGID) ){
				sendLogsID = value;
			}
			else if ( atrribute.equals(UserResponse_ATTR_SENDLOGTYPE) ){
				sendLogsType = value;
				
			}
			else if ( atrribute.equals(ATTR_WorkFlow) ) {
				AppConfiguration.setWorkflowEnabled(value.equalsIgnoreCase("true"));
				AppConfiguration.saveConfigNoReload();
			}
			
			else if ( atrribute.equals(ATTR_WorkFlow_History) ) {
				AppConfiguration.setWorkflowHistoryEnabled(value);
			}else if ( atrribute.equals(UserResponse_ATTR_LOGO_ID) ) {
				AppConfiguration.setCustomLogo(value);	 
			} else if ( atrribute.equals(UserResponse_ATTR_MOBILE_BUILDER_ENABLED) ) {
				AppConfiguration.setBuilderEnabled(value.equalsIgnoreCase("true"));	 
			} else if (atrribute.equals(UserResponse_ATTR_TOOLKIT_ENABLED)) {
				// Toolkit-only mode also turns auto sync on and clears its last result.
				AppConfiguration.setToolkitOnly(value.equalsIgnoreCase("true"));
				if(AppConfiguration.getToolkitOnly()){
					AppConfiguration.setAutoSync("Enable");
					AppConfiguration.setAutoSyncResult("");
				}
			} else if (atrribute.equals(UserResponse_ATTR_FOLLOW_UP_FORM_ID)) {
				AppConfiguration.setFollowUpFormID(value);
			} else if (atrribute.equals(UserResponse_ATTR_WEB_SIGN_UP)) {
				// The second branch reads _lastName, so it only sees the Last attribute if that
				// came earlier in the list. Example: on a web services URL containing demo,
				// Last=bogus followed by WebSignUp=false still sets the welcome to MobileWeb. With
				// WebSignUp=true, MobileWeb is set unless the welcome is already Disable.
				if ((value.equalsIgnoreCase("true") &&
						!AppConfiguration.getNewSignupWelcome().equalsIgnoreCase("Disable"))
						|| (("bogus".equalsIgnoreCase(_lastName) && AppConfiguration.getWebServicesUrl().contains("demo")))) {
					AppConfiguration.setNewSignupWelcome("MobileWeb");
				}
			} else if (atrribute.equalsIgnoreCase(UserResponse_ATTR_SAVE_TO_CLOUD_ENABLED)) {
				AppConfiguration.setSaveToCloudServer(value);
			}
		}
		
		// Runs after the loop so that both Experiment and LastSync from this response are known:
		// experiment appsetup with an empty sync time turns on app setup and sync on submit.
		if ("appsetup".equals(_experiment) && CanvasUtils.isEmpty(AppConfiguration.getServerLastSyncTime())) {
			AppConfiguration.setShowAppSetup("show");
			AppConfiguration.setSyncOnSubmit("Enable");
		}
		
		// Saves every configuration change made above in one call.
		AppConfiguration.saveConfiguration(null);
		
		// When SendLogs is true, SendLogType and SendLogID must hold integer text. If either is
		// missing it is still blank, and Integer parsing throws NumberFormatException out of
		// createFromXML. The ID is parsed as an int before being stored as a long.
		if (sendLogs) {
			HandleLogRequest(sendLogsType,sendLogsID);			
			setSendLogsType(Integer.parseInt(sendLogsType));
			setSendLogsID(Integer.parseInt(sendLogsID));

		}
		
	}
	
	/**
	 * Log type 2 logs the contents of form_<ID>.fml from the concealed directory, for example
	 * form_15.fml for SendLogID 15; any other type logs only a header line.
	 */
	private void HandleLogRequest(String sendLogsType, String sendLogsID) {		
		int sendLogsFormType = Integer.valueOf(sendLogsType);
		if (sendLogsFormType != 2) { // type 2 requests an admin form
	
			Logger.logAlways("\n-----Admin Log Request", UserResponse.class.getName());
		} else {
			String formfileName = "form_" + sendLogsID + ".fml";
			Logger.logAlways("\n-----Admin Form Request\n" + 
					DataStoreHelper.getFileContentsAsString(
							AppEnvironment.getInstance().getConcealedDirectory(), formfileName, true), UserResponse.class.getName());
		}
		
	}
}
