package com.ibm.smarts.visualization.recommender.api;

/** Stand-in for the visualization recommender's options. */
public class VisualizationParameters {
	private boolean predictiveOnly;

	public boolean isPredictiveOnly() { return predictiveOnly; }
	public void setPredictiveOnly(boolean predictiveOnly) { this.predictiveOnly = predictiveOnly; }
}
