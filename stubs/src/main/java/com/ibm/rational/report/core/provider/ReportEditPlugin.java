/*
 * Stand-in for the report framework's EMF.Edit plugin (report.core.provider): the resource locator of
 * the report item providers' icons, kept beside this class (icons/full/obj16/...).
 */
package com.ibm.rational.report.core.provider;

import java.net.URL;

import org.eclipse.emf.common.EMFPlugin;
import org.eclipse.emf.common.util.ResourceLocator;

public final class ReportEditPlugin extends EMFPlugin {
	public static final ReportEditPlugin INSTANCE = new ReportEditPlugin();

	private ReportEditPlugin() {
		super(new ResourceLocator[0]);
	}

	public ResourceLocator getPluginResourceLocator() {
		return null;
	}

	public URL getBaseURL() {
		return ReportEditPlugin.class.getResource("/com/ibm/rational/report/core/provider/");
	}
}
