/*
 * Exposes localized trace and change-log strings; the static block fills each public field from
 * the "messages" bundle by field name.
 */
package com.ibm.rdm.common.jrs.changehandler.reqpro;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "messages"; //$NON-NLS-1$

	public static String start_push_to_reqpro;
	public static String end_push_to_reqpro;
	
	public static String start_pull_from_reqpro;
	public static String end_pull_from_reqpro;

	public static String reqpro_change;
	public static String composer_change;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {}
}
