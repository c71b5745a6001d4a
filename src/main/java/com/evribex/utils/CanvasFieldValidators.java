package com.evribex.utils;

import android.content.Context;

import androidx.annotation.Nullable;

import com.evribex.R;

import java.text.NumberFormat;
import java.util.Locale;
import com.evribex.model.Entry;

public class CanvasFieldValidators {
	private static final String TAG_NAME = "CanvasFieldValidators";
	
	public static boolean isValidInt(String sValue) {
		try {
			// This is a plain Long parse with no locale handling. "1,000", "5.0" and null are all
			// invalid.
			Long.parseLong(sValue);
		} catch(Exception e) {
			Logger.logAlways("Integer value checking conversion error: " + e.toString() + ", input: " + sValue, null);
			return false;
		}

		return true;
	}

    /**
     * Test method to check that will run the parse on the current text value
     * If this parse is successful, we know that we have a valid decimal, so mark as valid and continue
     *
     * @param text Decimal in string format to be parsed
     * @return true if the text parses as a number in the default locale, false if not
     *
     */
    public static boolean isValidDecimal(String text) {
        try {
            // The parse reads only the leading number, so "12abc" still counts as valid.
            NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
            numberFormat.parse(text).doubleValue();
        } catch (Exception e) {
            Logger.logAlways("Decimal value checking conversion error: " + e.toString() + ", input: " + text + ".", "isValidDecimal");
            return false;
        }
        return true;
    }

    /**
     * Test method to check that will run the parse on the current text value
     * If this parse is successful, we know that we have a valid currency value
     *
     * @param text Currency in string format to be parsed
     * @return true if the text is empty or parses as a currency value, false if not
     *
     */
    public static boolean isValidCurrency(String text) {
        try {
            // Empty or null text counts as valid without being parsed.
            if (!CanvasUtils.isEmpty(text)) {
                CalculationUpdater.parseCurrencyField(text);
            }
            return true;
        } catch (Exception e) {
            Logger.logAlways("Currency value checking conversion error: " + e.toString() + ", input: " + text + ".", "isValidCurrency");
            return false;
        }
    }

	/**
	 * Maximum checking with the default field locale.
	 * @param fieldType The integer ID of the type of data field
	 * @param inputVal user input on a field
	 * @param maxVal maximum value for a field
	 * @return the error message to display, or null if it validated
	 */
	@Nullable
	public static String lessThanMax(int fieldType, String inputVal, String maxVal, Context context) {
		// Locale 0 means only the default-locale parse is used for decimals.
		return lessThanMax(0, fieldType, inputVal, maxVal, context);
	}

    /**
     * Comparison of maximum checking
     *
     * @param fieldLocale locale setting of the form; 2 parses decimals with the English locale
     * @param fieldType The integer ID of the type of data field
     * @param inputVal The value we are checking if validates
     * @param maxVal The maximum value for which inputVal should not be greater than
     * @return the error message to display, or null if no error occurred
     */
    @Nullable
    public static String lessThanMax(int fieldLocale, int fieldType, String inputVal, String maxVal, Context context) {
		// Types 8 and 0 compare as strings, case-sensitive and character by character. For
		// example, "9" exceeds a max of "10". Field types not listed below are never checked and
		// return null.
		if (fieldType == Entry.Type.MULTIPLE_LINE_TEXT || fieldType == Entry.Type.TEXT) {
			if (inputVal.compareTo(maxVal) > 0) {
				return context.getString(R.string.UI_MAX_EXCEEDED) + " " + maxVal;
			}
		} else if (fieldType == Entry.Type.DATE) {
            // -1 marks a max date that could not be parsed. Input that fails to parse falls back
            // to the current time, so it is compared as today.
            long longMax = CanvasFieldUtils.convertDateString(maxVal, "Convert Max Date", -1);
            Logger.logInConsole(TAG_NAME, "maxAcceptable is: " + String.valueOf(longMax));
            if ( longMax == -1) {
                Logger.logAlways("Date maximum checking conversion error, input: " + inputVal + ", max: " + maxVal, null);
                return context.getString(R.string.UI_INVALID_DATA_IN_FORM) + " " + maxVal;
            } else {
                long longVal = CanvasFieldUtils.convertDateString(inputVal, "Convert Field Contents", System.currentTimeMillis());
                Logger.logInConsole(TAG_NAME, "Inputvalue is: " + String.valueOf(longVal));

                if (longVal > longMax) {
                    return context.getString(R.string.UI_MAX_EXCEEDED) + " " + maxVal;
                }
            }

		} else if (fieldType == Entry.Type.DECIMAL) {
			try {
				NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());

				// The default-locale parse always runs first. If it throws, the error is returned
				// even when locale 2 would have parsed the text in English.
				float inputValue = numberFormat.parse(inputVal).floatValue();
				if (fieldLocale == 2) {
					inputValue = NumberFormat.getInstance(Locale.ENGLISH).parse(inputVal).floatValue();
				}
				// The max is always parsed with '.' as the decimal point, whatever the locale.
				float maxValue = Float.parseFloat(maxVal);
				if (inputValue > maxValue) {
					return context.getString(R.string.UI_MAX_EXCEEDED) + " " + maxVal;
				}

			} catch (Exception e) {
				Logger.logAlways("Decimal maximum checking conversion error: " + e.toString() + ", input: " + inputVal + ", max: " + maxVal, null);
				return String.format("%s %s (%s)", context.getString(R.string.UI_INVALID_DATA_IN_FORM), inputVal, maxVal);
			}
		} else if (fieldType == Entry.Type.CURRENCY) {
			try {
				float inputValue = (float) CalculationUpdater.parseCurrencyField(inputVal);
				float maxValue = Float.parseFloat(maxVal);
				if (inputValue > maxValue) {
                    return context.getString(R.string.UI_MAX_EXCEEDED) + " " + maxVal;
                }
			} catch(Exception e) {
				Logger.logAlways("Currency maximum checking conversion error: " + e.toString() + ", input: " + inputVal + ", max: " + maxVal, null);
                return context.getString(R.string.UI_INVALID_DATA_IN_FORM) + " " + maxVal;
			}
        } else if (fieldType == Entry.Type.INTEGER) {
            try {
                // The input must be a plain integer, while the max may be a decimal such as
                // "10.5".
                long lInputValue = Long.parseLong(inputVal);
                double dMaxValue = Double.parseDouble(maxVal);
                if (lInputValue > dMaxValue) {
                    return context.getString(R.string.UI_MAX_EXCEEDED) + " " + maxVal;
                }
            } catch(Exception e) {
                Logger.logAlways("Integer maximum checking conversion error: " + e.toString() + ", input: " + inputVal + ", max: " + maxVal, TAG_NAME);
                return context.getString(R.string.UI_INVALID_DATA_IN_FORM) + " " + maxVal;
            }
        } else if (fieldType == Entry.Type.TIME) {
            long inputTime, maxAcceptable;

			// -1 marks a max time that could not be parsed.
			maxAcceptable = CanvasFieldUtils.convertTimeString(maxVal, -1);
            if (maxAcceptable == -1) {
                Logger.logAlways("Time maximum checking conversion error, input: " + inputVal + ", max: " + maxVal, TAG_NAME);
                return context.getString(R.string.UI_INVALID_DATA_IN_FORM) + " " + maxVal;
            } else {
				// Milliseconds elapsed in the current day
				inputTime = CanvasFieldUtils.convertTimeString(inputVal, (System.currentTimeMillis() % 86400000L));
                if (inputTime > maxAcceptable) {
                    return context.getString(R.string.UI_MAX_EXCEEDED) + " " + maxVal;
                }
            }
        }

        return null;
	}

	/**
	 * Minimum checking with the default field locale.
	 * @param fieldType The integer ID of the type of data field
	 * @param inputVal user input on a field
	 * @param minVal minimum value for a field
	 * @return the error message to display, or null if it validated
	 */
	@Nullable
	public static String greaterThanMin(int fieldType, String inputVal, String minVal, Context context) {
		// Locale 0 means only the default-locale parse is used for decimals.
		return greaterThanMin(0, fieldType, inputVal, minVal, context);
	}

	/**
	 * Comparison of minimum checking
	 *
	 * @param fieldLocale locale setting of the form; 2 parses decimals with the English locale
	 * @param fieldType The integer ID of the type of data field
	 * @param inputVal The value we are checking if validates
	 * @param minVal The minimum value for which inputVal should not be less than
	 * @return the error message to display, or null if Validated
	 */
	@Nullable
	public static String greaterThanMin(int fieldLocale, int fieldType, String inputVal, String minVal, Context context) {
		if (fieldType == Entry.Type.MULTIPLE_LINE_TEXT || fieldType == Entry.Type.TEXT) {
			// This is the same string ordering as in lessThanMax, so "10" is below a min of "9".
			if (inputVal.compareTo(minVal) < 0) {
				return context.getString(R.string.UI_MIN_EXCEEDED) + " " + minVal;
			}
		} else if (fieldType == Entry.Type.DATE) {
            long longMin, longVal;

            longMin = CanvasFieldUtils.convertDateString(minVal, "Convert Min Date", -1);
            if ( longMin == -1) {
                Logger.logAlways("Date minimum checking conversion error, input: " + inputVal + ", min: " + minVal, TAG_NAME);
                return context.getString(R.string.UI_INVALID_DATA_IN_FORM) + " " + minVal;
            } else {
                // As with the max check, input that fails to parse counts as today, with the
                // current time of day.
                longVal = CanvasFieldUtils.convertDateString(inputVal, "Convert Field Contents", System.currentTimeMillis());
                if (longVal < longMin) {
                    return context.getString(R.string.UI_MIN_EXCEEDED) + " " + minVal;
                }
            }

		} else if (fieldType == Entry.Type.DECIMAL) {
			try {
				NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());

				// The default-locale parse must succeed even when locale 2 replaces its result.
				float inputValue = numberFormat.parse(inputVal).floatValue();
				if (fieldLocale == 2) {
					float inputValueRight = NumberFormat.getInstance(Locale.ENGLISH).parse(inputVal).floatValue();
					inputValue = inputValueRight;
				}
				float minValue = Float.parseFloat(minVal);
				if (inputValue < minValue) {
					return context.getString(R.string.UI_MIN_EXCEEDED) + " " + minVal;
				}

			} catch (Exception e) {
				Logger.logAlways("Decimal minimum checking conversion error: " + e.toString() + ", input: " + inputVal + ", min: " + minVal, TAG_NAME);
				return String.format("%s %s (%s)", context.getString(R.string.UI_INVALID_DATA_IN_FORM), inputVal, minVal);
			}
		}
		else if (fieldType == Entry.Type.CURRENCY) {
			try {
				float inputValue = (float) CalculationUpdater.parseCurrencyField(inputVal);
				float minValue = Float.parseFloat(minVal);
				if (inputValue < minValue) {
                    return context.getString(R.string.UI_MIN_EXCEEDED) + " " + minVal;
                }

			} catch(Exception e) {
				Logger.logAlways("Currency minimum checking conversion error: " + e.toString() + ", input: " + inputVal + ", min: " + minVal, TAG_NAME);
                return context.getString(R.string.UI_INVALID_DATA_IN_FORM) + " " + minVal;
			}
		} else if (fieldType == Entry.Type.INTEGER) {
			try {
				// The input must be a plain integer, while the min may be a decimal.
				long lInputValue = Long.parseLong(inputVal);
				double dMinValue = Double.parseDouble(minVal);
                if (lInputValue < dMinValue) {
                    return context.getString(R.string.UI_MIN_EXCEEDED) + " " + minVal;
                }

			} catch(Exception e) {
				Logger.logAlways("Integer minimum checking conversion error: " + e.toString() + ", input: " + inputVal + ", min: " + minVal, TAG_NAME);
                return context.getString(R.string.UI_INVALID_DATA_IN_FORM) + " " + minVal;
			}
		} else if (fieldType == Entry.Type.TIME) {
            long inputTime, minAcceptable;

            minAcceptable = CanvasFieldUtils.convertTimeString(minVal, -1);
            if (minAcceptable != -1) {
                // Milliseconds elapsed in the current day
                inputTime = CanvasFieldUtils.convertTimeString(inputVal, (System.currentTimeMillis() % 86400000L));
                if (inputTime < minAcceptable) {
                    return context.getString(R.string.UI_MIN_EXCEEDED) + " " + minVal;
                }

            } else {
                Logger.logAlways("Time minimum checking conversion error, input: " + inputVal + ", min: " + minVal, TAG_NAME);
                return context.getString(R.string.UI_INVALID_DATA_IN_FORM) + " " + minVal;
            }
		}

		return null;
	}

}
