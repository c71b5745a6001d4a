package com.evribex.utils;

import android.content.Context;
import android.util.Log;

import com.evribex.helper.DateTimeHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Static helpers for date and time strings. A format index of 1 selects dd/MM/yyyy, 2 selects
 * yyyy/MM/dd, and 0 or any other value selects MM/dd/yyyy.
 */
public class DateTimeUtils {

    ////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Constants & Class Variables
    //
    ////////////////////////////////////////////////////////////////////////////////////////////

    private static final String TAG = DateTimeUtils.class.getSimpleName();
    /**
     * BLANK_DATE marks a value left blank on purpose. formatDate and formatTime return
     * BLANK_DATE_MSG in its place, and getDateTimeValue maps that back to BLANK_DATE.
     */
    public static final String BLANK_DATE = "BLANK";
    public static final String BLANK_DATE_MSG = "\r\r\r";

    /**
     * getFormatter returns these instances themselves, so every caller shares the same formatter
     * objects. Locale.US keeps the digits and separators fixed whatever the device locale.
     */
    private static final DateFormat MM_DD_YYYY = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
    private static final DateFormat DD_MM_YYYY = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
    private static final DateFormat YYYY_MM_DD = new SimpleDateFormat("yyyy/MM/dd", Locale.US);


    /**
     * Method that will return the date passed in a human readable format.
     * ie.
     * - 25 minutes ago
     * - 5 hours ago
     * - 2 years ago
     * - 4 months ago
     *
     * @param date             The date in a calendar format
     * @return A human readable format of the date.
     */
    public static String getHumanReadableDateTime(Calendar date) {
        String humanReadableDateTime;
        // getTimeInMillis is epoch milliseconds in any zone, so UTC here does not change the
        // difference. A gap of 150 minutes gives hours = 2 and "2 hours ago".
        Calendar currentDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        // Identify difference in minutes and hours
        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(currentDate.getTimeInMillis() - date.getTimeInMillis());
        // Integer division truncates, so 119 minutes gives 1 hour and "an hour ago".
        int hours = minutes / 60;

        // 0 - 1 minute ago
        if (minutes < 1) {
            // This also covers a date in the future, because the difference is then negative.
            humanReadableDateTime = "just now";

        // 1 - 60 minutes ago
        } else if (minutes < 60) {
            humanReadableDateTime = DateTimeUtils.humanReadableDuration("minute", minutes);

        // 1 - 24 hours ago
        } else if (hours < 24) {
            // 1 hour ago, set specific time
            if (hours == 1) {
                humanReadableDateTime = "an hour ago";
            // 1-24 hours ago
            } else {
                humanReadableDateTime = DateTimeUtils.humanReadableDuration("hour", hours);
            }

        // More than 24 hours
        } else {
            // Get readable date
            humanReadableDateTime = DateTimeUtils.getHumanReadableDate(date);
        }

        return humanReadableDateTime;
    }

    /**
     * This method will check the date to separate between various scales.
     * These scale could also be shown like:
     * <ul>
     *     <li>2 years ago</li>
     *     <li>4 months ago</li>
     *     <li>22 days ago</li>
     *     <li>Today</li>
     * </ul>
     * @param date      A date object to be converted.
     * @return A human readable format of the date.
     */
    private static String getHumanReadableDate(Calendar date) {
        String humanReadableDateTime = null;
        // Today is cut to local midnight, so days counts whole days back from the start of today,
        // not 24-hour periods.
        Calendar currentDate = Calendar.getInstance();

        currentDate.set(Calendar.HOUR_OF_DAY, 0);
        currentDate.set(Calendar.MINUTE, 0);
        currentDate.set(Calendar.SECOND, 0);
        currentDate.set(Calendar.MILLISECOND, 0);

        // Get a duration and separate difference between days, months and years.
        long currentMillis = currentDate.getTimeInMillis();
        long dateMillis = date.getTimeInMillis();
        TimeZone localZone = currentDate.getTimeZone();
        int days = (int) (TimeUnit.MILLISECONDS.toDays(currentMillis + localZone.getOffset(currentMillis))
                - TimeUnit.MILLISECONDS.toDays(dateMillis + localZone.getOffset(dateMillis)));
        // Months are taken as 30 days and years as 365. So 45 days gives "1 month ago", 364 days
        // gives "12 months ago", and 365 days gives "1 year ago".
        int months = days / 30;
        int years = days / 365;

        // Return description only for years
        if (years > 0) {
            //TIME: "1 year" or "x years" ago
            humanReadableDateTime = DateTimeUtils.humanReadableDuration("year", years);
        // Return description only for months
        } else if (months > 0) {
            //TIME: "1 month" or "x months" ago
            humanReadableDateTime = DateTimeUtils.humanReadableDuration("month", months);
        // Return description only for days
        } else if (days > 0) {
            //TIME: "1 day" or "x days" ago
            humanReadableDateTime = DateTimeUtils.humanReadableDuration("day", days);
        // Same day
        } else {
            //TIME: "Today"
            humanReadableDateTime = "Today";
        }


        return humanReadableDateTime;
    }

    /**
     * This method will return a string representation of the time past.
     * @param timePassed            The string that represents the interval.
     * @param value                 The value for the time interval.
     * @return A string with all the data together.
     */
    public static String humanReadableDuration(String timePassed, int value) {
        // The plural "s" is added only when value > 1. ("day", 1) gives "1 day ago", ("hour", 3)
        // gives "3 hours ago", and 0 stays singular.
        final StringBuilder humanReadableDateTime = new StringBuilder();

        humanReadableDateTime.append(value).append(" ").append(timePassed);

        // Number is more than 1, then add plural.
        if (value > 1) {
            humanReadableDateTime.append("s");
        }
        humanReadableDateTime.append(" ago");

        return humanReadableDateTime.toString();
    }

    /**
     * Method that formats digits to 2 places. 
     * @param value input value
     * @return 2 place value.
     */
    private static String formatHourMinMonthDay(int value) {
        // Pads 0 to 9 to two digits: 7 gives "07" and 12 gives "12".
        String result;
        if (value > 9) {
            result = Integer.toString(value);
        } else {
            result = "0" + Integer.toString(value);
        }
        return result;
    }

    /**
     * Method that selects the formatter based on index. 
     * @param formatIndex index of the the date format
     * @return formatter for the specific date
     */
    public static DateFormat getFormatter(int formatIndex) {
        DateFormat formatter;
        switch (formatIndex) {
            case 0:
            default:
                formatter = MM_DD_YYYY;
                break;
            case 1:
                formatter = DD_MM_YYYY;
                break;
            case 2:
                formatter = YYYY_MM_DD;
                break;
        }
        // The time zone is reset to the current default on every call. The instances are shared,
        // so a change of device zone is picked up here.
        formatter.setTimeZone(TimeZone.getDefault());
        return formatter;
    }

    /**
     * Blank means null, empty, or either blank marker in any letter case.
     */
    public static boolean isDateTimeBlank(String date) {
        return date == null
                || date.length() == 0
                || date.equalsIgnoreCase(BLANK_DATE)
                || date.equalsIgnoreCase(BLANK_DATE_MSG);
    }

    /**
     * Only the display marker is translated. Every other value, null included, is returned
     * unchanged.
     */
    public static String getDateTimeValue(String date) {
        if (date != null && date.equalsIgnoreCase(BLANK_DATE_MSG)) {
            return BLANK_DATE;
        }
        return date;
    }

    /**
     * Method that parses and formats the date coming from the server
     * @param inputStr
     *            incoming date
     * @param dateFormatIndex
     *            date format
     * @param failBlankDate
     *            default value, if date blank
     * @return formatted date
     */
    public static String formatDate(String inputStr, int dateFormatIndex, String failBlankDate) {
        // Order of checks: the blank marker gives BLANK_DATE_MSG, and empty input falls back to
        // failBlankDate when that parses. Input that already parses is returned as written, not
        // reformatted. Anything else becomes today's date in the chosen format.
        DateFormat formatter = getFormatter(dateFormatIndex);

        String date = getDateTimeValue(inputStr);

        if (CanvasUtils.isEmpty(date)) {
            if (failBlankDate != null && failBlankDate.equalsIgnoreCase(BLANK_DATE)) {
                return BLANK_DATE_MSG;
            } else if (isInDateFormat(formatter, failBlankDate)) {
                return failBlankDate;
            }
        } else if (date.equalsIgnoreCase(BLANK_DATE)) {
            return BLANK_DATE_MSG;
        }
        
        // DateFormat.parse(String) only needs the start of the string to match, so trailing text
        // still passes and is returned as is.
        if (isInDateFormat(formatter, date)) {
            return date;
        }
        
        return formatter.format(new Date());
    }

    /*
     * Checks if the string is in date format
     */
    private static boolean isInDateFormat(DateFormat df, String pString) {
        boolean retval = false;
        // Null or empty strings are rejected without trying to parse. Parse failures are logged
        // and count as not a date.
        if (pString != null && pString.length() != 0) {
            try {
                df.parse(pString);
                retval = true;
            } catch (Exception ignore) {
                Logger.logAndPrintStackTrace(ignore, TAG);
            }
        }
        return retval;
    }   

    /**
     * Method that parses and formats the date coming from the server
     * @param inputStr
     *            incoming date
     * @param dateFormatIndex
     *            date format
     * @return formatted date
     */
    public static String formatDate(String inputStr, int dateFormatIndex) {
        // Defaults to now, so input that does not parse is formatted as today's date.
        Date inputDate = new Date();
        DateFormat formatter = getFormatter(dateFormatIndex);
        try {
            inputDate = formatter.parse(inputStr);
        } catch (Exception ex) {
            Log.e(TAG, "Unable to parse the date: " + ex.getMessage());
        }
        return formatDate(inputDate, dateFormatIndex);
    }
    
    /**
     * month is 1-based here while Calendar.MONTH is 0-based, so month 3 is stored as 2 (March).
     * Time fields keep the current clock values.
     */
    public static String formatDate(int year, int month, int day, int dateFormatIndex) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DATE, day);

        return formatDate(cal.getTime(), dateFormatIndex);
    }
    
    private static String formatDate(Date inputDate, int dateFormatIndex) {
        DateFormat formatter = getFormatter(dateFormatIndex);
        return formatter.format(inputDate); 
    }
    
    /**
     * Method that parses time from the string based on the format
     * @param inputTime
     *            time string
     * @param timeFormat
     *            time format
     * @param failBlankDate
     *            Value in case time is null or blank
     * @return formatted date
     */
    public static String formatTime(String inputTime, int timeFormat, String failBlankDate) {
        String modifiedInput = getDateTimeValue(inputTime);

        Date inputDate;

        Calendar cal = Calendar.getInstance();

        // here, day, month, year doesn't matter
        // we are just pulling out the time and keeping AM / PM
        cal.set(Calendar.YEAR, 1900);
        cal.set(Calendar.MONTH, 1);
        cal.set(Calendar.DATE, 1);            
        // Empty input that is not a blank marker keeps this default, which is the current time of
        // day.
        inputDate = cal.getTime();

        if (!CanvasUtils.isEmpty(modifiedInput)) {
            if (modifiedInput.equalsIgnoreCase(BLANK_DATE)) {
                return BLANK_DATE_MSG;
            }
            // convertTimeString returns the base time on a parse error, so bad input also shows
            // the current time of day.
            long inputTimeLong = convertTimeString(modifiedInput, cal.getTime().getTime(), timeFormat);
            inputDate = new Date(inputTimeLong);
        } else if (failBlankDate != null && failBlankDate.equalsIgnoreCase(BLANK_DATE)) {
            return BLANK_DATE_MSG;
        }

        return formatTime(inputDate, timeFormat);
    }
    
    /**
     * Date and seconds keep their current values. Only the hour and minute are replaced.
     */
    public static String formatTime(int hoursOfDay, int minutes, int timeFormat) {        
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hoursOfDay);
        cal.set(Calendar.MINUTE, minutes);
        
        return formatTime(cal.getTime(), timeFormat);
    }
    
    /**
     * timeFormat 1 gives hh:mm AM/PM, 2 gives HH:mm:ss, 3 gives mm:ss, and any other value gives
     * HH:mm.
     */
    private static String formatTime(Date inputDate, int timeFormat) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, 1900);
        cal.set(Calendar.MONTH, 1);
        cal.set(Calendar.DATE, 1);
        cal.setTime(inputDate);
        
        String outputTime = "";
        String hr = formatHourMinMonthDay(cal.get(Calendar.HOUR_OF_DAY));
        String min = formatHourMinMonthDay(cal.get(Calendar.MINUTE));
        String sec = formatHourMinMonthDay(cal.get(Calendar.SECOND));
        
        if (timeFormat == 1) {
            // HH:MM AM or PM
            String pretext = " AM";
            // Worked hours: 0 gives "12 AM", 9 gives "09 AM", 12 gives "12 PM", and 13 gives "01
            // PM". The hour keeps its leading zero.
            if (cal.get(Calendar.HOUR_OF_DAY) > 12) {
                hr = formatHourMinMonthDay(cal.get(Calendar.HOUR_OF_DAY) - 12);
            }
            if (cal.get(Calendar.HOUR_OF_DAY) > 11) {
                pretext = " PM";
                if (cal.get(Calendar.HOUR_OF_DAY) != 12) {
                    hr = formatHourMinMonthDay(cal.get(Calendar.HOUR_OF_DAY) - 12);
                }
            }
            
            if (cal.get(Calendar.HOUR_OF_DAY) == 0) {
                hr = "12"; 
            }
            outputTime = hr + ":" + min + pretext;
        } else if (timeFormat == 2) {
            // HH:MM:SS 24 Hr
            outputTime = hr + ":" + min + ":" + sec;
        } else if (timeFormat == 3) {
            // MM:SS
            outputTime = min + ":" + sec;
        } else {
            // HH:MM 24 Hr
            outputTime = hr + ":" + min;
        }
        
        return outputTime;
    }
    
    /**
     * Parses a date-only string as midnight UTC and returns a Calendar in the UTC zone. If parsing
     * fails, the Calendar still holds the current time.
     */
    public static Calendar getCalendarFromString(String inputStr, int dateFormatIndex) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat formatter;
        
        switch (dateFormatIndex) {
            case 1:
                formatter = new SimpleDateFormat("dd/MM/yyyy Z", Locale.US);
                break;
            case 2:
                formatter = new SimpleDateFormat("yyyy/MM/dd Z", Locale.US);
                break;
            case 0:
            default:
                formatter = new SimpleDateFormat("MM/dd/yyyy Z", Locale.US);
                break;
        }
        
        try {
            if (CanvasUtils.isEmpty(inputStr) || inputStr.equalsIgnoreCase(BLANK_DATE)) {
                String curFormat = formatter.format(cal.getTime());
                // The pattern ends in " Z", so formatting yields "date offset". Keeping the first
                // token leaves today's local date without the offset.
                String[] tokens = curFormat.split(" ");
                inputStr = tokens[0];
            }
            
            cal.setTimeZone(TimeZone.getTimeZone("UTC"));
            
            // " UTC" is appended so the Z field has a zone to read. When parsing, Z also accepts a
            // general zone name.
            Date d = formatter.parse(inputStr + " UTC");
            cal.setTime(d);
        } catch (Exception e) {      
            Logger.logAlways("Problem parsing date! " + inputStr, TAG);
        }
        
        return cal;
    }
    
    public static Date getTimeFromString(String inputTime, long baseTimeInMillis, int timeFormat) {
        long dateLong = convertTimeString(inputTime, baseTimeInMillis, timeFormat);        
        return new Date(dateLong);
    }
    
    /**
     * Returns epoch milliseconds for the parsed time on the fixed base day. Empty or BLANK_DATE
     * input gives baseTimeInMillis, and BLANK_DATE_MSG gives 0.
     */
    private static long convertTimeString(String inputTime, long baseTimeInMillis, int timeFormat) {
        if (!CanvasUtils.isEmpty(inputTime) && !inputTime.equals(BLANK_DATE)) {
            if (inputTime.equals(BLANK_DATE_MSG)) {
                return 0;
            }
            // A string made only of colons splits into an empty array and takes the return-0
            // branch.
            String[] tokens = inputTime.split(":");
            if (tokens.length > 0) {
                int hr = 0;
                int min = 0;
                int sec = 0;
                
                try {
                    if (timeFormat == 1) {
                        if (tokens.length == 2) {                               
                            hr = Integer.parseInt(tokens[0]);
                            String[] minTokens = tokens[1].split(" ");
                            min = Integer.parseInt(minTokens[0]);
                            // The marker check is case-sensitive. "02:30 PM" gives 14:30 and
                            // "12:15 AM" gives 00:15.
                            if (inputTime.contains("P") && hr < 12) {
                                hr += 12;
                            }
                            if (inputTime.contains("A") && hr == 12) {
                                hr = 0;
                            }
                        }
                    } else if (timeFormat == 2) {
                        // "08:05" gives 08:05:00 and "08:05:09" gives 08:05:09.
                        if (tokens.length >= 2) {
                            hr = Integer.parseInt(tokens[0]);
                            min = Integer.parseInt(tokens[1]);
                            if (tokens.length > 2) {
                                sec = Integer.parseInt(tokens[2]);
                            }
                        }
                    } else if (timeFormat == 3) {
                        if (tokens.length == 2) {                               
                            min = Integer.parseInt(tokens[0]);
                            sec = Integer.parseInt(tokens[1]);
                        }
                    } else if (timeFormat == 0) {
                        if (tokens.length == 2) {                            
                            hr = Integer.parseInt(tokens[0]);
                            String[] minTokens = tokens[1].split(" "); // 1st value in array should be the min number
                            min = Integer.parseInt(minTokens[0]);
                            // Only "P" is checked in this format, so an "A" suffix leaves the hour
                            // as written.
                            if (inputTime.contains("P") && hr < 12) {
                                hr += 12;
                            }
                        }
                    }
                    
                    // A token count the format does not accept leaves every field at 0, which is
                    // midnight on the base day rather than the base time. Calendar is lenient, so
                    // 75 minutes rolls into the next hour.
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.YEAR, 1900);
                    cal.set(Calendar.MONTH, 1);
                    cal.set(Calendar.DATE, 1);
                    cal.set(Calendar.HOUR_OF_DAY, hr);
                    cal.set(Calendar.MINUTE, min);
                    cal.set(Calendar.SECOND, sec);
                    
                    return cal.getTime().getTime();
                } catch (Exception ex) {
                    Logger.logAlways("Exception converting Time - input time: " + inputTime + ", exception: " + ex.toString(), TAG);
                }
            } else {
                return 0;
            }
        }
        
        return baseTimeInMillis;
    }

    public static String getNow() {
        return getNow(false);
    }

    /**
     * Local zone, two-digit year, 24-hour clock.
     */
    public static String getNow(boolean includeMillis) {
        SimpleDateFormat sdf;
        if (includeMillis) {
            sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss.SSS", Locale.US);
        } else {
            sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss", Locale.US);
        }

        return sdf.format(System.currentTimeMillis());
    }
    
    public static String getFromDate() {
        String dateStr = "";
        // The stored value must be a decimal epoch-millisecond string, or Long.parseLong throws
        // NumberFormatException. The Japanese short date is year-first, and its slashes become
        // hyphens.
        String fromDate = AppConfiguration.getFilterFromDate();
        if (!CanvasUtils.isEmpty(fromDate)) {
            dateStr = DateFormat.getDateInstance(DateFormat.SHORT, Locale.JAPANESE).format(
                      Long.parseLong(fromDate)).replace('/', '-');
        }
        return dateStr;
    }
    
    public static String getToDate() {
        String dateStr = "";
        String toDate = AppConfiguration.getFilterToDate();
        if (!CanvasUtils.isEmpty(toDate)) {
            dateStr = DateFormat.getDateInstance(DateFormat.SHORT, Locale.JAPANESE).format(
                      Long.parseLong(toDate)).replace('/', '-');
        }
        return dateStr;
    }

    /**
     * Compares calendar days in the default zone and ignores the time of day, so two moments on
     * the same day return true. A yyyyMMdd number grows with the date, so comparing the numbers
     * orders the days.
     */
    public static boolean validDateRange(long startDate, long endDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        long start = Long.parseLong(sdf.format(startDate));
        long end = Long.parseLong(sdf.format(endDate));
        return start <= end;
    }

    public static String getDisplayStringFromSeconds(Context ctx, long date) {
        Calendar cal = new GregorianCalendar();
        // The input is in seconds, and Date needs milliseconds.
        cal.setTime(new Date(date * 1000));

        return DateTimeHelper.getFormattedDateFromCal(ctx, cal);
    }
}
