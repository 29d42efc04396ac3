package com.ibm.smarts.visualization.recommender.internal;

import com.ibm.smarts.content.recommender.internal.util.QuickAccessSmartsModule;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.fields.recommender.api.InterestingFieldsRecommender;
import com.ibm.smarts.schema.AggregationType;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.ColumnIdentifier;
import com.ibm.smarts.visualization.recommender.api.IVisualizationRecommender;
import com.ibm.smarts.visualization.recommender.api.VisualizationParameters;
import com.ibm.smarts.visualization.recommender.exceptions.RecommendationException;
import com.ibm.smarts.visualization.recommender.schema.IRecommendedVisualization;
import com.ibm.smarts.visualization.recommender.schema.RecommendedVisualization;
import com.ibm.smarts.visualization.recommender.schema.VisColumn;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/**
 * Stand-in for the product's visualization recommender: the chart types follow from how many
 * measures, dimensions and time dimensions the columns hold; a predictive chart is a forecast of
 * one measure. Measures are summed.
 */
public class VisualizationRecommender implements IVisualizationRecommender {
	private final InterestingFieldsRecommender fields;

	public VisualizationRecommender(InterestingFieldsRecommender fields) {
		this.fields = fields;
	}

	@Override
	public List<IRecommendedVisualization> recommend(RequestContext ctx, SmartsModule sm, Locale locale, List<String> columnIds,
			VisualizationParameters params) throws RecommendationException {
		QuickAccessSmartsModule quick = new QuickAccessSmartsModule(sm);
		List<ColumnInfo> columns = new ArrayList<>();
		for (String id : columnIds) {
			ColumnIdentifier ci = quick.getColumnIdentifier(id);
			if (ci == null) {
				throw new RecommendationException("The module has no column " + id);
			}
			columns.add(ci.getColumnInfo());
		}
		long measures = columns.stream().filter(fields::isMeasure).count();
		long dimensions = columns.size() - measures;
		boolean temporal = columns.stream().anyMatch(c -> !fields.isMeasure(c) && fields.isTemporal(c));
		List<String> types;
		if (params != null && params.isPredictiveOnly()) {
			types = measures == 1 && dimensions == 0 ? List.of("Forecast") : List.of();
		} else if (measures == 1 && dimensions == 0) {
			types = List.of("KPI");
		} else if (measures == 0 && dimensions == 1) {
			types = List.of("Singleton");
		} else if (measures == 1 && dimensions == 1) {
			types = temporal ? List.of("Line", "Column", "Area") : List.of("Bar", "Column", "Pie");
		} else if (measures == 2 && dimensions == 0) {
			types = List.of("Scatter");
		} else if (measures == 1 && dimensions == 2) {
			types = List.of("Heatmap", "StackedBar");
		} else {
			types = List.of("Table");
		}
		List<VisColumn> slots = columns.stream()
				.map(c -> new VisColumn(List.of(c.getId()), fields.isMeasure(c) ? AggregationType.SUM : null))
				.collect(Collectors.toList());
		return types.stream().map(t -> new RecommendedVisualization(t, slots)).collect(Collectors.toList());
	}
}
