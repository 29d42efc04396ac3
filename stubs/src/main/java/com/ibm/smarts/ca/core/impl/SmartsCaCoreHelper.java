package com.ibm.smarts.ca.core.impl;

/** Stand-in for the product's CA core helper: module URIs of the form .../modules/{id}[/...]. */
public final class SmartsCaCoreHelper {

	private static final String MODULES = "modules";

	private SmartsCaCoreHelper() {
	}

	/** The path segment after "modules", or the last segment when there is none. */
	public static String extractModuleId(String uri) {
		String[] parts = uri.replaceAll("[?#].*$", "").split("/");
		for (int i = 0; i < parts.length - 1; i++) {
			if (MODULES.equals(parts[i])) {
				return parts[i + 1];
			}
		}
		return parts[parts.length - 1];
	}

	public static String buildModuleUriPath(String moduleId) {
		return "/" + MODULES + "/" + moduleId;
	}
}
