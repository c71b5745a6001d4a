/*
 * Turns the text of response entries into numbers, evaluates calculation entries over those
 * numbers, and formats the results back to text. updateMultiSection walks a sheet's calculation
 * entries and stores the result of getCalculationValue for each. getCalculationValue folds an
 * entry's operations through updateTotal, reading each referenced response through
 * getOperatingValue. That value is parsed by type: times become hours, dates become whole hours
 * since the epoch, and other values go through the currency, calculation, or locale number
 * parsers. formatNumber then renders the total as currency, a clock string, or a decimal.
 */
package com.evribex.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.evribex.model.Entry;
import com.evribex.model.Operation;
import com.evribex.model.Response;
import com.evribex.model.ResponseData;
import com.evribex.model.Sheet;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalculationUpdater {
    /**
     * Entry style codes for time calculations, compared against Entry.getStyle() both when parsing
     * a calculation's text into hours and when formatting a total back into a clock string.
     */
    public static final int MM_SS = 3;

    public static final int HH_MM = 1;

    public static final int HH_MM_SS = 2;

    static final String TAG_NAME = "CalculationUpdater";
	private static final int DEFAULT = 0;


    /**
     * Matches every character other than digits, comma, dot, and minus, so stripping these matches
     * turns "12.5 kg" into "12.5".
     */
    private static final String regExInvalidNum = "[^0-9,\\.\\-]";

	private static final SimpleDateFormat hhMM = new SimpleDateFormat("HH:mm", Locale.US);
	private static final SimpleDateFormat hhMMSS = new SimpleDateFormat("HH:mm:ss", Locale.US);
	private static final SimpleDateFormat MMSS = new SimpleDateFormat("mm:ss", Locale.US);

    /**
     * Builds a formatter whose fraction digits come from the entry's numeric mask. A mask that is
     * missing or not an integer counts as unset.
     */
    public static DecimalFormat getDecimalFormat(Entry entity) {
        String stringMask = entity.getMask();
        int mask = -1;

        if(!TextUtils.isEmpty(stringMask)) {
            try {
                mask = Integer.parseInt(stringMask);
            } catch (NumberFormatException nfe) {
            }
        }

        // entry type 2 keeps an unset mask, every other type defaults to 2 fraction digits
        if(entity.getEntryType() != Entry.Type.DECIMAL && mask == -1)
            mask = 2;

        DecimalFormat calcFormat = new DecimalFormat();

        // With a mask, the digit count is fixed in both directions: mask 2 prints 3 as "3.00", and
        // with mask 0 HALF_UP prints 2.5 as "3". Without a mask, up to 40 fraction digits are kept
        // and none are padded.
        if(mask > -1) {
            calcFormat.setMinimumFractionDigits(mask);
            calcFormat.setMaximumFractionDigits(mask);
        } else {
            calcFormat.setMaximumFractionDigits(40);
        }
        calcFormat.setNegativePrefix("-");
        calcFormat.setNegativeSuffix("");

        // Grouping is off, so 1234.5 with mask 2 prints as "1234.50" with no thousands separator.
        calcFormat.setGroupingUsed(false);
        calcFormat.setRoundingMode(RoundingMode.HALF_UP);
        return calcFormat;
    }

    public static NumberFormat getCurrencyFormat() {
        // Starts from the default locale's currency formatter and forces negatives into a leading
        // minus plus symbol, such as "-$5.00", whatever the locale would otherwise use.
        NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();
        if(currencyFormat instanceof DecimalFormat) {
            DecimalFormat decCurrencyformat = (DecimalFormat) currencyFormat;
            String symbol = decCurrencyformat.getCurrency().getSymbol();
            decCurrencyformat.setNegativePrefix("-" + symbol);
            decCurrencyformat.setNegativeSuffix("");

            /** If currency is Euro, put the symbol after the number */
            if (symbol.equals("\u20ac")) {
                // Only the negative pattern is changed here, so a negative euro amount ends with
                // the symbol while the positive pattern keeps the locale's own layout.
                decCurrencyformat.setNegativePrefix("-");
                decCurrencyformat.setNegativeSuffix("" + symbol);
            }
            currencyFormat = decCurrencyformat;
        }
        return currencyFormat;
    }

    @SuppressLint("SwitchIntDef")
    public static double parseSummableValue(String text, Entry entry, ResponseData responseData) {
		double value = 0;

		// Empty text, a missing entry or response, and a response that is not displayed all
		// contribute 0 to a calculation.
		if(TextUtils.isEmpty(text) || entry == null || responseData == null || !responseData.getDisplayed())
			return value;



		switch (entry.getEntryType()) {
			case Entry.Type.CURRENCY:
                value = parseCurrencyField(text);
				break;
			case Entry.Type.DATE:
				value = parseDateField(text, entry);
				break;

			case Entry.Type.TIME:
				value = parseTimeField(text, entry);
				break;

			case Entry.Type.SUMMATION:
			case Entry.Type.CALCULATION:
				// A calculation styled as currency is parsed with the currency formatter;
				// otherwise its own style decides between clock parsing and plain number parsing.
				if(entry.getStyle() == Entry.CALCULATION_STYLE_CURRENCY)
					value = parseCurrencyField(text);
				else
					value = parseCalculationField(text, entry);
				break;

            default:
				value = parseDefault(text);
		}
		return value;
	}

    public static double parseCurrencyField(String text) {
        double value;
        try {
            NumberFormat currencyFormat = getCurrencyFormat();
            value = currencyFormat.parse(text).doubleValue();
        } catch (ParseException e) {
            // Text without the currency symbol, such as "12.50", fails the currency parse and
            // falls back to the locale number parser, which yields 0 if that also fails.
            value = parseDefault(text);
            Logger.logAndPrintStackTrace(e, TAG_NAME);
        }
        return value;
    }

    private static double parseTimeField(String text, Entry entry) {
		double value ;
		int style = entry.getStyle();
		Date date = DateTimeUtils.getTimeFromString(text, System.currentTimeMillis(), style);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Counts hours from the start of the month: whole days past the first add 24 each, then
		// minutes and seconds become fractions. For example, 01:30:00 on the 1st gives 0*24 + 1 +
		// 30/60 = 1.5.
		value = cal.get(Calendar.DATE)-1;
		value *=24;
		value += (double)cal.get(Calendar.HOUR_OF_DAY);
		value += (double)cal.get(Calendar.MINUTE) / (double)60;
		value += (double)cal.get(Calendar.SECOND) / (double)3600;

		return value;
	}

	private static double parseDateField(String text, Entry entry) {
		double value;
		int style = entry.getStyle();
		Calendar cal = DateTimeUtils.getCalendarFromString(text, style);
		// Integer division keeps whole hours since the epoch, so two dates one day apart differ by
		// 24. This puts dates in the same unit as time values.
		value = (double)(cal.getTimeInMillis() / 3600000L);
		return value;
	}

	private static double parseCalculationTimeValueIntoHours(int style, String value){
		double result = 0;

		// Splits a clock string into hours. For HH_MM, "01:30" gives 1 + 30/60 = 1.5, and for
		// MM_SS, "90:30" gives 90/60 + 30/3600 ≈ 1.5083. A style outside the three codes returns
		// 0.
		String[] splits = value.split(":");

		// format of the value is known to coming from Canvas.formatNumber method
		// so if it isn't in that format there is an error
		try {
			switch (style){
				case MM_SS:
					result = Integer.valueOf(splits[0]) / 60d;
					result += Integer.valueOf(splits[1]) / 3600d;
					break;
				case HH_MM:
					result = Integer.valueOf(splits[0]);
					result += Integer.valueOf(splits[1]) / 60d;
					break;

				case HH_MM_SS:
					result = Integer.valueOf(splits[0]);
					result += Integer.valueOf(splits[1]) / 60d;
					result += Integer.valueOf(splits[2]) / 3600d;
					break;
			}
		} catch (Exception e){
			// When a part is missing or not a number, the error is logged and the hours summed
			// from the parts already read are returned. For example, HH_MM_SS given "01:30"
			// returns 1.5.
			Logger.logError(String.format("Error parsing calculation value: %s", value), TAG_NAME);
		}

		return result;
	}

	private static double parseCalculationField(String text, Entry entry) {
		double value = 0;
		boolean parseRawData = true;

		int style = entry.getStyle();
		try {
            // Clock-styled calculations are read as hours so they can be combined with time
            // fields.
            if (style == MM_SS || style == HH_MM || style == HH_MM_SS){
                value = parseCalculationTimeValueIntoHours(style, text);
            } else {
                String webLabel = entry.getReceiptLabel();
                /*
                 * For notcolumn aware fields we try to parse with currency format
				 * for calculation field
				 */
                if ( webLabel != null && webLabel.equalsIgnoreCase("CURRENCY")) {
                    NumberFormat currencyFormat = getCurrencyFormat();
                    String symbol = currencyFormat.getCurrency().getSymbol();

                    // The currency formatter is used only when the text really carries the symbol;
                    // any other text falls through to the raw parse.
                    if (text.contains(symbol)) {
                        value = currencyFormat.parse(text).doubleValue();
                        parseRawData = false;
                    }
                }
                if(parseRawData) {
                    // Unit text and symbols are stripped before parsing with the entry's own
                    // decimal format. If that parse fails, the exception is logged and 0 is
                    // returned.
                    String rawText = text.replaceAll(regExInvalidNum, "");
                    value = getDecimalFormat(entry).parse(rawText).doubleValue();
                }
            }
		} catch (ParseException e) {
			Logger.logAndPrintStackTrace(e, TAG_NAME);
		}
		return value;
	}

    private static double parseDefault(String text) {
        double value = 0;

        try {
            // Uses the default locale and parses only as far as the text reads as a number, so
            // "12abc" yields 12. Unparseable text yields 0.
            NumberFormat defaultFormat = NumberFormat.getInstance();
            value = defaultFormat.parse(text).doubleValue();
        } catch (ParseException e) {

            Logger.logAndPrintStackTrace(e, TAG_NAME);
        }
        return value;
    }

	public static void updateMultiSection(Response resp, Sheet sheet, long keyID) {


		/*recalculate each multi section */
		for(Entry e :sheet.getEntries()) {
			// Only calculation entries are recomputed; other entries keep their stored values.
			if(e.getEntryType() != Entry.Type.CALCULATION) {
				continue;
			}


			// The calculation's response for this multi-section key is expected to exist, since
			// its value is set with no null check.
			ResponseData rdFromTree = resp.getResponseForEntry(e.getEntryIdAsLong(), keyID);

			rdFromTree.setValue(getCalculationValue(resp, rdFromTree));
		}
	}


	public static String getCalculationValue(Response resp, ResponseData calcRd) {
		String value;

		// Entries that are not calculations return their stored value unchanged.
		if(calcRd.getEntry().getEntryType() != Entry.Type.CALCULATION)
			value = calcRd.getValue();
		else
			value = getCalculationValue(resp, calcRd.getEntry(), calcRd.getKeyID());
		return value;
	}

	private static String getCalculationValue(Response resp, Entry calcEntry, long multisectionKeyId)
	{
		String value ;
		double total = 0.0d;

		Operation[] operations = calcEntry.getOperations();
		int operationCount = operations.length;

		boolean isTimeField = false;
		boolean positiveOnly = true;
		int count = 0;

        for (int i = 0; i < operationCount; i++) {
            double operatingValue;
            // A fixed constant in the operation is used as is. It also clears positiveOnly, so
            // wrapping past midnight stops.
            if (operations[i].getUseValue()) {
                operatingValue = operations[i].getValue();
                positiveOnly = false;
            } else {

				// entry may no longer exist; skip it if it doesn't

                ResponseData afterSheet = resp.getEntryFromTree(operations[i].getEntryID(), multisectionKeyId);

                // A referenced entry with no response is skipped entirely, so it takes no part in
                // the total or the count.
                if(afterSheet == null) {
                    continue;
                }
                Entry afterEntry = afterSheet.getEntry();
                String afterString;
                if(afterSheet.getDisplayed()) {
                    afterString = afterSheet.getEntryValue();

                    // A hidden entry contributes 0 but its operation still runs, so multiplying by
                    // a hidden entry zeroes the total. count grows only for displayed, non-blank
                    // values, and AVERAGE and COUNT below rely on it.
                    operatingValue = getOperatingValue(afterEntry, afterString, afterSheet);
                    if(afterString.trim().length() > 0)
                        count++;
                }
                else {
                    operatingValue = 0;
                }

                int type = afterEntry.getEntryType();

                int parentType = afterEntry.getParentEntryType();

                // only time fields of style 0 or 1 keep the positive-only wrap around
                if (type == 4 || parentType == Entry.Type.TIME) {
                    isTimeField = true;
                    if (afterEntry.getStyle() != 0 && afterEntry.getStyle() != 1) {
                        positiveOnly = false;
                    }
                } else if (type == 3 || parentType == Entry.Type.DATE) {
                    isTimeField = true;
                    positiveOnly = false;
                } else {
                    positiveOnly = false;
                }
            }

			total = updateTotal(total, operatingValue, operations[i].getOperationType());
			// Wraps a negative span of pure clock times past midnight, checked after each
			// operation. For example, 1.0 (01:00) minus 23.0 (23:00) gives -22, and adding 24
			// gives 2 hours.
			if (total < 0 && isTimeField && positiveOnly) {
				total += 24;
			}
		}
		// A total still negative after time or date arithmetic is reported as its size when the
		// calculation has a time style, so -5 becomes 5.
		if (total < 0 && isTimeField && calcEntry.getStyle() > 0) {
			total *= -1;
		}

		if (calcEntry.getReceiptLabel() != null) {
			if (calcEntry.getReceiptLabel().equalsIgnoreCase("AVERAGE")) {
				// AVERAGE divides by the number of non-blank displayed operands: 2, 4 and 6 sum to
				// 12 and give 4. With no such operands the result is 0, not a division by zero.
				if (count == 0) {
					total = 0;
				} else {
					total /= count;
				}
			} else if (calcEntry.getReceiptLabel().equalsIgnoreCase("COUNT")) {
				total = count;
			}
		}

			/* Convert the Total to a formatted string */
		value = formatNumber(calcEntry, total);

		return value;
	}

	private static double getOperatingValue(Entry e, String afterString, ResponseData rd) {
		double value = 0;

		// A null entry, or a null or empty string, contributes 0. The type checks below mirror
		// those in getCalculationValue so that times and dates end up in hours.
		if (afterString != null && e != null && afterString.length() != 0) {

			int type = e.getEntryType();
			int parentType = e.getParentEntryType();

			if (type == 4 || parentType == Entry.Type.TIME) {
				value = parseTimeField(afterString, e);
			} else if (type == 3 || parentType == Entry.Type.DATE) {
				value = parseDateField(afterString, e);
			} else {
				value = parseSummableValue(afterString, e, rd);
			}
		}
		return value;
	}

	public static String formatNumber(Entry calcEntry, double total) {
		String calc;
		String webLabel = calcEntry.getReceiptLabel();
		int style = getEntryTimeStyle(calcEntry.getStyle());
		// Currency wins over any time style, whether it comes from the CURRENCY label or the
		// currency style.
		if ((webLabel != null && webLabel.equalsIgnoreCase("CURRENCY")) || calcEntry.getStyle() == Entry.CALCULATION_STYLE_CURRENCY) {
			NumberFormat currencyFormat = getCurrencyFormat();
			calc = currencyFormat.format(total);
		} else if (style != -1) {
			int[] time = convertToTime(total);
			// Because getEntryTimeStyle maps HH_MM to 0, this branch prints hours and minutes: 1.5
			// becomes "01:30". MM_SS folds hours into minutes, so 1.5 becomes "90:00". HH_MM_SS
			// prints all three parts.
			if (style == 0) {
				calc = String.format("%02d", time[0]) + ":" + String.format("%02d", time[1]);
			} else if (style == MM_SS) {
				calc = String.format("%02d", time[0] * 60 + time[1]) + ":" + String.format("%02d", time[2]);
			} else {
				calc = String.format("%02d", time[0]) + ":" + String.format("%02d", time[1]) + ":" + String.format("%02d", time[2]);
			}
		} else {
			DecimalFormat calcFormat = getDecimalFormat(calcEntry);
			calc = calcFormat.format(total);
		}

		return calc;
	}

	// splits a number of hours into hours, minutes and seconds
	private static int[] convertToTime(double total) {
		// Rounds to the nearest second first: 1.5083 hours is 5429.88 seconds, which rounds to
		// 5430 and splits into {1, 30, 30}.
		int value = (int) Math.round(total * 3600);
		int[] time = {0, 0, 0};
		time[0] = value / 3600;
		int time1 = value % 3600;
		time[1] = time1 / 60;
		time[2] = time1 % 60;
		return time;
	}

	private static int getEntryTimeStyle(int style) {
		// Maps an entry style to the code formatNumber switches on: HH_MM becomes 0, the other two
		// time styles keep their own value, and every other style gives -1, meaning no clock
		// formatting.
		switch (style) {
			case HH_MM:
				return 0;
			case HH_MM_SS:
				return HH_MM_SS;
			case MM_SS:
				return MM_SS;
			default:
				return - 1;
		}
	}

	private static double updateTotal(double total, double operatingValue, int type) {
		// Operations fold strictly left to right from a start of 0, with no precedence. For
		// example, +2, +3, ×4 gives 20, not 14, and a leading multiplication or division leaves
		// the total at 0. An unknown operation type leaves the total unchanged.
		switch (type) {
			case Operation.Operation_TYPE_Addition:
				total += operatingValue;
				break;
			case Operation.Operation_TYPE_Multiplication:
				total *= operatingValue;
				break;
			case Operation.Operation_TYPE_Subtraction:
				total -= operatingValue;
				break;
			case Operation.Operation_TYPE_Division:
				// Handle Divide by Zero
				if (operatingValue != 0) {
					total /= operatingValue;
				} else {
					total = 0;    // If we divide by zero, then we set it to zero.
				}
				break;
		}
		return total;
	}

}
