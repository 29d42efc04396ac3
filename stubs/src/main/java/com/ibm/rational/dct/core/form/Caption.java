/*
 * Stand-in for the defect-tracking framework's caption (dct.core.form): a displayed name.
 */
package com.ibm.rational.dct.core.form;

public class Caption {
	private final String name_;

	public Caption(String name) {
		name_ = name;
	}

	public String getName() {
		return name_;
	}
}
