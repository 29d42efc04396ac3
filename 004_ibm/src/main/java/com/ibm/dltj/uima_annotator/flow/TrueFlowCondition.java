package com.ibm.dltj.uima_annotator.flow;

import com.ibm.langware.annotator.Copyright;

import org.apache.uima.cas.CAS;

/**
 * A condition on a flow that's always true.
 *
 */

@Copyright("\n\n(C) Copyright IBM Corp. 2006, 2012.\n\n")
public class TrueFlowCondition implements IFlowCondition {
  /**
   * Used for the else branch of a switch, so that branch is always entered when reached.
   */
  public boolean testCondition(CAS cas) {
    // the purpose is to always return true
    return true;
  }
  public String toString() {
    return "true condition";
  }
}
