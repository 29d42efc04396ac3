/*
 * Saves the semantic dictionary held by the plug-in's shared analyzer and reports the result in a
 * dialog. The init method stores the window whose shell is the dialog parent, so it must run
 * before run.
 */
package com.ibm.dltj.ls.visualtreeview;

import java.io.IOException;
import java.text.MessageFormat;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class SaveDictionaryAction implements IWorkbenchWindowActionDelegate
{
    private IWorkbenchWindow window;

    public SaveDictionaryAction() {
        super();
    }

    /**
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
     */
    @Override
    public void dispose() {
        // Noop
    }

    /**
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
     */
    @Override
    public void init(final IWorkbenchWindow window) {
        this.window = window;
    }

    /**
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    @Override
    public void run(final IAction action)
    {
        try {
            // The success message appears only if save returns normally; an IOException skips
            // straight to the error dialog.
            Activator.getDefault().getAnalyzer().getSemanticDictionary().save();
            MessageDialog.openInformation(window.getShell(), "Save dictionary", "Dictionary was successfully saved");
        }
        catch (final IOException e) {
            // The exception message fills the {0} slot, so a message of "disk full" is shown as
            // "Error: disk full".
            MessageDialog.openError(window.getShell(), "Save dictionary", MessageFormat.format("Error: {0}", e.getMessage()));
        }
    }

    /**
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    @Override
    public void selectionChanged(final IAction action, final ISelection selection) {
        // Noop
    }
}
