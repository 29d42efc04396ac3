// Stand-in for the product licence service (com.ibm.cic licensing, not to be had here). It always refuses:
// every request is answered "no licence", logged to the requesting plug-in's log, and nothing can make it pass.
package com.ibm.cic.licensing.common;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

public final class LicenseCheck {

	private LicenseCheck() {
	}

	/** Asks for a licence of the feature in the version; refused: returns false and logs a warning. */
	public static boolean requestLicense(Plugin plugin, String feature, String version) {
		String message = "No licence for " + feature + " " + version + " (licence service stand-in: always refuses)";
		if (plugin != null && plugin.getBundle() != null) {
			plugin.getLog().log(new Status(IStatus.WARNING, plugin.getBundle().getSymbolicName(), message));
		} else {
			System.err.println(message);
		}
		return false;
	}
}
