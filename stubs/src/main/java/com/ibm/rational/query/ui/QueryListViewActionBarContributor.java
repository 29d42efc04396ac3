/*
 * Stand-in for the query UI's QueryListViewActionBarContributor (query.ui): the query list view's
 * "New Child" / "New Sibling" menus, rebuilt from EMF.Edit's new-child descriptors of each selection,
 * in the manner of EMF's action bar contributors; subclasses replace the hooks.
 */
package com.ibm.rational.query.ui;

import com.ibm.rational.common.ui.internal.emfcommandhelper.CreateChildAction;
import com.ibm.rational.common.ui.internal.emfcommandhelper.CreateSiblingAction;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.IActionBars;

public class QueryListViewActionBarContributor implements ISelectionChangedListener, IMenuListener {
	protected final EditingDomain domain_;
	protected final IActionBars actionBars_;
	protected IMenuManager createChildMenuManager_;
	protected IMenuManager createSiblingMenuManager_;
	protected Collection createChildActions_;
	protected Collection createSiblingActions_;

	public QueryListViewActionBarContributor(EditingDomain domain, IActionBars actionBars) {
		domain_ = domain;
		actionBars_ = actionBars;
	}

	/** Adds the query list submenu, with its New menus, to the view's menu. */
	public void contributeToMenu(IMenuManager menuManager) {
		IMenuManager submenuManager = new MenuManager("Query List");
		menuManager.add(submenuManager);
		addChildAndSiblingMenuManagers(submenuManager);
	}

	protected void addChildAndSiblingMenuManagers(IMenuManager submenuManager) {
		addChildMenuManager(submenuManager);
		addSiblingMenuManager(submenuManager);
		submenuManager.add(new Separator());
	}

	protected void addChildMenuManager(IMenuManager submenuManager) {
		createChildMenuManager_ = new MenuManager("New Child");
		submenuManager.add(createChildMenuManager_);
	}

	protected void addSiblingMenuManager(IMenuManager submenuManager) {
		createSiblingMenuManager_ = new MenuManager("New Sibling");
		submenuManager.add(createSiblingMenuManager_);
	}

	public void selectionChanged(SelectionChangedEvent event) {
		selectionChanged(event.getSelection());
	}

	public void selectionChanged(ISelection selection) {
		Collection newChildDescriptors = null;
		Collection newSiblingDescriptors = null;
		if (selection instanceof IStructuredSelection && ((IStructuredSelection) selection).size() == 1) {
			Object object = ((IStructuredSelection) selection).getFirstElement();
			newChildDescriptors = domain_.getNewChildDescriptors(object, null);
			newSiblingDescriptors = domain_.getNewChildDescriptors(null, object);
		}
		createChildAndSiblingActionsForSelection(selection, newChildDescriptors, newSiblingDescriptors);
		refill(createChildMenuManager_, createChildActions_);
		refill(createSiblingMenuManager_, createSiblingActions_);
	}

	private void refill(IMenuManager manager, Collection actions) {
		if (manager == null)
			return;
		manager.removeAll();
		populateManager(manager, actions, null);
		manager.update(true);
	}

	protected void createChildAndSiblingActionsForSelection(ISelection selection, Collection newChildDescriptors,
			Collection newSiblingDescriptors) {
		createChildActions_ = generateCreateChildActions(newChildDescriptors, selection);
		createSiblingActions_ = generateCreateSiblingActions(newSiblingDescriptors, selection);
	}

	protected Collection generateCreateChildActions(Collection descriptors, ISelection selection) {
		Collection actions = new ArrayList();
		if (descriptors != null)
			for (Object descriptor : descriptors)
				actions.add(createNewChildAction(domain_, selection, descriptor));
		return actions;
	}

	protected Collection generateCreateSiblingActions(Collection descriptors, ISelection selection) {
		Collection actions = new ArrayList();
		if (descriptors != null)
			for (Object descriptor : descriptors)
				actions.add(createNewSiblingAction(domain_, selection, descriptor));
		return actions;
	}

	protected CreateChildAction createNewChildAction(EditingDomain domain, ISelection selection, Object descriptor) {
		return new CreateChildAction(domain, selection, descriptor);
	}

	protected CreateSiblingAction createNewSiblingAction(EditingDomain domain, ISelection selection, Object descriptor) {
		return new CreateSiblingAction(domain, selection, descriptor);
	}

	/** Adds the actions to the manager, before the item of that id when one is given. */
	protected void populateManager(IContributionManager manager, Collection actions, String contributionID) {
		if (actions == null)
			return;
		for (Object action : actions) {
			if (contributionID != null)
				manager.insertBefore(contributionID, (IAction) action);
			else
				manager.add((IAction) action);
		}
	}

	/** Fills a context menu about to show with the New menus of the current selection. */
	public void menuAboutToShow(IMenuManager menuManager) {
		populateChildMenuItemsForContextMenu(menuManager);
		populateSiblingMenuItemsForContextMenu(menuManager);
	}

	protected void populateChildMenuItemsForContextMenu(IMenuManager childMenuManager) {
		MenuManager submenu = new MenuManager("New Child");
		populateManager(submenu, createChildActions_, null);
		childMenuManager.add(submenu);
	}

	protected void populateSiblingMenuItemsForContextMenu(IMenuManager siblingMenuManager) {
		MenuManager submenu = new MenuManager("New Sibling");
		populateManager(submenu, createSiblingActions_, null);
		siblingMenuManager.add(submenu);
	}
}
