/*
 * Calls several feature normalizers directly with language "en" and compares each result with one
 * expected value. This covers sorting, amino-acid abbreviation, stage case, unit conversion and
 * default values.
 */
package com.ibm.watson.langware.featurenormalizers;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FeatureNormalizersTest {

	/**
	 * Varargs helper that builds the String[] argument inline.
	 */
	static String[] a(String... args) {
		return args;
	}

	@Test
	void computedValues() throws Exception {
		assertEquals("Adriamycin, Cyclophosphamide, Dasatinib",
				new AlphabeticNormalizer().normalize("en", a("Dasatinib, Adriamycin, Cyclophosphamide, Adriamycin")));
		assertEquals("p.V600E", new AminoAcidAbbreviationNormalizer().normalize("en", a("p.Val600Glu")));
		assertEquals("T1a", new CancerStagingNormalizer().normalize("en", a("T1A")));
		assertEquals("pTis(dcis)", new CancerStagingNormalizer().normalize("en", a("pTis(DCIS)")));
		// 34.2 with no unit becomes "2.0", while 1.2 given with mg/dl comes back unchanged.
		assertEquals("2.0", new BilirubinLevelNormalizer().normalize("en", a("34.2")));
		assertEquals("1.2", new BilirubinLevelNormalizer().normalize("en", a("1.2", "mg/dl")));
		// 98.6 becomes 37.0 and is compared within 1e-5 because the result is computed. 37.5 is
		// returned as is, and non-numeric "warm" gives "-1".
		assertEquals(37.0, Double.parseDouble(new BodyTempNormalizer().normalize("en", a("98.6"))), 1e-5);
		assertEquals("37.5", new BodyTempNormalizer().normalize("en", a("37.5")));
		assertEquals("-1", new BodyTempNormalizer().normalize("en", a("warm")));
		assertEquals("x", new DefaultValueNormalizer().normalize("en", a("x", "")));
		assertEquals("y", new DefaultDependentValueNormalizer().normalize("en", a("x", "y")));
	}
}
