package com.ibm.langware.host;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.adaptor.EclipseStarter;

/**
 * Starts an Equinox host for examples/equinox/run-eclipse.sh and the host tests (framework jar on the class path, bundles
 * from the configuration's config.ini), runs its application, stops the framework and exits, so the
 * JVM ends when the application's window is closed.
 */
public class EclipseLauncher {

	public static void main(String[] args) throws Exception {
		Map<String, String> props = new HashMap<String, String>();
		props.put("osgi.noShutdown", "false");
		EclipseStarter.setInitialProperties(props);
		Object result = EclipseStarter.run(args, null);
		EclipseStarter.shutdown();
		System.exit(Integer.valueOf(0).equals(result) ? 0 : 1);
	}
}
