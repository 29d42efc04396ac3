package com.ibm.smarts.visualization.recommender.schema;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

/** Stand-in for the visualization recommender's result: a chart type over columns. */
@JsonDeserialize(as = RecommendedVisualization.class)
public interface IRecommendedVisualization {
	String getChartType();

	List<VisColumn> getColumns();
}
