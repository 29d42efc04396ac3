/*
 * Stand-in for the defect-tracking framework's TabPage (dct.core.form): one page of a tab form, with
 * its notebook page (the caption) and the GUI widgets of its fields.
 */
package com.ibm.rational.dct.core.form;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

public interface TabPage extends EObject {
	NotebookPage getNotebookPage();

	void setNotebookPage(NotebookPage notebookPage);

	/** The ActionGuiWidgets on this page, in the order they were added. */
	List getActionGuiWidgets();
}
