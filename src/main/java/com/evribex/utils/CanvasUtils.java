package com.evribex.utils;

import androidx.annotation.Nullable;

import com.evribex.model.Expired;

import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collection of helper methods.
 */
public class CanvasUtils {



	/**
	 * change Carriage Return to Line Feed
	 * 
	 * @param strin
	 * input string
	 * @return
	 * string with characters replaced.
	 *
	 * Note: both \r\n and a lone \r are replaced with \n.
	 */
	static public String changeCrToLf(String strin) {
		if ( strin == null ) {
			return strin;
		}
		if ( strin.contains("\r") ) {
			// CRLF must be replaced first. Replacing lone "\r" first would turn each "\r\n" into
			// "\n\n".
			return strin.replaceAll("\r\n", "\n").replaceAll("\r", "\n");
		}
		return strin;
	}

	/**
	 * Given a string containing a latitude and longitude, shorten each value to nShrunkLength
	 * characters (the longitude keeps one more). The string must be in the format (spacing and case sensitivity is required) of
	 * "Lat: <number>, Lon: <number>, Acc: <number>".
	 * If the string is not in this format, it is returned unchanged
	 * @param sCalcResult string to shorten
	 * @param	nShrunkLength	maximum length a value can be
	 * @return string where the length of each value (lat+long) is now length of nShrunkLength
	 */
	static public String shortenLatLongString(String sCalcResult, int nShrunkLength) {
		String sLat, sLon;
		// Label matching is case-sensitive. Each value starts right after the colon, so its
		// leading space counts toward the length.
		int nLatLabel = sCalcResult.indexOf("Lat:");
		int nLat = nLatLabel + 4;
		int nLatComma = indexOfOrEndOfString(sCalcResult, ",", nLat);

		if (nLatLabel <= -1 || nLatComma <= -1) {
			return sCalcResult;
		}
		sLat = sCalcResult.substring(nLat, nLatComma);

		int nLonLabel = sCalcResult.indexOf("Lon:");
		int nLon = nLonLabel + 4;
		int nLonComma = indexOfOrEndOfString(sCalcResult, ",", nLon);

		if (nLonLabel <= -1 || nLonComma <= -1) {
			return sCalcResult;
		}
		sLon = sCalcResult.substring(nLon, nLonComma);

		// Without "Acc:" the string is returned unchanged, even when lat and lon were found.
		// Example: "Lat: 12.345678, Lon: -98.765432, Acc: 5" with length 6 gives "Lat:  12.34 |
		// Lon:  -98.76".
		if (sCalcResult.indexOf("Acc:") > -1) {
			if (sLat.length() > nShrunkLength) {
				sLat = sLat.substring(0, nShrunkLength);
			}
			if (sLon.length() > nShrunkLength) {
				sLon = sLon.substring(0, nShrunkLength + 1); // longitude keeps one extra character
			}
			return "Lat: " + sLat + " | Lon: " + sLon;
		}
		return sCalcResult;
	}

	private static int indexOfOrEndOfString(String source, String pattern, int pos) {
		int out = source.indexOf(pattern,pos);
		if (out == -1) {
			out = source.length();
		}
		return out;
	}

	public static String getFormattedFeatures(Vector<String> features)
	{
		StringBuilder listString = new StringBuilder();
		for (String string : features)
		{
			if (listString.length() > 0)
			{
				// The last item is found by value. An earlier item equal to it is also preceded by
				// "and". Three items give "a, b, and c", while two give "a and b".
				if (string.equals(features.lastElement()))
				{
					if (features.size() > 2) {
						listString.append(",");
					}
					listString.append(" and ");
				} else {
					listString.append(", ");
				}
			}
			listString.append(string);
		}
		return listString.toString();
	}

	/**
	 * Maps an expired object to a trial state code.
	 *
	 * @return 4 for non-admins; otherwise 0 when losing nothing, 1 when losing features,
	 * 2 when losing users, 3 when losing both
	 */
	public static int getExpiredTrialState(Expired expiry) {
		int state;

		if (expiry.isAdmin()) {
			if (!expiry.isLosingUsers() && !expiry.isLosingFeatures()) {
				state = 0;
			} else if (expiry.isLosingUsers() && !expiry.isLosingFeatures()) {
				state = 2;
			} else if (!expiry.isLosingUsers() && expiry.isLosingFeatures()) {
				state = 1;
			} else {
				state = 3;
			}
		}
		else {
			state = 4;
		}

		return state;
	}



	/**
	 * Convert a long to String.
	 * @param value The long value to be converted to string
	 * @return converted long in string, or an empty string for null
	 */

	public static String longToString(Long value) {
		if ( value == null ) {
			return "";
		} else {
			return String.valueOf(value);
		}
	}

	public static boolean isEmpty(@Nullable CharSequence str) {
		return str == null || str.length() == 0;
	}

	public static String join(CharSequence delimiter, Object[] tokens) {
		final StringBuilder sb = new StringBuilder();
		boolean firstTime = true;
		for (Object token: tokens) {
			if (firstTime) {
				firstTime = false;
			} else {
				sb.append(delimiter);
			}
			sb.append(token);
		}
		return sb.toString();
	}

	public static String getDeviceName(String device) {
		String devName = null;

		// The match ignores case, and "playbook" is checked before the general BlackBerry name.
		if (device.toLowerCase().indexOf("blackberry") > 0) {
			if (device.toLowerCase().indexOf("playbook") > 0) {
				devName = "Playbook";
			} else {
				devName = "Blackberry";
			}
		} else if (AppConfiguration.getHasUtilPack().equals("TRUE")){
			devName = "Android CUP";
		} else {
			devName = "Android";
		}
		return devName;
	}

	/**
	 * Underscores are removed from the domain part before matching, so a domain containing '_' is accepted.
	 * @param sEmail Email address to validate
	 * @return true if the provided sEmail contains a properly formatted email
	 */
	public static boolean validateEmailAddress(String sEmail) {
		if ( isEmpty(sEmail) ) {
			return false;
		}

		String sEmailToTrim = sEmail;

		// With more than one '@' the parts are joined back together, and the pattern then rejects
		// the extra '@'.
		String[] parts = sEmailToTrim.split("@");

		if (parts.length < 2 || isEmpty(parts [0]) || isEmpty(parts [1])) {
			return false;
		}

		// Strip quotes and ampersands from the local part and underscores from the domain to get past stricter regex matching
		parts[0] = parts[0].replace("'", "");
		parts[0] = parts[0].replace("&", "");
		// Underscores are removed so that the hostname pattern, which allows none, can still
		// match.
		parts[1] = parts[1].replace("_", "");

		sEmailToTrim = join("@", parts);

		/**
		 * Valid pattern breakdown:
		 * [a-zA-Z0-9\+\.\_\%\-\+]{1,256}: Match any combination of valid characters between
		 *                                  1 and 256 times
		 * \@: Match an '@' symbol once
		 * [a-zA-Z0-9][a-zA-Z0-9\-]{0,64}: Hostname follows general rule.
		 * (\.[a-zA-Z0-9][a-zA-Z0-9\-]{0,25})+: one or more domain chunks starting with '.'
		 */
		Pattern pattern = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
		Matcher matcher = pattern.matcher(sEmailToTrim);
		return matcher.matches();
	}

	public static String formIDFromFileName(String filename) {
		int firstUnderscore = filename.indexOf("_");
		int lastUnderscore = filename.lastIndexOf("_");

		// With a single underscore, the ID runs up to the extension. "form_123.xml" gives "123",
		// while "a_123_v2.xml" also gives "123". With no underscore at all, the whole name before
		// the last '.' is returned.
		if (firstUnderscore == lastUnderscore) {
			lastUnderscore = filename.lastIndexOf(".");
		}
		return filename.substring(firstUnderscore + 1, lastUnderscore);
	}

	/**
	 * Format the number to add leading 0's: "00" for values up to 9, "0" otherwise.
	 * This exists for sorting purposes
	 *
	 * @param nChunkCount index to format
	 * @return index as string with formatting/leading zeros added
	 */
	public static String formatContentChunkIndex(int nChunkCount) {
		// "5" becomes "005" and "42" becomes "042". "123" becomes "0123", so string sorting stays
		// correct only up to 99.
		return (nChunkCount > 9 ? "0" : "00") + nChunkCount;
	}

	/**
	 * Create the HashMap of submission parameters
	 *
	 * @return HashMap of the parameters needed for submissions
	 */
	public static HashMap<String,String> createAndGetSubmissionParams() {
		HashMap<String, String> params = new HashMap<>();

		// Current time in seconds
		String sExpireTime = String.valueOf(System.currentTimeMillis() / 1000);
		params.put("Timestamp", sExpireTime);

		if (ResponseManager.getCurrentResponse() != null) {
			params.put("SubmissionGUID", ResponseManager.getCurrentResponse().getGUID());
		}

		params.put("CompanyName", AppConfiguration.getCompanyName());

		return params;
	}

	public static int getIntFromString(String textVal, int orValue) {
		// The parse has no locale handling. Null or any non-integer text returns orValue.
		try { return Integer.valueOf(textVal);} catch(Exception e) {}
		return orValue;
	}


	public static long getLongFromString(String textVal, long orValue) {
		try { return Long.valueOf(textVal);} catch(Exception e) {}
		return orValue;
	}

	/**
	 * The int fallback is widened to double.
	 */
	public static double getDoubleFromString(String textVal, int orValue) {
		try { return Double.parseDouble(textVal);} catch(Exception e) {}
		return orValue;
	}

	// Helper method to replace null values with a default value
	public static <T> T replaceNull(T value, T forReplace) {

		if (value == null) {
			return forReplace;
		} else {
			return value;
		}
	}

}
