/*
 * Collects app usage events and forwards them to Flurry, Firebase Analytics and Pendo through one
 * lazily created singleton. Callers use static helpers such as sendEvent,
 * sendEventWithOneParameter or the permission, barcode and freemium helpers, and all of them
 * funnel into sendEventWithParameters. That method drops a non-repeatable event that repeats the
 * one just before it, and queues events until the Flurry session has started. Otherwise it merges
 * in device and configuration parameters, trims them to ten and sends the same map to each
 * service. The queue, the repeat table and the static lastEvent are shared by every call, and
 * admin logins skip the three services but still reach the demo-server log.
 */
package com.evribex.utils;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.evribex.CanvasApplication;
import com.evribex.CanvasConstants;
import com.evribex.model.AppEnvironment;
import com.evribex.model.Expired;
import com.evribex.model.Toolkit;
import com.evribex.network.HTTPHelper;
import com.evribex.view.activity.BaseActivity;
import com.evribex.view.activity.SimpleBarcodeScanActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.BarcodeFormat;

import java.util.ArrayList;
import java.util.HashMap;

import sdk.pendo.io.Pendo;

/**
 * Keeps analytics state behind static entry points; the constructor is private, so the only
 * instance is the one initializeMetrics stores in the static field.
 */
public class CanvasMetrics {

    /**
     * Set once by initFirebase and null before that, so the send path checks it before logging to
     * Firebase.
     */
    private FirebaseAnalytics firebaseAnalytics;


    public static final String METRICS_DIMENSION_PREFIX = "METRIC_DIMENSION:";
    public static final String METRIC_TIMESTAMP_SECONDS = "Timestamp";

    public static final String METRIC_BUILDER_SHOW_TEMPLATES = "Builder_Show_Templates";
    public static final String METRIC_BUILDER_SELECT_TEMPLATE = "Builder_Select_Template";
    public static final String METRIC_BUILDER_FILLOUT_TEMPLATE = "Builder_FillOut_Template";
    public static final String METRIC_BUILDER_PUBLISH = "Builder_Publish";
    public static final String METRIC_BUILDER_PUBLISH_AND_FILLOUT = "Builder_Publish_And_FillOut";

    public static final String METRIC_BUILDER_CREATE_APP = "Builder_Create_App";
    public static final String METRIC_BUILDER_DELETE_APP = "Builder_Delete_App";
    public static final String METRIC_BUILDER_EDIT_APP = "Builder_Edit_App";
    public static final String METRIC_BUILDER_SHOW_FTUX = "Builder_Show_FTUX";
    public static final String METRIC_BUILDER_CUSTOMIZE_TEMPLATE = "Builder_Customize_Template";
    public static final String METRIC_BUILDER_EDIT_NAME = "Builder_Edit_Name";
    public static final String METRIC_BUILDER_EDIT_LOGO = "Builder_Edit_Logo";
    public static final String METRIC_BUILDER_ADD_SECTION = "Builder_Add_Section";
    public static final String METRIC_BUILDER_EDIT_SECTION = "Builder_Edit_Section";
    public static final String METRIC_BUILDER_DELETE_SECTION = "Builder_Delete_Section";
    public static final String METRIC_BUILDER_MOVE_SECTION = "Builder_Move_Section";
    public static final String METRIC_BUILDER_EDIT_SOCIALLINK = "Builder_Edit_SocialLink";
    public static final String METRIC_BUILDER_ADD_FIELD = "Builder_Add_Field";
    public static final String METRIC_BUILDER_EDIT_FIELD = "Builder_Edit_Field";
    public static final String METRIC_BUILDER_DELETE_FIELD = "Builder_Delete_Field";
    public static final String METRIC_BUILDER_MOVE_FIELD = "Builder_Move_Field";
    public static final String METRIC_BUILDER_DISCARD = "Builder_Discard";
    public static final String METRIC_BUILDER_SAVE = "Builder_Save";



    public static final String METRIC_BUILDER_TYPE_PARAMETER_KEY = "Type";
    public static final String METRIC_BUILDER_SOURCE_PARAMETER_KEY = "Source";
    public static final String METRIC_BUILDER_NAME_PARAMETER_KEY = "Name";

    public static final String METRIC_BUILDER_SOURCE_DONE_BUTTON = "DoneButton";

    public static final String METRIC_BUILD_FIRST_APP = "Build_Your_First_App_Tapped";
    public static final String METRIC_APP_LIST_DISPLAYED = "AppList_Displayed";
    public static final String METRIC_BUILDER_APPLIST_PUBLISH_AND_FILLOUT = "AppList_Publish_And_FillOut";
    public static final String METRIC_APPSETUP_WELCOME_DISPLAYED = "AppSetup_Welcome_Displayed";
    public static final String METRIC_APPSETUP_WELLDONE_DISPLAYED = "AppSetup_WellDone_Displayed";

    public static final String METRIC_SHOW_APP_LIST_AFTER_SUBMISSION = "AppsList_ReturnAfterSubmission";
    public static final String METRIC_INPROGRESS_CLICKED = "AppsList_InProgress_Clicked";
    public static final String METRIC_SUBMISSION_SAVETOCLOUD = "Submission_Saved_To_Cloud";

    public static final String METRIC_AVAILABLE_TASKS_CLICKED = "Available_Tasks_Clicked";
    public static final String METRIC_AVAILABLE_TASK_CLAIMED = "Available_Task_Claimed";
    public static final String METRIC_AVAILABLE_TASK_VIEW_PDF_CLICKED = "Available_Task_View_PDF_Clicked";
    public static final String METRIC_AVAILABLE_TASK_SELECTED = "Available_Task_Selected";



    public static final String METRIC_INPROGRESS_DISPLAYED = "InProgress_Displayed";
    public static final String METRIC_PARAMETER_NUMBER_OF_FIELDS = "Fields";

    public static final String METRIC_TOOLKITS = "Toolkits";
    public static final String METRIC_TOOLKIT_ONLY = "Toolkit_Only";

    public static final String METRIC_DASHBOARD_SYNC = "Dashboard_Sync";
    public static final String METRIC_DASHBOARD_SETTINGS = "Dashboard_Settings";
    public static final String METRIC_DASHBOARD_MENU = "Dashboard_Menu";
    public static final String METRIC_DASHBOARD_CONTACT_SUPPORT = "Dashboard_Support";
    public static final String METRIC_DASHBOARD_ABOUT = "Dashboard_About";
    public static final String METRIC_DASHBOARD_BACK_TO_EVRIBEX = "Dashboard_EvriBex";
    public static final String METRIC_DASHBOARD_LOGOUT = "Dashboard_Logout";
    public static final String METRIC_DASHBOARD_TOOLKIT = "Dashboard_Toolkit";

    public static final String METRIC_DASHBOARD_SUBMISSIONS = "Dashboard_Submissions";
    public static final String METRIC_DASHBOARD_LAUNCH_FORM = "Dashboard_Launch_Form";
    public static final String METRIC_COMPANY_NAME = "CompanyName";
    public static final String METRIC_PARAMETER_HOW = "How";
    public static final String METRIC_PARAMETER_FROM = "FROM";
    public static final String METRIC_PARAMETER_SYNC = "Sync";
    public static final String METRIC_PARAMETER_RECEIVE_COPY = "Receive_Copy";
    public static final String METRIC_PARAMETER_LANGUAGE = "Language";
    public static final String METRIC_SUBMISSION_STARTED = "Submission_Started";
    public static final String METRIC_SUBMISSION_STARTED_NEW = "Submission_Started_New";
    public static final String METRIC_SUBMISSION_STARTED_INPROGRESS = "Submission_Started_InProgress";
    public static final String METRIC_SUBMISSION_REVIEW = "Submission_Review";
    public static final String METRIC_SUBMISSION_CANCEL = "Submission_Cancel";
    public static final String METRIC_SUBMISSION_SAVED = "Submission_Saved";
    public static final String METRIC_SUBMISSION_DELETED = "Saved_Submission_Delete";
    public static final String METRIC_SUBMISSION_COMPLETED = "Submission_Completed";
    public static final String METRIC_SUBMISSION_COMPLETED_WITH_EMAILS = "Submission_Completed_with_Emails";
    public static final String METRIC_PAYMENT_CAPTURED = "Payment_Captured";
	public static final String METRIC_INLINE_IMAGE_TAPPED = "Inline_Image_Tapped";
	private static final String METRIC_FREEMIUM_POPUP_DISPLAYED = "Freemium_PopUpDisplayed";
	private static final String METRIC_FREEMIUM_SELECTION = "Selection";
	public static final String METRIC_SUBMISSION_GUID = "SubmissionGUID";
	public static final String METRIC_PARAMETER_PAYMENT_CAPTURED_TRANSACTION_TYPE = "Trans Type";
    public static final String METRIC_PARAMETER_PAYMENT_CAPTURED_PROCESSOR = "Processor";
    private static final String METRIC_FREEMIUM_ADMIN = "isAdmin";
    private static final String METRIC_FREEMIUM_FEATURES_COUNT = "numberOfFeatures";
    private static final String METRIC_FREEMIUM_LOSING_FEATURES = "isLosingFeatures";
    private static final String METRIC_FREEMIUM_LOSING_USERS = "isLosingUsers";

    public static final String METRIC_RECALL_DISPLAYED = "Recall_Displayed";
    public static final String METRIC_REMEMBER_DISPLAYED = "Remember_Displayed";
    public static final String METRIC_WORKFLOW_DISPLAYED = "Workflow_Displayed";
    public static final String METRIC_WORKFLOW_REQUESTED = "Workflow_Requested";
    public static final String METRIC_WORKFLOW_DETAILS_DISPLAYED = "Workflow_Detail_Displayed";
    public static final String METRIC_WORKFLOW_SHOWFLOW = "Workflow_Show_Flow";
    public static final String METRIC_WORKFLOW_SHOWSUB = "Workflow_Show_Submission";
    public static final String METRIC_WORKFLOW_FILTER = "Workflow_Filter";
    public static final String METRIC_HISTORY_DISPLAYED = "History_Displayed";
    public static final String METRIC_HISTORY_FILTER_DISPLAYED = "History_Filter_Displayed";
    public static final String METRIC_HISTORY_FITLER_APPS = "History_Fitler_Apps";
    public static final String METRIC_HISTORY_REQUESTED = "History_Requested";
    public static final String METRIC_HISTORY_VIEW = "History_View";
    public static final String METRIC_HISTORY_EDIT = "History_Edit";
    public static final String METRIC_HISTORY_EDIT_NEW = "History_EditNew";
    public static final String METRIC_CONTACT_ADDED = "Contact_Added";
    public static final String METRIC_CONTACTSUPPORT_DISPLAYED = "ContactSupport_Displayed";
    public static final String METRIC_CONTACTSUPPORT_SUBMITTED = "ContactSupport_Submitted";
    public static final String METRIC_ABOUT_DISPLAYED = "AboutEvriBex_Displayed";
    public static final String METRIC_TASKLIST_DISPLAYED = "TaskList_Displayed";
    public static final String METRIC_TASK_BANNER_CLICKED = "TaskBanner_Clicked";
    public static final String METRIC_EXPAND_MULTILINE = "LargeText_Action";
    public static final String METRIC_SETTINGS_DISPLAYED = "Settings_Displayed";
    public static final String METRIC_SETTINGS_FOLDERS_ON = "Settings_Folders_ON";
    public static final String METRIC_SETTINGS_FOLDERS_OFF = "Settings_Folders_OFF";
    public static final String METRIC_NAVIGATION_BUTTON = "Navigation_Button_Clicked";
    public static final String METRIC_LIST_ITEM_NAVIGATE = "List_ItemAction";
    public static final String METRIC_LIST_ITEM_DELETE = "List_ItemDelete";
    public static final String METRIC_LIST_ITEM_EDIT = "List_ItemEdit";
    public static final String METRIC_ONBOARD_WELCOME = "FTL_Onboard_Welcome";
    public static final String METRIC_ONBOARD_NEXT = "FTL_Onboard_Next_Tapped";
    public static final String METRIC_ONBOARD_APPLIST = "FTL_Onboard_AppList";
    public static final String METRIC_ONBOARD_GET_STARTED = "FTL_Onboard_Get_Started_Tapped";
    public static final String METRIC_ONBOARD_COUNT = "FTL_Onboard_Submit";
    public static final String METRIC_ONBOARD_READY = "FTL_Onboard_Ready";
    public static final String METRIC_ONBOARD_TYPING = "FTL_Onboard_Typing";
    public static final String METRIC_ONBOARD_SKIP = "FTL_Onboard_Skip_Tapped";
    public static final String METRIC_ONBOARD_WEBSIGNUP_NEXT = "WebSignUp_Onboard_Next_Tapped";
    public static final String METRIC_ONBOARD_WEBSIGNUP_SKIP = "WebSignUp_Onboard_Skip_Tapped";
    public static final String METRIC_MORE_DISPLAYED = "More_Displayed";
    public static final String METRIC_WELCOME_SLIDER = "Welcome_Slider_";
    public static final String METRIC_WELCOME_DISPLAYED = "Welcome_Displayed";
    public static final String METRIC_REVIEW_SUBMITTED = "Review_Submitted";
    public static final String METRIC_SYNC_DISPLAYED = "Sync_Displayed";
    public static final String METRIC_SYNC_SUCCESSFUL = "Sync_Successful";
    public static final String METRIC_SYNC_FAILED = "Sync_Failed";
    public static final String METRIC_SYNC_STARTED = "Sync_Started";
    public static final String METRIC_SYNC_SUBMISSION_DELETE = "Sync_SubmissionDelete";
    public static final String METRIC_SYNC_SUBMISSION_EDIT = "Sync_SubmissionEdit";
    public static final String METRIC_TOC_DISPLAYED = "TOC_Displayed";
	public static final String METRIC_FEEDBACK_DISPLAYED = "Feedback_Displayed";
	public static final String METRIC_FEEDBACK_SUBMITTED = "Feedback_Submitted";

    public static final String METRIC_FOLLOW_UP_VIEW_FOLLOWUPS_TAPPED = "Submission_ViewFollowUps_Tapped";
    public static final String METRIC_FOLLOW_UP_ADD_FOLLOWUP_TAPPED = "Submission_AddFollowUp_Tapped";

    public static final String METRIC_SUBMISSION_REASSIGN_CLICKED = "Reassign_Submission_Clicked";
    public static final String METRIC_SUBMISSION_REASSIGN_SUBMITTED = "Reassign_Submission_Submitted";

    public static final String METRIC_SUBMISSION_UNASSIGN_CLICKED = "Unassign_Submission_Clicked";
    public static final String METRIC_SUBMISSION_UNASSIGN_SUBMITTED = "Unassign_Submission_Submitted";

    public static final String METRIC_FOLLOW_UP_SAVED = "FollowUp_Saved";
    public static final String METRIC_FOLLOW_UP_DELETE_FOLLOWUP = "FollowUp_Deleted";

    public static final String METRIC_FOLLOW_UP_DETAILS_TAPPED = "FollowUp_Details_Tapped";

    public static final String METRIC_SUBMISSION_HANDOFF_SUBMITTED = "Submission_Handoff_Submitted";
    public static final String METRIC_SIGNUPB_SUBMITTED = "SignUpB_Submitted";
    public static final String METRIC_SIGNUPB_STEP1_DISPLAYED = "SignUpB_Step1_Displayed";
    public static final String METRIC_SIGNUPB_STEP2_DISPLAYED = "SignUpB_Step2_Displayed";
    public static final String METRIC_SIGNUPB_STEP3_DISPLAYED = "SignUpB_Step3_Displayed";
    public static final String METRIC_SIGNUPB_STEP4_DISPLAYED = "SignUpB_Step4_Displayed";
    public static final String METRIC_SIGNUPB_SUBMITTED_ERROR = "SignUpB_Submitted_Error";

    public static final String METRIC_PARAMETER_PREPOPULATED = "Prepopulated";
    public static final String METRIC_PARAMETER_NUMBER_OF_APPS = "NumberOfApps";
    public static final String METRIC_PARAMETER_USERNAME = "Username";
    public static final String METRIC_PARAMETER_ACCOUNT_ACCOUNT_MATCH = "AccountMatch";
    public static final String METRIC_PARAMETER_SHOW_PDF = "Show_PDF";
    public static final String METRIC_SUBMISSION_VIEW_PDF = "Submission_View_PDF";


    private static final String METRIC_PERMISSION_AUTHORIZED_CAMERA = "Camera_Authorized";
    private static final String METRIC_PERMISSION_DENIED_CAMERA = "Camera_Denied";
    private static final String METRIC_PERMISSION_AUTHORIZED_CONTACTS = "Contacts_Authorized";
    private static final String METRIC_PERMISSION_DENIED_CONTACTS = "Contacts_Denied";
    private static final String METRIC_PERMISSION_AUTHORIZED_WRITEEXTERNAL = "WriteExternal_Authorized";
    private static final String METRIC_PERMISSION_DENIED_WRITEEXTERNAL = "WriteExternal_Denied";
    public static final String METRIC_PERMISSION_AUTHORIZED_LOCATION = "LocationServices_Authorized";
    public static final String METRIC_PERMISSION_DENIED_LOCATION = "LocationServices_Denied";
    private static final String METRIC_PERMISSION_AUTHORIZED_RECORDAUDIO = "Microphone_Authorized";
    private static final String METRIC_PERMISSION_DENIED_RECORDAUDIO = "Microphone_Denied";
    private static final String METRIC_PERMISSION_AUTHORIZED_TELEPHONY = "Telephony_Authorized";
    private static final String METRIC_PERMISSION_DENIED_TELEPHONY = "Telephony_Denied";

    /**
     * Becomes true only when Flurry reports a started session; until then sendEventWithParameters
     * queues events instead of sending them.
     */
    private boolean isFlurryLoaded = false;
    private static final String METRIC_SIGNUP_SUBMITTED_ERROR  = "SignUp_Submitted_Error";
    private static final String METRIC_SIGNUP_STEP1_DISPLAYED = "SignUp_Step1_Displayed";
    private static final String METRIC_SIGNUP_SUBMITTED = "SignUp_Submitted";
    private static final String METRIC_SIGNUP_STEP2_DISPLAYED = "SignUp_Step2_Displayed";
    public static final String METRIC_LOGOUT_CLICKED = "LogOut_Clicked";
    public static final String METRIC_LOGOUT_SUBMITTED = "LogOut_Submitted";
    public static final String METRIC_LOGIN_CLICKED = "Login_Clicked";
    public static final String METRIC_LOGIN_CLICKED_ERROR = "Login_Clicked_Error";
    public static final String METRIC_LOGIN_DISPLAYED = "Login_Displayed";
    private static final String METRIC_BARCODE_CANVAS = "Barcode_Canvas";
    private static final String METRIC_BARCODE_CUP = "Barcode_CUP";
    private static final String METRIC_BARCODE_OTHER = "Barcode_Other";
    private static final String STATUS = "Status";
    private static final String ENABLED = "Enabled";
    private static final String DISABLED = "Disabled";
    private static final String METRIC_AUTO_UPLOAD = "Auto_Upload";
    private static final String METRIC_TEST = "Metrics_Test";
    public static final String METRIC_APP_IN_BACKGROUND = "App_in_Background";

    private static final String METRIC_APPLICATION_LAUNCHED = "App_Launched";
    private static final String METRIC_PARAMETER_CONNECTIVITY_TYPE = "Connectivity_Type";
    private static final String METRIC_PARAMETER_VALUE_CONNECTIVITY_TYPE_OFFLINE = "offline";
    private static final String METRIC_PARAMETER_SCREEN_ORIENTATION = "Orientation";
    private static final String METRIC_PARAMETER_VALUE_SCREEN_PORTRAIT = "Portrait";
    private static final String METRIC_PARAMETER_VALUE_SCREEN_LANDSCAPE = "Landscape";
    private static final String METRIC_PARAMETER_APP_VERSION = "App_Version";

    public static final String METRIC_PARAMETER_USERID = "UserID";
    public static final String METRIC_PARAMETER_ITEM_EXPAND_MULTILINE_ACTION = "Action";
    public static final String METRIC_PARAMETER_ITEM_EXPAND_MULTILINE_READONLY = "Readonly";
    public static final String METRIC_PARAMETER_ITEM_EXPAND_MULTILINE_EDITABLE = "Editable";
    public static final String METRIC_PARAMETER_ITEM_DIRECTION = "To";

    public static final String METRIC_BUILDER_CANCEL = "Builder_Cancel";

    /**
     * Used only by sendTestEvents to size its test events; the cap passed to limitParamters in the
     * send path is the literal 10, the same number.
     */
    private static final int MAX_EVENT_PARAMETERS = 10;

    /**
     * Name of the most recent event accepted by sendEventWithParameters, shared by all events. It
     * is compared ignoring case to drop back-to-back repeats of non-repeatable events, and cleared
     * to null before queued events are replayed.
     */
    private static String lastEvent;
    /**
     * The single instance created by initializeMetrics; its fields hold the queue and the repeat
     * table, while the static senders reach them through this field.
     */
    private static CanvasMetrics instance;

    /**
     * Parameters of queued events keyed by event name, so each name keeps only the last non-empty
     * map queued for it, and every queued occurrence of that name replays with that map. Set to
     * null after the replay.
     */
    private HashMap<String, HashMap<String, String>> pendingParameters;
    /**
     * Names of events queued before Flurry's session started, in arrival order with duplicates
     * allowed; replayed once by processPendingEvents and then set to null.
     */
    private ArrayList<String> pendingEvents;

    /**
     * Only the key set is consulted: events present here skip the back-to-back duplicate check,
     * and every value stored is true.
     */
    private HashMap<String, Boolean> eventCanRepeat = new HashMap<>();

    /**
     * Registers the events that may be sent several times in a row; any event not put here is
     * dropped when its name equals, ignoring case, the event accepted just before. Example: two
     * consecutive Sync_Displayed calls send one event, while Sync_Displayed, Sync_Started,
     * Sync_Displayed sends all three. Two consecutive Sync_Started calls send both, because
     * Sync_Started is registered below.
     */
    private CanvasMetrics() {
        eventCanRepeat.put(METRIC_SETTINGS_FOLDERS_OFF, true);
        eventCanRepeat.put(METRIC_SETTINGS_FOLDERS_ON, true);

        eventCanRepeat.put(METRIC_SIGNUP_SUBMITTED_ERROR, true);
        eventCanRepeat.put(METRIC_SIGNUP_SUBMITTED, true);
        eventCanRepeat.put(METRIC_LOGIN_CLICKED, true);
        eventCanRepeat.put(METRIC_LOGIN_CLICKED_ERROR, true);
        eventCanRepeat.put(METRIC_SUBMISSION_SAVED, true);
        eventCanRepeat.put(METRIC_SYNC_SUBMISSION_DELETE, true);
        eventCanRepeat.put(METRIC_SYNC_SUBMISSION_EDIT, true);
        eventCanRepeat.put(METRIC_SYNC_STARTED, true);

        eventCanRepeat.put(METRIC_HISTORY_REQUESTED, true);
        eventCanRepeat.put(METRIC_TOC_DISPLAYED, true);
        eventCanRepeat.put(METRIC_LIST_ITEM_DELETE, true);
        eventCanRepeat.put(METRIC_LIST_ITEM_EDIT, true);
        eventCanRepeat.put(METRIC_HISTORY_EDIT, true);
        eventCanRepeat.put(METRIC_HISTORY_EDIT_NEW, true);
        eventCanRepeat.put(METRIC_HISTORY_VIEW, true);
        eventCanRepeat.put(METRIC_SIGNUP_STEP1_DISPLAYED, true);
        eventCanRepeat.put(METRIC_SIGNUP_STEP2_DISPLAYED, true);
        eventCanRepeat.put(METRIC_SIGNUPB_STEP1_DISPLAYED, true);
        eventCanRepeat.put(METRIC_SIGNUPB_STEP2_DISPLAYED, true);
        eventCanRepeat.put(METRIC_SIGNUPB_STEP3_DISPLAYED, true);
        eventCanRepeat.put(METRIC_SIGNUPB_STEP4_DISPLAYED, true);
        eventCanRepeat.put(METRIC_AUTO_UPLOAD, true);
        eventCanRepeat.put(METRIC_PERMISSION_DENIED_CAMERA, true);
        eventCanRepeat.put(METRIC_PERMISSION_DENIED_CONTACTS, true);
        eventCanRepeat.put(METRIC_PERMISSION_DENIED_WRITEEXTERNAL, true);
        eventCanRepeat.put(METRIC_PERMISSION_DENIED_LOCATION, true);
        eventCanRepeat.put(METRIC_PERMISSION_DENIED_RECORDAUDIO, true);
        eventCanRepeat.put(METRIC_EXPAND_MULTILINE, true);
        eventCanRepeat.put(METRIC_BUILDER_CANCEL, true);
        eventCanRepeat.put(METRIC_BUILDER_DELETE_APP, true);
        eventCanRepeat.put(METRIC_BUILDER_MOVE_FIELD, true);
        eventCanRepeat.put(METRIC_BUILDER_ADD_SECTION, true);
        eventCanRepeat.put(METRIC_BUILDER_MOVE_SECTION, true);
        eventCanRepeat.put(METRIC_BUILDER_DELETE_SECTION, true);
        eventCanRepeat.put(METRIC_BUILDER_DISCARD, true);
        eventCanRepeat.put(METRIC_BUILDER_SAVE, true);
        eventCanRepeat.put(METRIC_BUILDER_APPLIST_PUBLISH_AND_FILLOUT, true);
        eventCanRepeat.put(METRIC_BUILDER_EDIT_NAME, true);
        eventCanRepeat.put(METRIC_BUILDER_EDIT_LOGO, true);

        eventCanRepeat.put(METRIC_BUILDER_SHOW_TEMPLATES, true);
        eventCanRepeat.put(METRIC_BUILDER_FILLOUT_TEMPLATE, true);
        eventCanRepeat.put(METRIC_BUILDER_PUBLISH, true);
        eventCanRepeat.put(METRIC_BUILDER_SELECT_TEMPLATE, true);

        eventCanRepeat.put(METRIC_BUILDER_EDIT_APP, true);
        eventCanRepeat.put(METRIC_BUILDER_ADD_FIELD, true);

        eventCanRepeat.put(METRIC_INLINE_IMAGE_TAPPED, true);
        eventCanRepeat.put(METRIC_ONBOARD_NEXT, true);
        eventCanRepeat.put(METRIC_APP_IN_BACKGROUND, true);
        eventCanRepeat.put(METRIC_TEST, true);
        eventCanRepeat.put(METRIC_LOGOUT_CLICKED, true);

        eventCanRepeat.put(METRIC_AVAILABLE_TASK_SELECTED, true);
        eventCanRepeat.put(METRIC_SUBMISSION_VIEW_PDF, true);
        eventCanRepeat.put(METRIC_AVAILABLE_TASK_VIEW_PDF_CLICKED, true);

        eventCanRepeat.put(METRIC_DASHBOARD_SYNC, true);
        eventCanRepeat.put(METRIC_DASHBOARD_SETTINGS, true);
        eventCanRepeat.put(METRIC_DASHBOARD_MENU, true);
        eventCanRepeat.put(METRIC_DASHBOARD_CONTACT_SUPPORT, true);
        eventCanRepeat.put(METRIC_DASHBOARD_ABOUT, true);
        eventCanRepeat.put(METRIC_DASHBOARD_BACK_TO_EVRIBEX, true);
        eventCanRepeat.put(METRIC_DASHBOARD_LOGOUT, true);
        eventCanRepeat.put(METRIC_DASHBOARD_TOOLKIT, true);
        eventCanRepeat.put(METRIC_FOLLOW_UP_ADD_FOLLOWUP_TAPPED, true);
        eventCanRepeat.put(METRIC_FOLLOW_UP_VIEW_FOLLOWUPS_TAPPED, true);
        eventCanRepeat.put(METRIC_FOLLOW_UP_SAVED, true);
        eventCanRepeat.put(METRIC_FOLLOW_UP_DELETE_FOLLOWUP, true);
        eventCanRepeat.put(METRIC_FOLLOW_UP_DETAILS_TAPPED, true);
    }

    /**
     * Identifies the Flurry user as the id and the name joined by a hyphen, so "42" and "jdoe"
     * give "42-jdoe"; Firebase and Pendo are not touched here.
     */
    public static void setUser(String userid, String usernameLowerCase) {
        String currentUser = userid + "-" + usernameLowerCase;

        FlurryAgent.setUserId(currentUser);
    }

    /**
     * Creates the singleton on the first call only, and later calls do nothing. The instance must
     * be assigned before the init helpers run, because initFlurry's listener and initFirebase both
     * dereference it. Since isFlurryLoaded starts false, the App_Launched event sent at the end is
     * queued unless Flurry has already reported its session.
     */
    public static void initializeMetrics() {
        if (instance == null) {
            instance = new CanvasMetrics();
            instance.isFlurryLoaded = false;
            // The queues start empty here; after the first replay they are replaced by null and
            // never recreated.
            instance.pendingParameters = new HashMap<>();
            instance.pendingEvents = new ArrayList<>();

            initFlurry();
            initFirebase();
            initPendo();
            setUserAttributes();

            sendEventWithParameters(METRIC_APPLICATION_LAUNCHED, null);
        }
    }

    /**
     * Treats the server as a demo server when its domain is non-empty and, ignoring case, is none
     * of "www", "services", "au" or "servicesau". For example "demo" gives true, "WWW" gives
     * false, and an empty or null domain gives false. The result selects the Flurry key and turns
     * on the local event log.
     */
    public static boolean isDemoServer() {
        String serverDomain = AppConfiguration.getServerDomain();
        return (
                (serverDomain != null && serverDomain.length() > 0) && (
                        (!serverDomain.equalsIgnoreCase("www") &&
                                !serverDomain.equalsIgnoreCase("services")) &&
                                (!serverDomain.equalsIgnoreCase("au") &&
                                        !serverDomain.equalsIgnoreCase("servicesau"))
                )
        );
    }

    /**
     * Picks one of two Flurry API keys by isDemoServer, so demo-server traffic is reported under a
     * different key from other servers.
     */
    private static String getFlurryIdentifier() {
        String flurryIdentifier;

        if (isDemoServer()) {
            flurryIdentifier = "YOUR_FLURRY_DEMO_API_KEY";
        } else {
            flurryIdentifier = "YOUR_FLURRY_API_KEY";
        }

        return flurryIdentifier;
    }



    /**
     * Builds Flurry with INFO logging, its own uncaught-exception capture off, and a 10000 ms
     * window within which a returning app continues the same session. The listener below is the
     * only place that sets isFlurryLoaded and starts the replay of queued events.
     */
    private static void initFlurry() {
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withCaptureUncaughtExceptions(false)
                .withContinueSessionMillis(10000)
                .withLogLevel(Log.INFO)
                .withListener(new FlurryAgentListener() {
                    @Override
                    public void onSessionStarted() {
                        instance.isFlurryLoaded = true;
                        // Flurry can start another session later, for example after the app stays
                        // in the background longer than the continue window. The replay then
                        // returns at once, because the queues were set to null after the first
                        // replay.
                        instance.processPendingEvents();
                    }
                })
                .build(CanvasApplication.getContext(), getFlurryIdentifier());
    }

    /**
     * Gets the app-wide Firebase Analytics instance from the application context; instance must
     * already be assigned.
     */
    private static void initFirebase(){
        instance.firebaseAnalytics = FirebaseAnalytics.getInstance(CanvasApplication.getContext());
    }

    /**
     * The visitor id stays null when the stored username is empty, and getUsername must not return
     * null because its length is read directly. The SDK is started without a visitor, and
     * initializeMetrics calls setUserAttributes straight afterwards to attach one.
     */
    private static void initPendo() {
        Pendo.PendoInitParams initParams = new Pendo.PendoInitParams();

        String userId = null;
        String companyID = AppConfiguration.getCompanyId();

        if(  AppConfiguration.getUsername().length() > 0 ){
            userId = AppConfiguration.getUsername();
        }
        initParams.setVisitorId(userId);
        initParams.setAccountId(companyID);

        Pendo.initSdkWithoutVisitor(CanvasApplication.getInstance(), getPendoID(), null);
    }

    /**
     * Attaches the stored username to Pendo as the visitor, with the company id as the account.
     * With an empty username Pendo is left without a visitor.
     */
    public static void setUserAttributes(){
        if( AppConfiguration.getUsername().length() > 0 ) {
            Pendo.switchVisitor(AppConfiguration.getUsername(), AppConfiguration.getCompanyId(), null, null);
        }
    }
    /**
     * Wraps a single key and value in a new map before sending, so the event carries that pair
     * plus the base parameters.
     */
    public synchronized static void sendEventWithOneParameter(String event, String key, String value) {

        HashMap<String,String> parameters = new HashMap<>();
        parameters.put(key, value);

        sendEventWithParameters(event, parameters);
    }

    /**
     * Synchronized on the class, so the duplicate check, the lastEvent update and the queueing are
     * not interleaved between senders. The steps run in this order: lazy init, duplicate filter,
     * then queue or send. initializeMetrics calls back into this method while the lock is held,
     * which Java's reentrant locking allows.
     */
    public synchronized static void sendEventWithParameters(String event, HashMap<String, String> parameters) {

        // Lets callers send without initializing first; in that case App_Launched is queued ahead
        // of this event.
        if (instance == null) {
            initializeMetrics();
        }

        // Non-repeatable events are dropped when they equal the previous event
        if (!instance.eventCanRepeat.containsKey(event)) {
            // equalsIgnoreCase returns false for a null lastEvent, so the first event after
            // start-up or after the replay reset always passes.
            if (event.equalsIgnoreCase(lastEvent)) {
                return;
            }
        }
        // Set even when the event is queued next, so a queued event also blocks an identical
        // non-repeatable event that follows it.
        lastEvent = event;

        // Queue events until the Flurry session has started
        if (!instance.isFlurryLoaded) {
            // Replay later goes through this method again. lastEvent is cleared before replay,
            // so the duplicate check then compares replayed events only with each other.
            instance.pendingEvents.add(event);
            // Events with null or empty parameters store nothing here, so on replay they go
            // through sendEvent unless another occurrence of the same name stored a map.
            if (parameters != null && !parameters.isEmpty()) {
                instance.pendingParameters.put(event, parameters);
            }
            return;
        }

        // paramWithBase is a new map, so trimming it below never changes the map the caller passed
        // in.
        HashMap<String, String> paramWithBase = baseParameters(parameters);
        // Admin logins send nothing to Flurry, Firebase or Pendo, yet the event still reaches the
        // demo-server log below.
        if (!BaseActivity.isAdminLogin()) {
            // limitParamters trims paramWithBase in place and returns it, so Firebase, Pendo and
            // the log all receive the same trimmed map, not only Flurry.
            FlurryAgent.logEvent(event, limitParamters(paramWithBase, 10));
            if( instance.firebaseAnalytics != null ) {
                // Firebase takes a Bundle, so each parameter is copied in as a string value.
                Bundle bundle = new Bundle();
                for (String key : paramWithBase.keySet()) {
                    bundle.putString(key, paramWithBase.get(key));
                }
                instance.firebaseAnalytics.logEvent(event, bundle);
            }

            // Pendo.track takes a map with Object values, so the string map is copied into one.
            HashMap<String, Object> optionsDatasource = new HashMap<>();
            optionsDatasource.putAll(paramWithBase);
            Pendo.track(event, optionsDatasource);
        }

        // Runs for every accepted, non-queued event, but writes only on a demo server.
        LogEvent(event, paramWithBase);
    }

    /**
     * Builds one entry made of the event name followed by one indented "key : value" line per
     * parameter, in HashMap order. For example, Auto_Upload with Status Enabled also gets its base
     * parameter lines. The entry goes to Logger only when isDemoServer is true, and parameters
     * must be non-null, which the send path ensures by passing the base map.
     */
    private static void LogEvent(String event, HashMap<String, String> parameters) {
        if (isDemoServer()) {
            StringBuilder sb = new StringBuilder();
            sb.append(event);
            for (String key : parameters.keySet()) {
                sb.append(String.format("\n   %s : %s", key, parameters.get(key) ));
            }
            Logger.logEvent(sb.toString());
        }
    }

    // Drops the base parameters first, then arbitrary keys, until at most maxCount remain
    private static HashMap<String, String> limitParamters(HashMap<String, String> parameters, int maxCount) {
        String toBeRemoved;
        // Maps at or below maxCount are returned unchanged. With 12 entries that include all three
        // base keys, the first pass removes App_Version and the second removes Orientation,
        // leaving 10. With 13 entries the third pass also removes Connectivity_Type; Toolkit_Only
        // and Toolkits are never preferred for removal.
        while (parameters.size() > maxCount) {
            if (parameters.remove(METRIC_PARAMETER_APP_VERSION) != null) {
                continue;
            }
            if (parameters.remove(METRIC_PARAMETER_SCREEN_ORIENTATION) != null) {
                continue;
            }
            if (parameters.remove(METRIC_PARAMETER_CONNECTIVITY_TYPE) != null) {
                continue;
            }

            // Reached only after all three base keys are gone; it removes whichever key keySet
            // lists first, and HashMap gives no predictable order, so any caller key can be lost.
            toBeRemoved = (String)parameters.keySet().toArray()[0];
            parameters.remove(toBeRemoved);
        }
        return parameters;
    }

    /**
     * Sends several Metrics_Test events whose parameters, once the base ones are added, exceed the
     * ten-parameter cap, which exercises trimming. With the usual five base keys, max is 10 - 5 =
     * 5, so the loop sends events with 5 to 9 test parameters that grow to 10 to 14 before being
     * trimmed back to 10. In an undefined orientation only four base keys exist and max is 6.
     */
    public static void sendTestEvents() {
        HashMap<String,String> testparamaters = new HashMap<>();

        HashMap<String,String> baseparamaters = baseParameters(testparamaters);

        int max = MAX_EVENT_PARAMETERS - baseparamaters.keySet().size();

        for (int i = max; i < MAX_EVENT_PARAMETERS; i++ ) {
            // The same map is refilled for each event with keys "Parameter 1" to "Parameter i",
            // each with the value "Test"; Metrics_Test is repeatable, so none of these events is
            // dropped as a duplicate.
            testparamaters.clear();
            for(int j = 1; j <= i; j ++) {
                testparamaters.put(String.format("Parameter %d", j), "Test");
            }

            sendEventWithParameters(METRIC_TEST, testparamaters);
        }
    }

    /**
     * Sends with no caller parameters; the event still carries the base parameters.
     */
    public static void sendEvent(String event) {

        sendEventWithParameters(event, null);
    }

    /**
     * Returns a new map holding the caller's entries first, then the base entries, which overwrite
     * any caller key with the same name. Connectivity_Type falls back to "offline" when HTTPHelper
     * reports an empty type. Orientation is added only for landscape or portrait, so an undefined
     * orientation leaves it out. Toolkit_Only is "YES" or "NO".
     */
    private static HashMap<String, String> baseParameters(HashMap<String, String> parameters) {
        HashMap<String, String> dataMap = new HashMap<>();

        if (parameters != null && !parameters.isEmpty()) {
            dataMap.putAll(parameters);
        }

        String connectionType = HTTPHelper.getConnectionType();
        if (!CanvasUtils.isEmpty(connectionType)) {
            dataMap.put(METRIC_PARAMETER_CONNECTIVITY_TYPE, connectionType);
        } else {
            dataMap.put(METRIC_PARAMETER_CONNECTIVITY_TYPE, METRIC_PARAMETER_VALUE_CONNECTIVITY_TYPE_OFFLINE);
        }

        // Read from the application context's current configuration, so a replayed event reports
        // the orientation at replay time, not at queue time.
        int orientation = CanvasApplication.getContext().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dataMap.put(METRIC_PARAMETER_SCREEN_ORIENTATION, METRIC_PARAMETER_VALUE_SCREEN_LANDSCAPE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            dataMap.put(METRIC_PARAMETER_SCREEN_ORIENTATION, METRIC_PARAMETER_VALUE_SCREEN_PORTRAIT);
        }

        String app_version = CanvasConstants.getVersionNumber();
        dataMap.put(METRIC_PARAMETER_APP_VERSION, app_version);

        String toolkitOnly = AppConfiguration.getToolkitOnly() ? "YES" : "NO";
        dataMap.put(METRIC_TOOLKIT_ONLY, toolkitOnly);

        // Joins toolkit names with commas and no spaces, so toolkits named A and B give "A,B", and
        // no toolkits give the empty string. getToolKits must not return null, because the loop
        // iterates it directly.
        String toolkits = "";
        ArrayList<Toolkit> toolkitArray = AppEnvironment.getToolKits();
        for( Toolkit toolkit : toolkitArray) {
        	if(toolkits.length() > 0) {
        		toolkits += ",";
	        }
	        toolkits += toolkit.getName();
        }
        dataMap.put(METRIC_TOOLKITS, toolkits);
        return dataMap;
    }

    /**
     * Sends Auto_Upload with a Status of "Enabled" or "Disabled"; Auto_Upload is repeatable, so
     * every toggle is sent even when the status repeats.
     */
    public static void sendAutoUploadMetric(boolean enabled) {

        HashMap<String, String> parameters = new HashMap<>();
        parameters.put(STATUS, enabled ? ENABLED : DISABLED);

        sendEventWithParameters(METRIC_AUTO_UPLOAD, parameters);
    }

    /**
     * Sends one event per result of a runtime permission request, pairing permissions[i] with
     * grantResults[i], so grantResults must be at least as long as permissions. The first switch
     * maps each known permission to a local code, and the second sends the granted or denied event
     * for that code. Only the denied events, except telephony, are repeatable, so granting the
     * camera twice in a row sends Camera_Authorized once.
     */
    public static void sendPermissionRequestMetric(int requestCode, String[] permissions, int[] grantResults) {

        for (int i = 0; i < permissions.length; i++) {
            // -1 marks a permission not listed below; it falls into the default branch, and no
            // event is sent.
            int code_permission = -1;

            switch (permissions[i]) {
                case Manifest.permission.ACCESS_FINE_LOCATION:
                    code_permission = 2;
                    break;
                case Manifest.permission.READ_PHONE_STATE:
                    code_permission = 5;
                    break;
                case Manifest.permission.CAMERA:
                    code_permission = 3;
                    break;
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    code_permission = 1;
                    break;
                case Manifest.permission.READ_CONTACTS:
                    code_permission = 4;
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    code_permission = 0;
                    break;
            }

            switch (code_permission) {
                case 0:
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                        sendEvent(METRIC_PERMISSION_AUTHORIZED_RECORDAUDIO);
                    else
                        sendEvent(METRIC_PERMISSION_DENIED_RECORDAUDIO);
                    break;

                case 1:
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                        sendEvent(METRIC_PERMISSION_AUTHORIZED_WRITEEXTERNAL);
                    else
                        sendEvent(METRIC_PERMISSION_DENIED_WRITEEXTERNAL);
                    break;

                case 2:
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                        sendEvent(METRIC_PERMISSION_AUTHORIZED_LOCATION);
                    else
                        sendEvent(METRIC_PERMISSION_DENIED_LOCATION);

                    // Runs for location whether access was granted or denied, so AppConfiguration
                    // records the request regardless of its outcome.
                    AppConfiguration.setAccessRequested(Manifest.permission.ACCESS_FINE_LOCATION);
                    break;


                case 3:
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                        sendEvent(METRIC_PERMISSION_AUTHORIZED_CAMERA);
                    else
                        sendEvent(METRIC_PERMISSION_DENIED_CAMERA);
                    break;


                case 4:
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                        sendEvent(METRIC_PERMISSION_AUTHORIZED_CONTACTS);
                    else
                        sendEvent(METRIC_PERMISSION_DENIED_CONTACTS);
                    break;

                case 5:
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        sendEvent(METRIC_PERMISSION_AUTHORIZED_TELEPHONY);
                    } else {
                        sendEvent(METRIC_PERMISSION_DENIED_TELEPHONY);
                    }
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Translates the decimal format flag sent with CUP scans into a barcode format name. It uses
     * ZXing enum names where one exists and fixed strings for EAN-5, EAN-2 and the two GS1 Databar
     * kinds. Each listed value is a single power of two, for example "16" gives QR_CODE. A value
     * not listed, such as "8" or "3", returns the empty string, and value must be non-null because
     * switching on a null String throws.
     */
    private static String decimalToBarcodeForCUPEvent(String value){
        String returnValue = "";

        switch(value){
            case "1":
                returnValue = BarcodeFormat.EAN_13.name();
                break;
            case "2":
                returnValue = BarcodeFormat.UPC_E.name();
                break;
            case "4":
                returnValue = BarcodeFormat.EAN_8.name();
                break;
            case "16":
                returnValue = BarcodeFormat.QR_CODE.name();
                break;
            case "32":
                returnValue = BarcodeFormat.CODE_128.name();
                break;
            case "64":
                returnValue = BarcodeFormat.CODE_39.name();
                break;
            case "128":
                returnValue = BarcodeFormat.DATA_MATRIX.name();
                break;
            case "256":
                returnValue = BarcodeFormat.ITF.name();
                break;
            case "512":
                returnValue = "EAN-5";
                break;
            case "1024":
                returnValue = "EAN-2";
                break;
            case "2048":
                returnValue = BarcodeFormat.CODABAR.name();
                break;
            case "4096":
                returnValue = BarcodeFormat.CODE_93.name();
                break;
            case "8192":
                returnValue = BarcodeFormat.PDF_417.name();
                break;
            case "16384":
                returnValue = "GS1Databar";
                break;
            case "32768":
                returnValue = "GS1DatabarExpanded";
                break;
            case "65536":
                returnValue = BarcodeFormat.AZTEC.name();
                break;
        }

        return returnValue;
    }

    /*
        CUP Barcodes and our canvas barcode.
    */
    public static void SendBarcodeScanEvents(Intent data) {

        if(!TextUtils.isEmpty(data.getStringExtra(SimpleBarcodeScanActivity.canvasScanner))) {
            sendEvent(METRIC_BARCODE_CANVAS);

            HashMap<String,String> metricsOptional = new HashMap<>();
            metricsOptional.put(SimpleBarcodeScanActivity.SCAN_TYPE, data.getStringExtra(SimpleBarcodeScanActivity.canvasScanner));
            // The two events alternate, so consecutive scans are not dropped by the duplicate
            // check even though neither event is registered as repeatable.
            sendEventWithParameters(SimpleBarcodeScanActivity.SCAN_TYPE, metricsOptional);

        }
        else if(!TextUtils.isEmpty(data.getStringExtra(SimpleBarcodeScanActivity.SCAN_TYPE))) {
            // Events for  CUP
            sendEvent(METRIC_BARCODE_CUP);

            HashMap<String,String> metricsOptional = new HashMap<>();
            // CUP reports the barcode format as a decimal flag value.
            String cupOptionalData = decimalToBarcodeForCUPEvent(data.getStringExtra(SimpleBarcodeScanActivity.SCAN_TYPE));
            // Falls back to the raw extra when the translation is empty: "2" becomes UPC_E, while
            // an unlisted "8" is reported as "8".
            if(TextUtils.isEmpty(cupOptionalData)){
                cupOptionalData = data.getStringExtra(SimpleBarcodeScanActivity.SCAN_TYPE);
            }
            metricsOptional.put(SimpleBarcodeScanActivity.SCAN_TYPE, cupOptionalData);
            sendEventWithParameters(SimpleBarcodeScanActivity.SCAN_TYPE, metricsOptional);
        }
        else{
            sendEvent(METRIC_BARCODE_OTHER);
        }
    }

	/**
	 * Reports the freemium pop-up with the selection, the admin, losing-features and losing-users
	 * flags as "true" or "false", and the number of expired feature descriptions as a decimal
	 * string. expired and its description list must be non-null. Freemium_PopUpDisplayed is not
	 * repeatable, so two reports in a row send once, even when the selection differs.
	 */
	public static void sendAnalyticsForFreemium(String selection, Expired expired) {

		HashMap<String,String> parameters = new HashMap<>();
		parameters.put(METRIC_FREEMIUM_SELECTION, selection);
		parameters.put(METRIC_FREEMIUM_ADMIN, String.valueOf(expired.isAdmin()));
		parameters.put(METRIC_FREEMIUM_LOSING_FEATURES, String.valueOf(expired.isLosingFeatures()));
		parameters.put(METRIC_FREEMIUM_LOSING_USERS, String.valueOf(expired.isLosingUsers()));
		parameters.put(METRIC_FREEMIUM_FEATURES_COUNT, String.valueOf(expired.getExpiredFeatureDescriptions().size()));

		sendEventWithParameters(METRIC_FREEMIUM_POPUP_DISPLAYED, parameters);
	}

    /**
     * Replays the queue once, after Flurry's session starts, and returns early if the session has
     * not started or the queues are already gone, so later session starts do nothing. Each replay
     * goes through sendEventWithParameters again. It therefore gets fresh base parameters from the
     * device state at replay time and passes the duplicate filter again.
     */
    private void processPendingEvents() {
        if (!isFlurryLoaded || pendingParameters == null || pendingEvents == null) {
            return;
        }

        // Queued events already set lastEvent when they were queued, so it is cleared before
        // replay.
        lastEvent = null;
        // Replayed sends find isFlurryLoaded true, so they never append to pendingEvents while it
        // is iterated. Example: queuing A with map {x}, then B, then A without a map replays A{x},
        // B, A{x}, and the second A is sent because B separates it.
        for (String pending_event : pendingEvents) {
            if (pendingParameters.containsKey(pending_event)) {
                HashMap<String, String> parameters = pendingParameters.get(pending_event);
                sendEventWithParameters(pending_event, parameters);
            } else {
                sendEvent(pending_event);
            }
        }
        // Setting both to null ends queuing for the life of the instance, and the early return
        // above relies on it.
        pendingParameters = null;
        pendingEvents = null;
    }

    /**
     * Supplies the Pendo app key that initPendo passes to initSdkWithoutVisitor.
     */
    private static String getPendoID() {
    	return "YOUR_PENDO_APP_KEY";

   }
}
