/*
 * A static helper that escapes a string for an XML attribute one character at a time and leaves
 * the quoting to the caller.
 */
package com.evribex.xml;

/**
 * Encodes text for use inside an XML attribute value. The caller writes the surrounding quotes.
 */
public class XMLEncoder {

	/**
	 * Escapes '&', '<', '>' and the quote character that delimits the value. With escape set,
	 * tabs and line breaks are also written as character references, so that they survive a parser's
	 * attribute-value normalisation, and other control characters, which XML cannot carry, are
	 * dropped. A null value gives "".
	 *
	 * @param value the attribute text
	 * @param quote the delimiting quote, '"' or '\''
	 * @param escape true to encode whitespace control characters as well
	 * @return the encoded text, without quotes
	 */
	public static String attributeValue(String value, char quote, boolean escape) {
		if (value == null)
			return "";

		// Sized with room for a few entities, so short inputs rarely regrow the buffer.
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// With the double quote as quote and escape on, the input a, double quote, b, tab, c
			// gives a&quot;b&#9;c; an apostrophe passes unchanged, and with escape off a tab is
			// copied as it is.
			if (c == '&')
				sb.append("&amp;");
			else if (c == '<')
				sb.append("&lt;");
			else if (c == '>')
				sb.append("&gt;");
			else if (c == quote)
				sb.append(c == '"' ? "&quot;" : "&apos;");
			else if (escape && (c == '\t' || c == '\n' || c == '\r'))
				sb.append("&#").append((int) c).append(';');
			else if (escape && c < 0x20)
				continue;
			else
				sb.append(c);
		}
		return sb.toString();
	}
}
