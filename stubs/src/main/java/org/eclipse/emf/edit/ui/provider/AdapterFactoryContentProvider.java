/*
 * Stand-in for EMF.Edit UI's AdapterFactoryContentProvider (org.eclipse.emf.edit.ui, which no Maven
 * registry serves): a JFace content provider that asks the item provider the adapter factory gives an
 * object for that object's elements and children.
 */
package org.eclipse.emf.edit.ui.provider;

import java.util.Collection;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.edit.provider.IStructuredItemContentProvider;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class AdapterFactoryContentProvider implements IStructuredContentProvider, ITreeContentProvider {
	protected AdapterFactory adapterFactory;

	public AdapterFactoryContentProvider(AdapterFactory adapterFactory) {
		this.adapterFactory = adapterFactory;
	}

	public Object[] getElements(Object object) {
		IStructuredItemContentProvider provider = (IStructuredItemContentProvider) adapterFactory.adapt(object,
				IStructuredItemContentProvider.class);
		return toArray(provider == null ? null : provider.getElements(object));
	}

	public Object[] getChildren(Object object) {
		ITreeItemContentProvider provider = (ITreeItemContentProvider) adapterFactory.adapt(object, ITreeItemContentProvider.class);
		return toArray(provider == null ? null : provider.getChildren(object));
	}

	public boolean hasChildren(Object object) {
		ITreeItemContentProvider provider = (ITreeItemContentProvider) adapterFactory.adapt(object, ITreeItemContentProvider.class);
		return provider != null && provider.hasChildren(object);
	}

	public Object getParent(Object object) {
		ITreeItemContentProvider provider = (ITreeItemContentProvider) adapterFactory.adapt(object, ITreeItemContentProvider.class);
		return provider == null ? null : provider.getParent(object);
	}

	private static Object[] toArray(Collection<?> elements) {
		return elements == null ? new Object[0] : elements.toArray();
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	public void dispose() {
	}
}
