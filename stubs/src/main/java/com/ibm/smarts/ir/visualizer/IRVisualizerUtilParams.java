package com.ibm.smarts.ir.visualizer;

import com.ibm.smarts.content.recommender.api.content.IRContent;
import com.ibm.smarts.schema.AggregationType;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.visualization.recommender.api.IVisualizationRecommender;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Stand-in for the product's IR visualizer input. */
public class IRVisualizerUtilParams {
	final IVisualizationRecommender recommender;
	final SmartsModule smartsModule;
	final IRContent ir;
	final Locale locale;
	final Map<String, AggregationType> aggregations;
	List<String> includedChartTypes;
	List<String> excludedChartTypes;

	public IRVisualizerUtilParams(IVisualizationRecommender recommender, SmartsModule smartsModule, IRContent ir, Locale locale,
			Map<String, AggregationType> aggregations) {
		this.recommender = recommender;
		this.smartsModule = smartsModule;
		this.ir = ir;
		this.locale = locale;
		this.aggregations = aggregations;
	}

	public void setIncludedChartTypes(List<String> includedChartTypes) { this.includedChartTypes = includedChartTypes; }
	public void setExcludedChartTypes(List<String> excludedChartTypes) { this.excludedChartTypes = excludedChartTypes; }
}
