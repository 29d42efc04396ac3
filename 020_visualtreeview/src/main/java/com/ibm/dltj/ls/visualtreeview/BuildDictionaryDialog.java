/*
 * Workbench action that asks the user for an XML configuration file and builds a dictionary from
 * it with LSDictionaryBuilder. The workbench calls init before run, and init stores the window
 * whose shell parents every dialog shown here. The build runs inside the progress service's
 * busyCursorWhile through the nested DictionaryBuilder runnable. Any exception it hits is wrapped
 * in an InvocationTargetException, which run unwraps to show the cause's message in an error
 * dialog. A normal return leads to an information dialog instead.
 */
package com.ibm.dltj.ls.visualtreeview;

import com.ibm.dltj.ls.dictbuilder.LSDictionaryBuilder;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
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

public class BuildDictionaryDialog implements IWorkbenchWindowActionDelegate 
{
    private IWorkbenchWindow window;

    static String getCopyright(){return "\n\n(C) Copyright Example Works 2003, 2008.\n\n";}
    
    public void dispose() 
    {
    }

    public void init(IWorkbenchWindow wWindow) 
    {
        this.window = wWindow;
    }

    public void run(IAction action) 
    {
        FileDialog dlg = new FileDialog(window.getShell(), SWT.OPEN);
        dlg.setText(Messages.text_openconfig);
        dlg.setFilterExtensions(new String[] { "*.xml" });
        String path = dlg.open();
        // A null path means the user cancelled the file dialog, so nothing is built.
        if (path == null) return;

        try 
        {
            // Build the dictionary while showing a busy cursor
            IProgressService ps = PlatformUI.getWorkbench().getProgressService();
            ps.busyCursorWhile(new DictionaryBuilder(path));
            MessageDialog.openInformation(window.getShell(), Messages.title_dictbuilder, Messages.msg_dictcomplete);
        } 
        catch (InvocationTargetException e) 
        {
            Throwable cause = e.getCause();
            // The cause is the exception thrown inside DictionaryBuilder.run; its message fills
            // the placeholder of msg_dicterror.
            MessageDialog.openError(window.getShell(), Messages.title_dictbuilder, MessageFormat.format(Messages.msg_dicterror, cause.getMessage()));
        } 
        catch (InterruptedException e) 
        {
            MessageDialog.openError(window.getShell(), Messages.title_dictbuilder, MessageFormat.format(Messages.msg_dicterror, e.getMessage()));
        }

    }

    public void selectionChanged(IAction action, ISelection selection) 
    {
    }

    private static class DictionaryBuilder implements IRunnableWithProgress 
    {
        private final String _path;

        DictionaryBuilder(final String path) 
        {
            super();
            _path = path;
        }

        /**
         * Reports an unknown amount of work because the builder reports no steps; the finally
         * block ends the task whether the build succeeds or fails.
         */
        public void run(IProgressMonitor monitor) throws InvocationTargetException 
        {

            monitor.beginTask(Messages.job_dictbuild, IProgressMonitor.UNKNOWN);
            try 
            {
                // Going through File and URI turns a plain file-system path into a file: URL, with
                // characters such as spaces escaped.
                URL configFile = new File(_path).toURI().toURL();
                LSDictionaryBuilder dictBuilder = new LSDictionaryBuilder();
                dictBuilder.build(configFile);
            } 
            catch (Exception e) 
            {
                throw new InvocationTargetException(e);
            } 
            finally 
            {
                monitor.done();
            }
            
        }
    }

}
