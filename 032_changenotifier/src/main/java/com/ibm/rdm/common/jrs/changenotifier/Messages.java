/*
 * Localized strings: the static block has NLS fill each public static String field from the bundle
 * key of the same name.
 */
package com.ibm.rdm.common.jrs.changenotifier;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.rdm.common.jrs.changenotifier.messages";//$NON-NLS-1$
	
	private Messages()
	{
	}
	
	public static String ChangeEventUtil_0;
	public static String ChangeEventUtil_1;

	static
	{
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
