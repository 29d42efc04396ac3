/*
 * Stand-in for the defect-tracking framework's parameter UI description (dct artifact core): the
 * label and the UI type (a number naming the kind of control).
 */
package com.ibm.rational.dct.artifact.core;

public class ParameterUI {
	private final String label_;
	private final UIType uiType_;

	public ParameterUI(String label, int uiType) {
		label_ = label;
		uiType_ = new UIType(uiType);
	}

	public String getLabel() {
		return label_;
	}

	public UIType getUIType() {
		return uiType_;
	}

	/** The kind of control, as the framework's enumeration value. */
	public static class UIType {
		private final int value_;

		public UIType(int value) {
			value_ = value;
		}

		public int getValue() {
			return value_;
		}
	}
}
