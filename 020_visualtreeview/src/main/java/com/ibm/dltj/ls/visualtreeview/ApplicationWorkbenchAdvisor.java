/*
 * Tells the Eclipse workbench how to set up its windows: each new window gets its own
 * ApplicationWorkbenchWindowAdvisor wrapping the configurer the workbench passes in, and the first
 * window opens with the perspective whose id is held in PERSPECTIVE_ID.
 */
package com.ibm.dltj.ls.visualtreeview;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor 
{
    private static final String PERSPECTIVE_ID = "com.ibm.dltj.ls.visualtreeview.VisualTreeView.perspective";  //$NON-NLS-1$

    static String getCopyright(){return "\n\n(C) Copyright Example Works 2003, 2008.\n\n";}
    
    public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) 
    {
        return new ApplicationWorkbenchWindowAdvisor(configurer);
    }

    public String getInitialWindowPerspectiveId() 
    {
        return PERSPECTIVE_ID;
    }
}
