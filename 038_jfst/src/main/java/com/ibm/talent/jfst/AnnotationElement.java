/*
 * Represents one element of an annotation structure: a real annotation, a terminator with
 * reference 0, or a pseudo element built from a raw reference. Elements link through next, down
 * and alternative; all alternatives of a set share one next value and one down link. Each element
 * also caches its test result for each transition, as NONE, FALSE or TRUE. getStoredResult creates
 * that cache, so it must be called before setStoredResult. Equality and hashing depend only on the
 * feature structure reference.
 */
package com.ibm.talent.jfst;

import com.ibm.dltj.util.IntPow2HashMap;

import org.apache.uima.cas.impl.LowLevelCAS;
import org.apache.uima.cas.text.AnnotationFS;

/*
 * An element of the annotation structure walked by the evaluators. Besides the links to the next,
 * down and alternative elements it caches the results of testing symbols on this element.
 */
final class AnnotationElement {
  /**
   * Null for terminator and pseudo elements until get() loads it from fsRef.
   */
  AnnotationFS annotation;
  /**
   * Zero only for the terminator; isValid and equality rely on this value.
   */
  final int fsRef;
  final LowLevelCAS cas;

  private AnnotationElement next;
  private com.ibm.talent.jfst.AnnotationElement down;
  private com.ibm.talent.jfst.AnnotationElement alternative;
  /*
   * constant for every alternative in the set
   */
  private com.ibm.talent.jfst.AnnotationElement firstAlternative;
  /**
   * The terminator uses Integer.MAX_VALUE, so it ends after any real position.
   */
  final int endPos;

  IntPow2HashMap testResults = null; // TransitionIndex -> result

  /**
   * NONE is 0, the same value getStoredResult returns before anything has been stored.
   */
  final static int NONE = 0,
          FALSE = 1,
          TRUE = 2;

  static String getCopyright() {
    return "\n\n(C) Copyright Sample Vendor 2006, 2013.\n\n";
  }

  /**
   * creates a TERMINATOR
   */
  AnnotationElement() {
    fsRef = 0;
    annotation = null;
    endPos = Integer.MAX_VALUE;
    cas = null;
    firstAlternative = this;
  }

  /**
   * creates a non-terminal
   *
   * @param annotation
   */
  AnnotationElement(AnnotationFS annotation,  int endPos) {
    this.annotation = annotation;
    assert this.annotation != null;
    this.endPos = endPos;
    this.cas = this.annotation.getCAS().getLowLevelCAS();
    fsRef = cas.ll_getFSRef(annotation);

    firstAlternative = this;
  }

  /**
   * pseudo element
   * 
   * @param fsRef
   */
  AnnotationElement(int fsRef,  int endPos, LowLevelCAS cas) {
    this.fsRef = fsRef;
    this.annotation = null;
    this.endPos = endPos;
    this.cas = cas;

    firstAlternative = this;
  }

  boolean isValid() {
    return fsRef != 0;
  }

  /**
   * @deprecated
   */
  @Deprecated
  AnnotationFS get() {
    if (annotation == null) {
      if (fsRef != 0) {
        annotation = (AnnotationFS) cas.ll_getFSForRef(fsRef);
      }
    }
    return annotation;
  }

  int getFSRef() {
    assert fsRef > 0;
    return fsRef;
  }

  com.ibm.talent.jfst.AnnotationElement getNext() {
    return next;
  }

  void setNext(com.ibm.talent.jfst.AnnotationElement next) {
    // Copies next onto every element after this one in the alternative chain, so the whole set
    // continues at the same place; elements earlier in the chain are left unchanged.
    for (com.ibm.talent.jfst.AnnotationElement alt = this.getAlternative(); alt != null; alt = alt.getAlternative()) {
      alt.next = next;
    }
    this.next = next;
  }

  com.ibm.talent.jfst.AnnotationElement getDown() {
    // Reads through firstAlternative, so every member of a set sees the same down link.
    return firstAlternative.down;
  }

  void setDown(com.ibm.talent.jfst.AnnotationElement down) {
    firstAlternative.down = down;
  }

  int getStoredResult(Transition trans) {
    // The first call creates the map and reports NONE without a lookup. setStoredResult uses the
    // map without a null check. Keys are the symbol number plus one, so symbol 0 is stored under
    // key 1.
    if (testResults == null) {
      testResults = new IntPow2HashMap(3);
    } else {
      return testResults.get(trans.getSymbolNumber() + 1);
    }
    // nothing stored yet
    return 0;
  }

  void setStoredResult(Transition trans, int result) {
    testResults.put(trans.getSymbolNumber() + 1, result);
  }

  void print() {
    System.out.println(toString());
  }

  @Override
  public String toString() {
    String res = "";
    if (this.isValid()) {
      // get() loads the annotation first, so the later direct reads of the field are not null.
      res += "<" + this.get().getBegin() + '-' + this.annotation.getEnd() + ' '
              + this.annotation.getCoveredText() + ' ' + this.annotation.getType().getName();
    } else
    {
      res += "<null";
    }
    if (down != null) {
      res += " DOWN";
    }
    if (alternative != null) {
      res += " ALT";
    }
    res += '>';
    return res;
  }

  com.ibm.talent.jfst.AnnotationElement getAlternative() {
    return alternative;
  }

  void setAlternative(com.ibm.talent.jfst.AnnotationElement alternative) {
    this.alternative = alternative;
  }

  com.ibm.talent.jfst.AnnotationElement getFirstAlternative() {
    return firstAlternative;
  }

  void setFirstAlternative(com.ibm.talent.jfst.AnnotationElement firstAlternative) {
    this.firstAlternative = firstAlternative;
  }

  public int getEnd() {
    assert endPos >= 0;
    return endPos;
  }


  @Override
  public int hashCode() {
    return fsRef;
  }

  @Override
  public boolean equals(Object o) {
    // Compares only fsRef through hashCode, so two pseudo elements with fsRef 7 but end positions
    // 10 and 20 are equal.
    if (this.getClass() != o.getClass()) {
      return false;
    }
    return hashCode() == o.hashCode();
  }

}
