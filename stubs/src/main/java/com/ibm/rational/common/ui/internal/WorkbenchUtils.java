/*
 * Stand-in for the common UI's WorkbenchUtils (common.ui.internal): the shell and workbench window to
 * open dialogs on; without a running workbench, the display's active shell and no window.
 */
package com.ibm.rational.common.ui.internal;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class WorkbenchUtils {
	public static Shell getDefaultShell() {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		return window != null ? window.getShell() : Display.getDefault().getActiveShell();
	}

	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		return PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getActiveWorkbenchWindow() : null;
	}
}
