/*
 * Drives one sheet (screen) of a form as the base activity that the concrete sheet, grid and
 * completion activities extend. initVars first finds the sheet from the current form stack item.
 * It then sets the first/last flags, editability, the action bar, the progress bar and the finish
 * button, and builds the table-of-contents drawer through createDrawerItems when the form shows a
 * menu. Field edits spread over mFields through updateCalculations, updateVisiblity,
 * updateDependents and updateMirrorFields, while subclasses supply saving, navigation and list
 * handling through the abstract methods. Most exits set a result through setResultWithExtras and
 * then finish, and static fields carry GPS, barcode and photo state across permission prompts,
 * dialogs and activity recreation.
 */
package com.evribex.view.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Selection;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.evribex.CanvasConstants;
import com.evribex.R;
import com.evribex.helper.CanvasFieldHelper;
import com.evribex.helper.EvriBexDialogHelper;
import com.evribex.helper.EvriBexHelper;
import com.evribex.helper.PhotoIntentHelper;
import com.evribex.helper.TOCHelper;
import com.evribex.helper.ToastHelper;
import com.evribex.helper.UIHelper;
import com.evribex.model.AppEnvironment;
import com.evribex.model.Department;
import com.evribex.model.Entry;
import com.evribex.model.EntryGroup;
import com.evribex.model.Form;
import com.evribex.model.Response;
import com.evribex.model.ResponseData;
import com.evribex.model.ResponseDataExtra;
import com.evribex.model.Section;
import com.evribex.model.Sheet;
import com.evribex.model.TOCListItem;
import com.evribex.model.User;
import com.evribex.network.CanvasLocationTools;
import com.evribex.network.HTTPHelper;
import com.evribex.network.ResponseStatus;
import com.evribex.network.SyncItemInterface;
import com.evribex.presenter.CanvasField;
import com.evribex.presenter.GpsFieldView;
import com.evribex.presenter.ImageCaptureField;
import com.evribex.presenter.VisibilityController;
import com.evribex.service.GPSService;
import com.evribex.tasks.AssignmentUserListTask;
import com.evribex.tasks.ViewPDFTask;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.CanvasMetrics;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.DateTimeUtils;
import com.evribex.utils.FileBasedDB;
import com.evribex.utils.FormManager;
import com.evribex.utils.EvriBexTextStyles;
import com.evribex.utils.IndexedDataValue;
import com.evribex.utils.Logger;
import com.evribex.utils.ProgressThread;
import com.evribex.utils.ReferenceDataUtil;
import com.evribex.utils.ResponseManager;
import com.evribex.view.fragment.ProgressDialogFragment;
import com.evribex.xml.XMLSimplePullParser;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;
import com.shawnlin.numberpicker.NumberPicker;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

abstract public class CanvasSheetActivity extends AppCompatActivity implements TextWatcher, View.OnKeyListener, View.OnClickListener, DialogInterface.OnClickListener, GestureDetector.OnGestureListener, View.OnLongClickListener {

    /**
     * Generated once when the class loads, so every sheet instance shares it. addReadOnlyOverlay
     * pins the overlay's top and bottom to the view carrying this ID, so that view decides what
     * the overlay covers.
     */
    public static final int UNEDITABLE_SHEET_ID = View.generateViewId();
    /**
     * Swipe limits compared against raw MotionEvent coordinates and velocities, that is pixels and
     * pixels per second. onFling rejects a gesture that drifts more than 100 vertically and needs
     * more than 250 of horizontal travel at over 150 per second.
     */
    protected static final int SWIPE_MAX_OFF_PATH = 100;
    protected static final int SWIPE_MIN_DISTANCE = 250;
    protected static final int SWIPE_THRESHOLD_VELOCITY = 150;
    /**
     * Static, so it spans sheet instances. It is non-null while a location capture is running, and
     * handleGPSFieldClick returns early while it is set, so only one capture runs at a time. The
     * location callback clears it, and so does a failed capture start when a progress dialog is
     * recorded.
     */
    public static CanvasLocationTools currentLocationTools = null;
    /**
     * Entry ID of the barcode field being scanned. onClickBarcode records it before the camera
     * permission request, so onRequestPermissionsResult and launchBarcodeActivity can find the
     * field again after that round trip.
     */
    public static String m_strBarcodeEntryID = "";
    /**
     * ID passed to the last onCreateDialog call; the GPS paths hand it to removeDialog to tear
     * down the capture progress dialog.
     */
    public static int m_iCurrentProgressDialog;
    /**
     * Progress dialog built by getGPSDialog. It is static so the location callback can reach it
     * and its owner activity, and it is checked for null before every removal.
     */
    public static ProgressDialog m_oCurrentDialog = null;
    /**
     * Path of the photo being captured. It is static and is also written to the saved instance
     * state for simple sheets, so it survives the activity being recreated while the camera is
     * open.
     */
    public static String imageFileName;
    public String TAG_NAME = CanvasSheetActivity.class.getSimpleName();
    public AlertDialog dialog = null;
    public AppEnvironment env;
    public CanvasField keyField = null;
    public ResponseData _keyResponseData = null;
    /**
     * Receives every touch through dispatchTouchEvent, with this activity as the listener. Of the
     * listener methods only onFling acts, turning horizontal swipes into sheet navigation.
     */
    public final GestureDetector m_gDetector = new GestureDetector(this.getBaseContext(), this);
    /**
     * Presenters for the fields on this sheet. Every update pass walks this vector, and processAdd
     * treats its first element as the value being added to a list.
     */
    public final Vector<CanvasField> mFields = new Vector<CanvasField>();
    public Sheet mSheet = null;
    public Form form = null;
    /**
     * Set in initVars. isLastSheet is true only for the last sheet of the form's last section and
     * changes the finish button label. isFirstSheet makes prevSheet show a leave prompt instead of
     * stepping back.
     */
    public boolean isLastSheet = false;
    public boolean isFirstSheet = false;
    public boolean isScreenLoaded = false;
    public boolean isTOCEnabled = false;
    /**
     * Number of remember switches that were already on when the popup was built.
     * storeMetricForEvent reports this count instead of the current one when the popup is
     * cancelled.
     */
    public int originalRememberValues = 0;
    public Vector<ImageCaptureField> mImageCaptureFields = new Vector<ImageCaptureField>();
    public int m_iValueListCount = 0;
    public boolean canEditSheet = true;
    /**
     * True only while updateDependents walks the fields. updateVisiblity skips its visibility
     * passes while it is set, so a visibility update reached from inside that loop does not run in
     * the middle of the refresh.
     */
    public boolean isUpdatingRefData = false;
    public VisibilityController visibilityController = new VisibilityController();
    public String m_strCurrentAdd = "";
    /**
     * True only when the drawer's last slide offset was exactly 0. Back handling and onFling treat
     * any other value as an open drawer.
     */
    public boolean drawerClosed = true;
    Drawable iconLabelsLeft;
    Drawable iconLabelsAbove;
    Drawable iconLoop;
    Drawable iconNestedLoop;
    Drawable iconGrid;
    Drawable iconGridPrepop;
    protected String screenTitle;
    protected String sheetTitle;
    /**
     * Grid row and field index of a pending photo or camera action. They are saved and restored
     * with the instance state, the row defaulting to -1, so a camera permission result can reopen
     * the right cell or image field.
     */
    protected int currentRowIndex;
    protected int currentFieldIndex;
    /**
     * Key of the form stack item this sheet belongs to. It is also the parent key when reading and
     * writing response rows, and it starts at 0.
     */
    protected long _keyID = 0L;
    /**
     * Guards the finish button against double taps. The first tap sets it; it is cleared on paths
     * that let the user try again, such as unmet requirements, after the submit confirmation is
     * shown, or after the GPS wait completes.
     */
    protected boolean clickedFinishButton = false;
    /**
     * Set when Save & Close is chosen while the GPS service is still running. The polling runnable
     * in initSaveTaskWaitingForGPS then finishes the save with saveAndCloseName.
     */
    protected boolean waitingOnGPSToSaveAndClose = false;
    protected String saveAndCloseName;
    protected boolean itemsSelected = false;
    protected List<Integer> selectedRows = new ArrayList<>();
    protected boolean allowCellClick = true;
    protected TableFixHeaders fixedHeadersView;
    protected DrawerLayout mDrawerLayout;
    protected RecyclerView mDrawerList;
    protected boolean hasSliderOrRating = false;
    /**
     * Sheet ID to jump to once the drawer finishes closing, or -1 for none. A table-of-contents
     * tap or the drawer's submit button sets it, and onDrawerClosed reads it.
     */
    public int closeToSheetNumber_AfterCloseDrawer = -1;
    /**
     * Registered in onResume and unregistered in onStop for local "image-download-intent"
     * broadcasts. A missing or zero entryID is ignored; otherwise the subclass handles the
     * downloaded image.
     */
    private BroadcastReceiver imagePreviewIntent = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            long entryID = intent.getLongExtra("entryID", 0);
            boolean isPreview = intent.getBooleanExtra("isPreview", false);
            if (entryID > 0) {
                handleImageDownloadBroadcast(entryID, isPreview);
            }
        }
    };
    /**
     * Receives messages from the ProgressThread started for dialog 7. A ProcessResult of 1 sets
     * the activity result (canceled for process 7, OK for any other process) and returns; any
     * other result dismisses the current dialog.
     */
    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Logger.logDebug("handleMessage", TAG_NAME);
            int processResult = msg.getData().getInt("ProcessResult");
            int processID = msg.getData().getInt("ProcessID");
            if (processResult == 1) {
                if (processID == 7) {
                    setResult(RESULT_CANCELED);
                } else {
                    setResult(RESULT_OK);
                }
                return;
            }
            Logger.logDebug("handleMessage: Dismissing progress.", TAG_NAME);
            dialog.dismiss();
        }
    };
    /**
     * Records that the read-only overlay was tapped away. It is kept in instance state so the
     * overlay is not added again after recreation.
     */
    private boolean clickedReadOnlyOverlay;
    Menu menu;
    CanvasField popupEntryField;
    /**
     * Values shown in the remember/recall popup, keyed by remember label. A later entry with the
     * same label replaces the earlier value.
     */
    private Hashtable<String, String> m_entryValues = new Hashtable<String, String>();
    /**
     * Switches of the popup currently on screen, cleared each time the popup is rebuilt; their
     * tags are the remember labels.
     */
    private Vector<SwitchCompat> m_entryCheckboxes = new Vector<SwitchCompat>();

    private ActionBarDrawerToggle mDrawerToggle;
    private TOCAdapter tocAdapter;

    private SaveResponseTask saveTask = null;
    private RejectWorkFlowTask rejectWorkFlowTask = null;
    private ScrollView m_oScrollView = null;
    private int m_iInitializedValueLists = 0;
    /**
     * Field whose GPS button was tapped. It is kept so that after the location permission is
     * granted, handleGPSFieldClick() can resume with the same field.
     */
    private CanvasField lastGPSFieldClicked = null;

    /**
     * The response and form here come from ResponseManager's current state, whereas initVars fills
     * the form field from the form stack item.
     */
    public Response getResponse() {
        return ResponseManager.getCurrentResponse();
    }

    protected Form getForm() {
        return ResponseManager.getCurrentForm();
    }

    /**
     * Must run after the content view is set, because it looks up the drawer, title, progress bar
     * and finish button by ID. Layouts without the title, progress bar, finish button or drawer
     * simply skip that part of the setup.
     */
    public void initVars(Bundle savedInstanceState) {

        EvriBexHelper.initializeCrashlytics(this);
        FirebaseCrashlytics.getInstance().setCustomKey("Last screen", TAG_NAME);

        this.env = AppEnvironment.getInstance();

        // Restores per-instance state after recreation; a fresh start instead takes the key from
        // the current stack item.
        if (savedInstanceState != null) {
            if (!TextUtils.isEmpty(savedInstanceState.getString("CurrentFieldValue")))
                m_strCurrentAdd = savedInstanceState.getString("CurrentFieldValue");

            clickedReadOnlyOverlay = savedInstanceState.getBoolean("clickedOverlay", false);

            if (savedInstanceState.getString("ImageFileName") != null)
                imageFileName = savedInstanceState.getString("ImageFileName");
            currentFieldIndex = savedInstanceState.getInt("LastImageIndex");
            currentRowIndex = savedInstanceState.getInt("LastRowIndex", -1);
            _keyID = savedInstanceState.getLong("keyID", 0);
        }else {
            _keyID = AppEnvironment.getInstance().getCurrentStackItem().getKeyID();
        }

        // Table-of-contents navigation is enabled only when the launching intent passes ShowMenu
        // as true.
        isTOCEnabled = getIntent().getExtras().getBoolean("ShowMenu", false);

        int sectionIndex = 0, sheetIndex = 0;
        // Follow-up forms use the current form at section 0, sheet 0. Every other sheet reads its
        // form and position from the stack item registered under this key.
        if (this instanceof DisplayFollowUpFormActivity) {
            form = getForm();
        } else {
            AppEnvironment.FormStackItem stackItem = AppEnvironment.getInstance().getStackItemForKey(_keyID);
            sectionIndex = stackItem.getSectionIndex();
            sheetIndex = stackItem.getSheetIndex();
            form = stackItem.getForm();
        }

        FirebaseCrashlytics.getInstance().setCustomKey("Last app opened", env.getRootForm().getFormName());

        // elementAt throws if the stored section or sheet index is out of range for the form.
        Vector<Section> sections = form.getSections();
        Section curSection = sections.elementAt(sectionIndex);
        Vector<Sheet> sheets = curSection.getSheets();
        mSheet = sheets.elementAt(sheetIndex);

        FirebaseCrashlytics.getInstance().setCustomKey("Last app sheet name", mSheet.getSheetName());

        boolean isCompletionSheet = this instanceof SubmissionCompletionActivity;

        // true when any section up to the current one has sheets
        boolean previousSectionsHaveSheets = false;
        // Example: with sectionIndex 2, where sections 0 and 1 are empty and section 2 has sheets,
        // the loop sets the flag at secIndex 2, because the range includes the current section.
        Vector<Section> tempSections = getForm().getSections();
        for (int secIndex = 0; secIndex <= sectionIndex; secIndex++) {
            if (tempSections.get(secIndex).getSheets().size() > 0) {
                previousSectionsHaveSheets = true;
                break;
            }
        }
        // A normal sheet qualifies when it is in section 0 or some section up to this one has
        // sheets. The completion sheet qualifies only when none of them do. In both cases
        // Sheet.isFirstSheetInASection must also agree.
        isFirstSheet = ((!isCompletionSheet && (sectionIndex == 0 || previousSectionsHaveSheets)) ||
                (!previousSectionsHaveSheets && isCompletionSheet))
                && Sheet.isFirstSheetInASection(sheetIndex, sectionIndex, form.getSections(), mSheet, _keyID);

        // Example: in the last section with 3 sheets, only sheetIndex 2 is the last sheet.
        isLastSheet = form.isLastSection(sectionIndex) && sheetIndex == sheets.size() - 1;

        // For normal sections the file-based DB is asked, by handoff ID and position, whether the
        // sheet can be edited. Other section types take the CandEditSheet extra, which defaults to
        // true.
        if (sections.elementAt(sectionIndex).getSectionType() == Section.Section_TYPE_Normal) {
            canEditSheet = FileBasedDB.getDB().canEditSheet(getResponse().getHandoffId(false), sectionIndex, sheetIndex);
        } else {
            canEditSheet = getIntent().getExtras().getBoolean("CandEditSheet", true);
        }

        // On a follow-up response, the first sheet of the form's first section is locked read-only
        // whatever the earlier checks decided.
        if (getResponse().getFollowUpType() > 0 && mSheet.getSheetID().equalsIgnoreCase(getForm().getSections().firstElement().getSheets().firstElement().getSheetID())) {
            canEditSheet = false;
        }

        if (savedInstanceState != null && getSheetType() != SHEET.LIST) {
            if (keyField != null && keyField.getEntry().getEntryType() == Entry.Type.EMAIL_ADDRESS) {
                keyField.setFieldValue("");//do this so that if it is a barcode field, we don't scan again on rotation
            }
        }

        // The icons loaded here are the ones createDrawerItems assigns, so the drawer is built
        // only after they are set. Forms without a menu get neither drawer nor icons.
        if (form.getShowMenu() > 0) {
            Resources res = this.getResources();

            iconLabelsLeft = res.getDrawable(R.drawable.ic_labels_left, null);
            iconLabelsAbove = res.getDrawable(R.drawable.ic_labels_above, null);
            iconLoop = res.getDrawable(R.drawable.ic_loop, null);
            iconNestedLoop = res.getDrawable(R.drawable.ic_nested_loop, null);
            iconGrid = res.getDrawable(R.drawable.ic_grid, null);
            iconGridPrepop = res.getDrawable(R.drawable.ic_grid_prepop, null);

            mDrawerList = findViewById(R.id.tocView);
            mDrawerLayout = findViewById(R.id.drawer_layout);

            if (mDrawerLayout != null) {
                TOCAdapter adapter = createDrawerItems();
                setupTOCDrawer(adapter);

                // Open the drawer on the first sheet when the app was just opened.
                if (getIntent().getExtras().getBoolean("firstOpenedApp", false)) {
                    // The drawer cannot open before layout, so opening waits for the first
                    // pre-draw pass; ShouldShowListener acts only on the first sheet.
                    ViewTreeObserver vto = mDrawerLayout.getViewTreeObserver();
                    if (vto != null)
                        vto.addOnPreDrawListener(new ShouldShowListener());
                }
            }
        }

        screenTitle = form.getFormName();
        sheetTitle = mSheet.getSheetName();

        // Inside a list, the sheet name becomes the action bar title and the form name moves to
        // the page subtitle.
        if (env.getInsideList()) {
            screenTitle = mSheet.getSheetName();
            sheetTitle = form.getFormName();
        }

        ActionBar ab = getSupportActionBar();
        // The home/up affordance is hidden only inside a list whose current stack item has a key
        // index of 0 or more.
        boolean hasDrawer = !env.getInsideList() || env.getCurrentStackItem().getKeyIndex() < 0;

        ab.setDisplayShowHomeEnabled(hasDrawer);
        ab.setDisplayHomeAsUpEnabled(hasDrawer);
        ab.setDisplayShowTitleEnabled(true);
        ab.setElevation(20);
        ab.setTitle(screenTitle);

        TextView pageTitleTextView = findViewById(R.id.pageTitle);
        if (pageTitleTextView != null)
            pageTitleTextView.setText(sheetTitle);

        RoundCornerProgressBar progress1 = findViewById(R.id.progress);
        if (progress1 != null) {
            // Hidden in toolkit-only mode; otherwise the bar shows the response's overall
            // progress.
            if (!AppConfiguration.getToolkitOnly() &&
                    (!getForm().getIsFollowUpForm() || ResponseManager.getCurrentForm().getIsFollowUpForm())) {
                int progressPercentage = Response.getProgressPercentage();
                // A completion sheet that will hand off shows as 100% complete.
                if (isCompletionSheet && ((SubmissionCompletionActivity) this).willHandOff)
                    progressPercentage = 100;

                // The drawn fill never drops below a floor, 12 in portrait on small or normal
                // screens and 5 otherwise, while the label keeps the real figure. Example: 3% in
                // portrait on a normal screen draws a fill of 12 with the text "3% ".
                int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
                boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                progress1.setProgress(
                        !isPortrait ?
                                Math.max(progressPercentage, 5) :
                                (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL || screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) ?
                                        Math.max(progressPercentage, 12) :
                                        Math.max(progressPercentage, 5));
                progress1.refreshDrawableState();

                String progress = progressPercentage + "% ";
                // The percentage text is added as a child of the bar's own inner layout,
                // right-aligned with a 3dp margin, so it sits inside the bar.
                TextView text = new TextView(getApplicationContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.rightMargin = UIHelper.dpToPx(3);
                text.setLayoutParams(params);
                text.setText(progress);
                text.setTextColor(getResources().getColor(R.color.white));
                text.setTextSize(10f);
                text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                LinearLayout innerLayout = progress1.findViewById(R.id.layout_progress);
                innerLayout.addView(text);
            }
            else {
                progress1.setVisibility(View.GONE);
            }
        }

        // Labels the finish button Next. On the last sheet it reads Submit when only the root form
        // is on the stack and Done inside a nested form. onClick compares the label with the
        // submit string to decide whether to ask for confirmation.
        Button finishButton = findViewById(R.id.finishButton);
        if (finishButton != null) {
            finishButton.setText("Next");
            if (isLastSheet) {
                if (AppEnvironment.getInstance().getStackSize() == 1) {
                    finishButton.setText("Submit");
                }
                else {
                    finishButton.setText("Done");
                }
            }
            finishButton.setOnClickListener(this);
        }
    }

    /**
     * Covers a read-only sheet with a tappable overlay until the user taps it once. The tap
     * removes the overlay and records it, so the overlay stays away, including after recreation.
     * The overlay is aligned to the view carrying UNEDITABLE_SHEET_ID inside overlayHolder.
     */
    protected void addReadOnlyOverlay() {
        if (!canEditSheet && !clickedReadOnlyOverlay) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final RelativeLayout readOnlyOverlay = (RelativeLayout) inflater.inflate(R.layout.read_only_overlay, null, false);
            readOnlyOverlay.setClickable(true);
            readOnlyOverlay.setFocusable(true);
            readOnlyOverlay.setOnClickListener(v -> {
                ((ViewGroup) readOnlyOverlay.getParent()).removeView(readOnlyOverlay);
                clickedReadOnlyOverlay = true;
            });

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_TOP, UNEDITABLE_SHEET_ID);
            params.addRule(RelativeLayout.ALIGN_BOTTOM, UNEDITABLE_SHEET_ID);

            ViewGroup sheetHolder = findViewById(R.id.overlayHolder);
            sheetHolder.addView(readOnlyOverlay, params);
        }
    }

    /**
     * Rebinds the drawer items, opens the drawer and scrolls to the first required screen.
     */
    public static void updateDrawers(final CanvasSheetActivity thiz) {
        // Static and given the activity explicitly. It reads the first required screen as an
        // integer ID and falls back to position 0 when no drawer item matches it.
        TOCAdapter adapter = thiz.createDrawerItems();
        thiz.mDrawerList.setAdapter(adapter);
        thiz.mDrawerList.getAdapter().notifyDataSetChanged();
        thiz.mDrawerLayout.openDrawer(Gravity.LEFT);

        // get the sheetPosition;
        int sheetPosition = 0;

        ArrayList<TOCListItem> adapterArrayList = ((TOCAdapter) thiz.mDrawerList.getAdapter()).dataList;

        for (TOCListItem value : adapterArrayList) {
            if (value.sheetID == Integer.parseInt(thiz.getResponse().getRequiredScreens().get(0))) {
                sheetPosition = adapterArrayList.indexOf(value);
                break;
            }
        }
        thiz.mDrawerList.smoothScrollToPosition(sheetPosition);
    }

    /**
     * Builds one drawer item, with a type icon and a status dot, for each displayed sheet of every
     * normal section except the one with ID "1", and keeps the adapter in tocAdapter. It also
     * toggles the not-met legend inside mDrawerLayout, so the drawer must already be set.
     */
    public TOCAdapter createDrawerItems() {
        Response resp = getResponse();
        Form form = this.form;
        Vector<Section> secs = form.getSections();

        ArrayList<TOCListItem> values = new ArrayList<>();

        for (int x = 0, sc = secs.size(); x < sc; x++) {
            Section sec = secs.elementAt(x);
            // Sections skipped here never appear in the table of contents: every non-normal type
            // and the section whose ID is "1".
            if (sec.getSectionType() != Section.Section_TYPE_Normal || sec.getSectionID().equalsIgnoreCase("1"))
                continue;

            Vector<Sheet> sheets = sec.getSheets();
            for (int y = 0, sy = sheets.size(); y < sy; y++) {
                Sheet curSheet = sheets.elementAt(y);
                if (!curSheet.getDisplaySheet(0L, getResponse()))
                    continue;

                TOCListItem item = new TOCListItem();

                Drawable typeIcon = null;

                item.sheetName = curSheet.getSheetName();
                item.sheetID = Integer.parseInt(curSheet.getSheetID());

                int sheetType = curSheet.getSheetType();
                switch (sheetType) {
                    case Sheet.Sheet_TYPE_Short:
                    case Sheet.Sheet_TYPE_Long:
                    case Sheet.Sheet_TYPE_Single:
                    case Sheet.Sheet_TYPE_Signature:
                    case Sheet.Sheet_TYPE_Drawing:
                        // Short sheets show the labels-left icon; long, single, signature and
                        // drawing sheets show the labels-above icon.
                        typeIcon = curSheet.getSheetType() == Sheet.Sheet_TYPE_Short ? iconLabelsLeft : iconLabelsAbove;
                        break;
                    case Sheet.Sheet_TYPE_Multiple: {
                        if (curSheet.getStyle() == Sheet.Sheet_STYLE_Grid) {
                            typeIcon = iconGrid;
                        } else if (curSheet.getStyle() == Sheet.Sheet_STYLE_Grid_Populate) {
                            typeIcon = iconGridPrepop;
                        } else if (curSheet.getStyle() == Sheet.Sheet_STYLE_Normal) {
                            typeIcon = iconLoop;
                            // A list sheet whose multi-section child section has more than one
                            // sheet gets the nested-loop icon. Example: child ID "12" pointing at
                            // a section with 2 sheets.
                            String mcSheetID = curSheet.getSheetMultiSecID();
                            if (mcSheetID != null && Integer.parseInt(mcSheetID) > 0) {
                                Section childSection = form.getSection(mcSheetID);
                                if (childSection.getSheets().size() > 1) {
                                    typeIcon = iconNestedLoop;
                                }
                            }
                        } else {
                            typeIcon = null;
                        }
                        break;
                    }
                    default:
                        typeIcon = null;
                        break;
                }

                item.sheetIcon = typeIcon;

                // Requirements are re-checked for sheets already visited or required, before the
                // status dot is read from the response's lists.
                if (resp.getVisitedScreens().contains("" + item.sheetID) || resp.getRequiredScreens().contains("" + item.sheetID)) {
                    TOCHelper.checkRequiredForTOC(curSheet, this._keyID);
                }
                // The dot is orange for required, else green for visited, else absent. Required is
                // tested first, so a sheet that is both visited and required shows orange.
                Drawable sheetStatusIcon = resp.getRequiredScreens().contains("" + item.sheetID) ? getResources().getDrawable(R.drawable.shape_circle_orange, null) : (resp.getVisitedScreens().contains("" + item.sheetID)) ? getResources().getDrawable(R.drawable.shape_circle_green, null) : null;
                if (resp.getRequiredScreens().contains("" + item.sheetID))
                    sheetStatusIcon = getResources().getDrawable(R.drawable.shape_circle_orange, null);
                item.visitedState = sheetStatusIcon;
                values.add(item);
            }
        }

        // The legend explaining the orange dot shows only while some required screen is
        // outstanding; INVISIBLE keeps its space in the drawer layout.
        mDrawerLayout.findViewById(R.id.notMetLegend).setVisibility(!resp.getRequiredScreens().isEmpty() ? View.VISIBLE : View.INVISIBLE);

        tocAdapter = new TOCAdapter(values);
        return tocAdapter;

    }

    /**
     * Installs the adapter and a drawer toggle whose callbacks keep the title, keyboard, item list
     * and scroll position in step with the drawer, and wires the drawer's submit button.
     */
    private void setupTOCDrawer(TOCAdapter adapter) {
        mDrawerList.setAdapter(adapter);
        mDrawerList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(CanvasSheetActivity.this, mDrawerLayout,
                R.string.app_name, R.string.done) {


            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                getSupportActionBar().setTitle(getString(R.string.table_of_contents));

                // Closes the soft keyboard so it does not cover the drawer; any failure here is
                // ignored.
                try {
                    View view = CanvasSheetActivity.this.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                } catch (Exception e) {

                }

            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu(); // create call to onPrepareOptionsMenu()
                getSupportActionBar().setTitle(screenTitle);

                // A pending jump set by an item tap or by submit. At the root it saves through
                // SaveResponseTask, which closes toward that sheet when done; inside a list it
                // closes toward the sheet directly.
                if (closeToSheetNumber_AfterCloseDrawer > -1) {
                    if (!env.getInsideList()) {
                        Logger.logInfo("onDrawerClosed - auto save.", TAG_NAME);
                        launchSaveTask(closeToSheetNumber_AfterCloseDrawer);
                    }
                    else {
                        closeSheet(closeToSheetNumber_AfterCloseDrawer);
                    }
                }
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {


                // Items are rebuilt on the first non-zero offset after the drawer was fully
                // closed, so status dots reflect edits made on the sheet.
                if (drawerClosed && slideOffset > 0) {
                    CanvasMetrics.sendEvent("TOC_Displayed");

                    // DRAWER IS OPEN, REGENERATE ITEMS
                    TOCAdapter adapter = createDrawerItems();
                    mDrawerList.setAdapter(adapter);

                }

                super.onDrawerSlide(drawerView, slideOffset);
                drawerClosed = slideOffset == 0;

                // Scrolls the list to the current sheet on each slide event, defaulting to the top
                // when the sheet is not in the list.
                int sheetPosition = 0;

                ArrayList<TOCListItem> adapterArrayList = ((TOCAdapter) mDrawerList.getAdapter()).dataList;

                for (TOCListItem value : adapterArrayList) {
                    if (value.sheetID == Integer.parseInt(mSheet.getSheetID())) {
                        sheetPosition = adapterArrayList.indexOf(value);
                        break;
                    }
                }

                mDrawerList.smoothScrollToPosition(sheetPosition);

            }

        };
        mDrawerToggle.setDrawerIndicatorEnabled(true);

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        View submitBtn = mDrawerLayout.findViewById(R.id.submitButton);
        View.OnClickListener onSubmitClick =
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // When every requirement is met, sheet 1 is recorded as the target, and
                        // closing the drawer completes the jump through onDrawerClosed.
                        boolean alreadyMetAll = TOCHelper.checkRequiredForTOC(CanvasSheetActivity.this, _keyID);

                        if (alreadyMetAll) {
                            closeToSheetNumber_AfterCloseDrawer = 1;
                            mDrawerLayout.closeDrawers();
                        }
                        else {
                            // Otherwise the first outstanding screen is examined. Only when it is
                            // this sheet does the drawer close and a display sheet validate
                            // itself; for any other sheet the tap does nothing.
                            String sheetNumber = getResponse().getRequiredScreens().get(0);
                            String currentSheetNumber = mSheet.getSheetID();
                            if (sheetNumber.equals(currentSheetNumber)) {
                                mDrawerLayout.closeDrawers();
                                if (CanvasSheetActivity.this instanceof DisplaySheetActivity) {
                                    ((DisplaySheetActivity) CanvasSheetActivity.this).validateSheet();
                                }
                            }
                        }
                    }
                };

        submitBtn.setOnClickListener(onSubmitClick);
    }

    /**
     * Shows a time picker for a field and returns the shown dialog. The context must be a
     * CanvasSheetActivity, because dismissing re-enables its grid clicks. Style 2 adds an hours
     * picker; other styles produce mm:ss.
     */
    public static AlertDialog getHHMMSSpicker(final Context context, final CanvasField canvasField, final String valueOwner, final int formatStyle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog dialog = builder.create();

        dialog.setTitle(canvasField.getEntry().getShortLabel(35));
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View oView = mInflater.inflate(R.layout.hhmmss_picker, null, false);

        CanvasFieldHelper.setIntialTimeValues(oView, valueOwner, formatStyle);
        dialog.setView(oView);
        DialogInterface.OnDismissListener onDismiss = dismissedDialog -> ((CanvasSheetActivity) context).allowGridClick(true);
        dialog.setOnDismissListener(onDismiss);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.apply),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                            // Example: style 2 with pickers at 1, 5 and 30 builds "01:05:30"; any
                            // other style with 5 and 30 builds "05:30".
                            String newVal = "";
                            // style 2 includes hours
                            if (formatStyle == 2) {
                                NumberPicker hourspicker = oView.findViewById(R.id.hours);
                                newVal += convertForHHMMSS(hourspicker) + ":";
                            }

                            NumberPicker minutesPicker = oView.findViewById(R.id.minutes);
                            newVal += convertForHHMMSS(minutesPicker) + ":";

                            NumberPicker secondsPicker = oView.findViewById(R.id.seconds);
                            newVal += convertForHHMMSS(secondsPicker);

                            // The value is written to the field's current value, displayed value
                            // and response entry value, and then its error state is refreshed.
                            canvasField.setCurrentValue(newVal);
                            canvasField.setFieldValue(newVal);
                            canvasField.getResponseData().setEntryValue(newVal);
                            canvasField.updateError(false);

                            // The value is applied to the activity reported by EvriBexHelper, not
                            // to `context`. On a grid, a cell with a column index updates that
                            // row, while the popup's key field adds a row.
                            Activity sourceActivity = EvriBexHelper.getActivity();
                            if (sourceActivity.getClass() == DisplayGridSheetActivity.class) {
                                if (canvasField.getResponseData().getColumnIndex() >= 0) {
                                    ((DisplayGridSheetActivity) sourceActivity).updateFieldValue(canvasField.getEntry().getEntryIdAsLong(), canvasField.getResponseData().getRowIndex(), newVal);
                                } else {
                                    ((DisplayGridSheetActivity) sourceActivity).processAdd();
                                }
                            } else {
                                CanvasSheetActivity s = (CanvasSheetActivity) sourceActivity;
                                s.updateCalculations();
                                s.updateVisiblity();
                                s.updateMirrorFields();
                            }
                        }
                    }
                });

        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string._cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) { /* Nothing to do here. */ }
                });

        dialog.show();

        return dialog;
    }

    /**
     * Pads single-digit picker values with a leading zero, so 7 becomes "07"; longer values are
     * returned unchanged.
     */
    private static String convertForHHMMSS(NumberPicker iPicker) {
        int iSelected = iPicker.getValue();
        String text = iSelected + "";
        if (text.length() == 1) {
            text = "0" + text;
        }

        return text;
    }

    @Override
    public void onStop() {
        // Pairs with the registration in onResume, so the receiver stays registered from resume
        // until stop.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(imagePreviewIntent);
        super.onStop();
    }

    @Override
    public void onResume() {
        LocalBroadcastManager.getInstance(this).registerReceiver(imagePreviewIntent, new IntentFilter("image-download-intent"));
        super.onResume();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Brings the drawer indicator in line with the drawer's restored open or closed state.
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Toolkit forms get no menu. The menu is kept in this.menu so setActionBarSelectedMode can
     * toggle items later, and updateOptionsMenu runs last, overriding the earlier visibility of
     * the items it covers.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (AppEnvironment.isToolkitForm(getForm()))
            return false;

        getMenuInflater().inflate(R.menu.menu_canvas_sheet, menu);
        this.menu = menu;
        boolean isCompletionSheet = this instanceof SubmissionCompletionActivity;
        boolean isGridSheet = this.mSheet.getSheetType() == Sheet.Sheet_TYPE_Multiple;
        // Remember and recall need the root form's setting, an editable sheet and a non-completion
        // sheet, and they are hidden on multiple (list) sheets.
        boolean canRememberValues = AppEnvironment.getInstance().getRootForm().getShowRemRecall() && this.canEditSheet && !isCompletionSheet;

        MenuItem followUpItem = menu.findItem(R.id.create_followup);
        followUpItem.setVisible(!isGridSheet && !getResponse().isHistoryEdit() && getForm().getAllowFollowUps() && FormManager.FollowUpAppExists());

        MenuItem viewFollowUpItem = menu.findItem(R.id.view_followup);
        viewFollowUpItem.setVisible(getResponse().hasFollowUps());

        MenuItem rememberItem = menu.findItem(R.id.remember);
        rememberItem.setVisible(!isGridSheet && canRememberValues);

        MenuItem recallItem = menu.findItem(R.id.recall);
        recallItem.setVisible(!isGridSheet && canRememberValues);

        MenuItem rejectItem = menu.findItem(R.id.reject);
        rejectItem.setVisible(getResponse().canReject());

        MenuItem saveItem = menu.findItem(R.id.save);
        saveItem.setVisible(!getResponse().isHistoryEdit());

        // Inside a list the discard item deletes the current row. It is hidden when the sheet is
        // read-only, or when the sheet has entries and the key entry forbids deletion.
        if (env.getInsideList()) {
            menu.findItem(R.id.save).setVisible(false);
            menu.findItem(R.id.reject).setVisible(false);
            menu.findItem(R.id.discard).setTitle(R.string.delete_row);
            menu.findItem(R.id.review).setVisible(false);
            ResponseData keyResponseData = getResponse().getResponse(_keyID);
            // A missing key response is only logged; noDelete then stays false, so deletion
            // remains offered.
            if (keyResponseData == null)
                Logger.logError(String.format("keyResponseData is null: %d (%s - %s)", _keyID, getForm().getFormName(), mSheet.getSheetName()), TAG_NAME);
            Entry keyEntry = keyResponseData != null ? keyResponseData.getEntry() : null;
            boolean noDelete = false;
            if (keyEntry != null) {
                noDelete = keyEntry.GRID_NO_DELETE;
            }
            else
                Logger.logError(String.format("KeyEntry is null: %d (%s - %s)", _keyID, getForm().getFormName(), mSheet.getSheetName()), TAG_NAME);
            if (!canEditSheet || (mSheet.getEntries().size() > 0 && noDelete))
                menu.findItem(R.id.discard).setVisible(false);
        }

        updateOptionsMenu(menu);

        // styling
        MenuItem item = menu.findItem(R.id.discard);
        SpannableString discardString = new SpannableString(item.getTitle());
        discardString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_500)), 0, discardString.length(), 0);
        item.setTitle(discardString);

        // The autosave timestamp appears as a disabled, gray informational item, shown only when
        // its text is non-empty.
        String autoSaveString = getResponse().getAutosavedString(this);
        MenuItem autosaveItem = menu.findItem(R.id.savedAt);
        autosaveItem.setTitle(autoSaveString);
        autosaveItem.setVisible(autoSaveString.length() > 0);
        SpannableString savedAtString = new SpannableString(autosaveItem.getTitle());
        savedAtString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gcDarkGray)), 0, savedAtString.length(), 0);
        autosaveItem.setTitle(savedAtString);
        autosaveItem.setEnabled(false);

        return true;
    }

    /**
     * rememberType 0 reports Remember_Displayed and any other value reports Recall_Displayed.
     * Fields counts the switches now on, or on cancel the count that was on when the popup opened.
     * Example: 2 are on at open, the user turns on a third and cancels, so 2 is sent.
     */
    private void storeMetricForEvent(int rememberType, Boolean isDeny) {
        String event = rememberType == 0 ? "Remember_Displayed" : "Recall_Displayed";

        HashMap<String, String> parameters = new HashMap<>();
        int numFields = 0;
        for (SwitchCompat checkbox : m_entryCheckboxes) {
            if (checkbox.isChecked())
                numFields++;
        }
        String val = String.valueOf(isDeny ? originalRememberValues : numFields);
        parameters.put("Fields", val);

        CanvasMetrics.sendEventWithParameters(event, parameters);
    }

    /**
     * In remember mode each switch adds or removes its label's value in the remembered set, which
     * is persisted once after the loop. In recall mode each switched-on label is applied to the
     * first field with that remember label, followed by a full dependents, calculation, visibility
     * and mirror pass for that field.
     */
    @SuppressLint("SwitchIntDef")
    private void saveSelectedRemembers(int rememberType) {
        AppEnvironment env = AppEnvironment.getInstance();
        Hashtable<String, String> remembers = env.getRemembers();
        Hashtable<String, String> lastValues = env.getLastValues();

        for (SwitchCompat checkbox : m_entryCheckboxes) {
            String key = (String) checkbox.getTag();

            if (rememberType == CanvasConstants.REMEMBER_MODE_REMEMBER) {
                if (checkbox.isChecked()) {
                    // The stored value is the one captured when the popup was built, not the
                    // field's current value.
                    remembers.put(key, m_entryValues.get(key));
                } else {
                    remembers.remove(key);
                }
                continue;
            }

            if (!checkbox.isChecked()) { // RECALL
                continue;
            }

            CanvasField field = null;
            for (CanvasField tempField : mFields) {
                String rememberLabel = tempField.getEntry().getRememberLabel();
                if (rememberLabel != null && rememberLabel.equals(key)) {
                    field = tempField;
                    break;
                }
            }
            if (field != null) {
                // The recalled value comes from the last-values table under the field's remember
                // label.
                String value = lastValues.get(field.getEntry().getRememberLabel());
                int eType = field.getEntry().getEntryType();

                switch (eType) {

                    case Entry.Type.TEXT:
                    case Entry.Type.INTEGER:
                    case Entry.Type.DECIMAL:
                    case Entry.Type.DATE:
                    case Entry.Type.TIME:
                        field.setFieldValue(value);
                        break;

                    // Mobile type 0 value lists take the value only when it matches a list entry
                    // case-insensitively, also adopting that entry's index. Types 3 and 4 take the
                    // raw value; other types leave the display unchanged.
                    case Entry.Type.VALUE_LIST:
                        switch (field.getEntry().getMobileFieldType()) {
                            case 0:
                                field.getValueListValues();
                                for (int counter1 = 0; counter1 < field.getValueListValues().size(); counter1++) {
                                    if (field.getValueListValues().get(counter1).getValue().equalsIgnoreCase(value)) {
                                        field.setCurrentValue(value);
                                        field.setFieldValue(value);
                                        field.setFieldIndex(field.getValueListValues().get(counter1).getIndex());
                                        field.setFieldValue(value);
                                        field.getResponseData().setEntryIndex(field.getValueListValues().get(counter1).getIndex());
                                        break;
                                    }
                                }
                                break;
                            case 3:
                            case 4:
                                field.setFieldValue(value);
                                break;
                            default:
                                break;
                        }
                        break;
                    case Entry.Type.MULTIPLE_LINE_TEXT:
                    case Entry.Type.EMAIL_ADDRESS:
                    case Entry.Type.CURRENCY:
                        field.setFieldValue(value);
                        break;
                    default:
                        break;

                }

                // The response entry value is set even when the display was not updated, for
                // example for a value-list value with no matching entry.
                field.getResponseData().setEntryValue(value);

                updateDependents(field);
                updateCalculations();
                updateVisiblity();
                updateMirrorFields();
            }
        }

        if (rememberType == CanvasConstants.REMEMBER_MODE_REMEMBER) {
            env.saveRemembers();
        }
    }

    /**
     * Wraps the save form in a scrolling container and shows when the response was last autosaved.
     */
    private View createSaveView(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.scrolling_linear_layout, null);
        LinearLayout holder = (LinearLayout) rootView.findViewById(R.id.holder);

        View childView = inflater.inflate(R.layout.save_submission, null);

        String lastAutosaved = getResponse().getAutosavedString(this);
        TextView autosavedText = (TextView) childView.findViewById(R.id.autosaved);
        autosavedText.setText(lastAutosaved);

        holder.addView(childView);

        return rootView;
    }

    private View createInputView(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.scrolling_linear_layout, null);
        LinearLayout holder = (LinearLayout) rootView.findViewById(R.id.holder);

        View childView = inflater.inflate(R.layout.input_popup, null);

        holder.addView(childView);

        return rootView;

    }

    /**
     * The completion screen is reachable without checks when the table of contents is off or this
     * is not the last TOC section before completion; otherwise every requirement must be met.
     */
    public boolean canGoToCompletionScreen() {
        if (!this.isTOCEnabled) {
            return true;
        }

        if (!FormManagerActivity.isLastTOCSectionBeforeCompletionScreen(form)) {
            return true;
        }

        return TOCHelper.checkRequiredForTOC(this, _keyID);

    }

    /**
     * An editable field that is neither a photo nor a static image opens the drawing surface.
     * Photos, static images and read-only fields open the viewer. The result returns under the
     * DRAWABLE request code.
     */
    public void startActDrawable(boolean canEdit, int evribexEntryType, ResponseData respData) {
        Intent intent;
        if (canEdit && evribexEntryType != Entry.Type.PICTURE_CAPTURE && evribexEntryType != Entry.Type.STATIC_IMAGE) {
            intent = new Intent(this, DrawableSurfaceActivity.class);
        } else {
            // else just view the image
            intent = new Intent(this, ImageViewActivity.class);
        }

        intent.putExtra("ResponseDataID", respData.getID());
        intent.putExtra("ShowMenu", AppEnvironment.getInstance().getRootForm().getShowMenu() == 1);
        intent.putExtra("CandEditSheet", canEdit);

        startActivityForResult(intent, CanvasConstants.Activity.DRAWABLE);
    }

    /**
     * Adds one switch per displayed remember-type entry that has a non-empty value: the last
     * recalled value in recall mode, or the current response value otherwise. Blank date and time
     * values are skipped, summation values are recomputed first, and a switch starts on when its
     * label is already remembered.
     */
    private View createCheckboxViews(LayoutInflater inflater, int rememberType) {

        View rootView = inflater.inflate(R.layout.scrolling_linear_layout, null);
        LinearLayout holder = (LinearLayout) rootView.findViewById(R.id.holder);
        int entryCount = this.mSheet.getEntries().size();
        int numVisibleEntries = 0;

        Hashtable<String, String> remembers = env.getRemembers();
        Hashtable<String, String> lastValues = env.getLastValues();
        int rememberCount = 0;

        m_entryCheckboxes.clear();

        for (int counter = 0; counter < entryCount; counter++) {
            Entry entry = this.mSheet.getEntries().elementAt(counter);
            ResponseData respData = getResponse().getResponseForEntry(Long.parseLong(entry.getEntryID()), _keyID);
            if (!Entry.isRememberType(entry, respData) || !respData.getDisplayed()) {
                continue;
            }

            int entryType = entry.getEntryType();
            if (entryType == Entry.Type.SUMMATION)
                respData.setValue(Response.getSummary(entry, _keyID));

            View entryView;
            String label = entry.getRememberLabel();
            String value = rememberType == CanvasConstants.REMEMBER_MODE_LAST ? lastValues.get(label) : respData.getValue();

            if ((entryType == Entry.Type.DATE || entryType == Entry.Type.TIME) &&
                    DateTimeUtils.isDateTimeBlank(value))
                continue;

            if (!TextUtils.isEmpty(value)) {
                boolean checked = isRemembered(label, remembers);
                entryView = createCheckBoxEntry(label, value, checked, inflater, entry.getGuid());
                if (checked) {
                    rememberCount++;
                }
                holder.addView(entryView);

                // A separator follows every switch except the one for the sheet's final entry,
                // judged by entry position rather than by how many switches were added.
                if (counter < entryCount - 1) {
                    View view = inflater.inflate(R.layout.empty_separator, null);
                    holder.addView(view);
                }

                numVisibleEntries++;
            }
        }

        // With nothing to show, the holder's ID is changed away from R.id.holder;
        // showRememberRecallPopup checks that ID to leave out the positive button.
        if (numVisibleEntries == 0) {
            String modeString = getString(R.string.remember);
            if (rememberType != CanvasConstants.REMEMBER_MODE_REMEMBER)
                modeString = getString(R.string.recall);

            TextView textView = new TextView(this);
            textView.setPadding(20, 20, 20, 20);
            textView.setText(getString(R.string.no_values_to_, modeString.toLowerCase()));
            holder.addView(textView);

            holder.setId(R.id.empty);
        } else {
            String EVENT_DISPLAYED = rememberType == 0 ? "Remember_Displayed" : "Recall_Displayed";

            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("Fields", String.valueOf(numVisibleEntries));
            CanvasMetrics.sendEventWithParameters(EVENT_DISPLAYED, parameters);
        }

        // Records how many switches started on, for the cancel case in storeMetricForEvent.
        originalRememberValues = rememberCount;
        return rootView;

    }

    private boolean isRemembered(String key, Hashtable<String, String> remembers) {
        return (remembers != null) ? remembers.containsKey(key) : false;
    }

    /**
     * The switch's tag is the remember label that saveSelectedRemembers looks up. The shown text
     * reads "label: value", shortened with an ellipsis at the end.
     */
    private View createCheckBoxEntry(String entryLabel, String entryValue, boolean checked, LayoutInflater inflater, String fieldGuid) {

        String inputValue = entryValue;
        String checkBoxText = entryLabel;

        View rootView = inflater.inflate(R.layout.option_switch, null);

        ViewGroup frame = (ViewGroup) rootView;
        SwitchCompat cb = (SwitchCompat) frame.getChildAt(0);

        cb.setTag(entryLabel);
        cb.setChecked(checked);
        cb.setEllipsize(TextUtils.TruncateAt.END);
        cb.setText(String.format("%s: %s", checkBoxText, inputValue));
        cb.setContentDescription(String.format("Field_%s_switch", fieldGuid));

        m_entryCheckboxes.add(cb);
        m_entryValues.put(entryLabel, entryValue);
        return rootView;
    }

    /**
     * Entering selection mode recolors the action bar white, with a close icon and a black title,
     * once, as guarded by itemsSelected. Leaving it restores the primary color, the back arrow and
     * a white title. Menu items are then switched so delete appears only while rows are selected,
     * and save, review, discard and reject only while none are.
     */
    protected void setActionBarSelectedMode(boolean modeSelected) {
        ActionBar bar = getSupportActionBar();
        if (modeSelected) {
            if (!itemsSelected) {
                itemsSelected = true;
                bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
                bar.setHomeAsUpIndicator(R.drawable.ic_close_black_24dp);
                bar.setTitle(Html.fromHtml("<font color=\"" + "#000000" + "\">" + bar.getTitle() + "</font>"));
            }
        }
        else {
            itemsSelected = false;
            bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
            bar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            bar.setTitle(Html.fromHtml("<font color=\"" + "#FFFFFF" + "\">" + bar.getTitle() + "</font>"));
        }
        if (menu != null) {
            menu.findItem(R.id.delete).setVisible(itemsSelected);
            menu.findItem(R.id.save).setVisible(!itemsSelected);
            // Remember, recall and the autosave line are hidden in both modes once selection mode
            // has been entered or left.
            menu.findItem(R.id.remember).setVisible(false);
            menu.findItem(R.id.recall).setVisible(false);
            menu.findItem(R.id.savedAt).setVisible(false);
            menu.findItem(R.id.review).setVisible(!itemsSelected);
            menu.findItem(R.id.discard).setVisible(!itemsSelected);
            menu.findItem(R.id.reject).setVisible(!itemsSelected && getResponse().canReject());

            if (env.getInsideList()) {
                menu.findItem(R.id.save).setVisible(false);
                menu.findItem(R.id.reject).setVisible(false);
                menu.findItem(R.id.review).setVisible(false);
            }
        }
    }

    /**
     * The kind of sheet. SIMPLE enables visibility updates and photo-path restore, LIST saves the
     * key field text on recreation, and GRID disables swipe navigation.
     */
    abstract SHEET getSheetType();

    abstract void updateSpecialtyField(String value, boolean isHidden);

    abstract void clearAllSelected();

    /**
     * Returns false when the sheet cannot be saved; the save menu item and prevSheet stop on
     * false.
     */
    abstract boolean saveSheet();

    abstract void deleteSelectedMultiItems();

    abstract void myOnDestroy();

    abstract void nextSheet();

    abstract void canvasFieldClicked(View view, boolean isKeyField);

    abstract void canvasFieldClicked(CanvasField field, boolean isKeyField);

    abstract boolean canvasFieldLongClicked(View okView);

    abstract void addToList(String value);

    abstract void barcodeTextChange(EditText barcodeText, Editable s);

    abstract void handleImageDownloadBroadcast(long entryId, boolean isDisplay);

    abstract protected void ensureUpdatesOnSheetClose();

    /**
     * The home button goes through back handling with openDrawer true, so on drawer sheets it
     * opens the table of contents. Reassign and PDF are refused offline before the switch.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.logDebug("onOptionsItemSelected", TAG_NAME);

        if (item.getItemId() == android.R.id.home) {
            return handleBackPress(true);
        }

        if (showConnectionRequired(item))
            return true;

        switch (item.getItemId()) {
            case R.id.recall:
                showRememberRecallPopup(CanvasConstants.REMEMBER_MODE_LAST);
                break;
            case R.id.remember:
                showRememberRecallPopup(CanvasConstants.REMEMBER_MODE_REMEMBER);
                break;
            case R.id.review:
                HashMap<String, String> parameters = new HashMap<>();
                parameters.put("FROM", "Menu");
                CanvasMetrics.sendEventWithParameters("Submission_Review", parameters);
                startActivity(new Intent(this, SubmissionReviewActivity.class));
                return true;
            case R.id.reject:
                this.launchRejectPopup();
                return true;
            case R.id.save:
                // Saving a named submission is not allowed while editing a list row; the user is
                // told to finish the row first.
                if (env.getInsideList()) {
                    EvriBexDialogHelper.showMessage(this, getString(R.string.save_not_allowed),
                            getString(R.string.finish_adding_to_list), getString(R.string._ok), null);
                    return true;
                }
                // The popup appears only after the sheet saved successfully; a failed save returns
                // false and shows nothing.
                if (!saveSheet()) {
                    return false;
                }
                // add Save prompt
                showSavePopup(item);
                return true;
            case R.id.discard:
                if (env.getInsideList()) {
                    EvriBexDialogHelper.displayDeleteMessage(this, this);
                } else {
                    EvriBexDialogHelper.displayCancelMessage(this);
                }
                return true;
            case R.id.delete:
                deleteSelectedMultiItems();
                break;
            case R.id.viewpdf:
                CanvasMetrics.sendEventWithOneParameter("Submission_View_PDF", "SubmissionGUID", getResponse().getGUID());
                // PDF, reassign and unassign all save the sheet first, then may ask for a
                // submission name before their task runs.
                this.saveSheet();
                checkSubmissionNameAndLaunchTask(item);
                return true;
            case R.id.reassign:
                CanvasMetrics.sendEventWithOneParameter("Reassign_Submission_Clicked", "SubmissionGUID", getResponse().getGUID());
                this.saveSheet();
                checkSubmissionNameAndLaunchTask(item);
                return true;
            case R.id.unassign:
                CanvasMetrics.sendEventWithOneParameter("Unassign_Submission_Clicked", "SubmissionGUID", getResponse().getGUID());
                this.saveSheet();
                checkSubmissionNameAndLaunchTask(item);
                return true;
            case R.id.create_followup:
                // save any filled out fields before going to the follow-up form
                this.saveSheet();
                //get follow up form
                CanvasMetrics.sendEventWithOneParameter("Submission_AddFollowUp_Tapped", "Source", "Menu");
                Intent followUpIntent = new Intent(this, DisplayFollowUpFormActivity.class);
                followUpIntent.putExtra("ResponseGUID", ResponseManager.getCurrentResponse().getGUID());
                this.startActivityForResult(followUpIntent, CanvasConstants.Activity.FOLLOW_UP_FORM);
                return true;
            case R.id.view_followup:
                CanvasMetrics.sendEvent("Submission_ViewFollowUps_Tapped");
                this.startActivityForResult(new Intent(this, FollowUpListActivity.class), CanvasConstants.Activity.FOLLOW_UP_FORM_LIST);
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Checks the connection and the submission name, then launches the task for the menu item.
     *
     * @param item - the menuItem that has all ui the dependencies
     */
    private void checkSubmissionNameAndLaunchTask(MenuItem item) {
        // Unassign skips the connectivity check; the other tasks stop here when
        // DataConnectionExists reports no connection.
        if (item.getItemId() != R.id.unassign)
            if (!HTTPHelper.DataConnectionExists(this, getString(R.string.please_try_again)))
                return;

        // A response that still needs a name goes through the save popup, whose positive button
        // calls launchTask for any item other than save.
        if (this.getResponse().needsSaveDescription()) {
            showSavePopup(item);
        } else {
            launchTask(item);
        }
    }

    /**
     * Needs a connection. The user list is fetched for the form and, on success, parsed from the
     * XML payload and passed to showReassignFlow together with the current handoff user.
     */
    protected void startReassignProcess(final int itemId) {
        if (!HTTPHelper.isConnected()) {
            EvriBexDialogHelper.showMessage(this, getString(R.string.connection_required), getString(R.string.connection_required_to_view_message), getString(R.string._ok), null);
            return;
        }
        SyncItemInterface callback = new SyncItemInterface() {
            @Override
            public void syncFailure(ResponseStatus status) {
                EvriBexDialogHelper.showMessage(CanvasSheetActivity.this, status.errorTitle, status.getDisplayMessage(), getString(R.string._ok), null);
            }

            @Override
            public void syncSuccess(ResponseStatus status) {
                ArrayList<User> lsUsers = XMLSimplePullParser.parseUserList(status.originalHttpResponseObject.responsePayload);
                boolean bFollowUp = getForm().getIsFollowUpForm();
                showReassignFlow(itemId, lsUsers, bFollowUp, getResponse().getHandOffUserID());
            }
        };

        AssignmentUserListTask.GetReassignUserListForForm(callback, this, getForm().getFormID());
    }

    /**
     * Dismisses whatever dialog is tracked before starting. Unassign skips the server and uses a
     * single placeholder user carrying the unassign ID.
     */
    private void launchTask(MenuItem item) {
        if (dialog != null)
            dialog.dismiss();

        switch (item.getItemId()) {
            case R.id.reassign:
                startReassignProcess(item.getItemId());
                break;
            case R.id.unassign:
                ArrayList<User> arrayList = new ArrayList<>();
                User user = new User(User.UNASSIGN_USER_ID);
                user.setEmailAddress("UNASSIGN");
                arrayList.add(user);
                showReassignFlow(item.getItemId(), arrayList, false, -1L);
                break;
            case R.id.viewpdf:
                ViewPDFTask.ViewPDF(this, getResponse().getGUID(), true);
                break;
        }

    }

    /**
     * Only reassign and View PDF are blocked when offline; returning true consumes the menu click.
     */
    private boolean showConnectionRequired(MenuItem item) {
        if (!HTTPHelper.isConnected() && (item.getItemId() == R.id.reassign || item.getItemId() == R.id.viewpdf)) {
            EvriBexDialogHelper.showMessage(this, getString(R.string.connection_required), getString(R.string.connect_and_try_again), getString(R.string._ok), null);
            return true;
        }
        return false;
    }

    /**
     * Forms with several departments and no department chosen (empty, or an ID of 0 or less) pick
     * a department first; for example 3 departments and department ID "0" open the department
     * list. Otherwise reassign opens the user list for the first department and unassign asks for
     * confirmation. Results return through onActivityResult under AVAILABLE_TASK.
     */
    private void showReassignFlow(final int itemId, final ArrayList<User> users, final boolean bFollowUp, final long handoffIndex) {
        if (dialog != null)
            dialog.dismiss();

        // If multi-departments, pick department first.
        if (getForm().getDepartments().size() > 1 && (CanvasUtils.isEmpty(getResponse().getDepartmentID()) || Long.valueOf(getResponse().getDepartmentID()) <= 0L)) {
            Intent intent = new Intent(CanvasSheetActivity.this, DisplayDepartmentListActivity.class);
            intent.putExtra("FollowUp", bFollowUp);
            intent.putExtra("UserList", users);
            startActivityForResult(intent, CanvasConstants.Activity.AVAILABLE_TASK);
        }
        else if (itemId == R.id.reassign) {
            Intent intent = new Intent(CanvasSheetActivity.this, DisplayUserListActivity.class);
            intent.putExtra("DepartmentID", getForm().getDepartments().get(0)._id);
            intent.putExtra("DepartmentName", "");
            intent.putExtra("UserList", users);
            intent.putExtra("FollowUp", bFollowUp);
            intent.putExtra("ValueListIndex", handoffIndex);
            startActivityForResult(intent, CanvasConstants.Activity.AVAILABLE_TASK);

        }
        else {
            String deptID = getForm().getDepartments().size() > 0 ? getForm().getDepartments().get(0)._id : "";
            DialogInterface.OnClickListener callback = new ConfirmCallback(deptID);
            if (dialog != null)
                dialog.dismiss();
            dialog = EvriBexDialogHelper.promptCompleteAssignment(CanvasSheetActivity.this, User.UNASSIGN_USER_ID, "", "", callback, null);
        }
    }

    /**
     * Stores the chosen department and user on the response and returns REASSIGN; the unassign ID
     * also records a metric and shows a toast. setResult is called directly, so no CandEditSheet
     * extra is attached.
     */
    private void completeAssignment(String departmentID, long handoffIndex) {
        if (handoffIndex == User.UNASSIGN_USER_ID) {
            CanvasMetrics.sendEventWithOneParameter("Unassign_Submission_Submitted", "SubmissionGUID", getResponse().getGUID());
            ToastHelper.showUnassignedToast(this);
        }
        getResponse().setDepartmentID(departmentID);
        getResponse().setHandOffUserID(handoffIndex);
        setResult(CanvasConstants.Result.REASSIGN);
        finish();
    }

    /**
     * The menu item's title serves as both the dialog title and the positive label. Button
     * listeners are installed in onShow, replacing the builder's auto-dismiss, so an empty name
     * keeps the dialog open.
     */
    public void showSavePopup(final MenuItem menuItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String saveDescription = getResponse().getSaveDescription(true);
        String dialogTitle = menuItem.getTitle().toString();

        final View rootView = createSaveView(getLayoutInflater());
        final EditText saveEditTextView = rootView.findViewById(R.id.saveDescription);
        saveEditTextView.setText(saveDescription);

        builder.setView(rootView);
        builder.setTitle(dialogTitle);
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setPositiveButton(dialogTitle, null);

        final AlertDialog alertDialog = builder.create();


        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                Button saveCloseBtn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                saveCloseBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String responseName = saveEditTextView.getText().toString();
                        if (TextUtils.isEmpty(responseName)) {
                            return;
                        }

                        Logger.logInfo("showSavePopup - Save & Close", TAG_NAME);
                        getResponse().setDescription(responseName);

                        // save remember/recall values
                        saveRecallValues();

                        // Other items go straight to their task. For Save, a running GPS service
                        // defers closing to the polling in initSaveTaskWaitingForGPS; otherwise
                        // the response closes at once.
                        if (menuItem.getItemId() != R.id.save) {
                            launchTask(menuItem);
                        } else {
                            if (isMyServiceRunning(GPSService.class, CanvasSheetActivity.this)) {
                                initSaveTaskWaitingForGPS();
                                waitingOnGPSToSaveAndClose = true;
                                saveAndCloseName = responseName;
                            }
                            else {
                                saveAndClose(responseName, alertDialog);
                            }
                        }
                    }
                });

                Button cancelButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                cancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        UIHelper.showHideKeyboardforDialog(CanvasSheetActivity.this, alertDialog, false);
                        alertDialog.dismiss();
                    }
                });
            }
        });


        dialog = alertDialog;

        //this will make the modal come to the front when the soft input keyboard is shown
        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        dialog.show();
    }

    /**
     * Matches the service by fully qualified class name among the running services that
     * ActivityManager reports.
     */
    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns SAVE_FORM carrying the name and a request code of 15. The popup is dismissed only if
     * it is still showing and the activity is not finishing; then a toast confirms the save and
     * the sheet closes.
     */
    private void saveAndClose(String responseName, AlertDialog alertDialog) {
        Intent intent = new Intent();
        intent.putExtra("ResponseName", responseName);
        intent.putExtra("requestCode", 15);

        CanvasMetrics.sendEventWithParameters("Submission_Saved", CanvasUtils.createAndGetSubmissionParams());

        setResultWithExtras(CanvasConstants.Result.SAVE_FORM, intent);

        if (alertDialog != null && alertDialog.isShowing() && !isFinishing()) {
            alertDialog.dismiss();
        }
        Toast.makeText(this, getString(R.string.saved), Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Lets the user type a barcode value by hand. Buttons are bound in onShow, so the dialog
     * closes only through its own handlers.
     */
    public void showBarcodePopup(final CanvasField barcodeEntry) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String barcodeValue = barcodeEntry.getFieldValue();

        final View rootView = createInputView(getLayoutInflater());

        TextView inputLabel = (TextView) rootView.findViewById(R.id.inputLabel);
        inputLabel.setText(barcodeEntry.getEntry().getEntryLabel());

        final EditText editTextView = rootView.findViewById(R.id.inputText);
        editTextView.setText(barcodeValue);

        builder.setView(rootView);
        builder.setTitle(getString(R.string.edit_barcode));
        builder.setNegativeButton(R.string._cancel, null);
        builder.setPositiveButton(R.string.apply, null);

        final AlertDialog alertDialog = builder.create();

        final CanvasSheetActivity thisActivity = this;

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                Button saveCloseBtn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                saveCloseBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String newValue = editTextView.getText().toString();
                        // An empty entry restores the capture prompt in black; any value is shown
                        // in green. The field is then updated, dependents are refreshed with no
                        // field excluded, and its error is re-evaluated.
                        if (TextUtils.isEmpty(newValue)) {
                            newValue = getResources().getString(R.string.barcode_capture);
                            ((Button) barcodeEntry.m_vField).setTextColor(getResources().getColor(R.color.black));
                        } else {
                            ((Button) barcodeEntry.m_vField).setTextColor(getResources().getColor(R.color.secondaryGreenColor));
                        }

                        barcodeEntry.setFieldValue(newValue);
                        barcodeEntry.update();

                        updateDependents(null);
                        updateFieldError(barcodeEntry);
                        UIHelper.hideKeyboard(thisActivity, editTextView, alertDialog);
                        alertDialog.dismiss();
                    }
                });

                Button cancelButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                cancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        UIHelper.hideKeyboard(thisActivity, editTextView, alertDialog);
                        alertDialog.dismiss();
                    }
                });
            }
        });

        dialog = alertDialog;

        //this will make the modal come to the front when the soft input keyboard is shown
        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        dialog.show();

    }

    /**
     * The title pairs the mode name with "values". The positive button is added only when
     * createCheckboxViews left the holder ID intact, meaning at least one value is listed. Cancel
     * reports the opening count.
     */
    public void showRememberRecallPopup(final int rememberType) {
        String modeName = getString(R.string.remember);
        if (rememberType != CanvasConstants.REMEMBER_MODE_REMEMBER) {
            modeName = getString(R.string.recall);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final View rootView = createCheckboxViews(getLayoutInflater(), rememberType);
        builder.setView(rootView);

        builder.setTitle(String.format("%s %s", modeName, getString(R.string.values)));

        if (rootView.findViewById(R.id.holder) != null) {
            builder.setPositiveButton(modeName, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    storeMetricForEvent(rememberType, false);
                    saveSelectedRemembers(rememberType);
                }
            });
        }
        builder.setNegativeButton(R.string._cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                storeMetricForEvent(rememberType, true);
            }
        });

        dialog = builder.create();

        dialog.show();
    }

    /**
     * Runs on key release only, recomputing calculations, visibility and mirrors; dependents
     * refresh only on Enter. Returning false leaves the key to normal handling.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // On key release
        if (event.getAction() == KeyEvent.ACTION_UP) {
            updateCalculations();

            // only update dependent fields on the "enter" key
            if (keyCode == KeyEvent.KEYCODE_ENTER)
                updateDependents(null);

            updateVisiblity();
            updateMirrorFields();
        }
        return false;
    }

    /**
     * Refreshes each field from its response data and recomputes its displayed result against the
     * current response.
     */
    public void updateCalculations() {
        for (CanvasField field : mFields) {
            field.update();
            field.updateField(getResponse());
        }
    }

    @Override
    public void onClick(View view) {
        Logger.logDebug("onClick", TAG_NAME);

        int viewID = view.getId();
        // The finish button is handled here. Any other view is resolved to its field and passed to
        // the subclass with a flag saying whether it is the key field; if no field matches, null
        // is compared with keyField.
        if (viewID == R.id.finishButton) {
            if (clickedFinishButton)
                return;
            else
                clickedFinishButton = true;

            if (this instanceof SubmissionCompletionActivity) {
                if (isTOCEnabled) {
                    boolean alreadyMetAll = TOCHelper.checkRequiredForTOC(this, _keyID);

                    // Unmet requirements reset the guard (alreadyMetAll is false here), so the
                    // button can be tapped again.
                    if (!alreadyMetAll) {
                        clickedFinishButton = alreadyMetAll;
                        return;
                    }

                    // Mark entries of unvisited sheets as not displayed
                    Response resp = getResponse();
                    // Applies only to non-grid sheets outside multi-section sections that were
                    // never visited. Entries there without response data get a new record marked
                    // not displayed; entries that already have data are left as they are.
                    for (Section section : resp.getForm().getSections()) {
                        if (section != null && section.getSectionType() != Section.Section_TYPE_MultiSec) {
                            for (Sheet sheet : section.getSheets()) {
                                if (!resp.getVisitedScreens().contains(sheet.getSheetID())) {
                                    for (Entry entry : sheet.getEntries()) {
                                        if (sheet.getSheetType() != Sheet.Sheet_TYPE_Multiple) {
                                            ResponseData rd = getResponse().getResponseForEntry(entry.getEntryIdAsLong(), 0L);
                                            if (rd == null) {
                                                rd = getResponse().getResponseForEntry(entry.getEntryIdAsLong(), 0L, true);
                                                rd.setDisplayed(false);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // While the GPS service is running, the close is deferred to the polling runnable,
                // which calls closeSheet because clickedFinishButton is set.
                if (isMyServiceRunning(GPSService.class, this)) {
                    initSaveTaskWaitingForGPS();
                    return;
                }

                // Offers automatic upload when sync-on-completion is on, the device is offline and
                // no auto-sync choice has been saved yet. Either answer is saved, so the question
                // is not asked again, and the sheet closes.
                if (AppConfiguration.isSyncOnCompletionEnabled() && !HTTPHelper.isConnected() && TextUtils.isEmpty(AppConfiguration.getAutoSync())) {
                    showAutoUploadPopup();
                } else {
                    closeSheet();
                }
            } else {
                Button textControl = (Button) view;
                // The label is compared case-insensitively with the localized submit string. A
                // display sheet must validate first. The confirmation then calls nextSheet, and
                // the guard is reset so that cancelling allows another tap.
                if (textControl.getText().toString().equalsIgnoreCase(getString(R.string.submit))) {
                    if (this instanceof DisplaySheetActivity) {
                        if (!((DisplaySheetActivity) this).validateSheet()) {
                            return;
                        }
                    }
                    String confirmSubmit = getString(R.string.confirm_submit_message, getForm().getFormName());
                    EvriBexDialogHelper.getPromptBuilder(this, getString(R.string.confirm_submission), confirmSubmit, getString(R.string.submit), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            nextSheet();
                        }
                    }, getString(R.string._cancel), null)
                            .show();
                    clickedFinishButton = false;
                }
                else {
                    nextSheet();
                }
            }
        }
        else {
            CanvasField field = findFieldForView(view);
            canvasFieldClicked(view, field == keyField);
        }
    }

    /**
     * Starts the background GPS service for an entry with its accuracy (as a double), timeout and
     * accuracy-required flag. Without fine location permission it starts nothing and returns
     * false.
     */
    public static boolean launchTheGPSService(Context context, Entry entry, long responseDataID) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Logger.logAlways("Starting the GPS service", "GPS SERVICE");
            Intent serviceIntent = new Intent(context, GPSService.class);
            serviceIntent.putExtra("fieldID", entry.getEntryIdAsLong());
            serviceIntent.putExtra("keyID", responseDataID);
            serviceIntent.putExtra("accuracy", (double) entry.getGpsAccuracy());
            serviceIntent.putExtra("timeout", entry.getGpsTimeout());
            serviceIntent.putExtra("accuracyRequired", entry.isGpsAccuracyRequired());
            context.startService(serviceIntent);
            return true;
        }
        return false;
    }

    @Override
    public boolean onLongClick(View field) {
        return canvasFieldLongClicked(field);
    }

    /**
     * Compares views by identity and returns null when no field owns the view.
     */
    public CanvasField findFieldForView(View field) {
        for (int counter = 0; counter < mFields.size(); counter++) {
            if (mFields.elementAt(counter).getFieldView() == field) {
                return mFields.elementAt(counter);
            }
        }

        return null;
    }

    /**
     * Labels over 30 characters are replaced by the remember label when it is non-empty, or else
     * cut to 29 characters plus "...". Example: a 40-character label with no remember label shows
     * its first 29 characters. The dialog cannot be cancelled, and OK only closes it.
     */
    public void showErrorPopup(CanvasField field, String errorMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.validation_error);

        String label = field.getLabelView().getText().toString();
        if (label.length() > 30) {
            if (field.getEntry().getRememberLabel().length() > 0)
                label = field.getEntry().getRememberLabel();
            else
                label = label.substring(0, 29) + "...";
        }

        builder.setMessage(label + " - " + errorMsg)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void showAutoUploadPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.auto_upload_enable_prompt)).setCancelable(true).setPositiveButton(R.string.enable, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AppConfiguration.setAutoSync("Enable");
                AppConfiguration.saveConfiguration(getApplication());
                CanvasMetrics.sendAutoUploadMetric(true);
                closeSheet();
            }
        }).setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AppConfiguration.setAutoSync("Disable");
                AppConfiguration.saveConfiguration(getApplication());
                CanvasMetrics.sendAutoUploadMetric(false);
                closeSheet();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Because && binds tighter than ||, the picker opens when the list has more than one value, or
     * exactly one non-blank value, or whenever the entry allows Other. Example: a list holding a
     * single blank value with Other off shows the empty-selections message.
     */
    void onClickValueList(CanvasField field, boolean isKeyField) {
        ArrayList<IndexedDataValue> list = field.getValueListValues();
        if (list != null && list.size() >= 1 && !(list.size() == 1 && TextUtils.isEmpty(list.get(0).getValue())) || field.getEntry().isAllowOther()) {
            field.m_vField.requestFocus();
            Intent intent = new Intent(this, DisplayDropDownActivity.class);
            intent.putExtra("ValueListEntryID", field.getEntry().getEntryID());
            intent.putExtra("ValueListIndex", field.getFieldIndex());
            intent.putExtra("ValueListValue", field.getFieldValue());
            intent.putExtra("ValueListEntryLabel", field.getEntry().getEntryLabel());
            intent.putExtra("ValueListKeyField", isKeyField);

            startActivityForResult(intent, CanvasConstants.Activity.DISPLAY_VALUE_LIST);
        } else {
            EvriBexDialogHelper.showMessage(this, getString(R.string.selections_empty),
                    getString(R.string.selections_empty_message), getString(R.string.ok), null);
        }
    }

    /**
     * Prefers an activity for the app's own scan action. If none resolves, it falls back to a
     * generic scan action and adds a title from the barcode field, the popup field or a default.
     * Both intents carry the current value and the read-only flag, and results return under
     * BARCODE.
     */
    public void launchBarcodeActivity(String currentValue, boolean readOnly) {
        Intent scanIntent = new Intent("com.evribex.barcode.scan");
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(scanIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() < 1) {
            scanIntent = new Intent("com.google.zxing.client.android.SCAN");
            CanvasField field = findFieldForEntryID(CanvasSheetActivity.m_strBarcodeEntryID);
            if (field == null)
                field = this.popupEntryField;

            scanIntent.putExtra("title", field == null ? getString(R.string.scan_barcode) : field.getEntry().getShortLabel());
        }
        scanIntent.putExtra(SimpleBarcodeScanActivity.SCAN_RESULT, currentValue);
        scanIntent.putExtra(SimpleBarcodeScanActivity.SCAN_ONLY, readOnly);

        startActivityForResult(scanIntent, CanvasConstants.Activity.BARCODE);
    }

    /**
     * Only barcode-enabled entries start scanning.
     */
    void onClickBarcode(CanvasField field) {
        if (field.getEntry().getBarcodeEnabled())
            onClickBarcode(field.getEntry().getEntryID(), field.getResponseData().getValue(), field.getEntry().getReadOnly());
    }

    /**
     * The entry ID is stored before the permission check so a granted camera permission can
     * relaunch the scan for the same field. The permission request reuses the BARCODE code, which
     * onRequestPermissionsResult matches.
     */
    void onClickBarcode(String entryID, String responseValue, boolean readOnly) {
        CanvasSheetActivity.m_strBarcodeEntryID = entryID;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            launchBarcodeActivity(responseValue, readOnly);
        } else {
            // We don't have the permission required for this operation. Request the permission.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CanvasConstants.Activity.BARCODE);
        }
    }

    /**
     * Loads the given row of the key entry into field, copying value, index and parent index and
     * value. A row outside the stored rows falls back to the key field's own response data; for
     * example, with 3 rows, row 5 uses the key field's data.
     */
    public void setKeyFieldToRow(int row, CanvasField field) {
        Vector<ResponseData> respDataVector = getResponse().getResponsesForEntry(keyField.getEntry().getEntryIdAsLong(), _keyID);
        ResponseData rd;
        if (row >= 0 && row < respDataVector.size()) rd = respDataVector.elementAt(row);
        else rd = keyField.getResponseData();
        field.setFieldValue(rd.getValue());
        field.setFieldIndex(rd.getIndex());

        field.getResponseData().setParentIndex(rd.getParentIndex());
        field.getResponseData().setParentValue(rd.getParentValue());
    }

    public void launchMultiSection(int row) {
        launchMultiSection(row, 0L);
    }

    /**
     * Hands a row to the caller to open in the child multi-section form. A row of 0 or more is
     * first loaded into the key field, and -1 means a new row. The extras describe the key value,
     * indexes, entry and parent, and the activity finishes with DETAIL_FORM.
     */
    public void launchMultiSection(int row, long clickedFieldID) {
        Logger.logInfo("launchMultiSection - " + keyField.getFieldValue() + "(" + row + ")", TAG_NAME);
        HashMap<String, String> params = new HashMap<>();
        params.put("Prepopulated", (mSheet.getStyle() == Sheet.Sheet_STYLE_Grid_Populate) ? "YES" : "NO");
        CanvasMetrics.sendEventWithParameters("List_ItemEdit", params);

        if (row >= 0)
            setKeyFieldToRow(row, keyField);

        Intent intent = new Intent(this, FormManagerActivity.class);
        intent.putExtra("MultiValue", keyField.getFieldValue());
        intent.putExtra("MultiFieldIndex", keyField.getFieldIndexNoFilter());
        intent.putExtra("MultiValueIndex", row);
        intent.putExtra("MultiEntryID", keyField.getEntry().getEntryID());
        intent.putExtra("CLICKEDONFIELD", clickedFieldID);
        intent.putExtra("multikeyparentindex", keyField.getResponseData().getParentIndex());
        intent.putExtra("multikeyparentvalue", keyField.getResponseData().getParentValue());

        // Only a new row of a remember-type key updates the last-values table, so recall can offer
        // the value later.
        if (Entry.isRememberType(keyField.getEntry(), keyField.getResponseData()) && row == -1) {
            AppEnvironment.getInstance().getLastValues().put(keyField.getEntry().getRememberLabel(), keyField.getFieldValue());
        }
        setResultWithExtras(CanvasConstants.Result.DETAIL_FORM, intent);
        finish();
    }

    /**
     * The add button first tries the photo log. Otherwise barcode fields scan, and text-like
     * fields and radio or checkbox value lists open the key popup. Date, time and GPS fields add a
     * default at once when read-only or open their own picker, and drop-down value lists open the
     * picker.
     */
    protected void fabOnClick(View view, CanvasField field) {
        boolean launched = DisplayPhotoLogActivity.launchPhotoLogActivity(this, getResponse(), mSheet, field);
        if (launched)
            return;

        if (field.getEntry().getBarcodeEnabled()) {
            onClickBarcode(field);
        } else if (field.getEntry().getEntryType() == Entry.Type.DECIMAL ||
                field.getEntry().getEntryType() == Entry.Type.INTEGER ||
                field.getEntry().getEntryType() == Entry.Type.TEXT ||
                field.getEntry().getEntryType() == Entry.Type.CURRENCY ||
                field.getEntry().isValueListRadioButton() ||
                field.getEntry().isValueListCheckboxes()) {
            createKeyFieldPopup(field);
        } else if (field.getEntry().getEntryType() == Entry.Type.DATE ||
                field.getEntry().getEntryType() == Entry.Type.TIME ||
                field.getEntry().getEntryType() == Entry.Type.GPS) {
            if (field.getEntry().getReadOnly()) {
                String entryValue = CanvasFieldHelper.getDefaultValue(null, field.getResponseData(), form);
                // The two sentinel strings tested here are treated as an empty default before the
                // row is added.
                field.setFieldValue(entryValue.equalsIgnoreCase("BLANK") || entryValue.equalsIgnoreCase("\r\r\r") ? "" : entryValue);
                processAdd();
            } else {
                field.onClick(view, canEditSheet, this);
            }
        } else if (field.getEntry().getEntryType() == Entry.Type.VALUE_LIST) {
            canvasFieldClicked(field.m_vField, field == keyField);
        }
    }

    /**
     * Prompts only when the entry is not a drawing and ImageCaptureField reports that the image
     * must be downloaded. The title distinguishes a signature, several photos and a single photo.
     */
    protected void showImageDownloadPrompt(final ResponseData responseData, final boolean isPreview) {
        DialogInterface.OnClickListener okCallback = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String indexes = "";
                if (responseData.getEntry().isMultiPhotoCapture()) {
                    // Multi-photo entries send their image indexes comma-separated, so indexes 0,
                    // 2 and 3 give "0,2,3"; other entries send an empty string.
                    for (ResponseDataExtra rdeImage : responseData.getImageList()) {
                        indexes = indexes + ((indexes.length() > 0) ? "," : "") + rdeImage.getIndex();
                    }
                }
                showImageDownloadProgress(responseData.getServerValueID(), indexes, isPreview);
            }
        };
        if (responseData.getEntry().getEntryType() != Entry.Type.DRAWING && ImageCaptureField.needsToDownloadImage(responseData)) {
            String title;
            String message;
            if (responseData.getEntry().getEntryType() == Entry.Type.SIGNATURE_CAPTURE) {
                title = getString(R.string.download_signature);
                message = getString(R.string.download_signature_message);
            } else if (responseData.getImageList().size() > 1) {
                title = getString(R.string.download_photos);
                message = getString(R.string.download_photos_message);
            } else {
                title = getString(R.string.download_photo);
                message = getString(R.string.download_photo_message);
            }
            AlertDialog.Builder builder = EvriBexDialogHelper.getPromptBuilder(this, title, message, getString(R.string.download), okCallback, getString(R.string._cancel), null);
            // On a grid the prompt cannot be dismissed by tapping outside it, cancelling pops the
            // form stack, and any dismissal re-enables cell clicks.
            if (this instanceof DisplayGridSheetActivity) {
                final DisplayGridSheetActivity dgsa = (DisplayGridSheetActivity) this;
                builder.setCancelable(false);
                builder.setNegativeButton(R.string._cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppEnvironment.getInstance().popFromStack();
                    }
                });
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dgsa.allowGridClick(true);
                    }
                });
            }
            builder.show();
        }
    }

    /**
     * Needs a data connection. The download runs in the progress dialog activity, whose result
     * returns under PROCESS.
     */
    protected void showImageDownloadProgress(long imageID, String indexes, boolean isPreviewOnly) {
        Logger.logDebug("download workflow images", TAG_NAME);
        if (!HTTPHelper.DataConnectionExists(this))
            return;

        Intent dialogIntent = ProgressDialogFragment.getProgressDialogIntent(this);
        dialogIntent.putExtra("downloadForPreview", isPreviewOnly);
        dialogIntent.putExtra("WorkflowImage", imageID);
        dialogIntent.putExtra("WorkflowImageIndexes", indexes);
        dialogIntent.putExtra("ProgressType", CanvasConstants.Process.WORKFLOW_IMAGE_REQUEST);
        startActivityForResult(dialogIntent, CanvasConstants.Activity.PROCESS);
    }

    /**
     * Reuses the field's own layout as the dialog content and validates on Add, keeping the dialog
     * open on error. Add & New adds the value and clears the field for the next one.
     */
    private void createKeyFieldPopup(CanvasField field) {
        // Clearing happens only when the key entry already has rows under this key and the sheet
        // has entries.
        if (keyField.getEntry().getEntryType() != Entry.Type.VALUE_LIST && mSheet.getEntries().size() > 0) {
            // start with an empty value unless the key field is a value list
            Vector<ResponseData> itemsOfEntry = getResponse().getResponsesForEntry(keyField.getEntry().getEntryIdAsLong(), _keyID);
            if (itemsOfEntry.size() > 0)
                field.getResponseData().setValue(null);
        }
        field.setFieldValue(field.getResponseData().getValue());

        AlertDialog.Builder builder = new AlertDialog.Builder(CanvasSheetActivity.this);

        boolean hasRadioButton = field.getEntry().isValueListRadioButton() || field.getEntry().isValueListCheckboxes();
        // A view can have only one parent, so the layout is detached from the sheet before it
        // becomes the dialog view.
        if (field.outerLayout.getParent() != null && field.outerLayout.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) field.outerLayout.getParent();
            parent.removeView(field.outerLayout);
        }
        View outerLayoutPopup = field.outerLayout;
        int padding = (int) getResources().getDimension(R.dimen.alert_dialog_side_margin);
        outerLayoutPopup.setPadding(padding, (int) getResources().getDimension(R.dimen.alert_dialog_side_margin),
                padding, outerLayoutPopup.getPaddingBottom());
        field.setError(null, hasRadioButton);

        // Multi-section sheets get no Add & New button, because adding there leaves the sheet for
        // the child form.
        boolean isMultiSec = mSheet.getSheetMultiSecID() != null && Integer.parseInt(mSheet.getSheetMultiSecID()) > 0;
        setupBarcodeForEdit(field);

        builder.setView(outerLayoutPopup);

        builder.setPositiveButton(getString(R.string.add), null);
        if (!isMultiSec) {
            builder.setNeutralButton(getString(R.string.add_and_new), null);
        }
        builder.setNegativeButton(R.string._cancel, null);

        if (field.getFieldView() instanceof EditText) {
            field.getFieldView().requestFocus();
        }

        field.getFieldView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

        // Button listeners are attached after show, since getButton returns the buttons only once
        // the dialog exists. Setting them directly also keeps the dialog open when validation
        // fails.
        dialog = builder.show();

        Window window = dialog.getWindow();
        // Clearing these flags lets the EditText inside the dialog take focus and raise the
        // keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        boolean finalHasRadioButton = hasRadioButton;
        CanvasSheetActivity thisActivity = this;
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (field.getFieldValue().trim().length() == 0) {
                    field.setError(getString(R.string.list_value_needed), finalHasRadioButton);
                } else {
                    String errorMessage = field.isFieldValid();
                    field.setError(errorMessage, finalHasRadioButton);

                    if (TextUtils.isEmpty(errorMessage)) {
                        UIHelper.hideKeyboard(thisActivity, field.m_vField, dialog);
                        processAdd();
                        dialog.dismiss();
                    }
                }
            }
        });
        if (!isMultiSec) {
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (field.getFieldValue().trim().length() == 0) {
                        field.setError(getString(R.string.list_value_needed), finalHasRadioButton);
                    } else {
                        String errorMessage = field.isFieldValid();
                        field.setError(errorMessage, finalHasRadioButton);
                        if (TextUtils.isEmpty(errorMessage)) {
                            processAdd();
                            if (!field.getEntry().getBarcodeEnabled())
                                field.setFieldValue("");
                            else {
                                // Barcode fields clear only their response value; other fields
                                // clear their displayed value.
                                field.getResponseData().setValue("");
                            }
                        }
                    }
                }
            });
        }
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIHelper.hideKeyboard(thisActivity, field.m_vField, dialog);
                dialog.dismiss();
            }
        });
    }

    /**
     * For barcode fields, a long press on the capture button swaps in an editable text box with
     * the cursor at the end and the keyboard up. A long press on the box swaps back and resets it
     * to the field value. The button starts visible, showing the capture prompt in black when
     * empty and green text otherwise.
     */
    protected void setupBarcodeForEdit(CanvasField field) {
        if (field.getEntry().getBarcodeEnabled()) {
            View.OnLongClickListener longClick = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final EditText barcodeText = field.outerLayout.findViewById(R.id.barcodeText);
                    barcodeText.setVisibility(View.VISIBLE);
                    barcodeText.requestFocus();
                    Selection.setSelection(barcodeText.getText(), barcodeText.getText().toString().length());

                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(barcodeText, InputMethodManager.SHOW_IMPLICIT);
                    field.getFieldView().setVisibility(View.GONE);
                    return true;
                }
            };
            field.getFieldView().setOnLongClickListener(longClick);

            View.OnLongClickListener revertClick = new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    final EditText barcodeText = field.outerLayout.findViewById(R.id.barcodeText);
                    barcodeText.setText(field.getFieldValue());
                    barcodeText.setVisibility(View.GONE);
                    field.getFieldView().setVisibility(View.VISIBLE);
                    return true;
                }
            };

            final EditText barcodeText = field.outerLayout.findViewById(R.id.barcodeText);
            barcodeText.setText(field.getFieldValue());

            barcodeText.setOnLongClickListener(revertClick);

            barcodeText.setText(field.getFieldValue());
            barcodeText.setVisibility(View.GONE);
            field.getFieldView().setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(field.getFieldValue())) {
                ((Button) field.m_vField).setText(getResources().getString(R.string.barcode_capture));
                ((Button) field.m_vField).setTextColor(getResources().getColor(R.color.black));
            } else {
                ((Button) field.m_vField).setTextColor(getResources().getColor(R.color.secondaryGreenColor));
            }

        }
    }

    /**
     * Losing focus reformats the value as currency. Gaining focus replaces it with the parsed
     * number in the default locale, with grouping off, and selects it, so 1234.5 appears as
     * "1234.5" rather than "1,234.5".
     */
    public void currencyFieldFocusChanged(View view, CanvasField field, boolean hasFocus) {
        if (!hasFocus) {
            field.SetCurrencyFieldv2();
        } else {
            // getting focus: show the plain number, without grouping, so the user can edit it.
            EditText fieldView = (EditText) view;
            String valueString = fieldView.getText().toString();
            if (valueString.trim().length() > 0) {
                double fireDouble = CanvasField.getCurrencyDouble(valueString);

                NumberFormat formatInstance = NumberFormat.getInstance();
                formatInstance.setGroupingUsed(false);
                fieldView.setText(formatInstance.format(fireDouble));
                ((EditText) field.m_vField).selectAll();
            }
        }
    }

    /**
     * Adds the first field's value as a new row; nothing happens on read-only sheets. Empty or
     * invalid values show a message and stop. Afterwards a barcode key button is reset and the
     * grid is scrolled.
     */
    public void processAdd() {
        if (!canEditSheet) {
            return;
        }

        if (mFields.size() > 0) {
            CanvasField theField = mFields.elementAt(0);
            String entryValue = theField.getFieldValue().trim();

            int existingRowIndex = 0;
            boolean foundInList = false;

            if (entryValue.length() == 0) {
                EvriBexDialogHelper.showMessage(this, getString(R.string.add_to_list_error), getString(R.string.list_value_needed), getString(R.string.ok), null);
                return;
            }

            String errorMsg = theField.isFieldValid();
            if (errorMsg != null) {
                showErrorPopup(theField, errorMsg);
                return;
            }

            boolean isMultiSec = mSheet.getSheetMultiSecID() != null && Integer.parseInt(mSheet.getSheetMultiSecID()) > 0;

            // When duplicates are not allowed, the value is compared exactly (case-sensitive) with
            // the existing key rows under the current stack key, counting the rows before the
            // match. Example: rows A, B and C with value B give existingRowIndex 1.
            if (!mSheet.getAllowDuplicates()) {
                Vector<ResponseData> itemsOfEntry = getResponse().getResponsesForEntry(Long.parseLong(keyField.getEntry().getEntryID()), AppEnvironment.getInstance().getCurrentStackItem().getKeyID());
                for (ResponseData existingData : itemsOfEntry) {
                    if (!existingData.getValue().equals(entryValue)) {
                        existingRowIndex++;
                        continue;
                    }

                    foundInList = true;
                    break;
                }
            }

            // A duplicate either opens its row in the child form or just clears the key control;
            // only a new value refreshes the list.
            if (foundInList) {
                if (isMultiSec) {
                    launchMultiSection(existingRowIndex);
                } else {
                    resetControl();
                }
            } else {
                if (isMultiSec) {
                    // A new multi-section row is handed to the child form; launchMultiSection has
                    // already called finish.
                    launchMultiSection(-1);
                    finish();
                }
                else {
                    addToList(theField.getFieldValue());
                }

                refreshList();

            }
        }

        // A barcode key gets its capture prompt back in black, and its hidden text box is emptied
        // for the next scan.
        if (keyField.getEntry().getBarcodeEnabled()) {
            ((Button) keyField.m_vField).setText(getResources().getString(R.string.barcode_capture));
            ((Button) keyField.m_vField).setTextColor(getResources().getColor(R.color.black));
            ((EditText) keyField.outerLayout.findViewById(R.id.barcodeText)).setText("");
        }
        // Runs for every add that passed validation, duplicates included.
        fixedHeadersView.scrollTo(0, 100);
    }

    /**
     * Hides the add button on read-only sheets. A value-list key that forbids duplicates and Other
     * shows it only if some option has a non-empty value; every other key shows it.
     */
    protected void checkAddButtonVisibility() {

        FloatingActionButton fab = findViewById(R.id.fab);
        if (fab == null) {
            return;
        }

        if (!canEditSheet) {
            fab.hide();
            return;

        }

        // Otherwise we need to check a few more special cases.
        if (keyField.getEntry().getEntryType() == Entry.Type.VALUE_LIST &&
                !mSheet.getAllowDuplicates() && !keyField.getEntry().isAllowOther()) {
            ArrayList<IndexedDataValue> list = keyField.getValueListValues();
            for (IndexedDataValue currentValue : list) {
                if (currentValue != null) {
                    String value = currentValue.getValue();
                    if (!TextUtils.isEmpty(value)) {
                        fab.show();
                        return;
                    }
                }
            }
            fab.hide();
        }
        else {
            fab.show();
        }
    }

    /**
     * Clears the key field's text after a duplicate add, only for text, integer, decimal and email
     * keys shown as an EditText.
     */
    @SuppressLint("SwitchIntDef")
    public void resetControl() {
        Logger.logDebug("resetControl", TAG_NAME);

        switch (keyField.getEntry().getEntryType()) {
            case Entry.Type.TEXT:
            case Entry.Type.INTEGER:
            case Entry.Type.DECIMAL:
            case Entry.Type.EMAIL_ADDRESS:
                if (keyField.getFieldView() instanceof EditText) {
                    keyField.setFieldValue("");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Matches IDs case-insensitively and returns the first matching field, or null.
     */
    public CanvasField findFieldForEntryID(String entryID) {
        for (CanvasField field : this.mFields) {
            if (field.getEntry().getEntryID().equalsIgnoreCase(entryID)) {
                return field;
            }
        }

        return null;
    }

    abstract void refreshList();

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Saves on every pause, including just before another activity opens from this sheet.
     */
    @Override
    public void onPause() {
        Logger.logDebug("onPause", TAG_NAME);

        super.onPause();
        saveSheet();
    }

    /**
     * Subclass cleanup runs first. Then the tracked dialog is dismissed, and the save task's
     * progress dialog reference is cleared so its onPostExecute skips dismissing it.
     */
    @Override
    public void onDestroy() {
        Logger.logDebug("onDestroy", TAG_NAME);

        this.myOnDestroy();

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        if (saveTask != null)
            saveTask.dia = null;
        saveTask = null;
        super.onDestroy();
    }

    /**
     * Only Back is handled; other keys return false without calling the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return handleBackPress(false);
        }
        return false;
    }

    /**
     * Back steps, in order: clear a list selection; close an open drawer; when asked, open the
     * drawer (a display sheet must pass a quiet validation first); then type-specific steps and
     * prevSheet. Returning true marks the key as handled.
     */
    public boolean handleBackPress(boolean openDrawer) {
        if (backWithListItemsSelected()) {
            return true;
        }

        if (mDrawerLayout != null) {
            // Close drawer if it's open
            if (!drawerClosed) {
                mDrawerLayout.closeDrawers();
                return true;
            } else if (openDrawer) {
                if (this instanceof DisplaySheetActivity) {
                    if (!((DisplaySheetActivity) this).validateSheet(false)) {
                        return true;
                    }
                }
                mDrawerLayout.openDrawer(Gravity.LEFT);
                return true;
            }
        }

        Logger.logDebug("onBackPressed", TAG_NAME);

        String className = getClass().getSimpleName();
        // Types are matched by exact simple class name, so a subclass with another name takes
        // neither branch.
        if (className.equalsIgnoreCase(SubmissionCompletionActivity.class.getSimpleName())) {
            ((SubmissionCompletionActivity) this).setEmailRecipients();
        }
        else if (className.equalsIgnoreCase(DisplaySheetActivity.class.getSimpleName())) {
            // A display sheet in a form with the menu on, outside a list, stays open when
            // validation fails.
            if (this.getResponse().getForm().getShowMenu() == 1 && !AppEnvironment.getInstance().getInsideList() && !((DisplaySheetActivity) this).validateSheet()) {
                return false;
            }
        }
        prevSheet();
        return true;
    }

    /**
     * While rows are selected, Back only clears the selection.
     */
    protected boolean backWithListItemsSelected() {
        if (itemsSelected) {
            clearAllSelected();
            return true;
        }
        return false;
    }

    /**
     * The first sheet asks before leaving the form; any other sheet must save successfully before
     * returning PREV_SHEET.
     */
    public void prevSheet() {
        Logger.logDebug("prevSheet", TAG_NAME);

        if (isFirstSheet) {
            EvriBexDialogHelper.displayBackMessage(this, this);
        } else {
            if (!saveSheet()) {
                return;
            }
            setResultWithExtras(CanvasConstants.Result.PREV_SHEET);
            finish();
        }
    }

    public void closeSheet() {
        this.closeSheet(-1);
    }

    /**
     * Subclass updates run first. Any value above -1, including 0, returns SPECIFIC_SHEET with the
     * sheet ID, and -1 returns NEXT_SHEET.
     */
    public void closeSheet(int closeToSheetNumber_AfterCloseDrawer) {
        ensureUpdatesOnSheetClose();

        /* Handle navigation logic. */
        if (closeToSheetNumber_AfterCloseDrawer > -1) {
            Intent retIntent = new Intent();
            retIntent.putExtra("sheetID", closeToSheetNumber_AfterCloseDrawer);

            setResultWithExtras(CanvasConstants.Result.SPECIFIC_SHEET, retIntent);
            finish();
        } else {
            setResultWithExtras(CanvasConstants.Result.NEXT_SHEET);
            finish();
        }
    }

    public void setResultWithExtras(int returnCode) {
        setResultWithExtras(returnCode, null);
    }

    /**
     * Every result set here carries the sheet's editability under CandEditSheet; an empty intent
     * is created when none is given.
     */
    public void setResultWithExtras(int returnCode, Intent retIntent) {
        if (retIntent == null) {
            retIntent = new Intent();
        }
        retIntent.putExtra("CandEditSheet", canEditSheet);
        setResult(returnCode, retIntent);
    }

    public void recordListItemDeleteMetric() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Prepopulated", (mSheet.getStyle() == Sheet.Sheet_STYLE_Grid_Populate) ? "YES" : "NO");
        CanvasMetrics.sendEventWithParameters("List_ItemDelete", params);
    }

    /**
     * Callback passed to the delete, cancel and back prompts. Inside a list it records a row
     * delete and returns DETAIL_DELETE; otherwise it records the cancel and returns
     * RESULT_CANCELED. The button index is not examined.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (env.getInsideList()) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("Prepopulated", (mSheet.getStyle() == Sheet.Sheet_STYLE_Grid_Populate) ? "YES" : "NO");
            CanvasMetrics.sendEventWithParameters("List_ItemDelete", params);

            this.setResultWithExtras(CanvasConstants.Result.DETAIL_DELETE, new Intent());
        } else {
            CanvasMetrics.sendEventWithParameters("Submission_Cancel", CanvasUtils.createAndGetSubmissionParams());
            this.setResultWithExtras(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Simple sheets with a pending photo save first and keep the photo path and indexes, while
     * list sheets keep the typed key value. Row and field indexes are written again whenever the
     * row is 0 or more. The key, the overlay flag and the environment are saved in every case.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.logDebug("onSaveInstanceState", TAG_NAME);

        super.onSaveInstanceState(outState);

        if (this.getSheetType() == SHEET.SIMPLE) {
            if (imageFileName != null) {
                saveSheet();
                outState.putString("ImageFileName", imageFileName);
                outState.putInt("LastImageIndex", currentFieldIndex);
                outState.putInt("LastRowIndex", currentRowIndex);
            }
        } else if (this.getSheetType() == SHEET.LIST) {
            String entryValue = keyField.getFieldValue();
            outState.putString("CurrentFieldValue", entryValue);
        }

        if (currentRowIndex >= 0) {
            outState.putInt("LastImageIndex", currentFieldIndex);
            outState.putInt("LastRowIndex", currentRowIndex);
        }
        outState.putLong("keyID", this._keyID);
        outState.putBoolean("clickedOverlay", clickedReadOnlyOverlay);
        AppEnvironment.saveEnvironment(outState);
    }

    public void updateFieldError(final CanvasField changedField) {
        Entry entry = changedField.getEntry();
        boolean hasRadioButton = entry.isValueListCheckboxes() || entry.isValueListRadioButton();
        changedField.updateError(hasRadioButton);
    }

    /**
     * Refreshes every other field that has reference data and is not an image-type entry. Its
     * reference data is re-derived, value and index are copied back, and value lists are replaced
     * only when their options changed. changedField may be null, in which case no field is
     * excluded.
     */
    public void updateDependents(final CanvasField changedField) {
        isUpdatingRefData = true;
        for (CanvasField cf : mFields) {
            if (changedField != cf &&
                    cf.getEntry().getListID() != 0 &&
                    cf.getEntry().getEntryType() != Entry.Type.DRAWING &&
                    cf.getEntry().getEntryType() != Entry.Type.PICTURE_CAPTURE &&
                    cf.getEntry().getEntryType() != Entry.Type.SIGNATURE_CAPTURE &&
                    cf.getEntry().getEntryType() != Entry.Type.STATIC_IMAGE) {
                cf.update();
                ReferenceDataUtil.updateReferenceData(getResponse(), cf.getResponseData());
                cf.setFieldValue(cf.getResponseData().getValue());
                cf.setFieldIndex(cf.getResponseData().getIndex());

                // value list child field: replace the values only when they changed
                if (cf.getEntry().getEntryType() == Entry.Type.VALUE_LIST) {
                    ArrayList<IndexedDataValue> vList = ReferenceDataUtil.getValueListValues(getResponse(), cf.getResponseData(), mFields, true);
                    // The lists count as different when the old one is missing, the sizes differ,
                    // or any position has a different index or a case-insensitively different
                    // value. Example: old [1:"A"] and new [1:"a"] count as unchanged.
                    boolean update = cf.getValueListValues() == null || vList.size() != cf.getValueListValues().size();

                    if (!update)
                        for (int counter = 0; counter < vList.size(); counter++) {
                            IndexedDataValue newList = vList.get(counter);
                            IndexedDataValue oldList = cf.getValueListValues().get(counter);
                            if (!(newList.getIndex() == oldList.getIndex() &&
                                    newList.getValue().equalsIgnoreCase(oldList.getValue()))) {
                                update = true;
                                break;
                            }
                        }

                    if (update)
                        cf.setValueListValues(vList);
                }
            }
        }
        isUpdatingRefData = false;
        updateVisiblity();
        updateMirrorFields();
    }

    /**
     * Only display sheets have this focus-change callback; other sheet types do nothing here.
     */
    public void triggerFocusChangeCBIfDisplaySheet() {
        if (this instanceof DisplaySheetActivity)
            ((DisplaySheetActivity) this).triggerFocusChangeCB();
    }

    /**
     * Only simple sheets run this. Visibility is computed before and after the calculations, so a
     * field shown or hidden by a calculated value is corrected in the same call. Both passes are
     * skipped while reference data is updating.
     */
    public void updateVisiblity() {
        if (this.getSheetType() == SHEET.SIMPLE) {
            if (!this.isUpdatingRefData) {
                VisibilityController.updateCanvasFieldVisiblity(getResponse(), mFields);
            }
            this.updateCalculations();
            if (!this.isUpdatingRefData) {
                VisibilityController.updateCanvasFieldVisiblity(getResponse(), mFields);
            }

            for (CanvasField curField : this.mFields) {
                if (curField.getEntry().getEntryGroup().getEntryType() == EntryGroup.EntryType.ADDRESS_ADDRESS1) {
                    View outerLayout = curField.outerLayout;
                    ImageButton navigationButt = outerLayout.findViewById(R.id.navigationButt);
                    if (navigationButt != null) {
                        String value = ((EditText) curField.m_vField).getText().toString();
                        boolean enableButton = !CanvasUtils.isEmpty(value) && value.trim().length() > 1;
                        navigationButt.setEnabled(enableButton);
                        navigationButt.setColorFilter(getResources().getColor(enableButton ? R.color.colorPrimary : R.color.grey_500));
                    }
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateVisiblity();
        updateMirrorFields();
    }

    /**
     * Records the requested ID for later removeDialog calls. ID 6 yields the GPS progress dialog;
     * ID 7 starts a ProgressThread that reports to handler, then falls through to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Logger.logDebug("onCreateDialg called", TAG_NAME);
        m_iCurrentProgressDialog = id;

        switch (id) {
            case 6: {
                return getGPSDialog();
            }
            case 7: {
                ProgressThread progressThread = new ProgressThread(id, handler, new Bundle());
                progressThread.start();
                return super.onCreateDialog(id);
            }
        }
        return super.onCreateDialog(id);
    }

    /**
     * Looks up the media DATA column for the URI; when the query returns no cursor or no row, the
     * URI's own path is used.
     */
    public static String getPath(Context context, Uri uri) {
        String result = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                result = cursor.getString(column_index);
            }
            cursor.close();
        }
        if (result == null) {
            result = uri.getPath();
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        return m_gDetector.onTouchEvent(event);
    }

    /**
     * The gesture detector sees every event before the views. An event is swallowed only when the
     * detector reports it handled, which with these listener methods happens only for an accepted
     * fling.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event){
        boolean handled = m_gDetector.onTouchEvent(event);
        if(handled){
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {}

    /**
     * Example: a swipe from x 600 to x 300 with a 40-pixel vertical drift and velocity -900 passes
     * both limits and moves to the next sheet. The same swipe rightwards triggers back handling
     * without opening the drawer.
     */
    @Override
    public boolean onFling(MotionEvent startEvent, MotionEvent endEvent, float velocityX, float velocityY) {

        if (startEvent == null || endEvent == null)
            return false;

        // Nothing to do if mDrawerLayout is open.
        if ((mDrawerLayout != null && !drawerClosed) || getSheetType() == SHEET.GRID) {
            return false;
        }

        // Swipes are ignored when any field has a slider or rating.
        if (hasSliderOrRating) {
            return false;
        }

        // Mostly vertical gestures, or ones drifting more than SWIPE_MAX_OFF_PATH vertically, are
        // not treated as swipes.
        if (Math.abs(startEvent.getY() - endEvent.getY()) > Math.abs(startEvent.getX() - endEvent.getX()) || Math.abs(startEvent.getY() - endEvent.getY()) > SWIPE_MAX_OFF_PATH) {
            return false;
        }
        if (startEvent.getX() - endEvent.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            // The completion sheet has no next sheet, so a left swipe there is not consumed.
            if(this instanceof SubmissionCompletionActivity){
                return false;
            }else{
                nextSheet();
            }

            return true;
        } else if (endEvent.getX() - startEvent.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            handleBackPress(false);
            return true;
        }
        return false;
    }

    /**
     * Stores the remember and recall values before the name result is processed.
     */
    public void passOnSaveEvent(final int resultCode, final Intent data) {
        // save remember/recall values
        saveRecallValues();
        onDisplayNameResponse(resultCode, data);
    }

    /**
     * Entries flagged AUTO_REMEMBER in their receipt label are remembered and persisted at once.
     * Displayed recall-type fields with a value update the in-memory last-values table, which this
     * method does not persist.
     */
    public void saveRecallValues() {
        for (int counter = 0; counter < mFields.size(); counter++) {
            CanvasField curField = mFields.elementAt(counter);
            if (curField.getEntry().getReceiptLabel().contains("AUTO_REMEMBER")) {
                //save remember
                env.getRemembers().put(curField.getEntry().getRememberLabel(), curField.getFieldValue());
                env.saveRemembers();
            }

            if (Entry.isRecallType(curField.getEntry(), null) && curField.getResponseData().getDisplayed()
                    && curField.getFieldValue().length() > 0) {
                env.getLastValues().put(curField.getEntry().getRememberLabel(), curField.getFieldValue());
            }
        }
    }

    /**
     * Only RESULT_OK is acted on: the name and return location are forwarded to the caller as
     * SAVE_FORM, and the sheet closes.
     */
    public void onDisplayNameResponse(final int resultCode, final Intent data) {
        if (resultCode == RESULT_OK) {
            String responseName = data.getExtras().getString("ResponseName");
            int saveReturnCode = data.getExtras().getInt("SaveReturnLocation");
            Intent intent = new Intent(this, FormManagerActivity.class);
            intent.putExtra("ResponseName", responseName);
            intent.putExtra("SaveReturnLocation", saveReturnCode);
            setResultWithExtras(CanvasConstants.Result.SAVE_FORM, intent);
            finish();
        }
    }

    /**
     * Saves the response in the background and then closes the sheet towards the given sheet.
     */
    class SaveResponseTask extends AsyncTask<Void, Void, Void> {
        /**
         * Created on the UI thread by the constructor and shown by launchSaveTask or
         * initSaveTaskWaitingForGPS. onDestroy clears it, so a late onPostExecute does not dismiss
         * a dialog of a destroyed activity.
         */
        private ProgressDialog dia;
        /**
         * Sheet to close toward after saving; 0 means stay on this sheet.
         */
        int nextID = 0;

        SaveResponseTask(int saveAndClose_closeDrawerID) {
            nextID = saveAndClose_closeDrawerID;
            dia = new ProgressDialog(CanvasSheetActivity.this);
        }

        /**
         * Writes the autosave file off the UI thread.
         */
        protected Void doInBackground(Void... vals) {
            getResponse().saveAutoSaveFile();

            return null;
        }

        protected void onPostExecute(Void vals) {
            if (dia != null && dia.isShowing()) {
                dia.dismiss();
            }

            dia = null;
            // Example: nextID 1 returns SPECIFIC_SHEET for sheet 1, while -1 returns NEXT_SHEET.
            if (nextID != 0) {

                closeSheet(nextID);
            }
        }
    }

    /**
     * Same steps as SaveResponseTask: write the autosave file in the background, then close toward
     * nextID when it is non-zero.
     */
    class SaveResponseToCloudTask extends AsyncTask<Void, Void, Void> {
        int nextID = 0;
        private ProgressDialog dia;

        SaveResponseToCloudTask(int saveAndClose_closeDrawerID) {
            nextID = saveAndClose_closeDrawerID;
            dia = new ProgressDialog(CanvasSheetActivity.this);

        }

        protected Void doInBackground(Void... vals) {
            getResponse().saveAutoSaveFile();
            return null;
        }

        protected void onPostExecute(Void vals) {
            if (dia != null && dia.isShowing())
                dia.dismiss();

            dia = null;

            if (nextID != 0) {
                closeSheet(nextID);
            }
        }
    }

    /**
     * Shows the saving dialog and runs the save on the thread pool; when it finishes, the sheet
     * closes toward nextID.
     */
    public void launchSaveTask(int nextID) {
        saveTask = new SaveResponseTask(nextID);
        saveTask.dia.setMessage(getString(R.string.saving));
        saveTask.dia.show();
        saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null, (Void) null);
    }

    /**
     * Builds a SaveResponseTask only for its non-cancelable saving dialog; the task itself is not
     * executed. The runnable first checks after 3 seconds, then again every second while the GPS
     * service runs.
     */
    public void initSaveTaskWaitingForGPS(){
        saveTask = new SaveResponseTask(-1);
        saveTask.dia.setMessage(getString(R.string.saving));
        saveTask.dia.setCancelable(false);
        saveTask.dia.show();

        final Handler handler = new Handler();

        // poll until the GPS service has stopped, then finish the pending action
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Once the service stops, a finish-button tap closes the sheet, and a pending Save
                // & Close dismisses the dialog and saves with the stored name. Both flags are then
                // cleared.
                if (!isMyServiceRunning(GPSService.class, CanvasSheetActivity.this)) {
                    if (clickedFinishButton){
                        closeSheet();
                    }else{
                        if (waitingOnGPSToSaveAndClose) {
                            if (saveTask != null && saveTask.dia != null && saveTask.dia.isShowing()) {
                                saveTask.dia.dismiss();
                            }
                            saveAndClose(saveAndCloseName, null);
                        }
                    }
                    clickedFinishButton = false;
                    waitingOnGPSToSaveAndClose = false;
                } else {
                    handler.postDelayed(this, 1000);
                }
            }
        }, 3000);

    }

    /**
     * Locks orientation while the popup is up and unlocks it on reject or cancel. The note is
     * limited to 255 characters over 4 lines. Builder buttons dismiss the dialog on click, so an
     * empty note only shows a message, and the user must reopen the popup.
     */
    private void launchRejectPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View rootView = getLayoutInflater().inflate(R.layout.workflow_rejection, null);

        TextView label = (TextView) rootView.findViewById(R.id.label);
        label.setText(R.string.rejection_note_label);
        EvriBexTextStyles.applyTextStyleLabel(label);

        TextView error = (TextView) rootView.findViewById(R.id.error);
        error.setVisibility(View.GONE);

        final EditText editTextView = rootView.findViewById(R.id.field);
        editTextView.setLines(4);
        editTextView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});

        builder.setView(rootView);
        builder.setTitle(getString(R.string.reject_handoff));
        final DialogInterface.OnClickListener rejectAction = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlertDialog alertDialog = (AlertDialog) dialog;
                EditText editText = alertDialog.findViewById(R.id.field);
                final String text = editText.getText().toString();
                if (TextUtils.isEmpty(text.trim())) {
                    EvriBexDialogHelper.showMessage(CanvasSheetActivity.this, getString(R.string.rejection_note_required), getString(R.string.rejection_note_required_message), getString(R.string.ok), null);
                } else {
                    rejectWorkFlowTask = new RejectWorkFlowTask(text);
                    rejectWorkFlowTask.loadingDia.show();
                    rejectWorkFlowTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null, (Void) null);
                    CanvasSheetActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            }
        };

        final DialogInterface.OnClickListener cancelCallback = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CanvasSheetActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        };

        builder.setNegativeButton(R.string._cancel, cancelCallback);
        builder.setPositiveButton(R.string.reject, rejectAction);
        dialog = builder.create();
        dialog.show();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    /**
     * Marks the handoff rejected with the note off the UI thread, then returns REJECT and closes
     * the sheet.
     */
    class RejectWorkFlowTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog loadingDia;
        final String rejectionMsg;

        RejectWorkFlowTask(String rejectMsg) {
            loadingDia = new ProgressDialog(CanvasSheetActivity.this);
            loadingDia.setMessage(getString(R.string.rejecting));
            rejectionMsg = rejectMsg;
        }

        protected Void doInBackground(Void... nuts) {
            // Form data is reset before the note and the rejected flag are stored on the response.
            AppEnvironment.getInstance().resetFormData();
            getResponse().setRejectionNote(rejectionMsg);
            getResponse().setHandOffRejected(true);
            return null;
        }

        protected void onPostExecute(Void nuts) {
            if (loadingDia != null && loadingDia.isShowing()) loadingDia.dismiss();
            setResult(CanvasConstants.Result.REJECT);
            finish();
        }
    }

    /**
     * Only the first grant result is checked. A denial does nothing, apart from re-enabling grid
     * clicks at the end. Location resumes the last tapped GPS field, camera reopens the grid cell
     * popup or launches the photo intent for the saved image field, and barcode relaunches the
     * scan for the stored entry ID.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        CanvasMetrics.sendPermissionRequestMetric(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == CanvasConstants.PermissionRequest.LOCATION) {
                handleGPSFieldClick();
            } else if (requestCode == CanvasConstants.Activity.CAMERA) {
                if (this instanceof DisplayGridSheetActivity) {
                    AppEnvironment.getInstance().popFromStack();
                    ((DisplayGridSheetActivity) this).displayFieldPopUp(currentFieldIndex, currentRowIndex);
                } else if (this instanceof DisplaySheetActivity) {
                    imageFileName = PhotoIntentHelper.launchImageIntent(this, mImageCaptureFields.get(currentFieldIndex).getEntry());
                }
            } else if (requestCode == CanvasConstants.Activity.BARCODE) {
                String value = "";
                boolean readOnly = false;
                for (CanvasField field : mFields) {
                    if (field.getEntry().getEntryID().equalsIgnoreCase(m_strBarcodeEntryID)) {
                        value = field.getResponseData().getValue();
                        readOnly = field.getEntry().getReadOnly();
                        break;
                    }
                }
                launchBarcodeActivity(value, readOnly);
            }
        }
        allowGridClick(true);
    }

    /**
     * The permission is requested only when it is missing and has not been requested before
     * according to AppConfiguration; otherwise capture proceeds directly.
     */
    public void onClickGPSCapture(CanvasField field) {

        this.lastGPSFieldClicked = field;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && !AppConfiguration.getAccessRequested().contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, CanvasConstants.PermissionRequest.LOCATION);
        }
        else {
            handleGPSFieldClick(field);
        }
    }

    public void handleGPSFieldClick()
    {
        this.handleGPSFieldClick(this.lastGPSFieldClicked);
    }
    /**
     * The field must be a GpsFieldView. A captured location opens the map; otherwise a capture
     * starts unless one is already running. A failed start or an exception marks the field
     * "Location Not Found", and grid clicks are re-enabled unless the method returned early.
     */
    public void handleGPSFieldClick(CanvasField field) {
        if (field == null)
            return;

        GpsFieldView gpsfieldview = (GpsFieldView) field;

        GpsFieldView.GPSState gpsState = gpsfieldview.getState();
        if (gpsState == GpsFieldView.GPSState.CAPTURED) {

            Intent intent = new Intent(this, MapsActivity.class);
            intent.putExtra(MapsActivity.FIELD, field.getEntry().getEntryLabel());
            intent.putExtra(MapsActivity.COORD, ((Button) field.getFieldView()).getText().toString());
            intent.putExtra(MapsActivity.ENTRY, field.getEntry().getEntryID());
            startActivityForResult(intent, CanvasConstants.Activity.MAPS);

        } else {
            Logger.logDebug(String.format(Locale.US, "GPS button click for thread: %d", Thread.currentThread().getId()), TAG_NAME);
            if (currentLocationTools != null)
                return;

            currentLocationTools = new CanvasLocationTools();
            FieldLocationResult fieldLocationResult = new FieldLocationResult(field, this);
            // Shows the capture progress dialog through onCreateDialog with ID 6.
            showDialog(6);

            try {
                if (this instanceof DisplaySheetActivity) {
                    // Display sheets lock the orientation during capture; the exception path
                    // unlocks it.
                    UIHelper.lockScreenOrientation(this);
                }

                Entry oldEntry = field.getEntry();

                boolean gotLocation = currentLocationTools.getLocation(this, fieldLocationResult, oldEntry.getGpsAccuracy(), oldEntry.getGpsTimeout());
                if (!gotLocation) {
                    // display an alert dialog


                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.gps_error))
                            .setMessage(getString(R.string.gps_error_location_not_found))
                            .setCancelable(false)
                            .setPositiveButton("OK", null);
                    AlertDialog alert = builder.create();
                    alert.show();
                    // The dialog and the capture state are cleared only when a progress dialog is
                    // recorded.
                    if (m_oCurrentDialog != null) {
                        Logger.logDebug(String.format(Locale.US, "No location providers found - removing dialog: %s : Current Progress Dialog %d", m_oCurrentDialog.toString(), m_iCurrentProgressDialog), TAG_NAME);
                        removeDialog(m_iCurrentProgressDialog);
                        m_oCurrentDialog = null;
                        currentLocationTools = null;
                    }
                    field.setCurrentValue("Location Not Found");
                    ((GpsFieldView) field).setState("Location Not Found");
                }
            }
            catch (Exception e) {
                Logger.logVerbose(e.getMessage(), TAG_NAME);
                Logger.logVerbose(Log.getStackTraceString(e), TAG_NAME);
                if (m_oCurrentDialog != null) {
                    Logger.logDebug(("Location callback called - removing dialog: " + m_oCurrentDialog.toString() + ": Current Progress Dialog " + m_iCurrentProgressDialog), TAG_NAME);
                    removeDialog(m_iCurrentProgressDialog);
                    m_oCurrentDialog = null;
                    currentLocationTools = null;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    field.setCurrentValue("Location Not Found");
                    gpsfieldview.setState("Location Not Found");
                }
            }
        }
        allowGridClick(true);
    }

    /**
     * The US locale fixes the decimal point, and %f prints six decimals, as in
     * "Lat:51.500000,Lon:-0.120000,...". A null location throws IllegalArgumentException.
     */
    public static String locationToText(Location location) {
        if (location == null) {
            throw new IllegalArgumentException();
        }
        return String.format(Locale.US, "Lat:%f,Lon:%f,Acc:%f,Alt:%f,Bear:%f,Speed:%f,Time:%d",
                location.getLatitude(), location.getLongitude(),
                location.getAccuracy(), location.getAltitude(),
                location.getBearing(), location.getSpeed(), location.getTime());
    }

    /**
     * Callback for one capture. It classifies the location and updates either the target field
     * (display sheet) or the grid cell (grid sheet). It then refreshes the field's error on the
     * main looper, removes the progress dialog and clears currentLocationTools.
     */
    public class FieldLocationResult extends CanvasLocationTools.CanvasLocationResult {
        private CanvasField updateTarget;
        private Context fieldContext;

        public FieldLocationResult(CanvasField targetField, Context context) {
            updateTarget = targetField;
            fieldContext = context;
        }

        @Override
        public void gotLocation(final Location loc) {
            Logger.logDebug("Location callback called", TAG_NAME);

            UILocationResultRunnable runnable = new UILocationResultRunnable();
            GpsFieldView.GPSState gpsFoundState;
            if (loc != null) {
                Logger.logDebug("Location callback called - non-null location", TAG_NAME);
                Logger.logDebug(loc.toString(), TAG_NAME);
                // A location is accepted when accuracy is not required or its reported accuracy is
                // strictly below the entry's limit. Example: a limit of 10 and a reading of 12
                // give INACCURATE.
                boolean validLocation = !updateTarget.getEntry().isGpsAccuracyRequired() || (loc.getAccuracy() < updateTarget.getEntry().getGpsAccuracy());
                if (validLocation) {
                    Logger.logDebug("Location callback called - location valid", TAG_NAME);
                    gpsFoundState = GpsFieldView.GPSState.CAPTURED;
                    runnable.setLocation(loc);
                }
                else {
                    Logger.logDebug("Location callback called - accuracy not met", TAG_NAME);
                    gpsFoundState = GpsFieldView.GPSState.INACCURATE;
                }
            }
            else {
                Logger.logDebug("Location callback called - null location", TAG_NAME);
                gpsFoundState = GpsFieldView.GPSState.NOT_FOUND;
            }

            runnable.setGPSState(gpsFoundState);

            if (CanvasSheetActivity.this instanceof DisplaySheetActivity) {
                // Display sheets post the update to the field's view, so it runs on that view's UI
                // thread.
                updateTarget.getFieldView().post(runnable);
            }
            else if (CanvasSheetActivity.this instanceof DisplayGridSheetActivity) {
                if (gpsFoundState == GpsFieldView.GPSState.CAPTURED)
                    updateSpecialtyField(locationToText(loc), false);
                else updateSpecialtyField(gpsFoundState.getText(), false);

                fixedHeadersView.getAdapter().notifyDataSetChanged();

                allowGridClick(true);

            }

            new Handler(fieldContext.getMainLooper()).post(new Runnable() {
                public void run() {
                    updateFieldError(updateTarget);
                }
            });

            // Prefers removing the dialog through the activity that owns it; when no dialog is
            // recorded, this activity removes the last dialog ID.
            if (m_oCurrentDialog != null) {
                Logger.logDebug("Location callback called - removing dialog: " + m_oCurrentDialog.toString() + ": Current Progress Dialog " + m_iCurrentProgressDialog, TAG_NAME);
                m_oCurrentDialog.getOwnerActivity().removeDialog(m_iCurrentProgressDialog);
            }
            else {
                Logger.logDebug("Location callback called - removing dialog even though current dialog is null", TAG_NAME);
                removeDialog(m_iCurrentProgressDialog);
            }

            currentLocationTools = null;
        }

        /**
         * Applies the result to the target field: the location text when captured, otherwise the
         * state's text.
         */
        private class UILocationResultRunnable implements Runnable {
            private GpsFieldView.GPSState gpsState;
            private Location location = null;

            public UILocationResultRunnable() { }

            @Override
            public void run() {
                GpsFieldView gpsView = (GpsFieldView) updateTarget;
                String fieldValue = this.getFieldValue();
                updateTarget.setCurrentValue(fieldValue);
                gpsView.setState(fieldValue);
            }

            public void setGPSState(GpsFieldView.GPSState state) {
                this.gpsState = state;
            }

            public void setLocation(Location loc) {
                this.location = loc;
            }

            String getFieldValue() {
                return (this.gpsState == GpsFieldView.GPSState.CAPTURED) ? locationToText(this.location) : this.gpsState.getText();
            }
        }
    }

    /**
     * Dismisses any capture dialog still showing, then creates a non-cancelable one and keeps it
     * in the static field for the callbacks.
     */
    protected Dialog getGPSDialog() {
        if (m_oCurrentDialog != null && m_oCurrentDialog.isShowing()) {
            m_oCurrentDialog.dismiss();
        }

        Logger.logDebug("Creating dialog", TAG_NAME);
        m_oCurrentDialog = new ProgressDialog(this);
        m_oCurrentDialog.setMessage(getString(R.string.capturing_location));
        m_oCurrentDialog.setCancelable(false);

        return m_oCurrentDialog;
    }

    //
    // BEGIN MIRROR FIELD REFERENCE DATA
    //

    public void updateMirrorFields() {
        // Each field pushes its response into the root form's mirror mapping, and mirror-type
        // fields then redraw from the response.
        for (CanvasField field : mFields) {
            updateMirrorFieldsForEntry(field.getResponseData());
            if (field.getEntry().getEntryType() == Entry.Type.MIRROR)
                field.updateField(getResponse());
        }
    }

    public void updateMirrorFieldsForEntry(ResponseData entryResData) {
        Logger.logDebug("updateMirrorFieldsForEntry " + entryResData.getEntry().getEntryLabel() + ": " + entryResData.getEntryValue(), TAG_NAME);
        AppEnvironment.getInstance().getRootForm().updateMirrorFieldsForEntry(entryResData);
    }

    /**
     * Redraws mirror fields from their stored entry values without pushing new data.
     */
    private void refreshMirrorFields() {
        for (CanvasField field : mFields) {
            if (field.getEntry().getEntryType() == Entry.Type.MIRROR)
                field.setFieldValue(field.getResponseData().getEntryValue());
        }
    }

    //
    // BEGIN - LIST NAVIGATION
    //

    protected void showHideListNavigation() {
        // Previous and next row buttons appear only while editing a list row whose section has one
        // sheet. The parent sheet's first-entry rows are scanned for the row whose ID equals the
        // current key. Example: with 4 rows and the current one at index 2 both show; at index 3
        // only previous shows. Hidden buttons become INVISIBLE, and visible ones keep the layout's
        // visibility.
        ImageButton nextItemBtn = (ImageButton) findViewById(R.id.btnNextItem);
        ImageButton prevItemBtn = (ImageButton) findViewById(R.id.btnPreviousItem);

        AppEnvironment env = AppEnvironment.getInstance();
        boolean insideList = env.getInsideList();
        boolean prevBtnVisible = false;
        boolean nextBtnVisible = false;
        if (insideList) {
            AppEnvironment.FormStackItem item = env.getCurrentStackItem();
            if (item.getListEdit())
                if (env.getCurrentStackItem().getForm().getSections().elementAt(env.getCurrentStackItem().getSectionIndex()).getSheets().size() == 1) {
                    item = env.getPreviousStackItem();
                    Form form = item.getForm();
                    Section section = form.getSections().elementAt(item.getSectionIndex());
                    Sheet sheet = section.getSheets().elementAt(item.getSheetIndex());
                    Entry entry = sheet.getFirstEntry();

                    Vector<ResponseData> list = getResponse().getResponsesForEntry(entry.getEntryIdAsLong(), item.getKeyID());
                    int totalRows = list.size();

                    int rowIdIndex = 0;
                    for (ResponseData rowEntity : list) {
                        if (rowEntity.getID() == AppEnvironment.getInstance().getCurrentStackItem().getKeyID()) {
                            prevBtnVisible = rowIdIndex > 0;
                            nextBtnVisible = rowIdIndex < totalRows - 1;
                            break;
                        }
                        rowIdIndex++;
                    }
                }
        }

        if (prevBtnVisible) {
            prevItemBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prevItem();
                }
            });
        } else {
            prevItemBtn.setVisibility(View.INVISIBLE);
        }
        if (nextBtnVisible) {
            nextItemBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nextItem();
                }
            });
        } else {
            nextItemBtn.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Saves (ignoring failure) and returns PREV_ITEM, so the caller opens the neighbouring row;
     * nextItem below does the same with NEXT_ITEM.
     */
    private void prevItem() {
        saveSheet();

        setResultWithExtras(CanvasConstants.Result.PREV_ITEM);
        finish();
    }

    private void nextItem() {
        saveSheet();

        setResultWithExtras(CanvasConstants.Result.NEXT_ITEM);
        finish();
    }

    /**
     * Stores allowCellClick; the pickers, permission results and GPS paths here set it back to
     * true when they finish.
     */
    public void allowGridClick(boolean allow) {
        allowCellClick = allow;
    }

    public void afterFieldChangeUpdates() {
        afterFieldChangeUpdates(null);
    }

    /**
     * updateDependents already ends with visibility and mirror passes, and calculations and
     * mirrors run again after it.
     */
    public void afterFieldChangeUpdates(final CanvasField field) {
        updateVisiblity();
        updateDependents(field);
        updateCalculations();
        updateMirrorFields();
    }

    /**
     * Runs after invalidateOptionsMenu, which the drawer open and close callbacks call.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        updateOptionsMenu(menu);
        return true;
    }

    /**
     * View PDF needs a viewable form outside a list that was saved to the cloud or handed off, or
     * for which cloud save is allowed. Cloud save must also be enabled and there must be no
     * history edit. Toolkit forms hide nearly every item.
     */
    private void updateOptionsMenu(Menu menu) {
        boolean hasEnabledHO = this.getForm().getViewable() && !env.getInsideList();
        // The handoff ID is null-checked before it is unboxed.
        boolean completedHO = getResponse().getSaveToCloudTime() > 0L || (getResponse().getHandoffId(false) != null && getResponse().getHandoffId(false) > 0);
        boolean canViewPDF = hasEnabledHO && (completedHO || AppConfiguration.getSaveToCloudAllowed());

        MenuItem viewPdfItem = menu.findItem(R.id.viewpdf);
        viewPdfItem.setVisible(canViewPDF && !getResponse().isHistoryEdit() && AppConfiguration.getSaveToCloudEnabled());

        MenuItem reassignMenuItem = menu.findItem(R.id.reassign);
        reassignMenuItem.setVisible(getForm().getAssignmentsReassignEnabled() && !env.getInsideList() && !getResponse().isHistoryEdit());

        MenuItem unassignMenuItem = menu.findItem(R.id.unassign);
        unassignMenuItem.setVisible(getForm().getAssignmentsUnassignEnabled() && !env.getInsideList() && !getResponse().isHistoryEdit());

        if (AppEnvironment.isToolkitForm(getForm())) {
            menu.findItem(R.id.save).setVisible(false);
            menu.findItem(R.id.reject).setVisible(false);
            menu.findItem(R.id.review).setVisible(false);
            menu.findItem(R.id.remember).setVisible(false);
            menu.findItem(R.id.recall).setVisible(false);
            menu.findItem(R.id.reassign).setVisible(false);
            menu.findItem(R.id.unassign).setVisible(false);
            menu.findItem(R.id.viewpdf).setVisible(false);
            menu.findItem(R.id.savedAt).setVisible(false);
            menu.findItem(R.id.delete).setVisible(false);
        }

        boolean isGridSheet = this.mSheet.getSheetType() == Sheet.Sheet_TYPE_Multiple;
        MenuItem followUpItem = menu.findItem(R.id.create_followup);
        followUpItem.setVisible(!isGridSheet && !getResponse().isHistoryEdit() && getForm().getAllowFollowUps() && FormManager.FollowUpAppExists());

        MenuItem viewFollowUpItem = menu.findItem(R.id.view_followup);
        viewFollowUpItem.setVisible(getResponse().hasFollowUps());
    }



    /**
     * Only the assignment picker's OK result is handled here; the chosen department (default
     * empty) and user ID complete the assignment.
     */
    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CanvasConstants.Activity.AVAILABLE_TASK && resultCode == RESULT_OK) {
            completeAssignment(data.getExtras().getString("DepartmentID", ""), data.getExtras().getLong("UserID"));
        }

    }

    /**
     * Sheet kinds returned by getSheetType.
     */
    public enum SHEET {SIMPLE, LIST, GRID}

    /**
     * Carries the department chosen for an unassign into the confirmation callback.
     */
    private class ConfirmCallback implements DialogInterface.OnClickListener {
        private String deptID;

        ConfirmCallback(String deptID) {
            this.deptID = deptID;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            completeAssignment(this.deptID, User.UNASSIGN_USER_ID);
        }
    }

    /**
     * Returns true, so drawing always proceeds. On the first sheet it detaches itself and opens
     * the drawer 50 ms later; on other sheets it stays attached and does nothing.
     */
    protected class ShouldShowListener implements ViewTreeObserver.OnPreDrawListener {

        @Override
        public boolean onPreDraw() {
            if (mDrawerLayout != null && isFirstSheet) {
                ViewTreeObserver vto = mDrawerLayout.getViewTreeObserver();
                if (vto != null) {
                    vto.removeOnPreDrawListener(this);
                }
                new Handler().postDelayed(openDrawerRunnable(), 50);       // short delay before opening the drawer
            }
            return true;
        }

        private Runnable openDrawerRunnable() {
            return new Runnable() {
                @Override
                public void run() {
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                }
            };
        }

    }

    /**
     * Text set in code on an unfocused field therefore never reaches barcodeTextChange.
     */
    public class BarcodeTextWatcher implements TextWatcher {

        private EditText mEditText;

        public BarcodeTextWatcher(EditText editText) {
            mEditText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {
            // only react to edits while the field has focus
            if (mEditText.hasFocus()) {
                barcodeTextChange(mEditText, s);
            }
        }
    }

    /**
     * Adapter for the table of contents list in the drawer.
     */
    public class TOCAdapter extends RecyclerView.Adapter<TOCViewHolder> {
        /**
         * Items built by createDrawerItems. The current sheet is drawn in the primary color and
         * the others in black.
         */
        public ArrayList<TOCListItem> dataList;

        public TOCAdapter(final ArrayList<TOCListItem> dataList) {
            this.dataList = dataList;
            this.notifyDataSetChanged();
        }

        @Override
        public TOCViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new TOCViewHolder(inflater, parent);
        }

        @Override
        public void onBindViewHolder(TOCViewHolder holder, int position) {
            TOCListItem sheet = dataList.get(position);
            holder.sheet = sheet;
            holder.sheetName.setText(sheet.sheetName);
            holder.sheetName.setTextColor(getResources().getColor(sheet.sheetID == mSheet.getSheetID_Long() ? R.color.colorPrimary : R.color.black));

            //Bind image
            holder.sheetIcon.setImageDrawable(sheet.sheetIcon);
            holder.sheetStatusIcon.setImageDrawable(sheet.visitedState);
        }

        public void setList(final ArrayList<TOCListItem> dataList) {
            this.dataList = dataList;
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // A null or empty list counts as no items.
            return dataList == null || dataList.isEmpty() ? 0 : dataList.size();
        }
    }

    /**
     * Holds one drawer row; the inflater's context is the activity. A tap records the target sheet
     * only when it differs from the current one, then closes the drawer, so onDrawerClosed
     * performs the jump.
     */
    private static final class TOCViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final TextView sheetName;
        public Context context;
        public TOCListItem sheet;
        public ImageView sheetIcon;
        public ImageView sheetStatusIcon;

        public TOCViewHolder(final LayoutInflater layoutInflater, final ViewGroup container) {
            super(layoutInflater.inflate(R.layout.toc_list_item, container, false));
            itemView.setOnClickListener(this);

            context = container.getContext();
            sheetStatusIcon = itemView.findViewById(R.id.sheetStatusIcon);
            sheetIcon = itemView.findViewById(R.id.sheetTypeIMG);

            sheetName = itemView.findViewById(android.R.id.text1);
        }

        @Override
        public void onClick(View v) {
            if (this.sheet.sheetID != ((CanvasSheetActivity) context).mSheet.getSheetID_Long()){
                ((CanvasSheetActivity) context).closeToSheetNumber_AfterCloseDrawer = this.sheet.sheetID;
            }
            ((CanvasSheetActivity) context).mDrawerLayout.closeDrawers();
        }
    }
}
