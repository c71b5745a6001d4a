/*
 * Holds one form question's definition and works out its behaviour from a type code, a style
 * number, a mask and a free-text receipt label. Entries are built from XML attributes through
 * createFromXML, which parses every attribute and then lets processBackdoors rewrite the type and
 * flags, or from JSON through createFromJSON, and toJSONObject writes them back out. Many getters
 * derive their answer rather than returning a field: keywords inside the receipt label, together
 * with the style, decide read-only state, value-list layout, mobile widget type, photo source and
 * currency handling. Label and mask are looked up per language in translation maps, falling back
 * to the untranslated value. Condition and mirror checks read the current response from
 * ResponseManager, so they need a response to be active.
 */
package com.evribex.model;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.annotation.IntDef;

import com.evribex.helper.CanvasFieldHelper;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.IndexedDataValue;
import com.evribex.utils.Logger;
import com.evribex.utils.ReferenceDataUtil;
import com.evribex.utils.ResponseManager;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.Attributes;

/**
 * The question in a form.
 * Its type is one of {@link com.evribex.model.Entry.Type}.
 * Answers for a question are held in {@link ResponseData}.
 */
public class Entry implements Serializable {
    /**
     * Log tag used when JSON conversion fails.
     */
    private static final String TAG_NAME = Entry.class.getSimpleName();

    // Maximum number of value list values on a RadioButton group.
    public static final int VALUELIST_RADIOBUTTON_MAX = 15;

    // Choose one field mask constants.
    public static final char MASK_WILDCARD = '*';
    public static final char MASK_ALPHANUM_OR_BLANK = 'a';
    public static final char MASK_NUMERIC_OR_BLANK = '9';
    public static final char MASK_LETTER_OR_BLANK = 'l';
    public static final char MASK_ALPHANUM_REQUIRED = 'A';
    public static final char MASK_LETTER_REQUIRED = 'L';
    public static final char MASK_NUMERIC_REQUIRED = '0';
    public static final char MASK_CHARACTER_REQUIRED = '?';
    /**
     * Used as the starting value for defaultValue, receiptLabel, mask and listColumn, so calls
     * such as contains() on them work before any setter runs.
     */
    public static final String EMPTY_STRING = "";

    /**
     * Stays null until a label is set; getShortLabel returns "" in that case.
     */
    private String entryLabel = null;
    /**
     * Starts as TEXT and may be changed later by processAttributes and processBackdoors, so the
     * parsed Type attribute is not always the final type.
     */
    private int entryType = Type.TEXT;
    /**
     * A picture-capture entry with a length above 1 accepts several photos; TEXT entries send this
     * as JSON null.
     */
    private int length = 0;
    /**
     * Set only when the XML receipt label equals GRID_NO_DELETE, ignoring case.
     */
    public boolean GRID_NO_DELETE;
    /**
     * The entry a MIRROR entry reads its displayed state from, and the entry written as
     * "summary_entry" in JSON; 0 means none.
     */
    private long sourceEntryID = 0;
    /**
     * min and max stay null unless parsed; toJSONObject sends null as an empty string.
     */
    private String min = null;
    private String max = null;
    /**
     * May hold the NO_DEAFULT sentinel; getDefaultValue hides it by returning "".
     */
    private String defaultValue = EMPTY_STRING;
    /**
     * Kept as text; isRequired compares it to "True" ignoring case, so the lower-case strings
     * written by setIsRequired also match.
     */
    private String required = null;
    /**
     * Doubles as a keyword carrier: substrings such as READ_ONLY, RADIO_BUTTON, CHECKBOXES,
     * BARCODE or REMOVE_DUPS switch behaviour across this class, while a mixed-case value is shown
     * as a short label.
     */
    private String receiptLabel = EMPTY_STRING;
    /**
     * For picture capture the first character '1' enables drawing and the second chooses the photo
     * source; for agreements it holds button text and acknowledgement text separated by ';'.
     */
    private String mask = EMPTY_STRING;

    // Auto-generated string identifying this Entry.
    private String guid = UUID.randomUUID().toString();

    // Numeric id of the Entry, defaults to the hash of the guid.
    private long entryID = guid.hashCode();
    /**
     * Embedded value-list options in insertion order; their positions are the indexes used by
     * getValue and by the IndexedDataValue lists.
     */
    private Vector<EntryValue> entryValues = new Vector<>();
    /**
     * Calculation operations, written in this order to JSON.
     */
    private Vector<Operation> operations = new Vector<>();

    // Parent sheet in form structure. Null, if the entry doesn't belong to anything.
    private Sheet sheet = null;

    // Reference data stuff
    private long parentEntryID = 0;
    /**
     * Starts non-null, so getEntryGroup returns null only after setEntryGroup(null).
     */
    private EntryGroup entryGroup = new EntryGroup();
    private int parentEntryType = Type.STATIC_TEXT; // initialized to anything != "mirror entries"

    /**
     * A non-zero id makes getValueListValues read reference data instead of the embedded values;
     * -1 together with the displayname column makes processBackdoors fill in the user's name as
     * the default.
     */
    private long listID = 0;
    /**
     * Trimmed both by setListColumn and when read from XML.
     */
    private String listColumn = EMPTY_STRING;
    /**
     * The plain flag; getReadOnly also treats a READ_ONLY receipt label as read-only, but
     * isRememberType and toJSONObject read only this field.
     */
    private boolean isReadOnly;
    /**
     * Starts true; the XML Visible attribute sets it false for any value other than "True"
     * ignoring case.
     */
    private boolean isVisible = true;
    /**
     * Its meaning depends on the type, e.g. a ValueListStyle for value lists or an integer widget
     * style for integers.
     */
    private int style = 0;
    /**
     * Defaults kept unless the XML attributes or GPS JSON fields give numbers.
     */
    private int gpsAccuracy = 100;
    private boolean isGpsAccuracyRequired;
    private int gpsTimeout = 10000;
    private boolean isBarcodeEnabled;
    /**
     * Checked by passesConditionTests; an empty list passes.
     */
    private Vector<Condition> conditions = new Vector<>();
    /**
     * Language code to translated label; an entry replaces any earlier one for the same language.
     */
    private HashMap<String, String> translations = new HashMap<>();
    /**
     * Language code to translated mask, read by getMask in the same way as the label translations.
     */
    private HashMap<String, String> maskTranslations = new HashMap<>();
    /**
     * Turned on by the ACTION_ALLOWED receipt label or by the follow_up_enabled JSON property.
     */
    private boolean followUpsEnabled = false;

    /**
     * XML attribute names, matched exactly and case-sensitively against each local name in
     * processAttributes.
     */
    private static final String ATTRIBUTE_ID = "ID";
    private static final String ATTRIBUTE_LABEL = "Label";
    private static final String ATTRIBUTE_TYPE = "Type";
    private static final String ATTRIBUTE_LENGTH = "Length";
    private static final String ATTRIBUTE_SOURCE_ENTRY_ID = "SourceEntryId";
    private static final String ATTRIBUTE_MIN = "Min";
    private static final String ATTRIBUTE_MAX = "Max";
    private static final String ATTRIBUTE_DEFAULT = "Default";
    private static final String ATTRIBUTE_REQUIRED = "Required";
    private static final String ATTRIBUTE_RECEIPT_LABEL = "ReceiptLabel";
    private static final String ATTRIBUTE_MASK = "Mask";
    private static final String ATTRIBUTE_READ_ONLY = "ReadOnly";
    private static final String ATTRIBUTE_REF_ENTRY_ID = "RefEntryID";
    private static final String ATTRIBUTE_REF_DATA_COL = "RefDataCol";
    private static final String ATTRIBUTE_REF_DATA_ID = "RefDataID";
    private static final String ATTRIBUTE_VISIBLE = "Visible";
    /**
     * Compared ignoring case, so "true" and "TRUE" also match.
     */
    private static final String ATTR_VALUE_TRUE = "True";
    private static final String ATTRIBUTE_STYLE = "Style";
    private static final String ATTRIBUTE_GPS_ACCURACY = "GPSAccuracy";
    private static final String ATTRIBUTE_GPS_ACCURACY_REQUIRED = "GPSAccuracyRequired";
    private static final String ATTRIBUTE_GPS_TIMEOUT = "GPSTimeout";
    private static final String ATTRIBUTE_BARCODE_ENABLED = "BarcodeEnabled";
    /**
     * Matched as a substring of the receipt label by isRemoveDuplicates.
     */
    private static final String VLIST_REMOVE_DUPS = "REMOVE_DUPS";
    private static final String ATTRIBUTE_GUID = "Guid";

    /**
     * Sentinel default value; found as the default or inside the receipt label, it gives a value
     * list a blank default.
     */
    public static final String NO_DEAFULT = "GC_BLANK_DEFAULT";

    /**
     * The only key applyJSONProperties reads.
     */
    private static final String JSON_ATTRIBUTE_FOLLOW_UPS_ENABLED = "follow_up_enabled";

    /**
     * Entry type.
     */
    @IntDef({
            // With SOURCE retention the IntDef checks exist only at compile time; nothing stops
            // setEntryType from storing any other int.
            Type.TEXT, Type.INTEGER, Type.DECIMAL, Type.DATE, Type.TIME, Type.VALUE_LIST, Type.FILE_SELECTION,
            Type.CHECKBOX, Type.MULTIPLE_LINE_TEXT, Type.STATIC_TEXT, Type.PICTURE_CAPTURE, Type.EMAIL_ADDRESS,
            Type.HYPERLINK, Type.CHARGE, Type.SUMMATION, Type.CALCULATION, Type.GPS,
            Type.MIRROR, Type.STATIC_IMAGE, Type.AGREEMENT, Type.CURRENCY, Type.DRAWING, Type.SIGNATURE_CAPTURE
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
        int TEXT = 0; //TEXT.
        int INTEGER = 1; //A whole number.
        int DECIMAL = 2; // A no-whole number.
        int DATE = 3; // A valid date.
        int TIME = 4; //A valid time.
        int VALUE_LIST = 5; // Value list.
        int FILE_SELECTION = 6; // File selection.
        int CHECKBOX = 7; // Checkbox.
        int MULTIPLE_LINE_TEXT = 8; // Multiple line text.
        int STATIC_TEXT = 9; // Static text.
        int PICTURE_CAPTURE = 10; // Picture capture.
        int EMAIL_ADDRESS = 11; // Email address.
        int HYPERLINK = 12; // Hyperlink.
        int CHARGE = 13; // Charge.
        int SUMMATION = 20; // Summation of Values
        int CALCULATION = 21; // Calculation of Entries
        int GPS = 22; // GPS Entry
        int MIRROR = 23; // Mirror entry
        int STATIC_IMAGE = 24; // Static Image
        int AGREEMENT = 25; // A special hyperlink
        // Built from a DECIMAL with style 4 or a CURRENCY receipt label, and written back to JSON
        // as a DECIMAL with style 4.
        int CURRENCY = 201; // A special decimal

        // Pseudo values.
        int DRAWING = 98;
        // Both pseudo types are excluded by isRecallType.
        int SIGNATURE_CAPTURE = 99;
    }

    /**
     * Style numbers for integer widgets, compared against getStyle in getMobileFieldType; the
     * slider style also applies to decimals.
     */
    private static final int INTEGER_STYLE_STEPPER = 1;
    private static final int INTEGER_STYLE_SLIDER = 2;
    private static final int INTEGER_STYLE_RATING = 3;

    @IntDef({
            TextStyle.USERNAME, TextStyle.COMPANY, TextStyle.FIRST_NAME, TextStyle.LAST_NAME,
            TextStyle.FULL_NAME, TextStyle.NUMBER, TextStyle.EMAIL_ADDRESS, TextStyle.EMAIL_ADDRESS_ALWAYS
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface TextStyle {
        int USERNAME = 1;
        int COMPANY = 2;
        int FIRST_NAME = 3;
        int LAST_NAME = 4;
        int FULL_NAME = 5;
        int NUMBER = 6;
        int EMAIL_ADDRESS = 10;
        int EMAIL_ADDRESS_ALWAYS = 11;
    }

    /**
     * Time display styles, declared for callers; no code in this class reads them.
     */
    @IntDef({TimeStyle.HOUR_24, TimeStyle.AMPM, TimeStyle.HHMMSS, TimeStyle.MMSS})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TimeStyle {
        int HOUR_24 = 0;
        int AMPM = 1;
        int HHMMSS = 2;
        int MMSS = 3;
    }

    /**
     * Returned by getStyle for picture-capture entries, worked out from the mask and receipt label
     * rather than the style field.
     */
    @IntDef({PhotoCaptureStyle.BOTH, PhotoCaptureStyle.CAMERA_ONLY, PhotoCaptureStyle.GALLERY_ONLY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PhotoCaptureStyle {
        int BOTH = 0;
        int CAMERA_ONLY = 1;
        int GALLERY_ONLY = 2;
    }

    @IntDef({
            // The three variants of 1, 2 and 4 that end in W_REMOVE_DUPS are those numbers plus
            // 30: 31, 32 and 34. DROPDOWN_W_REMOVE_DUPS is 3.
            ValueListStyle.RADIOBUTTON, ValueListStyle.CHECKBOXES, ValueListStyle.DROPDOWN_W_REMOVE_DUPS,
            ValueListStyle.DROPDOWN_W_OTHER, ValueListStyle.DROPDOWN_SEGMENTED, ValueListStyle.DROPDOWN_CHIPS,
            ValueListStyle.DROPDOWN_W_OTHER_W_REMOVE_DUPS, ValueListStyle.RADIOBUTTON_W_REMOVE_DUPS,
            ValueListStyle.CHECKBOXES_W_REMOVE_DUPS
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ValueListStyle {
        int RADIOBUTTON = 1;
        int CHECKBOXES = 2;
        int DROPDOWN_W_REMOVE_DUPS = 3;
        int DROPDOWN_W_OTHER = 4;
        int DROPDOWN_SEGMENTED = 5;
        int DROPDOWN_CHIPS = 6;
        int DROPDOWN_W_OTHER_W_REMOVE_DUPS = 34;
        int RADIOBUTTON_W_REMOVE_DUPS = 31;
        int CHECKBOXES_W_REMOVE_DUPS = 32;
    }

    // Note this annotation is only used internally. It can have values different from
    // the style numbers above and / or those used by the server
    @IntDef({MobileFieldType.OTHER, MobileFieldType.STEPPER, MobileFieldType.SLIDER, MobileFieldType.SEGMENTED,
            MobileFieldType.CHIPS, MobileFieldType.RATING
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface MobileFieldType {
        // Worked out by getMobileFieldType; OTHER is returned when no style or receipt-label
        // keyword matches.
        int OTHER = 0;
        int STEPPER = 1;
        int SLIDER = 2;
        int SEGMENTED = 3;
        int CHIPS = 4;
        int RATING = 5;
    }

    /**
     * Style 4 turns a DECIMAL into CURRENCY when read from XML or JSON, and isCurrency also
     * accepts it on INTEGER and DECIMAL entries.
     */
    public static final int CALCULATION_STYLE_CURRENCY = 4;

    /**
     * Whether the value of this entry can be remembered.
     */
    @SuppressLint("SwitchIntDef")
    public static boolean isRememberType(Entry entry, ResponseData data) {
        // Response data that is not displayed, a read-only flag, or a hidden entry rules out
        // remembering. When data is null, only the entry's own flags are checked.
        if ((data != null && !data.getDisplayed()) || entry.isReadOnly || !entry.isVisible()) {
            return false;
        }
        int type = entry.getEntryType();
        // A fixed whitelist of types with plain typed values; all other types return false.
        return type == Type.TEXT ||
                type == Type.INTEGER ||
                type == Type.DECIMAL ||
                type == Type.DATE ||
                type == Type.TIME ||
                type == Type.VALUE_LIST ||
                type == Type.MULTIPLE_LINE_TEXT ||
                type == Type.EMAIL_ADDRESS ||
                type == Type.CURRENCY;
    }

    /**
     * Whether the value of this entry can be recalled.
     */
    @SuppressLint("SwitchIntDef")
    public static boolean isRecallType(Entry entry, ResponseData data) {
        // Unlike isRememberType, visibility counts only when data is given, and read-only entries
        // are not excluded.
        if (data != null && (!data.getDisplayed() || !entry.isVisible())) {
            return false;
        }
        int type = entry.getEntryType();
        // A blacklist, so every other type, including unknown codes, can be recalled.
        return type != Type.PICTURE_CAPTURE &&
                type != Type.CHARGE &&
                type != Type.GPS &&
                type != Type.DRAWING &&
                type != Type.SIGNATURE_CAPTURE;
    }

    public Entry() {
    }

    public Entry(Sheet sheet) {
        this.sheet = sheet;
    }

    /**
     * Returns the same field as getParentEntryID.
     */
    public long getRefEntryID() {
        return parentEntryID;
    }

    /**
     * The numeric id as a decimal string; it is the hash of the guid until an id is set.
     */
    public String getEntryID() {
        return Long.toString(entryID);
    }

    public long getEntryIdAsLong() {
        return entryID;
    }

    /**
     * A value that does not parse, such as "12a" or null (which makes Long.parseLong throw
     * NumberFormatException), leaves the existing id in place.
     */
    public void setEntryID(String id) {
        try {
            entryID = Long.parseLong(id);
        } catch (NumberFormatException ex) {
            // Keep the current id.
        }
    }

    public void setEntryID(long id) {
        entryID = id;
    }

    /**
     * Gets the Entry label.
     *
     * @return The Entry Label.
     */
    public String getEntryLabel() {
        // The language is read on every call, so a language change shows up without rebuilding the
        // entry.
        if (translations.size() > 0 && translations.containsKey(AppConfiguration.getLanguage())) {
            return translations.get(AppConfiguration.getLanguage());
        } else {
            return entryLabel;
        }
    }

    public void setEntryLabel(String label) {
        entryLabel = label;
    }

    public String getReceiptLabel() {
        return receiptLabel;
    }

    public void setReceiptLabel(String l) {
        receiptLabel = l;
    }

    /**
     * Caps at 30 characters: a 40-character label gives its first 27 characters plus "...".
     */
    public String getRememberLabel() {
        return getShortLabel(30);
    }

    /**
     * @return short label using the full label length.
     */
    public String getShortLabel() {
        // Passing the full label length means the entry label is never cut short, though a
        // mixed-case receipt label still takes precedence.
        return getShortLabel(entryLabel == null ? 0 : entryLabel.length());
    }

    /**
     * @param length The Desired length of the string (including ellipses)
     * @return short label, up to the specified length, using ellipses if too long.
     */
    public String getShortLabel(int length) {
        // A receipt label that is not all upper case, such as "Site Name", is returned whole as
        // the short label, even if it is longer than length. All-caps values such as READ_ONLY are
        // the keywords read elsewhere and are skipped.
        if (receiptLabel != null && receiptLabel.length() > 0) {
            if (!receiptLabel.toUpperCase().equals(receiptLabel)) {
                return receiptLabel;
            }
        }

        String text = entryLabel;
        if (text == null) {
            return "";
        }

        // Three characters are kept for the ellipsis: length 10 with "Customer address" (16
        // characters) gives "Custome...".
        if (text.length() > length) {
            return text.substring(0, length - 3) + "...";
        } else {
            return text;
        }
    }

    /**
     * Gets the type of this entry.
     *
     * @return The type of this entry that must be one of {@link Type}.
     */
    @Type
    public int getEntryType() {
        return entryType;
    }

    public void setEntryType(int type) {
        entryType = type;
    }

    public String getGuid() {
        return guid;
    }

    /**
     * The numeric id is not recalculated from the new guid.
     */
    public void setGuid(String id) {
        guid = id;
    }

    /**
     * @return Default Value
     */
    public String getDefaultValue() {
        // Returns "" for the NO_DEAFULT sentinel and for value lists with a blank default. Code
        // that reads the defaultValue field directly sees the raw value.
        return isValueListWithBlankDefault() || defaultValue.equalsIgnoreCase(NO_DEAFULT) ? "" : defaultValue;
    }

    /**
     * Sets the default value for the entry.
     */
    public void setDefaultValue(String value) {
        this.defaultValue = value;
    }

    /**
     * Gets the Entry Type Style.
     * <p>
     * Picture capture entries return their {@link PhotoCaptureStyle}.
     *
     * @return Style of the entry.
     */
    public int getStyle() {
        // For picture capture the stored style is ignored in favour of the value worked out from
        // the mask and label.
        if (this.getEntryType() == Type.PICTURE_CAPTURE) {
            return getPhotoCaptureStyle();
        }
        return style;
    }

    @PhotoCaptureStyle
    private int getPhotoCaptureStyle() {
        int result = PhotoCaptureStyle.BOTH;
        String label = getReceiptLabel();
        String mask = getMask();
        // The length check is needed because charAt(1) is read; mask "1" alone leaves BOTH.
        if (!TextUtils.isEmpty(mask) && mask.length() > 1) {
            if (mask.charAt(1) == '1') {
                result = PhotoCaptureStyle.CAMERA_ONLY;
            } else if (mask.charAt(1) == '2') {
                result = PhotoCaptureStyle.GALLERY_ONLY;
            }
        }

        // Checked after the mask, so the label wins when both are set.
        if (!CanvasUtils.isEmpty(label)) {
            if (label.equalsIgnoreCase("CAMERAONLY")) {
                result = PhotoCaptureStyle.CAMERA_ONLY;
            } else if (label.equalsIgnoreCase("GALLERYONLY")) {
                result = PhotoCaptureStyle.GALLERY_ONLY;
            }
        }
        return result;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * Returns the maximum length for this field.
     *
     * @return Max length
     */
    public int getLength() {
        return length;
    }

    /**
     * Gets the maximum allowable value for this field.
     *
     * @return The maximum value.
     */
    public String getMax() {
        return max;
    }

    /**
     * Gets the MASK of the entry
     *
     * @return The MASK for this entry.
     */
    public String getMask() {
        // Uses the same language lookup as getEntryLabel, so agreement and picture-capture
        // behaviour can change with the translated mask.
        if (maskTranslations.size() > 0 && maskTranslations.containsKey(AppConfiguration.getLanguage())) {
            return maskTranslations.get(AppConfiguration.getLanguage());
        } else {
            return mask;
        }
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    /**
     * Gets the minimum allowable value for this field.
     *
     * @return The minimum value.
     */
    public String getMin() {
        return min;
    }

    public long getSourceEntryID() {
        return sourceEntryID;
    }

    public void setSourceEntryID(long id) {
        sourceEntryID = id;
    }

    /**
     * Sets the reference data list id.
     */
    public void setListID(long id) {
        this.listID = id;
    }

    public long getListID() {
        return listID;
    }

    public void setListColumn(String col) {
        // col must be non-null, because trim() is called on it.
        this.listColumn = col.trim();
    }

    public String getListColumn() {
        return listColumn;
    }

    public void setParentEntryID(long id) {
        parentEntryID = id;
    }

    public long getParentEntryID() {
        return parentEntryID;
    }

    public void setParentEntryType(int entryType) {
        parentEntryType = entryType;
    }

    public int getParentEntryType() {
        return parentEntryType;
    }

    public boolean getReadOnly() {
        // A receipt label containing READ_ONLY makes the entry read-only even when the flag is
        // false.
        return isReadOnly || receiptLabel.contains("READ_ONLY");
    }

    public boolean getVisible() {
        return isVisible;
    }

    public int getGpsAccuracy() {
        return gpsAccuracy;
    }

    public int getGpsTimeout() {
        return gpsTimeout;
    }

    public boolean isGpsAccuracyRequired() {
        return isGpsAccuracyRequired;
    }

    public boolean getBarcodeEnabled() {
        return isBarcodeEnabled;
    }

    public void setBarcodeEnabled(boolean value) {
        isBarcodeEnabled = value;
    }

    /**
     * @return Whether or not this entry is required.
     */
    public boolean isRequired() {
        // STATIC_TEXT entries are never required, whatever the stored flag says.
        return required != null && required.equalsIgnoreCase(ATTR_VALUE_TRUE) && getEntryType() != Type.STATIC_TEXT;
    }

    /**
     * Sets this entry to required or not.
     *
     * @param required Whether the entry is required.
     */
    public void setIsRequired(boolean required) {
        this.required = required ? "true" : "false";
    }

    /**
     * Gets the parent sheet this Entry is on.
     *
     * @return The parent sheet or null if none.
     */
    public Sheet getEntryParentSheet() {
        return this.sheet;
    }

    /**
     * Appends without checking, so duplicate values are kept.
     */
    public void addValue(EntryValue value) {
        entryValues.addElement(value);
    }

    public void addOperation(Operation operation) {
        operations.addElement(operation);
    }

    /**
     * Recreates the list if it has been cleared to null, so callers always get a list they can
     * iterate.
     */
    public Vector<EntryValue> getValues() {
        if (entryValues == null) {
            entryValues = new Vector<>();
        }
        return entryValues;
    }

    /**
     * Each value's index is the list size just before it is added, so values A, B, C get indexes
     * 0, 1, 2.
     */
    public ArrayList<IndexedDataValue> getRefValuesAsIndexedValues() {
        ArrayList<IndexedDataValue> ret = new ArrayList<>();
        for (EntryValue ev : getValues()) {
            ret.add(new IndexedDataValue(ret.size(), ev.getValue()));
        }
        return ret;
    }

    /**
     * Does all the work to arrive at the actual values list, works for ref data and embedded values
     *
     * @param response - The response to extract values from
     * @param r        - The response data of this entry
     * @return The values of the list.
     */
    public ArrayList<IndexedDataValue> getValueListValues(Response response, ResponseData r) {
        ArrayList<IndexedDataValue> ret;
        // A non-zero list id hands the work to ReferenceDataUtil. Otherwise embedded values are
        // indexed by position and keep their own ids.
        if (getListID() != 0) {
            ret = ReferenceDataUtil.getValueListValues(response, r, null, true);
        } else {
            ret = new ArrayList<>();
            for (EntryValue ev : getValues()) {
                IndexedDataValue iv = new IndexedDataValue(ret.size(), ev.getValue());
                iv.setId(ev.getId());
                ret.add(iv);
            }
        }
        return ret;
    }

    public Operation[] getOperations() {// Create an object array of the results to return
        // Returns a new array, so changing it does not touch the entry; getOperationsVector
        // returns the live list.
        Operation[] ret = new Operation[operations.size()];

        // Copy the vector results to the return object array.
        for (int i = 0; i < ret.length; i++) {
            ret[i] = operations.elementAt(i);
        }
        return ret;
    }

    public Vector<Operation> getOperationsVector() {
        return this.operations;
    }

    /**
     * Gets the value at the specified position in the ValueList.
     *
     * @param position The position of the Value to get.
     * @return The value of the entry value.
     */
    public EntryValue getValue(int position) {
        // An out-of-range position, such as -1 or size(), returns null instead of throwing.
        return position >= 0 && position < entryValues.size() ? entryValues.elementAt(position) : null;
    }

    /**
     * Whether this entry has a dropdown with "other" option
     */
    public boolean isAllowOther() {
        // Styles 4 and 34 allow "other". The receipt label must equal ALLOW_OTHER exactly
        // (ignoring case) rather than just contain it, as most other keywords do.
        return style == ValueListStyle.DROPDOWN_W_OTHER || style == ValueListStyle.DROPDOWN_W_OTHER_W_REMOVE_DUPS ||
                (receiptLabel != null &&
                        receiptLabel.equalsIgnoreCase("ALLOW_OTHER"));
    }

    /**
     * Sets the sheet on which this Entry is present.
     *
     * @param sheet The Form sheet on which this entry is defined.
     */
    public void setSheet(Sheet sheet) {
        this.sheet = sheet;
    }

    private Vector<Condition> getConditions() {
        return conditions;
    }

    /**
     * @return true if the entry is visible
     */
    public boolean isVisible() {
        return isVisible;
    }

    /**
     * True for a GPS entry that is configured as not visible.
     */
    public boolean isHiddenGPS() {
        return entryType == Type.GPS && !isVisible;
    }

    public boolean isMultiChoice() {
        // True for radio-button and checkbox value lists and for the chips and segmented widgets.
        return isValueListRadioButton() ||
                isValueListCheckboxes() ||
                isValueListCheckboxes() ||
                getMobileFieldType() == Entry.MobileFieldType.CHIPS ||
                getMobileFieldType() == Entry.MobileFieldType.SEGMENTED;
    }

    public boolean isValueListRadioButton() {
        // receiptLabel must be non-null here, because contains() is called on it.
        return entryType == Type.VALUE_LIST &&
                (style == ValueListStyle.RADIOBUTTON ||
                        style == ValueListStyle.RADIOBUTTON_W_REMOVE_DUPS ||
                        receiptLabel.contains("RADIO_BUTTON"));
    }

    public boolean isValueListCheckboxes() {
        return entryType == Type.VALUE_LIST &&
                (style == ValueListStyle.CHECKBOXES ||
                        style == ValueListStyle.CHECKBOXES_W_REMOVE_DUPS ||
                        receiptLabel.contains("CHECKBOXES"));
    }

    public boolean isRemoveDuplicates() {
        // Matches styles 3, 31, 32 and 34, or a label containing REMOVE_DUPS; all other types
        // return false.
        return (entryType == Type.VALUE_LIST) &&
                (style == ValueListStyle.DROPDOWN_W_REMOVE_DUPS ||
                        style == ValueListStyle.DROPDOWN_W_OTHER_W_REMOVE_DUPS ||
                        style == ValueListStyle.RADIOBUTTON_W_REMOVE_DUPS ||
                        style == ValueListStyle.CHECKBOXES_W_REMOVE_DUPS ||
                        receiptLabel.contains(VLIST_REMOVE_DUPS));
    }

    public boolean isValueListWithBlankDefault() {
        // Only plain dropdown value lists (MobileFieldType OTHER) can have a blank default; chips
        // and segmented lists are excluded.
        return (entryType == Type.VALUE_LIST && getMobileFieldType() == Entry.MobileFieldType.OTHER &&
                (this.defaultValue.equalsIgnoreCase(NO_DEAFULT) ||
                        this.receiptLabel.contains(NO_DEAFULT)));
    }

    public boolean isCurrency() {
        // INTEGER and DECIMAL count as currency through a receipt label of exactly CURRENCY or
        // style 4; CURRENCY is always currency.
        if (getEntryType() == Type.CURRENCY) {
            return true;
        } else if (getEntryType() == Entry.Type.DECIMAL || getEntryType() == Entry.Type.INTEGER) {
            String receiptLabel = getReceiptLabel();
            return (receiptLabel != null && receiptLabel.equalsIgnoreCase("CURRENCY"))
                    || getStyle() == Entry.CALCULATION_STYLE_CURRENCY;
        }
        return false;
    }

    public EntryGroup getEntryGroup() {
        return this.entryGroup;
    }

    public void setEntryGroup(EntryGroup group) {
        this.entryGroup = group;
    }

    /**
     * @return Whether or not this style of Picture capture can accept multiple photos.
     */
    public boolean isMultiPhotoCapture() {
        // For example, length 3 gives true, while 0 or 1 gives single-photo capture.
        return entryType == Type.PICTURE_CAPTURE && length > 1;
    }

    public void addTranslation(String language, String value) {
        translations.put(language, value);
    }

    public void addMaskTranslation(String language, String value) {
        maskTranslations.put(language, value);
    }

    public static Entry createFromXML(Attributes attrs) {
        // Entries built this way have no sheet until setSheet is called.
        Entry ret = new Entry();
        ret.processAttributes(attrs);
        return ret;
    }

    private void processAttributes(Attributes attrs) {
        // Empty values are skipped so defaults remain, unknown names are ignored, and most numeric
        // parse failures keep the previous value. Style has no catch, so a non-numeric Style
        // passes a NumberFormatException up to the caller.
        String lName;
        for (int i = 0; i < attrs.getLength(); i++) {
            lName = attrs.getLocalName(i);
            String value = attrs.getValue(i);
            if (CanvasUtils.isEmpty(value)) {
                continue;
            }
            if (lName.equals(ATTRIBUTE_DEFAULT)) {
                this.defaultValue = value;
            } else if (lName.equals(ATTRIBUTE_ID)) {
                setEntryID(value);
            } else if (lName.equals(ATTRIBUTE_LABEL)) {
                this.entryLabel = value;
            } else if (lName.equals(ATTRIBUTE_LENGTH)) {
                try {
                    this.length = Integer.parseInt(value);
                } catch (Exception ex) {
                }
            } else if (lName.equals(ATTRIBUTE_MASK)) {
                this.mask = value;
            } else if (lName.equals(ATTRIBUTE_MAX)) {
                this.max = value;
            } else if (lName.equals(ATTRIBUTE_MIN)) {
                this.min = value;
            } else if (lName.equals(ATTRIBUTE_REQUIRED)) {
                this.required = value;
            } else if (lName.equals(ATTRIBUTE_RECEIPT_LABEL)) {
                this.receiptLabel = value;
            } else if (lName.equals(ATTRIBUTE_TYPE)) {
                try {
                    this.entryType = Integer.parseInt(value);
                } catch (Exception ex) {
                }
            } else if (lName.equals(ATTRIBUTE_SOURCE_ENTRY_ID)) {
                try {
                    this.sourceEntryID = Long.parseLong(value);
                } catch (Exception ex) {
                }
            } else if (lName.equals(ATTRIBUTE_READ_ONLY)) {
                // Any value other than "true" in any case makes the entry editable.
                this.isReadOnly = value.equalsIgnoreCase("TRUE");
            } else if (lName.equals(ATTRIBUTE_REF_ENTRY_ID)) {
                try {
                    this.parentEntryID = Long.parseLong(value);
                } catch (Exception ex) {
                }
            } else if (lName.equals(ATTRIBUTE_REF_DATA_ID)) {
                try {
                    this.listID = Long.parseLong(value);
                } catch (Exception ex) {
                }
            } else if (lName.equals(ATTRIBUTE_REF_DATA_COL)) {
                this.listColumn = value.trim();
            } else if (lName.equals(ATTRIBUTE_VISIBLE)) {
                this.isVisible = value.equalsIgnoreCase(ATTR_VALUE_TRUE);
            } else if (lName.equals(ATTRIBUTE_STYLE)) {
                this.style = Integer.valueOf(value);
            } else if (lName.equals(ATTRIBUTE_GPS_ACCURACY)) {
                try {
                    this.gpsAccuracy = Integer.valueOf(value);
                } catch (Exception ex) {
                }
            } else if (lName.equals(ATTRIBUTE_GPS_ACCURACY_REQUIRED)) {
                this.isGpsAccuracyRequired = value.equalsIgnoreCase("TRUE");
            } else if (lName.equals(ATTRIBUTE_GPS_TIMEOUT)) {
                try {
                    this.gpsTimeout = Integer.valueOf(value);
                } catch (Exception ex) {
                }
            } else if (lName.equals(ATTRIBUTE_BARCODE_ENABLED)) {
                this.isBarcodeEnabled = value.equalsIgnoreCase("TRUE");
            } else if (lName.equals(ATTRIBUTE_GUID)) {
                this.guid = value;
            }
        }

        // Runs after every attribute is read, because attribute order is arbitrary and these rules
        // need both the type and the style. Only the first match applies: for example, Type 2 with
        // Style 4 becomes CURRENCY.
        if ("CHARGE_VANTIV".equalsIgnoreCase(receiptLabel)) {
            entryType = Type.CHARGE;
        } else if ("LINK".equalsIgnoreCase(receiptLabel)) {
            entryType = Type.HYPERLINK;
        } else if (entryType == Type.DECIMAL &&
                (style == Entry.CALCULATION_STYLE_CURRENCY || "CURRENCY".equalsIgnoreCase(receiptLabel))) {
            entryType = Type.CURRENCY;
        } else if ("GRID_NO_DELETE".equalsIgnoreCase(receiptLabel)) {
            GRID_NO_DELETE = true;
        }

        // Runs after the label-based type changes above, so its checks see the final type.
        processBackdoors();
    }

    /**
     * Hard-coded actions driven by the receipt label and other attributes.
     */
    void processBackdoors() {
        if (entryType == Type.HYPERLINK && receiptLabel.contains("AGREEMENT")) {
            // A hyperlink whose label contains AGREEMENT becomes a required AGREEMENT. Unless the
            // mask already has a ';', it is filled with button text and acknowledgement text;
            // which pair is used depends on the entry label containing "Waiver" (case-sensitive).
            entryType = Type.AGREEMENT;
            if (!mask.contains(";")) {
                if (entryLabel.contains("Waiver")) {
                    mask = "View Agreement";
                    mask = String.format("%s;I acknowledge that I have read, understand, and agree to the policies and procedures as defined in the Employee Agreement.", mask);
                } else {
                    mask = "View Guidelines";
                    mask = String.format("%s;I acknowledge that I have read, understand, and agree to the above guidelines.", mask);
                }
            }
            setIsRequired(true);
        }

        // Only reporters and admins may edit a REPORTER_ONLY entry.
        if (receiptLabel.contains("REPORTER_ONLY") &&
                !AppConfiguration.getUserRole().toLowerCase().contains("reporter") &&
                !AppConfiguration.getUserRole().toLowerCase().contains("admin")) {
            // The role is matched in lower case as a substring, so any role name containing
            // "reporter" or "admin" keeps the entry editable.
            this.isReadOnly = true;
        }

        // Default user entry to display name
        if ((listID == -1) && (listColumn.equalsIgnoreCase("displayname"))) {
            // Sets the default to the user's last name, a comma and a space, then the first name.
            defaultValue = String.format("%s, %s", AppConfiguration.getUserLastName(), AppConfiguration.getUserFirstName());
        }

        // A tenths slider is a decimal entry.
        if (getReceiptLabel().contains("SLIDER_TENTHS")) {
            // Runs after the CURRENCY conversion in processAttributes, so a decimal with this
            // label remains DECIMAL.
            entryType = Type.DECIMAL;
        }

        // Barcode entries are text entries with the barcode enabled.
        if (receiptLabel.contains("BARCODE")) {
            // Checked after the tenths slider, so a label with both keywords ends up as TEXT; the
            // mask is cleared and barcode scanning is turned on.
            entryType = Type.TEXT;
            setBarcodeEnabled(true);
            setMask("");
        }

        if ("ACTION_ALLOWED".equalsIgnoreCase(getReceiptLabel())) {
            // Exact match ignoring case, unlike the substring checks above.
            followUpsEnabled = true;
        }
    }

    public void addCondition(Condition condition) {
        // Null conditions are ignored.
        if (condition != null) {
            conditions.add(condition);
        }
    }

    public boolean isValidSummaryEntry() {
        // Numeric-valued types only; isValidCalculationEntry also accepts SUMMATION, DATE and
        // TIME.
        return getEntryType() == Entry.Type.CURRENCY ||
                getEntryType() == Entry.Type.INTEGER ||
                getEntryType() == Entry.Type.DECIMAL ||
                getEntryType() == Entry.Type.CALCULATION ||
                getEntryType() == Entry.Type.CHARGE;
    }

    public boolean isValidCalculationEntry() {
        return getEntryType() == Entry.Type.CURRENCY ||
                getEntryType() == Entry.Type.INTEGER ||
                getEntryType() == Entry.Type.DECIMAL ||
                getEntryType() == Entry.Type.CALCULATION ||
                getEntryType() == Entry.Type.SUMMATION ||
                getEntryType() == Entry.Type.DATE ||
                getEntryType() == Entry.Type.TIME ||
                getEntryType() == Entry.Type.CHARGE;
    }

    /**
     * Evaluates if the conditions for this entry are met.
     * <p>
     * An empty condition list will return {@code true}
     *
     * @return {@code True} if the conditions pass, otherwise it returns {@code false}.
     */
    public static boolean passesConditionTests(ResponseData data) {
        // data must have an entry; its key id is used as the row id for the check.
        return data.getEntry().passesConditionTests(data.getKeyID());
    }

    public boolean passesConditionTests(long rowID) {
        // The mirror check comes first, so a mirror whose source is hidden fails even with no
        // conditions. Otherwise an empty list passes, and any conditions are tested against the
        // current response for that row.
        if (!mirrorSourceIsDisplayed(rowID)) {
            return false;
        }

        return getConditions().size() == 0 ||
                Condition.conditionsPass(conditions, ResponseManager.getCurrentResponse(), rowID);
    }

    /**
     * Special handling for MIRRORS, this will check the mirrored response data entry and look to see if it is even
     * being displayed before allowing this ResponseData to be displayed
     *
     * @param parentKeyId The RowID of the parent
     * @return true if this is not a mirror or its source is displayed, false otherwise
     */
    public boolean mirrorSourceIsDisplayed(Long parentKeyId) {
        // Only MIRROR entries depend on another entry's display state.
        if (getEntryType() != Type.MIRROR) {
            return true;
        }

        // Finds the source entry in the current response's tree for this row; if it is missing,
        // the mirror is hidden.
        ResponseData sourceData = ResponseManager.getCurrentResponse().getEntryFromTree(getSourceEntryID(), parentKeyId);
        if (sourceData == null) {
            return false;
        }

        return sourceData.getDisplayed();
    }

    public boolean getDrawOnImage() {
        // Drawing is on when the label equals ALLOW_EDITING or the mask starts with '1'.
        return ("ALLOW_EDITING".equalsIgnoreCase(getReceiptLabel())) ||
                (!TextUtils.isEmpty(mask) && mask.charAt(0) == '1');
    }

    public void setDrawOnImage(boolean value) {
        // Replaces the whole mask. A mask of "12" becomes "1", so getPhotoCaptureStyle goes back
        // to BOTH unless the label sets a source.
        if (value) {
            mask = "1";
        } else {
            mask = "0";
        }
    }

    public boolean getSelectFirstValue() {
        // Only plain dropdowns without a blank default preselect their first value.
        return !isValueListCheckboxes() &&
                !isValueListRadioButton() &&
                !isValueListWithBlankDefault() &&
                getMobileFieldType() != Entry.MobileFieldType.CHIPS &&
                getMobileFieldType() != Entry.MobileFieldType.SEGMENTED;
    }

    public boolean getHasSelectionLimit() { //Do we have a choosable max value as part of the question?
        // True for the same layouts that isMultiChoice accepts.
        return isValueListCheckboxes() ||
                isValueListRadioButton() ||
                getMobileFieldType() == Entry.MobileFieldType.CHIPS ||
                getMobileFieldType() == Entry.MobileFieldType.SEGMENTED;
    }

    /**
     * Special handling of Date and Time entries to keep the value of "current" from changing.
     */
    public boolean resetTimeDateValuesToCurrentIfNeeded(ResponseData rd) {
        // Acts only when there is no effective default. TIME entries get the helper's default time
        // and DATE entries its default date. Returns true only when it wrote a value into rd.
        if (CanvasUtils.isEmpty(getDefaultValue())) {
            if ((getEntryType() == Type.TIME) || (getEntryType() == Type.DATE)) {
                String timeValue = getEntryType() == Type.TIME ?
                        CanvasFieldHelper.getDefaultTimeValue(null, rd) : EMPTY_STRING;
                rd.setValue(getEntryType() == Type.DATE ?
                        CanvasFieldHelper.getDefaultDateValue(null, this) : timeValue);
                return true;
            }
        }
        return false;
    }

    /**
     * Set by the ACTION_ALLOWED label or by applyJSONProperties.
     */
    public boolean getFollowUpsEnabled() {
        return followUpsEnabled;
    }

    public JSONObject toJSONObject(Form form, int position) {
        // Writes every value as a string. For CURRENCY entries it also overwrites this entry's
        // mask with "2".
        JSONObject json = new JSONObject();
        try {
            json.put("guid", guid);
            json.put("position", String.valueOf(position));
            // Reverses the CURRENCY conversion in createFromJSON by sending DECIMAL with style 4.
            if (entryType == Type.CURRENCY) {
                // Currency is sent as a decimal with the currency style.
                json.put("entry_type_id", String.valueOf(Type.DECIMAL));
                json.put("style", "4");
                mask = "2";
            } else {
                // Barcode entries send style 0 instead of their stored style.
                if (isBarcodeEnabled) {
                    json.put("style", "0");
                } else {
                    json.put("style", String.valueOf(style));
                }
                json.put("entry_type_id", String.valueOf(entryType));
            }
            // Zoom level and display type are fixed values; only accuracy and timeout come from
            // the entry.
            if (entryType == Type.GPS) {
                json.put("zoom_level", "4");
                json.put("gps_display_type", "0");
                json.put("gps_accuracy", String.valueOf(gpsAccuracy));
                json.put("gps_timeout", String.valueOf(gpsTimeout));
            }
            // Sends the untranslated label, not the language-specific one from getEntryLabel.
            json.put("label", entryLabel);
            // TIME entries with an empty default leave the key out; every other entry writes it,
            // even when empty.
            if (entryType != Type.TIME || defaultValue.length() > 0) {
                json.put("default", defaultValue);
            }
            // TEXT entries send a JSON null length, which createFromJSON skips.
            if (entryType == Type.TEXT) {
                json.put("length", JSONObject.NULL);
            } else {
                json.put("length", String.valueOf(length));
            }
            // Flags are sent as "1" or "0". required uses the derived isRequired, so static text
            // sends 0, while read_only uses only the field and not the READ_ONLY label.
            json.put("required", String.valueOf(booleanToInt(isRequired())));
            // Labels are sent empty, so keyword-driven behaviour from the receipt label does not
            // survive a round trip through this JSON.
            json.put("receipt_label", "");
            json.put("report_label", "");
            json.put("export_label", "");
            json.put("reference_data_column", listColumn);
            json.put("reference_data_id", String.valueOf(listID));
            json.put("read_only", String.valueOf(booleanToInt(isReadOnly)));
            json.put("visible", String.valueOf(booleanToInt(isVisible)));
            json.put("pdf_visibility", "0");
            json.put("web_visibility", "0");
            json.put("auto_email_subject", "false");
            json.put("auto_email_body", "false");
            json.put("auto_email_filename", "false");
            json.put("inserts_page_break_at_the_end", "false");
            json.put("auto_submission_name", "false");
            // References are written by guid. The referenced entry must be in form; otherwise the
            // exception is caught below and the whole result is null.
            if (getRefEntryID() != 0) {
                Entry refEntry = form.getEntry(getRefEntryID());
                JSONObject refJson = new JSONObject();
                refJson.put("guid", refEntry.getGuid());
                json.put("dependent_entry", refJson);
            }
            if (sourceEntryID != 0) {
                Entry sourceEntry = form.getEntry(sourceEntryID);
                JSONObject sourceJson = new JSONObject();
                sourceJson.put("guid", sourceEntry.getGuid());
                json.put("summary_entry", sourceJson);
            }
            // DECIMAL sends a null mask; a CURRENCY entry reaches the else branch and sends the
            // "2" set above.
            if (entryType == Type.DECIMAL) {
                json.put("mask", JSONObject.NULL);
            } else {
                json.put("mask", mask);
            }
            json.put("maximum", Objects.toString(max, ""));
            json.put("minimum", Objects.toString(min, ""));
            json.put("barcode_enabled", String.valueOf(isBarcodeEnabled));

            JSONArray valuesJson = new JSONArray();
            // Each value and condition is written with this entry's numeric id.
            for (EntryValue ev : getValues()) {
                valuesJson.put(ev.toJSONObject(getEntryIdAsLong()));
            }
            json.put("entry_values", valuesJson);

            JSONArray conditionsJson = new JSONArray();
            for (Condition condition : getConditions()) {
                conditionsJson.put(condition.toJSONObject(getEntryIdAsLong(), false));
            }
            json.put("conditions", conditionsJson);

            JSONArray operationsJson = new JSONArray();
            for (Operation operation : getOperations()) {
                operationsJson.put(operation.toJSONObject(form));
            }
            json.put("operations", operationsJson);
            return json;
        } catch (Exception ex) {
            Logger.logAlways("JSON Error: toJSONObject - " + ex.getMessage(), TAG_NAME);
            Logger.logAlways("JSON Error: Object: " + json.toString(), TAG_NAME);
            return null;
        }
    }

    /**
     * guid, label, entry_type_id, style and the other fields read with get methods are required,
     * and any missing one makes this return null. References are resolved by guid against form, so
     * a referenced entry must already be in form or the link stays 0. processBackdoors is not run
     * here.
     */
    public static Entry createFromJSON(JSONObject json, Form form, Sheet sheet) {
        Entry ret = new Entry();
        try {
            ret.guid = json.getString("guid");
            ret.sheet = sheet;
            if (json.has("id")) {
                // Without an id, the numeric id is the guid's hash, as in the field initialiser.
                ret.entryID = json.getLong("id");
            } else {
                ret.entryID = ret.guid.hashCode();
            }
            ret.entryLabel = json.getString("label");
            ret.entryType = json.getInt("entry_type_id");
            ret.style = json.getInt("style");
            // Same CURRENCY rule as the XML path, but based only on style 4.
            if (ret.entryType == Type.DECIMAL && ret.style == Entry.CALCULATION_STYLE_CURRENCY) {
                ret.setEntryType(Type.CURRENCY);
            }
            // gps_accuracy and gps_timeout are required only for GPS entries.
            if (ret.entryType == Type.GPS) {
                ret.gpsAccuracy = json.getInt("gps_accuracy");
                ret.gpsTimeout = json.getInt("gps_timeout");
            }
            if (json.has("default")) {
                ret.defaultValue = json.getString("default");
            }
            // Skips a missing length, a JSON null and the text "null", keeping 0.
            if (json.has("length") && json.get("length") != JSONObject.NULL
                    && !json.getString("length").equalsIgnoreCase("null")) {
                ret.length = json.getInt("length");
            }
            ret.setIsRequired(json.getInt("required") == 1);
            ret.listColumn = json.getString("reference_data_column");
            ret.listID = json.getLong("reference_data_id");
            ret.isReadOnly = json.getInt("read_only") == 1;
            ret.isVisible = json.getInt("visible") == 1;
            if (json.has("dependent_entry")) {
                JSONObject refJson = json.getJSONObject("dependent_entry");
                if (refJson.has("guid")) {
                    Entry refEntry = form.getEntry(refJson.getString("guid"));
                    if (refEntry != null) {
                        ret.parentEntryID = refEntry.getEntryIdAsLong();
                    }
                }
            }
            if (json.has("summary_entry")) {
                JSONObject sourceJson = json.getJSONObject("summary_entry");
                if (sourceJson.has("guid")) {
                    Entry sourceEntry = form.getEntry(sourceJson.getString("guid"));
                    if (sourceEntry != null) {
                        ret.sourceEntryID = sourceEntry.getEntryIdAsLong();
                    }
                }
            }
            if (json.has("mask")) {
                ret.mask = json.getString("mask");
            }
            ret.max = json.getString("maximum");
            ret.min = json.getString("minimum");
            // Boolean.valueOf gives true only for "true" in any case; anything else is false.
            ret.setBarcodeEnabled(Boolean.valueOf(json.getString("barcode_enabled")));

            // Values are rebuilt from their text alone.
            JSONArray valuesJson = json.getJSONArray("entry_values");
            for (int i = 0; i < valuesJson.length(); i++) {
                JSONObject valueJson = valuesJson.getJSONObject(i);
                ret.addValue(new EntryValue(valueJson.getString("text")));
            }

            JSONArray conditionsJson = json.getJSONArray("conditions");
            for (int i = 0; i < conditionsJson.length(); i++) {
                conditionsJson.getJSONObject(i);
            }

            JSONArray operationsJson = json.getJSONArray("operations");
            for (int i = 0; i < operationsJson.length(); i++) {
                // Operations are built against form, so form must be in a state
                // Operation.createFromJSON can use.
                ret.addOperation(Operation.createFromJSON(operationsJson.getJSONObject(i), form));
            }
            return ret;
        } catch (Exception ex) {
            Logger.logAlways("JSON Error: createFromJSON - " + ex.getMessage(), TAG_NAME);
            Logger.logAlways("JSON Error: Object: " + json.toString(), TAG_NAME);
            return null;
        }
    }

    /**
     * @return The {@link MobileFieldType} of this entry.
     */
    @MobileFieldType
    public int getMobileFieldType() {
        // The checks run in order, so the first match wins. An INTEGER with style 1 and a
        // STYLE_SLIDER label is a STEPPER, and a VALUE_LIST with style 5 and a STYLE_CHIPS label
        // is CHIPS.
        if (getEntryType() == Type.INTEGER &&
                (getStyle() == INTEGER_STYLE_STEPPER || receiptLabel.contains("ALLOW_INCREMENT"))) {
            return MobileFieldType.STEPPER;
        }
        // The slider applies to both INTEGER and DECIMAL; stepper and rating apply only to
        // INTEGER.
        if ((getEntryType() == Type.INTEGER || getEntryType() == Type.DECIMAL) &&
                (getStyle() == INTEGER_STYLE_SLIDER || receiptLabel.contains("STYLE_SLIDER"))) {
            return MobileFieldType.SLIDER;
        }
        if (getEntryType() == Type.INTEGER &&
                (getStyle() == INTEGER_STYLE_RATING || receiptLabel.contains("STYLE_RATING"))) {
            return MobileFieldType.RATING;
        }
        if (getEntryType() == Type.VALUE_LIST &&
                (getStyle() == ValueListStyle.DROPDOWN_CHIPS || receiptLabel.contains("STYLE_CHIPS"))) {
            return MobileFieldType.CHIPS;
        }
        if (getEntryType() == Type.VALUE_LIST &&
                (getStyle() == ValueListStyle.DROPDOWN_SEGMENTED || receiptLabel.contains("STYLE_SEGMENTED"))) {
            return MobileFieldType.SEGMENTED;
        }
        return MobileFieldType.OTHER;
    }

    /**
     * Applies the entry properties given as a JSON string.
     */
    public void applyJSONProperties(String properties) {
        // An empty string leaves everything unchanged. Only follow_up_enabled is read; invalid
        // JSON or a non-boolean value is logged and the previous setting is kept.
        try {
            if (CanvasUtils.isEmpty(properties)) {
                return;
            }
            JSONObject json = new JSONObject(properties);
            if (json.has(JSON_ATTRIBUTE_FOLLOW_UPS_ENABLED)) {
                followUpsEnabled = json.getBoolean(JSON_ATTRIBUTE_FOLLOW_UPS_ENABLED);
            }
        } catch (Exception ex) {
            Logger.logError(String.format("Invalid Response Properties: %s", properties), TAG_NAME);
            Logger.logException(ex);
        }
    }

    /**
     * Used to send flags as 1 or 0 in JSON.
     */
    private int booleanToInt(boolean value) {
        return value ? 1 : 0;
    }
}
