/*
 * Lets the user pick an XML file and loads it into the plug-in's shared analyzer while the
 * workbench shows a busy cursor. The run method opens a file dialog and returns early if the user
 * cancels. Otherwise it hands the path to a LoadDictionary runnable, which turns the path into a
 * file URL and calls the analyzer's load method. Failures from that runnable come back wrapped in
 * InvocationTargetException and are shown in an error dialog. The init method must run before run,
 * because run uses the stored window's shell.
 */
package com.ibm.dltj.ls.visualtreeview;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.text.MessageFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

public class OpenFileDialog implements IWorkbenchWindowActionDelegate
{
    private IWorkbenchWindow window;

    static String getCopyright() {
		return "\n\n(C) Copyright IBM Corp. 2003, 2008.\n\n";
	}

	public OpenFileDialog() {
        super();
    }

    @Override
    public void dispose() {
        // Noop
    }

    @Override
    public void init(final IWorkbenchWindow wWindow) {
        this.window = wWindow;
    }

    @Override
    public void run(final IAction action)
    {
        // The SWT.OPEN style gives an open-file dialog rather than a save dialog.
        final FileDialog fd = new FileDialog(window.getShell(), SWT.OPEN);

        fd.setText(Messages.text_opensemantic);
        fd.setFilterExtensions(new String [] {"*.xml"});

        // The open call blocks until the user closes the dialog and returns null on cancel.
        final String path = fd.open();
        if (path == null) {
            return;
        }

        try {
            final IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
            // The busyCursorWhile call runs the loader and passes its wrapped exception through,
            // so the catch below unwraps the cause to show the real message.
            progressService.busyCursorWhile(new LoadDictionary(path));
        } catch (final InvocationTargetException e) {
            final Throwable cause = e.getCause();
            MessageDialog.openError(window.getShell(), Messages.title_error, MessageFormat.format(Messages.msg_dicterror, cause.getMessage()));
        }
        catch (final InterruptedException e) {
            // The progress service throws this when the operation is cancelled or interrupted.
            MessageDialog.openError(window.getShell(), Messages.title_error, MessageFormat.format(Messages.msg_dicterror, e.getMessage()));
        }
    }

    @Override
    public void selectionChanged(final IAction action, final ISelection selection) {
        // Noop
    }

    private static class LoadDictionary implements IRunnableWithProgress {
        private final String _path;

        LoadDictionary(final String path) {
            _path = path;
        }

        @Override
        public void run(final IProgressMonitor monitor) throws InvocationTargetException
        {
            // UNKNOWN gives an indeterminate progress display, because the load reports no work
            // units.
            monitor.beginTask(Messages.job_loadbuild, IProgressMonitor.UNKNOWN);
            try {
                // The path goes from File to URI to URL to form a file: URL; only the checked
                // MalformedURLException is wrapped for the caller.
                Activator.getDefault().getAnalyzer().load(new File(_path).toURI().toURL());
            }
            catch (final MalformedURLException e) {
                throw new InvocationTargetException(e);
            }
            finally {
                // Runs in finally so the monitor is ended even when loading fails.
                monitor.done();
            }
        }
    }
}
