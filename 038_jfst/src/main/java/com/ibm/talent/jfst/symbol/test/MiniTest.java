package com.ibm.talent.jfst.symbol.test;

import com.ibm.talent.jfst.symbol.FSTRunTimeException;

import org.apache.uima.cas.FeatureStructure;

public abstract class MiniTest {

  /**
   * Except for tUNKNOWN, each value is an index into typeText, so constants and names must stay
   * aligned.
   */
  public static final int tUNKNOWN = -1;
  public static final int tTYPE_TEST = 1;
  public static final int tMATCH = 2;
  public static final int tEQUAL = 3;
  public static final int tLESS_OR_EQUAL = 4;
  public static final int tGREATER_OR_EQUAL = 5;
  public static final int tLESS_THAN = 6;
  public static final int tGREATER_THAN = 7;
  public static final int tTEST_TRUE = 8;
  public static final int tTEST_FALSE = 9;
  public static final int tDESCEND = 10;
  public static final int tASCEND = 11;
  public static final int tDELEGATE = 12;
  public static final int tNEGATE_GLOBAL = 13;
  public static final int tPAUSE = 14;
  public static final int tEMBEDDED_MATCH = 15;
  public static final int tEMBEDDED_EQUAL = 16;

  /**
   * Entry i names the constant with value i. A new constant needs its name at that index.
   */
  private static final String [] typeText= {"UNKNOWN" , "TYPE TEST" , "MATCH", "EQUAL", "LESS THAN OR EQUAL", "GREATER THAN OR EQUAL" , "LESS THAN", "GREATER THAN", "TEST TRUE", "TEST FALSE", "DESCEND" , "ASCEND", "DELEGATE", "NEGATE GLOBAL", "PAUSE (AND)", "EMBEDDED MATCH", "EMBEDDED EQUAL"};

  @SuppressWarnings("unused")
  static String getCopyright()
  {
    return "\n\n(C) Copyright IBM Corp. 2006, 2013.\n\n";
  }

  protected static final String MESSAGE_DIGEST = "com.ibm.talent.jfst.symbol.FstSymbols_Messages" ;

  /**
   * state_set_processible defaults to true, and every other flag defaults to false.
   */
  protected int testType = tUNKNOWN;
  protected boolean negated = false;
  protected boolean ascend = false;
  protected boolean descend = false;
  protected boolean delegate = false;
  protected boolean noAdvance = false;
  protected boolean empty = false;
  protected boolean preceding = false;
  protected boolean state_set_processible = true;
  protected int numRegexGroups = 0;

  public MiniTest(){
  }


  /**
   * Copies only the flags kept in this class. Fields of subclasses are not copied.
   */
  public MiniTest(MiniTest miniTest) {
    testType = miniTest.testType;
    negated = miniTest.negated;
    ascend = miniTest.ascend;
    descend = miniTest.descend;
    delegate = miniTest.delegate;
    noAdvance = miniTest.noAdvance;
    empty = miniTest.empty;
    preceding = miniTest.preceding;
    state_set_processible = miniTest.state_set_processible;
    numRegexGroups = miniTest.numRegexGroups;
  }


  /**
   * This method returns true if this MiniTest is equal to the MiniTest passed as
   * a parameter.
   * @param miniTest The MiniTest to compare to this MiniTest
   * @return true only if the MiniTest passed is equal to this MiniTest
   */
  public boolean equals(final MiniTest miniTest) {
    // Compares class and every flag. Subclasses call this first and rely on its class check for
    // their own casts.
    if (this == miniTest) return true;
    if (miniTest == null) return false;
    if (getClass() != miniTest.getClass()) return false;
    if (this.ascend != miniTest.ascend) return false;
    if (this.delegate != miniTest.delegate) return false;
    if (this.descend != miniTest.descend) return false;
    if (this.empty != miniTest.empty) return false;
    if (this.negated != miniTest.negated) return false;
    if (this.noAdvance != miniTest.noAdvance) return false;
    if (this.numRegexGroups != miniTest.numRegexGroups) return false;
    if (this.preceding != miniTest.preceding) return false;
    if (this.state_set_processible != miniTest.state_set_processible) return false;
    if (this.testType != miniTest.testType) return false;
    return true;
  }


  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return _toString() + "]";
  }

  /**
   * This method is provided so that subclasses can call this method's toString() within its
   * own toString(), and get one big string out.
   * @return A String representation of this object
   */
  protected String _toString() {
    final StringBuilder sb= new StringBuilder();
    sb.append(this.getClass().getSimpleName());
    sb.append(" [testType=");
    // tUNKNOWN is -1, which is not a valid index into typeText.
    if (testType == tUNKNOWN)
      sb.append("UNKNOWN");
    else
      sb.append(typeText[testType].toLowerCase());
    sb.append(", negated=");
    sb.append(negated);
    sb.append(", ascend=");
    sb.append(ascend);
    sb.append(", descend=");
    sb.append(descend);
    sb.append(", delegate=");
    sb.append(delegate);
    sb.append(", noAdvance=");
    sb.append(noAdvance);
    sb.append(", empty=");
    sb.append(empty);
    sb.append(", preceding=");
    sb.append(preceding);
    sb.append(", state_set_processible=");
    sb.append(state_set_processible);
    sb.append(", numRegexGroups=");
    sb.append(numRegexGroups);
    return sb.toString();
  }

  public String toStringImage() {
    return "_unknown_";
  }

  /**
   * Builds for example "[test equal [A] [B]];", or "[negate locally [test equal [A] [B]]];" when
   * negated.
   */
  protected String createExpressionImage(String pTarget, String pValue) {
    final StringBuilder sb= new StringBuilder();
    if(negated)
      sb.append("[negate locally ");
    sb.append("[test ");
    sb.append(getTestTypeName(testType).toLowerCase());
    sb.append(" [");
    sb.append(pTarget);
    sb.append("] [");
    sb.append(pValue);
    sb.append("]");
    sb.append("]");
    if(negated)
      sb.append("]");
    sb.append(";");
    return sb.toString();

  }

  public final boolean isNegated() {
    return negated;
  }


  /**
   * Marks this test as negated.
   */
  public void setNegated() {
    negated = true;
  }

  public final boolean isAscend() {
    return ascend;
  }

  public final boolean isDescend() {
    return descend;
  }

  public final boolean isDelegate() {
    return delegate;
  }

  /**
   * Returns a boolean indicating whether the test leaves the current Annotation
   * on the stack
   * @return whether this test leaves the current Annotation on the stack
   */
  public final boolean isNoAdvance() {
    return noAdvance;
  }


  /**
   * Returns a boolean indicating whether the test returns an empty annotation
   * @return whether this test is empty
   */
  public final boolean isEmpty() {
    return empty;
  }


  /**
   * Returns a boolean indicating whether the test works on the preceding annotation
   * on the stack
   * @return whether this test works on the preceding Annotation on the stack
   */
  public final boolean isPreceding() {
    return preceding;
  }


  /**
   * @return Returns the numRegexGroups.
   */
  public final int getNumRegexGroups() {
    return numRegexGroups;
  }

  /**
   * @return the state_set_processible
   */
  public boolean isStateSetProcessible() {
    return state_set_processible;
  }

  abstract public boolean test(FeatureStructure fs)  throws FSTRunTimeException;

  /**
   * Does nothing by default.
   */
  public void pop(){}

  /**
   * Counts '(' not preceded by a backslash, e.g. "x\(y(z)" gives 1.
   */
  protected int countOpenParens(final String re) {
    int numRegexGroups = 0;
    for (int i = 0; i < re.length(); i++) {
      final char c = re.charAt(i);
      if ((c == '(') && ((i == 0) || (re.charAt(i - 1) != '\\'))) {
        numRegexGroups++;
      }
    }
    return numRegexGroups;
  }

  /**
   * Ids outside the table, including tUNKNOWN, give "UNDEFINED TYPE" instead of throwing.
   */
  public static final String getTestTypeName(final int typeId){
    try{
      return typeText[typeId];
    }
    catch(final ArrayIndexOutOfBoundsException exc){
      return "UNDEFINED TYPE";
    }
  }

}
