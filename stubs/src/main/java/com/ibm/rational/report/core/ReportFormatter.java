/*
 * Stand-in for the report framework's ReportFormatter (report.core): turns a client report into an
 * output file of one format. A notifier, so that EMF.Edit item providers can label it.
 */
package com.ibm.rational.report.core;

import com.ibm.rational.dct.artifact.core.ProviderException;

import org.eclipse.emf.common.notify.Notifier;

public interface ReportFormatter extends Notifier {
	String getName();

	void format(ClientReport report, ReportOutput output) throws ProviderException;
}
