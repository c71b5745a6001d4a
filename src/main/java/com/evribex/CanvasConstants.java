/*
 * Holds the app-wide constants that other classes share: server host names, file extensions and
 * prefixes for the stored form files, the string keys used for Bundle and Intent extras, and
 * several groups of integer codes. Each group of codes sits in an annotation interface marked with
 * @IntDef and SOURCE retention. Lint can therefore check int values annotated with it, while
 * nothing of the annotation survives compilation. The only runtime state is the cached version
 * name: setVersionNumber fills it from the package manager and getVersionNumber reads it, so the
 * setter has to run first for callers to see the real version.
 */
package com.evribex;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Every member is static and is reached through the class name; the nested annotation interfaces
 * only group int constants and give lint something to check against.
 */
public class CanvasConstants {
    /**
     * The log tag comes from the class's simple name, so log lines appear under "CanvasConstants".
     */
    private static final String TAG = CanvasConstants.class.getSimpleName();

    public static final String HYPERLINK_BACKDOOR_LABEL = "LINK";

    // Webservices urls
    public static final String WEBSERVICES_URL_PRIMARY = "services.formsapp.example";
    /**
     * Unlike the primary host, this field is not final, so code elsewhere may replace it at
     * runtime, and later reads see whatever host was stored last.
     */
    public static String WEBSERVICES_URL_ALTERNATE = "servicesau.formsapp.example";

    // Custom url fields
    public static final String BETA_URL = "beta.formsapp.example";
    public static final String DEV_URL = "dev.formsapp.example";
    public static final String DEMO_URL = "demo.formsapp.example";

    public static String ENCRYPTION_PASSWORD = "ENCRYPTION_PASSWORD_PLACEHOLDER";
    /**
     * Holds a bare file name with no directory part.
     */
    public static String APP_FILENAME_REMEMBERS = "remembers.cfg";
    public static String EDIT_NO_CHANGE = "No Change";

    public static int REMEMBER_MODE_REMEMBER = 0;
    public static int REMEMBER_MODE_LAST = 1;

    /**
     * Negative, so it can never equal a zero-based position in a list or array.
     */
    public static final int USER_ADDED_VALUE_INDEX = -999;

    /**
     * Each extension includes its leading dot, so it is appended straight to a base name; for
     * example, FILE_FORM_PREFIX + "42" + FILE_FORM_DEF_EXT gives "form_42.fml".
     */
    public final static String FILE_FORM_DEF_EXT          = ".fml";
    public final static String FILE_FORM_DEF_EXT_DELETED  = ".dml";
    public final static String FILE_FORM_RESP_EXT         = ".rml";
    public final static String FILE_FORM_RESP_EXT_FAILED  = ".frml";
    public final static String FILE_FORM_RESP_SAVED_EXT   = ".sml";
    public final static String FILE_FORM_RESP_COMPLETE_EXT   = ".zml";
    public final static String FILE_FORM_CONTENT_EXT      = ".cml";
    public final static String FILE_LIST_DEF_EXT          = ".lml";
    public final static String FILE_BUILDER_DRAFT_EXT     = ".json";
    public static final String FILE_DISPATCH_UPDATE_EXT = ".dml";
    public static final String FILE_LOG_UPLOAD_EXT = ".eml";

    public static final String FILE_IMG_EXT = ".jpg";

    /**
     * Prefixes end in an underscore so that an id appended after them stays separated; for
     * example, "sig_" + "7" gives "sig_7".
     */
    public final static String FILE_SIG_PREFIX	   = "sig_";
    public final static String FILE_DRAW_PREFIX     = "draw_";
    public final static String FILE_FORM_PREFIX     = "form_";
    public final static String FILE_WF_IMAGE_PREFIX = "wf_img_";
    public final static String FILE_LIST_DEF_PREFIX = "list_";
    public static final String FILE_DISPATCH_UPDATE_PREFIX = "dispatch_";
    public static final String FILE_LOG_UPLOAD_PREFIX = "error_";

    // Misc bundle keys
    public final static String BUNDLE_MULTI_IMAGE_INDEX 		= "MultiImageIndex",
            BUNDLE_VALUE_LIST_FOR_KEYFIELD 	    = "ValueListKeyField",
            BUNDLE_VALUE_LIST_GRID_ROW_POSITION = "ValueListPosition",
            BUNDLE_VALUE_LIST_INDEX   		    = "ValueListIndex",
            BUNDLE_MULTI_INDEX   			    = "MultiValueIndex",
            BUNDLE_MULTI_VALUE   			    = "MultiValue",
            BUNDLE_MULTI_FIELD_INDEX 			= "MultiFieldIndex";

    /**
     * A Bundle stores and finds values by the exact key string, so the sender and the reader of an
     * extra must use the same constant. Changing a value here changes the key on both sides at
     * once.
     */
    public final static String BUNDLE_PROCESS_ID 		            = "ProcessID",
            BUNDLE_PROCESS_RESULT 		            = "ProcessResult",
            BUNDLE_PROCESS_ERROR_CODE 			    = "ProcessErrorCode",
            BUNDLE_PROCESS_ERROR_TITLE 			    = "ProcessErrorTitle",
            BUNDLE_PROCESS_ERROR_MESSAGE 	        = "ProcessErrorMessage",
            BUNDLE_PROGRESS_TYPE                    = "ProgressType",
            IMAGE_DOWNLOAD_INTENT                  = "image-download-intent";

    /**
     * Keys are case-sensitive, so "Username" and "UserName" would be different keys. The values
     * must stay exactly as written for anything stored under them to be read back.
     */
    public final static String BUNDLE_EMAIL_ADDRESS 	        = "EmailAdress",
            BUNDLE_IMAGE_INDEX 		            = "LastImageIndex",
            BUNDLE_ROW_INDEX 		                = "LastRowIndex",
            BUNDLE_COMPANY 			                = "CompanyName",
            BUNDLE_INDUSTRY 			            = "Industry",
            BUNDLE_COUNTRY 			            = "Country",
            BUNDLE_FIRST_NAME 		                = "FirstName",
            BUNDLE_LAST_NAME 		                = "LastName",
            BUNDLE_PHONENUMBER     	            = "PhoneNumber",
            BUNDLE_DEPARTMENT_NAME		        = "DepartmentName",
            BUNDLE_DEPARTMENT_ID		        = "DepartmentID",
            BUNDLEID     		            = "BundleID",
            BUNDLE_TOOLKIT_ID 		            = "ToolkitID",
            BUNDLE_USER_NAME 		                = "Username",
            BUNDLE_USER_EMAIL 		                = "UserEmail",
            BUNDLE_EDIT_REQUEST_FORM_ID          = "EditFormID",
            BUNDLE_EDIT_REQUEST_SUBMISSION_ID    = "EditSubmissionID",
            BUNDLE_EDIT_REQUEST_TYPE             = "EditRequestType",
            BUNDLE_EDIT_REQUEST_PAGE             = "EditRequestPage",
            BUNDLE_PATH								        = "Path",
            BUNDLE_ENVIRONMENT					= "Environment",
            BUNDLE_ENVIRONMENT_SAVE_DATE		= "EnvironmentSaveDate",
            BUNDLE_PASSWORD							= "Password",
            BUNDLE_SHEET_OBJECT						= "Sheet",
            BUNDLE_KEYID								= "keyID",
            BUNDLE_CAN_EDIT					        = "CandEditSheet";

    /**
     * One key per edge, so a rectangle's four sides travel as four separate entries.
     */
    public final static String BUNDLE_SURFACE_TOP = "surfacet",
            BUNDLE_SURFACE_RIGHT = "surfacer",
            BUNDLE_SURFACE_BOT = "surfaceb",
            BUNDLE_SURFACE_LEFT = "surfacel";

    public static final int PROGRESS_RESULT	= 490979955;
    public static final int UPDATE_PROGRESS_MESSAGE = 490970000;

    /**
     * The follow-up, response and submission extras share this single declaration with the entry
     * and value-list keys. The inline comment only marks a grouping; every name down to
     * BUNDLE_SHOW_MENU is a String key.
     */
    public final static String   BUNDLE_ENTRY_ID 		            = "MultiEntryID",
            BUNDLE_VALUE_LIST_ENTRY_ID  	    = "ValueListEntryID",
            BUNDLE_VALUE_LIST_ENTRY_LABEL 	    = "ValueListEntryLabel",
            BUNDLE_ENTRY_TYPE_ID				    = "EntryTypeID",
            BUNDLE_VALUE_ENTRY_ID   			    = "EntryID",
            BUNDLE_VALUE_ENTRY_VALUE				= "EntryValue",
            BUNDLE_VALUE_LIST_VALUE 			    = "ValueListValue",
            BUNDLE_VALUE_LIST_OBJECT 			    = "ValueListObject",

            // Follow up / Response extras
            BUNDLE_FOLLOW_UP                     = "FollowUp",
            BUNDLE_FOLLOW_UP_GUID                = "FollowUpGUID",
            BUNDLE_RESPONSE_GUID                 = "ResponseGUID",
            BUNDLE_RESPONSE_DATA_ID              = "ResponseDataID",
            BUNDLE_RESPONSE_FILE_NAME            = "ResponseFilename",
            BUNDLE_RESPONSE_NAME                 = "ResponseName",
            BUNDLE_FORM_ID                       = "FormID",
            BUNDLE_SUBMISSION_GUID               = "SubmissionGUID",
            BUNDLE_SUBMISSION_DATE               = "SubmissionDate",
            BUNDLE_SUBMISSION_LAST_USER          = "SubmissionLastUser",
            BUNDLE_FORM_RETIRED                  = "FormRetired",

            BUNDLE_IMAGE_FILENAME                = "ImageFileName",
            BUNDLE_MULTI_KEY_PARENT_VALUE        = "multikeyparentvalue",
            BUNDLE_MULTI_KEY_PARENT_INDEX        = "multikeyparentindex",
            BUNDLE_REMEMBER_MODE                 = "RememberMode",

            KEY_HANDOFFID = "handoff",
            BUNDLE_LOG_USER_INPUT = "LogUserInput",
            BUNDLE_SAVE_RETURN_LOCATION = "SaveReturnLocation",
            BUNDLE_GRID_FIELDID_CLICKED_ON = "CLICKEDONFIELD",
            BUNDLE_SHOW_REJECTION_NOTE = "showRejectNote",
            BUNDLE_SHOW_IMAGE_PREVIEW = "ShowImagePreview",
            BUNDLE_NO_SUB_PREVIEW = "DisableSubPreview",
            BUNDLE_USER_ID = "UserID",
            BUNDLE_RESPONSE_STATUS = "responseStatus",
            BUNDLE_FIRST_OPENED_APP = "firstOpenedApp",
            BUNDLE_SHOW_MENU = "ShowMenu";

    /**
     * Kept as a String rather than an int, so it matches only the exact text "1".
     */
    public final static String SUBMISSION_COMPLETION_SCREEN_ID = "1";

    public static final String SHARED_PREF_KEY = "CanvasViewSettings";

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({Activity.BUILDER, Activity.DASHBOARD, Activity.DISPLAY_FORM_FRAGMENT})
    public @interface Activity {
        int DISPLAY_FORM = 10;
        int DISPLAY_SHEET = 11;
        int DISPLAY_LIST_SHEET = 12;
        int GALLERY = 100;
        int CAMERA = 101;
        int PHOTO_CLEAR = 102;
        int BARCODE = 103;
        int HANDOFF = 104;
        int MAPS = 105;
        int FORM_LIST = 6;
        int PROCESS = 3;
        int SETTINGS = 2;
        int PROGRESS = 8;
        int DRAWABLE = 13;
        int DISPLAY_SAVED_LIST = 14;
        int DISPLAY_NAME_RESPONSE = 15;
        int DISPLAY_PDF = 16;
        int DISPLAY_REMEMBER = 17;
        int DISPLAY_PREVIEW = 18;
        int DISPLAY_VALUE_LIST = 19;
        int SIGNUP = 20;
        int DISPLAY_TIME = 21;
        int MULTI_IMAGE = 23;
        int SUB_FILTER = 22;
        int SYNC = 24;
        int DASHBOARD = 25;
        int ADD_EMPLOYEE = 26;
        int CAPTURE_PAYMENT = 200;
        int SSO = 300;
        int FREEMIUM_CONVERSION = 301;
        int FILL_OUT = 402;
        int PUBLISH = 401;
        int BUILDER = 400;
        int AVAILABLE_TASK = 500;
        int EDIT_SUBMISSIONS = 50;
        int DISPLAY_FORM_FRAGMENT = 1010;
        int FOLLOW_UP_FORM = 600;
        int FOLLOW_UP_FORM_LIST = 601;
        int FOLLOW_UP_TYPE_LIST = 602;
        int PHOTO_LOG = 701;
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ServerErrorCode.DEFAULT, ServerErrorCode.FORM_IN_PROGRESS, ServerErrorCode.EMAIL, ServerErrorCode.PASSWORD, ServerErrorCode.USER_NOT_ACTIVE,
            ServerErrorCode.UPGRADE_NEEDED, ServerErrorCode.EXPIRED_TRIAL, ServerErrorCode.SSO_CONFIG})
    public @interface ServerErrorCode {
        int DEFAULT = 1;
        int FORM_IN_PROGRESS = 3;
        int EMAIL = 5000;
        int PASSWORD = 5001;
        int USER_NOT_ACTIVE = 5002;
        int UPGRADE_NEEDED = 9001;
        int EXPIRED_TRIAL = 5100;
        int SSO_CONFIG = 40000;
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({FreemiumDialog.ADMIN_NOT_LOSING_USERS_OR_FEATURES, FreemiumDialog.ADMIN_NOT_LOSING_USERS_LOSING_FEATURES,
            FreemiumDialog.ADMIN_LOSING_USERS_NOT_LOSING_FEATURES, FreemiumDialog.ADMIN_LOSING_USERS_AND_FEATURES,
            FreemiumDialog.NON_ADMIN})
    public @interface FreemiumDialog {
        int ADMIN_NOT_LOSING_USERS_OR_FEATURES = 0;
        int ADMIN_NOT_LOSING_USERS_LOSING_FEATURES = 1;
        int ADMIN_LOSING_USERS_NOT_LOSING_FEATURES = 2;
        int ADMIN_LOSING_USERS_AND_FEATURES = 3;
        int NON_ADMIN = 4;
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({Result.SAVE_FORM, Result.SPECIFIC_SHEET, Result.DETAIL_FORM, Result.DETAIL_DELETE, Result.LOGOUT,
            Result.VIEW_PDF, Result.SYNC_CANCELED, Result.REASSIGN})
    public @interface Result {
        int PREV_SHEET = 100;
        int NEXT_SHEET = 101;
        int SAVE_FORM = 102;
        int SPECIFIC_SHEET = 104;
        int DETAIL_FORM = 110;
        int DETAIL_DELETE = 111;
        int NEXT_ITEM = 112;
        int PREV_ITEM = 113;
        int VIEW_PDF = 114;
        int AUTO_LOGOFF = 200;
        int LOGOUT = 303;
        int PWD = 400;
        int HANDOFF = 401;
        int REJECT = 402;
        int END_RESTART = 403;
        int SYNC_CANCELED = 404;
        int FREEMIUM = 405;
        int REASSIGN = 500;
    }

    /**
     * Values rise by one from NOT_STARTED (-1) to FORM_IN_PROGRESS (3), matching their declared
     * order.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({AppState.NOT_STARTED, AppState.STARTED, AppState.LOGGED_IN, AppState.FORMS_LOADED, AppState.FORM_IN_PROGRESS})
    public @interface AppState {
        int NOT_STARTED = -1;
        int STARTED = 0;
        int LOGGED_IN = 1;
        int FORMS_LOADED = 2;
        int FORM_IN_PROGRESS = 3;
    }

    /**
     * The three codes are distinct (2, 4 and 3), though they are not in declaration order.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({PermissionRequest.LOCATION, PermissionRequest.READ_PHONE_STATE, PermissionRequest.READ_CONTACTS})
    public @interface PermissionRequest {
        int LOCATION = 2;
        int READ_PHONE_STATE = 4;
        int READ_CONTACTS = 3;
    }

    /**
     * FALSE and TRUE are 0 and 1, so PWD at 22 is a third outcome beyond a plain yes or no.
     */
    @IntDef({ProgressResult.TRUE, ProgressResult.FALSE, ProgressResult.PWD})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ProgressResult {
        int PWD = 22;
        int TRUE = 1;
        int FALSE = 0;
    }

    // Process ids
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({Process.LOGIN, Process.LOADFORMS, Process.CHECK_UPDATES, Process.UPLOAD, Process.COMPLETE_RESPONSES, Process.QUERY_GPS,
            Process.SAVE_RESPONSES, Process.LOAD_RESPONSE, Process.SIGNUP, Process.DISPATCH_STATUS_UPDATE, Process.SEND_LOGS, Process.FORCE_SEND_LOGS,
            Process.FEEDBACK, Process.MIGRATE_DATA, Process.SEND_DATA})
    public @interface Process {
        // The @IntDef above lists 15 of these 26 ids. The other 11 (COMPLETE_HANDOFF,
        // SYNC_RESTART, PAYMENT_REQUEST, WORKFLOW_IMAGE_REQUEST, SAVE_BITMAP, VERIFY_SSO,
        // CONVERT_TO_INDIVIDUAL_PLAN, PUBLISH_FORM, SUBMISSION_REASSIGN, EDIT_DETAILS,
        // EDIT_AS_NEW) are plain ints. Ids are distinct but neither contiguous nor ordered;
        // EDIT_DETAILS is 16 yet declared last. A new id must avoid every taken value; 2, 10, 11,
        // 13 and 15 are free.
        int LOGIN = 0;
        int LOADFORMS = 1;
        int CHECK_UPDATES = 3;
        int UPLOAD = 4;
        int COMPLETE_RESPONSES = 5;
        int QUERY_GPS = 6;
        int SAVE_RESPONSES = 7;
        int LOAD_RESPONSE = 8;
        int SIGNUP = 9;
        int DISPATCH_STATUS_UPDATE = 12;
        int SEND_LOGS = 14;
        int FORCE_SEND_LOGS = 19;
        int COMPLETE_HANDOFF = 18;
        int SYNC_RESTART = 20;
        int PAYMENT_REQUEST = 21;
        int WORKFLOW_IMAGE_REQUEST = 22;
        int SAVE_BITMAP = 23;
        int FEEDBACK = 24;
        int VERIFY_SSO = 25;
        int MIGRATE_DATA = 26;
        int SEND_DATA = 27;
        int CONVERT_TO_INDIVIDUAL_PLAN = 28;
        int PUBLISH_FORM = 29;
        int SUBMISSION_REASSIGN = 30;
        int EDIT_DETAILS = 16;
        int EDIT_AS_NEW = 17;
    }

    public static final String INDIVIDUAL_PLAN_URL = "https://help.formsapp.example/hc/en-us/articles/360009559433-What-is-the-Individual-Plan-";

    public static final String BUNDLE_USER_LIST = "UserList";

    /**
     * Stays null until setVersionNumber stores a name, and getVersionNumber substitutes a fallback
     * while it is null.
     */
    private static String VERSION;

    /**
     * Looks up this app's own package with flags 0, so only basic package info is fetched, and
     * caches its versionName. It must run once a Context is available, before anything reads
     * getVersionNumber.
     */
    public static void setVersionNumber(Context context)
    {
        PackageManager pm = context.getPackageManager();
        try
        {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            // versionName can itself be null when the package declares none; the cache then stays
            // null and the fallback is returned.
            VERSION = pi.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // A failed lookup is only logged, and VERSION keeps its previous value, which is null
            // on a first call.
            Log.e(TAG, "Exception is: " + e.getMessage());
        }
    }

    public static String getVersionNumber()
    {
        if(VERSION == null)
            return "99.9.9.9";
        else
            return VERSION;
    }
}
