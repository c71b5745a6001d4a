/*
 * Keeps the app's settings as string key/value pairs in the vector held by AppEnvironment, and
 * persists them to a key=value text file in the concealed directory. Every typed getter and setter
 * goes through getValue and setValue, which read and update that shared in-memory vector. A change
 * is therefore visible at once but only reaches storage after saveConfiguration or
 * saveConfigNoReload. loadConfiguration first migrates the file, then writes defaults, then
 * applies the file's lines, so stored values win over defaults. Booleans are stored as text and
 * read back with case-insensitive checks, and a few keys are kept out of the file entirely.
 */
package com.evribex.utils;

import android.content.Context;
import android.provider.Settings;

import com.evribex.CanvasApplication;
import com.evribex.CanvasConstants;
import com.evribex.helper.DataStoreHelper;
import com.evribex.helper.DateTimeHelper;
import com.evribex.model.AppEnvironment;
import com.evribex.model.CanvasSSO;
import com.evribex.model.GenericKeyValue;

import java.text.SimpleDateFormat;
import java.util.Vector;

/**
 * This is the configuration for the application, where key settings are looked
 * up. It is saved on the device and reloaded across restarts.
 */
public class AppConfiguration {
	/**
	 * Name of the settings file in the concealed directory; the same name is passed to the
	 * migration step, to the reader in loadConfiguration and to the writer in saveConfigNoReload.
	 */
	private static final String APP_FILENAME_CONFIG = "canvas.cfg";
	public static final String KEY_LAST_SSO_USER = "LastSSOUser";
	/**
	 * Besides its use as a separator text, this string is also listed among the keys
	 * saveConfigNoReload skips, so a setting stored under it is never written to the file.
	 */
	public static final String KEY_FILTER_SEPARATOR = "%|%|";

	// Storage locations
	public static final int LOCATION_APP_DIRECTORY = 0;
	public static final String LOCATION_APP_DIRECTORY_DESC = "Application Directory";
	/**
	 * The int codes pair with the description texts beside them: 0 with the application directory
	 * label, 1 with the storage card label.
	 */
	public static final int LOCATION_SDCARD_DIRECTORY = 1;
	public static final String LOCATION_SDCARD_DIRECTORY_DESC = "Storage Card";

	// Log levels shown to the user
	public static final String LOG_LEVEL_DESC_ERROR = "Error";
	/**
	 * The order of these labels in getLogLevelArray is what canvasErrorIndexToAndroidError indexes
	 * into, so the position of a label decides which Android priority it maps to.
	 */
	public static final String LOG_LEVEL_DESC_INFO = "Information";
	public static final String LOG_LEVEL_DESC_TRACE = "Trace";
	public static final String LOG_LEVEL_DESC_VERBOSE = "Verbose";
	public static final String LOG_LEVEL_DESC_SUPPORT = "Support";
	public static final String LOG_LEVEL_DESC_EVENT = "Event";
	public static final String STRING_MOBILEWEB = "MobileWeb";
	public static final String STRING_SAVE = "Save";
	public static final String STRING_DELETE = "Delete";
	public static final String STRING_VIBRATE = "Vibrate Only";
	public static final String STRING_SOUND = "Sound Only";
	private static final String STRING_SOUNDVIBRATE = "Sound and Vibrate";
	public static final String STRING_SILENT = "Silent";
	/**
	 * First entry of getWhenFormatArray, so a when type of "0" selects this relative wording.
	 */
	public static final String STRING_HUMAN_DATETIME = "just now";

	public static final String KEY_WHEN_TYPE = "whenType";
	public static final String KEY_WF_IMAGE_DOWNLOAD_4_PREVIEW = "downloadForPreview";
	public static final String KEY_WORKFLOW_IMAGE = "WorkflowImage";
	public static final String KEY_WORKFLOW_IMAGE_INDEXES = "WorkflowImageIndexes";
	/**
	 * isValueEnabled accepts this text, compared ignoring case, as well as "true".
	 */
	public static final String STRING_ENABLE = "Enable";
	/**
	 * This text is not equal to STRING_ENABLE, so isValueEnabled reports a setting holding it as
	 * off.
	 */
	public static final String STRING_ENABLE_WSYNC = "Enable with Sync";
	public static final String STRING_DISABLE = "Disable";
	public static final String STRING_ASK = "Ask";
	private static final String TAG_NAME = "AppConfiguration";
	public static final String KEY_AUTOSAVE_FILENAME = "AutoSaveFile";
	public static final String KEY_EMAIL_ME = "EmailMeACopy";
	public static final String KEY_PDF_AFTER_SYNC = "PDFAfterSync";
	/**
	 * Excluded from the saved file, so loadConfiguration can never restore this value; it exists
	 * only in memory.
	 */
	private static final String KEY_PDF_GUID_TO_GRAB = "PDFSubmissionGUID";
	private static final String KEY_PDF_AFTER_SYNC_WAS_VISIBLE = "PDFAfterSyncVisible";
	public static final String KEY_NEW_SIGNUP = "NewUserSignup";
	public static final String KEY_NEW_SIGNUP_WELCOME = "NewUserSignupWelcome";
	public static final String KEY_SHOW_APP_SETUP = "ShowAppSetup";
	public static final String KEY_SYNC_AUTO = "SyncInBackground";
	public static final String KEY_SYNC_AUTO_COUNT = "SyncInBackgroundCount";
	public static final String KEY_SYNC_AUTO_RESULT = "SyncInBackgroundResult";
	public static final String KEY_SYNC_ON_SUBMIT = "SyncOnSubmit";
	public static final String KEY_SERVER_LAST_SYNC_TIME = "ServerLastSyncTime";
	public static final String KEY_SAVE_TO_CLOUD_SERVER = "SaveToCloudServer";
	public static final String KEY_SAVE_TO_CLOUD_CLIENT = "SaveToCloudClient";
	/**
	 * User name for the user.
	 */
	public static final String KEY_USERNAME = "Username";
	/**
	 * Password for the end user.
	 */
	public static final String KEY_USER_PASSWORD = "Password";
	public static final String KEY_SEND_LOGS_TYPE = "SendLogsType";
	public static final String KEY_SEND_LOGS_ID = "SendLogsID";
	public static final String KEY_LOGLEVEL = "LogLevel";
	/**
	 * ID of the custom logo image.
	 */
	public static final String KEY_CUSTOM_LOGO_IMAGE_ID = "CustomLogoImageID";
	/**
	 * Whether to prompt before deleting an image.
	 */
	public static final String KEY_DELETE_IMAGE_PROMPT = "DeleteImage";
	/**
	 * Hours before the user needs to log in again.
	 */
	public static final String KEY_LOGIN_HOURS = "LoginHours";
	/**
	 * Read with Boolean.parseBoolean and a default of "false", so anything other than "true" in
	 * any letter case counts as not a trial.
	 */
	public static final String KEY_IS_TRIAL = "Trial";
	private static final String KEY_NOTIFICATION_ID = "NotificationID";
	public static final String KEY_IS_IMAGE_PREVIEW = "isPreview";
	public static final String KEY_FILEPATH = "Filepath";
	/**
	 * IDs of the report filter.
	 */
	private static final String KEY_FILTER_IDS = "FilterIDs";
	/**
	 * Names of the report filter.
	 */
	private static final String KEY_FILTER_NAMES = "FilterNames";
	/**
	 * Part of the report filter.
	 */
	private static final String KEY_FILTER_FROM_DATE = "FilterFromDate";
	/**
	 * Part of the report filter.
	 */
	private static final String KEY_FILTER_TO_DATE = "FilterToDate";
	/**
	 * Language of the user.
	 */
	private static final String KEY_LANGUAGE = "Language";

	/**
	 * Number of tasks available to the user.
	 */
	private static final String KEY_AVAILABLE_COUNT = "AvailableTaskCount";

	private static final String KEY_ACCESS_REQUESTED = "AccessRequested";

	public static final String KEY_TOOLKIT_ONLY = "ToolkitOnly";
	private static final String KEY_TOOLKIT_HINT = "ToolkitHint";

	public static final String KEY_BITMAP_TO_SAVE = "Bitmap";

	// Dispatch enabled, defaults to true
	private static final String KEY_DISPATCH = "Dispatch";
	/**
	 * Written as "FALSE" by initializeValues on every load before the file is applied;
	 * getWorkflowEnabled parses it with Boolean.parseBoolean.
	 */
	private static final String KEY_WF_ENABLED = "WfEnabled";

	/**
	 * Has no default in initializeValues, so it reads as disabled until set to text that parses as
	 * true.
	 */
	private static final String KEY_WF_HISTORY_ENABLED = "WfHistoryEnabled";

	/**
	 * Whether the application is restarted automatically.
	 */
	public static final String KEY_RESTART_APP = "restartApp";

	/**
	 * Is sso enabled or not, and if it is in which form
	 */
	private static final String KEY_SSO = "SSO";

	/**
	 * If builder is to be enabled when an app is run
	 */
	public static final String KEY_BUILDER_ENABLED = "BuilderEnabled";
	public static final String KEY_SUPPORT_TICKET_URL_PREFIX = "SupportTicketURL";
	public static final String KEY_FOLLOWUP_FORM = "FollowUpFormID";
	public static final String KEY_HIPAA = "HIPAA";
	private static final String KEY_COMPANY_NAME = "CompanyName";
	private static final String KEY_COMPANY_ID = "CompanyID";
	private static final String KEY_USER_PHONENO = "UserPhoneNo";
	private static final String KEY_IS_MOBILE_SIGNUP = "Mobile_SignUp";
	private static final String KEY_LAST_LOGIN = "LastLogin";
	/**
	 * Holds the Android ID, refreshed by initializeValues whenever a context is given; a value
	 * saved in the file then replaces it during the same load.
	 */
	private static final String KEY_DEVICE = "Device";
	private static final String KEY_HASUTILPACK = "HasUtilityPack";
	/**
	 * Holds the server host; getServerDomain takes its text before the first dot, and
	 * initializeValues resets it on every load unless it already holds the alternate constant.
	 */
	private static final String KEY_WEBSERVICES_URL = "WebServicesURL";
	private static final String KEY_USER_LAST_NAME = "UserLastName";
	private static final String KEY_USER_FIRST_NAME = "UserFirstName";
	private static final String KEY_USER_ROLE = "UserRole";
	private static final String KEY_USER_ID = "UserID";
	/**
	 * When enabled, folders are hidden.
	 */
	public static final String KEY_HIDE_FOLDERS = "HideFolders";
	/**
	 * Any value except "Disable", ignoring case, makes getRememberPassword return true, an empty
	 * one included.
	 */
	public static final String KEY_REMEMBER_PASSWORD = "RememberPassword";

    
	/**
	 * Returns true when the stored text is "Enable" or "true" in any letter case; the "TRUE"
	 * written by setValue(key, true) passes, while "Enable with Sync", "Ask" or an empty value
	 * give false.
	 */
	public static boolean isValueEnabled(String key){
		String value = getValue(key);
		return (value.equalsIgnoreCase(STRING_ENABLE) || value.equalsIgnoreCase("true"));
	}
	
	/**
	 * Return the value for the AppConfiguration setting, or use the default if
	 * not found
	 * 
	 * @param key - Key you are looking up.
	 * @param useDefault
	 *            - Default to use if no value is found
	 */
	public static String getValue(String key, String useDefault) {
		// An empty result is treated as unset, so a setting explicitly stored as an empty string
		// also yields useDefault; length() is called directly, so getValue must hand back a
		// non-null string.
		String result = getValue(key);
		if (result.length() == 0)
			result = useDefault;
		return result;
	}

	/**
	 * Get a setting from the AppConfiguration.
	 * 
	 * @param key
	 *            - Key to retrieve
	 * @return Result
	 */
	public static String getValue(String key) {
		// Reads the in-memory settings kept by AppEnvironment rather than the file, so values set
		// since the last load are returned even if never saved.
		String result = AppEnvironment.getInstance().getAppConfigurationValue(key);
		// The literal equals KEY_WEBSERVICES_URL; only reads of that key are traced.
		if (key.equals("WebServicesURL")) {
			Logger.logVerbose("Retrieving WebServicesURL: " + result, TAG_NAME);
		}
		return result;
	}

	/**
	 * Set a setting for the device, it will get saved when you call
	 * saveConfiguration and will be set in memory for immediate use.
	 * 
	 * @param key
	 *            - Key to set
	 * @param value
	 *            - Value to set
	 */
	public static void setValue(String key, boolean value) {
		// Booleans are stored as upper-case "TRUE" or "FALSE"; Boolean.parseBoolean and
		// isValueEnabled both compare ignoring case, so either reader accepts them.
		setValue(key, value ? "TRUE" : "FALSE");
	}

	/**
	 * Set a setting for the device, it will get saved when you call
	 * saveConfiguration and will be set in memory for immediate use.
	 * 
	 * @param key
	 *            - Key to set
	 * @param value
	 *            - Value to set
	 */
	public static void setValue(String key, String value) {
		AppEnvironment env = AppEnvironment.getInstance();
		// The password key is matched ignoring case so its value never reaches the verbose log,
		// while every other key is logged together with its value.
		if (!key.equalsIgnoreCase(AppConfiguration.KEY_USER_PASSWORD)) {
			Logger.logVerbose("setValue: " + key + "|" + value, TAG_NAME);
		}
		// Walk through the variables to make sure that there isn't already one
		// with the same name.
		for (int i = 0; i < env.getAppConfiguration().size(); i++) {
			// Keys match exactly, case included; the first matching entry is updated in place and
			// the method returns, so writes made through here keep at most one entry per key.
			if (env.getAppConfiguration().elementAt(i).getKey().equals(key)) {
				if (key.equals(KEY_WEBSERVICES_URL)) {
					Logger.logVerbose("Changing WebServicesURL: "
							+ env.getAppConfiguration().elementAt(i).getValue()
							+ " -> " + value, TAG_NAME);
				}
				env.getAppConfiguration().elementAt(i).setValue(value);
				return;
			}
		}
		if (key.equals(KEY_WEBSERVICES_URL))
			Logger.logVerbose(
					"No previous value for WebServicesURL.  Setting to: "
							+ value, TAG_NAME);
		// Reached only when no entry matched: the pair is appended, so new keys keep insertion
		// order, which is also the order saveConfigNoReload writes them in.
		env.getAppConfiguration().add(new GenericKeyValue(key, value));
	}

	/**
	 * Initialize the values with defaults.
	 * 
	 * @param context 
	 */
	private static void initializeValues(Context context) {
		// Without a context the device ID is left as it is; saveConfiguration substitutes the
		// application context for null, so reloads after a save still refresh it.
		if (context != null) {
			setDeviceID(Settings.System.getString(context
					.getContentResolver(), Settings.Secure.ANDROID_ID));
		}

		// Set the web server value, unless the alternate one is in use
		if (getValue(KEY_WEBSERVICES_URL).equals(
				CanvasConstants.WEBSERVICES_URL_ALTERNATE)) {
			// The host is kept only when it already equals the alternate constant; any other
			// current value, empty included, is replaced by the default host below, and a host
			// saved in the file still overrides either one during loadConfiguration.
			Logger.logAlways("WebURL previously set to "
					+ CanvasConstants.WEBSERVICES_URL_ALTERNATE
					+ ", leaving unchanged.", TAG_NAME);
		} else {
			Logger.logVerbose(
					"Initializing WebServicesURLto  services.formsvendor.example"
							, TAG_NAME);
			setValue(KEY_WEBSERVICES_URL, "services.formsvendor.example");
		}
		// These defaults are rewritten on every load, including the reload after each save, but
		// the file lines are applied afterwards, so they only survive for keys the file lacks.
		setLogLevel("0");
		setHIPAA(false);

		// Stored as the text "24"; getLoginHours parses it back with Integer.parseInt.
		setLoginHours(24);
		setDispatchEnabled(true);
		// Stores "Disable" under the hide-folders key, which makes getFoldersEnabled return true
		// by default.
		setFoldersEnabled(STRING_DISABLE);
		setValue(KEY_SYNC_ON_SUBMIT, STRING_ENABLE);
		// "0" picks the first entry of getWhenFormatArray, the relative "just now" wording.
		setWhenType("0");
		setValue(KEY_REMEMBER_PASSWORD, STRING_ENABLE);
		// Stored as "FALSE", so getWorkflowEnabled is false unless the file holds another value.
		setValue(KEY_WF_ENABLED, false);
		
	}

	/**
	 * Load the configuration from the file on storage, on top of the default
	 * values.
	 * 
	 * @param context Context of the application
	 */
	public static void loadConfiguration(Context context) {
		// Special code to migrate old app config file before using it.
		DataMigrationUtilities.migrateConfigFile(context, APP_FILENAME_CONFIG);

		// Start with appropriate defaults
		initializeValues(context);

		// Reads the whole file as one string from the concealed directory; indexOf is called on it
		// below, so this call must yield a string rather than null even when there is no file yet.
		String contents = DataStoreHelper.getFileContentsAsString(
				AppEnvironment.getInstance().getConcealedDirectory(),
				APP_FILENAME_CONFIG, true);

		// Break into pieces, by looking for line breaks
		Vector<String> vContents = new Vector<String>();
		// The split on "\n" is done by hand: iFind is the next newline and iLast the start of the
		// current line. For "A=1\nB=2" the loop adds "A=1", then the tail after the last newline
		// supplies "B=2".
		int iFind = 0;
		int iLast = 0;
		while (iFind > -1) {
			iFind = contents.indexOf("\n", iLast);
			if (iFind > -1) {
				String sContent = contents.substring(iLast, iFind);
				vContents.add(sContent);
				// Stepping past the newline stops the next search from finding the same one; an
				// empty line between two newlines is still added and later dropped because it has
				// no "=".
				iLast = iFind + 1;
			}
		}
		// The text after the last newline is kept only if non-empty, so a file ending in a
		// newline, as saveConfigNoReload writes it, adds no blank entry.
		String sContent = contents.substring(iLast);
		if (sContent.length() > 0)
			vContents.add(sContent);

		// Break into individual pieces and store values in memory.
		for (int i = 0; i < vContents.size(); i++) {
			String sEntryValue = vContents.elementAt(i);
			// Splits at the first "=", so values may contain "=" but keys may not: "Url=a=b" gives
			// key "Url" and value "a=b". A value that held a newline when saved comes back split
			// across two entries.
			iFind = sEntryValue.indexOf("=");
			if (iFind > -1) {
				String sKey = sEntryValue.substring(0, iFind);
				String sValue = sEntryValue.substring(iFind + 1);
				if (KEY_WEBSERVICES_URL.equals(sKey))
					Logger.logVerbose(
							"EntryValue retrieved from config load for WebServicesURL: "
									+ sValue, TAG_NAME);
				else if (KEY_FILTER_TO_DATE.equals(sKey)
						|| KEY_FILTER_FROM_DATE.equals(sKey)) {
					// filter values are not logged
				} else if (KEY_FILTER_IDS.equals(sKey)) {
					// filter values are not logged
				}
				// Each file entry goes through setValue, so it overwrites the default written by
				// initializeValues; keys missing from the file, the excluded ones included, keep
				// whatever is already in memory.
				setValue(sKey, sValue);
			}
		}
		Logger.logDebug("loadConfiguration (leaving)", TAG_NAME);
	}

	/**
	 * Save the configuration file to storage, and reload it when successful.
	 * 
	 * @param context
	 */
	public static void saveConfiguration(Context context) {
		// Reloads only after a successful write; the reload reruns initializeValues, so the device
		// ID and host defaults are recomputed before the just-saved values are applied again on
		// top.
		if (saveConfigNoReload()) {
			// A null context is replaced by the application context so the reload can still
			// refresh the device ID.
			if (context == null)
				context = CanvasApplication.getContext();
			loadConfiguration(context);
		}
	}

	/**
	 * Save the configuration file to storage, but do not reload it
	 * 
	 * @return True if it was successful, false otherwise
	 */
	public static boolean saveConfigNoReload() {
		Logger.logDebug("saveConfiguration", TAG_NAME);

		// Filter settings, the separator text and the PDF submission GUID are kept out of the
		// file; they remain usable in memory, but loadConfiguration never brings them back.
		String[] aExclude = new String[] {
				KEY_FILTER_FROM_DATE,
				KEY_FILTER_TO_DATE,
				KEY_FILTER_IDS,
				KEY_FILTER_NAMES,
				KEY_FILTER_SEPARATOR,
				KEY_PDF_GUID_TO_GRAB };
		Vector<GenericKeyValue> vSetting = AppEnvironment.getInstance()
				.getAppConfiguration();
		StringBuilder sBuil = new StringBuilder();
		for (int i = 0; i < vSetting.size(); i++) {
			boolean bSave = true;
			for (int j = 0; j < aExclude.length; j++) {
				// Compared ignoring case, so a key that differs only in case from an excluded key
				// is also skipped, even though setValue keeps such keys as separate entries.
				if (aExclude[j].equalsIgnoreCase(vSetting.elementAt(i).getKey())) {
					bSave = false;
				}
			}
			// only settings that are not excluded are written
			if (bSave) {
				// Each setting becomes one "key=value" line ended by "\n", the same shape
				// loadConfiguration parses back.
				sBuil.append(vSetting.elementAt(i).getKey());
				sBuil.append("=");
				sBuil.append(vSetting.elementAt(i).getValue());
				sBuil.append("\n");
			}
		}
		// getBytes() encodes with the platform default charset; the trailing true flag matches the
		// one passed to getFileContentsAsString when reading.
		boolean bSuccess = DataStoreHelper.saveStringToFile(AppEnvironment
				.getInstance().getConcealedDirectory(), APP_FILENAME_CONFIG,
				sBuil.toString().getBytes(), true);
		if (!bSuccess)
			Logger.logError("Error saving configuration.", TAG_NAME);
		// saveConfiguration relies on this result and reloads only when it is true.
		return bSuccess;
	}

	/**
	 * Return this key, part of the configuration settings as stored on the
	 * device.
	 * 
	 * @return URL of the web services
	 */
	public static String getWebServicesUrl() {
		return getValue(KEY_WEBSERVICES_URL);
	}

	public static void setWebServicesUrl(String url) {
		setValue(KEY_WEBSERVICES_URL, url);
	}
	
	/**
	 * Splits the host on literal dots (escaped because split takes a regular expression) and
	 * returns the first label: "abc.host.example" gives "abc", and an empty host gives an empty
	 * string because split returns one empty element.
	 */
	public static String getServerDomain(){
		String[] domainParts = getValue(KEY_WEBSERVICES_URL).split("\\.");
		String domain = "";
		if (domainParts.length > 0) domain = domainParts[0];
		return domain;
	}

	/**
	 * @return True if workflow is enabled, taken from its stored in app settings
	 */
	public static boolean getWorkflowEnabled() {
		// Boolean.parseBoolean gives false for anything but "true" in any case, including an empty
		// or missing value.
		String sValue = getValue(KEY_WF_ENABLED);
		return Boolean.parseBoolean(sValue);
	}

	public static void setWorkflowEnabled(boolean value) {
		setValue(KEY_WF_ENABLED, value);
	}

	/**
	 * @return True if workflow history is enabled, taken from its stored in app settings
	 */
	public static boolean getWorkflowHistoryEnabled() {
		return Boolean.parseBoolean(getValue(KEY_WF_HISTORY_ENABLED));
	}

	/**
	 * Takes text rather than a boolean, so the caller must pass something that parses as "true"
	 * for getWorkflowHistoryEnabled to report it as on.
	 */
	public static void setWorkflowHistoryEnabled(String value) {
		setValue(KEY_WF_HISTORY_ENABLED, value);
	}

	public static String getUsername() {
		return getValue(KEY_USERNAME);
	}
	
	public static void setUsername(String username) {
		setValue(KEY_USERNAME, username);
	}

	/**
	 * The password is an ordinary saved setting, written to the file like any non-excluded key;
	 * only the verbose log in setValue leaves it out.
	 */
	public static String getUserPassword() {
		return getValue(KEY_USER_PASSWORD);
	}
	
	public static void setUserPassword(String password) {
		setValue(KEY_USER_PASSWORD, password);
	}

	public static String getUserFirstName() {
		return getValue(KEY_USER_FIRST_NAME,"");
	}
	
	public static void setUserFirstName(String userFirstName) {
		setValue(KEY_USER_FIRST_NAME, userFirstName);
	}
	
	public static String getUserLastName() {
		return getValue(KEY_USER_LAST_NAME,"");
	}
	
	public static void setUserLastName(String lastName) {
		setValue(KEY_USER_LAST_NAME, lastName);
	}
	
	public static String getCompanyName() {
		return getValue(KEY_COMPANY_NAME, "");
	}

	public static void setCompanyName(String companyName) {
		setValue(KEY_COMPANY_NAME, companyName);
	}

	public static String getCompanyId() {
		return getValue(KEY_COMPANY_ID, "");
	}
	
	public static void setCompanyId(String companyId) {
		setValue(KEY_COMPANY_ID, companyId);
	}
	
	public static String getUserPhone(){
		return getValue(KEY_USER_PHONENO, "");
	}
	
	public static void setUserPhone(String userPhone) {
		setValue(KEY_USER_PHONENO, userPhone);
	}
	
	public static String getUserID(){
		return getValue(KEY_USER_ID,"");
	}

	/** Get the user ID, or the given default if none is set
	 *
	 * @param defaultValue
	 */
	public static String getUserID(String defaultValue){
	// An empty stored ID also yields defaultValue, so callers can pick a marker that tells an
	// unset ID apart.
	return getValue(KEY_USER_ID,defaultValue);
	}
	public static void setUserID(String userID) {
		setValue(KEY_USER_ID, userID);
	}

	public static String getUserRole(){
		return getValue(KEY_USER_ROLE,"");
	}
	
	public static void setUserRole(String userRole) {
		setValue(KEY_USER_ROLE, userRole);
	}

	public static String getFilterFromDate(){
		// The filter getters read memory only, because these keys are excluded from the saved
		// file.
		return getValue(KEY_FILTER_FROM_DATE,"");
	}

	public static void setFilterFromDate(String value) {
		setValue(KEY_FILTER_FROM_DATE, value);
	}
	
	public static String getFilterToDate(){
		return getValue(KEY_FILTER_TO_DATE,"");
	}

	public static void setFilterToDate(String value) {
		 setValue(KEY_FILTER_TO_DATE, value);
	}
	
	/**
	 * Get the IDs for the filter being used for report data
	 * 
	 * @return IDs, empty string if no filter active
	 */
	public static String getFilterIDs(){
		return getValue(KEY_FILTER_IDS,"");
	} 
	
	public static void setFilterIDs(String value) {
		 setValue(KEY_FILTER_IDS, value);
	}
	
	public static String getFilterNames(){
		return getValue(KEY_FILTER_NAMES,"");
	}
	
	public static void setFilterNames(String value) {
		 setValue(KEY_FILTER_NAMES, value);
	}

	public static String getIsMobileSignup(){
		// Returns the raw stored text, which setIsMobileSignup writes as "TRUE" or "FALSE",
		// without parsing it.
		return getValue(KEY_IS_MOBILE_SIGNUP, "");
	}
	
	public static void setIsMobileSignup(boolean value) {
		 setValue(KEY_IS_MOBILE_SIGNUP, value);
	}
	
	public static String getLastLogin(){
		return getValue(KEY_LAST_LOGIN,"");
	}
	
	public static void setLastLogin(String value) {
		 setValue(KEY_LAST_LOGIN, value);
	}

	/**
	 * Get the log level for the device, it is the place where application
	 * decides how much logging information to turn on.
	 * 
	 * @return Log level, "0" if not set
	 */
	public static String getLogLevel(){
		return getValue(KEY_LOGLEVEL, "0");
	}
	
	public static void setLogLevel(String value) {
		 setValue(KEY_LOGLEVEL, value);
	}

	/**
	 * Return the unique device id we use for communications with the server.
	 * 
	 * @return Device ID
	 */
	public static String getDeviceID() {
		return getValue(KEY_DEVICE,"");
	}

	public static void setDeviceID(String deviceID) {
		setValue(KEY_DEVICE, deviceID);
	}

	/**
	 * Return whether the device has the utility pack.
	 * 
	 * @return Utility pack value from app configuration
	 */
	public static String getHasUtilPack() {
		return getValue(KEY_HASUTILPACK, "");
	}

	public static void setHasUtilPack(String hasUtilPack) {
		setValue(KEY_HASUTILPACK, hasUtilPack);
	}

	/**
	 * Get whether the Remember Password option has been set on the login
	 * screen.
	 * 
	 * @return True/false
	 */
	public static boolean getRememberPassword(){
		String value =  getValue(AppConfiguration.KEY_REMEMBER_PASSWORD);
		// Any text other than "Disable", ignoring case, counts as remembered, so an unset value
		// gives true; initializeValues also stores "Enable" on each load.
		return !value.equalsIgnoreCase(AppConfiguration.STRING_DISABLE);
	}

	public static void setRememberPassword(String rememberPass){
		setValue(AppConfiguration.KEY_REMEMBER_PASSWORD, rememberPass);
	}
    
	/**
	 * @return whether the current account is a trial
	 */
	public static boolean getIsTrial(){
		String sValue = getValue(AppConfiguration.KEY_IS_TRIAL, "false");
		return Boolean.parseBoolean(sValue);
	}
	
	public static void setIsTrial(boolean value){
		setValue(AppConfiguration.KEY_IS_TRIAL, value);
	}
	
	public static boolean getHIPAA(){
		String sValue = getValue(AppConfiguration.KEY_HIPAA, "false");
		return Boolean.parseBoolean(sValue);
	}
	
	public static void setHIPAA(boolean value){
		setValue(AppConfiguration.KEY_HIPAA, value);
	}
	
	public static int getLoginHours(){
		// Integer.parseInt throws NumberFormatException if the stored text is not a whole number;
		// unset reads as 0, though initializeValues writes "24" on every load.
		return Integer.parseInt(getValue(KEY_LOGIN_HOURS, "0"));
	}

	public static void setLoginHours(int loginHours) {
		setValue(AppConfiguration.KEY_LOGIN_HOURS, String.valueOf(loginHours));
	}
	
	/**
	 * This overload stores the text unchecked, so it must be digits for getLoginHours to parse it.
	 */
	public static void setLoginHours(String loginHours) {
		setValue(AppConfiguration.KEY_LOGIN_HOURS, loginHours);
	}

	public static long getCustomLogo(){
		// Long.valueOf throws NumberFormatException for non-numeric text; an unset value gives 0.
		return Long.valueOf(getValue(KEY_CUSTOM_LOGO_IMAGE_ID, "0"));
	}
	
	public static void setCustomLogo(String customLogoID){
		setValue(KEY_CUSTOM_LOGO_IMAGE_ID, customLogoID);
	}
	
	public static String getDeleteImagePrompt(){
		return getValue(KEY_DELETE_IMAGE_PROMPT, "");
	}
	
	public static void setDeleteImagePrompt(String strVal){
		setValue(KEY_DELETE_IMAGE_PROMPT, strVal);
	}
	public static boolean getDeleteImagePromptEnabled(){
		// True only for "Enable" or "true", ignoring case; any other stored text, empty included,
		// gives false.
		return isValueEnabled(KEY_DELETE_IMAGE_PROMPT);
	}

	public static boolean getDispatchEnabled(){
		// A missing value means enabled, but initializeValues writes "TRUE" on every load, so the
		// "true" default only matters before the first load.
		String sValue = getValue(KEY_DISPATCH, "true");
		return Boolean.parseBoolean(sValue);
	}

	public static void setDispatchEnabled(boolean value){
		setValue(KEY_DISPATCH, value);
	}

	/**
	 * Get the notification ID associated with this device.
	 * 
	 * @return Notification ID to use
	 */
	public static String getNotificationID(){
		return getValue(KEY_NOTIFICATION_ID, "");
	}

	/**
	 * Set the notification ID associated with this device.
	 */
	public static void setNotificationID(String notificationID) {
		setValue(KEY_NOTIFICATION_ID, notificationID);
	}
	
	/**
	 * Determine if folders of tasks are enabled or not.
	 * @return True if enabled, false if not
	 */
	public static boolean getFoldersEnabled(){
		// Inverts the hide-folders setting: "true" or "Enable", in any case, hide folders and give
		// false. The default "true" means an unset value counts as hidden, while the "Disable"
		// stored by initializeValues gives true.
		String value = getValue(KEY_HIDE_FOLDERS, "true");
		return !(value.equalsIgnoreCase("TRUE") || value.equalsIgnoreCase(AppConfiguration.STRING_ENABLE));
	}
	
	/**
	 * The argument is stored as the hide value, so passing "Enable" hides folders and makes
	 * getFoldersEnabled return false.
	 */
	public static void setFoldersEnabled(String strVal) {
		setValue(KEY_HIDE_FOLDERS, strVal);
	}
	
	/**
	 * Index of the date display format.
	 * @see #getWhenFormatArray(Context)
	 * @return String with setting
	 */
	public static String getWhenType(){
		// Holds an index into getWhenFormatArray as text; an unset value gives an empty string
		// rather than "0".
		return getValue(KEY_WHEN_TYPE, "");
	}
	
	public static void setWhenType(String value){
		setValue(KEY_WHEN_TYPE, value);
	}

	public static String getSyncOnSubmit() {
		return getValue(KEY_SYNC_ON_SUBMIT, "");
	}

	public static void setSyncOnSubmit(String strVal) {
		setValue(KEY_SYNC_ON_SUBMIT, strVal);
	}

	/**
	 * Determine whether sync on completion is enabled.
	 * @return True if enabled, false if not
	 */
	public static boolean isSyncOnCompletionEnabled(){
		// initializeValues stores "Enable" for this key on each load, so this is true unless the
		// file saved something else.
		return isValueEnabled(KEY_SYNC_ON_SUBMIT);
	}

	public static String getAutoSync() {
		return getValue(KEY_SYNC_AUTO, "");
	} 

	public static void setAutoSync(String strVal) {
		setValue(KEY_SYNC_AUTO, strVal);
	}	
	
	public static boolean isSyncAutoUploadEnabled(){
		// No default is written for this key, so it stays false until set to "Enable" or "true".
		return isValueEnabled(KEY_SYNC_AUTO);
	}

	public static String getAutoSyncResult() {
		return getValue(KEY_SYNC_AUTO_RESULT, "");
	}

	public static void setAutoSyncResult(String strVal) {
		setValue(KEY_SYNC_AUTO_RESULT, strVal);
	}

	public static String getAutoSyncCount() {
		return getValue(KEY_SYNC_AUTO_COUNT, "");
	}

	public static void setAutoSyncCount(String strVal) {
		setValue(KEY_SYNC_AUTO_COUNT, strVal);
	}

	public static String getEmailMe() {
		return getValue(KEY_EMAIL_ME, "");
	}
	
	public static void setEmailMe(String strVal) {
		setValue(KEY_EMAIL_ME, strVal);
	}
	
	/**
	 * Return whether or not a PDF should automatically be retrieved when
	 * synchronization is complete.
	 * 
	 * @return PDF after sync setting
	 */
	public static String getPDFAfterSync() {
		return getValue(KEY_PDF_AFTER_SYNC, "");
	}

	public static void setPDFAfterSync(String strVal) {
		setValue(KEY_PDF_AFTER_SYNC, strVal);
	}
	
	public static boolean isPDFAfterSyncEnabled(){
		return isValueEnabled(KEY_PDF_AFTER_SYNC);
	}

	public static String getPDFAfterSyncGUID() {
		// The key is excluded from the saved file, so only a value set in memory since the
		// settings were first filled can be returned.
		return getValue(KEY_PDF_GUID_TO_GRAB, "");
	}

	public static void setPDFAfterSyncGUID(String strVal) {
		setValue(KEY_PDF_GUID_TO_GRAB, strVal);
	}

	/**
	 * Whether the PDF after sync button was visible.
	 * 
	 * @return True if visible, false if not
	 */
	public static boolean getPDFAfterSyncVisible() {
		// No default is passed; parseBoolean turns an empty or missing value into false.
		return Boolean.parseBoolean(getValue(KEY_PDF_AFTER_SYNC_WAS_VISIBLE));

	}
	
	public static void setPDFAfterSyncVisible(boolean bWasVisible) {
		// String.valueOf writes lower-case "true" or "false", unlike setValue(key, boolean), which
		// writes upper case; parseBoolean reads both.
		setValue(KEY_PDF_AFTER_SYNC_WAS_VISIBLE, String.valueOf(bWasVisible));
	}

	public static String getAutoSaveFilename() {
		return getValue(KEY_AUTOSAVE_FILENAME);
	}

	public static void setAutoSaveFilename(String strVal) {
		setValue(KEY_AUTOSAVE_FILENAME, strVal);
	}

	/**
	 * Determine whether the user has signed up for a new account.
	 * 
	 * @return New signup value from app settings
	 */
	public static String getNewSignup() {
		return getValue(KEY_NEW_SIGNUP);
	}

	public static void setNewSignup(String strVal) {
		setValue(KEY_NEW_SIGNUP, strVal);
	}

	/**
	 * Whether to use the welcome screen for a new account.
	 * 
	 * @return New sign up welcome switch from app configuration
	 */
	public static String getNewSignupWelcome() {
		return getValue(KEY_NEW_SIGNUP_WELCOME);
	}

	public static void setNewSignupWelcome(String strVal) {
		setValue(KEY_NEW_SIGNUP_WELCOME, strVal);
	}

	/**
	 * Whether the app setup is to be shown.
	 * 
	 * @return Show app setup indicator from the app configuration
	 */
	public static String getShowAppSetup() {
		return getValue(KEY_SHOW_APP_SETUP);
	}

	public static void setShowAppSetup(String strVal) {
		setValue(KEY_SHOW_APP_SETUP, strVal);
	}

	/**
	 * Return the time of the last synchronization, retrieved from the server
	 * 
	 * @return Time of last sync
	 */
	public static String getServerLastSyncTime() {
		return getValue(KEY_SERVER_LAST_SYNC_TIME);
	}

	public static void setServerLastSyncTime(String dateTime) {
		setValue(KEY_SERVER_LAST_SYNC_TIME, dateTime);
	}

	/**
	 * Get whether the server allows saving data to Cloud.
	 * 
	 * @return Value
	 */
	public static String getSaveToCloudServer() {
		return getValue(KEY_SAVE_TO_CLOUD_SERVER);
	}

	public static void setSaveToCloudServer(String strVal) {
		setValue(KEY_SAVE_TO_CLOUD_SERVER, strVal);
	}

	/**
	 * Return the server flag for saving data to the cloud.
	 * 
	 * @return Server Save to cloud setting, default to false if missing
	 */
	public static boolean getSaveToCloudAllowed() {
		// Boolean.valueOf matches "true" ignoring case, so "TRUE" or "True" both count as allowed;
		// a missing value means false.
		return Boolean.valueOf(getValue(KEY_SAVE_TO_CLOUD_SERVER, "false"));
	}

	/**
	 * Return the setting for saving data to the cloud.
	 * 
	 * @return Save to cloud setting for device
	 */
	public static String getSaveToCloudClient() {
		// Defaults to "Disable", so the client part of getSaveToCloudEnabled stays off until the
		// setting is "Enable".
		return getValue(KEY_SAVE_TO_CLOUD_CLIENT, STRING_DISABLE);
	}

	public static void setSaveToCloudClient(String strVal) {
		setValue(KEY_SAVE_TO_CLOUD_CLIENT, strVal);
	}

	/**
	 * Number of tasks available to this user.
	 * 
	 * @return Count as string
	 */
	public static String getAvailableCount() {
		return getValue(KEY_AVAILABLE_COUNT, "0");
	}

	public static void setAvailableCount(String strVal) {
		setValue(KEY_AVAILABLE_COUNT, strVal);
	}

	public static Boolean getToolkitOnly() {
		// setToolkitOnly writes lower-case text through String.valueOf; Boolean.valueOf returns a
		// boxed value, false when unset.
		return Boolean.valueOf(getValue(KEY_TOOLKIT_ONLY,"false"));
	}
	
	public static void setToolkitOnly(boolean bValue) {
		setValue(KEY_TOOLKIT_ONLY, String.valueOf(bValue));
	}

	/**
	 * What language does the user want to use.
	 * 
	 * @return Language, string
	 */
	public static String getLanguage() {
		return (getValue(KEY_LANGUAGE, ""));
	}

	public static void setLanguage(String value) {
		setValue(KEY_LANGUAGE, value);
	}

	public static String getToolkitHint() {
		return getValue(KEY_TOOLKIT_HINT, "");
	}
	
	public static void setToolkitHint(String value) {
		setValue(KEY_TOOLKIT_HINT, value);
	}

	public static String getAccessRequested() {
		return (getValue(KEY_ACCESS_REQUESTED, ""));
	}
	
	public static void setAccessRequested(String value) {
		setValue(KEY_ACCESS_REQUESTED, value);
	}

	/**
	 * @return setting for restart app
	 */
	public static String getRestartApp(){
		return getValue(KEY_RESTART_APP, "");
	}
	
	public static void setRestartApp(String restartApp){
		setValue(KEY_RESTART_APP, restartApp);
	}

	/**
	 * Check whether RestartApp is enabled or not
	 * 
	 * @return True if enabled, false if not
	 */
	public static boolean isAutoRestartEnabled(){
		return isValueEnabled(KEY_RESTART_APP);
	}

	
	/**
	 * @return SSO status, string
	 * @see CanvasSSO#SSO_DISABLED
	 */
	public static String getSSOEnabled(){
		// Falls back to CanvasSSO.SSO_DISABLED converted to text when no value is stored, so
		// callers always compare strings.
		String sSSO = getValue(KEY_SSO, String.valueOf(CanvasSSO.SSO_DISABLED));
		return sSSO;
	}

	public static void setSSOEnabled(String sso) {
		AppConfiguration.setValue(AppConfiguration.KEY_SSO, sso);
	}
	
	public static int getSendLogsType(){
		// Integer.valueOf on the stored text: -1 means unset, and non-numeric text throws
		// NumberFormatException.
		return Integer.valueOf(getValue(KEY_SEND_LOGS_TYPE, "-1"));
	}
	
	public static int getSendLogsID(){
		return Integer.valueOf(getValue(KEY_SEND_LOGS_ID, "-1"));
	}
	
	public static void setSendLogsType(int nVal, long formId){
		// Type and id are written together, so getSendLogsType and getSendLogsID always reflect
		// the same call.
		setValue(KEY_SEND_LOGS_TYPE, String.valueOf(nVal));
		setValue(KEY_SEND_LOGS_ID, String.valueOf(formId));
	}
	
	public static void setBuilderEnabled(boolean builderFlag){
		setValue(KEY_BUILDER_ENABLED, String.valueOf(builderFlag));
	}
	
	public static Boolean getBuilderEnabled(){
		return Boolean.valueOf(getValue(KEY_BUILDER_ENABLED, "false"));
	}
    
	/**
	 * List of log levels that are available to the user
	 * @return Array containing the options
	 */
	public static String[] getLogLevelArray(){
		String[] logLevelArray;
		// The Event level is offered only when isDemoServer() is true; both arrays share their
		// first four entries, so an index chosen from either maps the same way through
		// canvasErrorIndexToAndroidError, for example Trace at index 2 to priority 3, Android's
		// debug level.
		if (CanvasMetrics.isDemoServer()) {
			logLevelArray = new String[] {
					AppConfiguration.LOG_LEVEL_DESC_ERROR,
					AppConfiguration.LOG_LEVEL_DESC_INFO,
					AppConfiguration.LOG_LEVEL_DESC_TRACE,
					AppConfiguration.LOG_LEVEL_DESC_VERBOSE,
					AppConfiguration.LOG_LEVEL_DESC_EVENT };
		} else {
			logLevelArray = new String[] {
					AppConfiguration.LOG_LEVEL_DESC_ERROR,
					AppConfiguration.LOG_LEVEL_DESC_INFO,
					AppConfiguration.LOG_LEVEL_DESC_TRACE,
					AppConfiguration.LOG_LEVEL_DESC_VERBOSE };
		}
		return logLevelArray;
	}

	/**
	 * When the error levels are changing from the Canvas levels to the Android
	 * levels, use this function to convert between them.
	 * 
	 * @return Array mapping
	 */
	public static int[] canvasErrorIndexToAndroidError(){
		// Android priorities: error, info, debug, verbose, and 8 for the event level
		return new int[] { 6, 4, 3, 2, 8 };
	}

	/**
	 * Get the array of available formats for the when type.
	 * 
	 * @return Array telling saving types
	 */
	public static String[] getWhenFormatArray(Context con) {
		// Builds the pattern from the device date and time formats joined by a space and formats
		// the current time as a sample; index 0 is the fixed relative text and index 1 this
		// sample, matching the values stored by setWhenType.
		String sTimeFormat = DateTimeHelper.getSystemDateFormat(con) + " " +
				DateTimeHelper.getSystemTimeFormat(con);
		// SimpleDateFormat uses the default locale, and the sample shows the moment this method
		// runs.
		String sDemo = new SimpleDateFormat(sTimeFormat).format(System.currentTimeMillis());
		return new String[] { STRING_HUMAN_DATETIME, sDemo };
	}

	/**
	 * Check to make sure that the saving to cloud is configured on the server
	 * and on the client to occur.
	 * @return True if enabled, false if not
	 * @see #getSaveToCloudServer()
	 * @see #getSaveToCloudClient()
	 */
	public static boolean getSaveToCloudEnabled(){
		// True only when all three hold: the server flag parses as true, the client setting is
		// "Enable" ignoring case, and toolkit-only is off.
		return getSaveToCloudAllowed() && getSaveToCloudClient().equalsIgnoreCase(AppConfiguration.STRING_ENABLE)
			&& !getToolkitOnly();
	}

	/**
	 * Alter the last SSO username
	 * 
	 * @param username New username value
	 */
	public static void setLastSSOUser(String username){
		setValue(KEY_LAST_SSO_USER, username);
	}

	/**
	 * Get the last username for SSO
	 * @return Last username, or empty string if not available
	 */
	public static String getLastSSOUser(){
		return getValue(KEY_LAST_SSO_USER, "");
	}

	/**
	 * Set the ID of the form that we want to send users to when they call to
	 * submit the support ticket.
	 * @param formID Form that we are going to send the support ticket to.
	 */
	public static void setFollowUpFormID(String formID){
		setValue(KEY_FOLLOWUP_FORM, formID);
	}

	/**
	 * Get the follow up form ID, zero if not set
	 * @return Id of follow up form, zero if not set
	 */
	public static String getFollowUpFormID(){
		// Returns text, with "0" standing for no form when the setting is unset or stored empty.
		return getValue(KEY_FOLLOWUP_FORM, "0");
	}

	/**
	 * Set the URL prefix value for the support ticket ID URL, the ticket ID
	 * gets appended to it.
	 * 
	 * @param stringValue
	 */
	public static void setSupportTicketUrlPrefix(String stringValue){
		setValue(KEY_SUPPORT_TICKET_URL_PREFIX, stringValue);
	}

	/**
	 * get the support ticket URL prefix, as defined in the KEY_SUPPORT_TICKET_URL_PREFIX
	 * app configuration variable.
	 * @return URL prefix
	 */
	public static String getSupportTicketUrlPrefix(){
		// Falls back to a fixed helpdesk prefix when the setting is unset or stored empty.
		return getValue(KEY_SUPPORT_TICKET_URL_PREFIX, "https://helpdesk.formsvendor.example/agent/tickets/");
	}
}
