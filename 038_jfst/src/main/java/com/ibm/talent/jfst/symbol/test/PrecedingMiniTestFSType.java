package com.ibm.talent.jfst.symbol.test;

import com.ibm.talent.jfst.symbol.FSTRunTimeException;
import com.ibm.talent.jfst.symbol.MSymbol;

import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;

/**
 * Extends preceding mini test to test for the previous type being the one
 */
public class PrecedingMiniTestFSType extends PrecedingMiniTest {

  static String getCopyright() {
    return "\n\n(C) Copyright Sample Software Ltd. 2006, 2013.\n\n";
  }

  /**
   * Instantiates a new preceding mini test box.
   *
   * @param type
   *          the type
   * @param msymbol
   *          the msymbol
   */
  public PrecedingMiniTestFSType(final Type type, final MSymbol msymbol) {
    this.uimaType = type;
    this.msymbol = msymbol;
    this.testType = tTYPE_TEST;
  }

  /** The msymbol. */
  private MSymbol msymbol;

  @Override
  public boolean equals(final MiniTest miniTest) {
    if (!super.equals(miniTest)) {
      return false;
    }
    final PrecedingMiniTestFSType other = (PrecedingMiniTestFSType) miniTest;
    if (msymbol == null) {
      if (other.msymbol != null) {
        return false;
      }
    } else if (!msymbol.equals(other.msymbol)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    final StringBuilder builder = new StringBuilder(_toString());
    builder.append(", msymbol=");
    builder.append(msymbol == null ? "null" : msymbol.toString());
    builder.append("]");
    return builder.toString();
  }

  @Override
  public String toStringImage() {
    final StringBuilder builder = new StringBuilder();
    builder.append("[test preceding_fsType is [type: ");
    builder.append(uimaType == null ? "null" : uimaType.getName());
    builder.append("]]");
    return builder.toString();
  }

  /**
   * Walks back from the annotation just before fs in the uimaType index and returns true at the
   * first one the symbol accepts. The walk ends at the first annotation beginning before prevEnd:
   * with prevEnd 10 and preceding begins 15, 12, 8, only 15 and 12 are tested.
   */
  @Override
  public boolean compare(final FeatureStructure fs) throws FSTRunTimeException {
    // move to the fs of interest
    final FSIterator itr = fs.getCAS().getAnnotationIndex(uimaType).iterator();
    // moveTo puts the iterator at fs's place in the index ordering; the step back leaves fs itself
    // out of the scan.
    itr.moveTo(fs);
    // backup
    if (itr.isValid()) {
      itr.moveToPrevious();
    } else {
      itr.moveToLast();
    }
    // iterate backwards through the preceding items
    while (itr.isValid()) {
      // get the previous one
      final AnnotationFS annotation = (AnnotationFS) itr.get();
      // if its outside the window of interest........
      if (annotation.getBegin() < prevEnd) {
        break;
      }
      // test the annotation against the symbol
      final boolean b = msymbol.test(annotation);
      // is it OK
      if (b) {
        return b;
      }
      itr.moveToPrevious();
    }
    // Reached when the index runs out or the window ends without an accepted annotation.
    return false;
  }

}
