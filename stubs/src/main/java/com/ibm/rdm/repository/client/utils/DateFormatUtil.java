// Stand-in for the repository client's utilities (outside JRS client library): formats and parses dates with a pattern and locale.
package com.ibm.rdm.repository.client.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtil {
	public static String format(String pattern, Date date, Locale locale) { return new SimpleDateFormat(pattern, locale).format(date); }

	/** The parsed date; text that does not fit the pattern is an IllegalArgumentException. */
	public static Date parse(String pattern, String text, Locale locale) {
		try {
			return new SimpleDateFormat(pattern, locale).parse(text);
		} catch (ParseException e) {
			throw new IllegalArgumentException("Not a date of the form " + pattern + ": " + text, e);
		}
	}
}
