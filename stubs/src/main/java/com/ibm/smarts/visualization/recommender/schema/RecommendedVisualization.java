package com.ibm.smarts.visualization.recommender.schema;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Objects;

/** Stand-in for the visualization recommender's result (JSON: {"chartType":..., "columns":[...]}). */
public class RecommendedVisualization implements IRecommendedVisualization {
	private final String chartType;
	private final List<VisColumn> columns;

	@JsonCreator
	public RecommendedVisualization(@JsonProperty("chartType") String chartType, @JsonProperty("columns") List<VisColumn> columns) {
		this.chartType = chartType;
		this.columns = columns == null ? List.of() : columns;
	}

	@Override
	public String getChartType() { return chartType; }

	@Override
	public List<VisColumn> getColumns() { return columns; }

	@Override
	public boolean equals(Object o) {
		return o instanceof RecommendedVisualization && Objects.equals(chartType, ((RecommendedVisualization) o).chartType)
				&& columns.equals(((RecommendedVisualization) o).columns);
	}

	@Override
	public int hashCode() {
		return Objects.hash(chartType, columns);
	}

	@Override
	public String toString() {
		return chartType + columns.stream().map(VisColumn::getId).toList();
	}
}
