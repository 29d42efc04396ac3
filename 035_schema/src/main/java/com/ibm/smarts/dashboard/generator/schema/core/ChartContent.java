/*
 * Holds the one recommended visualization a chart of a content group shows, built by Jackson from
 * a JSON object whose "chart" property carries it.
 */
package com.ibm.smarts.dashboard.generator.schema.core;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.visualization.recommender.schema.IRecommendedVisualization;

import java.util.Objects;

/**
 * One chart of a content group: the recommended visualization it shows.
 */
public class ChartContent {
    private final IRecommendedVisualization chart;

    /**
     * Jackson calls this constructor with the "chart" property, so a JSON object without it yields
     * a ChartContent whose chart is null.
     */
    @JsonCreator
    public ChartContent(@JsonProperty("chart") IRecommendedVisualization chart) {
        this.chart = chart;
    }

    public IRecommendedVisualization getChart() {
        return chart;
    }

    /**
     * Two contents are equal exactly when their charts are equal, and two null charts count as
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ChartContent && Objects.equals(chart, ((ChartContent) o).chart);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(chart);
    }
}
