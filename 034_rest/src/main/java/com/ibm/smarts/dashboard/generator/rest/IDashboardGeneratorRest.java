/*
 * Declares dashboard generation, taking a request context and JSON options and returning JSON,
 * alongside the inherited lifecycle operations.
 */
package com.ibm.smarts.dashboard.generator.rest;

import com.ibm.smarts.core.lifecycle.IComponentLifecycleOperations;
import com.ibm.smarts.core.util.RequestContext;

public interface IDashboardGeneratorRest extends IComponentLifecycleOperations {
    
    public String generateDashboard(RequestContext ctx, String generateOptionsRequestJson);

}
