package com.ibm.rational.dct.ui;

import java.net.URL;

import org.eclipse.emf.common.EMFPlugin;
import org.eclipse.emf.common.util.ResourceLocator;

/**
 * The EMF resource locator of this plugin's item providers: strings from plugin.properties and icons
 * from icons/, in the bundle folder (com/ibm/rational/dct/ui/bundle/ among the resources).
 */
public final class DctUIPlugin extends EMFPlugin {
	public static final DctUIPlugin INSTANCE = new DctUIPlugin();

	private DctUIPlugin() {
		super(new ResourceLocator[0]);
	}

	public ResourceLocator getPluginResourceLocator() {
		return null;
	}

	public URL getBaseURL() {
		return DctUIPlugin.class.getResource("bundle/");
	}
}
