package com.ibm.talent.jfst.variable;

import org.apache.uima.cas.Type;

/**
 * This class implements variables holding float values.
 * 
 * 
 */

public class FloatVariable extends Variable {
	static String getCopyright() {
		return "\n\n(C) Copyright Sample Labs 2006, 2013.\n\n";
	}

	/**
	 * Construct variables that hold floats.
	 * 
	 * @param string
	 *            name of the variable
	 * @param type
	 *            UIMA type of the variable
	 */
	public FloatVariable(String string, Type type) {
		super(string, type);
	}

	public FloatVariable(FloatVariable dup) {
		super(dup);
	}

	public void setValue(float i) {
		super.setValue(new Float(i));
	}

	/**
	 * Top of the stack as a float. An empty variable gives 0, so a stored 0 reads the same as no
	 * value.
	 */
	public float getFloatValue() {
		if (values.size() > 0)
			return ((Float) values.peek()).floatValue();
		else
			return 0;
	}
}
