/*
 * Compares a field's raw text value against a condition value and records the result as six flags:
 * equal, greater, less, and case-insensitive contains, starts-with and ends-with. Each static
 * getType method uses the parse suited to one kind of field: text, integer, decimal, currency,
 * date, summary, calculation, time or checkbox. Every getType method first runs the two-argument
 * constructor, so the text-match flags are filled the same way for every kind. The integer,
 * decimal, currency and calculation kinds first ask Sheet.compareIfNull and parse only when it
 * returns null. In every parsed comparison, greater and less describe the field value relative to
 * the condition value.
 */
package com.evribex.utils;

import android.util.Log;

import com.evribex.model.Entry;
import com.evribex.model.ResponseData;
import com.evribex.model.Sheet;
import com.evribex.presenter.CanvasField;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

public class ConditionBools {
	private static final String TAG = "ConditionBools";
	/**
	 * equal, greaterThan and lessThan hold the order result, while the three text-match flags
	 * below are set only by the two-argument constructor and stay false when it skips them.
	 */
	public boolean equal;
	public boolean greaterThan;
	public boolean lessThan;
	public boolean contains;
	public boolean startsWith;
	public boolean endsWith;

	public ConditionBools () {
	}
	public ConditionBools (String ref, String compareStr) {
		// The text-match flags are set only when neither string is empty by CanvasUtils.isEmpty,
		// and otherwise they keep their default false. Only the reference is trimmed: for ref " ab
		// " and compareStr "Abc", the lowered forms "ab" and "abc" give contains and startsWith
		// true and endsWith false.
		if (! CanvasUtils.isEmpty(ref) && ! CanvasUtils.isEmpty(compareStr)) {
			this.contains = compareStr.toLowerCase(Locale.getDefault()).contains(ref.trim().toLowerCase(Locale.getDefault()));
			this.startsWith = compareStr.toLowerCase(Locale.getDefault()).startsWith(ref.trim().toLowerCase(Locale.getDefault()));
			this.endsWith = compareStr.toLowerCase(Locale.getDefault()).endsWith(ref.trim().toLowerCase(Locale.getDefault()));
		}
	}

	public static ConditionBools getEmptyConditionValue(String fieldRawValue) {
		ConditionBools conditionBools = new ConditionBools();
		// For an empty condition value, an empty field counts as equal and any non-empty field
		// counts as greater. Nothing is ever less.
		conditionBools.equal = CanvasUtils.isEmpty(fieldRawValue);
		conditionBools.greaterThan = !conditionBools.equal;
		conditionBools.lessThan = false;
		return conditionBools;
	}

	public static ConditionBools getEmptyFieldValue(String conditionValue) {
		ConditionBools conditionBools = new ConditionBools();
		// Mirror of the case above for an empty field value. An empty condition makes it equal,
		// otherwise the field counts as less and never as greater.
		conditionBools.equal = CanvasUtils.isEmpty(conditionValue);
		conditionBools.greaterThan = false;
		conditionBools.lessThan = !conditionBools.equal;
		return conditionBools;
	}

	public static ConditionBools getTypeText(String condValue, String fieldRawValue) {
		ConditionBools conditionBools = new ConditionBools(condValue, fieldRawValue);
		conditionBools.equal = condValue.equalsIgnoreCase(fieldRawValue);
		// Uses case-insensitive character order of the field against the condition. For condition
		// "b" and field "Apple" the compare is negative, so lessThan is true. Digits also compare
		// as characters, so "10" is less than "9".
		conditionBools.greaterThan = String.CASE_INSENSITIVE_ORDER.compare(fieldRawValue, condValue) > 0;
		conditionBools.lessThan = String.CASE_INSENSITIVE_ORDER.compare(fieldRawValue, condValue) < 0;
		return conditionBools;
	}

	public static ConditionBools getTypeInt(String condValue, String fieldRawValue) throws ParseException {
		NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
		ConditionBools conditionBools = new ConditionBools(condValue, fieldRawValue);
		Integer compare = Sheet.compareIfNull(condValue, fieldRawValue);
		// A non-null result from Sheet.compareIfNull skips parsing, and the else branch turns it
		// into the flags.
		if (compare == null) {
			// NumberFormat uses the default locale, and intValue truncates. In a locale with '.'
			// as the decimal mark, "3.7" parses to 3.7 and becomes 3, so it compares equal to "3".
			// A ParseException from either value goes to the caller.
			int intFieldRawValue = numberFormat.parse(fieldRawValue).intValue();
			int intCondValue = numberFormat.parse(condValue).intValue();
			conditionBools.equal = intCondValue == intFieldRawValue;
			conditionBools.greaterThan = intFieldRawValue > intCondValue;
			conditionBools.lessThan = intFieldRawValue < intCondValue;
		} else {
			conditionBools.equal = (compare == 0);
			// Note the mapping: -1 sets greaterThan and 1 sets lessThan. Any other non-zero value
			// leaves all three flags false.
			conditionBools.greaterThan = (compare == -1);
			conditionBools.lessThan = (compare == 1);
		}
		return conditionBools;
	}
	
	public static ConditionBools getTypeDecimal(String condValue, String fieldRawValue) throws ParseException {
		ConditionBools conditionBools = new ConditionBools(condValue, fieldRawValue);
		Integer compare = Sheet.compareIfNull(condValue, fieldRawValue);
		if (compare == null) {
			NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
			// Same flow as getTypeInt but the fraction is kept, so "3.7" is greater than "3".
			double fieldDoubleValue = numberFormat.parse(fieldRawValue).doubleValue();
			// Note: the decimal conditions cannot take into account rounding errors unless we cast values to BigDecimal
			// - in some cases it may resolve decimals like 0.214 to 0.21400000000000002 which could make a difference in case of equals condition
			double condDoubleValue = numberFormat.parse(condValue).doubleValue();
			conditionBools.equal = condDoubleValue == fieldDoubleValue;
			conditionBools.greaterThan = fieldDoubleValue > condDoubleValue;
			conditionBools.lessThan = fieldDoubleValue < condDoubleValue;
		} else {
			conditionBools.equal = (compare == 0);
			conditionBools.greaterThan = (compare == -1);
			conditionBools.lessThan = (compare == 1);
		}
		return conditionBools;
	}
	
	public static ConditionBools getTypeCurrency(String condValue, String fieldRawValue) {
		ConditionBools conditionBools = new ConditionBools(condValue, fieldRawValue);
		Integer compare = Sheet.compareIfNull(condValue, fieldRawValue);
		if (compare == null) {
			// Both sides go through CanvasField.getCurrencyDouble instead of NumberFormat, so no
			// ParseException is declared here.
			double fieldCurrencyValue = CanvasField.getCurrencyDouble(fieldRawValue);
			double condCurrencyValue = CanvasField.getCurrencyDouble(condValue);
			conditionBools.equal = condCurrencyValue == fieldCurrencyValue;
			conditionBools.greaterThan = fieldCurrencyValue > condCurrencyValue;
			conditionBools.lessThan = fieldCurrencyValue < condCurrencyValue;
		} else {
			conditionBools.equal = (compare == 0);
			conditionBools.greaterThan = (compare == -1);
			conditionBools.lessThan = (compare == 1);
		}
		return conditionBools;
	}
	
	public static ConditionBools getTypeDate(Entry sheetField, String condValue, String fieldRawValue) {
		ConditionBools conditionBools = new ConditionBools(condValue, fieldRawValue);
		try {
			// The formatter comes from the field's style. Both values are first parsed on the
			// equal line, so if either fails to parse, the error is logged and equal, greaterThan
			// and lessThan all stay false.
			DateFormat sdf = DateTimeUtils.getFormatter(sheetField.getStyle());
			conditionBools.equal = sdf.parse(condValue).equals(sdf.parse(fieldRawValue));
			conditionBools.greaterThan = sdf.parse(fieldRawValue).after(sdf.parse(condValue));
			conditionBools.lessThan = sdf.parse(fieldRawValue).before(sdf.parse(condValue));
		} catch (ParseException e) {
			Log.e(TAG, "Unable to parse the date: " + e.getMessage());
		}
		return conditionBools;
	}
	
	public static ConditionBools getTypeSummary(String condValue, String fieldRawValue) throws ParseException {
		ConditionBools conditionBools = new ConditionBools(condValue, fieldRawValue);
		double fieldDoubleValue;
		NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
		try {
			// The field tries a plain locale number first and falls back to the currency parse.
			// There is no compareIfNull step for summaries.
			fieldDoubleValue = numberFormat.parse(fieldRawValue).doubleValue();
		} catch (ParseException e) {
			// It could be a currency summary
			fieldDoubleValue = CanvasField.getCurrencyDouble(fieldRawValue);
		}
		// The condition has no fallback, so an unparseable condition throws ParseException to the
		// caller.
		double condDoubleValue = numberFormat.parse(condValue).doubleValue();
		conditionBools.equal = condDoubleValue == fieldDoubleValue;
		conditionBools.greaterThan = fieldDoubleValue > condDoubleValue;
		conditionBools.lessThan = fieldDoubleValue < condDoubleValue;
		return conditionBools;
	}
	
	public static ConditionBools getTypeCalculation(String condValue, String fieldRawValue, ResponseData entry, Entry sheetField) throws ParseException {
		ConditionBools conditionBools = new ConditionBools(condValue, fieldRawValue);
		Integer compare = Sheet.compareIfNull(condValue, fieldRawValue);
		if (compare == null) {
			NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
			// The field value is parsed by CalculationUpdater.parseSummableValue with the field
			// definition and the response, while the condition is read as a plain locale number.
			double fieldDoubleValue = CalculationUpdater.parseSummableValue(fieldRawValue, sheetField, entry);
			double condDoubleValue = numberFormat.parse(condValue).doubleValue();
			conditionBools.equal = condDoubleValue == fieldDoubleValue;
			conditionBools.greaterThan = fieldDoubleValue > condDoubleValue;
			conditionBools.lessThan = fieldDoubleValue < condDoubleValue;
		} else {
			conditionBools.equal = (compare == 0);
			conditionBools.greaterThan = (compare == -1);
			conditionBools.lessThan = (compare == 1);
		}
		return conditionBools;
	}
	
	public static ConditionBools getTypeTime(Entry sheetField, String condValue, String fieldRawValue) {
		ConditionBools conditionBools = new ConditionBools(condValue, fieldRawValue);
		// Equality here is textual, while greater and less come from the parsed times. Two
		// spellings that parse to the same time therefore give all three flags false.
		conditionBools.equal = condValue.equalsIgnoreCase(fieldRawValue);
		Date condTime = DateTimeUtils.getTimeFromString(condValue, 0L, sheetField.getStyle());
		Date fieldTime = DateTimeUtils.getTimeFromString(fieldRawValue, 0L, sheetField.getStyle());
		conditionBools.greaterThan = fieldTime.after(condTime);
		conditionBools.lessThan = fieldTime.before(condTime);
		return conditionBools;
	}

	public static ConditionBools getTypeCheckbox(String condValue, String fieldRawValue) {
		ConditionBools conditionBools = new ConditionBools(condValue, fieldRawValue);
		String valueToCompare = "True";
		// The condition is normalised to "True", "" or "False". Empty gives "", and True, T, Yes,
		// Y, Checked or 1 in any case gives "True". Anything else, such as "no", gives "False", so
		// the starting value above is always overwritten.
		if (CanvasUtils.isEmpty(condValue)) {
			valueToCompare = "";
		} else if (condValue.equalsIgnoreCase("True")
					|| condValue.equalsIgnoreCase("T")
					|| condValue.equalsIgnoreCase("Yes")
					|| condValue.equalsIgnoreCase("Y")
					|| condValue.equalsIgnoreCase("Checked")
					|| condValue.equalsIgnoreCase("1")) {
			valueToCompare = "True";
		} else {
			valueToCompare = "False";
		}
		// The field must hold the literal word, ignoring case. A field "true" equals condition
		// "Y", but a field "1" does not, and ordering is plain text order against the normalised
		// word.
		conditionBools.equal = valueToCompare.equalsIgnoreCase(fieldRawValue);
		conditionBools.greaterThan = String.CASE_INSENSITIVE_ORDER.compare(fieldRawValue, valueToCompare) > 0;
		conditionBools.lessThan = String.CASE_INSENSITIVE_ORDER.compare(fieldRawValue, valueToCompare) < 0;
		return conditionBools;
	}

}
