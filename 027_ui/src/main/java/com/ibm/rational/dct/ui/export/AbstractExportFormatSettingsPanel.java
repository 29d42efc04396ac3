/*
 * Builds the export tab's format choice: a combo that lists report formatters and one settings
 * subpanel per formatter, with only the chosen formatter's subpanel shown. createDialogArea lays
 * out a two-column grid with the label and combo, then a full-width composite. Subpanels are made
 * in that composite for the formatters the plugin reports, and are kept in formatViewPanels_ keyed
 * by formatter. Choosing an entry in the combo looks up that map and makes the matching subpanel
 * the only visible one. Subclasses supply the default formatter, which is selected last. Code-page
 * changes go to every subpanel in the map.
 */
package com.ibm.rational.dct.ui.export;

import com.ibm.rational.common.ui.internal.GUIFactory;
import com.ibm.rational.dct.ui.queryresult.Messages;
import com.ibm.rational.report.core.ReportFormatter;
import com.ibm.rational.report.core.provider.ReportEditPlugin;
import com.ibm.rational.report.core.provider.ReportItemProviderAdapterFactory;
import com.ibm.rational.report.ui.ExportCodePage;
import com.ibm.rational.report.ui.ReportUIPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.ItemProvider;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryContentProvider;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IViewPart;

public abstract class AbstractExportFormatSettingsPanel extends AbstractExportPanel
{
	/**
	 * Maps each ReportFormatter to its subpanel. It stays null until initializeFormatViewPanels
	 * runs, and formatters that got no subpanel have no entry.
	 */
	protected HashMap formatViewPanels_;
	/**
	 * Combo of formatters; its selection decides the visible subpanel and what
	 * getSelectedFormatter returns.
	 */
	protected ComboViewer reportFormatterViewer_;
	
	 public AbstractExportFormatSettingsPanel()
	 {}

	 public AbstractExportFormatSettingsPanel(IViewPart viewPart)
	 {
		 super(viewPart);
	 }
	 
	 /**
	  * Fills the map if needed, then calls createDialogArea with parent on every subpanel the map
	  * holds.
	  */
	 protected void createDynamicSubPanels(Composite parent)
	 {
		 initializeFormatViewPanels(parent);
		 
		 Iterator iter = formatViewPanels_.values().iterator();
		 while (iter.hasNext())
		 {
			 AbstractExportFormatSubpanel subpanel = (AbstractExportFormatSubpanel) iter.next();
			 subpanel.createDialogArea(parent);
		 }
	 }
	 
	 protected void initializeFormatViewPanels(Composite parent)
	 {
		 // The guard means the map is built at most once per panel; later calls keep the existing
		 // subpanels.
		 if (formatViewPanels_ != null)
			 return;
		 formatViewPanels_ = new HashMap();
		 
		 Iterator iter = ReportUIPlugin.getDefault().getFormatters().iterator();
		 ReportFormatter formatter = null;
		 while (iter.hasNext())
		 {
			 formatter = (ReportFormatter) iter.next();
			 AbstractExportFormatSubpanel subpanel = createPanelForFormatter(formatter, parent);
			 // A null subpanel means the formatter is left out of the map, so choosing it in the
			 // combo leaves the current subpanel as it is.
			 if (subpanel != null)
				 formatViewPanels_.put(formatter, subpanel);
		 }
	 }
	 
	 /**
	  * Returns null when createNewPanelFor offers no subpanel for the formatter; otherwise the
	  * subpanel's area is built in parent before it is returned.
	  */
	 protected AbstractExportFormatSubpanel createPanelForFormatter(ReportFormatter formatter, Composite parent)
	 {
		 AbstractExportFormatSubpanel subpanel = createNewPanelFor(formatter);
		 if (subpanel == null)
			 return null;
		 subpanel.createDialogArea(parent);
		 return subpanel;
	 }
	 
	 protected void createDynamicComposite(Composite parent)
	 {
		 Composite comp = new Composite(parent, SWT.NONE);
		 // Zero margins let the subpanels use the whole area. Only one of them is visible at a
		 // time, via setVisible.
		 FormLayout frmLayout = new FormLayout();
		 frmLayout.marginHeight = 0;
		 frmLayout.marginWidth = 0;
		 comp.setLayout(frmLayout);
		 GridData gridData = createGridDataForDynamicComposite();
		 comp.setLayoutData(gridData);
		 createDynamicSubPanels(comp);
	 }
	 
	 /**
	  * A span of 2 gives the composite a full row of the two-column grid, below the label and
	  * combo.
	  */
	 protected GridData createGridDataForDynamicComposite()
	 {
		 GridData gridData = new GridData();
		 gridData.horizontalSpan = 2;
		 return gridData;
	 }
	 
	 /**
	  * The label and combo take one column each; widthHint 300 sets the combo's preferred width,
	  * and FILL lets it stretch across its column.
	  */
	 protected void createReportFormatterViewer(Composite parent)
	 {
		 GridData gridData = new GridData();
		 Label outputTypeLabel = new Label(parent, SWT.NULL);
		 outputTypeLabel.setText(Messages.getString("ExportPrint.dialog.exportType.label"));
		 gridData.horizontalSpan = 1;
		 outputTypeLabel.setLayoutData(gridData);		 

		 reportFormatterViewer_ = new ComboViewer(parent);
		 gridData = new GridData();
		 gridData.horizontalSpan = 1;
		 gridData.horizontalAlignment = GridData.FILL;
		 gridData.widthHint = 300;
		 reportFormatterViewer_.getCombo().setLayoutData(gridData);
		 setContentAndLabelProviders(reportFormatterViewer_);
		 reportFormatterViewer_.setInput(getViewerInput());
		 // ViewerSorter orders the formatters by their label text rather than by the plugin's
		 // order.
		 reportFormatterViewer_.setSorter(new ViewerSorter());
		 
		 addReportFormatterSelectionChangeListener(reportFormatterViewer_);
	 }
	 
	 /**
	  * Wraps the formatters as children of an EMF ItemProvider, so the adapter-factory content
	  * provider lists them as the combo's entries; the text and image only label that root.
	  */
	 protected ItemProvider getViewerInput()
	 {
		 return new ItemProvider("Dummy",
				 ReportEditPlugin.INSTANCE.getImage("full/obj16/ReportFormatter"), getExportFormatters()); 
	 }
	 
	 protected void addReportFormatterSelectionChangeListener(ComboViewer comboViewer)
	 {
		 comboViewer.addSelectionChangedListener(new ISelectionChangedListener()
		 {
			 public void selectionChanged(SelectionChangedEvent event)
			 {
				 IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				 ReportFormatter formatter = (ReportFormatter) selection.getFirstElement();
				 AbstractExportFormatSubpanel subpanel = getFormatSettingsPanel(formatter); 
				 // A formatter with no subpanel is ignored here, so the subpanel shown before
				 // stays visible.
				 if (subpanel != null)
					 subpanelSelected(subpanel);
			 }
		 });
	 }
	 
	 protected void subpanelSelected(AbstractExportFormatSubpanel subpanel)
	 {
		 setVisible(subpanel);
	 }

	 /**
	  * Returns null when the formatter is null or has no entry in the map.
	  */
	 protected AbstractExportFormatSubpanel getFormatSettingsPanel(ReportFormatter reportFormatter)
	 {
		 return (AbstractExportFormatSubpanel) formatViewPanels_.get(reportFormatter);
	 }

	 /**
	  * Compares by identity: the subpanel passed in is shown and every other one is hidden; one
	  * not in the map hides them all.
	  */
	 protected void setVisible(AbstractExportFormatSubpanel subpanel)
	 {
		 Iterator iter = formatViewPanels_.values().iterator();
		 while (iter.hasNext())
		 {
			 AbstractExportFormatSubpanel curSubpanel = (AbstractExportFormatSubpanel) iter.next();
			 if (curSubpanel == subpanel)
				 curSubpanel.setVisible(true);
			 else
				 curSubpanel.setVisible(false);
		 }
	 }
	 
	 protected Collection getExportFormatters()
	 {
		 return ReportUIPlugin.getDefault().getFormatters();
	 }

	/**
	 * Order matters: the combo and subpanels must exist before the initial selection is set.
	 * JFace's setSelection fires the listener, which looks the subpanel up in the map.
	 */
	@Override
	public Control createDialogArea(Composite parent)
	{
		 Composite tabFolderPage = GUIFactory.getInstance().createComposite(parent, 2);
		 initializeBaseLayout((GridLayout) tabFolderPage.getLayout());
		 createReportFormatterViewer(tabFolderPage);

		 createDynamicComposite(tabFolderPage);
		 setInitialSelectionForReportFormatterViewer();
		 return tabFolderPage;
	}

	protected void setInitialSelectionForReportFormatterViewer()
	{
		StructuredSelection selection = new StructuredSelection(getDefaultReportFormatter());
		reportFormatterViewer_.setSelection(selection);
	}
	
	/**
	 * Must return one of the formatters in the combo for the initial selection to show its
	 * subpanel.
	 */
	protected abstract ReportFormatter getDefaultReportFormatter();

	/**
	 * May return null if nothing is selected or if the selected formatter has no subpanel.
	 */
	protected AbstractExportFormatSubpanel getActiveSubpanel() 
	{
		return getFormatSettingsPanel(getSelectedFormatter());
	}
	
	/**
	 * An empty selection makes getFirstElement return null, so null is returned in that case too.
	 */
	public ReportFormatter getSelectedFormatter()
	{
		IStructuredSelection selection = (IStructuredSelection) reportFormatterViewer_.getSelection();
		if (selection != null)
			return (ReportFormatter) selection.getFirstElement();
		else
			return null;
	}
	
	public ComboViewer getReportFormatterViewer()
	{
		return reportFormatterViewer_;
	}

	/**
	 * Needs createDialogArea to have run first, since the map is null until then; hidden subpanels
	 * get the code page as well.
	 */
	public void setDataCodePage(ExportCodePage codePage)
	{
		 Iterator iter = formatViewPanels_.values().iterator();
		 while (iter.hasNext())
		 {
			 AbstractExportFormatSubpanel curSubpanel = (AbstractExportFormatSubpanel) iter.next();
			 curSubpanel.setDataCodePage(codePage);			 
		 }
	}

	/**
	 * A single ReportItemProviderAdapterFactory, composed, supplies both the children and the
	 * labels, so the formatter names come from the report model's item providers.
	 */
	protected void setContentAndLabelProviders(StructuredViewer viewer)
	{
		List adapterFactory = new ArrayList();
		adapterFactory.add(new ReportItemProviderAdapterFactory());
		ComposedAdapterFactory adapterFactoryContent = new ComposedAdapterFactory(adapterFactory);
		viewer.setLabelProvider(new AdapterFactoryLabelProvider(adapterFactoryContent));
		viewer.setContentProvider(new AdapterFactoryContentProvider(adapterFactoryContent));
	}		
}
