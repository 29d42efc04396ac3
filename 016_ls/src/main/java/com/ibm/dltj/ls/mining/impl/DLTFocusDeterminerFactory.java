/*
 * Builds a focus determiner from one of four fully qualified class-name strings, matched exactly,
 * and returns a new instance made with its no-argument constructor. The factory does not call init
 * on it, so that stays the caller's step.
 */
package com.ibm.dltj.ls.mining.impl;

import com.ibm.dltj.ls.mining.FocusDeterminer;
import com.ibm.dltj.ls.mining.FocusDeterminerFactory;

/**
 * See Also:
 * <ul>
 * <li>{@link FocusDeterminer}</li>
 * </ul>
 *
 *
 */
public class DLTFocusDeterminerFactory implements FocusDeterminerFactory {
  public static final String TREE_AT =
    "com.ibm.dltj.ls.mining.impl.FocusDeterminerTree_at";
  public static final String TREE_EA =
    "com.ibm.dltj.ls.mining.impl.FocusDeterminerTree_ea";
  public static final String NET_LUMINOUS =
    "com.ibm.dltj.ls.mining.impl.FocusDeterminerNet_Luminous";
  public static final String NET_ACTIVATION =
    "com.ibm.dltj.ls.mining.impl.FocusDeterminer_Act";

  static String getCopyright() {
    return "\n\n(C) Copyright IBM Corp. 2003, 2008.\n\n";
  }

  /**
   * Protected, so callers obtain a factory through newInstance.
   */
  protected DLTFocusDeterminerFactory() {
  }

  public final static DLTFocusDeterminerFactory newInstance() {
    return new DLTFocusDeterminerFactory();
  }

  public FocusDeterminer createFocusDeterminer(String algorithm) {
    if (TREE_AT.equals(algorithm)) {
      return new FocusDeterminerTree_at();
    }
    if (TREE_EA.equals(algorithm)) {
    	return new FocusDeterminerTree_ea();
    	}
   if (NET_LUMINOUS.equals(algorithm)) {
      return new FocusDeterminerNet_Luminous();
    }
    if (NET_ACTIVATION.equals(algorithm)) {
      return new FocusDeterminer_Act();
    }
    // Reached for any other string; since equals is called on the constants, a null algorithm also
    // lands here rather than throwing NullPointerException.
    throw new UnsupportedOperationException(
          Messages.getString("error.instantiation", algorithm)); //$NON-NLS-1$
  }
}
