package com.ibm.dltj.featurenormalizers;

import com.ibm.talent.jfst.norm.AbstractStringNormalizer;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.uima.util.Logger;

public class Duration2Normalizer extends AbstractStringNormalizer {
	private Logger logger;

	// Returns the number of days from the first date to the second, each given as a
	// year/month/day string. Unparsable parts count as 0.
	public String normalize(String language, String[] strings)
	{
		Calendar calFirst  = new GregorianCalendar();
		Calendar calSecond = new GregorianCalendar();

		// Needs at least two strings, each splitting into three parts.
		String[] firstDateArray = strings[0].split("/");
		String[] secondDateArray = strings[1].split("/"); 

		// Month parts are made zero-based for Calendar.set, so a month part of 1
		// means January. A day of 0 rolls back to the previous month's last day.
		calFirst.set(getIntFromString(firstDateArray[0]), getIntFromString(firstDateArray[1]) - 1, getIntFromString(firstDateArray[2]));
		calSecond.set(getIntFromString(secondDateArray[0]), getIntFromString(secondDateArray[1]) - 1, getIntFromString(secondDateArray[2]));

		int intDaysBetween = daysBetween(calFirst.getTime(), calSecond.getTime());
		String strDaysBetween = new Integer(intDaysBetween).toString();

		return strDaysBetween;
	}

	private int getIntFromString(String text) {
		int theInt = 0;
		
		if (text != null) {
			try {
				theInt = new Integer(text).intValue();
			}
			catch (NumberFormatException e) {
			}
		}
		
		return theInt;
	}
	
	
	private int daysBetween(Date d1, Date d2) {
		// The span is rounded to the nearest whole day, so a daylight-saving hour does not
		// change the count. The result is negative when the second date is earlier.
		return (int)Math.round((d2.getTime() - d1.getTime()) / (1000.0 * 60 * 60 * 24));
	}
	
	public void setLogger(Logger logger) {
		this.logger = logger;
	}

	public static void main(String[] args) {
		final String[] dateArgs = {"09", "06", "2"};	
		DurationNormalizer dn = new DurationNormalizer();	
		String numDays = dn.normalize("en", dateArgs);	
		System.out.println("numDays = " + numDays);	
	}	
}
