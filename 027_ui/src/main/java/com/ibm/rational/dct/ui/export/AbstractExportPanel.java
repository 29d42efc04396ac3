package com.ibm.rational.dct.ui.export;

import com.ibm.rational.report.core.ReportFormatter;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IViewPart;

/**
 * The body of an export dialog, working on the view whose contents it exports.
 */
public abstract class AbstractExportPanel
{
	protected IViewPart viewPart_;

	public AbstractExportPanel()
	{}

	public AbstractExportPanel(IViewPart viewPart)
	{
		viewPart_ = viewPart;
	}

	public abstract Control createDialogArea(Composite parent);

	protected void initializeBaseLayout(GridLayout layout)
	{
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		layout.horizontalSpacing = 8;
		layout.verticalSpacing = 8;
	}

	/**
	 * The settings subpanel of a formatter, or null for a formatter without settings.
	 */
	protected AbstractExportFormatSubpanel createNewPanelFor(ReportFormatter formatter)
	{
		return null;
	}
}
