package com.ibm.dltj.ls.mining;

import java.util.ArrayList;
import java.util.Map;

/**
 * The processor may return foci and/or disambiguations:
 * <ul>
 * <li>foci:  these are determined from the text and dictionary without
 *     any outside knowledge</li>
 * <li>disambiguations:  these take concepts meaningful to a form-field filling
 *     application and return foci consistent with those concepts</li>
 * </ul>
 *
 */
public class SemanticProcessorResult {
  static String getCopyright() {
    return "\n\n(C) Copyright IBM Corp. 2003, 2008.\n\n";
  }

  /**
   * A single result entry:  node id, its label and its score.
   */
  public static class ResultNode {
    /**
     * Fields are public and are assigned only by the constructor; the lists holding these entries
     * stay null until filled.
     */
    public String id;
    public String label;
    public double score;

    public ResultNode(String id, String label, double score) {
      this.id = id;
      this.label = label;
      this.score = score;
    }
  }

  /**
   * The foci found, each holding an id, a label and a score.
   */
  public ArrayList<ResultNode> fociList;
  /**
   * Kept apart from fociList; see the class comment for how the two lists differ.
   */
  public ArrayList<ResultNode> disambiguationList;

  /**
   * Keyed by string, whereas FocusDeterminer.getTallyMap is keyed by NodeReference.
   */
  public Map<String, Double> tallyMap;
}
