/*
 * Stand-in for EMF.Edit UI's AdapterFactoryLabelProvider (org.eclipse.emf.edit.ui, which no Maven
 * registry serves): a JFace label provider whose text comes from the item label provider the adapter
 * factory gives an object. It makes no images (EMF.Edit UI's image registry is not here).
 */
package org.eclipse.emf.edit.ui.provider;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

public class AdapterFactoryLabelProvider implements ILabelProvider {
	protected AdapterFactory adapterFactory;

	public AdapterFactoryLabelProvider(AdapterFactory adapterFactory) {
		this.adapterFactory = adapterFactory;
	}

	public String getText(Object object) {
		IItemLabelProvider provider = (IItemLabelProvider) adapterFactory.adapt(object, IItemLabelProvider.class);
		return provider != null ? provider.getText(object) : object == null ? "" : object.toString();
	}

	public Image getImage(Object object) {
		return null;
	}

	public void addListener(ILabelProviderListener listener) {
	}

	public void removeListener(ILabelProviderListener listener) {
	}

	public boolean isLabelProperty(Object element, String property) {
		return true;
	}

	public void dispose() {
	}
}
