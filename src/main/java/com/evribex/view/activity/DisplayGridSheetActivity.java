/*
 * Shows a multi-sectional sheet either as a table with a fixed header row and key column, or as a
 * plain list when displayAsGrid is false. Each row is one key response of the sheet's first entry
 * under _keyID, and each data column is a visible entry of the first sheet of the row section
 * (gridRowSpec), looked up by that row's key response ID. A tapped cell goes through
 * displayFieldPopUp, which toggles it in place, opens an edit dialog, launches a capture or
 * drop-down activity, or drills into the row section. Results come back through onActivityResult
 * and end in updateFieldValue, which writes the response, reruns dependents, calculations,
 * visibility and mirror fields, then redraws. currentRowIndex and currentFieldIndex carry the
 * tapped cell across activity launches, and several paths push a row stack item before launching
 * and pop it when the result returns.
 */
package com.evribex.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.evribex.R;
import com.evribex.helper.CanvasFieldHelper;
import com.evribex.helper.EvriBexDialogHelper;
import com.evribex.helper.EvriBexHelper;
import com.evribex.helper.PhotoIntentHelper;
import com.evribex.helper.UIHelper;
import com.evribex.model.AppEnvironment;
import com.evribex.model.Entry;
import com.evribex.model.Form;
import com.evribex.model.MultiKeyEntry;
import com.evribex.model.Response;
import com.evribex.model.ResponseData;
import com.evribex.model.Section;
import com.evribex.model.Sheet;
import com.evribex.presenter.CanvasField;
import com.evribex.presenter.CanvasFieldFactory;
import com.evribex.presenter.ValueListInterface;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.CalculationUpdater;
import com.evribex.utils.CanvasFieldUtils;
import com.evribex.utils.CanvasMetrics;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.DateTimeUtils;
import com.evribex.utils.IndexedDataValue;
import com.evribex.utils.Logger;
import com.evribex.utils.ReferenceDataUtil;
import com.evribex.utils.ResponseManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;
import com.evribex.CanvasConstants;

/**
 * Grid or list screen for a sheet whose first entry keys a multi-section; the lint suppression
 * covers the new Integer(row) boxing used to remove selected rows by value.
 */
@SuppressLint("UseValueOf")
public class DisplayGridSheetActivity extends CanvasSheetActivity {

    // The pop-up field shown when a field is clicked
    private PopupWindow mMenuPopUp = null;

    // state holder
    private CanvasFieldFactory factory = null;

    /**
     * Entry of the sheet's first field, set in buildKeyControlField; displaySheet and
     * doGridPrePopulate read its parent entry ID, entry type and receipt label.
     */
    private Entry gridKeySpec = null;
    /**
     * Section named by the sheet's multi-section ID. Its first sheet's visible entries are the
     * grid columns, new rows get one response per entry of that sheet, and isRowValid treats null
     * as nothing to validate.
     */
    private Section gridRowSpec;

    // flag indicates that we want to show invalid rows
    private boolean showInvalidRows = false;

    /**
     * Reports GRID whenever displayAsGrid holds, otherwise LIST.
     */
    @Override
    SHEET getSheetType() {
        return displayAsGrid() ? SHEET.GRID : SHEET.LIST;
    }

    /**
     * Both conditions are needed: a grid style on a sheet that is not multi-sectional still gives
     * the list layout, where getColumnCount returns 0 and only the key column shows.
     */
    public boolean displayAsGrid() {
        return (mSheet.getStyle() != Sheet.Sheet_STYLE_Normal)
                && mSheet.isMultiSectional();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restore saved state
        if (savedInstanceState != null) {
            // The shared environment is rebuilt before anything below reads the current stack
            // item, which the ShowMenu fallback and initVars depend on.
            AppEnvironment.restoreEnvironment(savedInstanceState);
        }

        // Store the intent data
        isTOCEnabled = getIntent().getExtras().getBoolean("ShowMenu",
                AppEnvironment.getInstance().getCurrentStackItem().getForm().getShowMenu() > 0);

            // The table-of-contents layout is used when the ShowMenu extra is true; without the
            // extra, it is used when the current form's show-menu value is above 0.
            setContentView(isTOCEnabled ? R.layout.display_listsheet_with_toc
                    : R.layout.display_listsheet_fragment);

        showHideListNavigation();

        // Set up the log tag
        TAG_NAME = "actDisplayGridSheet";

        // Initialize the variables
        initVars(savedInstanceState);
        // gridRowSpec must be set before displaySheet, because prepopulated rows are built from
        // its first sheet's entries and the adapter reads its visible entries.
        initSectionVars();

        // Display the sheet and sections
        displaySheet();

        // Grid mode recalculates every row after dependents are refreshed; list mode only
        // refreshes dependents.
        if (displayAsGrid()) {
            updateDependents(null);

            updateCalculations();
        } else {
            updateDependents(null);
        }

        // A pending key value in m_strCurrentAdd is put back after the sheet is built, overriding
        // the last row's value that buildKeyMultiKeyFields loaded.
        if (!TextUtils.isEmpty(m_strCurrentAdd)) {
            keyField.setFieldValue(m_strCurrentAdd);
        }

        // nextSheet returns early until this flag is set, so it cannot run during setup.
        isScreenLoaded = true;

        // When the launching intent asks for it, the current response's rejection note and
        // rejector are shown once the screen is built.
        boolean showRejection = getIntent().getBooleanExtra("showRejectNote",
                false);
        if (showRejection) {
            Response res = ResponseManager.getCurrentResponse();
            EvriBexDialogHelper.showRejectionDialog(this, res.getRejectionNote(), res.getRejector());
        }

        // automatically save this every time that we visit it
        if (!env.getInsideList()) {
            Logger.logInfo("nextSheet - auto save.", TAG_NAME);
            launchSaveTask(0);
        }
    }

    /**
     * rowId is not used. The prompt is for the response of the last tapped cell, so
     * currentFieldIndex and the current stack item must still describe that cell.
     */
    @Override
    void handleImageDownloadBroadcast(long rowId, boolean exists) {
        ResponseData responseData = getLastTappedFieldsEntryData();
        showImageDownloadPrompt(responseData, exists);
    }

    /**
     * Looks up the section in the root form by the sheet's multi-section ID. GridAdapter's
     * constructor calls this again, and it reruns after a drawable result rebuilds the sheet.
     */
    private void initSectionVars() {
        Form rootForm = env.getRootForm();
        // get the section --> hopefully the only section
        gridRowSpec = rootForm.getSection(mSheet.getSheetMultiSecID());
    }

    /**
     * Only logs and returns true. prevSheet and updateFieldValue call it, so prevSheet never stops
     * at its check.
     */
    @Override
    public boolean saveSheet() {

        Logger.logDebug("saveSheet", TAG_NAME);

        return true;

    }

    /**
     * Dispatches on the request code of the activity launched from a cell or the key field; most
     * branches expect currentRowIndex and currentFieldIndex to still name the tapped cell.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Logger.logDebug("onActivityResult", TAG_NAME);
        // re-enable clicks when popup dialog closes
        allowGridClick(true);

        // Grid taps are re-enabled before dispatch because the cell click disabled them just
        // before it launched the activity that is now returning.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case CanvasConstants.Activity.PROCESS: {

                if (resultCode == Activity.RESULT_OK) {

                    // On OK the tapped field reopens. Multi-photo entries go to
                    // MultiImageActivity; others go to the drawable screen with the sheet's edit
                    // permission and the entry type.
                    ResponseData responseData = getLastTappedFieldsEntryData();
                    // check if this is a multiphoto entry
                    if (responseData.getEntry().isMultiPhotoCapture()) {
                        MultiImageActivity.launchMultiPhoto(this, responseData);
                    } else {
                        startActDrawable(canEditSheet, responseData.getEntry().getEntryType(), responseData);
                    }

                }

                break;
            }

            // we're returning from the valuelist (dropdown) activity
            case CanvasConstants.Activity.DISPLAY_VALUE_LIST: {
                onDisplayValueList(resultCode, data);
                break;
            }

            // The result is turned into a file name and stored in the tapped cell with the drawing
            // cleared, then the row stack item pushed when the capture was tapped is popped.
            case CanvasConstants.Activity.GALLERY:
            case CanvasConstants.Activity.CAMERA: {

                imageFileName = PhotoIntentHelper.onImageCaptureResult(this, resultCode, data, imageFileName);
                updateSpecialtyField(imageFileName, true);
                AppEnvironment.getInstance().popFromStack();

                break;
            }

            // Writes back whatever value the multi-photo screen left on the tapped cell's
            // response, then pops the row stack item.
            case CanvasConstants.Activity.MULTI_IMAGE: {
                updateSpecialtyField(getLastTappedFieldsEntryData().getValue(), true);
                AppEnvironment.getInstance().popFromStack();
                break;
            }

            case CanvasConstants.Activity.DISPLAY_NAME_RESPONSE: {
                onDisplayNameResponse(resultCode, data);
                break;
            }

            case CanvasConstants.Activity.MAPS: {
                if (resultCode == Activity.RESULT_OK) {

                    // Maps store an empty value with clearDrawing off; for GPS entries
                    // updateSpecialtyField pushes and pops its own row stack item.
                    updateSpecialtyField("", false);

                    // If the user has selected Recapture, open the field again
                    String action = data.getStringExtra(MapsActivity.COORD);
                    if (MapsActivity.RECAPTURE.equalsIgnoreCase(action)) {
                        // Recapture reopens the same cell from the saved column and row indices.
                        displayFieldPopUp(currentFieldIndex, currentRowIndex);
                    }
                }

                break;
            }

            case CanvasConstants.Activity.PHOTO_LOG: {
                // The photo log may have changed rows, so the table is redrawn and the key control
                // reset.
                refreshList();
                break;
            }

            case CanvasConstants.Activity.BARCODE: {

                if (resultCode == Activity.RESULT_OK) {

                    CanvasMetrics.SendBarcodeScanEvents(data);
                    String barcode = data.getStringExtra(SimpleBarcodeScanActivity.SCAN_RESULT);

                    // An empty scan returns at once, before the orientation reset below runs.
                    if (CanvasUtils.isEmpty(barcode)) {
                        return;
                    }

                    // If the open edit dialog's field is the barcode target (entry IDs compared
                    // case-insensitively), the scan fills that dialog field and turns it green
                    // instead of adding a row.
                    boolean isListPop = (popupEntryField != null && popupEntryField.getEntry().getEntryID()
                            .equalsIgnoreCase(m_strBarcodeEntryID));
                    if (isListPop) {
                        popupEntryField.setFieldValue(barcode);
                        ((Button) popupEntryField.m_vField).setTextColor(getResources().getColor(
                                R.color.secondaryGreenColor));

                        return;
                    }

                    // Otherwise the scan goes to the field for the barcode entry. Its value is
                    // set, its index is cleared to -1 as a typed value, and processAdd adds a new
                    // row.
                    CanvasField cf = findFieldForEntryID(m_strBarcodeEntryID);
                    cf.setFieldValue(barcode);
                    cf.getResponseData().setEntryValue(barcode);
                    cf.getResponseData().setEntryIndex(-1);
                    addRowToGrid(null);

                }

                // set back to unspecified to get sensors back on
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

                break;
            }

            case CanvasConstants.Activity.DRAWABLE: {

                // A null intent is logged and the case ends, leaving the sheet unchanged.
                if (data == null) {
                    Logger.logException(new Exception("Same area of code as DE11753"));
                    break;
                }

                // The drawable screen reports which action ran in its own requestCode extra
                // (default 0). A code that matches no case writes nothing; the refresh and rebuild
                // below still run.
                int requestCodeB = data.getIntExtra("requestCode", 0);
                switch (requestCodeB) {
                    case CanvasConstants.Activity.GALLERY:
                    case CanvasConstants.Activity.CAMERA: {
                        imageFileName = PhotoIntentHelper.onImageCaptureResult(this, resultCode, data, imageFileName);
                        updateSpecialtyField(imageFileName, true);
                        break;

                    }
                    // An empty value with clearDrawing true also drops the cell's drawing path in
                    // updateSpecialtyField.
                    case CanvasConstants.Activity.PHOTO_CLEAR: {
                        updateSpecialtyField("", true);
                        break;
                    }
                }

                // refresh the grid and reload the sheet
                onDrawableResult();
                // After the row stack item is popped, the activity state, section and whole sheet
                // are rebuilt, which recreates the factory, keyField and the table adapter.
                AppEnvironment.getInstance().popFromStack();
                initVars(null);
                initSectionVars();
                displaySheet();

                break;
            }
        }
    }

    /**
     * Redraws the table from the current responses without replacing the adapter.
     */
    private void onDrawableResult() {
        BaseTableAdapter adapter = fixedHeadersView.getAdapter();
        adapter.notifyDataSetChanged();
    }

    /**
     * Handles the drop-down result. A pick for the key entry adds a row; any other pick is written
     * into the row and column that launched the drop-down.
     */
    private void onDisplayValueList(int resultCode, Intent data) {
        if (data == null || resultCode == Activity.RESULT_CANCELED) {
            //canceled
            // do a simple check to see if the grid is the current stack item
            boolean select = false;
            // On cancel, the row stack item is popped only when the top stack item looks like the
            // form from pushDetailRowToStack: one section, whose ID is this sheet's multi-section
            // ID and whose first sheet is not this sheet. If the top item is this sheet's own
            // form, nothing is popped.
            AppEnvironment.FormStackItem item = AppEnvironment.getInstance().getCurrentStackItem();

            if (item.getForm().getSections().size() == 1) {
                select = true;
                if (!item.getForm().getSections().firstElement().getSectionID()
                        .equalsIgnoreCase(mSheet.getSheetMultiSecID())) {
                    select = false;
                }

                if (select
                        && item.getForm().getSections().firstElement().getFirstSheet().getSheetID_Long() == mSheet
                        .getSheetID_Long()) {
                    select = false;
                }
            }

            if (select) {
                AppEnvironment.getInstance().popFromStack();
            }

            return;
        }

        Bundle extras = data.getExtras();

        if (resultCode == Activity.RESULT_OK) {

            String strEntryID = extras.getString("ValueListEntryID");
            String strValue = extras.getString("ValueListValue");
            int index = extras.getInt("ValueListIndex");

            // Entry IDs are compared as strings, ignoring case.
            if (keyField.getEntry().getEntryID().equalsIgnoreCase(strEntryID)) {
                // add this to the key

                keyField.setCurrentValue(strValue);
                // Value, current value and index are all set before update so the key control
                // shows the pick; processAdd then turns it into a new row.
                keyField.setFieldValue(strValue);
                keyField.setFieldIndex(index);
                keyField.update();

                this.addRowToGrid(null);

            } else {
                // For a row cell, the stack item pushed in displayFieldPopUp is popped first. The
                // value then goes to the row in ValueListPosition (default 0), and strEntryID must
                // parse as an integer or parseInt throws.
                AppEnvironment.getInstance().popFromStack();

                // get the field we want to put this in
                int rowIndex = extras.getInt("ValueListPosition", 0);
                int entryIndex = extras.getInt("ValueListIndex");
                updateFieldValue(Integer.parseInt(strEntryID), rowIndex, strValue, entryIndex);
            }

        }

    }

    /**
     * Enter on key-up in the key EditText adds a row. Returning false lets the key's default
     * handling run too. buildKeyControlField registers this only for EditText keys.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        // If the event is a key-up event, check the keycode:
        if (event.getAction() == KeyEvent.ACTION_UP) {

            // Check to see if the user pressed enter - ENTER key pressed
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                processAdd();
            }
        }
        return false;
    }

    /**
     * The view tag holds an entry ID. If no built field has that ID, the tap is sent as a barcode
     * tap for the current row, with that row's stored value and the entry's read-only flag.
     */
    @Override
    void canvasFieldClicked(View v, boolean buildPopup) {

        CanvasField cf = findFieldForEntryID(v.getTag().toString());

        if (cf == null) {
            Long entryID = Long.valueOf(v.getTag().toString());
            Vector<ResponseData> vrd = ResponseManager.getCurrentResponse().getResponsesForEntry(entryID);
            // currentRowIndex must be within this entry's responses, or elementAt throws.
            ResponseData rd = vrd.elementAt(currentRowIndex);
            Entry e = ResponseManager.getCurrentForm().getEntry(entryID);

            super.onClickBarcode(v.getTag().toString(), rd.getValue(), e.getReadOnly());
        } else {
            canvasFieldClicked(cf, buildPopup);
        }
    }

    /**
     * Only TEXT (barcode) and VALUE_LIST fields react. A null field or any other type does
     * nothing.
     */
    @Override
    void canvasFieldClicked(CanvasField field, boolean buildPopup) {

        if (field == null) {
            return;
        }

        // Value lists open the drop-down for the row stored on the field's response; buildPopup is
        // passed as the key-field flag.
        switch (field.getEntry().getEntryType()) {

            // barcode
            case Entry.Type.TEXT: {
                onClickBarcode(field);
                break;
            }

            // value list
            case Entry.Type.VALUE_LIST: {
                int rowIndex = field.getResponseData().getRowIndex();
                displayGridClickValueList(rowIndex, field, buildPopup);
                break;
            }

            default: {
                break;
            }

        }

    }

    /**
     * Appends a key response holding entryValue under _keyID. For value-list keys that do not
     * allow duplicates, the added value is dropped from the choices and the key field moves to the
     * first remaining choice, or to empty if none are left.
     */
    @Override
    public void addToList(String entryValue) {
        Logger.logDebug("addToList", TAG_NAME);

        MultiKeyEntry value = new MultiKeyEntry(entryValue, 0L);
        ResponseData responseData = new ResponseData(keyField.getEntry(), ResponseManager.getCurrentResponse());
        responseData.setValue(entryValue);
        responseData.setKeyID(_keyID);
        ResponseManager.getCurrentResponse().addResponse(responseData);
        if (keyField.getEntry().getEntryType() == Entry.Type.VALUE_LIST && !mSheet.getAllowDuplicates()) {
            // exclude anything we've added from the list
            ArrayList<IndexedDataValue> newList = new ArrayList<IndexedDataValue>();
            // Matching ignores case. For example, choices A, B, C after adding b leave A and C,
            // and the field shows A.
            for (int i = 0; i < keyField.getValueListValues().size(); i++) {
                if (!keyField.getValueListValues().get(i).getValue().equalsIgnoreCase(entryValue)) {
                    newList.add(keyField.getValueListValues().get(i));
                }
            }
            keyField.setValueListValues(newList);

            if (newList.size() > 0) {
                keyField.setFieldValue(newList.get(0).getValue());
            } else {
                keyField.setFieldValue("");
            }
        }
    }

    /**
     * Called after deletes and photo-log returns so the table's row count follows getKeyResponses
     * again.
     */
    @Override
    public void refreshList() {
        Logger.logDebug("refreshList", TAG_NAME);

        BaseTableAdapter adapter = fixedHeadersView.getAdapter();
        adapter.notifyDataSetChanged();

        // clears out the old values + notifies
        resetControl();

    }

    /**
     * Asks before deleting. On confirm, it removes the key response of each selected row, then
     * redraws and clears the selection.
     */
    @Override
    public void deleteSelectedMultiItems() {
        EvriBexDialogHelper.getPrompt(this, "Delete selected entries?",
                "This action cannot be undone.", "Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Indices are removed highest first. getKeyResponses is fetched again for
                        // each index, so deleting a lower row first would shift the later row
                        // numbers.
                        Collections.sort(selectedRows, Collections.reverseOrder());
                        for (int i : selectedRows) {
                            ResponseData rd = getKeyResponses().get(i);
                            Logger.logInfo("Deleting list item: " + rd.getValue(), TAG_NAME);
                            ResponseManager.getCurrentResponse().removeResponse(rd);
                        }
                        recordListItemDeleteMetric();
                        refreshList();
                        clearAllSelected();

                        // handle a change in status
                        updateKeyFieldValueListValues();
                        // Deleted values become available again in the key drop-down, and the add
                        // button is checked again.
                        checkAddButtonVisibility();
                    }
                }, "Cancel", null).show();
    }

    /**
     * On the first sheet, back shows the leave dialog instead. Otherwise date and time values are
     * normalised before PREV_SHEET is returned to the caller.
     */
    @Override
    public void prevSheet() {
        Logger.logDebug("prevSheet", TAG_NAME);

        if (isFirstSheet) {
            EvriBexDialogHelper.displayBackMessage(this, this);
            return;
        }

        if (!saveSheet()) {
            return;
        }

        setResultWithExtras(CanvasConstants.Result.PREV_SHEET);
        convertDateTimeDefaultValue();
        finish();
    }

    /**
     * Finishes the sheet. It checks the required key list, turns on invalid-row highlighting,
     * normalises dates and times, and validates every row, then saves or closes.
     */
    @Override
    public void nextSheet() {
        Logger.logDebug("nextSheet", TAG_NAME);

        if (!isScreenLoaded) {
            return;
        }

        // A required key needs at least one row, and the first row's key value must not be empty.
        if (keyField.getEntry().isRequired()) {
            if (getKeyResponses().size() == 0
                    || CanvasUtils.isEmpty(getKeyResponses().get(0).getValue())) {
                // The short label is cut to the full label's length.
                EvriBexDialogHelper.showMessage(this, "List Item Required",
                        "\"" + keyField.getEntry().getShortLabel(keyField.getEntry().getEntryLabel().length())
                                + "\" is required. You must enter at least one item into the list",
                        "OK", null);
                // Each early failure exit resets clickedFinishButton.
                clickedFinishButton = false;
                return;
            }
        }

        // show what we need to know
        showInvalidRows = true;

        convertDateTimeDefaultValue();

        // On failure each row is restyled through setViewSelected, which now sees showInvalidRows
        // and turns failing rows red while keeping their selection state.
        if (!checkDetails()) {
            GridAdapter adapter = (GridAdapter) fixedHeadersView.getAdapter();
            int rows = adapter.getRowCount();
            for (int i = 0; i < rows; i++) {
                adapter.setViewsInRowSelected(i, selectedRows.contains(i));
            }
            EvriBexDialogHelper.showMessage(this, "Required Fields Missing",
                    "You are missing required fields in some rows", "OK", null);
            clickedFinishButton = false;
            return;
        }

        if (!canGoToCompletionScreen()) {
            return;
        }

        // Top-level sheets save with code -1 (onCreate uses 0); inside a list the sheet just
        // closes.
        if (!env.getInsideList()) {
            Logger.logInfo("nextSheet - auto save.", TAG_NAME);
            launchSaveTask(-1);
        } else {
            closeSheet();
        }

    }

    /**
     * Key-entry responses under _keyID. Their order defines the row numbers used throughout this
     * class, and each row's other cells are found by that row's key response ID.
     */
    private Vector<ResponseData> getKeyResponses() {
        return ResponseManager.getCurrentResponse().getResponsesForEntry(
                Long.valueOf(keyField.getEntry().getEntryIdAsLong()), _keyID);
    }

    /**
     * For each row this fetches the responses of that row's entry under _keyID. Only DATE or TIME
     * responses among them are rewritten through DateTimeUtils; other types are left alone.
     */
    private void convertDateTimeDefaultValue() {

        for (ResponseData rd : getKeyResponses()) {

            Vector<ResponseData> responseDatas = ResponseManager.getCurrentResponse().getResponsesForEntry(
                    rd.getEntry().getEntryIdAsLong(), _keyID);

            for (ResponseData rds : responseDatas) {
                switch (rds.getEntry().getEntryType()) {
                    // time and date
                    case Entry.Type.DATE:
                    case Entry.Type.TIME: {
                        String newVal = DateTimeUtils.getDateTimeValue(rds.getEntryValue());
                        rds.setEntryValue(newVal);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }

    }

    /**
     * Dialog listener for dialogs given this activity, such as the back message from prevSheet.
     * Every button cancels and closes the sheet, because which is ignored.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        setResultWithExtras(RESULT_CANCELED);
        finish();
    }

    /**
     * A list tap opens the row's section only when the multi-section ID parses to a positive
     * number; a non-numeric ID makes parseInt throw.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // If the Sheet is multi-sectional, then launch the relevant section
        boolean multiSection = mSheet.getSheetMultiSecID() != null
                && Integer.parseInt(mSheet.getSheetMultiSecID()) > 0;
        if (multiSection) {
            launchMultiSection(position);
        }

    }

    /**
     * Decides how a tapped cell is edited. Column -1 is the key column and uses _keyID as the
     * response ID; any other column uses the row's key response ID and the colIndex-th visible row
     * entry.
     */
    @SuppressLint("SwitchIntDef")
    protected void displayFieldPopUp(int colIndex, int rowIndex) {
        Long responseID = _keyID;

        Entry entry = keyField.getEntry();

        if (colIndex >= 0) {
            responseID = ResponseManager.getCurrentResponse()
                    .getResponsesForEntry(keyField.getEntry().getEntryIdAsLong(), _keyID)
                    .elementAt(rowIndex).getID();
            entry = gridRowSpec.getFirstSheet().getVisibleEntries()[colIndex];
        }

        ResponseData responseData = ResponseManager.getCurrentResponse().getResponseForEntry(
                entry.getEntryIdAsLong(), responseID);

        // Row and column are stored on the response so later callbacks, such as the dialog save
        // and value-list results, can find the cell again.
        responseData.setRowIndex(rowIndex);
        responseData.setColumnIndex(colIndex);

        // hidden cells, the key column and read-only fields drill into the multi section
        if (!responseData.getDisplayed() || colIndex < 0 || entry.getReadOnly()) {
            launchMultiSection(rowIndex, entry.getEntryIdAsLong());
            return;
        }

        // an entry referenced by another entry of the row section is edited in the multi section
        boolean multiKey = false;
        // Only list-backed entries are checked. If any entry in the row section's first sheet has
        // this entry's ID as its ref entry ID, the tap drills into the row instead of editing in
        // place.
        if (entry.getListID() != 0) {
            for (Entry rowEntry : AppEnvironment.getInstance().getRootForm()
                    .getSection(mSheet.getSheetMultiSecID()).getSheets().firstElement().getEntries()) {
                if (rowEntry.getRefEntryID() == entry.getEntryIdAsLong()) {
                    multiKey = true;
                    break;
                }
            }
        }

        if (multiKey) {
            launchMultiSection(rowIndex, entry.getEntryIdAsLong());
            return;
        }

        // Dispatch is on the stored response's entry type. Cases that return do so before any
        // field is built.
        int entryType = responseData.getEntry().getEntryType();
        switch (entryType) {
            // yes/no toggles in place
            case Entry.Type.CHECKBOX: {
                // Null, empty or any-case False becomes True; anything else becomes False. For
                // example, TRUE becomes False and an empty cell becomes True.
                String entryValue = responseData.getEntryValue();
                String newValue = entryValue == null || entryValue.length() == 0
                        || entryValue.equalsIgnoreCase("False") ? "True" : "False";
                updateFieldValue(Integer.parseInt(responseData.getEntry().getEntryID()), rowIndex, newValue);
                return;
            }

            // web link: should just go to it
            case Entry.Type.HYPERLINK: {
                // The stored value is opened as a web link, and grid taps are re-enabled because
                // no dialog or result follows.
                EvriBexHelper.launchWebLink(this, responseData.getValue());
                // re-enable clicks when popup dialog closes
                allowGridClick(true);
                return;
            }

            // These types cannot be edited from a cell and open the row section instead.
            case Entry.Type.FILE_SELECTION:
            case Entry.Type.STATIC_TEXT:
            case Entry.Type.CHARGE:
            case Entry.Type.SUMMATION:
            case Entry.Type.CALCULATION:
            case Entry.Type.MIRROR: {
                launchMultiSection(rowIndex, entry.getEntryIdAsLong());
                return;
            }

            default: {
                break;
            }
        }

        // A new field is built for this cell and stored in popupEntryField, so barcode results and
        // value-list callbacks reach it.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        CanvasField f = factory.buildCanvasFieldNEW(entry, responseData, inflater, null);
        popupEntryField = f;
        addValueListCb(entry, f);

        // The saved indices let activity results (images, maps, drop-downs) write back to this
        // cell.
        currentRowIndex = rowIndex;
        currentFieldIndex = colIndex;

        // List-backed value lists reload their choices from reference data for this response.
        // Without a selection limit, the row stack item is pushed and the drop-down opens;
        // onDisplayValueList pops the item.
        if (entryType == Entry.Type.VALUE_LIST) {
            if (f.getEntry().getListID() != 0) {
                f.setValueListValues(ReferenceDataUtil.getValueListValues(getResponse(), responseData, null,
                        true));
            }

            if (!entry.getHasSelectionLimit()) {
                pushDetailRowToStack(responseData);
                displayGridClickValueList(rowIndex, f, false);
                return;
            }

        }

        int fieldType = f.getEntry().getEntryType();
        // A nonzero mobile field type always drills into the row. Text-like types and radio or
        // checkbox lists edit in a dialog. Captures push the row stack item and open their screen.
        // Date, time and GPS open their picker without a push; for GPS the push happens later in
        // updateSpecialtyField.
        if (f.getEntry().getMobileFieldType() != 0) {
            launchMultiSection(rowIndex, entry.getEntryIdAsLong());
        } else if (fieldType == Entry.Type.DECIMAL || fieldType == Entry.Type.INTEGER || fieldType == Entry.Type.TEXT || fieldType == Entry.Type.CURRENCY || fieldType == Entry.Type.MULTIPLE_LINE_TEXT
                || f.getEntry().isValueListRadioButton() || f.getEntry().isValueListCheckboxes()) {
            createSubFieldPopup(f);
        } else if (fieldType == Entry.Type.PICTURE_CAPTURE || fieldType == Entry.Type.SIGNATURE_CAPTURE || fieldType == Entry.Type.DRAWING) {
            pushDetailRowToStack(responseData);
            f.onClick(findViewById(R.id.pageTitle), canEditSheet, this);
        } else if (fieldType == Entry.Type.DATE || fieldType == Entry.Type.TIME || fieldType == Entry.Type.GPS) {
            f.onClick(findViewById(R.id.pageTitle), canEditSheet, this);
        } else {
            launchMultiSection(rowIndex, entry.getEntryIdAsLong());
        }
    }

    /**
     * Shows the field's own view inside an alert dialog. Save validates and writes through
     * updateFieldValue; Cancel only closes. Either way, dismissal re-enables grid taps.
     */
    protected void createSubFieldPopup(final CanvasField field) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final boolean isRadioOrCheckboxes = field.getEntry().isValueListRadioButton()
                || field.getEntry().isValueListCheckboxes();
        // A View can have only one parent, so the field layout is detached from any earlier parent
        // before it goes into the ScrollView; adding it otherwise would throw.
        ViewGroup layout = ((ViewGroup) field.outerLayout.getParent());
        if (layout != null) {
            layout.removeView(field.outerLayout);
        }

        // remove extra margins
        field.outerLayout.setPadding((int) getResources().getDimension(R.dimen.alert_dialog_side_margin), (int) getResources()
                .getDimension(R.dimen.alert_dialog_side_margin), (int) getResources().getDimension(R.dimen.alert_dialog_side_margin),
                field.outerLayout.getPaddingBottom());

        // Earlier errors are cleared, and the label is hidden because the dialog title shows it.
        field.setError(null, isRadioOrCheckboxes);
        field.m_vLabel.setVisibility(View.GONE);
        setupBarcodeForEdit(field);

        ScrollView testScrollView = new ScrollView(this);
        testScrollView.addView(field.outerLayout);

        builder.setView(testScrollView);
        // The buttons get null listeners here; the real ones are attached after show(). Replacing
        // the button click listener stops the automatic dismiss, so a failed validation keeps the
        // dialog open.
        builder.setPositiveButton("Save Edit", null);

        builder.setNegativeButton("Cancel", null);

        // The title is the short label, or the full label when the short one is empty.
        String title = field.getEntry().getShortLabel();
        if (TextUtils.isEmpty(title)) {
            title = field.getEntry().getEntryLabel();
        }
        builder.setTitle(title);

        if (!isRadioOrCheckboxes) {
            // Text-like fields request the soft keyboard when focused, and currency fields also
            // run their focus formatting.
            field.getFieldView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                    }
                    if (field.getEntry().isCurrency()) {
                        currencyFieldFocusChanged(v, field, hasFocus);
                    }
                };
            });

        }

        // if the dialog is dismissed then re-enable the grid click no matter
        // if true save or cancel
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // re-enable clicks when popup dialog closes
                allowGridClick(true);
            }
        });
        // dialog is an activity field, and the button listeners below read it when tapped.
        dialog = builder.show();

        // Radio and checkbox lists get a grey background. Non-barcode text fields have the
        // not-focusable flags cleared and the keyboard forced visible.
        if (isRadioOrCheckboxes) {
            field.m_vField.setBackgroundResource(R.color.GreyOfficial);
        } else if (!field.getEntry().getBarcodeEnabled()) {
            // let the soft keyboard show for text entry
            Window window = dialog.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        final DisplayGridSheetActivity thisActivity = this;

        // getButton returns the buttons only after show(), which is why the listeners are attached
        // here.
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // made clear to the user which entry they're trying to modify
                if (field == keyField && field.getFieldValue().trim().length() == 0) {
                    // An empty or blank key value is rejected with an error, and the dialog stays
                    // open.
                    field.setError("You must enter a value to add an item to a list.", isRadioOrCheckboxes);
                    return;
                }

                // check for valid field value
                String error = field.isFieldValid();
                // A non-empty error is shown and keeps the dialog open; a null or empty error lets
                // the save go on.
                field.setError(error, isRadioOrCheckboxes);
                if (!TextUtils.isEmpty(error)) {
                    return;
                }

                String val = "";

                // extract the field value
                if (field.m_vField instanceof Button && !field.getEntry().getBarcodeEnabled()) {
                    // Non-barcode buttons hold the value as their text. EditText text is read
                    // directly, with DECIMAL text converted by CanvasFieldUtils. Anything else
                    // uses getFieldValue.
                    val = ((Button) field.m_vField).getText().toString();
                } else if (field.m_vField instanceof EditText) {
                    val = ((EditText) field.m_vField).getText().toString();
                    // number entry
                    if (field.getEntry().getEntryType() == Entry.Type.DECIMAL) {
                        val = CanvasFieldUtils.getDecimalEditTextValue(val, field.getEntry());
                    }
                } else {
                    val = field.getFieldValue();
                }

                // currentFieldIndex takes the field's index before the write; the row comes from
                // the row index stored on the response in displayFieldPopUp.
                currentFieldIndex = field.getFieldIndex();

                // do the update
                updateFieldValue(field.getEntry().getEntryIdAsLong(), field.getResponseData().getRowIndex(), val,
                        field.getFieldIndex());

                // The keyboard is hidden before dismiss so it does not stay up over the grid.
                UIHelper.hideKeyboard(thisActivity, field.m_vField, dialog);

                // close the GUI
                dialog.dismiss();

            }
        });

        // Cancel writes nothing; the dismiss listener still re-enables grid taps.
        button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                UIHelper.hideKeyboard(thisActivity, field.m_vField, dialog);
                dialog.dismiss();

            }
        });

    }

    /**
     * Pushes a stack item whose form holds only the row section, keyed by the response's key ID,
     * key value and key index. getLastTappedFieldsEntryData reads the top item's sheet and key ID,
     * so this push must come before any path that calls it; callers pop it when the result
     * returns.
     */
    void pushDetailRowToStack(ResponseData rd) {

        // The sheet comes from the top stack item's section and sheet indices, and its
        // multi-section ID names the section to wrap.
        AppEnvironment.FormStackItem currentItem = AppEnvironment.getInstance().getCurrentStackItem();
        Section section = currentItem.getForm().getSections().elementAt(currentItem.getSectionIndex());
        Sheet sheet = section.getSheets().elementAt(currentItem.getSheetIndex());

        // now build a fake form holding the row section and push it for the row

        Form oldForm = AppEnvironment.getInstance().getRootForm();
        // The new form copies the username and the root form's show-rem-recall setting; its other
        // arguments are fixed placeholders.
        Form fakeForm = new Form("0", "", "0", 0, AppConfiguration.getUsername(), "", 0,
                oldForm.getShowRemRecall());

        Section targetSection = oldForm.getSection(sheet.getSheetMultiSecID());

        fakeForm.addSection(targetSection);
        // Section index 0 and sheet index 0 point at the only section of the new form.
        AppEnvironment.getInstance().pushToStack(fakeForm, 0, 0, rd.getKeyID(), rd.getKeyValue(), rd.getKeyIndex(),
                true);
    }

    /**
     * Only VALUE_LIST fields that implement ValueListInterface get a change callback; picks made
     * in the dialog then reach setValueListValue.
     */
    private void addValueListCb(Entry entry, final CanvasField field) {

        if (entry.getEntryType() != Entry.Type.VALUE_LIST) {
            return;
        }

        if (field instanceof ValueListInterface) {
            ValueListInterface callback = (ValueListInterface) field;
            callback.setValueListChangedCB(field, new ValueListInterface.ValueListChangedCB() {
                @Override
                public void onValueChanged(CanvasField sender, String newValue, int index) {
                    setValueListValue(sender, newValue, index);
                }
            });
        }
    }

    /**
     * Copies the pick into the field's current value, value and index, then refreshes dependents
     * and the field's error. A null field does nothing.
     */
    private void setValueListValue(CanvasField field, String newValue, int newIndex) {

        if (field == null) {
            return;
        }

        field.setCurrentValue(newValue);
        field.setFieldValue(newValue);
        field.setFieldIndex(newIndex);

        updateDependents(field);
        updateFieldError(field);
    }

    /**
     * Opens DisplayDropDownActivity for a value-list field. The result returns to
     * onDisplayValueList, carrying the row in ValueListPosition.
     */
    private void displayGridClickValueList(int rowIndex, CanvasField field, boolean keyFieldList) {
        dismissField();

        // Nothing opens when the list is empty and typed values are not allowed.
        if (field.getValueListValues().size() == 0 && !field.getEntry().isAllowOther()) {
            return;
        }

        // The key field's choices are rebuilt first, so values already used as rows are left out.
        updateKeyFieldValueListValues();

        // keyFieldList is the buildPopup flag passed from canvasFieldClicked.
        if (keyFieldList) {
            // an "other" value starts again from the top of the list
            if (field.getFieldIndex() == CanvasConstants.USER_ADDED_VALUE_INDEX) {
                // USER_ADDED_VALUE_INDEX marks a typed value. Resetting to -1 makes the loop below
                // pick the first choice.
                field.setFieldIndex(-1);
                field.setFieldValue("");
            }

            // preselect the first value after the current index
            for (IndexedDataValue value : field.getValueListValues()) {
                // The loop selects the first choice whose index is above the current one, unless
                // the current index is reached first. For example, with choices at 2, 5 and 7,
                // current 3 picks 5, and current 2 stays at 2.
                if (value.getIndex() > field.getFieldIndex()) {
                    field.setFieldIndex(value.getIndex());
                    field.setFieldValue(value.getValue());
                    break;
                }
                if (value.getIndex() == field.getFieldIndex()) {
                    break;
                }
            }
        }

        // The extra names match the keys onDisplayValueList reads back; the label is cut to 50
        // characters.
        Intent intent = new Intent(this, DisplayDropDownActivity.class);
        intent.putExtra("ValueListEntryID", field.getEntry().getEntryID());
        intent.putExtra("ValueListEntryLabel", field.getEntry().getShortLabel(50));
        intent.putExtra("ValueListPosition", rowIndex);
        intent.putExtra("ValueListIndex", field.getFieldIndex());
        intent.putExtra("ValueListValue", field.getFieldValue());
        intent.putExtra("ValueListKeyField", keyFieldList);
        startActivityForResult(intent, CanvasConstants.Activity.DISPLAY_VALUE_LIST);
    }

    /**
     * Ignores its view argument and hands off to processAdd.
     */
    private void addRowToGrid(View v) {

        processAdd();

    }

    /**
     * Writes a captured value (image file name, map result or empty) into the cell named by
     * currentRowIndex and currentFieldIndex, then redraws the table.
     */
    @Override
    public void updateSpecialtyField(String val, boolean clearDrawing) {
        Long responseID = _keyID;

        Entry entry = keyField.getEntry();
        if (currentFieldIndex >= 0) {
            responseID = ResponseManager.getCurrentResponse()
                    .getResponsesForEntry(keyField.getEntry().getEntryIdAsLong(), _keyID)
                    .elementAt(currentRowIndex).getID();
            entry = gridRowSpec.getFirstSheet().getVisibleEntries()[currentFieldIndex];
        }

        // The cell's response is found the same way as in displayFieldPopUp, and the indices are
        // stored on it again.
        ResponseData responseData = ResponseManager.getCurrentResponse().getResponseForEntry(
                entry.getEntryIdAsLong(), responseID);

        responseData.setRowIndex(currentRowIndex);
        responseData.setColumnIndex(currentFieldIndex);

        // GPS pushes the row stack item here so getLastTappedFieldsEntryData reads the row's key
        // ID, then pops it again at the end. Capture types were pushed when tapped.
        if (responseData.getEntry().getEntryType() == Entry.Type.GPS) {
            pushDetailRowToStack(responseData);
        }

        ResponseData rd = getLastTappedFieldsEntryData();
        // The entry comes from the last tapped response and the row from currentRowIndex.
        updateFieldValue(rd.getEntry().getEntryIdAsLong(), currentRowIndex, val);

        // An empty value with clearDrawing also drops the drawing path. For example, PHOTO_CLEAR
        // passes empty and true, while maps pass empty and false, so the path is kept.
        if (clearDrawing) {
            if (TextUtils.isEmpty(val)) {
                rd.setDrawingPath(null);
            }
        }

        // Redraws the table.
        BaseTableAdapter adapter = fixedHeadersView.getAdapter();
        adapter.notifyDataSetChanged();

        if (rd.getEntry().getEntryType() == Entry.Type.GPS) {
            AppEnvironment.getInstance().popFromStack();
        }
    }

    /**
     * Finds the tapped cell from the top stack item rather than from gridRowSpec: the
     * currentFieldIndex-th visible entry of that item's current sheet, with the response keyed by
     * the item's key ID. It names the row's cell only while a row item from pushDetailRowToStack
     * is on top, and a currentFieldIndex of -1 or past the end throws.
     */
    @NonNull
    private ResponseData getLastTappedFieldsEntryData() {
        AppEnvironment.FormStackItem currentItem = AppEnvironment.getInstance().getCurrentStackItem();
        Form form = currentItem.getForm();
        Section section = form.getSections().elementAt(currentItem.getSectionIndex());
        Sheet sheet = section.getSheets().elementAt(currentItem.getSheetIndex());

        Entry entry = sheet.getVisibleEntries()[currentFieldIndex];

        return ResponseManager.getCurrentResponse().getResponseForEntry(entry.getEntryID(), currentItem.getKeyID());
    }

    /**
     * Overload that leaves the stored entry index unchanged.
     */
    public void updateFieldValue(long entryID, int rowIndex, String val) {
        updateFieldValue(entryID, rowIndex, val, null);
    }

    /**
     * Main write path for a cell. It finds row rowIndex's key response, writes val, and the index
     * when given, to entryID's response under that key, then refreshes the rest of the sheet.
     */
    public void updateFieldValue(long entryID, int rowIndex, String val, Integer entryIndex) {
        // rowIndex indexes getKeyResponses, so it must name an existing row or get throws.
        ResponseData keyResponse = getKeyResponses().get(rowIndex);
        ResponseData response = ResponseManager.getCurrentResponse().getResponseForEntry(entryID, keyResponse.getID());
        response.setEntryValue(val);
        if (entryIndex != null) {
            response.setEntryIndex(entryIndex);
        }

        // Closes any open pop-up before the refresh.
        dismissField();

        // Calculations run before and after the visibility pass, because updateRowFieldVisibility
        // can flip displayed flags and reset date or time values.
        updateDependents(null);
        updateCalculations();
        updateRowFieldVisibility(keyResponse);
        updateCalculations();

        // now update any mirror fields
        Form rootForm = AppEnvironment.getInstance().getRootForm();
        // Mirror updates cover every entry on the changed entry's sheet, each looked up under the
        // changed response's key ID.
        Sheet sheet = response.getEntry().getEntryParentSheet();
        for (Entry en : sheet.getEntries()) {
            ResponseData mirrorResponse = ResponseManager.getCurrentResponse().getResponseForEntry(
                    en.getEntryIdAsLong(), response.getKeyID());
            rootForm.updateMirrorFieldsForEntry(mirrorResponse);
        }

        saveSheet();
        // Re-enables grid taps for in-place edits, such as checkbox toggles, that open no dialog.
        allowGridClick(true);

    }

    /**
     * Closes mMenuPopUp if it is set and always clears the reference. A PopUpField for the key
     * entry also has the key field's label, field and any extension view removed from their
     * parents.
     */
    private void dismissField() {
        if (mMenuPopUp == null) {
            return;
        }

        // The key entry's string ID is parsed as an int for this comparison.
        if (mMenuPopUp instanceof PopUpField
                && ((PopUpField) mMenuPopUp).getEntryID() == Integer.parseInt(keyField.getEntry().getEntryID())) {

            // remove the label and group from the parent
            ViewGroup grandParent = (ViewGroup) keyField.getLabelView().getParent();
            grandParent.removeView(keyField.getLabelView());

            // remove from the field
            View field = keyField.getFieldView();
            ViewGroup parent = ((ViewGroup) field.getParent());
            parent.removeView(field);

            // if we have the ext
            if (keyField.hasExtView()) {
                parent.removeView(keyField.getExtView());
            }
        }

        if (mMenuPopUp.isShowing()) {
            mMenuPopUp.dismiss();
        }

        mMenuPopUp = null;

    }

    /**
     * Returns true when every row passes. Because the || short-circuits, isRowValid is no longer
     * called after the first failing row.
     */
    private boolean checkDetails() {

        boolean error = false;

        int count = getKeyResponses().size();

        for (int row = 0; row < count; ++row) {

            // If a detail is invalid, don't do anything.
            error = error || !isRowValid(row);
        }

        return !error;
    }

    /**
     * sectionIndex is a row number into getKeyResponses. The response checks the row section's
     * required fields under that row's key response ID. Before nextSheet sets showInvalidRows,
     * every row passes.
     */
    private boolean isRowValid(int sectionIndex) {
        if (!showInvalidRows) {
            // not enforcing validity
            return true;
        }

        if (gridRowSpec == null) {
            // nothing to validate
            return true;
        }

        ResponseData keyResponseData = getKeyResponses().get(sectionIndex);

        boolean valid = ResponseManager.getCurrentResponse().validateSectionRequiredness(gridRowSpec,
                keyResponseData.getID());
        return valid;
    }

    /**
     * Grid mode recalculates the row section's first sheet once per row, keyed by each key
     * response ID; list mode uses the base class.
     */
    @Override
    public void updateCalculations() {
        if (!displayAsGrid()) {
            super.updateCalculations();
        } else {
            // recalculate every row of the grid
            Section detailsSection = ResponseManager.getCurrentForm().getSection(mSheet.getSheetMultiSecID());
            Sheet sheet = detailsSection.getFirstSheet();
            Vector<ResponseData> sectionItems = getKeyResponses();
            for (ResponseData item : sectionItems) {
                CalculationUpdater.updateMultiSection(getResponse(), sheet, item.getID());
            }
        }
    }

    /**
     * Builds the key field, may prepopulate rows, then attaches a new GridAdapter to the table.
     * With no parent entry, prepopulation is tried at once; with a parent, only when its response
     * exists, its sheet is displayed and its conditions pass.
     */
    private void displaySheet() {

        Logger.logDebug("displaySheet", TAG_NAME);

        buildFactory();

        buildKeyMultiKeyFields();

        // special cased for grid... prep items in list
        if (gridKeySpec.getParentEntryID() > 0) {
            Form rootForm = AppEnvironment.getInstance().getRootForm();
            Entry entryDepend = rootForm.getEntry(gridKeySpec.getParentEntryID());
            Sheet sheet = entryDepend.getEntryParentSheet();

            ResponseData responseData = ResponseManager.getCurrentResponse().getEntryFromTree(
                    entryDepend.getEntryIdAsLong(), _keyID);

            if (responseData != null) {
                if (sheet != null && sheet.getDisplaySheet(_keyID, ResponseManager.getCurrentResponse())
                        && Entry.passesConditionTests(responseData)) {
                    doGridPrePopulate();
                }
            }
        } else {
            doGridPrePopulate();
        }

        // The add button is wired before the adapter is built.
        setupFloatingActionButton();


            // The adapter is created after prepopulation, so its first layout already counts the
            // added rows.
            fixedHeadersView = (TableFixHeaders) findViewById(R.id.table);

            GridAdapter adapter = new GridAdapter(this);
            fixedHeadersView.setAdapter(adapter);

        // Add-button visibility is checked after the key list and rows are settled.
        checkAddButtonVisibility();

        addReadOnlyOverlay();

        // The contains check keeps this sheet ID from being added twice to the visited list.
        if (!ResponseManager.getCurrentResponse().getVisitedScreens().contains(mSheet.getSheetID())) {
            ResponseManager.getCurrentResponse().getVisitedScreens().add(mSheet.getSheetID());
        }
    }

    /**
     * The content description is a fixed text, not a row-specific label.
     */
    private void setupFloatingActionButton() {
        FloatingActionButton floatingActionButton = findViewById(R.id.fab);
        floatingActionButton.setContentDescription("List_Add_New_Button");
        // The listener reads keyField when tapped, so a keyField rebuilt by displaySheet is used.
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fabOnClick(view, keyField);
            }
        });
    }

    // builds the UI for the section
    private void buildFactory() {
        // Recreated on each displaySheet with the current response and the support fragment
        // manager, and marked forGrid before any field is built.
        factory = new CanvasFieldFactory(this, this, this, this, getResponse());
        factory.setFragmentManager(getSupportFragmentManager()).forGrid();

    }

    // Loads all the fields
    private void buildKeyMultiKeyFields() {
        // mFields is cleared so a rebuild does not stack key fields; more than two fields
        // afterwards throws IllegalStateException.
        mFields.clear();

        mSheet.getEntries();

        Entry keySpec = mSheet.getFirstEntry();

        // The key entry is the main key of the multisection below it
        // _keyID is the responseID of the current key (or row)
        _keyResponseData = new ResponseData(keySpec, ResponseManager.getCurrentResponse());
        // This key response is new and linked to _keyID. It is not added to the response here;
        // addMultiSection later updates its value and index.
        _keyResponseData.setKeyID(_keyID);

        // Add the control field for the key

        buildKeyControlField(keySpec, _keyResponseData);

        // load the last added element to the keyfield
        if (keySpec.getEntryType() == Entry.Type.VALUE_LIST) {
            // Value-list keys start on the last row's value and index. For example, rows A and B
            // leave B showing; with no rows the field keeps its default.
            if (getKeyResponses().isEmpty()) {
                // do nothing
            } else {
                keyField.setFieldValue(getKeyResponses().lastElement().getValue());
                keyField.setFieldIndex(getKeyResponses().lastElement().getIndex());
                keyField.update();// trigger an update to the control field for
                // the key
            }
        }

        // Only one key and one multi-entry field are allowed in mFields.
        if (mFields.size() > 2) {
            // we're only allowing one key and one multienetry for now...
            throw new IllegalStateException();
        }

    }

    /**
     * Builds the key control and stores it in both keyField and mFields, recording its entry as
     * gridKeySpec.
     */
    private void buildKeyControlField(Entry keySpec, ResponseData responseData) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        keyField = factory.buildCanvasFieldNEW(keySpec, responseData, inflater, null);
        View vField = keyField.getFieldView();
        // Only EditText keys get onKey, so Enter adds a row.
        if (vField instanceof EditText) {
            vField.setOnKeyListener(this);
        }

        gridKeySpec = keySpec;
        mFields.addElement(keyField);
    }

    // holder object
    private static class PopUpField extends PopupWindow {

        /**
         * Entry ID this pop-up edits; dismissField compares it with the key entry's ID to decide
         * whether the key field's views must be removed.
         */
        private int _entryID;

        public PopUpField(Context context, int entryID) {
            super(context);
            _entryID = entryID;
        }

        public int getEntryID() {
            return _entryID;
        }
    }

    /**
     * Fills an empty grid once with rows from the key's value list. This runs only in grid mode,
     * for value-list keys on the populate style, when the response still reports the sheet as
     * needing it. The sheet ID is recorded with addPopulatedGrid before any rows are added.
     */
    private void doGridPrePopulate() {
        // only prepopulate value lists for grids
        if (displayAsGrid() && ResponseManager.getCurrentResponse().prepopulateGrid(mSheet.getSheetID())
                && gridKeySpec.getEntryType() == Entry.Type.VALUE_LIST
                && mSheet.getStyle() == Sheet.Sheet_STYLE_Grid_Populate) {

            // With a parent entry, a parent response that exists but has a hidden sheet or failing
            // conditions stops prepopulation; a missing parent response does not.
            if (gridKeySpec.getParentEntryID() > 0) {
                // get the value field
                Form rootForm = AppEnvironment.getInstance().getRootForm();
                Entry entryDepend = rootForm.getEntry(gridKeySpec.getParentEntryID());
                Sheet sheet = entryDepend.getEntryParentSheet();
                ResponseData responseData = ResponseManager.getCurrentResponse().getEntryFromTree(
                        entryDepend.getEntryIdAsLong(), _keyID);

                if (responseData != null) {
                    if (!sheet.getDisplaySheet(_keyID, ResponseManager.getCurrentResponse())
                            || !Entry.passesConditionTests(responseData)) {
                        return;
                    }
                }

            }

            ResponseManager.getCurrentResponse().addPopulatedGrid(mSheet.getSheetID());

            // for now... only support 75 entries so they don't create so many entries...
            int preFillSize = 75;
            // A receipt label PREPOP:n overrides the cap. PREPOP:40 gives 40, PREPOP:0 or
            // PREPOP:500 fall back to 25, PREPOP: alone keeps 75, and non-numeric text throws
            // NumberFormatException.
            if (gridKeySpec.getReceiptLabel().startsWith("PREPOP:")) {
                String[] labels = gridKeySpec.getReceiptLabel().split(":");
                if (labels.length > 1) {
                    preFillSize = Integer.parseInt(labels[1]);

                    if (preFillSize == 0 || preFillSize > 300) {
                        // falls back to 25
                        preFillSize = 25;
                    }

                }
            }

            // Choices are refreshed before they are read, so values already used as rows are left
            // out.
            updateKeyFieldValueListValues();
            ArrayList<IndexedDataValue> values = keyField.getValueListValues();

            ArrayList<String> newValues = new ArrayList<String>();

            // Rows are added only when none exist. Blank values are skipped, and without
            // duplicates allowed a repeated value is added once. The cap counts list positions,
            // not rows: values A, empty, A, B with cap 3 add only row A.
            if (values != null && getKeyResponses().isEmpty()) {

                int upperLimit = preFillSize;
                if (values.size() < preFillSize) {
                    upperLimit = values.size();
                }

                for (int i = 0; i < upperLimit; i++) {

                    if (values.get(i).getValue() == null || values.get(i).getValue().length() == 0) {
                        continue;
                    } else {
                        String valueToAdd = values.get(i).getValue();
                        if (mSheet.getAllowDuplicates() || !newValues.contains(valueToAdd)) {
                            addMultiSection(valueToAdd, values.get(i).getIndex());
                            newValues.add(valueToAdd);
                        }
                    }
                }
            }

            // Refreshed again so the values just added as rows drop out of the key list.
            updateKeyFieldValueListValues();
        }
    }

    // special function for grid sheets
    public void updateKeyFieldValueListValues() {
        // Rebuilds the key drop-down without values already used as rows, unless duplicates are
        // allowed. The key field and key response then move to the first remaining choice at or
        // after the old index. Non-value-list keys are left untouched.
        if (keyField.getEntry().getEntryType() != Entry.Type.VALUE_LIST) {
            return;
        }

        if (keyField.getValueListValues().size() == 0) {
            keyField.setValueListValues(keyField.getEntry().getValueListValues(getResponse(),
                    keyField.getResponseData()));
        }

        // The old index is read before the list is replaced and sets the threshold for the new
        // selection.
        int ix = keyField.getFieldIndex();

        keyField.setValueListValues(keyField.getEntry().getValueListValues(getResponse(), keyField.getResponseData()));

        ArrayList<IndexedDataValue> values = keyField.getValueListValues();
        ArrayList<IndexedDataValue> newValues = new ArrayList<>();
        HashMap<String, String> checkResponses = new HashMap<>();
        boolean valSet = false;

        for (IndexedDataValue idv : values) {

            boolean found = false;
            // Each choice is compared, ignoring case, with every key response under the key
            // field's key ID.
            Vector<ResponseData> targetDatas = ResponseManager.getCurrentResponse().getResponsesForEntry(
                    keyField.getEntry().getEntryIdAsLong(), keyField.getResponseData().getKeyID());
            for (ResponseData rd : targetDatas) {
                if (rd.getValue().equalsIgnoreCase(idv.getValue())) {
                    found = true;
                    break;
                }
            }

            // With removeDuplicates on, a value repeated within the choices is offered once even
            // when duplicates are allowed.
            boolean add = !found || mSheet.getAllowDuplicates();

            // if the keyField removes duplicates, check for what was added here
            if (add && keyField.getEntry().isRemoveDuplicates() && checkResponses.containsKey(idv.getValue())) {
                add = false;
            }

            if (add) {
                newValues.add(idv);
                checkResponses.put(idv.getValue(), idv.getValue());

                // For example, old index 3 with remaining choices at 1, 4 and 6 selects 4; if no
                // choice is at or after 3, the field keeps its old value.
                if (idv.getIndex() >= ix && !valSet) {
                    keyField.setFieldValue(idv.getValue());
                    keyField.setFieldIndex(idv.getIndex());

                    // keep the key response data in step with the field
                    keyField.getResponseData().setValue(idv.getValue());
                    keyField.getResponseData().setIndex(idv.getIndex());
                    valSet = true;
                }
            }
        }
        keyField.setValueListValues(newValues);

        // The add button follows the new choice list, which may now be empty.
        checkAddButtonVisibility();

    }

    /**
     * Replaces the key choices and selects the first one with a non-null value. fIndex is that
     * choice's list position, not its own index; a list of only null values leaves the value empty
     * and the index -1.
     */
    private void setKeyFieldList(ArrayList<IndexedDataValue> values) {
        keyField.setValueListValues(values);

        // update the field with the first one on the list
        String fVal = "";
        int fIndex = -1;
        for (int i = 0, j = values.size(); i < j; i++) {
            if (values.get(i).getValue() != null) {
                fVal = values.get(i).getValue();
                fIndex = i;
                break;
            }
        }

        keyField.setFieldValue(fVal);
        keyField.setFieldIndex(fIndex);

        checkAddButtonVisibility();

    }

    /**
     * Creates one row for value and index: a key response plus one response per row entry. It then
     * sets each cell's key link, reference data, validity, calculated value and display flag, and
     * returns the key response.
     */
    private ResponseData addMultiSection(String value, int index) {

        Vector<ResponseData> responses = createNewRow();

        // createNewRow puts the key first; it is taken out of the list so the loop visits only
        // cells.
        ResponseData key = responses.firstElement();
        key.setValue(value);
        key.setIndex(index);
        key.setKeyID(_keyID);
        responses.remove(key);

        Logger.logInfo("addMultiSection - " + new MultiKeyEntry(value, 0).getValue(), TAG_NAME);

        // update the keyfield
        _keyResponseData.setEntryValue(value);
        _keyResponseData.setEntryIndex(index);

        for (ResponseData rd : responses) {

            rd.setKeyIndex(index);
            rd.setKeyValue(value);
            // Cells are tied to the new row by the key response's ID; every per-row lookup in this
            // class uses that ID.
            rd.setKeyID(key.getID());

            ReferenceDataUtil.updateReferenceData(getResponse(), rd);

            // for cases of value list selects from
            String check = CanvasFieldHelper.isFieldValueValid(rd.getEntry(), rd.getValue(), null, keyField
                    .getLabelView().getContext());

            // A value that fails field validation after reference data is applied is cleared.
            if (!CanvasUtils.isEmpty(check)) {
                rd.setEntryValue("");
            }

            // The calculated value replaces the stored one; summations are then overwritten with
            // the summary over this row's key ID.
            rd.setValue(CalculationUpdater.getCalculationValue(getResponse(), rd));

            // summary entry
            if (rd.getEntry().getEntryType() == Entry.Type.SUMMATION) {
                rd.setValue(Response.getSummary(rd.getEntry(), key.getID()));
            }

            // The display flag set here is read by displayFieldPopUp to decide whether a tap
            // drills into the row.
            rd.setDisplayed(Entry.passesConditionTests(rd));
        }

        return key;
    }

    /**
     * Adds a key response and one response per entry of the row section's first sheet to the
     * current response, and returns them key first. Drop-down value lists with at least one choice
     * get a default value and index here.
     */
    private Vector<ResponseData> createNewRow() {
        Vector<ResponseData> responses = new Vector<ResponseData>();

        ResponseData key = new ResponseData(keyField.getEntry(), ResponseManager.getCurrentResponse());
        responses.add(key);
        ResponseManager.getCurrentResponse().addResponse(key);

        for (Entry entry : gridRowSpec.getFirstSheet().getEntries()) {

            ResponseData rd = new ResponseData(entry, ResponseManager.getCurrentResponse());
            if (entry.getEntryType() == Entry.Type.VALUE_LIST && !entry.isValueListCheckboxes()
                    && !entry.isValueListRadioButton()) {
                ArrayList<IndexedDataValue> values = entry.getValueListValues(getResponse(), rd);

                // if there are no values don't bother calling, even if allow
                // other is enabled
                if (values.size() > 0) {

                    boolean selectFirst = entry.getSelectFirstValue();
                    boolean hasSet = false;
                    for (IndexedDataValue value : values) {
                        // Matching ignores case and runs only when the fresh response already
                        // holds a value, which then keeps its choice's index.
                        if (!CanvasUtils.isEmpty(rd.getValue()) && value.getValue().equalsIgnoreCase(rd.getValue())) {
                            // keep this value
                            rd.setEntryIndex(value.getIndex());
                            rd.setEntryValue(value.getValue());
                            hasSet = true;
                            break;
                        }
                    }

                    // select first item in list if not previously set and allowable
                    if (!hasSet) {
                        // if we have enabled other, default the index to -999
                        if (entry.isAllowOther()) {
                            // Allow-other takes priority over select-first, leaving the value
                            // untouched with the user-added index.
                            rd.setEntryIndex(CanvasConstants.USER_ADDED_VALUE_INDEX);
                        } else if (selectFirst) {
                            // Index 0 is set directly, not taken from the first choice's own
                            // index.
                            rd.setEntryIndex(0);
                            rd.setEntryValue(values.get(0).getValue());
                        }
                    }

                }
            }

            ResponseManager.getCurrentResponse().addResponse(rd);
            responses.add(rd);
        }
        return responses;
    }

    /**
     * Clears the highlight on every row the adapter counts, empties selectedRows and leaves
     * selection mode.
     */
    @Override
    public void clearAllSelected() {

        GridAdapter adapter = (GridAdapter) fixedHeadersView.getAdapter();
        int rows = adapter.getRowCount();
        for (int i = 0; i < rows; i++) {
            adapter.setViewsInRowSelected(i, false);
        }

        selectedRows.clear();
        setActionBarSelectedMode(false);
    }

    /**
     * Barcode text changes need no handling on this sheet.
     */
    @Override
    void barcodeTextChange(EditText editText, Editable s) {

    }

    /**
     * Always reports the long click as handled without acting on it.
     */
    @Override
    boolean canvasFieldLongClicked(View view) {
        return true;
    }

    /**
     * Does nothing extra on close; updateFieldValue already reruns dependents and calculations on
     * each edit.
     */
    @Override
    protected void ensureUpdatesOnSheetClose() {

    }

    // re-evaluate the display conditions of the row's fields and redraw the grid
    private void updateRowFieldVisibility(ResponseData keyResponseData) {
        // Row entries are looked up under the row's key response ID; entries with no response are
        // skipped.
        Section section = AppEnvironment.getInstance().getRootForm().getSection(mSheet.getSheetMultiSecID());

        for (Entry entry : section.getFirstSheet().getEntries()) {
            ResponseData responseData = ResponseManager.getCurrentResponse().getResponseForEntry(entry.getEntryID(), keyResponseData.getID());
            if (responseData != null) {
                boolean previouslyShowing = responseData.getDisplayed();
                responseData.setDisplayed(Entry.passesConditionTests(responseData));

                // When a field becomes shown or hidden, the entry may reset its date or time value
                // to now.
                if (previouslyShowing != responseData.getDisplayed()) {
                    entry.resetTimeDateValuesToCurrentIfNeeded(responseData);
                }

            }
        }

        // runOnUiThread runs the redraw at once on the UI thread and posts it from any other
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseTableAdapter adapter = fixedHeadersView.getAdapter();
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Nothing to release here.
     */
    @Override
    public void myOnDestroy() {
    }

    /**
     * Base table adapter for the sheet. Row -1 is the header row and column -1 the key column.
     * Each body cell is built from its row's key response and its column's visible row entry;
     * subclasses supply the layouts and cell text.
     */
    public abstract class GridTableAdapter extends BaseTableAdapter {

        private final Context context;
        private final LayoutInflater inflater;
        private final Drawable checkmark;
        private final Drawable hyperLink;
        private final Drawable checked;
        private final Drawable unchecked;
        public GridTableAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);

            // Cell icons are loaded once per adapter and shared by every cell.
            checkmark = context.getResources().getDrawable(R.drawable.icon_field_success);
            hyperLink = context.getResources().getDrawable(R.drawable.link);
            checked = context.getResources().getDrawable(R.drawable.icon_checked_dif_green);
            unchecked = context.getResources().getDrawable(R.drawable.icon_not_checked);
        }

        public Context getContext() {
            return context;
        }

        public LayoutInflater getInflater() {
            return inflater;
        }

        public abstract int getLayoutResource(int row, int column);

        public abstract String getCellString(int row, int column);

        /**
         * Restyles only the table's current child views whose tag contains the row-item string and
         * whose part after the first dash equals row, so row 3 matches tag parts ending in 3.
         * Cells not laid out now pick up their state from selectedRows in getView.
         */
        public void setViewsInRowSelected(int row, boolean isHighlighted) {
            ViewGroup llv = (ViewGroup) findViewById(R.id.table);

            int count = llv.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = llv.getChildAt(i);
                if (child.getTag() != null) {
                    String tag = child.getTag().toString();

                    if (tag.contains(getString(R.string.listRowItem))) {
                        String[] tagParts = tag.split("-");
                        if (tagParts.length > 1 && tagParts[1].equalsIgnoreCase(row + "")) {
                            setViewSelected(child, isHighlighted);
                        }
                    }
                }

            }
        }

        /**
         * Background shows selection, and text turns red when the row fails isRowValid. The row
         * comes from the view's tag and is -10 when the tag has none.
         */
        public void setViewSelected(View view, boolean highlighted) {
            View vCellLayout = view.findViewById(R.id.cellBackgroundColor);
            TextView tv = (TextView) view.findViewById(android.R.id.text1);

            int row = -10;
            if (view.getTag() != null) {
                String tag = view.getTag().toString();

                if (tag.contains(getString(R.string.listRowItem))) {
                    String[] tagParts = tag.split("-");
                    if (tagParts.length > 1) {
                        row = Integer.parseInt(tagParts[1]);
                    }
                }
            }

            boolean isError = false;

            boolean valid = isRowValid(row);

            if (row > -1 && getKeyResponses() != null && getKeyResponses().size() > row) {
                if (!valid) {
                    isError = true;
                }
            }

            // Selected rows use the primary colour with white text, others the field background
            // with primary text; red wins in both cases.
            if (highlighted) {
                vCellLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                tv.setTextColor(isError ? getResources().getColor(R.color.red_500) : getResources().getColor(R.color.white));
            } else {
                vCellLayout.setBackgroundColor(getResources().getColor(R.color.fieldBackground));
                tv.setTextColor(isError ? getResources().getColor(R.color.red_500) : getResources().getColor(R.color.primaryTextColor));
            }

        }

        /**
         * Reuses convertView when given. The layout depends only on whether row is -1, so recycled
         * views must be fully reset below.
         */
        @Override
        public View getView(final int row, final int column, View convertView, ViewGroup parent) {
            View view;
            TextView textView;
            final ImageView img;

            if (convertView == null) {
                view = getInflater().inflate(getLayoutResource(row, column), parent, false);
            } else {
                view = convertView;
            }

            // Data columns get a small left padding; the key column keeps its layout padding.
            if (column > -1) {
                view.setPadding(2, 0, 0, 0);
            }

            textView = (TextView) view.findViewById(android.R.id.text1);

            Entry entry = keyField.getEntry();
            if (column >= 0) {
                entry = gridRowSpec.getFirstSheet().getVisibleEntries()[column];
            }

            // Content descriptions use the entry GUID and a 1-based row, so row 0 becomes
            // ListElement_ followed by the GUID and _1.
            view.setContentDescription(String.format("ListElement_%s_%d", entry.getGuid(), row + 1));
            if (textView != null) {
                textView.setContentDescription(String.format("ListElement_Label_%s_%d", entry.getGuid(), row + 1));
            }

            View imageView = view.findViewById(R.id.image1);
            if (imageView != null) {
                imageView.setContentDescription(String.format("ListElement_Image_%s_%d", entry.getGuid(), row + 1));
            }

            // Header cells show only the label and get no tag or listeners.
            if (row == -1) {
                textView.setText(getCellString(row, column));
            } else {

                // these tags are used for list deleting
                view.setTag(getString(R.string.listRowItem) + "-" + row);

                // Image and text start hidden because a recycled view may carry another cell's
                // state.
                img = (ImageView) view.findViewById(R.id.image1);
                img.setVisibility(View.GONE); // Some times this is visible
                textView.setVisibility(View.GONE);

                // Selection state is reapplied from selectedRows on every bind.
                setViewSelected(view, selectedRows.contains(row));

                // List mode always shows the cell text.
                if (!displayAsGrid()) {

                    textView.setVisibility(View.VISIBLE);
                    textView.setText(getCellString(row, column));

                } else {
                    // Grid mode finds the cell's response as displayFieldPopUp does; missing or
                    // hidden cells stay blank.
                    entry = keyField.getEntry();
                    Long responseID = _keyID;
                    if (column >= 0) {
                        responseID = ResponseManager.getCurrentResponse()
                                .getResponsesForEntry(keyField.getEntry().getEntryIdAsLong(), _keyID)
                                .elementAt(row).getID();
                        entry = gridRowSpec.getFirstSheet().getVisibleEntries()[column];
                    }

                    ResponseData responseData = ResponseManager.getCurrentResponse().getResponseForEntry(
                            entry.getEntryIdAsLong(), responseID);

                    // A cell shows only when its response exists, its conditions pass and its
                    // entry is marked visible.
                    boolean visible = responseData != null && Entry.passesConditionTests(responseData)
                            && responseData.getEntry().getVisible();

                    if (visible) {
                        int entryType = responseData.getEntry().getEntryType();
                        // yes/no shows a check box image
                        if (entryType == Entry.Type.CHECKBOX) {
                            // Checkbox cells show a checked or unchecked image from the parsed
                            // boolean value.
                            img.setVisibility(View.VISIBLE);
                            if ("true".equalsIgnoreCase(CanvasField.parseBooleanValue(responseData.getEntryValue()))) {
                                img.setImageDrawable(checked);
                            } else {
                                img.setImageDrawable(unchecked);
                            }
                        } else if (entryType == Entry.Type.DRAWING || entryType == Entry.Type.PICTURE_CAPTURE || entryType == Entry.Type.SIGNATURE_CAPTURE || entryType == Entry.Type.GPS
                                || entryType == Entry.Type.CHARGE) {
                            // captured media shows a checkmark once filled in
                            if (!CanvasUtils.isEmpty(responseData.getEntryValue())) {
                                // Drawing, picture, signature, GPS and charge cells show a
                                // checkmark only once a value is stored.
                                img.setVisibility(View.VISIBLE);
                                img.setImageDrawable(checkmark);
                            }
                        } else if (entryType == Entry.Type.HYPERLINK) {
                            img.setVisibility(View.VISIBLE);
                            img.setImageDrawable(hyperLink);
                        } else {
                            textView.setVisibility(View.VISIBLE);
                            textView.setText(getCellString(row, column));
                        }

                    }

                }

                // Failing rows get red text; all other rows, selected or not, use the primary text
                // colour.
                boolean valid = isRowValid(row);

                if (getKeyResponses() != null && getKeyResponses().size() > row) {
                    if (!valid) {
                        textView.setTextColor(getResources().getColor(R.color.red_500));
                    } else {
                        if (selectedRows.contains(row)) {
                            textView.setTextColor(getResources().getColor(R.color.primaryTextColor));
                        } else {
                            textView.setTextColor(getResources().getColor(R.color.primaryTextColor));
                        }

                    }
                } else {
                    if (selectedRows.contains(row)) {
                        textView.setTextColor(getResources().getColor(R.color.primaryTextColor));
                    } else {
                        textView.setTextColor(getResources().getColor(R.color.primaryTextColor));
                    }
                }

                // Editable grid cells open displayFieldPopUp only while allowCellClick is set and
                // disable further taps first. A result or dialog dismissal turns them back on. In
                // list mode, or when the sheet cannot be edited, a multi-sectional sheet opens the
                // row's section.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (displayAsGrid() && canEditSheet) {
                            // cell by cell
                            if (allowCellClick) {

                                // disable all cell clicks
                                allowGridClick(false);

                                displayFieldPopUp(column, row);

                            }
                        } else if (mSheet.isMultiSectional()) {
                            launchMultiSection(row);
                        }

                    }
                });

                // Long press toggles row selection for deletion unless the key entry forbids
                // deleting.
                if (!keyField.getEntry().GRID_NO_DELETE) {
                    view.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {

                            if (canEditSheet) {

                                if (selectedRows.contains(row)) {
                                    // remove
                                    setViewsInRowSelected(row, false);
                                    // Boxing row as an Integer selects remove(Object), so the row
                                    // number is removed rather than the element at that position.
                                    selectedRows.remove(new Integer(row));

                                    if (selectedRows.size() < 1) {
                                        setActionBarSelectedMode(false);
                                    }

                                } else {
                                    // add
                                    setViewsInRowSelected(row, true);
                                    selectedRows.add(new Integer(row));
                                    setActionBarSelectedMode(true);
                                }
                            }
                            return true;
                        }
                    });
                }
            }
            return view;
        }

    }

    /**
     * Adapter with fixed cell sizes from dimension resources. Rows are the key responses and
     * columns the visible row entries, capped at 19.
     */
    private class GridAdapter extends GridTableAdapter {
        private final int width;
        private final int height;

        public GridAdapter(Context context) {
            super(context);

            Resources resources = context.getResources();

            // initSectionVars runs again so gridRowSpec is current when the adapter is built.
            initSectionVars();

            width = resources.getDimensionPixelSize(R.dimen.table_cell_width);
            height = resources.getDimensionPixelSize(R.dimen.table_cell_height);
        }

        @Override
        public int getRowCount() {
            return getKeyResponses().size();
        }

        @Override
        public int getColumnCount() {

            // For example, 25 visible entries show 19 columns. List mode has no data columns,
            // leaving only the fixed column -1.
            if (displayAsGrid()) {
                // limit the number of columns shown
                return Math.min(gridRowSpec.getFirstSheet().getVisibleEntries().length, 19);
            } else {
                return 0;
            }

        }

        @Override
        public int getWidth(int column) {
            // special case handle landscape mode key header cell
            if (column == -1 && DisplayGridSheetActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // The key header cell doubles in landscape, so a 100 px cell becomes 200 px.
                return width * 2;
            }

            return width;
        }

        @Override
        public int getHeight(int row) {
            return height;
        }

        @Override
        public int getLayoutResource(int row, int column) {
            final int layoutResource;
            // Type 0 is the header and type 1 the body; any other type throws.
            switch (getItemViewType(row, column)) {
                case 0:
                    layoutResource = R.layout.item_table1_header;
                    break;
                case 1:
                    layoutResource = R.layout.item_table1;
                    break;
                default:
                    throw new RuntimeException("loopscreen runtime exception!?");
            }

            return layoutResource;
        }

        /**
         * Grid headers use the short label, falling back to the full label. Column -1 uses the
         * sheet's display entry when one is named, otherwise the first entry.
         */
        @Override
        public String getCellString(int row, int column) {

            // rows -1... means the value of the entry
            if (displayAsGrid()) {

                // row -1 is 'special' used to show the labels
                if (row < 0) {

                    // assume we are not using displayID
                    Entry entry = mSheet.getFirstEntry();

                    if (column < 0 && mSheet.getDisplayEntryID().length() > 0) {
                        entry = form.getEntry(Long.parseLong(mSheet.getDisplayEntryID()));
                    }

                    if (column >= 0) {
                        entry = gridRowSpec.getFirstSheet().getVisibleEntries()[column];
                    }

                    String label = entry.getShortLabel();
                    if (TextUtils.isEmpty(label)) {
                        label = entry.getEntryLabel();
                    }
                    return label;

                } else {

                    // fine grained logic for finding value
                    Entry entry = keyField.getEntry();
                    Long entryID = _keyID;

                    // When a display entry other than the key is named, the key column shows that
                    // entry's value for the row. Here and for data columns, row becomes 0 because
                    // the lookup under the row's key response ID returns that row's own responses.
                    if (column < 0 && mSheet.getDisplayEntryID().length() > 0 && !mSheet.getDisplayEntryID().equalsIgnoreCase(entry.getEntryID())) {


                        entryID = ResponseManager.getCurrentResponse()
                                .getResponsesForEntry(keyField.getEntry().getEntryIdAsLong(), _keyID)
                                .elementAt(row).getID();
                        entry = form.getEntry(Long.parseLong(mSheet.getDisplayEntryID()));

                        row = 0;
                    }


                    if (column >= 0) {
                        entryID = ResponseManager.getCurrentResponse()
                                .getResponsesForEntry(keyField.getEntry().getEntryIdAsLong(), _keyID)
                                .elementAt(row).getID();
                        entry = gridRowSpec.getFirstSheet().getVisibleEntries()[column];
                        row = 0;

                    }


                    ResponseData responseData = ResponseManager.getCurrentResponse().getResponsesForEntry(
                            entry.getEntryIdAsLong(), entryID).elementAt(row);
                    // Static text shows its label, cut to 30 characters, instead of a value.
                    if (entry.getEntryType() == Entry.Type.STATIC_TEXT) {
                        return entry.getShortLabel(30);
                    }
                    return responseData.getEntryValue();
                }

            }
            // List mode headers use the display entry when named, falling back to the key entry
            // when it is missing.
            if (row < 0) {
                Entry entry;
                if (mSheet.getDisplayEntryID().length() == 0) {
                    entry = keyField.getEntry();
                } else {
                    entry = form.getEntry(Long.parseLong(mSheet.getDisplayEntryID()));
                }

                if (entry == null) {
                    entry = keyField.getEntry();
                }

                String label = entry.getShortLabel();
                if (TextUtils.isEmpty(label)) {
                    label = entry.getEntryLabel();
                }
                return label;
            }

            // List rows show the key value unless another display entry is named. If that row has
            // no display response, the key value is shown.
            if (mSheet.getDisplayEntryID().length() == 0
                    || Long.parseLong(mSheet.getDisplayEntryID()) == keyField.getEntry().getEntryIdAsLong()) {

                return getKeyResponses().get(row).getEntryValue();
            } else {
                ResponseData responseData = ResponseManager.getCurrentResponse().getResponsesForEntry(
                        keyField.getEntry().getEntryIdAsLong(), _keyID).elementAt(row);
                ResponseData displayData = ResponseManager.getCurrentResponse().getResponseForEntry(
                        mSheet.getDisplayEntryID(), responseData.getID());

                if (displayData == null) {
                    return responseData.getEntryValue();
                }

                return displayData.getEntryValue();
            }

        }

        /**
         * Only two view types exist: header for row -1 and below, body otherwise.
         */
        @Override
        public int getItemViewType(int row, int column) {
            final int itemViewType;

            if (row < 0) {
                itemViewType = 0;
            } else {
                itemViewType = 1;
            }

            return itemViewType;

        }

        /**
         * Must match the two types returned by getItemViewType.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

    }

}
