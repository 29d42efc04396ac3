/*
 * Stand-in for the common UI's CreateSiblingAction (common.ui.internal.emfcommandhelper): like
 * CreateChildAction, but the new object goes to the selected object's parent.
 */
package com.ibm.rational.common.ui.internal.emfcommandhelper;

import java.util.Collection;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.edit.command.CreateChildCommand;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.jface.viewers.ISelection;

public class CreateSiblingAction extends CreateChildAction {
	public CreateSiblingAction(EditingDomain editingDomain, ISelection selection, Object descriptor) {
		super(editingDomain, selection, descriptor);
	}

	protected Command createCommand(Object selected, Collection<?> selection) {
		return CreateChildCommand.create(editingDomain, editingDomain.getParent(selected), descriptor, selection);
	}
}
