/*
 * Stand-in for the common UI's GUIFactory (common.ui.internal): makes the plain SWT controls the dialogs
 * are built of.
 */
package com.ibm.rational.common.ui.internal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class GUIFactory {
	private static final GUIFactory instance = new GUIFactory();

	public static GUIFactory getInstance() {
		return instance;
	}

	/** A composite filling its cell, laid out in a grid of that many columns. */
	public Composite createComposite(Composite parent, int columns) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(columns, false));
		if (parent.getLayout() instanceof GridLayout)
			composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		return composite;
	}

	public Label createLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(text);
		return label;
	}
}
