/*
 * Holds tracing switches for the resource cache, each read once, when the interface is first
 * initialized, from an option key made of PLUGIN_ID plus a suffix.
 */
package com.ibm.rdm.common.jrs.changehandler.resourcecache.internal;

import com.ibm.rdm.core.Tracing;

public interface Debug
{
    String PLUGIN_ID = "com.ibm.rdm.common.jrs.changehandler.resourcecache"; //$NON-NLS-1$

    boolean DEBUG = Tracing.getDebugBoolean(PLUGIN_ID + "/debug"); //$NON-NLS-1$
 
    /**
     * Because && short-circuits, the resource and tag sub-options are looked up only when DEBUG is
     * on.
     */
    boolean TRACE_RESOURCES = DEBUG && Tracing.getDebugBoolean(PLUGIN_ID + "/trace/resource"); //$NON-NLS-1$

    boolean TRACE_TAGS = DEBUG &&  Tracing.getDebugBoolean(PLUGIN_ID + "/trace/tag"); //$NON-NLS-1$
    
    /**
     * Performance flags do not depend on DEBUG.
     */
    boolean PERFORMANCE =  Tracing.getDebugBoolean(PLUGIN_ID + "/performance"); //$NON-NLS-1$

    boolean PERFORMANCE_RESOURCES = PERFORMANCE && Tracing.getDebugBoolean(PLUGIN_ID + "/performance/resources"); //$NON-NLS-1$
 
    boolean PERFORMANCE_TAGS = PERFORMANCE && Tracing.getDebugBoolean(PLUGIN_ID + "/performance/tags"); //$NON-NLS-1$
    
    int PERF_TARGET = Tracing.getDebugScopedInteger(PLUGIN_ID+"/performance/targetTime", PERFORMANCE, 0); //$NON-NLS-1$
}
