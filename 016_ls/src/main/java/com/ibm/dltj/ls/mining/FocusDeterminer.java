package com.ibm.dltj.ls.mining;

import com.ibm.dltj.ls.mining.impl.FocusNodeTally;
import com.ibm.dltj.ls.resource.GraphNode;
import com.ibm.dltj.ls.resource.NodeReference;
import com.ibm.dltj.ls.resource.SemanticDictionary;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * This interface handles the determination of focus within a piece of text.
 * It maintains the possible foci and their relatedness (scores).
 *
 *
 */
public interface FocusDeterminer {
  /**
   * Implementations here keep state between calls: the tally map is cleared and rebuilt on every
   * round of getFocusList, so getTallyMap reflects only the last round of the most recent call.
   */
  public static final String COPYRIGHT =
    "\n\n(C) Copyright IBM Corp. 2003, 2008.\n\n";
    //$NON-NLS-1$

  /**
   * Initializes the entity (all setup is handled here).
   * @param dict the dictionary to use
   * @param config the configuration, in a particular format
   * @throws IOException if there is a problem initializing
   */
  public void init(SemanticDictionary<GraphNode> dict, URL config) throws IOException;

  /**
   * Returns a List of Focus objects.
   * @return a List of Focus objects
   */
  public List<Focus> getFocusList(List<Mention> mentions);

  /**
   *
   * @return a Map (NodeReference --> FocusNodeTally)
   */
  public Map<NodeReference<GraphNode>, FocusNodeTally> getTallyMap();
}
