package com.ibm.etools.spellcheck.internal;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Status;

/** Writes errors to the plug-in's log. */
public class Logger {

	public static void log(Throwable t) {
		ILog.of(Logger.class).log(Status.error(String.valueOf(t.getMessage()), t));
	}
}
