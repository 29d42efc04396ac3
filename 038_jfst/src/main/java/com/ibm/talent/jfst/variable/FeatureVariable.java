package com.ibm.talent.jfst.variable;

import org.apache.uima.cas.Type;

/**
 * This class implements feature variables.
 * 
 * 
 */
public class FeatureVariable extends Variable {
	static String getCopyright() {
		return "\n\n(C) Copyright Sample Labs 2006, 2013.\n\n";
	}

	/**
	 * Construct feature variables.
	 * 
	 * @param name
	 *            name of the variable
	 * @param type
	 *            domain type that has this feature name
	 */

	public FeatureVariable(String name, Type type) {
		super(name, type);
	}

	/**
	 * Unlike the other copy constructors, this one accepts any Variable and copies its name, type
	 * and values.
	 */
	public FeatureVariable(Variable dup) {
		super(dup);
	}

}
