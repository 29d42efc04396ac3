package com.ibm.rational.dct.ui.export;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

/**
 *  job listener for export query result job to close export window
 *  after successful completion
 */
public class ExportQueryResultJobListener implements IJobChangeListener {

	private Window window_;
	
	public ExportQueryResultJobListener(Window window_) {
		super();
		this.window_ = window_;
	}

	public void aboutToRun(IJobChangeEvent event) {
		
	}

	private AbstractExportDialog getExportDialog(){
		// The window given to the constructor must be an AbstractExportDialog, or this throws
		// ClassCastException.
		return (AbstractExportDialog)window_;
	}
	
	public void awake(IJobChangeEvent event) {
		
	}

	/**
	 * Job callbacks may come from a non-UI thread, so window changes go through asyncExec.
	 */
	public void done(IJobChangeEvent event) {
		IStatus status = event.getResult();
		// ERROR re-enables OK so the user can retry. Other severities leave OK disabled and the dialog
		// open.
		switch (status.getSeverity()) {
		case IStatus.OK:
			Display.getDefault().asyncExec(new Runnable(){
				public void run(){
					ExportQueryResultJobListener.this.window_.close();;
				}});
			break;
		case IStatus.ERROR:
			setOkButtonEnabled(true);
			break;
		default:
			break;
		}		
	}

	public void running(IJobChangeEvent event) {
		
	}

	public void scheduled(IJobChangeEvent event) {
		// OK stays disabled while the job is pending, so a second export cannot start.
		setOkButtonEnabled(false);
	}

	public void sleeping(IJobChangeEvent event) {
		
	}
	
	private void setOkButtonEnabled(final boolean enabled){
		Display.getDefault().asyncExec(new Runnable(){
				public void run(){
					getExportDialog().setOkEnabled(enabled);
				}
			});
	}
}
