/*
 * Stand-in for the defect-tracking framework's FormField (dct.core.formfield): a parameter shown on a
 * form, with its caption.
 */
package com.ibm.rational.dct.core.formfield;

import com.ibm.rational.dct.artifact.core.Parameter;
import com.ibm.rational.dct.artifact.core.ParameterUI;
import com.ibm.rational.dct.core.form.Caption;

public class FormField extends Parameter {
	private final Caption caption_;

	public FormField(String label, int uiType, Object value) {
		super(new ParameterUI(label, uiType), value);
		caption_ = new Caption(label);
	}

	public Caption getCaption() {
		return caption_;
	}
}
