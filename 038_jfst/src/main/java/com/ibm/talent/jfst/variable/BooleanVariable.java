package com.ibm.talent.jfst.variable;

import org.apache.uima.cas.Type;

/**
 * This class implements boolean variables.
 * 
 * 
 */

public class BooleanVariable extends Variable {
	static String getCopyright() {
		return "\n\n(C) Copyright Sample Labs 2006, 2013.\n\n";
	}

	/**
	 * Construct boolean variables.
	 * 
	 * @param name
	 *            name of the variable
	 * @param type
	 *            UIMA type of the variable.
	 */
	public BooleanVariable(String name, Type type) {
		super(name, type);
	}

	public BooleanVariable(BooleanVariable dup) {
		super(dup);
	}

	public void setValue(boolean b) {
		super.setValue(Boolean.valueOf(b));
	}

	/**
	 * Boolean.valueOf(String) gives true only for "true" in any case; null or any other text
	 * stores false.
	 */
	public void setValue(String b) {
		super.setValue(Boolean.valueOf(b));
	}

	/**
	 * Reads the top of the stack. An empty variable reads as false.
	 */
	public boolean getBooleanValue() {
		if (values.size() > 0)
			return ((Boolean) values.peek()).booleanValue();
		else
			return false;
	}
}
