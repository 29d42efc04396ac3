/*
 * Runs one LookupConverterNormalizer over known units, an unknown unit, a non-numeric amount and a
 * null amount; the expected strings show the rounding each table entry uses, and every unusable
 * input comes back as an empty string.
 */
package com.ibm.dltj.featurenormalizers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Unit conversion through the shipped /config/LookupConverterTable.xml.
 */
class LookupConverterNormalizerTest {

  @Test
  void convertsByUnitKey() throws Exception {
    LookupConverterNormalizer n = new LookupConverterNormalizer();
    // (100 − 32) × 5 / 9 = 37.777…, expected rounded to two decimals.
    assertEquals("37.78", n.normalize("en", new String[] { "100", "F" }));
    assertEquals("212.0", n.normalize("en", new String[] { "100", "C" }));
    // 5 × 1.609344 = 8.04672 km, expected rounded to three decimals.
    assertEquals("8.047", n.normalize("en", new String[] { "5", "mi" }));
    assertEquals("", n.normalize("en", new String[] { "5", "parsec" }));
    assertEquals("", n.normalize("en", new String[] { "five", "mi" }));
    assertEquals("", n.normalize("en", new String[] { null, "mi" })); // an unset feature value
  }
}
