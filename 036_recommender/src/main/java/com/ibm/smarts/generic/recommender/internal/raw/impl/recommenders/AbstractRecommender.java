/*
 * Base for recommenders that keep a data store, given at construction, and define their own
 * training step.
 */
package com.ibm.smarts.generic.recommender.internal.raw.impl.recommenders;

import com.ibm.smarts.generic.recommender.api.java.recommenders.RecommenderException;
import com.ibm.smarts.generic.recommender.datalayer.IDataStore;

public abstract class AbstractRecommender {
	
	protected IDataStore iData;
	/**
	 * Subclasses report training failures through RecommenderException.
	 */
	protected abstract void train() throws RecommenderException;
	protected AbstractRecommender(IDataStore iD){
		iData = iD;
	}
	
}
