/*
 * Creates a sibling in the problem-tracking query list. The editing domain, selection and
 * descriptor pass unchanged to CreateSiblingAction, which does all the work.
 */
package com.ibm.rational.dct.ui.querylist;

import com.ibm.rational.common.ui.internal.emfcommandhelper.CreateSiblingAction;

import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.jface.viewers.ISelection;

/**
 * The "New" sibling action of the problem-tracking query list.
 */
public class PTQueryListCreateSiblingAction extends CreateSiblingAction {
	public PTQueryListCreateSiblingAction(EditingDomain domain, ISelection selection, Object descriptor) {
		super(domain, selection, descriptor);
	}
}
