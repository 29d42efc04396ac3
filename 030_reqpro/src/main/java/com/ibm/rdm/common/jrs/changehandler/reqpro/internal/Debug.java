/*
 * Holds debug and trace switches for this plugin, each set once when the interface is initialized
 * from an option key built on the plugin id.
 */
package com.ibm.rdm.common.jrs.changehandler.reqpro.internal;

import com.ibm.rdm.core.Tracing;

public interface Debug {

	public static final String PLUGIN_ID = "com.ibm.rdm.common.jrs.changehandler.reqpro";
	public static final boolean DEBUG = Tracing.getDebugBoolean(PLUGIN_ID +  "/debug");
	/**
	 * Each trace flag stays false unless DEBUG is true, because && skips its own lookup then.
	 */
	public static final boolean TRACE_PULLFROMREQPRO = DEBUG && Tracing.getDebugBoolean(PLUGIN_ID +  "/trace/pullFromReqPro");
	public static final boolean TRACE_PUSHTOREQPRO = DEBUG && Tracing.getDebugBoolean(PLUGIN_ID +  "/trace/pushToReqPro");
}
