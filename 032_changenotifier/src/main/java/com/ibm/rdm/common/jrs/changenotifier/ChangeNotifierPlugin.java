package com.ibm.rdm.common.jrs.changenotifier;

import java.util.ArrayList;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class ChangeNotifierPlugin extends Plugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.ibm.rdm.common.jrs.changenotifier";  //$NON-NLS-1$

	// The shared instance
	private static ChangeNotifierPlugin plugin;
	private ArrayList<IChangeNotificationHandler> changeNotificationHandlers;
	
	/**
	 * The constructor
	 */
	public ChangeNotifierPlugin() {
		// Set in both the constructor and start. stop clears it, so getDefault returns null after
		// stop.
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static ChangeNotifierPlugin getDefault() {
		return plugin;
	}
	
	/**
	 * Return the bundle's id
	 * @return bundle id
	 */
	public static String getPluginId() {
		return PLUGIN_ID;
	}
	
	/**
	 * Loaded once, on the first call, from the composerJRSChangeNotificationHandler extension
	 * point. A handler that fails to load is logged, dropped and not tried again.
	 */
	protected synchronized ArrayList<IChangeNotificationHandler> getChangeNotificationHandlers() {
		if (changeNotificationHandlers == null) {
			changeNotificationHandlers = new ArrayList<IChangeNotificationHandler>();
			IExtensionRegistry registry = Platform.getExtensionRegistry();
			IConfigurationElement[] members = registry.getConfigurationElementsFor(ChangeNotifierPlugin.PLUGIN_ID, "composerJRSChangeNotificationHandler"); //$NON-NLS-1$
			for (int i = 0; i < members.length; i++) {
				try {
					changeNotificationHandlers.add((IChangeNotificationHandler) members[i].createExecutableExtension("class")); //$NON-NLS-1$
				} catch (Exception e) {
					log("Unable to load change notification handler " + members[i].getAttribute("class"), e); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		return changeNotificationHandlers;
	}

	protected void log ( String message, Exception e ) {
		// Always logs at ERROR severity through the shared instance, which getDefault returns as
		// null after stop.
		IStatus status = new Status( IStatus.ERROR, getDefault().getBundle().getSymbolicName(), 0, message, e );
		getDefault().getLog().log(status);
	}
}
