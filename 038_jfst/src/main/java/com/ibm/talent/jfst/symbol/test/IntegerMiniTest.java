/*
 * Base for integer comparisons: subclasses supply compare(FeatureStructure), which reads the
 * operands and passes them to compare(int, int), and test applies the negated flag to that result.
 */
package com.ibm.talent.jfst.symbol.test;

import com.ibm.talent.jfst.symbol.FSTRunTimeException;

import org.apache.uima.cas.FeatureStructure;

public abstract class IntegerMiniTest extends MiniTest4FeatureStructure {

  @SuppressWarnings("unused")
  static String getCopyright()
  {
    return "\n\n(C) Copyright IBM Corp. 2006, 2013.\n\n";
  }

  @Override
  public boolean test(final FeatureStructure fs) throws FSTRunTimeException {
    final boolean result = compare(fs);
    // XOR with negated inverts the result only when the test is negated.
    return negated ^ result;
  }

  abstract protected boolean compare(FeatureStructure fs) throws FSTRunTimeException;

  protected boolean compare(final int int1, final int int2) {
    // MATCH is treated like EQUAL; any test type not listed, such as UNKNOWN, passes every pair of
    // values.
    switch (testType) {
    case IntegerMiniTest.tMATCH:
    case IntegerMiniTest.tEQUAL:
      return int1 == int2;

    case IntegerMiniTest.tLESS_OR_EQUAL:
      return int1 <= int2;

    case IntegerMiniTest.tGREATER_OR_EQUAL:
      return int1 >= int2;

    case IntegerMiniTest.tLESS_THAN:
      return int1 < int2;

    case IntegerMiniTest.tGREATER_THAN:
      return int1 > int2;
    default:
      return true;
    }
  }

  /**
   * Maps each ordering to its mirror for swapped operands, e.g. LESS_THAN (6) to GREATER_THAN (7);
   * other types come back unchanged.
   */
  static protected int getReverseTestType(final int testType) {
    switch (testType) {
    case IntegerMiniTest.tLESS_OR_EQUAL:
      return tGREATER_OR_EQUAL;
    case IntegerMiniTest.tGREATER_OR_EQUAL:
      return tLESS_OR_EQUAL;
    case IntegerMiniTest.tLESS_THAN:
      return tGREATER_THAN;
    case IntegerMiniTest.tGREATER_THAN:
      return tLESS_THAN;
    default:
      return testType;
    }
  }

  /**
   * Accepts exactly the six types that compare handles explicitly, constants 2 to 7.
   */
  public static boolean checkTestType(final int testType) {
    switch (testType) {
    case IntegerMiniTest.tMATCH:
    case IntegerMiniTest.tEQUAL:
    case IntegerMiniTest.tLESS_OR_EQUAL:
    case IntegerMiniTest.tGREATER_OR_EQUAL:
    case IntegerMiniTest.tLESS_THAN:
    case IntegerMiniTest.tGREATER_THAN:
      return true;
    default:
      return false;
    }
  }

}
