/*
 * Stand-in for the defect-tracking framework's attribute value (dct artifact core); its text is the
 * value's text.
 */
package com.ibm.rational.dct.artifact.core;

public class AttributeValue {
	private final Object value_;

	public AttributeValue(Object value) {
		value_ = value;
	}

	public Object getValue() {
		return value_;
	}

	public String toString() {
		return value_ == null ? "" : value_.toString();
	}
}
