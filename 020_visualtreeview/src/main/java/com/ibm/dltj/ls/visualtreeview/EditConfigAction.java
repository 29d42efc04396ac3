/*
 * Lets the user pick or name an XML tagger configuration and hands it to EditConfigDialog, telling
 * the dialog whether the file is new; failures are logged and shown in an error dialog.
 */
package com.ibm.dltj.ls.visualtreeview;

import java.io.File;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Workbench action that asks for a tagger configuration (*.xml) and opens EditConfigDialog on it;
 * a file that does not exist yet is created.
 */
public class EditConfigAction implements IWorkbenchWindowActionDelegate {
    private IWorkbenchWindow window;

    public void init(IWorkbenchWindow window) {
        this.window = window;
    }

    public void run(IAction action) {
        // A SAVE dialog lets the user type a file name that does not exist yet; open returns null
        // on cancel.
        FileDialog fd = new FileDialog(window.getShell(), SWT.SAVE);
        fd.setText(Messages.text_opensemantic);
        fd.setFilterExtensions(new String[] { "*.xml" }); //$NON-NLS-1$
        String path = fd.open();
        if (path == null) return;
        try {
            File file = new File(path);
            // The third argument is true when the file does not exist yet.
            new EditConfigDialog(window.getShell(), file.toURI().toURL(), !file.exists()).open();
        } catch (Exception e) {
            Activator.log(e);
            MessageDialog.openError(window.getShell(), Messages.title_error, String.valueOf(e.getMessage()));
        }
    }

    public void selectionChanged(IAction action, ISelection selection) {
    }

    public void dispose() {
    }
}
