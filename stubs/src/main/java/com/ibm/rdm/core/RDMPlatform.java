// Stand-in for the platform logging helper of the outside client library: writes the message and stack trace to
// standard error (stack traces with -Drdm.log.stacktraces=true).
package com.ibm.rdm.core;

import org.eclipse.core.runtime.IStatus;

public class RDMPlatform {
	public static void log(String pluginId, Throwable t) {
		log(pluginId, t.getMessage(), t, IStatus.ERROR);
	}

	public static void log(String pluginId, String message, Throwable t, int severity) {
		String level = severity == IStatus.ERROR ? "ERROR" : severity == IStatus.WARNING ? "WARNING" : "INFO";
		System.err.println("[" + level + "] " + pluginId + ": " + message);
		if (t != null && Boolean.getBoolean("rdm.log.stacktraces")) t.printStackTrace();
		else if (t != null) System.err.println("    " + t);
	}
}
