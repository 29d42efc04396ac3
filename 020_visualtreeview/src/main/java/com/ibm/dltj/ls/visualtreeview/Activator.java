package com.ibm.dltj.ls.visualtreeview;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in: holds the document analyzer that the view, the actions and the editor share.
 */
public class Activator extends AbstractUIPlugin {

    public static final String PLUGIN_ID = "com.ibm.dltj.ls.visualtreeview";

    private static Activator plugin;

    private DocumentAnalyzer analyzer;

    public Activator() {
        plugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    public static Activator getDefault() {
        return plugin;
    }

    public synchronized DocumentAnalyzer getAnalyzer() {
        if (analyzer == null) analyzer = new DocumentAnalyzer();
        return analyzer;
    }

    /** Logs to the plug-in's log, or to java.util.logging when the plug-in is not running. */
    public static void log(Throwable e) {
        if (plugin != null && plugin.getBundle() != null) {
            plugin.getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, String.valueOf(e.getMessage()), e));
        } else {
            Logger.getLogger(Activator.class.getName()).log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /** The shell of the active workbench window, else the display's active shell. */
    public static Shell getShell() {
        if (PlatformUI.isWorkbenchRunning()) {
            IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            if (window != null) return window.getShell();
        }
        return Display.getDefault().getActiveShell();
    }
}
