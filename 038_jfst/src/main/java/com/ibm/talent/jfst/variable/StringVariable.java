package com.ibm.talent.jfst.variable;

import org.apache.uima.cas.Type;

/**
 * This class implements variables holding strings.
 * 
 * 
 */

public class StringVariable extends Variable {
	static String getCopyright() {
		return "\n\n(C) Copyright Sample Labs 2006, 2013.\n\n";
	}

	/**
	 * Construct variables holding strings.
	 * 
	 * @param string
	 *            name of the variable
	 * @param type
	 *            UIMA type of the variable
	 */
	public StringVariable(String string, Type type) {
		super(string, type);
	}

	public StringVariable(StringVariable dup) {
		super(dup);
	}

	/**
	 * Top of the stack as a string. An empty variable gives an empty string rather than null.
	 */
	public String getStringValue() {
		if (values.size() > 0)
			return (String) values.peek();
		else
			return "";
	}
}
