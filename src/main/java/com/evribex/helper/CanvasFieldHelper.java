/*
 * Works out the first value shown in a form field and checks a value the user entered, returning
 * an error message or null. getDefaultValue decides the value in order of precedence. A preloaded
 * value wins. Mirror-labelled and mirror-type entries come next. Then it applies system text
 * styles, remembered and launcher values, and finally the entry's own default, shaped by field
 * type. isFieldValueValid runs the required-field checks first, then length, numeric, range, email
 * and mask checks, and stops at the first failure. setIntialTimeValues loads a colon-separated
 * time into the hour, minute and second pickers of a time dialog.
 */
package com.evribex.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.evribex.R;
import com.evribex.model.AppEnvironment;
import com.evribex.model.Entry;
import com.evribex.model.EntryValue;
import com.evribex.model.Form;
import com.evribex.model.ResponseData;
import com.evribex.presenter.CanvasField;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.CanvasFieldUtils;
import com.evribex.utils.CanvasFieldValidators;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.DateTimeUtils;
import com.evribex.utils.Logger;
import com.evribex.utils.ReferenceDataUtil;
import com.evribex.utils.ResponseManager;
import com.shawnlin.numberpicker.NumberPicker;
import com.evribex.model.Sheet;

/**
 * Holds only static methods and keeps no state of its own; remembered, launcher and last values
 * come from the AppEnvironment singleton, and mirrored responses come from ResponseManager's
 * current response.
 */
public class CanvasFieldHelper {
    private static final String TAG_NAME = CanvasFieldHelper.class.getSimpleName();

    /**
     * Determine the default value to show for the given field. If preloadedValue is not null,
     * it is used, and no default value is determined.
     *
     * It is possible to have a null default value. In this case, a blank is shown.
     *
     * @return The default value to display.
     */
    @SuppressLint("SwitchIntDef")
    public static String getDefaultValue(String preloadedValue, ResponseData responseData,
                                         Form form,  boolean startup) {

        // Only null falls through, so a preloaded empty string is returned as is and blanks the
        // field.
        if (preloadedValue != null)
            return preloadedValue;

        String defaultValue = "";
        Entry entry = responseData.getEntry();
        int entryType = entry.getEntryType();

        //Never set the default value for agree fields
        if(entryType == Entry.Type.AGREEMENT)
            return defaultValue;

        //If this is a mirror field, use the last value remembered for it.

        if(entry.getReceiptLabel().equalsIgnoreCase("MIRROR")){

            AppEnvironment appEnvironment = AppEnvironment.getInstance();

            // A receipt label of MIRROR reads the last value stored under this entry's remember
            // label, and the entry type is not considered.
            String rememberLabel = entry.getRememberLabel();

            defaultValue = appEnvironment.getLastValues().get(rememberLabel);

            // A stored value is cut to the field length when that length is positive; for example,
            // length 5 turns "Hello World" into "Hello", while a length of 0 or less keeps the
            // whole string.
            if(!CanvasUtils.isEmpty(defaultValue)){
                // .. From the default value we shoudl truncate the length of the string to the length of this field's length
                if(entry.getLength() > 0)
                    defaultValue = defaultValue.substring(0, Math.min(entry.getLength(), defaultValue.length()));
            }
            else{
                // With no stored value, the entry's plain default is used without any
                // type-specific formatting.
                defaultValue = entry.getDefaultValue();
            }
            // Returns early, so neither remember/recall, launcher data nor the type switch below
            // applies to MIRROR-labelled entries.
            return defaultValue;
        }

        //default the value to showing the response value of the source entry

        if(entry.getEntryType() == Entry.Type.MIRROR){

            // A mirror-type entry copies the current response of its source entry that shares this
            // response's key ID; if there is no such response, the field is blank.
            long referenceEntryID = responseData.getEntry().getSourceEntryID();
            ResponseData imageIconResponse = ResponseManager.getCurrentResponse().getResponseForEntry(referenceEntryID, responseData.getKeyID());
            if(imageIconResponse == null)
                return "";

            return imageIconResponse.getValue();
        }

        // Only TEXT entries get a value here, from their receipt label or system style; every
        // other type starts from an empty string.
        defaultValue = getTextFieldSystemStyleValue(entry);

        //apply remember recall default value
        defaultValue = applyRemRecallDefaults(defaultValue, responseData, form);

        //a non-empty value is used as is, except for checkboxes which parse it below
        if(!TextUtils.isEmpty(defaultValue)) {

            //time fields treat the blank markers as empty
            if (entryType == Entry.Type.TIME){
                // For time fields, both "BLANK" and the three-carriage-return marker mean empty.
                // The method returns here even when the value was cleared, so the TIME case of the
                // switch only runs for values that were empty to begin with.
                if (defaultValue.equalsIgnoreCase("BLANK") || defaultValue.equalsIgnoreCase("\r\r\r"))
                    defaultValue = "";

                return defaultValue;
            }

            // Non-empty values of other types are final; a checkbox continues so that its value is
            // turned into a boolean string by getCheckBoxDefaultValue.
            if(entryType != Entry.Type.CHECKBOX){
                return defaultValue;
            }
        }

        // Reached when no earlier value was found, or for any checkbox. Every case except CHECKBOX
        // works from entry.getDefaultValue() rather than from the value gathered above.
        switch (entry.getEntryType()){
            case Entry.Type.DECIMAL:
                defaultValue = CanvasFieldUtils.getDecimalEditTextValue(entry.getDefaultValue(), entry);
                break;

            case Entry.Type.DATE:
                defaultValue = getDefaultDateValue(entry.getDefaultValue(), entry);
                break;

            case Entry.Type.TIME:
                defaultValue = getDefaultTimeValue(entry.getDefaultValue(),responseData );
                break;

            case Entry.Type.VALUE_LIST:
                // The startup flag decides whether a configured list default may be used; see
                // getValueListDefaultValue.
                defaultValue = getValueListDefaultValue(entry, startup);
                break;

            case Entry.Type.CHECKBOX:
                defaultValue = getCheckBoxDefaultValue(defaultValue, entry);
                break;

            case Entry.Type.STATIC_TEXT:
                // Static text with no list shows its label. A list entry with no parent (parent ID
                // 0 or below) shows its reference-data value. A child list entry starts blank.
                if (entry.getListID() == 0)
                    defaultValue = entry.getEntryLabel();
                else if (entry.getParentEntryID() <= 0)
                    defaultValue = ReferenceDataUtil.getReferenceDataValue(responseData, null, false).getValue();
                else
                    defaultValue = "";
                break;

            case Entry.Type.HYPERLINK:
                // Reference fields that replace the textfield
                if(entry.getListID() == 0 || entry.getRefEntryID() > 0)

                    defaultValue = entry.getDefaultValue();

                else {
                    defaultValue = ReferenceDataUtil.getReferenceDataValue(responseData, null, false).getValue();
                }
                break;

            default:
                defaultValue = entry.getDefaultValue();
                break;
        }

        return defaultValue;
    }

    /**
     * Same as the four-argument form with startup set to false, so a value list's configured
     * default is used whenever it is set.
     */
    public static String getDefaultValue(String preloadedValue, ResponseData response, Form form){
        return getDefaultValue(preloadedValue, response, form, false);
    }

    /**
     * Returns the formatted default date, or a blank when the entry defaults to BLANK.
     */
    public static String getDefaultDateValue(String defaultDate, Entry entry){

        String dateDefaultString = defaultDate;

        // The field is blank only when no date was passed and the entry default is "BLANK"; any
        // other input, empty included, goes through DateTimeUtils.formatDate with the entry's
        // style and default.
        if (TextUtils.isEmpty(dateDefaultString) &&
                "BLANK".equalsIgnoreCase(entry.getDefaultValue())) {

            return "";

        } else {
            dateDefaultString = DateTimeUtils.formatDate(defaultDate, entry.getStyle(), entry.getDefaultValue());
        }
        return dateDefaultString;
    }

    /**
     * Returns the formatted default time, or a blank when it is BLANK or not displayed and empty.
     */
    public static String getDefaultTimeValue(String defaultTime, ResponseData responseData){
        String timeDefaultString = defaultTime;

        // The field is blank when the passed time is "BLANK", or when it is empty and the entry
        // default is "BLANK".
        if ("BLANK".equalsIgnoreCase(timeDefaultString) ||
                (TextUtils.isEmpty(timeDefaultString) && "BLANK".equalsIgnoreCase(responseData.getEntry().getDefaultValue()))) {

            return "";

        } else if (!responseData.getDisplayed() && TextUtils.isEmpty(timeDefaultString)) {

            // A response that is not displayed and has no time also stays blank instead of being
            // formatted.
            return "";
        } else {

            timeDefaultString = DateTimeUtils.formatTime(timeDefaultString, responseData.getEntry().getStyle(), responseData.getEntry().getDefaultValue());
        }

        return timeDefaultString;
    }

    private static String getValueListDefaultValue(Entry entry, boolean startUp){
        // Outside startup, a non-empty entry default is returned. Otherwise, list-backed entries
        // (nonzero list ID) get null, and local lists get their first value only when
        // selectFirstValue is set. For example, at startup with default "B", values A and B, and
        // selectFirstValue true, the result is "A"; with the flag false it is null.
        String defaultValue = entry.getDefaultValue();
        if (!TextUtils.isEmpty(defaultValue) && !startUp)
            return defaultValue;

        if (entry.getListID() != 0)
            return null;

        if (!entry.getSelectFirstValue())
            return null;

        EntryValue entryValue = entry.getValue(0);
        if(entryValue != null)
            return entryValue.getValue();

        return null;
    }

    private static String getCheckBoxDefaultValue(String defaultValue, Entry entry){
        // An empty gathered value falls back to the entry default; either way the result is
        // whatever CanvasField.parseBooleanValue makes of it.
        if(TextUtils.isEmpty(defaultValue))
            defaultValue = CanvasField.parseBooleanValue(entry.getDefaultValue());
        else
            defaultValue = CanvasField.parseBooleanValue(defaultValue);

        return defaultValue;
    }

    // Applies the remembered value (when the form shows remember/recall), then lets launcher data override it.
    private static String applyRemRecallDefaults(String parentDefaultValue, ResponseData responseData, Form topLevelForm) {
        AppEnvironment appEnvironment = AppEnvironment.getInstance();
        String defaultValue = parentDefaultValue;
        String remLabel = responseData.getEntry().getRememberLabel();
        // A remembered value is only considered when the top-level form shows remember/recall; it
        // is passed, with the earlier default, through CanvasFieldUtils.validateRememberValue.
        if (topLevelForm.getShowRemRecall()) {
            String rememberValue = appEnvironment.getRemembers(remLabel);
            if (rememberValue != null)
                defaultValue = CanvasFieldUtils.validateRememberValue(responseData, rememberValue, parentDefaultValue);
        }
        // Launcher data under the same remember label overrides everything else, whatever the form
        // flag says; null means there is no override.
        String defaultValueForKey = appEnvironment.getLauncherData(remLabel);
        if (defaultValueForKey != null)
            defaultValue = defaultValueForKey;
        return defaultValue;
    }

    private static String getTextFieldSystemStyleValue(Entry entry){

        String defaultValue = "";

        if (entry.getEntryType() != Entry.Type.TEXT)
            return defaultValue;

        String receiptLabel = entry.getReceiptLabel();
        // A USERNAME receipt label gives the user name, but a matching style in the switch below
        // still overwrites it; styles not listed keep whatever value was already set.
        if(receiptLabel != null  && receiptLabel.equals("USERNAME"))
                defaultValue = AppConfiguration.getUsername();

            switch (entry.getStyle()){

                case Entry.TextStyle.USERNAME:
                    defaultValue = AppConfiguration.getUsername();
                    break;

                case Entry.TextStyle.COMPANY:
                    defaultValue = AppConfiguration.getCompanyName();
                    break;

                case Entry.TextStyle.FIRST_NAME:
                    defaultValue = AppConfiguration.getUserFirstName();
                    break;

                case Entry.TextStyle.LAST_NAME:
                    defaultValue = AppConfiguration.getUserLastName();
                    break;

                case Entry.TextStyle.FULL_NAME:
                    // The full name is first and last name joined by a space and followed by a
                    // trailing space.
                    defaultValue = String.format("%s %s ", AppConfiguration.getUserFirstName(), AppConfiguration.getUserLastName());
                    break;
            }

        return defaultValue;
    }

    public static void setIntialTimeValues(View pickerView, String defaultValue, int timeVal){
        final NumberPicker pickerHours, pickerMinutes , pickerSeconds;
        pickerHours = (NumberPicker) pickerView.findViewById(R.id.hours);
        pickerMinutes = (NumberPicker) pickerView.findViewById(R.id.minutes);
        pickerSeconds = (NumberPicker) pickerView.findViewById(R.id.seconds);
        String[] timeValues;
        // The blank markers and the empty string all load as 00:00:00. Otherwise the value must be
        // colon-separated integers, with at least two parts for style 3 and three for other
        // styles, or parsing fails.
        if (defaultValue.equalsIgnoreCase("\r\r\r")||defaultValue.equalsIgnoreCase("BLANK") || defaultValue.length() <= 0 )
            timeValues = "00:00:00".split(":");
        else
            timeValues = defaultValue.split(":");

        // style 3 shows only minutes and seconds
        if (timeVal == 3) {
            // Style 3 hides the hour column and reads the first two parts as minutes and seconds;
            // for example, "05:30" sets minutes to 5 and seconds to 30.
            pickerView.findViewById(R.id.hourHolder).setVisibility(View.GONE);
            pickerMinutes.setValue(Integer.parseInt(timeValues[0]));
            pickerSeconds.setValue(Integer.parseInt(timeValues[1]));
        }else {
            pickerHours.setValue(Integer.parseInt(timeValues[0]));
            pickerMinutes.setValue(Integer.parseInt(timeValues[1]));
            pickerSeconds.setValue(Integer.parseInt(timeValues[2]));
        }
    }

    // Returns the error that invalidates the current field value (null if none)
    public static String isFieldValueValid(Entry entry, String value, CanvasField canvasField, Context context){
       // Runs the full validation, including the required-field checks.
       return isFieldValueValid(entry, value, canvasField, context, true);
    }

    // Returns the error that invalidates the current field value (null if none)
    public static String isFieldValueValid(Entry entry, String value, CanvasField canvasField, Context context, boolean shouldValidateRequired){

        Logger.logDebug("isFieldValueValid + " + value, TAG_NAME);

        int fieldType = entry.getEntryType();
        boolean isRequired = entry.isRequired(); // is required for submission

        // the response is invalid if the user is required to fill in a field that is empty

        if(shouldValidateRequired) {

            // Date and time use DateTimeUtils.isDateTimeBlank for emptiness rather than a plain
            // string check.
            if ((fieldType == Entry.Type.DATE || fieldType == Entry.Type.TIME) && isRequired && DateTimeUtils.isDateTimeBlank(value))
                return context.getString(R.string.UI_REQUIRED_MISSING);

            // For signature, drawing and picture fields, a required single capture must contain
            // the localized "captured" text, and a required multi-photo field must have at least
            // one image. These types then return null, which skips the length and format checks.
            // They reach those checks only when required checks are turned off.
            if(fieldType == Entry.Type.SIGNATURE_CAPTURE || fieldType == Entry.Type.DRAWING || fieldType == Entry.Type.PICTURE_CAPTURE) {
                if (isRequired){
                    if(entry.isMultiPhotoCapture()){
                        if (canvasField == null || canvasField.getResponseData().getImageList().size() == 0)
                            return context.getString(R.string.UI_REQUIRED_MISSING);
                    }
                    else {
                        if (!value.contains(context.getString(R.string.field_captured)))
                            return context.getString(R.string.UI_REQUIRED_MISSING);
                    }

                }
                return null;
            }

            // A required agreement passes only for "Agree", and a required checkbox only for
            // "True", ignoring case.
            if (fieldType == Entry.Type.AGREEMENT && isRequired && !value.equalsIgnoreCase("Agree"))
                return context.getString(R.string.UI_REQUIRED_MISSING);

            if (fieldType == Entry.Type.CHECKBOX && isRequired && !value.equalsIgnoreCase("True"))
                return context.getString(R.string.UI_REQUIRED_MISSING);

            if (isRequired) {
                // An empty required value fails unless its parent sheet is the multiple-sheet
                // type. The mobile field type 5 check runs only when that first test does not
                // fail: the value is read as an integer with 0 as the fallback, so "0" fails while
                // "3" passes.
                if (CanvasUtils.isEmpty(value) && entry.getEntryParentSheet().getSheetType() != Sheet.Sheet_TYPE_Multiple)  {
                    return context.getString(R.string.UI_REQUIRED_MISSING);
                }
                else if(entry.getMobileFieldType() == 5){
                    int quantity = CanvasUtils.getIntFromString(value, 0 );
                    if (quantity < 1){
                        return context.getString(R.string.UI_REQUIRED_MISSING);
                    }
                }
            }
        }

        // multi-photo fields have no value to validate
        if(entry.isMultiPhotoCapture()){
            // Multi-photo fields end validation here with an empty string rather than null.
            return "";
        }

        //check for max string length

        int maxStringLength = entry.getLength();

        // Length is counted in chars and checked before the emptiness test; for example, with a
        // length of 10, an 11-character value returns UI_INPUT_TOO_LONG.
        if (maxStringLength > 0) {
            if(value.length() > maxStringLength){

                String format = context.getString(R.string.UI_INPUT_TOO_LONG);
                return format;

            }
        }

        //If this item is blank, then do nothing.

        if (TextUtils.isEmpty(value))
            return null;

        // Strip spaces and check the numeric formats
        if (fieldType == Entry.Type.DECIMAL){

            // Spaces are removed and the stripped text is written back into the field before
            // validation, so "1 234.5" becomes "1234.5" even if it then fails.
            value = value.replace(" ", "");
            if (canvasField != null){
                canvasField.setFieldValue(value);
            }

            if (!CanvasFieldValidators.isValidDecimal(value)){
                return context.getString(R.string.UI_NON_NUMERIC_FOUND);
            }
        }else if (fieldType == Entry.Type.CURRENCY){

            // Currency strips spaces in the same way, but its error message is prefixed with the
            // stripped value.
            value = value.replace(" ", "");

            if (canvasField != null) {
                canvasField.setFieldValue(value);
            }

            if (!CanvasFieldValidators.isValidCurrency(value)){
                return value + context.getString(R.string.UI_NON_NUMERIC_FOUND);
            }

        }else if (fieldType == Entry.Type.INTEGER){

            // Integers are checked as entered, with no spaces removed.
            if (!CanvasFieldValidators.isValidInt(value)){
                return context.getString(R.string.UI_NON_NUMERIC_FOUND);

            }

        }

        // check for less than max value
        String maxSring = entry.getMax();
        if (!TextUtils.isEmpty(maxSring)) {

            // Range checks are only done when the entry has a max or min; both validators receive
            // the mobile field type and the entry type.
            String maxError = CanvasFieldValidators.lessThanMax(entry.getMobileFieldType(), fieldType, value, maxSring, context);

            if (maxError != null){
                return maxError;
            }
        }

        // check for greater than min value
        String minString = entry.getMin();
        if(minString != null && minString.length() > 0) {
            String minValidation = CanvasFieldValidators.greaterThanMin(entry.getMobileFieldType(), fieldType, value, minString, context);
            if (minValidation != null){
                return minValidation;
            }
        }

        // verify that the email address is valid
        boolean isFieldTypeEmailInput = (fieldType == Entry.Type.EMAIL_ADDRESS) ||
                ((fieldType == Entry.Type.TEXT) && ((entry.getStyle() == Entry.TextStyle.EMAIL_ADDRESS) || (entry.getStyle() == Entry.TextStyle.EMAIL_ADDRESS_ALWAYS)));
        // Email format applies to the email type and to text fields using either email style.
        if (isFieldTypeEmailInput) {

            if (!CanvasUtils.validateEmailAddress(value)) {
                String formatError = context.getString(R.string.validation_email_address);
                return formatError;
            }
        }

        // check for masks
        String mask = entry.getMask();

        // Hyperlinks ignore any mask; the mask below is only applied to single- and multi-line
        // text.
        if (entry.getEntryType() == Entry.Type.HYPERLINK)
            mask = "";

        if (mask != null && mask.length() > 0 && (entry.getEntryType() == Entry.Type.TEXT || entry.getEntryType() == Entry.Type.MULTIPLE_LINE_TEXT)){

            // The mask itself is checked first, and an invalid one reports the mask text.
            // Otherwise the result of checkInputAgainstMask is returned directly and ends
            // validation.
            if (!CanvasFieldUtils.validateMask(mask)) {
                return context.getString(R.string.UI_INVALID_MASK) + " " + mask;
            } else {

                // check input against mask
                String maskCheckForValue = CanvasFieldUtils.checkInputAgainstMask(value, mask);

                return maskCheckForValue;
            }
        }

        // Null means the value passed every check.
        return null;
    }
}
