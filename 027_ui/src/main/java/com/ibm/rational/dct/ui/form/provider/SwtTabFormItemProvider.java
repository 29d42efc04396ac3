package com.ibm.rational.dct.ui.form.provider;

import com.ibm.rational.dct.core.form.FormPackage;
import com.ibm.rational.dct.core.form.provider.FormItemProvider;
import com.ibm.rational.dct.ui.DctUIPlugin;
import com.ibm.rational.dct.ui.form.SwtTabForm;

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
 * This is the item provider adapter for a {@link com.ibm.rational.dct.ui.form.SwtTabForm} object.
 */
public class SwtTabFormItemProvider extends FormItemProvider implements IEditingDomainItemProvider, IStructuredItemContentProvider, ITreeItemContentProvider, IItemLabelProvider, IItemPropertySource {
	
	/**
	 * This constructs an instance from a factory.
	 */
	public SwtTabFormItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	/**
	 * This returns the property descriptors for the adapted class.
	 */
	public List getPropertyDescriptors(Object object) {
		if (itemPropertyDescriptors == null) {
			super.getPropertyDescriptors(object);

			// Order sets the order shown: inherited descriptors, then Tab Folder, then Shell.
			addTabFolderPropertyDescriptor(object);
			addShellPropertyDescriptor(object);
		}
		return itemPropertyDescriptors;
	}

	/**
	 * This adds a property descriptor for the Tab Folder feature.
	 */
	protected void addTabFolderPropertyDescriptor(Object object) {
		// The Tab Folder feature belongs to TabForm in the core FormPackage. Unlike Shell, it
		// passes no image argument.
		itemPropertyDescriptors.add
			(new ItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_TabForm_tabFolder_feature"), //$NON-NLS-1$
				 getString("_UI_PropertyDescriptor_description", "_UI_TabForm_tabFolder_feature", "_UI_TabForm_type"), //$NON-NLS-2$ //$NON-NLS-1$
				 FormPackage.eINSTANCE.getTabForm_TabFolder(),
				 true));
	}

	/**
	 * This adds a property descriptor for the Shell feature.
	 */
	protected void addShellPropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(new ItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_SwtTabForm_shell_feature"), //$NON-NLS-1$
				 getString("_UI_PropertyDescriptor_description", "_UI_SwtTabForm_shell_feature", "_UI_SwtTabForm_type"), //$NON-NLS-2$ //$NON-NLS-1$
				 com.ibm.rational.dct.ui.form.FormPackage.eINSTANCE.getSwtTabForm_Shell(),
				 true,
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE));
	}

	/**
	 * This returns the SwtTabForm image.
	 */
	public Object getImage(Object object) {
		return getResourceLocator().getImage("full/obj16/SwtTabForm"); //$NON-NLS-1$
	}
	

	/**
	 * This returns the label text for the adapted class.
	 */
	public String getText(Object object) {
		// Gives the type name alone when there is no factory or its text is empty, otherwise the
		// type name, a space and that text.
		AdapterFactory factory = ((SwtTabForm) object).getAdapterFactory();
		 String label = factory == null ? null : factory.toString();
		 return label == null || label.length() == 0 ?
		 getString("_UI_SwtTabForm_type") :
		 getString("_UI_SwtTabForm_type") + " " + label; //$NON-NLS-1$ //$NON-NLS-2$
	}
	

	/**
	 * This handles model notifications by calling {@link #updateChildren} to update any cached
	 * children and by creating a viewer notification, which it passes to {@link #fireNotifyChanged}.
	 */
	public void notifyChanged(Notification notification) {
		updateChildren(notification);
		// IDs are numbered within SwtTabForm, so 17 must match its shell feature and differs from
		// SwtForm's 16 because of the inherited tab folder feature.
		switch (notification.getFeatureID(SwtTabForm.class)) {
			// shell feature
			case 17:
				// Label-only refresh, and returning skips the superclass so the change is not
				// reported twice.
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
