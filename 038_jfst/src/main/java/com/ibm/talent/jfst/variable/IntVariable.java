package com.ibm.talent.jfst.variable;

import org.apache.uima.cas.Type;

/**
 * This class implements variables holding integers.
 * 
 * 
 */

public class IntVariable extends Variable {
	static String getCopyright() {
		return "\n\n(C) Copyright Sample Labs 2006, 2013.\n\n";
	}

	/**
	 * Construct variables holding integers.
	 * 
	 * @param string
	 *            name of the variable
	 * @param type
	 *            UIMA type of the variable
	 */
	public IntVariable(String string, Type type) {
		super(string, type);
	}

	public IntVariable(IntVariable dup) {
		super(dup);
	}

	public void setValue(int i) {
		super.setValue(new Integer(i));
	}

	/**
	 * Top of the stack as an int, or 0 when empty. setValue pushes, so earlier values stay below
	 * and pop brings them back.
	 */
	public int getIntValue() {
		if (values.size() > 0)
			return ((Integer) values.peek()).intValue();
		else
			return 0;
	}

}
