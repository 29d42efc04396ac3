package com.ibm.talent.jfst.symbol.test;

/**
 * Represent a test that is carried out on a previous annotation.
 */
public abstract class PrecedingMiniTest extends IntegerMiniTest {

  static String getCopyright() {
    return "\n\n(C) Copyright Sample Software Ltd. 2006, 2013.\n\n";
  }

  /**
   * Instantiates a new preceding mini test.
   */
  public PrecedingMiniTest() {
    super();
    this.preceding = true;
    // Integer.MAX_VALUE holds until setPreviousMatchEnd is called; every begin offset is then
    // below it, so the backward scan in PrecedingMiniTestFSType stops at once.
    this.prevEnd = Integer.MAX_VALUE;

  }

  /** The prev end. */
  protected int prevEnd;

  /**
   * Sets the previous match end.
   *
   * @param previousMatchEnd
   *          the new previous match end
   */
  public void setPreviousMatchEnd(final int previousMatchEnd) {
    // Tests read prevEnd, so this must be called before testing.
    this.prevEnd = previousMatchEnd;
  }

  @Override
  public String toStringImage() {
    // if the test is something like P-(bgn_value>2) then we will get a form
    // like this:
    // expr: ([feat: bgn_value]), expr: ([ltrl: prevEnd])
    final StringBuilder builder = new StringBuilder();
    final String expr = "expr: ([feat: ";
    final String e2 = expr + (uimaFeature == null ? "null" : uimaFeature.getName()) + "])";
    builder.append(createExpressionImage(e2, "expr: ([ltrl: "+prevEnd+"])"));
    return builder.toString();
  }

}
