package com.ibm.rational.dct.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The plugin class of the problem-tracking client UI (bundle com.ibm.rational.dct.ui).
 */
public class ProblemTrackingUIPlugin extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "com.ibm.rational.dct.ui"; //$NON-NLS-1$

	private static ProblemTrackingUIPlugin plugin;

	public ProblemTrackingUIPlugin() {
		plugin = this;
	}

	public static ProblemTrackingUIPlugin getDefault() {
		return plugin;
	}
}
