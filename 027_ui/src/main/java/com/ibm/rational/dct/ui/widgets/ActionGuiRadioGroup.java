package com.ibm.rational.dct.ui.widgets;

import com.ibm.rational.dct.artifact.core.Parameter;

import org.eclipse.swt.widgets.Widget;

/**
 * A group of radio buttons, one per choice of its parameter.
 */
public class ActionGuiRadioGroup extends ActionGuiWidgetGroup {
	public ActionGuiRadioGroup(Parameter parameter, Widget widget) {
		super(parameter, widget);
	}
}
