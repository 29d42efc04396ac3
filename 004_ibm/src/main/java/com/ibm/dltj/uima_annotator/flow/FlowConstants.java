/*
 * Holds shared constants: group, switch and chunk prefixes, configuration parameter names, and the
 * qualifier characters that begin each match pattern read by FeatureFlowCondition.
 */
package com.ibm.dltj.uima_annotator.flow;

import com.ibm.langware.annotator.Copyright;

@Copyright( "\n\n(C) Copyright Sample Vendor Ltd. 2006, 2012.\n\n" )
public class FlowConstants {

  private FlowConstants () {
    // Non-instantiatable
  }

  public static final String START_GROUP = "0";
  public static final String GROUP_PREFIX = "*";
  public static final String SWITCH_PREFIX = "!";
  public static final String CHUNK_PREFIX = ">"; 

  /*
   * Configuration parameter names
   */
  public static final String CONFIG_RUNIDS = "RunIds";
  public static final String CONFIG_COND_TYPE = "ConditionType";
  public static final String CONFIG_COND_FEATURE = "ConditionFeature";
  public static final String CONFIG_COND_VALUES = "ConditionValues";

  /*
   * Condition type information
   */
  public static final char MATCH_EQUAL = '=';
  public static final char MATCH_EQUAL_IGNORE_CASE = '+';
  public static final char MATCH_NOT_EQUAL = '!';
  /**
   * Selects not-equal ignoring case; like the three qualifiers above, it is compared with the
   * first character of a pattern.
   */
  public static final char MATCH_NOT_EQUAL_IGNORE_CASE = 0xAC;


}
