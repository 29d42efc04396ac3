/*
 * Holds everything a dashboard generator needs for one run: the content and visualization
 * recommenders, the request context, the analysis scope, the module, a predictive-chart flag and
 * included and excluded chart-type lists. The constructor sets the first five values, and setters
 * set the rest; getters hand back the stored references directly, so every caller shares the same
 * objects.
 */
package com.ibm.smarts.dashboard.generator.internal;

import com.ibm.smarts.content.recommender.api.AnalysisScope;
import com.ibm.smarts.content.recommender.api.IContentRecommender;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.visualization.recommender.api.IVisualizationRecommender;

import java.util.Collections;
import java.util.List;

public class DashboardGeneratorContext {
    private IContentRecommender contentRecommender;
    private IVisualizationRecommender visRecommender;
    private RequestContext requestContext;
    private AnalysisScope analysisScope;
    private SmartsModule smartsModule;
    /**
     * Defaults to false, so no predictive chart is built unless it is switched on; even then the
     * generator only uses it when the instance-IR pipeline returns nothing.
     */
    private boolean isIncludePredictChart;
    /**
     * Both chart lists start as immutable empty lists, so reading them before any setter call
     * yields an empty list rather than null; the setters store whatever list they are given.
     */
    private List<String> includedCharts = Collections.emptyList();
    private List<String> excludedCharts = Collections.emptyList();

    public DashboardGeneratorContext(IContentRecommender contentRecommender,
                                     IVisualizationRecommender visRecommender,
                                     RequestContext requestContext,
                                     AnalysisScope analysisScope,
                                     SmartsModule smartsModule) {
        // Values are stored as given, with no null checks; the generator copies the scope only for
        // its secondary pipeline, so the primary pipeline works on this same instance.
        this.contentRecommender = contentRecommender;
        this.visRecommender = visRecommender;
        this.requestContext = requestContext;
        this.analysisScope = analysisScope;
        this.smartsModule = smartsModule;
    }

    public IContentRecommender getContentRecommender() {
        return contentRecommender;
    }

    public void setContentRecommender(IContentRecommender contentRecommender) {
        this.contentRecommender = contentRecommender;
    }

    public IVisualizationRecommender getVisRecommender() {
        return visRecommender;
    }

    public void setVisRecommender(IVisualizationRecommender visRecommender) {
        this.visRecommender = visRecommender;
    }

    public RequestContext getRequestContext() {
        return requestContext;
    }

    public void setRequestContext(RequestContext requestContext) {
        this.requestContext = requestContext;
    }

    public AnalysisScope getAnalysisScope() {
        return analysisScope;
    }

    /**
     * The generator reads the scope from here each time it collects aggregation overrides, so a
     * new scope changes those overrides too.
     */
    public void setAnalysisScope(AnalysisScope analysisScope) {
        this.analysisScope = analysisScope;
    }

    public SmartsModule getSmartsModule() {
        return smartsModule;
    }

    public void setSmartsModule(SmartsModule smartsModule) {
        this.smartsModule = smartsModule;
    }

    public boolean isIncludePredictChart() {
        return isIncludePredictChart;
    }

    public void setIncludePredictChart(boolean includePredictChart) {
        isIncludePredictChart = includePredictChart;
    }

    public List<String> getIncludedCharts() {
        return includedCharts;
    }

    public void setIncludedCharts(List<String> includedCharts) {
        this.includedCharts = includedCharts;
    }

    public List<String> getExcludedCharts() {
        return excludedCharts;
    }

    public void setExcludedCharts(List<String> excludedCharts) {
        this.excludedCharts = excludedCharts;
    }
}
