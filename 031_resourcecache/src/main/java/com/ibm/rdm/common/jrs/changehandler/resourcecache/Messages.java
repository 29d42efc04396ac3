/*
 * Holds the localized message templates used in the change handler's log entries; the static block
 * binds each public String field to the bundle entry of the same name, and callers fill the
 * placeholders with NLS.bind.
 */
package com.ibm.rdm.common.jrs.changehandler.resourcecache;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle that the fields are loaded from.
	 */
	private static final String BUNDLE_NAME = "com.ibm.rdm.common.jrs.changehandler.resourcecache.messages"; //$NON-NLS-1$

	public static String ExtendedResourceChangeProcessor_2;

	public static String ExtendedResourceChangeProcessor_4;

	public static String ExtendedResourceChangeProcessor_5;

	public static String ExtendedResourceChangeProcessor_6;

	public static String ExtendedResourceChangeHandler_0;

	public static String ExtendedResourceChangeHandler_2;

	public static String ExtendedResourceChangeProcessorJob_0;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
