/*
 * Handles user action requests through one process-wide instance: the static factory methods keep
 * a single shared object until shutdown releases it. The constructor builds a visualization
 * recommender from the configuration and wraps it in a user action processor. If that fails, the
 * processor stays null and each public operation falls back to an error or to false. process
 * parses the JSON body, checks it step by step, finds the target module through the persistence
 * provider and hands the actions to the processor, with a separate status for each failure.
 */
package com.ibm.smarts.useractions.rest;

import com.ibm.smarts.core.api.BaseApi;
import com.ibm.smarts.core.lifecycle.IComponentLifecycle;
import com.ibm.smarts.core.lifecycle.ILifecycleManager;
import com.ibm.smarts.core.lifecycle.IManagedLifecycle;
import com.ibm.smarts.core.lifecycle.LifecycleManager;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.store.api.provider.IPersistenceProvider;
import com.ibm.smarts.store.api.provider.IStoreProvider;
import com.ibm.smarts.system.SmartsSystem;
import com.ibm.smarts.useractions.actions.UserAction;
import com.ibm.smarts.useractions.actions.UserActionType;
import com.ibm.smarts.useractions.util.UserActionProcessor;
import com.ibm.smarts.visualization.recommender.api.IVisualizationRecommender;
import com.ibm.smarts.visualization.recommender.api.RecommenderFactory;
import com.ibm.smarts.visualization.recommender.api.VisRecommenderSupport;
import com.ibm.smarts.visualization.recommender.exceptions.InitializationException;
import com.ibm.smarts.visualization.recommender.schema.SmartsStatus;

import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserActionsRest extends BaseApi implements IUserActionsRest, IComponentLifecycle, IManagedLifecycle {
	private static final Logger LOGGER = LoggerFactory.getLogger(UserActionsRest.class);
	
	public final Properties config;
	private final LifecycleManager clh;
	private SmartsSystem<?> smartsSystem;
	private UserActionProcessor userActionProcessor; 
	/**
	 * Shared instance handed out by the factory methods, guarded by their class-level lock and
	 * cleared by releaseServer.
	 */
	private static UserActionsRest server;
	private IPersistenceProvider persistenceProvider;
	
    public static synchronized UserActionsRest createUserActionsRest(Properties config) {
    	return createUserActionsRest(config, null, null);
    }
    
    /**
     * Once an instance exists, later calls return it and ignore their arguments, so the first
     * caller's configuration, system and store provider apply until releaseServer runs.
     */
    public static synchronized UserActionsRest createUserActionsRest (Properties caConfig, SmartsSystem<?> system, IStoreProvider storeProvider) {
        if (server == null) {
            server = new UserActionsRest(caConfig, system, storeProvider);
        }
        return server;
    }

    public static synchronized void releaseServer() {
        server = null;
    }

	public UserActionsRest(Properties config, SmartsSystem<?> system, IStoreProvider storeProvider) {
		this.config = config;
		this.clh = new LifecycleManager(this);
		this.smartsSystem = system;
		// A null system leaves no persistence provider. Otherwise the persistence provider comes from the system's store
		// provider, while the storeProvider argument goes only to the processor.
		this.persistenceProvider = system == null ? null : system.getStoreProvider().getPersistenceProvider(null);
		try {
			IVisualizationRecommender recommender = RecommenderFactory.createVisualizationRecommender(config);
			VisRecommenderSupport visRecommenderSupport = new VisRecommenderSupport(recommender);
			
			this.userActionProcessor = new UserActionProcessor(storeProvider, visRecommenderSupport);
		} catch (InitializationException e) {
			LOGGER.error("Error creating user action processor", e);
			this.userActionProcessor = null;
		}
	}

	@Override	
	public UserActionsResponse process(RequestContext context, String req) {
		try {
			if (this.userActionProcessor == null) {
				return  new UserActionsResponse(SmartsStatus.ERROR);
			}
			UserActionsRequest request = UserActionsRequest.fromJSON(req);
			if (request == null) {
				return  new UserActionsResponse(SmartsStatus.JSON_ERROR_IN_INPUT);
			}
			
			List<UserAction> userActions = request.getUserActions();
			if (userActions == null) {
				return  new UserActionsResponse(SmartsStatus.MISSING_ACTION);
			}
			
			// Passes when at least one of id, URI or inline module JSON is non-null and non-empty.
			// For example, an id of a single space passes here, yet the lookup below treats it as
			// blank, returns null and yields SMARTS_MODULE_NOT_FOUND.
			if (!UserActionsUtils.checkSmartsModule(new String[] {request.getSourceModuleId(), request.getSourceModuleURI(), request.getSourceModule()})) {
				return new UserActionsResponse(SmartsStatus.MISSING_REQUIRED_PARAMETERS);
			}
			
			SmartsModule smartsModule = UserActionsUtils.getSmartsModule(context, persistenceProvider, request.getSourceModuleId(), 
					request.getSourceModuleURI(), request.getSourceModule(), Collections.emptyList(), UserActionsUtils.USERACTIONS_DEFAULT_SMARTS_MODULE_OPTIONS);
			if (smartsModule == null) {
				LOGGER.info("Smarts module not found when processing user action");
				return new UserActionsResponse(SmartsStatus.SMARTS_MODULE_NOT_FOUND);
			}
			
			this.userActionProcessor.processAll(context, userActions, smartsModule);
		} catch (Exception e) {
			LOGGER.error("Error processing user action", e);
			return  new UserActionsResponse(e);
		} 
		return  new UserActionsResponse(SmartsStatus.OK);
	}
	
	@Override
	public UserActionsResponse purge(RequestContext context, UserActionType learningContextType, String recModelId) {
		if (this.userActionProcessor == null) {
			return new UserActionsResponse(SmartsStatus.ERROR);
		}

		// Only VISUALIZATION contexts are purged; any other type gets ERROR without touching the
		// processor.
		switch (learningContextType) {
			case VISUALIZATION:
				this.userActionProcessor.purge(context, learningContextType, recModelId);
				return new UserActionsResponse(SmartsStatus.OK);
			default:
				return new UserActionsResponse(SmartsStatus.ERROR);
		}
	}
	
	@Override
	public boolean isRecModelAvailable(RequestContext context) {
		// No processor means initialization failed, so no model can be available
		return this.userActionProcessor != null && this.userActionProcessor.isRecModelAvailable(context);
	}

	@Override
	public ILifecycleManager getLifecycleManager(){
		return this.clh;
	}

	@Override
	public void initialize(RequestContext rc) {
		LOGGER.info("<TCL> Component initialize User Actions");
	}

	/**
	 * Clearing the singleton lets the next createUserActionsRest call build a fresh instance.
	 */
	@Override
	public void shutDown(RequestContext rc) {
		UserActionsRest.releaseServer();
		LOGGER.info("<TCL> Component shutdown User Actions");
	}

}
