package com.ibm.rational.dct.ui.form.provider;

import com.ibm.rational.dct.core.form.provider.FormItemProvider;
import com.ibm.rational.dct.ui.DctUIPlugin;
import com.ibm.rational.dct.ui.form.FormPackage;
import com.ibm.rational.dct.ui.form.SwtForm;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.edit.provider.ComposeableAdapterFactory;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.provider.IStructuredItemContentProvider;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;
import org.eclipse.emf.edit.provider.ItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.ViewerNotification;

/**
 * This is the item provider adapter for a {@link com.ibm.rational.dct.ui.form.SwtForm} object.
 */
public class SwtFormItemProvider extends FormItemProvider implements IEditingDomainItemProvider, IStructuredItemContentProvider, ITreeItemContentProvider, IItemLabelProvider, IItemPropertySource {
	
	/**
	 * This constructs an instance from a factory.
	 */
	public SwtFormItemProvider(AdapterFactory adapterFactory) {
		// The factory is kept by the superclass; the property descriptors below cast it to
		// ComposeableAdapterFactory, so it must be one.
		super(adapterFactory);
	}

	/**
	 * This returns the property descriptors for the adapted class.
	 */
	public List getPropertyDescriptors(Object object) {
		// Descriptors are built once per provider and then cached, so the object passed on later
		// calls does not change the list.
		if (itemPropertyDescriptors == null) {
			super.getPropertyDescriptors(object);

			// Runs after the superclass has created the list and added the inherited descriptors,
			// so Shell comes last.
			addShellPropertyDescriptor(object);
		}
		return itemPropertyDescriptors;
	}

	/**
	 * This adds a property descriptor for the Shell feature.
	 */
	protected void addShellPropertyDescriptor(Object object) {
		// The root adapter factory is used so that values of the Shell property are labelled by
		// the whole composed factory, not just this one.
		itemPropertyDescriptors.add
			(new ItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_SwtForm_shell_feature"), //$NON-NLS-1$
				 getString("_UI_PropertyDescriptor_description", "_UI_SwtForm_shell_feature", "_UI_SwtForm_type"), //$NON-NLS-2$ //$NON-NLS-1$
				 FormPackage.eINSTANCE.getSwtForm_Shell(),
				 true,
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE));
	}

	/**
	 * This returns the SwtForm image.
	 */
	public Object getImage(Object object) {
		return getResourceLocator().getImage("full/obj16/SwtForm"); //$NON-NLS-1$
	}
	

	/**
	 * This returns the label text for the adapted class.
	 */
	public String getText(Object object) {
		// The label is the type name, followed by a space and the factory's text when there is
		// any; with no factory or an empty text it is the type name alone.
		AdapterFactory factory = ((SwtForm) object).getAdapterFactory();
		String label = factory == null ? null : factory.toString();
		return label == null || label.length() == 0 ?
			getString("_UI_SwtForm_type") : //$NON-NLS-1$
			getString("_UI_SwtForm_type") + " " + label; //$NON-NLS-1$ //$NON-NLS-2$
	}
	

	/**
	 * This handles model notifications by calling {@link #updateChildren} to update any cached
	 * children and by creating a viewer notification, which it passes to {@link #fireNotifyChanged}.
	 */
	public void notifyChanged(Notification notification) {
		updateChildren(notification);
		// Feature IDs are numbered within SwtForm, so 16 must stay equal to the shell feature's ID
		// in FormPackage.
		switch (notification.getFeatureID(SwtForm.class)) {
			// shell feature
			case 16:
				// A shell change refreshes only the label, not the children, and returning skips
				// the superclass so no second notification fires.
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false, true));
				return;
		}
		super.notifyChanged(notification);
	}

	/**
	 * This adds {@link org.eclipse.emf.edit.command.CommandParameter}s describing the children
	 * that can be created under this object.
	 */
	protected void collectNewChildDescriptors(Collection newChildDescriptors, Object object) {
		super.collectNewChildDescriptors(newChildDescriptors, object);
	}
	
	/**
	  * Return the resource locator for this item provider's resources.
	  */
	 public ResourceLocator getResourceLocator() {
		 return DctUIPlugin.INSTANCE;
	 }
}
