/*
 * Converts between Date and GMT timestamp text shaped as the pattern below. Each call builds its
 * own SimpleDateFormat, so the two static methods share no formatter state.
 */
package com.ibm.dltj.ls.resource.impl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class W3CDateTimeFormat {
	static String getCopyright() {
		return "\n\n" + "(C) Copyright Sample Company 2003, 2008." + "\n\n";
	}
	
	/**
	 * The "+00:00" offset is a quoted literal, not a parsed zone. It is correct only because both
	 * methods fix the zone to GMT, and text with any other offset fails with ParseException.
	 */
	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'+00:00'";
	private static final String TIMEZONE = "GMT";
	
	private W3CDateTimeFormat() {}

	
	public final static Date parse(String date) throws ParseException {
		SimpleDateFormat dtf = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US);
		dtf.setTimeZone(TimeZone.getTimeZone(TIMEZONE));
		return dtf.parse(date);
	}
	
	public final static String format(Date date) {
		SimpleDateFormat dtf = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US);
		dtf.setTimeZone(TimeZone.getTimeZone(TIMEZONE));
		return dtf.format(date);
	}
}
