/*
 * Adds a file-name row with a browse button to the export-format settings panel, and exports the
 * view's report in a background job. Two static defaults seed the next panel: saveDefaults records
 * the file name, the selected formatter's name and the active subpanel's own defaults, and
 * createDialogArea and getDefaultReportFormatter read them back. doExport reads the widget values
 * and the report on the calling thread and gives them to the job, which sets the format on the
 * report and writes it through the formatter.
 */
package com.ibm.rational.dct.ui.export;

import com.ibm.rational.common.ui.internal.GUIFactory;
import com.ibm.rational.dct.artifact.core.ProviderException;
import com.ibm.rational.dct.ui.ProblemTrackingUIPlugin;
import com.ibm.rational.dct.ui.queryresult.Messages;
import com.ibm.rational.report.core.ClientReport;
import com.ibm.rational.report.core.ReportFormat;
import com.ibm.rational.report.core.ReportFormatter;
import com.ibm.rational.report.core.ReportOutput;
import com.ibm.rational.report.core.impl.ExportDelimitedTextFormatter;

import java.io.File;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;

/**
 * Exports the query result of a view (the ClientReport the view adapts to) to a file, in the
 * chosen format, as a job.
 */
public class ExportQueryResultPanel extends AbstractExportFormatSettingsPanel
{
	/** The file name and formatter of the last export, the starting choice of the next panel. */
	private static String DefaultFileName = "";
	/**
	 * Static, so it is shared by all panels; it stays null until saveDefaults runs with a
	 * formatter selected.
	 */
	private static String DefaultFormatterName = null;

	private Text fileNameText_;
	private Shell shell_;

	public ExportQueryResultPanel(IViewPart viewPart)
	{
		super(viewPart);
	}

	@Override
	public Control createDialogArea(Composite parent)
	{
		Composite page = (Composite) super.createDialogArea(parent);
		GUIFactory.getInstance().createLabel(page, Messages.getString("ExportPrint.dialog.export.fileName.label"));
		Composite row = new Composite(page, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		row.setLayout(layout);
		row.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fileNameText_ = new Text(row, SWT.BORDER);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 250;
		fileNameText_.setLayoutData(gridData);
		fileNameText_.setText(DefaultFileName);
		Button browse = new Button(row, SWT.PUSH);
		browse.setText(Messages.getString("ExportPrint.dialog.export.browse"));
		browse.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Uses the shell given by setShell when there is one, else the shell of the text
				// field.
				FileDialog dialog = new FileDialog(shell_ != null ? shell_ : fileNameText_.getShell(), SWT.SAVE);
				dialog.setFileName(fileNameText_.getText());
				String fileName = dialog.open();
				// A cancelled file dialog returns null and leaves the field unchanged.
				if (fileName != null)
					fileNameText_.setText(fileName);
			}
		});
		return page;
	}

	public Text getFileNameText()
	{
		return fileNameText_;
	}

	public void setShell(Shell shell)
	{
		shell_ = shell;
	}

	@Override
	protected AbstractExportFormatSubpanel createNewPanelFor(ReportFormatter formatter)
	{
		// Only the delimited-text formatter has settings of its own; other formats get no
		// subpanel.
		return formatter instanceof ExportDelimitedTextFormatter ? new DelimitedTextSubpanel() : null;
	}

	/** The formatter of the last export, else the first one offered. */
	@Override
	protected ReportFormatter getDefaultReportFormatter()
	{
		ReportFormatter first = null;
		for (Iterator iter = getExportFormatters().iterator(); iter.hasNext();)
		{
			ReportFormatter formatter = (ReportFormatter) iter.next();
			// Before any export DefaultFormatterName is null, so equals fails for every formatter
			// and the first is returned; with no formatters the result is null.
			if (formatter.getName().equals(DefaultFormatterName))
				return formatter;
			if (first == null)
				first = formatter;
		}
		return first;
	}

	public void saveDefaults()
	{
		DefaultFileName = fileNameText_.getText();
		ReportFormatter formatter = getSelectedFormatter();
		if (formatter != null)
			DefaultFormatterName = formatter.getName();
		AbstractExportFormatSubpanel subpanel = getActiveSubpanel();
		if (subpanel != null)
			subpanel.saveDefaults();
	}

	/**
	 * Schedules the export job; the listener hears when it is scheduled and done. A failed export
	 * ends in an ERROR status whose code is also IStatus.ERROR; the export dialog's listener reads
	 * its severity.
	 */
	public void doExport(IJobChangeListener listener)
	{
		// Everything the job needs is read here, on the caller's thread, because the job runs on a
		// worker thread where SWT widgets may not be touched.
		final ReportFormatter formatter = getSelectedFormatter();
		final ReportFormat format = new ReportFormat();
		AbstractExportFormatSubpanel subpanel = getActiveSubpanel();
		if (subpanel != null)
			subpanel.applyFormatSettings(format);
		final ClientReport report = viewPart_ == null ? null : viewPart_.getAdapter(ClientReport.class);
		// A relative name resolves against the process's working directory.
		final File file = new File(fileNameText_.getText());
		Job job = new Job(Messages.getString("ExportPrint.dialog.export.job"))
		{
			protected IStatus run(IProgressMonitor monitor)
			{
				// With no report from the view, the job ends in an ERROR status that carries no
				// exception.
				if (report == null)
					return error(Messages.getString("ExportPrint.dialog.export.noResults"), null);
				// The format is set on the report before the formatter runs.
				report.setReportFormat(format);
				try
				{
					formatter.format(report, new ReportOutput(file));
					return Status.OK_STATUS;
				}
				catch (ProviderException e)
				{
					return error(e.getMessage(), e);
				}
			}
		};
		// The listener is added before scheduling, so it hears the scheduled event too.
		job.addJobChangeListener(listener);
		job.schedule();
	}

	private static IStatus error(String message, Throwable e)
	{
		return new Status(IStatus.ERROR, ProblemTrackingUIPlugin.PLUGIN_ID, IStatus.ERROR, message, e);
	}
}
