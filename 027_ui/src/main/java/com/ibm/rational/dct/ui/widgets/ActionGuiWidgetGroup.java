package com.ibm.rational.dct.ui.widgets;

import com.ibm.rational.dct.artifact.core.Parameter;
import com.ibm.rational.dct.core.widget.ActionGuiWidget;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Widget;

/**
 * A group of widgets on a form (such as an SWT Group), with the widgets inside it.
 */
public class ActionGuiWidgetGroup extends ActionGuiWidget {
	private final List children_ = new ArrayList();

	public ActionGuiWidgetGroup(Parameter parameter, Widget widget) {
		super(parameter, widget);
	}

	public List getChildren() {
		return children_;
	}
}
