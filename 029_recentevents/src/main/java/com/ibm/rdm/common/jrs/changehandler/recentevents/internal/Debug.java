/*
 * Tracing switches for this plugin, each read once from the debug options when the interface is
 * first used. Each sub-option is on only when its parent debug or performance switch is also on.
 */
package com.ibm.rdm.common.jrs.changehandler.recentevents.internal;

import com.ibm.rdm.core.Tracing;

public interface Debug {

	public static final String PLUGIN_ID = "com.ibm.rdm.common.jrs.changehandler.recentevents"; //$NON-NLS-1$
	
	public final static boolean DEBUG = Tracing.getDebugBoolean(PLUGIN_ID + "/debug");
	/**
	 * Gates the timestamp tracing in the plugin, including the parse round-trip check.
	 */
	public final static boolean TRACE_RESOURCES = DEBUG && Tracing.getDebugBoolean(PLUGIN_ID + "/trace/resource");
	public final static boolean TRACE_TAGS = DEBUG && Tracing.getDebugBoolean(PLUGIN_ID + "/trace/tag");
	
	public final static boolean PERFORMANCE = Tracing.getDebugBoolean(PLUGIN_ID + "/performance");
	public final static boolean PERFORMANCE_RESOURCES = PERFORMANCE && Tracing.getDebugBoolean(PLUGIN_ID + "/performance/resources");
	public final static boolean PERFORMANCE_TAGS = PERFORMANCE && Tracing.getDebugBoolean(PLUGIN_ID + "/performance/tags");
	public final static int PERF_TARGET = Tracing.getDebugScopedInteger(PLUGIN_ID + "/performance/targetTime", PERFORMANCE, 0);

}
