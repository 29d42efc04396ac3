package com.ibm.talent.jfst.variable;

import org.apache.uima.cas.Type;

/**
 * This class implements local variables.
 * 
 * 
 */

public class LocalVariable extends StringVariable {
	static String getCopyright() {
		return "\n\n(C) Copyright Sample Labs 2006, 2013.\n\n";
	}

	/**
	 * Construct local variables.
	 * 
	 * @param name
	 *            name of the variable
	 * @param type
	 *            UIMA type of the variable
	 */
	public LocalVariable(String name, Type type) {
		super(name, type);
	}

	public LocalVariable(LocalVariable dup) {
		super(dup);
	}

	/**
	 * Keeps at most one value. Existing values are cleared before the push, so a single pop
	 * empties the variable.
	 */
	public void setValue(Object s) {
		if (values.size() > 0) {
			reset();
		}
		values.push(s);
	}
}
