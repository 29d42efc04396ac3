package com.ibm.dltj.ls.mining;

import com.ibm.dltj.ls.resource.GraphNode;
import com.ibm.dltj.ls.resource.NodeReference;

/**
 * This interface is used to store two related pieces of information:  a
 * possible focus and its associated score.  Depending on the focus
 * determination algorithm, a score may be greater than 1.  Thus, be careful
 * to normalize results.
 *
 *
 */
public interface Focus {
  /**
   * Scores are not normalized; the Luminous determiner reports the raw tally weight of the chosen
   * node, which may exceed 1.
   */
  public static final String COPYRIGHT =
    "\n\n(C) Copyright IBM Corp. 2003, 2008.\n\n";
    //$NON-NLS-1$

  public NodeReference<GraphNode> getPtr();
  public double getScore();
}
