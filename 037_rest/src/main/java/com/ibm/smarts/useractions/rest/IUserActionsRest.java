package com.ibm.smarts.useractions.rest;

import com.ibm.smarts.core.lifecycle.IComponentLifecycleOperations;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.useractions.actions.UserActionType;

/**
 * This interface defines the interface for processing user actions. 
 * 
 * 
 */
public interface IUserActionsRest extends IComponentLifecycleOperations {
	/**
	 * Process an JSON input payload for user actions 
	 * @param context
	 * @param req - JSON input
	 * @return user action response
	 */
	public UserActionsResponse process(RequestContext context, String req);
	
	/**
	 * Purge collected updated user actions learning model 
	 * @param context
	 * @param learningContextType
	 * @param smartsModuleId
	 * @return user action response
	 */
	public UserActionsResponse purge(RequestContext context, UserActionType learningContextType, String smartsModuleId);
	
	/**
	 * Check model availability
	 * @param context
	 * @return true if model pointer is is there, false otherwise.
	 */
	public boolean isRecModelAvailable(RequestContext context);
}
