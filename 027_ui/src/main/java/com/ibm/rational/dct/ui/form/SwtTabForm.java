package com.ibm.rational.dct.ui.form;

import com.ibm.rational.dct.core.form.TabForm;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.swt.widgets.Shell;

/**
 * A tab form shown in an SWT shell.
 */
public interface SwtTabForm extends TabForm {
	Shell getShell();

	void setShell(Shell shell);

	/** The adapter factory the form's objects are shown through, or null. */
	AdapterFactory getAdapterFactory();

	void setAdapterFactory(AdapterFactory adapterFactory);
}
