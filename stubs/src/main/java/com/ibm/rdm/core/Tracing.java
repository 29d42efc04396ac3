// Stand-in for the tracing helper of the outside client library: debug options come from the Eclipse .options
// file named by the system property osgi.debug (as the platform reads them) or from system properties.
package com.ibm.rdm.core;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Tracing {
	private static Properties options;

	private static synchronized String option(String key) {
		if (options == null) {
			options = new Properties();
			String file = System.getProperty("osgi.debug");
			if (file != null && !file.isEmpty()) {
				try (InputStream in = new FileInputStream(file)) {
					options.load(in);
				} catch (IOException e) {
					System.err.println("Tracing: cannot read " + file + ": " + e);
				}
			}
		}
		return System.getProperty(key, options.getProperty(key));
	}

	public static boolean getDebugBoolean(String key) { return Boolean.parseBoolean(option(key)); }

	public static int getDebugScopedInteger(String key, boolean scope, int defaultValue) {
		String v = scope ? option(key) : null;
		try {
			return v == null ? defaultValue : Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static void message(String message) { System.out.println("[trace] " + message); }

	private static final ThreadLocal<Long> start = new ThreadLocal<Long>();

	public static void startPerformanceTest(String name) { start.set(System.currentTimeMillis()); }

	public static void endPerformanceTest(String name, int targetMillis) {
		Long s = start.get();
		long took = s == null ? 0 : System.currentTimeMillis() - s;
		message(name + " took " + took + " ms" + (targetMillis > 0 && took > targetMillis ? " (over the target of " + targetMillis + " ms)" : ""));
	}
}
