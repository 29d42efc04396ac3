package com.ibm.smarts.useractions.util;

import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.store.api.provider.IStoreProvider;
import com.ibm.smarts.useractions.actions.UserAction;
import com.ibm.smarts.useractions.actions.UserActionType;
import com.ibm.smarts.visualization.recommender.api.VisRecommenderSupport;
import com.ibm.smarts.visualization.recommender.exceptions.RecommendationException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Online learning from user actions on visualizations. The model scores chart types per
 * situation, a situation being the chart types the recommender offers for the action's columns:
 * ADD adds one to the chosen type, REMOVE takes one off.
 */
public class UserActionProcessor {

	private static final Logger LOGGER = LoggerFactory.getLogger(UserActionProcessor.class);

	private final IStoreProvider storeProvider;
	private final VisRecommenderSupport visRecommenderSupport;
	private final Map<List<String>, Map<String, Integer>> model = new HashMap<>();

	public UserActionProcessor(IStoreProvider storeProvider, VisRecommenderSupport visRecommenderSupport) {
		this.storeProvider = storeProvider;
		this.visRecommenderSupport = visRecommenderSupport;
	}

	/** Learns from the visualization actions on the module's columns. */
	public synchronized void processAll(RequestContext ctx, List<UserAction> actions, SmartsModule smartsModule) {
		for (UserAction action : actions) {
			if (action.getType() != UserActionType.VISUALIZATION || action.getChartType() == null) {
				continue;
			}
			List<String> offered;
			try {
				offered = visRecommenderSupport.recommendedChartTypes(ctx, smartsModule, action.getColumnIds());
			} catch (RecommendationException e) {
				throw new InternalException(e, "Cannot learn from an action on " + action.getColumnIds());
			}
			int change = action.getAction() == UserAction.Action.REMOVE ? -1 : 1;
			model.computeIfAbsent(offered, k -> new HashMap<>()).merge(action.getChartType(), change, Integer::sum);
			LOGGER.debug("Learned {} {} where {} is offered", change, action.getChartType(), offered);
		}
	}

	/** Forgets what was learned. */
	public synchronized void purge(RequestContext ctx, UserActionType learningContextType, String recModelId) {
		model.clear();
	}

	public synchronized boolean isRecModelAvailable(RequestContext ctx) {
		return !model.isEmpty();
	}
}
