/*
 * Checks the date-based normalizers and the table-driven unit converter against fixed inputs, with
 * the two calendar-dependent cases computed from the current date so that they keep passing as
 * time goes on. Each normalizer takes a language and an array of feature values and returns a
 * string, with an empty string as the result for input it cannot use.
 */
package com.ibm.dltj.featurenormalizers;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Calendar;

import org.junit.jupiter.api.Test;

/** CalculateAge, DurationNormalizer, Duration2Normalizer and TableLookupUnitsConverter of 003. */
class FeatureNormalizers003Test {

	@Test
	void computedValues() throws Exception {
		// The expected age depends on the current year, so it is computed here rather than written
		// as a constant.
		int age = Calendar.getInstance().get(Calendar.YEAR) - 2009;
		// The same date also works as one combined string, which is expected to yield the same
		// year as the three-field form below.
		assertEquals(String.valueOf(age), new CalculateAge().normalize("en", new String[] { "09/11/06" }));
		assertEquals("0", new CalculateAge().normalize("en", new String[] { "11", "06", "2009" }));
		// The expected count is the number of days between the two year/month/day strings.
		assertEquals("31", new Duration2Normalizer().normalize("en", new String[] { "2012/0/1", "2012/1/1" }));
		assertEquals("1", new Duration2Normalizer().normalize("en", new String[] { "2012/1/31", "2012/2/1" }));
		// A value without a day field gives an empty string instead of a count.
		assertEquals("", new DurationNormalizer().normalize("en", new String[] { "2012/1" }));
		Calendar then = Calendar.getInstance();
		then.add(Calendar.DATE, -10);
		// Calendar.MONTH is zero-based, so 1 is added to produce the one-based month the
		// normalizer reads; the date ten days back should give a duration of 10.
		String ymd = then.get(Calendar.YEAR) + "/" + (then.get(Calendar.MONTH) + 1) + "/" + then.get(Calendar.DAY_OF_MONTH);
		assertEquals("10", new DurationNormalizer().normalize("en", new String[] { ymd }));
	}

	@Test
	void unitsFromTheTable() throws Exception {
		TableLookupUnitsConverter converter = new TableLookupUnitsConverter();
		// Six weeks at seven days each give 42 days, returned with one decimal place.
		assertEquals("42.0", converter.normalize("en", new String[] { "6", "week" }));
		// Fahrenheit to Celsius: (212 − 32) × 5 / 9 = 100.
		assertEquals("100.0", converter.normalize("en", new String[] { "212", "F" }));
		// A unit absent from the table and a number that cannot be parsed both give an empty
		// string, not an exception.
		assertEquals("", converter.normalize("en", new String[] { "6", "fortnight" }));
		assertEquals("", converter.normalize("en", new String[] { "six", "week" }));
	}
}
