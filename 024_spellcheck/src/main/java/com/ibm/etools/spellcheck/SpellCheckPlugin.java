/*
 * Bundle activator for the spell-check plug-in. The constructor publishes the instance through a
 * static field. start requests a license for a feature once the superclass has started. stop shuts
 * down the shared JFrost checker before the superclass stops.
 */
package com.ibm.etools.spellcheck;

import com.ibm.cic.licensing.common.LicenseCheck;
import com.ibm.etools.spellcheck.internal.JFrostSpellChecker;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class SpellCheckPlugin extends AbstractUIPlugin {

	private static SpellCheckPlugin plugin;
	
	public SpellCheckPlugin() {
		super();
		plugin = this;
	}
	
	/**
	 * @return the SpellCheckPlugin instance
	 */
	public static SpellCheckPlugin getDefault(){
		return plugin;
	}
	
	public void start(BundleContext context) throws Exception {
		super.start(context);
		LicenseCheck.requestLicense(this, "com.ibm.etools.webedit.editor.feature", "7.0.0");
	}

	public void stop(BundleContext context) throws Exception {
		JFrostSpellChecker.shutdownJFrost();
		super.stop(context);
	}

}
