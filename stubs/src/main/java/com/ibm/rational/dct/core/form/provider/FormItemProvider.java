/*
 * Stand-in for the defect-tracking framework's item provider of forms (dct.core.form.provider), the
 * EMF.Edit base of 027's SWT form item providers.
 */
package com.ibm.rational.dct.core.form.provider;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.edit.provider.ItemProviderAdapter;

public class FormItemProvider extends ItemProviderAdapter {
	public FormItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}
}
