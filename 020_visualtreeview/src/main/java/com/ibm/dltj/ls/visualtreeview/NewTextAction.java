/*
 * Opens an empty tagging editor in the active page of the window that init stored; a failure to
 * open is only logged.
 */
package com.ibm.dltj.ls.visualtreeview;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;

/**
 * Workbench action that opens a new LSDocumentEditor to type and tag a text.
 */
public class NewTextAction implements IWorkbenchWindowActionDelegate {
    private IWorkbenchWindow window;

    public void init(IWorkbenchWindow window) {
        this.window = window;
    }

    public void run(IAction action) {
        try {
            // TextInput does not override equals, so each run's fresh input matches no open editor
            // and a new editor opens each time.
            window.getActivePage().openEditor(new LSDocumentEditor.TextInput(""), LSDocumentEditor.ID);
        } catch (PartInitException e) {
            Activator.log(e);
        }
    }

    public void selectionChanged(IAction action, ISelection selection) {
    }

    public void dispose() {
    }
}
