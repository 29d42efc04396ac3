package com.ibm.smarts.content.recommender.api;

import com.ibm.smarts.common.modifiers.TopBottomFilter;
import com.ibm.smarts.schema.AggregationType;

/** Stand-in for the content recommender's scope: one topic column of an analysis. */
public class TopicScope {
	private final String id;
	private final double weight;
	private final boolean primary;
	private final TopBottomFilter filter;
	private AggregationType aggregationTypeOverride;

	public TopicScope(String id, double weight, boolean primary, TopBottomFilter filter, AggregationType aggregationTypeOverride) {
		this.id = id;
		this.weight = weight;
		this.primary = primary;
		this.filter = filter;
		this.aggregationTypeOverride = aggregationTypeOverride;
	}

	public String getId() { return id; }
	public double getWeight() { return weight; }
	public boolean isPrimary() { return primary; }
	public TopBottomFilter getFilter() { return filter; }
	public AggregationType getAggregationTypeOverride() { return aggregationTypeOverride; }

	/** Overrides the aggregation the topic's charts use. */
	public void setAggregationType(AggregationType aggregationType) { this.aggregationTypeOverride = aggregationType; }
}
