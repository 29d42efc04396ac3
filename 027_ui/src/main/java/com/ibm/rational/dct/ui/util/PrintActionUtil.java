package com.ibm.rational.dct.ui.util;

import com.ibm.rational.dct.core.form.TabPage;
import com.ibm.rational.dct.core.widget.ActionGuiWidget;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;

/**
 * Print and export helpers.
 */
public class PrintActionUtil {
	/**
	 * The widgets of a tab page in reading order: top to bottom, then left to right by their
	 * controls' positions. Widgets without a control keep their order, after the others.
	 */
	public static List getSortedWidgets(TabPage tabPage) {
		List<ActionGuiWidget> widgets = new ArrayList<>(tabPage.getActionGuiWidgets());
		widgets.sort(Comparator.comparingInt((ActionGuiWidget w) -> position(w).y).thenComparingInt(w -> position(w).x));
		return widgets;
	}

	private static Rectangle position(ActionGuiWidget widget) {
		if (widget.getWidget() instanceof Control && !widget.getWidget().isDisposed())
			return ((Control) widget.getWidget()).getBounds();
		return new Rectangle(Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0);
	}
}
