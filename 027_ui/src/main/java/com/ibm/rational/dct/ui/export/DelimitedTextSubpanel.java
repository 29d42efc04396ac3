/*
 * Settings subpanel for delimited-text export: a code-page combo and a delimiter combo in a
 * two-column grid, hidden until the owning panel shows it. The initial code page is the one
 * ReportUIPlugin returns for "UTF-8". The initial delimiter comes from a static field that starts
 * as a tab. applyFormatSettings copies both choices into a ReportFormat, then stores the chosen
 * delimiter in that static field, so subpanels of this class made later start with the last
 * delimiter applied. setDataCodePage passes a code page to the code-page provider and refreshes
 * that combo.
 */
package com.ibm.rational.dct.ui.export;

import com.ibm.rational.common.ui.internal.GUIFactory;
import com.ibm.rational.dct.ui.queryresult.Messages;
import com.ibm.rational.report.core.ReportFormat;
import com.ibm.rational.report.core.impl.ExportDelimiter;
import com.ibm.rational.report.ui.ExportCodePage;
import com.ibm.rational.report.ui.ReportUIPlugin;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class DelimitedTextSubpanel extends AbstractExportFormatSubpanel
{
	private ComboViewer delimiterViewer_;
	private Composite delimiterComposite_;
	private ComboViewer codePageViewer_;
	
	/**
	 * Preferred width of the delimiter combo, in pixels.
	 */
	protected static int DefaultWidth = 100;
	/**
	 * Static, so it is shared by every instance. saveDefaults overwrites it, and the new value
	 * becomes the starting delimiter for subpanels created after that.
	 */
	private static String DefaultDelimiterString = "\t";
	
	@Override
	public Control createDialogArea(Composite parent)
	{
		 delimiterComposite_ = createFormComposite(parent, 2);
		 // Starts hidden; the owning settings panel shows it when its formatter is chosen.
		 delimiterComposite_.setVisible(false);
		 initializeBaseLayout((GridLayout) delimiterComposite_.getLayout());
		 // The code-page row is created first, so it sits above the delimiter row in the grid.
		 createCodePageViewer(delimiterComposite_);
		 createDelimiterViewer(delimiterComposite_);
		 return delimiterComposite_;
	}
	
	protected void createDelimiterViewer(Composite composite)
	{
		GUIFactory.getInstance().createLabel(composite, getDelimiterLabel());
		delimiterViewer_ = new ComboViewer(composite);
		GridData gridData = new GridData();
		gridData.horizontalSpan = 1;
		gridData.horizontalAlignment = GridData.BEGINNING;
		gridData.widthHint = DefaultWidth;
		delimiterViewer_.getCombo().setLayoutData(gridData);
		
		IContentProvider contentProvider = getDelimiterContentProvider();
		delimiterViewer_.setContentProvider(contentProvider);
		// The provider also gives the delimiters' display strings.
		delimiterViewer_.setLabelProvider((ILabelProvider) contentProvider);
		// The provider is passed as the input as well; JFace hands the input back to the
		// provider's getElements.
		delimiterViewer_.setInput(contentProvider);
		
		// The selection is made only after the provider is set, because setSelectedDelimiter reads
		// the delimiters from the viewer's content provider.
		setInitialSelectionForDelimiterViewer();
	}
	
	protected void createCodePageViewer(Composite composite)
	{
		GUIFactory.getInstance().createLabel(composite, getCodePageLabel());
		codePageViewer_ = new ComboViewer(composite);
		GridData gridData = new GridData();
		gridData.horizontalSpan = 1;
		gridData.horizontalAlignment = GridData.BEGINNING;
		codePageViewer_.getCombo().setLayoutData(gridData);

		ExportCodePageContentProvider contentProvider = getCodePageContentProvider();
		codePageViewer_.setContentProvider(contentProvider);
		codePageViewer_.setLabelProvider(contentProvider);
		codePageViewer_.setInput(contentProvider);

		setInitialSelectionForCodePageViewer();
	}

	/**
	 * The combo is selected with whatever findCodePage returns for "UTF-8", whatever the data's
	 * code page is.
	 */
	protected void setInitialSelectionForCodePageViewer()
	{
		ExportCodePage codePage = getDefaultCodePage();
		codePageViewer_.setSelection(new StructuredSelection(codePage));
	}
	
	protected ExportCodePage findCodePage(String targetCodePage)
	{
		return ReportUIPlugin.getDefault().getCodePage(targetCodePage);
	}

	protected IContentProvider getDelimiterContentProvider()
	{
		return new ExportDelimiterContentProvider();
	}
	
	protected ExportCodePageContentProvider getCodePageContentProvider()
	{
		return new ExportCodePageContentProvider();
	}

	protected String getDelimiterLabel()
	{
		return Messages.getString("ExportPrint.dialog.export.delimiter.label"); 
	}
	
	protected String getCodePageLabel()
	{
		return Messages.getString("ExportPrint.dialog.export.codePage.label"); 
	}
	
	protected void setInitialSelectionForDelimiterViewer()
	{
		setSelectedDelimiter(getDefaultDelimiterString());
	}
	
	protected String getDefaultDelimiterString()
	{
		return DefaultDelimiterString;
	}
	
	/**
	 * Needs a selected delimiter. With an empty selection, getFirstElement returns null and the
	 * getDelimiterString call fails.
	 */
	public String getSelectedDelimiterString()
	{
		IStructuredSelection selection = (IStructuredSelection) delimiterViewer_.getSelection();
		ExportDelimiter delimiter = (ExportDelimiter) selection.getFirstElement();
		return delimiter.getDelimiterString();
	}

	/**
	 * Has the same precondition as the delimiter: a code page must be selected.
	 */
	public String getSelectedCodePage()
	{
		IStructuredSelection selection = (IStructuredSelection) codePageViewer_.getSelection();
		ExportCodePage codePage = (ExportCodePage) selection.getFirstElement();
		return codePage.getCodePageString();
	}

	@Override
	protected Composite getMainComposite()
	{
		return delimiterComposite_;
	}

	@Override
	public void applyFormatSettings(ReportFormat reportFormat)
	{
		reportFormat.setColumnSeparator(getSelectedDelimiterString());
		reportFormat.setCodePage(getSelectedCodePage());
		// Only the delimiter is remembered; each new subpanel still starts at the UTF-8 code page.
		saveDefaults();
	}

	/**
	 * Scans the provider's delimiters for the first one whose string equals the argument, for
	 * example the entry whose string is a tab for "\t". The loop ends at the first match.
	 */
	public void setSelectedDelimiter(String delimiter)
	{
		IStructuredContentProvider contentProvider = (IStructuredContentProvider) delimiterViewer_.getContentProvider();
		Object[] delimiters = contentProvider.getElements(null);
		ExportDelimiter selectedDelim = null;
		for (int i=0; i < delimiters.length && selectedDelim == null; i++)
		{
			ExportDelimiter curDelim = (ExportDelimiter) delimiters[i];
			if (curDelim.getDelimiterString().equals(delimiter))
				selectedDelim = curDelim;
		}
		delimiterViewer_.setSelection(new StructuredSelection(selectedDelim));
	}

	protected ExportCodePage getDefaultCodePage()
	{
		return findCodePage("UTF-8");
	}

	@Override
	public void saveDefaults()
	{
		setDefaultDelimiterString(getSelectedDelimiterString());
	}
	
	protected void setDefaultDelimiterString(String delimiterString)
	{
		// Writes the shared static field, so it changes the default for all later instances, not
		// only this one.
		DefaultDelimiterString = delimiterString;
	}

	/**
	 * refresh makes the combo read its elements and labels again after the provider's data code
	 * page has changed.
	 */
	@Override
	public void setDataCodePage(ExportCodePage codePage)
	{
		ExportCodePageContentProvider contentProvider = (ExportCodePageContentProvider) codePageViewer_.getContentProvider();
		contentProvider.setDataCodePage(codePage);
		codePageViewer_.refresh();
	}
}
