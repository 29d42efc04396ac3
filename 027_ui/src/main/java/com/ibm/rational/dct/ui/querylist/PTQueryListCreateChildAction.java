/*
 * Creates a child in the problem-tracking query list. The editing domain, selection and descriptor
 * pass unchanged to CreateChildAction, which does all the work.
 */
package com.ibm.rational.dct.ui.querylist;

import com.ibm.rational.common.ui.internal.emfcommandhelper.CreateChildAction;

import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.jface.viewers.ISelection;

/**
 * The "New" child action of the problem-tracking query list.
 */
public class PTQueryListCreateChildAction extends CreateChildAction {
	public PTQueryListCreateChildAction(EditingDomain domain, ISelection selection, Object descriptor) {
		super(domain, selection, descriptor);
	}
}
