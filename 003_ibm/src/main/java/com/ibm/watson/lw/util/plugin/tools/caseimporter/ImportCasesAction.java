/*
 * Context-menu action for a workspace folder. selectionChanged records the selected folder and
 * setActivePart records the shell. run opens the import dialog and, on OK, schedules a
 * CaseImporterJob with the dialog's choices.
 */
package com.ibm.watson.lw.util.plugin.tools.caseimporter;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class ImportCasesAction implements IObjectActionDelegate {

	private IFolder folder;
	private Shell shell;

	public void run(IAction action) {
		ImportCasesDialog dialog = new ImportCasesDialog(shell, folder);
		if (dialog.open() == Dialog.OK) {
			Job job = new CaseImporterJob(
					dialog.getSrcDir(), 
					dialog.getDestDir(), 
					dialog.isImportXmi(),
					dialog.isOverwrite(),
					dialog.getViewName());
			// A user job shows its progress to the user.
			job.setUser(true);
			job.schedule();
		}
	}

	public void selectionChanged(IAction action, ISelection sel) {
		// Assumes the selection is a structured selection whose first element is a folder.
		folder = (IFolder)((StructuredSelection)sel).getFirstElement();
	}

	public void setActivePart(IAction action, IWorkbenchPart part) {
		shell = part.getSite().getWorkbenchWindow().getShell();
	}
}
