/*
 * Hosts an export panel that each subclass makes for its view. The panel is built together with
 * the dialog area, and it can turn the OK button on or off through setOkEnabled.
 */
package com.ibm.rational.dct.ui.export;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;

/**
 * A dialog that exports the contents of a view through its export panel.
 */
public abstract class AbstractExportDialog extends Dialog
{
	protected AbstractExportPanel panel_;
	private final IViewPart viewPart_;

	public AbstractExportDialog(Shell shell, IViewPart viewPart)
	{
		super(shell);
		viewPart_ = viewPart;
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	public Control createDialogArea(Composite parent)
	{
		Composite area = (Composite) super.createDialogArea(parent);
		panel_ = createExportPanel(viewPart_);
		panel_.createDialogArea(area);
		return area;
	}

	protected abstract AbstractExportPanel createExportPanel(IViewPart part);

	public void setOkEnabled(boolean enabled)
	{
		// Before the button bar is made, or once the dialog is disposed, there is no usable button
		// and the call does nothing.
		Button ok = getButton(IDialogConstants.OK_ID);
		if (ok != null && !ok.isDisposed())
			ok.setEnabled(enabled);
	}
}
