package com.ibm.watson.lw.util.plugin;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.adaptor.EclipseStarter;

/**
 * Starts the Equinox host of the test (framework jar on the class path, bundles from the
 * configuration's config.ini), runs the application given with -application, and exits.
 */
public class HostLauncher {

	public static void main(String[] args) throws Exception {
		Map<String, String> props = new HashMap<String, String>();
		props.put("osgi.noShutdown", "false");
		EclipseStarter.setInitialProperties(props);
		Object result = EclipseStarter.run(args, null);
		EclipseStarter.shutdown();
		System.exit(Integer.valueOf(0).equals(result) ? 0 : 1);
	}
}
