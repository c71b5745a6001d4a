package com.evribex.utils;

import android.text.TextUtils;

import com.evribex.CanvasApplication;
import com.evribex.R;
import com.evribex.model.Entry;
import com.evribex.model.ResponseData;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CanvasFieldUtils {
    private static final String TAG_NAME = "CanvasFieldUtils";

    /**
     * Formats the text of a decimal or currency field with the entry's decimal format.
     * This method is used to go from a number string (ex: 5.12) to a formatted number string (ex: $5.12)
     * Text that cannot be parsed as a number is formatted as zero.
     * @param sCheck - the text to format
     * @param entry - the entry item where you can find the current mask
     *
     * @return The string passed to the function if the mask or the text is empty, or a formatted number string
     */
    public static String getDecimalEditTextValue(String sCheck, Entry entry) {
        String sText = sCheck;
        if (!TextUtils.isEmpty(entry.getMask()) && !TextUtils.isEmpty(sText)) {
            // Text that does not parse is formatted as zero instead of being returned as typed.
            // The entry must not be null, because its mask is read before the text is checked.
            sText = CalculationUpdater.getDecimalFormat(entry).format(tryParseDecimal(sText));
        }
        return sText;
    }
    /**
     * This method is used to convert a string input to an integer in a safe way (catches a wrong format so it never
     * crashes the app).
     *
     * The input is parsed with [NumberFormat.getIntegerInstance()] using the device's default locale,
     * so the locale's thousands separator is accepted.
     * @param sInteger Integer in a string form to be parsed into Integer
     * @return parsed Integer given a String, or 0 if it could not be parsed
     */
    public static int tryParseInt(String sInteger) {
        try {
            // NumberFormat.parse reads only the leading number and ignores the rest, so "12abc"
            // gives 12. The integer instance stops at the decimal separator, so "5.7" gives 5. A
            // null or non-numeric start ends in the catch and returns 0. Values beyond the int
            // range wrap in intValue().
            return NumberFormat.getIntegerInstance(Locale.getDefault()).parse(sInteger).intValue();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * This method is used to convert a string input to a Decimal in a safe way (catches a wrong format so it never
     * crashes the app).
     *
     * The input is parsed with a [DecimalFormat] of the device's default locale, so the locale's
     * decimal and thousands separators are used.
     * @param sDecimal Decimal in a string form to be converted
     * @return BigDecimal given a properly formatted String, or zero if it could not be parsed
     */
    public static BigDecimal tryParseDecimal(String sDecimal) {
        // No locale is passed, so the default locale's separators apply, as with tryParseInt.
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(40);
        // The parser returns BigDecimal, so no double rounding happens. NaN and infinity still
        // come back as Double, and the cast then throws; the catch turns that into zero.
        decimalFormat.setParseBigDecimal(true);
        BigDecimal bDouble;
        try {
            bDouble = (BigDecimal) decimalFormat.parse(sDecimal);
        } catch (Exception e) {
            bDouble = BigDecimal.ZERO;
        }
        return bDouble;
    }

    /**
     * Given a time string that can be either H:M or HH:MM, convert it to time in
     * milliseconds. Performs a rudimentary format verification.
     * @param sInputTime tme string that is not milliseconds
     * @param dTimeInMillis value returned in case of failure parsing sInputTime
     * @return time parsed out in milliseconds
     */
    public static long convertTimeString(String sInputTime, long dTimeInMillis) {
        int nColon = -1;

        // At least four characters are needed, so "1:5" is rejected. A colon in the last position
        // is treated as missing.
        if (sInputTime != null && sInputTime.length() > 3) {
            nColon = sInputTime.indexOf(':');
            if (nColon >= sInputTime.length() - 1) {
                nColon = -1;
            }
        }

        // The input time string is valid, let's try to convert it
        if (nColon > 0) {
            try {
                String sHr = sInputTime.substring(0,nColon);
                String sMin = sInputTime.substring(nColon + 1);

                // Each part must be one or two characters, so "123:45" is logged and the fallback
                // is kept.
                if (sHr.length() > 0 && sHr.length() < 3 && sMin.length() > 0 && sMin.length() < 3) {
                    int nHour = Integer.parseInt(sInputTime.substring(0, nColon));
                    int nMin = Integer.parseInt(sInputTime.substring(nColon + 1));
                    // Example: "09:30" gives 9 * 3600000 + 30 * 60000 = 34,200,000. Two-digit
                    // parts stay far below the int limit, so the product cannot overflow.
                    dTimeInMillis = (nHour * 3600000) + (nMin * 60000);
                } else {
                    Logger.logError("Invalid Time Format found - time ignored: " + sInputTime, TAG_NAME);
                }

            } catch (Exception e) {
                Logger.logAlways("Exception converting Time - input time: " + sInputTime + ", exception: " + e.toString(), TAG_NAME);
            }
        }
        return dTimeInMillis;
    }

    /**
     * Checks a remembered value of a closed list entry against the values allowed for the entry.
     * @param responseData response data holding the entry
     * @param sRemembered the remembered value
     * @param sDefault value returned when the remembered value is not allowed
     * @return sRemembered if it is allowed, otherwise sDefault
     */
    public static String validateRememberValue(ResponseData responseData, String sRemembered, String sDefault) {
        Entry entry = responseData.getEntry();
        // Only type 5 entries without "allow other" and with a style other than 2 are checked.
        // Every other entry keeps its remembered value unchanged.
        if (entry.getEntryType() == Entry.Type.VALUE_LIST && !entry.isAllowOther() && entry.getStyle() != Entry.ValueListStyle.CHECKBOXES) {
            ArrayList<IndexedDataValue> refValues;
            // A non-zero list ID means the allowed values come from reference data. Otherwise they
            // come from the entry itself.
            if (entry.getListID() != 0L) {
                refValues = ReferenceDataUtil.getReferenceDataValues(responseData, null, true, false);
            } else {
                refValues = entry.getRefValuesAsIndexedValues();
            }

            if (refValues == null) {
                return sDefault;
            }

            for (IndexedDataValue value : refValues) {
                // Matching ignores case. In this branch sRemembered must not be null. An empty
                // list falls through to sDefault.
                if (value != null && sRemembered.equalsIgnoreCase(value.getValue())) {
                    return sRemembered;
                }
            }
            return sDefault;
        }
        return sRemembered;
    }

    /**
     * Given a date string in M/D/YY or MM/DD/YYYY form, convert it to milliseconds.
     * Performs a rudimentary format verification.
     * @param dateToValidate date format string
     * @param validatedDate description of the conversion, used in log messages
     * @param tomorrow value returned in case of failure parsing dateToValidate
     * @return the milliseconds for the validated date
     */
    public static long convertDateString(String dateToValidate, String validatedDate, long tomorrow) {
        String sMon, sDay, sYear;
        int nSlashPos1 = -1, nSlashPos2 = -1;

        // Input must be at least 8 characters. "1/2/2020" passes, but a short two-digit-year form
        // such as "1/2/20" returns the fallback.
        if (dateToValidate != null && dateToValidate.length() >= 8) {
            nSlashPos1 = dateToValidate.indexOf('/');

            if (nSlashPos1 > -1 && dateToValidate.length() > nSlashPos1) {
                nSlashPos2 = dateToValidate.indexOf('/', nSlashPos1 + 1);

                if (nSlashPos2 > -1 && nSlashPos2 > dateToValidate.length() - 1) {
                    nSlashPos2 = -1;
                }
            }
        }

        if (nSlashPos2 > -1) {
            try {
                sMon = dateToValidate.substring(0, nSlashPos1);
                sDay = dateToValidate.substring(nSlashPos1 + 1, nSlashPos2);
                sYear = dateToValidate.substring(nSlashPos2 + 1);
                int nMon, nDay;

                // Convert 12/25/12 to 12/25/2012 and call it a day
                if (sYear.length() == 2) {
                    // Two-digit years always land in the 2000s, so "12/25/99" becomes 2099.
                    sYear = "20" + sYear;
                }

                // After the expansion the year must have exactly four digits, and the month and
                // day one or two.
                if (sYear.length() == 4 && sMon.length() > 0 && sMon.length() < 3 && sDay.length() > 0 && sDay.length() < 3) {

                    // Only year, month and date are set below. The result therefore keeps the
                    // current time of day, not midnight.
                    Calendar newCalendar = Calendar.getInstance();
                    Date dateSelected;

                    Logger.logInConsole(TAG_NAME, "Calendar is: " + newCalendar.getTimeInMillis());

                    nDay = Integer.parseInt(sDay);
                    // Calendar months are zero-based, so "12" becomes 11.
                    nMon = Integer.parseInt(sMon) - 1;
                    newCalendar.set(Calendar.YEAR, (Integer.parseInt(sYear)));
                    newCalendar.set(Calendar.MONTH, nMon);
                    // Calendar is lenient by default, so a day such as 32 rolls into the next
                    // month instead of failing.
                    newCalendar.set(Calendar.DATE, nDay);

                    dateSelected = newCalendar.getTime();
                    tomorrow = dateSelected.getTime();
                } else {
                    Logger.logError("Invalid Date Format found - date ignored: " + dateToValidate + ", " + validatedDate, TAG_NAME);
                }
            } catch (Exception e) {
                Logger.logAlways("Exception converting Date - input date: " + dateToValidate + ", " + validatedDate + ", exception: " + e.toString(), TAG_NAME);
            }
        }
        return tomorrow;
    }

    /**
     * Validate a mask against allowed characters
     * @param sMask
     * @return true is the mask is valid
     */
    public static boolean validateMask(String sMask) {
        char cMaskSegment;
        int nWildCardCount = 0;

        // A null mask throws here.
        for (int i = 0; i < sMask.length(); i++) {

            cMaskSegment = sMask.charAt(i);

            switch (cMaskSegment) {
                case '0':   // Numeric [0-9]
                case '9':    // Numeric or blank
                case '?':    // Any
                case 'A':    // Alphanumeric
                case 'a':    // Alphanumeric + blank
                case 'L':    // Letter
                case 'l':    // Letter + blank
                    break;
                case '*':   // Trailing wildcard
                    nWildCardCount++;
                    break;

                default:
                    Logger.logError("Invalid Mask character found: " + cMaskSegment + ", in Mask: " + sMask, TAG_NAME);
                    return false;
            }
        }

        // Only the number of '*' characters is checked, not where the '*' sits.
        if (nWildCardCount >1) {
            Logger.logError("Multiple wildcard character found in Mask: " + sMask, TAG_NAME);
            return false;
        }

        return true;
    }

    /**
     * Check that an input matches the mask criteria you set
     * @param sInput the user input string being validated
     * @param sMask the mask being used to validate sInput
     * @return Error message, or null if the input matches the mask
     */
    public static String checkInputAgainstMask(String sInput, String sMask) {

        char cInput, cMaskSegment;
        int i, nInputIndex = 0;
        String sError = null;

        if (sInput == null) {
            sInput = "";
        }

        for (i = 0; i < sMask.length(); i++) {
            cMaskSegment = sMask.charAt(i);

            // Trailing wildcard: once reached, check if we have the number of characters remaining to fill the rest of the string
            // If we have too many characters, we can match anything, and if we have too few characters, we are invalid.
            // This way the trailing wildcard doesn't try eating up our length checks.
            if (cMaskSegment == '*') {
                // This counts the mask characters after the '*'. Example: mask "00*0" and input
                // "12345" give 1, so the index jumps to 4. The final '0' then checks "5", and "34"
                // is taken by the wildcard.
                int nMaxMatches = sMask.length() - (i + 1);
                if (sInput.length() - nInputIndex < nMaxMatches) {
                    return CanvasApplication.getContext().getString(R.string.validation_too_short);
                }
                nInputIndex = sInput.length() - nMaxMatches;
                continue;
            }

            // The input ran out before the mask did.
            if (nInputIndex >= sInput.length()) {
                return CanvasApplication.getContext().getString(R.string.validation_too_short);
            }
            cInput = sInput.charAt(nInputIndex);

            switch (cMaskSegment) {
                // Numeric 0-9
                case '0':
                    if (!Character.isDigit(cInput)) {
                        sError = CanvasApplication.getContext().getString(R.string.validation_number);
                    } else {
                        nInputIndex++;
                    }
                    break;

                // Case alphanumeric
                case 'A':
                    if (!Character.isDigit(cInput) && !Character.isLetter(cInput)) {
                        sError = CanvasApplication.getContext().getString(R.string.validation_letter_number);
                    } else {
                        nInputIndex++;
                    }
                    break;

                // Alphanumeric or blank
                case 'a':
                    if (!Character.isDigit(cInput) && !Character.isLetter(cInput) && !Character.isSpaceChar(cInput)) {
                        sError = CanvasApplication.getContext().getString(R.string.validation_mask_alphanum_blank);
                    } else {
                        nInputIndex++;
                    }
                    break;

                // Numeric or blank
                case '9':
                    if (!Character.isDigit(cInput) && !Character.isSpaceChar(cInput)) {
                        sError = CanvasApplication.getContext().getString(R.string.validation_number_space);
                    } else {
                        nInputIndex++;
                    }
                    break;

                // Any character
                case '?':
                    nInputIndex++;
                    break;

                // Case letter
                case 'L':
                    if (!Character.isLetter(cInput)) {
                        sError = CanvasApplication.getContext().getString(R.string.validation_letter);
                    } else {
                        nInputIndex++;
                    }
                    break;

                // Case letter or blank
                case 'l':
                    if (!Character.isLetter(cInput) && !Character.isSpaceChar(cInput)) {
                        sError = CanvasApplication.getContext().getString(R.string.validation_letter_space);
                    } else {
                        nInputIndex++;
                    }
                    break;

                // Unknown mask characters consume no input
                default:
                    // The mask index still advances, so the same input character is checked
                    // against the next mask character.
                    break;
            }

            // Error found, cut off validation.
            if (sError != null) {
                // Converts the index to a 1-based position for the message. Example: input "1a"
                // against mask "00" reports "the a in position 2".
                nInputIndex++;
                return "Input does not match mask. The " + cInput + " in position " + Integer.toString(nInputIndex) + " needs to " + sError;
            }
        }

        // Check for input length if it is too long.
        if (nInputIndex < sInput.length()) {
            return CanvasApplication.getContext().getString(R.string.validation_too_long);
        }

        return null;
    }

    private static String applyMultiLineConversion(String value, int style) {
        // Only style 8 has its line endings normalised. Every other style passes through
        // unchanged.
        if (style == 8) {
            value = CanvasUtils.changeCrToLf(value);
        }
        return value;
    }

}
