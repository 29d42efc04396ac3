/*
 * start blocks in the workbench loop until the workbench closes and always disposes the display
 * afterwards; stop asks a running workbench to close from any thread.
 */
package com.ibm.dltj.ls.visualtreeview;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * The RCP application: runs the workbench with ApplicationWorkbenchAdvisor.
 */
public class Application implements IApplication {

    public Object start(IApplicationContext context) throws Exception {
        Display display = PlatformUI.createDisplay();
        try {
            int code = PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor());
            // A restart request maps to EXIT_RESTART; any other return code ends the application.
            return code == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
        } finally {
            display.dispose();
        }
    }

    public void stop() {
        if (!PlatformUI.isWorkbenchRunning()) return;
        final IWorkbench workbench = PlatformUI.getWorkbench();
        final Display display = workbench.getDisplay();
        // The close runs on the display thread; the display may be disposed by then, hence the
        // check.
        display.syncExec(() -> {
            if (!display.isDisposed()) workbench.close();
        });
    }
}
