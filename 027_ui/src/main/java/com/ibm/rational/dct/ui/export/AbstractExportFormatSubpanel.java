package com.ibm.rational.dct.ui.export;

import com.ibm.rational.report.core.ReportFormat;
import com.ibm.rational.report.ui.ExportCodePage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The settings of one export format. The subpanels of all formats lie on top of each other in a
 * form layout; only the selected format's one is visible.
 */
public abstract class AbstractExportFormatSubpanel
{
	public abstract Control createDialogArea(Composite parent);

	protected Composite createFormComposite(Composite parent, int columns)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(columns, false));
		FormData formData = new FormData();
		formData.left = new FormAttachment(0);
		formData.top = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		composite.setLayoutData(formData);
		return composite;
	}

	protected void initializeBaseLayout(GridLayout layout)
	{
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 8;
	}

	public void setVisible(boolean visible)
	{
		Composite composite = getMainComposite();
		if (composite != null)
			composite.setVisible(visible);
	}

	protected Composite getMainComposite()
	{
		return null;
	}

	/** Puts this subpanel's settings into the report format of an export. */
	public abstract void applyFormatSettings(ReportFormat reportFormat);

	public void saveDefaults()
	{}

	public void setDataCodePage(ExportCodePage codePage)
	{}
}
