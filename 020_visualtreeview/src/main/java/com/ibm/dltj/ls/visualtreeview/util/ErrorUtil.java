/*
 * Static helpers that show errors in dialogs parented on the plug-in's shell. The displayError
 * method chooses the dialog by exception type. The displayAsyncError overloads wrap the work in a
 * Runnable and queue it with Display.asyncExec, so they can be called from any thread and return
 * before the dialog appears on the UI thread.
 */
package com.ibm.dltj.ls.visualtreeview.util;

import com.ibm.dltj.ls.visualtreeview.Activator;
import com.ibm.dltj.ls.visualtreeview.Messages;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class ErrorUtil
{
    public static String getCopyright() {
        return "\n\n(C) Copyright IBM Corp. 2003, 2008.\n\n";
    }

    /**
     * The private constructor keeps this class from being instantiated.
     */
    private ErrorUtil() {
        super();
    }

    /**
     * Display an error.
     * <p>
     * CoreExceptions are displayed with their status in an ErrorDialog. All other errors are supplied to MessageDialog.openError.
     *  
     * @param error the error to display
     */
    public static void displayError(final Throwable error) {
        if (error instanceof CoreException) {
            final CoreException ex = (CoreException) error;

            // The null message makes ErrorDialog use the status's own message, with the status
            // details shown below it.
            ErrorDialog.openError(Activator.getShell(), Messages.title_error, null, ex.getStatus());
        } else {
            // Other throwables have their localized message formatted into the error_internal
            // pattern.
            final String msg = MessageFormat.format(Messages.error_internal, error.getLocalizedMessage());
            MessageDialog.openError(Activator.getShell(), Messages.title_error, msg);
        }
    }

    public static void displayAsyncError(final Throwable error) {
        // The asyncExec call queues the runnable on the default display's UI thread and does not
        // wait for it.
        Display.getDefault().asyncExec(new DisplayError(error));
    }

    public static void displayAsyncError(final String title, final String error) {
        Display.getDefault().asyncExec(new DisplayErrorMsg(title, error));
    }

    /**
     * Holds the throwable until the UI thread runs displayError with it.
     */
    private static class DisplayError implements Runnable {
        private final Throwable _error;

        DisplayError(final Throwable error) {
            _error = error;
        }

        @Override
        public void run() {
            displayError(_error);
        }
    }

    private static class DisplayErrorMsg implements Runnable
    {
        private final String _error;
        private final String _title;

        DisplayErrorMsg(final String title, final String error) {
            _title = title;
            _error = error;
        }

        @Override
        public void run() {
            // The title and text are shown as given, with no formatting.
            MessageDialog.openError(Activator.getShell(), _title, _error);
        }

    }
}
