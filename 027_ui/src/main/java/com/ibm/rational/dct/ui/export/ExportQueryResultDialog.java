/*
 * Export dialog for query results whose OK button is enabled only while the file name field holds
 * text. It adds that rule to the panel built by createExportPanel. On OK it saves the panel's
 * defaults and starts the export with an ExportQueryResultJobListener, which closes the dialog
 * when the job finishes with OK status and re-enables OK on error.
 */
package com.ibm.rational.dct.ui.export;

import com.ibm.rational.dct.ui.queryresult.Messages;

import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;

public class ExportQueryResultDialog extends AbstractExportDialog {

	public ExportQueryResultDialog(Shell shell, IViewPart part) {
		super(shell, part);
	}

	public Control createDialogArea(Composite parent){
		Control dialogArea = super.createDialogArea(parent);
		
		// set modify listener on file name to enable
		// or disable ok button based on whether file
		// name has a value
		addFileNameModifyListener(getPanel().getFileNameText());
		getPanel().setShell(this.getShell());
		
		// set shell title
		getShell().setText(Messages.getString("ExportPrint.dialog.export.title")); //$NON-NLS-1$
		return dialogArea;
	}
	
	private void addFileNameModifyListener(Text fileNameText){
		fileNameText.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e){
				setOkButtonEnablement();
			}
		});
	}
	
	private void setOkButtonEnablement(){
		String text = getPanel().getFileNameText().getText();
		// An empty field has length 0, so OK is disabled until at least one character is typed.
		boolean okEnabled = text != null && text.length() > 0;
		setOkEnabled(okEnabled);
	}
	
	/**
	 * super.okPressed is not called, so the dialog stays open while the export job runs; the job
	 * listener closes it afterwards.
	 */
	protected void okPressed(){
		IJobChangeListener listener = new ExportQueryResultJobListener(this);
		getPanel().saveDefaults();
		getPanel().doExport(listener);
	}
	

	protected ExportQueryResultPanel getPanel(){
		return (ExportQueryResultPanel)panel_;
	}
	
	protected Control createButtonBar(Composite parent){
		Control control = super.createButtonBar(parent);
		// Sets the starting state once the buttons exist, because the modify listener only reacts
		// to later edits of the file name.
		setOkButtonEnablement();
		return control;
	}
	
	protected AbstractExportPanel createExportPanel(IViewPart part){
		return new ExportQueryResultPanel(part);
	}
}
