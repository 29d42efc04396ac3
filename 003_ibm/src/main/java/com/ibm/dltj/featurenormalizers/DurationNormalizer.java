/*
 * Turns a date into the number of whole days from it to the current moment, returned as a decimal
 * string. normalize resolves the month, day and year through three helpers that substitute today's
 * value for missing, "null", "0", empty or non-numeric parts. It then builds calThen from them and
 * converts the millisecond span to days in daysBetween.
 */
package com.ibm.dltj.featurenormalizers;

import com.ibm.talent.jfst.norm.AbstractStringNormalizer;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

public class DurationNormalizer extends AbstractStringNormalizer {
	private static final String ZERO = "0";
	private static final String BLANK = "";
	private static final String NULL = "null";    
	private static final String TWENTY = "20";
	private static final String TWENTY_AND_ZERO = "200";
	private Logger logger;

	// Returns the number of days from the given date until now. The date is either a single
	// yy/mm/dd string or separate month, day and year values; missing parts default to today's.
	public String normalize(String language, String[] strings) {  
		final Calendar calNow = new GregorianCalendar();
		final Calendar calThen = new GregorianCalendar();

		// These zeros are always replaced by one of the two branches below.
		int month = 0;
		int day = 0;
		int year = 0;
		if (strings.length == 1) {
			String[] date = strings[0].split("/");
			// For example, "2009/11" splits into two parts and yields an empty string.
			if (date.length != 3)
				return "";
			month = getMonthThen(date[1], calNow.get(Calendar.MONTH));
			day = getDayThen(date[2], calNow.get(Calendar.DAY_OF_MONTH));
			year = getYearThen(date[0], calNow.get(Calendar.YEAR));
		}
		else {
			// Here the parts come in array order month, day, year, while the single-string form
			// puts the year first.
			month = getMonthThen(strings[0], calNow.get(Calendar.MONTH));
			day = getDayThen(strings[1], calNow.get(Calendar.DAY_OF_MONTH));
			year = getYearThen(strings[2], calNow.get(Calendar.YEAR));
		}
		// set changes only the date fields, so calThen keeps calNow's time of day to within a few
		// milliseconds, and the span is close to a whole number of days.
		calThen.set(year, month, day);

		// calThen is built just after calNow, so today's date gives a few negative milliseconds,
		// which round to 0. Past dates give positive counts.
		int intDaysBetween = daysBetween(calThen.getTime(), calNow.getTime());
		String strDaysBetween = new Integer(intDaysBetween).toString();

		return strDaysBetween;
	}

	private int getMonthThen(String argZero, int iMonthNow) {
		int iMonthThen = iMonthNow;

		// Gives a zero-based month, so "9" yields 8; a non-numeric part prints a trace and keeps
		// the current month.
		if (argZero != null && !argZero.equalsIgnoreCase("null") && !argZero.equals(ZERO) && !argZero.equals(BLANK)) {
			try {
				// Calendar months are zero-based
				iMonthThen = new Integer(argZero).intValue() - 1;
			}
			catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		return iMonthThen;
	}

	private int getDayThen(String argOne, int iDayNow) {
		int iDayThen = iDayNow;

		if (argOne != null && !argOne.equalsIgnoreCase("null") && !argOne.equals("0") && !argOne.equals("")) {
			try {
				iDayThen = new Integer(argOne);
			}
			catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		return iDayThen;
	}

	private int getYearThen(String argTwo, int iYearNow) {
		int iYearThen = iYearNow;

		// A part of "2" becomes 2002 and "09" becomes 2009, while four-digit parts are used as
		// they are; a parse failure is logged at FINE only when a logger is set.
		if (argTwo != null && !argTwo.equalsIgnoreCase(NULL) && !argTwo.equals(ZERO) && !argTwo.equals(BLANK)) {
			try {
				StringBuilder year = new StringBuilder();

				// Short years are taken to be in the 2000s
				if (argTwo.length() == 2)
					year.append("20");
				else if (argTwo.length() == 1)
					year.append("200");

				year.append(argTwo);
				iYearThen = new Integer(year.toString());
			}
			catch (NumberFormatException e) {
				e.printStackTrace();		
				if (this.logger != null)
					this.logger.log(Level.FINE, e.getMessage());
			}
		}

		return iYearThen;
	}	

	/**
	 * Divides by 86,400,000 ms and rounds, so a 23-hour span across a clock change (0.958 days)
	 * counts as 1, and a future date gives a negative count.
	 */
	private int daysBetween(Date d1, Date d2) {
		return (int)Math.round((d2.getTime() - d1.getTime()) / (1000.0 * 60 * 60 * 24));
	}

	/**
	 * getYearThen is the only method in this class that writes to the logger.
	 */
	public void setLogger(Logger logger) {
		this.logger = logger;
	}

	public static void main(String[] args) {
		// Uses the three-value form: month 9 becomes index 8, the day is 6 and the year "2"
		// becomes 2002.
		final String[] dateArgs = {"09", "06", "2"};
		DurationNormalizer dn = new DurationNormalizer();
		String numDays = dn.normalize("en", dateArgs);
		System.out.println("numDays = " + numDays);				
	}	
}
