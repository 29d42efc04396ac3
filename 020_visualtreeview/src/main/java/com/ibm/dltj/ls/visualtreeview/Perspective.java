package com.ibm.dltj.ls.visualtreeview;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The application's perspective: the tree view on the left, the tagging editor on the right.
 */
public class Perspective implements IPerspectiveFactory {

    public void createInitialLayout(IPageLayout layout) {
        layout.setEditorAreaVisible(true);
        layout.addView(LSTreeView.ID, IPageLayout.LEFT, 0.55f, layout.getEditorArea());
    }
}
