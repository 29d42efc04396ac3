/*
 * Stand-in for the defect-tracking framework's ActionGuiWidget (dct.core.widget): the SWT widget that
 * shows one parameter of a form.
 */
package com.ibm.rational.dct.core.widget;

import com.ibm.rational.dct.artifact.core.Parameter;

import org.eclipse.swt.widgets.Widget;

public class ActionGuiWidget {
	private final Parameter parameter_;
	private final Widget widget_;

	public ActionGuiWidget(Parameter parameter, Widget widget) {
		parameter_ = parameter;
		widget_ = widget;
	}

	public Parameter getParameter() {
		return parameter_;
	}

	public Widget getWidget() {
		return widget_;
	}
}
