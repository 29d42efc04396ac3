package com.ibm.talent.jfst.symbol.test;

import com.ibm.talent.jfst.symbol.FSTRunTimeException;

import org.apache.uima.cas.FeatureStructure;

/**
 * Represents a test on a test value such as equal, not equal, etc
 */
public abstract class StringMiniTest extends MiniTest4FeatureStructure {

  static String getCopyright() {
    return "\n\n(C) Copyright Sample Software Ltd. 2006, 2013.\n\n";
  }

  @Override
  public boolean test(final FeatureStructure fs) throws FSTRunTimeException {
    // negated inverts the comparison result.
    return negated ^ compare(fs);
  }

  /**
   * Compare.
   *
   * @param fs
   *          the fs
   * @return true, if successful
   */
  protected abstract boolean compare(final FeatureStructure fs) throws FSTRunTimeException;

  /**
   * Compare.
   *
   * @param value1
   *          the value1
   * @param value2
   *          the value2
   * @return true, if successful
   */
  protected boolean compare(final String value1, final String value2) {
    // Two nulls are equal; a null value1 never equals a non-null value2.
    if (value1 == null) {
      if (value2 == null) {
        return true;
      } else {
        return false;
      }
    } else {
      // testType 3 compares case-sensitively and 2 ignores case, so "Abc" against "abc" gives
      // false and true. Any other code accepts every non-null value1.
      switch (testType) {
      case tEQUAL:
        return value1.equals(value2);
      case tMATCH:
        return value1.equalsIgnoreCase(value2);
      default:
        return true;
      }
    }
    // does not reach here
  }

  /**
   * Check test type.
   *
   * @param testType
   *          the test type
   * @return true, if successful
   */
  protected static boolean checkTestType(final int testType) {
    // Only 2 and 3 are valid codes, the same cases compare handles.
    switch (testType) {
    case tEQUAL:
      return true;
    case tMATCH:
      return true;
    default:
      return false;
    }
  }
}
