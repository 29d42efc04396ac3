package com.ibm.rational.dct.ui.widgets;

import com.ibm.rational.dct.artifact.core.Parameter;
import com.ibm.rational.dct.core.widget.ActionGuiWidget;

import org.eclipse.swt.widgets.Button;

/**
 * One radio button of a radio group; its parameter's label is the choice it stands for.
 */
public class ActionGuiRadioButton extends ActionGuiWidget {
	public ActionGuiRadioButton(Parameter choice, Button button) {
		super(choice, button);
	}
}
