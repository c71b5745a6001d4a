/*
 * Formats dates for display and sets date and time entries to follow device settings. The "when"
 * type from AppConfiguration chooses between a human-readable text and the device's own date and
 * time patterns. determineDateHeader turns a UTC timestamp string into "Today", "Yesterday" or an
 * abbreviated date. defaultDateTimeEntryToLocaleSettings writes a style number into an entry based
 * on the locale's 24-hour setting or date-component order.
 */
package com.evribex.helper;

import android.content.Context;
import android.text.format.DateUtils;

import com.evribex.CanvasApplication;
import com.evribex.model.Entry;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.DateTimeUtils;
import com.evribex.utils.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeHelper {

    private static final String TAG = DateTimeHelper.class.getSimpleName();
    private static final String DATE_HEADER_TODAY = "Today";
    private static final String DATE_HEADER_YESTERDAY = "Yesterday";

    public static String getWhenFormattedDateString(Date date, Context context){
        return getWhenFormattedDateString(AppConfiguration.getWhenType(), date, context);
    }

    /**
     * Return the date string, with the correct format depending on the date type.
     * Note that in this case, the date passed in must be set to UTC.
     */
    public static String getWhenFormattedDateString(String dateType, Date date, Context context){
        // The UTC calendar is only used for the human-readable text; the other branch formats the
        // Date in the default time zone.
        Calendar dateCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        dateCal.setTime(date);

        if (showHumanReadableDateTime(dateType))
            return DateTimeUtils.getHumanReadableDateTime(dateCal);

        return getDateTimeFormattedString(date, context);
    }

    /** Return true unless the configured when type is "1" */
    public static boolean showHumanReadableDateTime() {
        return showHumanReadableDateTime(AppConfiguration.getWhenType());
    }

    public static boolean showHumanReadableDateTime(String dateType) {
        // Any value other than "1", ignoring case, selects human-readable output.
        return !dateType.equalsIgnoreCase("1");
    }

    public static String getDateTimeFormattedString(Date date, Context context){
        // Joins the device's localized date and time patterns with a space; for example, "M/d/yy"
        // and "h:mm a" give "M/d/yy h:mm a". Failures are logged and yield an empty string.
        String formatDate = getSystemDateFormat(context) + " " +
                getSystemTimeFormat(context);

        SimpleDateFormat format = new SimpleDateFormat(formatDate, Locale.ENGLISH);
        String dateString = "";

        try {
            dateString = format.format(date);
        } catch (Exception e) {
            Logger.logAndPrintStackTrace(e, TAG);
        }

        return dateString;
    }

    public static String getSystemDateFormat(Context context){
        SimpleDateFormat dateFormat = (SimpleDateFormat) android.text.format.DateFormat.getDateFormat(context);
        String pattern = dateFormat.toLocalizedPattern();

        return pattern;
    }

    public static String getSystemTimeFormat(Context context){
        SimpleDateFormat dateFormat = (SimpleDateFormat) android.text.format.DateFormat.getTimeFormat(context);
        String pattern = dateFormat.toLocalizedPattern();

        return pattern;
    }

    // Sets the style of time and date entries from the device's locale settings
    public static void defaultDateTimeEntryToLocaleSettings(Entry entry){

        int entryType = entry.getEntryType();

        if (entryType == Entry.Type.TIME) {

            boolean is24HourFormat = android.text.format.DateFormat.is24HourFormat(CanvasApplication.getContext());
            // Time style 0 means 24-hour and 1 means 12-hour, following the device setting.
            int timeStyle = is24HourFormat ? 0 : 1;
            entry.setStyle(timeStyle);

        } else if (entryType == Entry.Type.DATE) {

            String pattern = ((SimpleDateFormat) android.text.format.DateFormat.getDateFormat(CanvasApplication.getContext())).toPattern();
            String patternLower = pattern.toLowerCase();
            String[] split = null;

            // Separators are tried in order, and the first that splits the lower-cased pattern
            // into more than one part wins. The dot is escaped because String.split takes a regex.
            // If none splits, the whole pattern is treated as the first component.
            String[] patternTypes = new String[]{
                    "/", "\\.", "-", ","
            };

            for (String patternType : patternTypes){

                split = patternLower.split(patternType);

                if (split.length > 1)
                    break;
            }

            String firstFormatValue = split[0];

            // style follows the first date component: month, day or year
            if (firstFormatValue.contains("m")) {
                entry.setStyle(0);
            } else if (firstFormatValue.contains("d")) {
                entry.setStyle(1);
            } else if (firstFormatValue.contains("y")) {
                entry.setStyle(2);
            }
        }
    }

    /**
     * Returns "Today", "Yesterday" or the formatted date for a UTC date string
     * in the MM/dd/yyyy HH:mm:ss format; blank if it can't be parsed.
     */
    public static String determineDateHeader(String _mobileDate){

        String dateTitle = "";

        try {
            SimpleDateFormat sdfLocal = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss Z", Locale.ENGLISH);
            // The " UTC" suffix is parsed by the Z field, so the input is read as UTC and then
            // compared in the device's time zone.
            Date date = sdfLocal.parse(_mobileDate + " UTC");

            SimpleDateFormat monthDayYearFormat = new SimpleDateFormat(getSystemDateFormat(CanvasApplication.getContext()), Locale.ENGLISH);

            // Create a calendar object that will convert the date and time value in milliseconds to date.
            Calendar mCal = Calendar.getInstance();

            // Format the long value representing the date to a String
            String entryDateString = monthDayYearFormat.format(date);
            mCal.setTime(date);

            // Get the day of the date passed in
            int entryDay = mCal.get(Calendar.DATE);
            int entryMonth = mCal.get(Calendar.MONTH);
            int entryYear = mCal.get(Calendar.YEAR);

            // Get the current date and assign the day to compare to
            Calendar current = Calendar.getInstance();
            monthDayYearFormat.setCalendar(current);
            int currentDay = current.get(Calendar.DATE);
            int currentMonth = current.get(Calendar.MONTH);
            int currentYear = current.get(Calendar.YEAR);

            Calendar yesterdayCal = Calendar.getInstance();
            monthDayYearFormat.setCalendar(yesterdayCal);
            // Going back a day with add rolls over month and year, so on the 1st of January,
            // yesterday is the 31st of December of the previous year.
            yesterdayCal.add(Calendar.DATE, -1);
            int yesterday = yesterdayCal.get(Calendar.DATE);
            int yesterdayMonth = yesterdayCal.get(Calendar.MONTH);
            int yesterdayYear = yesterdayCal.get(Calendar.YEAR);

            if (entryDay == currentDay && entryMonth == currentMonth && entryYear == currentYear){
                dateTitle = DATE_HEADER_TODAY;
            }else if (entryDay == yesterday && entryMonth == yesterdayMonth && entryYear == yesterdayYear){
                dateTitle = DATE_HEADER_YESTERDAY;
            }else{
                // Older dates use the system's format with year and abbreviated month; a
                // ParseException leaves the header empty.
                dateTitle = DateUtils.formatDateTime(CanvasApplication.getContext(), mCal.getTimeInMillis(), DateUtils.FORMAT_SHOW_YEAR
                        | DateUtils.FORMAT_ABBREV_MONTH);
            }

        } catch (ParseException e) {
            Logger.logInConsole(TAG, "ParseException is: " + e.getMessage());
        }

        return dateTitle;
    }
    public static String getFormattedDateFromCal(Context context, Calendar cal){
        String currentPattern = getSystemDateFormat(context);

        String dateString = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat(currentPattern);

            // DateFormat formats the millisecond Number in the default time zone and locale, not
            // in the calendar's time zone.
            dateString = format.format(cal.getTimeInMillis());
        } catch (Exception e) {
            Logger.logAndPrintStackTrace(e, TAG);
        }

        return dateString;
    }
}
