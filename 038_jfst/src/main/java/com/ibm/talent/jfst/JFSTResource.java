package com.ibm.talent.jfst;

/**
 * The data corresponding to a JFST Resource
 * cascade contains an array of cascaded JFSTs
 * cascadeLevelTransitions contains the first transition in the FST that
 * corresponds to each level in the array of cascaded JFSTs
 */

final class JFSTResource {

	/**
	 * Copyright notice
	 * @return The copyright.
	 */
	static String getCopyright() {
		return "\n\n" + "(C) Copyright IBM Corp. 2006, 2013.\n\n";
	}
	
  final JFST[] cascade;

  final int[] cascadeLevelTransitions;

  /**
   * Not final, so it can change after construction.
   */
  int fstMaxLevel;

  /**
   * Creates a new <code>JFSTResource</code>.
   *
   * @param cascade
   * @param cascadeLevelTransitions
   * @param fstMaxLevel 
   */
  public JFSTResource(
    JFST[] cascade,
    int[] cascadeLevelTransitions,
    int fstMaxLevel) {
    super();
    // Both arrays are kept by reference, not copied; the transitions array has one entry per
    // cascade level.
    this.cascade = cascade;
    this.cascadeLevelTransitions = cascadeLevelTransitions;
    this.fstMaxLevel = fstMaxLevel;
  }

}
