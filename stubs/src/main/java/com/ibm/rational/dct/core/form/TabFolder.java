/*
 * Stand-in for the defect-tracking framework's TabFolder (dct.core.form): the pages of a tab form.
 */
package com.ibm.rational.dct.core.form;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface TabFolder extends EObject {
	EList getTabPages();
}
