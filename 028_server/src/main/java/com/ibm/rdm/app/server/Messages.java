/*
 * Loads localized message strings for the server application and plugin from the "messages" bundle
 * into these public static fields, which the other classes format with NLS.bind or MessageFormat.
 */
package com.ibm.rdm.app.server;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
	private static final String BUNDLE_NAME = "messages"; //$NON-NLS-1$

	public static String RRCServerApplication_0;
	public static String RRCServerApplication_1;
	public static String RRCServerApplication_2;
	public static String RRCServerApplication_3;
	public static String RRCServerApplication_4;

	public static String RRCServerPlugin_0;
	public static String RRCServerPlugin_1;
	public static String RRCServerPlugin_2;
	public static String RRCServerPlugin_3;
	public static String RRCServerPlugin_4;
	public static String RRCServerPlugin_5;
	public static String RRCServerPlugin_6;
	public static String RRCServerPlugin_7;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, so the class is used only through its static fields.
	 */
	private Messages() {
	}
}
