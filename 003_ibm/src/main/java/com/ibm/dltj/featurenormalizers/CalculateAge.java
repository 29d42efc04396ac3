/*
 * Turns a slash-separated year/month/day string into an age in whole years, computed as the
 * current calendar year minus the year of the parsed date. normalize splits the input and passes
 * each part to the month, day and year helpers. Each helper falls back to today's value when its
 * part is null, "null", "0", empty or not numeric.
 */
package com.ibm.dltj.featurenormalizers;

import com.ibm.talent.jfst.norm.AbstractStringNormalizer;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

public class CalculateAge extends AbstractStringNormalizer {
	private static final String ZERO = "0";
	private static final String BLANK = "";
	private static final String NULL = "null";    
	private static final String TWENTY = "20";
	private static final String TWENTY_AND_ZERO = "200";
	private Logger logger;

	// Takes a single date string in yy/mm/dd form and returns the number of years between that
	// year and the current year. Missing or empty parts default to today's values.
	public String normalize(String language, String[] strings) {  
		final Calendar calNow = new GregorianCalendar();
		final Calendar calThen = new GregorianCalendar();
		// With any argument count other than one, every part stays null, so all three fall back to
		// today's values and the result is "0".
		String[] date = new String[3];

		if (strings.length == 1) {
			// The year comes first here; fewer than three parts leaves date[1] or date[2] missing.
			date = strings[0].split("/");
		}
		
		int month = getMonthThen(date[1], calNow.get(Calendar.MONTH));
		int day = getDayThen(date[2], calNow.get(Calendar.DAY_OF_MONTH));
		int year = getYearThen(date[0], calNow.get(Calendar.YEAR));

		// Calendar is lenient by default, so an out-of-range month or day rolls into the next year
		// and changes the result.
		calThen.set(year, month, day);

		// Only the year fields are compared, so a month and day not yet reached this year still
		// count the full year.
		int ageYears = calNow.get(Calendar.YEAR) - calThen.get(Calendar.YEAR);

		return new Integer(ageYears).toString();
	}
	
	private int getMonthThen(String argZero, int iMonthNow) {
		int iMonthThen = iMonthNow;
		
		// Gives a zero-based month, so a part of "3" yields 2; a non-numeric part prints a trace
		// and keeps the current month.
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
		
		// A part of "5" becomes 2005 and "12" becomes 2012, while longer parts such as "1999" are
		// used as they are; a parse failure is logged at FINE only when a logger is set.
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

	public static void main(String[] args) {
		
			final String[] dateArgs = {"2009/11/06"};	
			CalculateAge ca = new CalculateAge();	
			String ageInYears = ca.normalize("en", dateArgs);
									
			System.out.println("Age in years = " + ageInYears);
	}
}
