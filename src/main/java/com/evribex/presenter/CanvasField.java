/*
 * Connects one form entry's ResponseData to an Android label and input view, moving values both
 * ways according to the entry type. update() reads the widget through getFieldValue() and writes
 * the result into the response data, and setFieldValue() pushes a stored string back into the
 * widget. The inner FieldViewBuilder styles m_vField for each entry type and wires its listeners,
 * so m_vField and outerLayout must be assigned before any build method runs. Clicks on date, time,
 * capture, GPS and currency fields open pickers, activities or a dialog, and their results are
 * stored with setCurrentValue before the host sheet recalculates or a grid row is updated.
 * Validation runs through isFieldValid and setError, which switch the field background and show or
 * hide an error TextView.
 */
package com.evribex.presenter;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.facebook.drawee.drawable.ScalingUtils;
import com.evribex.CanvasConstants;
import com.evribex.R;
import com.evribex.WrapContentDraweeView;
import com.evribex.helper.CanvasFieldHelper;
import com.evribex.helper.EvriBexHelper;
import com.evribex.helper.PhotoIntentHelper;
import com.evribex.helper.UIHelper;
import com.evribex.model.AppEnvironment;
import com.evribex.model.Entry;
import com.evribex.model.EntryGroup;
import com.evribex.model.FollowUp;
import com.evribex.model.Response;
import com.evribex.model.ResponseData;
import com.evribex.utils.CalculationUpdater;
import com.evribex.utils.CanvasFieldUtils;
import com.evribex.utils.CanvasMetrics;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.DateTimeUtils;
import com.evribex.utils.FileBasedDB;
import com.evribex.utils.EvriBexTextStyles;
import com.evribex.utils.ImageDB;
import com.evribex.utils.IndexedDataValue;
import com.evribex.utils.Logger;
import com.evribex.utils.ReferenceDataUtil;
import com.evribex.utils.ResponseManager;
import com.evribex.view.activity.CanvasSheetActivity;
import com.evribex.view.activity.DisplayGridSheetActivity;
import com.evribex.view.activity.DisplaySheetActivity;
import com.evribex.view.activity.MultiImageActivity;
import com.evribex.view.fragment.TimeDialogFragment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;
import com.evribex.model.Sheet;

/**
 * The class implements the click, date and time callbacks itself, so date and time buttons can
 * pass this instance as their listener. update() casts this to ImageCaptureField for drawing and
 * signature entries. setValueListValues casts it to the value-list types. An instance with those
 * entry types must therefore have the matching runtime type, or the cast throws.
 */
public class CanvasField implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    /**
     * Used as the log tag in this class and as the fragment tag when setStartTimeFragCB shows a
     * TimeDialogFragment.
     */
    private static final String TAG_NAME = "CanvasField";

    /**
     * Style codes checked by getMultiLineFieldLineCount: LARGE gives 8 visible lines and SMALL
     * gives 2. Any other style gives 4 unless the receipt label names a size.
     */
    private static final int MULTILINE_LARGE = 1;
    private static final int MULTILINE_SMALL = 2;

    public TextView m_vLabel = null;		// The label that is displayed with this field
    public View m_vField = null;			// The VIEW that the user will interact with... could be an edit text, radiobutton, or whatever.  If we need to talk to it, then the application should cast it
    /**
     * Optional companion view that is only stored and returned here; hasExtView reports whether
     * one was set.
     */
    public View m_vExtView = null;
    /**
     * setError writes into this TextView and reads its current text to tell whether the field is
     * entering or leaving the error state.
     */
    public TextView m_errorText = null;
    /**
     * Container that is searched by id for companion views: barcode text, navigation button,
     * stepper buttons, expand button, separator, follow-up label and image view. Several builders
     * use it without a null check, so it must be set before they run.
     */
    public View outerLayout = null;
    public ArrayList<IndexedDataValue> m_aValues = null;	// If this field has specific value list values, then they will be in this array
    public ResponseData _responseData = null;
    public int m_iFieldIndex = -1;	// the index (negative 1 means there is no index or only the value needs to differentiate)
    public boolean isVisible = false;
    /**
     * Host sheet, read by isReadonly for edit permission and by getLayoutResourceID for the sheet
     * type.
     */
    protected CanvasSheetActivity sheetController = null;
    private Context ctxt;

    /**
     * The label text comes from data's entry; the separate entry argument is not kept.
     * _responseData must be assigned before createLabel, because getEntry() dereferences it.
     */
    public CanvasField(CanvasSheetActivity sheetController, Entry entry, ResponseData data) {
        this.sheetController = sheetController;
        _responseData = data;
        createLabel(sheetController);
    }

    public void setLabel(CharSequence label) {
        m_vLabel.setText(label);
    }

    public TextView getLabelView() {
        return m_vLabel;
    }

    public void setFieldView(View view) {
        m_vField = view;
    }

    public View getFieldView() {
        return m_vField;
    }

    public void setExtView(View view) {
        m_vExtView = view;
    }

    public View getExtView() {
        return m_vExtView;
    }

    public boolean hasExtView() {
        return m_vExtView != null;
    }

    /**
     * Only repopulates when the view already exists. If m_vField is still null, the stored list is
     * applied later by buildValueListCheckboxes or buildRadioButtonValueList.
     */
    public void setValueListValues(ArrayList<IndexedDataValue> values) {
        m_aValues = values;
        if (m_vField != null) {
            if (this instanceof ValueListCheckboxes) {
                ((ValueListCheckboxes) this).populateListWithArray(m_aValues);
            } else if (this instanceof ValueListRadioButtons) {
                ((ValueListRadioButtons) this).populateListWithArray(m_aValues);
            }
        }
    }

    /**
     * Runs full validation with errors shown. The returned message, or null when valid, goes to
     * setError, which clears the error display on null or empty.
     */
    public void updateError(boolean isGridRegularSheetAdd) {
        setError(isFieldValid(), isGridRegularSheetAdd);
    }

    //Field Error Message
    public void setError(String errorMesg, boolean isGridRegularSheetAdd) {
        setError(errorMesg, isGridRegularSheetAdd, true);
    }

    public void setError(String errorMesg, boolean isGridRegularSheetAdd, boolean showError) {
        setError(m_vField, m_errorText, errorMesg, isGridRegularSheetAdd, showError);
    }


    /**
     * Background changes only when the error state flips. If the error view already held text and
     * the new message is empty, the normal selector is restored (button or edit-text variant). If
     * the view was empty and a message arrives, the error shape is applied (disabled variant when
     * the field is disabled). Repeating the same state leaves the background untouched. Grid add
     * rows skip background changes and only update the error text.
     */
    public static void setError(View fieldView, TextView errorView, String errorMessage, boolean isGridRegularSheetAdd, boolean showError) {
        if (!isGridRegularSheetAdd) {
            // Example: the error view shows "Required" and errorMessage is null, so the field
            // returns to its normal background and the error view is then hidden.
            if (!TextUtils.isEmpty(errorView.getText().toString()) && TextUtils.isEmpty(errorMessage)) {
                if (fieldView instanceof Button) {
                    fieldView.setBackgroundResource(R.drawable.canvas_field_button_background_selector);
                } else {
                    fieldView.setBackgroundResource(R.drawable.canvas_field_edittext_background_selector);
                }
            } else if (TextUtils.isEmpty(errorView.getText().toString()) && !TextUtils.isEmpty(errorMessage)) {
                if (fieldView.isEnabled()) {
                    fieldView.setBackgroundResource(R.drawable.shape_canvas_field_error);
                } else {
                    fieldView.setBackgroundResource(R.drawable.shape_canvas_field_disabled_error);
                }
            }
        }
        // The error view is shown only for a non-empty message. Its text is replaced in both
        // cases, so an empty message also clears the old text.
        if (!CanvasUtils.isEmpty(errorMessage)) {
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.GONE);
        }
        errorView.setText(errorMessage);
    }

    public ArrayList<IndexedDataValue> getValueListValues() {
        return m_aValues;
    }

    public Entry getEntry() {
        return _responseData.getEntry();
    }

    public ResponseData getResponseData() {
        return _responseData;
    }

    // Set the value associated with the entry for this field (through responseData).
    public void setCurrentValue(String value) {
        // Whitespace is trimmed before storing, so "  abc " is saved as "abc"; null is stored as
        // null.
        String trimmedValue = value != null ? value.trim() : null;
        _responseData.setValue(trimmedValue);
    }

    public String getCurrentValue() {
        return _responseData.getValue();
    }

    /**
     * Each type of canvas Calculates and sets it's corresponding value to the ResponseData object associated with it
     */
    @SuppressLint("SwitchIntDef")
    public void update() {
        // Each entry type chooses whether the widget value flows into the response data. Static
        // text and picture capture never write here, because their data is stored elsewhere.
        switch (getEntry().getEntryType()) {
            case Entry.Type.GPS: // GPS

                // Hidden GPS entries keep whatever value is already stored and are not overwritten
                // from the view.
                if (!_responseData.getEntry().isHiddenGPS()) {
                    _responseData.setValue(getFieldValue());
                }
                break;

            // Drawing and signature entries only refresh their button caption; their stored value
            // is not touched here.
            case Entry.Type.DRAWING:
            case Entry.Type.SIGNATURE_CAPTURE:
                ((ImageCaptureField) this).updateButtonText();
                break;

            case Entry.Type.STATIC_TEXT:
            case Entry.Type.PICTURE_CAPTURE:
                break;

            // For CHARGE, getFieldValue returns the stored value trimmed, so this writes back the
            // trimmed form of the same value.
            case Entry.Type.CHARGE:
                if (getFieldValue() != null)
                    _responseData.setValue(getFieldValue());
                break;

            // The value and m_iFieldIndex are stored together, so the text and the position in the
            // list stay paired in the response.
            case Entry.Type.VALUE_LIST: { // value list
                String value = getFieldValue();
                _responseData.setValue(value);
                _responseData.setIndex(m_iFieldIndex);
            }
            break;

            default:
                _responseData.setValue(getFieldValue());
                break;
        }
    }

    private void createLabel(Context ctxt) {
        //Create Label View
        m_vLabel = AppUIStyles.createStyledTextView(ctxt, getEntry().getEntryLabel());
    }

    /**
     * Normalises loose boolean input to lowercase "true" or "false". For example, "Y", "yes", "T"
     * and "1" give "true", while "no", "2", empty or null give "false". getFieldValue for
     * checkboxes produces "True"/"False", which buildCheckBoxField accepts because it compares
     * ignoring case.
     */
    public static String parseBooleanValue(String input) {
        String value = "false";

        if (TextUtils.isEmpty(input))
            return value;

        if (input.equalsIgnoreCase("true") || input.equalsIgnoreCase("yes") || input.equalsIgnoreCase("t") || input.equalsIgnoreCase("y") || input.equalsIgnoreCase("1"))
            value = "true";

        return value;
    }

    /**
     * @return field value for entry if exists
     */
    @SuppressLint("SwitchIntDef")
    public String getFieldValue() {

        // Types without a case keep this empty string. Every result is trimmed before it is
        // returned.
        String value = "";

        switch (getEntry().getEntryType()) {
            case Entry.Type.TEXT:
                // Barcode text entries read the visible barcodeText box if there is one, otherwise
                // the button caption. The capture prompt caption is mapped back to "", so an
                // unscanned barcode counts as empty. This pairs with setFieldValue and
                // buildBarcodeField, which show that prompt for empty values.
                if (getEntry().getBarcodeEnabled()) {
                    EditText barcodeEditText = outerLayout.findViewById(R.id.barcodeText);
                    if (barcodeEditText != null && barcodeEditText.getVisibility() == View.VISIBLE) {
                        value = barcodeEditText.getText().toString();
                    } else {
                        value = ((Button) m_vField).getText().toString();
                    }
                    String buttonTextAddBarcode = outerLayout.getResources().getString(R.string.barcode_capture);
                    if (buttonTextAddBarcode.equalsIgnoreCase(value)) {
                        value = "";
                    }
                } else {
                    value = ((EditText) m_vField).getText().toString();
                }
                break;
            case Entry.Type.PICTURE_CAPTURE:
            case Entry.Type.DRAWING:
            case Entry.Type.SIGNATURE_CAPTURE:
                value = ((Button) m_vField).getText().toString();
                break;

            case Entry.Type.MULTIPLE_LINE_TEXT:
            case Entry.Type.EMAIL_ADDRESS:
                value = ((EditText) m_vField).getText().toString();
                break;

            // The checked state becomes the capitalised strings "True" or "False".
            case Entry.Type.CHECKBOX: // checkbox
                AppCompatCheckBox checkBox = (AppCompatCheckBox) m_vField;
                if (checkBox.isChecked()) {
                    value = "True";
                } else {
                    value = "False";
                }
                break;

            case Entry.Type.INTEGER:
            case Entry.Type.DECIMAL:
                value = ((EditText) m_vField).getText().toString();
                break;

            case Entry.Type.STATIC_TEXT:
                value = m_vLabel.getText().toString();
                break;
            // The link address lives in the label's tag, put there by setFieldValue. A tag must
            // have been set first, or toString() is called on null.
            case Entry.Type.HYPERLINK:
                value = m_vLabel.getTag().toString();
                break;

            case Entry.Type.DATE:
            case Entry.Type.TIME:
                value = getDateTimeValue();
                break;

            case Entry.Type.VALUE_LIST:
                value = getValueListFieldValue();
                break;
            case Entry.Type.CURRENCY: // currency
                value = ((EditText) m_vField).getText().toString();
                break;
            // Agreement, charge and GPS values come from the response data, not from a widget, so
            // they can be null and are then returned as null.
            case Entry.Type.AGREEMENT:
                value = _responseData.getValue();
                break;

            case Entry.Type.CHARGE:
            case Entry.Type.GPS:
                value = getCurrentValue();
                break;

            // Derived types just echo the text shown in their read-only view, which updateField
            // keeps in step with the response.
            case Entry.Type.SUMMATION:
            case Entry.Type.CALCULATION:
            case Entry.Type.MIRROR:
                value = ((TextView) m_vField).getText().toString();
                break;
            default:
                break;

        }

        if (value != null) {
            value = value.trim();
        }

        return value;
    }


    /**
     * Gets and formats the value to be stored for a date or time response
     *
     * @return A formatted date value
     */
    private String getDateTimeValue() {
        // The button shows the display form; DateTimeUtils converts that caption into the form
        // that is stored.
        return DateTimeUtils.getDateTimeValue(((Button) m_vField).getText().toString());
    }

    /**
     * Gets the field value for a value list or the text of the button for a drop-down value list
     *
     * @return Currently selected value of a radio button or checkbox value list, or the Text of the ValueList Button
     */
    private String getValueListFieldValue() {
        // Radio-button and checkbox lists ask the subclass for its selection through
        // ValueListInterface and fall back to "" if this instance does not implement it. Drop-down
        // lists use the button caption.
        String rv = "";

        if (getEntry().isValueListRadioButton() || getEntry().isValueListCheckboxes()) {
            if (this instanceof ValueListInterface)
                rv = ((ValueListInterface) this).getValue();
        } else {
            rv = ((Button) m_vField).getText().toString();
        }

        return rv;
    }

    /**
     * Takes a string based on it's type and sets the corresponding value for the UI field
     *
     * @param fieldValue
     */
    @SuppressLint("SwitchIntDef")
    public void setFieldValue(String fieldValue) {
        switch (getEntry().getEntryType()) {
            case Entry.Type.TEXT:
                // Empty barcode values show the capture prompt in black. Captured values show the
                // value in green. getFieldValue relies on this prompt text to detect the empty
                // case.
                if (getEntry().getBarcodeEnabled()) {
                    if (TextUtils.isEmpty(fieldValue)) {
                        ((Button) m_vField).setText(m_vField.getContext().getResources().getString(R.string.barcode_capture));
                        ((Button) m_vField).setTextColor(m_vField.getResources().getColor(R.color.black));
                    } else {
                        ((Button) m_vField).setText(fieldValue);
                        ((Button) m_vField).setTextColor(m_vField.getResources().getColor(R.color.secondaryGreenColor));
                    }
                } else {
                    ((EditText) m_vField).setText(fieldValue);
                    // For the first address line, the navigation button is enabled and coloured
                    // only while the text is non-empty. For example, clearing the text greys it
                    // out and disables it.
                    if (getEntry().getEntryGroup().getEntryType() == EntryGroup.EntryType.ADDRESS_ADDRESS1) {
                        boolean isEmpty = CanvasUtils.isEmpty(((EditText) m_vField).getText());
                        ImageButton navigationButton = outerLayout.findViewById(R.id.navigationButt);
                        if (navigationButton != null) {
                            navigationButton.setEnabled(!isEmpty);
                            navigationButton.setColorFilter(outerLayout.getContext().getResources().getColor(isEmpty ? R.color.grey_500 : R.color.colorPrimary));
                        }
                    }
                }
                break;

            case Entry.Type.PICTURE_CAPTURE:
            case Entry.Type.CHARGE:
            case Entry.Type.DRAWING:
            case Entry.Type.SIGNATURE_CAPTURE:
                ((Button) m_vField).setText(fieldValue);
                return;

            case Entry.Type.INTEGER:
            case Entry.Type.MULTIPLE_LINE_TEXT:
            case Entry.Type.EMAIL_ADDRESS:
                ((EditText) m_vField).setText(fieldValue);
                break;

            // Decimal input is reformatted through CanvasFieldUtils before display instead of
            // being shown raw.
            case Entry.Type.DECIMAL:
                ((EditText) m_vField).setText(CanvasFieldUtils.getDecimalEditTextValue(fieldValue, getEntry()));
                break;

            // Hyperlinks keep the address as the label's tag, where getFieldValue and the click
            // handler read it back.
            case Entry.Type.HYPERLINK:
                m_vLabel.setTag(fieldValue);
                break;

            case Entry.Type.DATE:
            case Entry.Type.TIME:
                ((Button) m_vField).setText(fieldValue);
                break;

            // Checkbox and GPS state are applied by their builders, so a plain string is ignored
            // here.
            case Entry.Type.CHECKBOX:
            case Entry.Type.GPS:
                break;

            case Entry.Type.VALUE_LIST:
                setValueListValue(fieldValue);
                break;

            case Entry.Type.SUMMATION:
            case Entry.Type.CALCULATION:
            case Entry.Type.MIRROR:
                ((TextView) m_vField).setText(fieldValue);
                break;

            // Currency values are normalised as a side effect. For example, a value that parses to
            // 1234.5 is stored back as "1234.5" and shown in the currency format. Empty input
            // clears the box and leaves the response data unchanged.
            case Entry.Type.CURRENCY:
                String value = "";
                if (!TextUtils.isEmpty(fieldValue)) {
                    double dblValue = getCurrencyDouble(fieldValue);
                    _responseData.setValue(dblValue + "");
                    NumberFormat df = CalculationUpdater.getCurrencyFormat();
                    value = df.format(dblValue);
                }
                ((EditText) m_vField).setText(value);
                break;

            // Other types are written only when the entry is backed by a list; the same text goes
            // to both the label and the field.
            default:
                if (getEntry().getListID() != 0) {
                    m_vLabel.setText(fieldValue);
                    ((TextView) m_vField).setText(fieldValue);
                }
                break;
        }

    }

    /**
     * Only drop-down value lists display the value as button text. Radio and checkbox lists are
     * set through their own setValue calls instead.
     */
    private void setValueListValue(String fieldValue) {
        if (m_vField instanceof Button) {
            ((Button) m_vField).setText(fieldValue);
        }
    }

    public void setFieldIndex(int index) {
        m_iFieldIndex = index;
    }

    /**
     * Non-value-list entries always report -1, whatever index was set. getFieldIndexNoFilter
     * returns the raw stored index.
     */
    public int getFieldIndex() {
        if (getEntry().getEntryType() == Entry.Type.VALUE_LIST)
            return m_iFieldIndex;
        return -1;
    }

    public int getFieldIndexNoFilter() {
        return m_iFieldIndex;
    }

    /**
     * Builds the currency dialog around the field's own EditText, restyled by getDecimalEditText.
     * It is prefilled with the stored value at two decimals, for example "1234.5" becomes
     * "1234.50". OK and Enter commit through SetCurrencyField; Cancel dismisses without storing
     * anything.
     */
    private View getCurrencyDialogLayout(Context context, AlertDialog dialog) {
        LinearLayout wrapper = AppLayout.getSheetView(context, "", false, false);
        wrapper.setBackground(context.getResources().getDrawable(R.drawable.shape_white, null));
        TextView label = AppUIStyles.createStyledTextView(context, getEntry().getEntryLabel());
        label.setEllipsize(TextUtils.TruncateAt.END);
        wrapper.addView(label);

        // 30 is the character limit passed to the decimal styling for the dialog input.
        getDecimalEditText(getCurrencyString(_responseData.getValue()), 30);
        EditText editTextCurrency = (EditText) m_vField;
        // Places the cursor after the prefilled text, so typing extends the value instead of
        // inserting at the start.
        editTextCurrency.setSelection(editTextCurrency.getText().length());
        editTextCurrency.setGravity(Gravity.RIGHT);
        wrapper.addView(editTextCurrency);
        EditText finalEditTextCurrency = editTextCurrency;
        finalEditTextCurrency.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter commits the value, but false is returned, so the key event is still
                // processed normally.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    SetCurrencyField(finalEditTextCurrency, dialog);
                    return false;
                }
                return false;
            }
        });

        TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        wrapper.setLayoutParams(rowParams);

        LinearLayout pane = new LinearLayout(context);
        pane.setOrientation(LinearLayout.HORIZONTAL);
        pane.setGravity(Gravity.CENTER_HORIZONTAL);

        //  Set up the OK button
        Button okButtn = AppUIStyles.createStyledButtonForPopup(context
                , "OK"
                , context.getResources().getDrawable(R.drawable.shape_blue, null));

        // Both buttons use weight 1.0 in the horizontal pane, so they split the width equally.
        // Each gets half the sheet padding on its inner side, which leaves a full padding gap
        // between them.
        rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
        rowParams.setMargins(0, AppLayout.sheetPadding, AppLayout.sheetPadding / 2, 0);
        okButtn.setLayoutParams(rowParams);

        okButtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SetCurrencyField(finalEditTextCurrency, dialog);
            }
        });
        pane.addView(okButtn);

        //  Set up the Cancel button
        Button cancelButtn = AppUIStyles.createStyledButtonForPopup(context
                , "Cancel"
                , context.getResources().getDrawable(R.drawable.shape_grey, null));
        rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
        rowParams.setMargins(AppLayout.sheetPadding / 2, AppLayout.sheetPadding, 0, 0);
        cancelButtn.setLayoutParams(rowParams);

        cancelButtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        pane.addView(cancelButtn);
        wrapper.addView(pane);
        return wrapper;
    }

    /**
     * Reformats the field's EditText in place and stores the formatted text. For example, a value
     * parsed as 12.5 is shown and saved in the currency format. Only an exact DisplaySheetActivity
     * host, not a subclass or grid sheet, is asked to recalculate and refresh visibility.
     */
    public void SetCurrencyFieldv2() {

        String strValue = ((EditText) m_vField).getText().toString();
        if (!TextUtils.isEmpty(strValue)) {
            double currencyValue = getCurrencyDouble(strValue);
            NumberFormat df = CalculationUpdater.getCurrencyFormat();
            strValue = df.format(currencyValue);
        }
        ((EditText) m_vField).setText(strValue);
        setCurrentValue(strValue);
        Context ctxt = m_vField.getContext();
        // getClass() equality matches only that exact activity class; subclasses of
        // DisplaySheetActivity do not trigger the refresh.
        if(ctxt.getClass() == DisplaySheetActivity.class) {
            DisplaySheetActivity d = (DisplaySheetActivity) ctxt;
            d.updateCalculations();
            d.updateVisiblity();
        }
    }

    /**
     * Commits the dialog input. Non-empty text is parsed as a BigDecimal and formatted with the
     * currency format, then shown on m_vField and stored. An exact DisplaySheetActivity host then
     * recalculates, updates visibility and refreshes mirror fields. The dialog is dismissed last.
     */
    private void SetCurrencyField(EditText input, AlertDialog dialog) {
        String strValue = input.getText().toString();
        if (!TextUtils.isEmpty(strValue)) {
            //convert text to currency

            BigDecimal num = CanvasFieldUtils.tryParseDecimal(strValue);
            // The same currency format as getCurrencyDouble and buildCurrencyField, so stored and
            // displayed currency text share one style.
            NumberFormat df = CalculationUpdater.getCurrencyFormat();
            strValue = df.format(num);
        }
        ((Button) m_vField).setText(strValue);
        setCurrentValue(strValue);
        Context ctxt = m_vField.getContext();
        if(ctxt.getClass() == DisplaySheetActivity.class) {
            DisplaySheetActivity d = (DisplaySheetActivity) ctxt;
            d.updateCalculations();
            d.updateVisiblity();
            d.updateMirrorFields();
        }


        //  Dismiss the dialog
        dialog.dismiss();
    }

    // =======================================================================================================================
    //  Name:   onClick
    //
    //  Desc:   we need to determine what we have to show based on the type of the field
    //
    // =======================================================================================================================
    @Override
    public void onClick(View v) {
        // Plain view clicks pass isSide true and no sheet controller, so a grid dismiss listener
        // is never attached on this path.
        onClick(v, true, null);

    }

    /**
     * @param isSide     passed on when launching the drawing activity
     * @param sheetCntrl the calling sheet; grid sheets get their click handling re-enabled when a picker is dismissed
     */
    @SuppressLint("SwitchIntDef")
    public void onClick(View v, boolean isSide, final CanvasSheetActivity sheetCntrl) {
        // Dispatches by entry type. Date, time, capture and GPS clicks expect
        // EvriBexHelper.getActivity(v) to return a CanvasSheetActivity, since they cast its
        // result. The title view built here is used only by the date and time pickers.
        Context context = v.getContext();
        // Set up the title
        final TextView titleView = new TextView(context);
        titleView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
        Resources res = v.getResources();
        float density = res.getDisplayMetrics().density;
        // Only the left padding is scaled by screen density (15dp); the other sides are raw pixel
        // values.
        titleView.setPadding((int) (density * 15), 10, 10, 0);

        EvriBexTextStyles.applyTextStyleH3(titleView);
        titleView.setText(getEntry().getRememberLabel());
        titleView.setTextColor(res.getColor(R.color.white));
        titleView.setBackgroundColor(res.getColor(R.color.colorAccent));


        switch (getEntry().getEntryType()) {
            case Entry.Type.DATE: // date
                ((CanvasSheetActivity) EvriBexHelper.getActivity(v)).triggerFocusChangeCBIfDisplaySheet();
                // A stored response value takes priority over the entry's default when seeding the
                // picker.
                String d = getEntry().getDefaultValue();
                if (!TextUtils.isEmpty(_responseData.getValue()))
                    d = _responseData.getValue();
                Calendar cal = DateTimeUtils.getCalendarFromString(d, getEntry().getStyle());

                // Check to see if the year returned is valid... If not, fall back to year 0, January 1st (UTC)
                if (cal.get(Calendar.YEAR) < 0) {
                    // The replacement calendar starts from now and only year, month and day are
                    // reset, so the time-of-day fields keep current values.
                    cal = Calendar.getInstance();
                    cal.set(Calendar.YEAR, 0);
                    cal.set(Calendar.MONTH, 0);
                    cal.set(Calendar.DAY_OF_MONTH, 1);
                    cal.setTimeZone(TimeZone.getTimeZone("UTC"));
                }

                // Calendar.MONTH is zero-based, like the picker's month argument. onDateSet adds 1
                // to turn it back into 1–12.
                DatePickerDialog dp = new DatePickerDialog(v.getContext(), this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

                // we want to allow the year to go back to 1900
                dp.getDatePicker().setMinDate(-2208988800000L); // Jan 1, 1900 UTC

                // On grid sheets, grid clicks are re-enabled whenever the picker closes, whether a
                // date was set or the dialog was cancelled.
                if (sheetCntrl != null && sheetCntrl instanceof DisplayGridSheetActivity) {
                    dp.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            sheetCntrl.allowGridClick(true);
                        }
                    });
                }

                dp.setCustomTitle(titleView);

                dp.show();

                break;

            case Entry.Type.TIME: // time
                ((CanvasSheetActivity) EvriBexHelper.getActivity(v)).triggerFocusChangeCBIfDisplaySheet();
                String defaultValue = getEntry().getDefaultValue();
                if (!TextUtils.isEmpty(_responseData.getValue())) {
                    defaultValue = _responseData.getValue();
                }

                int style = getEntry().getStyle();
                // Styles that include seconds use a separate picker from DisplaySheetActivity,
                // because TimePickerDialog only takes hour and minute.
                if (style == Entry.TimeStyle.HHMMSS || style == Entry.TimeStyle.MMSS) {
                    DisplaySheetActivity.getHHMMSSpicker(EvriBexHelper.getActivity(v), this, defaultValue, style);
                } else {
                    // The current time is passed as the fallback for parsing, so the picker opens
                    // at the present time when the value cannot be read.
                    Date currentTime = DateTimeUtils.getTimeFromString(defaultValue, System.currentTimeMillis(), getEntry().getStyle());

                    final Calendar calendar = Calendar.getInstance();
                    calendar.setTime(currentTime);

                    // Style 0 selects the 24-hour clock; every other style uses the 12-hour clock.
                    TimePickerDialog tpd = new TimePickerDialog(v.getContext(), this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), (getEntry().getStyle() == 0));

                    if (sheetCntrl != null && sheetCntrl instanceof DisplayGridSheetActivity) {
                        tpd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                sheetCntrl.allowGridClick(true);
                            }
                        });
                    }

                    // The custom title is shown only in portrait on screens larger than small.
                    // Otherwise both title forms are cleared to give the clock the space.
                    int screenLayout = v.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
                    if (v.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && screenLayout != Configuration.SCREENLAYOUT_SIZE_SMALL) {
                        tpd.setCustomTitle(titleView);
                    } else {
                        tpd.setCustomTitle(null);
                        tpd.setTitle(null);
                    }
                    tpd.show();
                }
                break;

            case Entry.Type.PICTURE_CAPTURE:
            case Entry.Type.DRAWING:
            case Entry.Type.SIGNATURE_CAPTURE:
                // Multi-photo entries open the multi-image screen and return at once. Single
                // captures decide between a new capture and opening the existing image.
                boolean isMultiPhotoCapture = false;
                ((CanvasSheetActivity) EvriBexHelper.getActivity(v)).triggerFocusChangeCBIfDisplaySheet();
                int captureType = getEntry().getEntryType();
                isMultiPhotoCapture = getEntry().isMultiPhotoCapture();

                if (isMultiPhotoCapture) {
                    MultiImageActivity.launchMultiPhoto((CanvasSheetActivity) EvriBexHelper.getActivity(v), this.getResponseData());
                    return;
                }

                if (!isMultiPhotoCapture) {
                    // With no drawing path and no entry value there is nothing to show yet.
                    // Pictures launch the camera intent, and the returned file name is kept
                    // statically on CanvasSheetActivity for the result. Drawings and signatures
                    // open the drawing activity.
                    if (TextUtils.isEmpty(_responseData.getDrawingPath()) && TextUtils.isEmpty(_responseData.getEntryValue())) {
                        //there is no photo/image and drawing values. So we'll launch the capture or draw activity below
                        if (captureType == Entry.Type.PICTURE_CAPTURE) {
                            CanvasSheetActivity.imageFileName = PhotoIntentHelper.launchImageIntent(EvriBexHelper.getActivity(v), getEntry());
                        } else {
                            ((CanvasSheetActivity) EvriBexHelper.getActivity(v)).startActDrawable(isSide, captureType, _responseData);
                        }
                    } else {
                        // An existing image that is not yet available locally is requested for
                        // download, and the editor is not opened on this click.
                        if (ImageCaptureField.needsToDownloadImage(_responseData)) {
                            ImageCaptureField.sendDownloadImageMessage(context, _responseData.getEntry().getEntryIdAsLong(), false);
                        } else {
                            ((CanvasSheetActivity) EvriBexHelper.getActivity(v)).startActDrawable(isSide, captureType, _responseData);
                        }
                    }
                }
                break;
            case Entry.Type.GPS: // GPS
                ((CanvasSheetActivity) EvriBexHelper.getActivity(v)).onClickGPSCapture(this);
                break;
            // The dialog is shown before setContentView, so the custom layout replaces the content
            // AlertDialog installs when it is first shown.
            case Entry.Type.CURRENCY: { // currency
                //Create and show dialog...
                final AlertDialog dialog = new AlertDialog.Builder(v.getContext()).create();
                dialog.show();

                //  Set the content...
                dialog.setContentView(getCurrencyDialogLayout(v.getContext(), dialog));

                //  Handle dialog display...
                Window window = dialog.getWindow();
                // Clearing these flags lets the dialog window take focus and input-method focus,
                // so the forced keyboard can type into the currency EditText.
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                DisplayMetrics metrics = new DisplayMetrics();
                WindowManager mWindowManager = (WindowManager) v.getContext().getSystemService(Context.WINDOW_SERVICE);
                mWindowManager.getDefaultDisplay().getMetrics(metrics);
                // The shorter screen side is used, and the division happens before the
                // multiplication. For example, 1080×1920 gives 1080/4 = 270, then 270×3 = 810
                // pixels wide.
                int dialogWidth = metrics.widthPixels > metrics.heightPixels ? metrics.heightPixels : metrics.widthPixels;
                dialogWidth = (dialogWidth / 4) * 3;  // set the dialog to be 3/4 the screen width (so we have a margin on both sides)
                window.setLayout(dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

                break;
            }

            default:
                break;
        }
    }

    /**
     * Tries three parsers in turn, each only when the previous one throws: the app currency
     * format, then the default-locale number format, then CanvasFieldUtils.tryParseDecimal.
     * NumberFormat.parse reads from the start of the string, so trailing text is ignored, for
     * example "12abc" yields 12.
     */
    public static double getCurrencyDouble(String strValue) {
        double currencyValue = 0;
        try {
            NumberFormat df = CalculationUpdater.getCurrencyFormat();
            Number n = df.parse(strValue);
            currencyValue = n.doubleValue();

        } catch (Exception exc) {
            // The default-locale parser accepts that locale's separators; in a comma-decimal
            // locale, "1234,5" yields 1234.5.
            try {
                Locale locale = Locale.getDefault();
                Number n = NumberFormat.getInstance(locale).parse(strValue);
                currencyValue = n.doubleValue();

            } catch (Exception exc2) {
                BigDecimal num = CanvasFieldUtils.tryParseDecimal(strValue);
                currencyValue = num.doubleValue();
            }
        }
        return currencyValue;
    }

    /**
     * Formats to exactly two decimals using default-locale symbols, so 5 becomes "5.00", or "5,00"
     * in a comma-decimal locale. An empty input stays "".
     */
    private String getCurrencyString(String strValue) {
        String value = "";
        if (!TextUtils.isEmpty(strValue)) {
            NumberFormat formatter = new DecimalFormat("#0.00");
            value += formatter.format(getCurrencyDouble(strValue));
        }

        return value;
    }

    // =======================================================================================================================
    // =======================================================================================================================
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // view.getMonth() is zero-based, so +1 gives the calendar month; for example, March
        // arrives as 2 and is formatted as 3.
        String sDate = DateTimeUtils.formatDate(year, view.getMonth() + 1, dayOfMonth, getEntry().getStyle());

        ((Button) m_vField).setText(sDate);
        // An exact DisplaySheetActivity host recalculates, updates visibility and refreshes
        // mirrors. Other hosts skip this block.
        Activity act = EvriBexHelper.getActivity(view);
        if(act.getClass() == DisplaySheetActivity.class) {
            DisplaySheetActivity d = (DisplaySheetActivity) act;
            d.updateCalculations();
            d.updateVisiblity();
            d.updateMirrorFields();
        }

        setCurrentValue(sDate);
        updateError(false);
        // In a grid, a non-negative column index means an existing cell, so the row is updated in
        // place. Otherwise the picker belongs to the add row, and processAdd is called.
        if (act.getClass() == DisplayGridSheetActivity.class) {
            if(_responseData.getColumnIndex() >=0) {
                ((DisplayGridSheetActivity) act).updateFieldValue(getEntry().getEntryIdAsLong(), _responseData.getRowIndex(), sDate);
            } else {
                ((DisplayGridSheetActivity) act).processAdd();
            }
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // The same flow as onDateSet: format by entry style, show on the button, refresh the host,
        // store, re-validate, then update the grid row or add a new one.
        String sTime = DateTimeUtils.formatTime(hourOfDay, minute, getEntry().getStyle());

        ((Button) m_vField).setText(sTime);
        Activity act = EvriBexHelper.getActivity(view);
        boolean isMainView = act.getClass() == DisplaySheetActivity.class;
        if(isMainView) {
            DisplaySheetActivity d = (DisplaySheetActivity) act;
            d.updateCalculations();
            d.updateVisiblity();
            d.updateMirrorFields();
        }
        setCurrentValue(sTime);
        updateError(false);
        if (act.getClass() == DisplayGridSheetActivity.class) {
            if(_responseData.getColumnIndex() >=0) {
                ((DisplayGridSheetActivity) act).updateFieldValue(getEntry().getEntryIdAsLong(), _responseData.getRowIndex(), sTime);
            } else {
                ((DisplayGridSheetActivity) act).processAdd();
            }
        }
    }

    /**
     * Returns the current field validation value
     *
     * @return Error message providing why the field is not valid
     */
    public String isFieldValid() {
        // Returns null or an empty message when valid, otherwise the message text. Static text is
        // never validated.
        return isFieldValid(true);
    }

    /**
     * Returns the current field validation value
     *
     * @param showErrors Indicator that validation errors should be shown in the UI
     * @return Error message providing why the field is not valid
     */
    public String isFieldValid(boolean showErrors) {
        Logger.logDebug("isFieldValid", TAG_NAME);
        if (getEntry().getEntryType() == Entry.Type.STATIC_TEXT)
            return null;
        // Validation uses the current widget value, not the stored response value, so unsaved
        // edits are checked.
        String value = getFieldValue();
        return CanvasFieldHelper.isFieldValueValid(getEntry(), value, this, getLabelView().getContext(), showErrors);
    }

    /**
     * Creates a new builder on every call. Each builder also overwrites this field's m_iFieldIndex
     * with the index it was given.
     */
    public FieldViewBuilder getFieldBuilder(Context context, TextWatcher listener, int index, View.OnClickListener clickListener, View.OnLongClickListener onLongClickListener, int length) {
        return new FieldViewBuilder(context, listener, index, clickListener, onLongClickListener, length);
    }

    /**
     * A non-static inner class, so every build method reads and changes the enclosing field's
     * m_vField, _responseData and outerLayout directly.
     */
    class FieldViewBuilder {
        private final TextWatcher listener;
        private View.OnFocusChangeListener onFocusChangeCb = null;
        private FragmentManager mngr = null;
        private final View.OnClickListener clickListener;
        private final Context context;
        private final View.OnLongClickListener longClickListener;
        /**
         * Holds the length passed by the caller; build methods take limits from the entry's own
         * length instead.
         */
        public int maxLength;

        /**
         * Creates a builder for the views of this field
         *
         * @param listener Listener to be called when the text is changed so that field value can be sent to the presenter
         * @param index    Index of the field to be used for processing methods that require index (value lists)
         * @param length    maximum length the field must have
         */
        FieldViewBuilder(final Context context, TextWatcher listener, int index, final View.OnClickListener clickListener, View.OnLongClickListener onLongClickListener, int length) {
            this.context = context;
            this.listener = listener;
            this.clickListener = clickListener;
            this.maxLength = length;
            this.longClickListener = onLongClickListener;
            m_iFieldIndex = index;
        }

        /**
         * The focus listener must be added before a build method runs, because build methods
         * attach whatever is stored at that moment, including null.
         */
        void addFocusChangeCB(View.OnFocusChangeListener focusChangeListener) {
            this.onFocusChangeCb = focusChangeListener;
        }

        void addFragmentManger(FragmentManager mngr) {
            this.mngr = mngr;
        }

        /**
         * Entry style picks the keyboard: NUMBER uses the phone keypad, EMAIL_ADDRESS the email
         * variant, and everything else capitalises sentences.
         */
        void buildTextField() {
            if (getEntry().getStyle() == Entry.TextStyle.NUMBER) {
                AppUIStyles.styleEditText(_responseData.getValue(), getEntry().getLength(), InputType.TYPE_CLASS_PHONE, ((EditText) m_vField));
            } else if (getEntry().getStyle() == Entry.TextStyle.EMAIL_ADDRESS) {
                AppUIStyles.styleEditText(_responseData.getValue(), getEntry().getLength(), InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, ((EditText) m_vField));
            } else {
                AppUIStyles.styleEditText(_responseData.getValue(), getEntry().getLength(), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, ((EditText) m_vField));
            }
            // Disabling saved state stops Android's view-state restore from replacing the value
            // just loaded from the response data.
            m_vField.setSaveEnabled(false);
            setEnableFocusAndSelectAll();
            ((TextView) m_vField).addTextChangedListener(listener);
            ((TextView) m_vField).setOnFocusChangeListener(onFocusChangeCb);
            initNavigationButton();
        }

        /**
         * The navigation button is shown and wired only for the first address line on an exact
         * DisplaySheetActivity. Elsewhere it keeps the layout's default visibility.
         */
        private void initNavigationButton() {
            ImageButton imageButton = outerLayout.findViewById(R.id.navigationButt);
            if (imageButton != null && getEntry().getEntryGroup().getEntryType() == EntryGroup.EntryType.ADDRESS_ADDRESS1 && outerLayout.getContext().getClass() == DisplaySheetActivity.class) {
                outerLayout.findViewById(R.id.navigationButt).setOnClickListener(navButtClickListener());
                imageButton.setVisibility(View.VISIBLE);
            }
        }

        private View.OnClickListener navButtClickListener() {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All fields' response data is gathered so EntryGroup can build the full
                    // address from this field's group.
                    Activity act = (Activity) context;
                    if(act.getClass() == DisplaySheetActivity.class) {
                        Vector<CanvasField> allFields = ((DisplaySheetActivity) act).mFields;
                        Vector<ResponseData> data = new Vector<>();
                        for (CanvasField cF : allFields) {
                            data.add(cF.getResponseData());
                        }
                        getEntry().getEntryGroup();
                        // A geo: URI with a q query asks a maps app to search the address. If no
                        // app can handle it, a toast is shown instead.
                        String destination = "geo:?q=" + EntryGroup.getAddressString(_responseData, data);
                        Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse(destination));
                        navigation.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        navigation.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                        CanvasMetrics.sendEvent("Navigation_Button_Clicked");
                        try {
                            act.startActivity(navigation);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(act, "Problem encountered, please try again later.", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            };
        }

        /**
         * Stores the address through setFieldValue, so the click handler's getFieldValue returns
         * it. The button caption is separate and comes from the mask, or "Tap here..." when the
         * mask is empty.
         */
        void buildHyperLink(FragmentManager mngr, String fieldValue) {
            setFieldValue(fieldValue);
            // List-backed entries without a referenced entry pull their value and index from
            // reference data into the response's entry fields.
            if (getEntry().getListID() != 0 && getEntry().getRefEntryID() <= 0) {
                IndexedDataValue idv = ReferenceDataUtil.getReferenceDataValue(_responseData, null, false);
                _responseData.setEntryValue(idv.getValue());
                _responseData.setEntryIndex(idv.getIndex());
            }

            String text = getEntry().getMask();
            if (TextUtils.isEmpty(text))
                text = "Tap here...";

            // Style 1, or a receipt label containing "LINK", turns the field into a bare blue text
            // link that shows the entry label; the label view is then hidden.
            boolean isFeedback = getEntry().getStyle() == 1 || (getEntry().getReceiptLabel() != null && getEntry().getReceiptLabel().contains("LINK")) ? true : false;
            if (isFeedback) {
                text = getEntry().getEntryLabel();
                m_vLabel.setVisibility(View.GONE);
                m_vField.setBackground(null);
                m_vField.setPadding(0, m_vField.getPaddingTop(), m_vField.getPaddingRight(), m_vField.getPaddingBottom());
                ((Button) m_vField).setTextColor(ContextCompat.getColor(context, R.color.blue_600));
            } else {
                ((Button) m_vField).setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.link, null), null);
            }
            ((Button) m_vField).setText(text);

            m_vField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Launch a web browser with the link
                    EvriBexHelper.launchWebLink(context, getFieldValue());
                }
            });
        }

        /**
         * The integer field is seeded from the response's entry value, not its value. Steppers are
         * added only when the mobile field type is 1 and the layout contains btnIncrement.
         */
        void buildIntegerField() {
            getIntegerEditText(_responseData.getEntryValue(), _responseData.getEntry().getLength());
            ((TextView) m_vField).setOnFocusChangeListener(onFocusChangeCb);
            ((TextView) m_vField).addTextChangedListener(listener);
            setEnableFocusAndSelectAll();

            getEntry().getStyle();
            getEntry().getReceiptLabel();

            if (1 == getEntry().getMobileFieldType()) {
                ImageButton btnincrement = outerLayout.findViewById(R.id.btnIncrement);
                ImageButton btndecrement = outerLayout.findViewById(R.id.btnDecrement);

                // Only the increment button is null-checked, so a layout that has btnIncrement
                // must also have btnDecrement.
                if (btnincrement != null) {
                    btnincrement.setVisibility(View.VISIBLE);
                    btndecrement.setVisibility(View.VISIBLE);

                    btnincrement.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Adds one within the entry maximum, which counts as Integer.MAX_VALUE
                            // when not parseable. For example, with max "10", text "9" becomes 10
                            // and text "10" stays. Text that does not parse as an int, such as
                            // "abc" or a value beyond int range, is replaced by 1 when 1 does not
                            // exceed the maximum.
                            int value = 0;
                            try {
                                String valueFromUI = ((TextView) m_vField).getText().toString();
                                if (!TextUtils.isEmpty(valueFromUI)) {
                                    value = Integer.parseInt(valueFromUI);
                                }
                                // Stops at Integer.MAX_VALUE, so the increment never wraps to a
                                // negative number.
                                if (value >= Integer.MAX_VALUE)
                                    return;
                            } catch (Exception exc) {
                                if (1 <= CanvasUtils.getIntFromString(getEntry().getMax(), Integer.MAX_VALUE)) {
                                    setFieldValue(1 + "");
                                    update();
                                }
                                return;
                            }
                            //If the field has no value we add 1 to 0 to get 1
                            value++;

                            // setFieldValue changes only the widget, so update() is called to copy
                            // the new number into the response data.
                            if (value > CanvasUtils.getIntFromString(getEntry().getMax(), Integer.MAX_VALUE))
                                return;
                            setFieldValue(value + "");
                            update();
                        }
                    });
                    btndecrement.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Mirror of increment toward the minimum, which counts as
                            // Integer.MIN_VALUE when not parseable. Unparseable text becomes -1 if
                            // allowed, and a value below the minimum is ignored; for example, with
                            // min "0", text "0" stays.
                            int value = 0;
                            try {
                                String valueFromUI = ((TextView) m_vField).getText().toString();
                                if (!TextUtils.isEmpty(valueFromUI)) {
                                    value = Integer.parseInt(valueFromUI);
                                }
                                if (value <= Integer.MIN_VALUE)
                                    return;
                            } catch (Exception exc) {
                                if (-1 >= CanvasUtils.getIntFromString(getEntry().getMin(), Integer.MIN_VALUE)) {
                                    setFieldValue(-1 + "");
                                    update();
                                }
                                return;
                            }
                            //If the field has no value we subtract 1 from 0 to get -1
                            value--;

                            if (value < CanvasUtils.getIntFromString(getEntry().getMin(), Integer.MIN_VALUE))
                                return;
                            setFieldValue(value + "");
                            update();
                        }
                    });
                }
            }
        }

        void buildDecimalField() {
            getDecimalEditText(_responseData.getValue(), getEntry().getLength());
            ((TextView) m_vField).setOnFocusChangeListener(onFocusChangeCb);
            ((TextView) m_vField).addTextChangedListener(listener);
            setEnableFocusAndSelectAll();
        }

        /**
         * The helper's default is written into the response before display, so an empty date shows
         * and stores the same defaulted value. Clicks go to the outer onClick, which opens the
         * date picker.
         */
        void buildDateField() {
            _responseData.setValue(CanvasFieldHelper.getDefaultDateValue(_responseData.getValue(), _responseData.getEntry()));
            ((Button) m_vField).setEnabled(!getEntry().getReadOnly());
            ((Button) m_vField).setOnClickListener(CanvasField.this);
            ((Button) m_vField).setText(_responseData.getValue());
            ((Button) m_vField).setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.cal, null), null);
        }

        /**
         * The stored value is shown in currency format. The field is tagged with this CanvasField
         * so handlers holding only the view can find it again.
         */
        void buildCurrencyField() {
            String value = "";
            if (!TextUtils.isEmpty(_responseData.getValue())) {
                NumberFormat df = CalculationUpdater.getCurrencyFormat();
                double dblValue = getCurrencyDouble(_responseData.getValue());
                value = df.format(dblValue);
            }
            EditText et = ((EditText) m_vField);
            et.setText(value);
            et.setTag(CanvasField.this);
            setEnableFocus();

            // True means the locale uses '.' as its decimal separator. In a comma locale, input
            // switches to plain text limited by a key listener to digits, comma and minus.
            boolean isDecimalFieldWithNoDecimal = true;
            try {
                NumberFormat nf = NumberFormat.getInstance();
                if (nf instanceof DecimalFormat) {
                    char separatorCh = ((DecimalFormat) nf).getDecimalFormatSymbols().getDecimalSeparator();
                    if (separatorCh == ',')
                        isDecimalFieldWithNoDecimal = false;
                }
            } catch (Exception exc) {
                Logger.logAlways("Decimal separator error", TAG_NAME);
            }

            int fieldType = InputType.TYPE_CLASS_NUMBER |
                    InputType.TYPE_NUMBER_FLAG_DECIMAL |
                    InputType.TYPE_NUMBER_FLAG_SIGNED;

            if (!isDecimalFieldWithNoDecimal) {
                fieldType = InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                ((EditText) m_vField).setKeyListener(DigitsKeyListener.getInstance("0123456789,-"));
            }// end of separator test


            ((EditText) m_vField).setInputType(fieldType);

            ((EditText) m_vField).setOnFocusChangeListener(onFocusChangeCb);
            ((EditText) m_vField).addTextChangedListener(listener);
        }

        /**
         * Mirrors buildDateField: defaults the stored time through the helper, then shows it on
         * the button, which opens the time picker through onClick.
         */
        void buildTimeField() {
            _responseData.setValue(CanvasFieldHelper.getDefaultTimeValue(_responseData.getValue(), _responseData));
            ((Button) m_vField).setEnabled(!getEntry().getReadOnly());
            ((Button) m_vField).setOnClickListener(CanvasField.this);
            ((Button) m_vField).setText(_responseData.getValue());
            ((Button) m_vField).setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.time, null), null);
        }

        /**
         * The list is populated before setValue so the response value can be matched to the new
         * checkboxes. The entry id is tagged on the outer layout.
         */
        void buildValueListCheckboxes(ValueListCheckboxes field, String responseValue) {
            field.populateListWithArray(m_aValues);
            field.setEnabled(!getEntry().getReadOnly());
            field.setValue(responseValue);
            field.outerLayout.setTag(getEntry().getEntryID());
        }

        void buildRadioButtonValueList(ValueListRadioButtons field, int responseIndex) {
            field.populateListWithArray(m_aValues);
            field.m_vField.setEnabled(!getEntry().getReadOnly());

            // A selection is made only when responseIndex matches a listed value's index. For
            // example, index 3 with values indexed 0–2 leaves nothing selected.
            for (IndexedDataValue idv : m_aValues) {
                if (idv.getIndex() == responseIndex) {
                    field.setCurrentValue(responseIndex);
                    break;
                }
            }
            field.m_vField.setTag(getEntry().getEntryID());
        }

        /**
         * Drop-down lists show the stored value on a single ellipsized line. The caller's click
         * listener opens the choices, and the entry id tag identifies the field.
         */
        void buildValueListButton() {
            Button button = ((Button) m_vField);
            AppUIStyles.styleControlButton(_responseData.getValue(), button);
            button.setOnClickListener(clickListener);
            button.setSingleLine();
            button.setEllipsize(TextUtils.TruncateAt.END);
            button.setTag(getEntry().getEntryID());
            button.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.dropdown, null), null);
            setEnableFocus();
        }

        void buildCheckBoxField() {
            AppCompatCheckBox tempField = (AppCompatCheckBox) m_vField;

            // A null stored value leaves the checkbox in its layout default; other values go
            // through parseBooleanValue.
            if (_responseData.getValue() != null) {
                String responseValue = parseBooleanValue(_responseData.getValue());
                tempField.setChecked(responseValue.equalsIgnoreCase("true"));
            }

            // Read-only checkboxes require a FrameLayout parent, which is made transparent and
            // half opaque while clicks on the box are turned off.
            boolean isReadOnly = false || getEntry().getReadOnly();
            if (isReadOnly) {
                ((FrameLayout) m_vField.getParent()).setBackgroundColor(Color.TRANSPARENT);
                ((FrameLayout) m_vField.getParent()).setAlpha(0.5f);
                m_vField.setClickable(false);
            }
        }

        /**
         * Either the style code or the receipt label picks the size, and SMALL is checked first.
         * For example, style LARGE with label "SMALL" still gives 2 lines.
         */
        private int getMultiLineFieldLineCount(int style, String lbl) {
            return style == MULTILINE_SMALL || lbl.equalsIgnoreCase("SMALL") ? 2 : (style == MULTILINE_LARGE || lbl.equalsIgnoreCase("LARGE") ? 8 : 4);
        }

        void buildMultipleLineTextField() {
            final EditText etv = ((EditText) m_vField);
            AppUIStyles.styleEditText(_responseData.getValue(), getEntry().getLength(), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE, etv);
            etv.setHorizontallyScrolling(false);
            etv.setLines(3);
            etv.setSaveEnabled(false);
            etv.addTextChangedListener(listener);
            etv.setGravity(Gravity.TOP);
            final int style = getEntry().getStyle();

            // The current stack item supplies the section and sheet indexes used to ask
            // FileBasedDB whether this sheet may be edited.
            int curRowIndex = AppEnvironment.getInstance().getCurrentStackItem().getSectionIndex();
            int curColIndex = AppEnvironment.getInstance().getCurrentStackItem().getSheetIndex();
            boolean isFinishedHandoff = true;
            // Only responses with a positive handoff id consult the edit permission; otherwise
            // editing counts as allowed.
            Long handoffId = ResponseManager.getCurrentResponse().getHandoffId(false);
            if (handoffId != null && handoffId > 0) {
                isFinishedHandoff = FileBasedDB.getDB().canEditSheet(ResponseManager.getCurrentResponse().getHandoffId(false), curRowIndex, curColIndex);
            }
            // If in RH and the user does not have permission to edit the sheet dont let them edit answers.
            final boolean isReadOnly = false || getEntry().getReadOnly() || !isFinishedHandoff;
            // Final copies let the click listener read these flags; they feed the metrics event
            // and decide whether the keyboard opens on expand.
            final boolean isFinishedHandoffFinal = isFinishedHandoff;
            final String lbl = getEntry().getReceiptLabel() == null ? "" : getEntry().getReceiptLabel();

            etv.setLines(getMultiLineFieldLineCount(style, lbl));
            // The expand button toggles maxLines between the style's line count and 15, animating
            // the change over 250 ms.
            final View enlargeView = outerLayout.findViewById(R.id.expand);
            if (enlargeView != null) {
                enlargeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int maxHeight = etv.getMaxLines();
                        // A maxLines of exactly 15 marks the expanded state, so the next click
                        // collapses the field.
                        boolean isCollapseAction = maxHeight == 5 * 3;
                        HashMap<String,String> metricParams = new HashMap<>();
                        metricParams.put("Action", isCollapseAction ? "Collapse" : "Expand");
                        metricParams.put("Readonly", isReadOnly ? "Yes" : "No");
                        metricParams.put("Editable", isFinishedHandoffFinal ? "Yes" : "No");
                        CanvasMetrics.sendEventWithParameters("LargeText_Action", metricParams);

                        if (isCollapseAction) {
                            //collapse
                            ((ImageButton) enlargeView).setImageResource(R.drawable.ic_arrows_expand_24dp);
                            maxHeight = getMultiLineFieldLineCount(style, lbl);
                        } else {
                            //expand
                            ((ImageButton) enlargeView).setImageResource(R.drawable.ic_arrows_collapse_24dp);
                            // Expanding focuses the field if needed. For editable fields it also
                            // moves the cursor to the end and forces the keyboard open.
                            if (!etv.hasFocus()) {
                                etv.requestFocus();
                                if (!isReadOnly) {

                                    etv.setSelection(etv.getText().length());
                                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.showSoftInput(etv, InputMethodManager.SHOW_FORCED);
                                }
                            }
                            maxHeight = 5 * 3; // expanded height is fixed at 15 lines
                        }
                        // ObjectAnimator drives the view's setMaxLines through the "maxLines"
                        // property, stepping from the current count to the target.
                        ObjectAnimator animation = ObjectAnimator.ofInt(etv, "maxLines", maxHeight);
                        animation.setDuration(250);
                        animation.start();
                    }
                });
            }
            etv.setOnFocusChangeListener(onFocusChangeCb);
            etv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Leaving the field re-validates it, so errors appear once the user moves
                    // away.
                    if (!hasFocus) updateError(false);
                }
            });

            setEnableFocusAndSelectAll();
            initNavigationButton();
        }

        /**
         * Static text shows its content in the label, so the input view is hidden. A non-visible
         * entry makes the whole row INVISIBLE, which still reserves its space.
         */
        void buildStaticTextField() {
            m_vField.setVisibility(View.GONE);
            if (!getEntry().getVisible()) {
                outerLayout.setVisibility(View.INVISIBLE);
            }

            getEntry().getStyle();
            String lbl = getEntry().getReceiptLabel();
            lbl = lbl == null ? "" : lbl;
            View sepV = outerLayout.findViewById(R.id.separator);
            // The receipt label "SEPARATOR" shows the separator line. "SEPARATOR_NOLABEL" hides
            // the label: GONE when a separator exists, otherwise INVISIBLE.
            if (lbl.equalsIgnoreCase("SEPARATOR")) {
                if (sepV != null)
                    sepV.setVisibility(View.VISIBLE);

            } else if (lbl.equalsIgnoreCase("SEPARATOR_NOLABEL")) {
                if (sepV == null) {
                    m_vLabel.setVisibility(View.INVISIBLE);
                } else {
                    m_vLabel.setVisibility(View.GONE);
                    sepV.setVisibility(View.VISIBLE);
                }
            }
            // List-backed static text without a referenced entry takes its value and index from
            // reference data and shows that value as the label text.
            if (getEntry().getListID() != 0 && getEntry().getRefEntryID() <= 0) {
                IndexedDataValue idv = ReferenceDataUtil.getReferenceDataValue(_responseData, null, false);
                _responseData.setValue(idv.getValue());
                _responseData.setIndex(idv.getIndex());
                m_vLabel.setText(_responseData.getValue());
            }
        }

        /**
         * The stored value sets the GPS view's state; clicks go to the caller's listener, which
         * reaches onClickGPSCapture through the activity.
         */
        void buildGPS_Field(GpsFieldView field) {
            field.setState(_responseData.getValue());
            field.m_vField.setOnClickListener(clickListener);
            field.setEnableFocus();
            ((Button) m_vField).setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.gps, null), null);
        }

        /**
         * m_vField is replaced by the image view, so later calls such as setEnableFocus act on the
         * image, not the hidden button.
         */
        void buildStaticImageField() {
            m_vField.setVisibility(View.GONE);
            WrapContentDraweeView wcdv = outerLayout.findViewById(R.id.drawee);
            m_vField = wcdv;
            wcdv.setVisibility(View.VISIBLE);
            long imgId = getEntry().getSourceEntryID();
            // The image exists only for a positive source entry id. A missing file shows a
            // placeholder at 100dp height and logs the id.
            if (imgId > 0) {
                File imgFile = ImageDB.getImageBinaryFile(imgId, "FormImage");
                if (imgFile != null && imgFile.exists()) {
                    wcdv.setImageURI(Uri.fromFile(imgFile));
                    wcdv.setOnClickListener(clickListener);
                } else {
                    wcdv.getHierarchy()
                            .setPlaceholderImage(R.drawable.dead,
                                    ScalingUtils.ScaleType.FIT_START);
                    wcdv.getLayoutParams().height = UIHelper.dpToPx(100);
                    Logger.log("Problem loading image for id: " + imgId);
                }
            }
        }

        void buildPictureCaptureField(ImageCaptureField.ImageCaptureType imageCaptureType, ResponseData responseData, ImageCaptureField field, int index) {
            field.init(imageCaptureType, index, responseData);
            m_vField.setOnClickListener(clickListener);
            m_vField.setLongClickable(true);
            m_vField.setOnLongClickListener(longClickListener);
            m_vField.setTag(getEntry().getEntryID());
            outerLayout.setTag(getEntry().getEntryID());
            String mask = getEntry().getMask();
            // Drawing on the image is enabled by the receipt label "ALLOW_EDITING" or by a mask
            // whose first character is '1'.
            if ("ALLOW_EDITING".equalsIgnoreCase(getEntry().getReceiptLabel()) || (TextUtils.isEmpty(mask) == false && mask.charAt(0) == '1')) {
                field.enableDrawOnImage();
            }

            // Requires a non-null stored value. A non-blank value is an image path, except
            // EDIT_NO_CHANGE with a drawing path present, which reuses that drawing path.
            if (_responseData.getValue().trim().length() > 0) {
                // This indicates we need to use the same picture that was on the server
                if (_responseData.getValue().equalsIgnoreCase(CanvasConstants.EDIT_NO_CHANGE) && responseData.getDrawingPath() != null) {
                    field.setImageFilePath(responseData.getDrawingPath());

                } else {
                    field.setImageFilePath(_responseData.getValue());
                }

            }
            field.setEnableFocus();

            // The trailing icon follows the capture type: photo by default, with separate icons
            // for drawing and signature.
            int drawableId = R.drawable.photo;
            if (imageCaptureType == ImageCaptureField.ImageCaptureType.DRAWING) {
                drawableId = R.drawable.draw;
            } else if (imageCaptureType == ImageCaptureField.ImageCaptureType.SIGNATURE) {
                drawableId = R.drawable.signature;
            }

            ((Button) m_vField).setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(drawableId, null), null);
        }

        void buildEmailAddressField() {
            AppUIStyles.styleEditText(_responseData.getValue(), getEntry().getLength(), InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, ((EditText) m_vField));
            m_vField.setSaveEnabled(false);
            setEnableFocusAndSelectAll();
        }

        /**
         * Summation values are display-only: disabled, without a background, in bold dark grey.
         * updateField keeps the text current.
         */
        void buildSummationField() {
            ((EditText) m_vField).setText(_responseData.getValue());
            ((EditText) m_vField).setEnabled(false);
            ((EditText) m_vField).setBackground(null);
            ((EditText) m_vField).setTextColor(Color.DKGRAY);
            ((EditText) m_vField).setTypeface(((EditText) m_vField).getTypeface(), Typeface.BOLD);
        }

        /**
         * Calculation fields are disabled and marked with a calculator icon; updateField refreshes
         * their text from the response.
         */
        void buildCalculationField() {
            ((EditText) m_vField).setText(_responseData.getValue());
            ((EditText) m_vField).setEnabled(false);
            ((EditText) m_vField).setTextColor(Color.DKGRAY);
            ((EditText) m_vField).setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.calculations, null), null);
        }

        /**
         * Replaces m_vField with a new styled TextView showing the stored value, so later calls
         * act on that view.
         */
        void buildMultiKeyLabelField() {
            m_vField = AppUIStyles.createStyledTextView(context, _responseData.getValue());
        }

        void buildChargeField() {
            // The caption only shows whether a payment was captured. Getting and saving the value
            // go through the response data, not this text.
            if (TextUtils.isEmpty(_responseData.getValue())) {
                ((Button) m_vField).setText(context.getResources().getString(R.string.payment_capture));
                ((Button) m_vField).setTextColor(m_vField.getResources().getColor(R.color.black));
            } else {
                ((Button) m_vField).setText(context.getResources().getString(R.string.payment_capture_complete));
                ((Button) m_vField).setTextColor(m_vField.getResources().getColor(R.color.secondaryGreenColor));
            }
            ((Button) m_vField).setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.currency, null), null);
            ((Button) m_vField).setOnClickListener(clickListener);
            setEnableFocus();
        }

        /**
         * An empty value shows the capture prompt, which getFieldValue maps back to "". Captured
         * values keep the styled text in green. setEnableFocus leaves barcode buttons enabled even
         * when the entry is read-only.
         */
        void buildBarcodeField() {
            Button btn = ((Button) m_vField);
            AppUIStyles.styleControlButton(_responseData.getValue(), btn);
            if (TextUtils.isEmpty(_responseData.getValue())) {
                ((Button) m_vField).setText(context.getResources().getString(R.string.barcode_capture));
                ((Button) m_vField).setTextColor(m_vField.getResources().getColor(R.color.black));
            } else {
                ((Button) m_vField).setTextColor(m_vField.getResources().getColor(R.color.secondaryGreenColor));
            }
            btn.setOnClickListener(clickListener);
            btn.setOnLongClickListener(longClickListener);
            btn.setSingleLine();
            btn.setEllipsize(TextUtils.TruncateAt.END);
            btn.setTag(getEntry().getEntryID());
            btn.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.barcode, null), null);
            setEnableFocus();
        }
    }

    /**
     * Sets up the UI field.
     *
     * @param listener    Listener to be called when the text is changed so that field value can be sent to the presenter
     * @param onFocusChangeCb Listener to be called when the the focus has changed in the field
     */
    public void setupField(View.OnFocusChangeListener onFocusChangeCb, TextWatcher listener) {
        //not implemented on the abstract level
    }

    /**
     * A field is read-only when the entry says so or when the host sheet does not allow editing.
     */
    protected boolean isReadonly() {
        return _responseData.getEntry().getReadOnly() || !sheetController.canEditSheet ? true : false;
    }

    /**
     * Chooses the layout from the sheet type and entry type. Types without a case fall through to
     * a text or barcode layout. For example, INTEGER uses edittext_field_short on a short sheet
     * and integer_field otherwise.
     */
    @SuppressLint("SwitchIntDef")
    public int getLayoutResourceID() {
        Entry entry = getEntry();

        if (sheetController.mSheet.getSheetType() == Sheet.Sheet_TYPE_Short) {

            switch (entry.getEntryType()) {
                case Entry.Type.PICTURE_CAPTURE:
                case Entry.Type.CHARGE:
                case Entry.Type.GPS:
                case Entry.Type.DRAWING:
                case Entry.Type.SIGNATURE_CAPTURE: {
                    return R.layout.button_field_short;
                }
                case Entry.Type.DATE:
                case Entry.Type.TIME: {
                    return R.layout.button_field_short;
                }
                case Entry.Type.CHECKBOX:
                    return R.layout.checkbox_entry_view_short;
                case Entry.Type.VALUE_LIST: {
                    //Valuelist radiobuttons  & checkboxes
                    if (entry.isValueListRadioButton()) {
                        return R.layout.valuelist_radiobuttons_short;
                    } else if (entry.isValueListCheckboxes()) {
                        return R.layout.valuelist_checkboxes_short;
                    } else { //valuelist dropdown
                        return R.layout.button_field_short;
                    }
                }
                case Entry.Type.MULTIPLE_LINE_TEXT:
                    return R.layout.edittext_multiline_short;
                case Entry.Type.STATIC_IMAGE:
                    return R.layout.button_field;

                // Hyperlinks with style 1 use the full button layout even on short sheets; other
                // hyperlinks use the short one.
                case Entry.Type.HYPERLINK:
                    if (entry.getStyle() == 1) {
                        return R.layout.button_field;
                    } else
                        return R.layout.button_field_short;
            }

            // TEXT, DECIMAL, CURRENCY and other types not listed above reach this point, and a
            // barcode-enabled entry gets a button layout.
            if (entry.getBarcodeEnabled()) {
                return R.layout.button_field_short;
            } else {
                return R.layout.edittext_field_short;
            }
        } else {
            switch (entry.getEntryType()) {
                case Entry.Type.HYPERLINK:
                case Entry.Type.CHARGE:
                case Entry.Type.STATIC_IMAGE: {
                    return R.layout.button_field;
                }
                case Entry.Type.PICTURE_CAPTURE:
                case Entry.Type.GPS:
                case Entry.Type.DRAWING:
                case Entry.Type.SIGNATURE_CAPTURE: {
                    return R.layout.button_field;
                }

                case Entry.Type.DATE:
                case Entry.Type.TIME: {
                    return R.layout.button_field;
                }
                case Entry.Type.INTEGER: {
                    return R.layout.integer_field;
                }
                case Entry.Type.VALUE_LIST: {
                    //Valuelist radiobuttons  & checkboxes
                    if (entry.isValueListRadioButton()) {
                        return R.layout.valuelist_radiobuttons;
                    } else if (entry.isValueListCheckboxes()) {
                        return R.layout.valuelist_checkboxes;
                    } else { //valuelist dropdown
                        return R.layout.button_field;
                    }
                }
                case Entry.Type.AGREEMENT:
                    return R.layout.agreement_entry_view;

                case Entry.Type.MULTIPLE_LINE_TEXT:
                    return R.layout.edittext_multiline;
                case Entry.Type.CHECKBOX:
                    return R.layout.checkbox_entry_view_left;
            }
            if (entry.getBarcodeEnabled()) {
                return R.layout.barcode_field;
            } else {
                return R.layout.edittext_fieldv2;
            }
        }

    }

    public void refreshFollowUpView() {
        final TextView followUpTv = ((TextView) outerLayout.findViewById(R.id.add_followup));

        // Only the first follow-up is checked. If it is saved, "view" is shown; if only new ones
        // exist, "edit"; if there are none, "add".
        boolean hasFollowUp = (_responseData.getFollowUps().size() > 0
                && _responseData.getFollowUps().firstElement().isNew() == false);
        if (hasFollowUp) {
            followUpTv.setText(R.string.view_follow_up_task);
        } else if (_responseData.getFollowUps().size() > 0) {
            followUpTv.setText(R.string.edit_follow_up_task);
        } else {
            followUpTv.setText(R.string.add_follow_up_task);
        }
    }

    /**
     * Recomputes derived fields from the response: calculations, summations per entry and key, and
     * mirrors of a source entry. Each stores the new value first, then shows it. Other entry types
     * are ignored.
     */
    @SuppressLint("SwitchIntDef")
    public void updateField(Response resp) {
        switch (_responseData.getEntry().getEntryType()) {
            case Entry.Type.CALCULATION: {
                _responseData.
                        setValue(CalculationUpdater.getCalculationValue(resp, _responseData));
                setFieldValue(_responseData.getValue());
                break;
            }
            case Entry.Type.SUMMATION: {
                _responseData.setValue(Response.getSummary(_responseData.getEntry(), _responseData.getKeyID()));
                setFieldValue(_responseData.getValue());
                break;
            }
            case Entry.Type.MIRROR: {
                //Get the ResponseData obj where the source entry id and key id match with this entry
                ResponseData foundData = ResponseManager.getCurrentResponse().getEntryFromTree(Long.valueOf(_responseData.getEntry().getSourceEntryID()), _responseData.getKeyID());
                // When no matching source data is found, the mirror keeps its previous value.
                if(foundData != null) {
                    _responseData.setValue(foundData.getValue());
                    setFieldValue(_responseData.getValue());
                }
                break;
            }
        }
    }

    /**
     * Reloads an EditText field from the response without triggering the activity's text watcher
     */
    public void refreshFieldwithResponse(CanvasSheetActivity activity) {
        // Only EditText fields reload. The activity must be the same TextWatcher instance that was
        // added, or the removal has no effect.
        if(m_vField instanceof EditText) {
            ((EditText)m_vField).removeTextChangedListener(activity);
            ((EditText)m_vField).setText(_responseData.getValue());
            ((EditText)m_vField).addTextChangedListener(activity);
        }
    }

    /**
     * Focuses the touched view before it handles the event, so a tap moves focus even when the
     * view would not take it on its own.
     */
    static class OnTouchCB implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            v.requestFocus();
            return v.onTouchEvent(event);
        }
    }

    static class MultiLineOnTouchCB implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            v.requestFocus();
            if (v instanceof EditText) {
                // Keep the enclosing ScrollView from stealing the touch while the text is scrolled
                ViewParent vp = v.getParent();
                // The walk stops at the first ScrollView ancestor. Running out of parents throws
                // when getParent() is called on null, and the touch is then handled normally.
                while (!(vp instanceof ScrollView)) {
                    try {
                        vp = vp.getParent();
                    } catch (NullPointerException exc) {
                        v.requestFocus();
                        return v.onTouchEvent(event);
                    }
                }
                // The ScrollView is kept from intercepting while a gesture is inside the text, and
                // released on ACTION_UP. ACTION_MASK strips the pointer index before the
                // comparison.
                vp.requestDisallowInterceptTouchEvent(true);
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    vp.requestDisallowInterceptTouchEvent(false);
                }
            }
            return v.onTouchEvent(event);
        }
    }

    /**
     * One listener instance of each kind is shared by every field; neither listener holds
     * per-field state.
     */
    private static final MultiLineOnTouchCB multiLineOnTouchCB = new MultiLineOnTouchCB();
    private static final OnTouchCB onTouchCB = new OnTouchCB();

    /**
     * Select-all on focus means typing replaces the whole current value instead of appending to
     * it.
     */
    protected void setEnableFocusAndSelectAll() {
        setEnableFocus();
        ((TextView) m_vField).setSelectAllOnFocus(true);
    }

    public void setEnableFocus() {
        boolean isReadOnly = getEntry().getReadOnly();

        // Barcode fields stay enabled even when read-only; other fields are enabled only when
        // editable.
        if (!getEntry().getBarcodeEnabled())
            m_vField.setEnabled(!isReadOnly);
        else {
            m_vField.setEnabled(true);
        }

        // Buttons keep their own focus settings; other views lose focusability when read-only.
        if (!(m_vField instanceof Button)) {
            m_vField.setFocusable(!isReadOnly);
            m_vField.setFocusableInTouchMode(!isReadOnly);
        }

        // Multi-line fields get the scroll-aware touch listener and are locked with
        // disableMultiLineField when read-only; every other view gets the plain focus listener.
        if (getEntry().getEntryType() == Entry.Type.MULTIPLE_LINE_TEXT) {
            m_vField.setOnTouchListener(multiLineOnTouchCB);
            if (isReadOnly) {
                disableMultiLineField();
            }
        } else
            m_vField.setOnTouchListener(onTouchCB);
    }

    /**
     * Signed number input: digits and a minus sign, but no decimal separator.
     */
    private void getIntegerEditText(String value, int length) {
        AppUIStyles.styleEditText(value, length, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED, ((EditText) m_vField));
        m_vField.setSaveEnabled(false);
    }

    private void getDecimalEditText(String value, int length) {
        int decimalSepStyle = 1; //0 indicates ',' and 1 indicates '.';

        boolean isDecimalFieldWithNoDecimal = true;
        // The default locale's separator decides the input mode. A ',' separator switches to text
        // input with a digit, comma and minus key listener and an input filter.
        try {
            NumberFormat nf = NumberFormat.getInstance();
            if (nf instanceof DecimalFormat) {
                char separatorCh = ((DecimalFormat) nf).getDecimalFormatSymbols().getDecimalSeparator();
                if (separatorCh == ',')
                    isDecimalFieldWithNoDecimal = false;
            }
        } catch (Exception exc) {
            Logger.logAlways("Decimal separator error", TAG_NAME);
            isDecimalFieldWithNoDecimal = true;
        }

        int fieldType = InputType.TYPE_CLASS_NUMBER |
                InputType.TYPE_NUMBER_FLAG_DECIMAL |
                InputType.TYPE_NUMBER_FLAG_SIGNED;
        if (!isDecimalFieldWithNoDecimal) {
            decimalSepStyle = 0;
            fieldType = InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
            ((EditText) m_vField).setKeyListener(DigitsKeyListener.getInstance("0123456789,-"));
        }// end of separator test

        AppUIStyles.styleEditText(CanvasFieldUtils.getDecimalEditTextValue(value, getEntry()), length, fieldType, ((EditText) m_vField));
        if (decimalSepStyle == 0) {
            // setFilters replaces the whole filter list, so a LengthFilter is added again here
            // when a positive length is given.
            InputFilter[] filters = length > 0 ? new InputFilter[2] : new InputFilter[1];
            // Rejects the whole inserted chunk if any character is not a digit, ',' or '-'. For
            // example, pasting "1.5" inserts nothing, while "1,5" is accepted unchanged.
            filters[0] = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    for (int i = start; i < end; i++) {
                        if (!Character.isDigit(source.charAt(i)) && (source.charAt(i) != ',') && (source.charAt(i) != '-')) {
                            return "";
                        }
                    }
                    return null;
                }
            };
            if (length > 0) {
                InputFilter lengthFilter = new InputFilter.LengthFilter(length);
                filters[1] = lengthFilter;
            }
            ((EditText) m_vField).setFilters(filters);
        }
        m_vField.setSaveEnabled(false);

    }

    public void setStartTimeFragCB(FragmentManager mngr) {
        // The click listener holds the FragmentManager only weakly and does nothing once it has
        // been collected.
        final WeakReference<FragmentManager> mngrRef = new WeakReference<>(mngr);

        View.OnClickListener ocl = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final FragmentManager mngr = mngrRef.get();
                if (mngr == null) return;

                final GridTimeCB cb = new GridTimeCB();
                cb.cField = CanvasField.this;
                // The button caption takes priority over the stored value as the dialog's starting
                // time.
                String timeString = cb.cField.getCurrentValue();
                if (view instanceof Button)
                    timeString = ((Button) view).getText().toString();

                TimeDialogFragment frx = TimeDialogFragment.buildTimeFragment(cb, getEntry().getStyle(),
                        timeString, getEntry().getEntryLabel());
                frx.show(mngr, CanvasField.TAG_NAME);
            }
        };

        m_vField.setOnClickListener(ocl);
    }

    /**
     * Callback for the time fragment. A confirmed time goes to the field through setFieldValue,
     * which changes only the widget, not the response data.
     */
    static class GridTimeCB implements TimeDialogFragment.TimeCallback {
        CanvasField cField = null;
        private static final long serialVersionUID = 3238471965122065967L;

        @Override
        public void onSuccess(final String timeVal, final TimeDialogFragment frag) {
            if (cField != null) {
                cField.setFieldValue(timeVal);
            }

            // dismissAllowingStateLoss avoids the exception a plain dismiss throws after the
            // activity has saved its state.
            frag.dismissAllowingStateLoss();
        }

        @Override
        public void onCancel(final TimeDialogFragment frag) {
            frag.dismissAllowingStateLoss();
        }
    }

    /**
     * Makes a multi-line field read-only while keeping it enabled
     */
    public void disableMultiLineField() {
        ((EditText) m_vField).setKeyListener(null);
        // Removing the key listener blocks typing, and leaving the view enabled keeps the text
        // readable and scrollable under the disabled-style background.
        m_vField.setClickable(false);
        m_vField.setFocusable(false);
        m_vField.setFocusableInTouchMode(false);
        m_vField.setEnabled(true);
        m_vField.setBackground(m_vField.getContext().getResources().getDrawable(R.drawable.shape_canvas_field_disabled, null));
    }
}
