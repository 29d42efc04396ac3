/*
 * Stand-in for the common UI's CreateChildAction (common.ui.internal.emfcommandhelper): an action that
 * runs EMF.Edit's create-child command for one new-child descriptor on the selected object.
 */
package com.ibm.rational.common.ui.internal.emfcommandhelper;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.UnexecutableCommand;
import org.eclipse.emf.edit.command.CommandActionDelegate;
import org.eclipse.emf.edit.command.CreateChildCommand;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public class CreateChildAction extends Action {
	protected final EditingDomain editingDomain;
	protected final Object descriptor;
	protected Command command = UnexecutableCommand.INSTANCE;

	public CreateChildAction(EditingDomain editingDomain, ISelection selection, Object descriptor) {
		this.editingDomain = editingDomain;
		this.descriptor = descriptor;
		if (selection instanceof IStructuredSelection && ((IStructuredSelection) selection).size() == 1) {
			Collection<?> selected = ((IStructuredSelection) selection).toList();
			command = createCommand(selected.iterator().next(), selected);
		}
		if (command instanceof CommandActionDelegate)
			setText(((CommandActionDelegate) command).getText());
		setEnabled(command.canExecute());
	}

	/** The command that adds the descriptor's child to the selected object. */
	protected Command createCommand(Object selected, Collection<?> selection) {
		return CreateChildCommand.create(editingDomain, selected, descriptor, selection);
	}

	public void run() {
		editingDomain.getCommandStack().execute(command);
	}

	public Collection<?> getAffectedObjects() {
		return command == null ? Collections.emptyList() : command.getAffectedObjects();
	}
}
