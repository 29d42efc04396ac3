/*
 * Carries the parameters of a dashboard generation request and converts them to and from JSON.
 * Jackson builds it through the five-argument constructor, which takes the source module fields,
 * the source type and the temp module id. Every other field is filled afterwards through its
 * setter. Collection fields start as empty immutable lists, so a request that never sets them
 * reads as empty rather than null. Because of the class-level include setting, null and default
 * values stay in the serialized output.
 */
package com.ibm.smarts.dashboard.generator.schema.rest.v1.generate;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.common.modifiers.BaseFilter;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.core.exceptions.json.JsonDeserializeException;
import com.ibm.smarts.dashboard.generator.schema.core.Artifact;
import com.ibm.smarts.visualization.recommender.schema.VisColumn;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonInclude(JsonInclude.Include.ALWAYS)
public class GenerateDashboardRequest {
    private final static Logger LOGGER = LoggerFactory.getLogger(GenerateDashboardRequest.class);

    private String sourceModuleId;
    private String sourceModule;
    private String sourceModuleURI;
    private String tempModule;
    private String tempModuleId;

    private String sourceType;

    /**
     * Defaults to false, and maxCharts defaults to 0, until set. Nothing in this class limits
     * maxCharts to a positive value.
     */
    private boolean includePredictiveCharts;
    /**
     * The shared empty lists cannot be modified in place, so callers must replace them through the
     * setters to supply values.
     */
    private List<String> includedColumns = Collections.emptyList();
    private List<String> excludedColumns = Collections.emptyList();

    private List<Artifact> includedArtifacts = Collections.emptyList();
    private List<Artifact> excludedArtifacts = Collections.emptyList();

    private int maxCharts;

    private boolean shapedModule;

    private boolean guidedDashboard;

    /**
     * These fields have no constructor parameter and are set only through their setters, either by
     * callers or by Jackson after construction.
     */
    private String primaryTopicColumnId;
    private List<BaseFilter> primaryTopicFilter = Collections.emptyList();
    private List<VisColumn> secondaryTopicColumns = Collections.emptyList();

    private List<BaseFilter> secondaryTopicFilters = Collections.emptyList();

    /**
     * Any of the three source arguments may be null here, and no check is made that at least one
     * of them is present.
     */
    @JsonCreator
    public GenerateDashboardRequest(@JsonProperty("sourceModuleId") String sourceModuleId, @JsonProperty("sourceModule") String sourceModule, @JsonProperty("sourceModuleURI") String sourceModuleURI, @JsonProperty("sourceType") String sourceType, @JsonProperty("tempModuleId") String tempModuleId) {
        this.sourceModuleId = sourceModuleId;
        this.sourceModule = sourceModule;
        this.sourceModuleURI = sourceModuleURI;
        this.sourceType = sourceType;
        this.tempModuleId = tempModuleId;
    }
    /**
     * Delegates with an empty string for tempModuleId, so requests built this way report an empty
     * id instead of null. Only the other constructor is marked as the JSON creator, so the
     * property marks here are not used to build the object.
     */
    public GenerateDashboardRequest(@JsonProperty("sourceModuleId") String sourceModuleId, @JsonProperty("sourceModule") String sourceModule, @JsonProperty("sourceModuleURI") String sourceModuleURI, @JsonProperty("sourceType") String sourceType) {
        this(sourceModuleId, sourceModule, sourceModuleURI, sourceType, "");
    }

    public String getSourceModuleId() {
        return this.sourceModuleId;
    }
    public String getSourceModule() {
        return this.sourceModule;
    }
    public String getSourceModuleURI() { return this.sourceModuleURI; }
    public String getSourceType() {
        return this.sourceType;
    }
    public boolean isIncludePredictiveCharts() {
        return this.includePredictiveCharts;
    }
    public List<String> getIncludedColumns() {
        return this.includedColumns;
    }
    public List<String> getExcludedColumns() {
        return this.excludedColumns;
    }
    public List<Artifact> getIncludedArtifacts() {
        return this.includedArtifacts;
    }
    public List<Artifact> getExcludedArtifacts() {
        return this.excludedArtifacts;
    }
    public int getMaxCharts() { return this.maxCharts; }
    public void setMaxCharts(int maxCharts) { this.maxCharts = maxCharts; }

    public void setIncludePredictiveCharts(boolean includePredictiveCharts) {
        this.includePredictiveCharts = includePredictiveCharts;
    }

    /**
     * Stores the given list reference without copying and accepts null, which would replace the
     * empty default.
     */
    public void setIncludedColumns(List<String> includedColumns) {
        this.includedColumns = includedColumns;
    }

    public void setExcludedColumns(List<String> excludedColumns) {
        this.excludedColumns = excludedColumns;
    }

    public void setIncludedArtifacts(List<Artifact> includedArtifacts) {
        this.includedArtifacts = includedArtifacts;
    }

    public void setExcludedArtifacts(List<Artifact> excludedArtifacts) {
        this.excludedArtifacts = excludedArtifacts;
    }

    public String getPrimaryTopicColumnId() { return primaryTopicColumnId; }
    public void setPrimaryTopicColumnId(String primaryTopicColumnId) { this.primaryTopicColumnId = primaryTopicColumnId; }

    public List<BaseFilter> getPrimaryTopicFilter() { return primaryTopicFilter; }
    public void setPrimaryTopicFilter(List<BaseFilter> primaryTopicFilter) { this.primaryTopicFilter = primaryTopicFilter; }

    public List<VisColumn> getSecondaryTopicColumns() { return secondaryTopicColumns; }
    public void setSecondaryTopicColumns(List<VisColumn> secondaryTopicColumns) { this.secondaryTopicColumns = secondaryTopicColumns; }

    public List<BaseFilter> getSecondaryTopicFilters() { return secondaryTopicFilters; }
    public void setSecondaryTopicFilters(List<BaseFilter> secondaryTopicFilters) { this.secondaryTopicFilters = secondaryTopicFilters; }

    public String getTempModule() { return this.tempModule; }
    /**
     * May be null when the five-argument constructor received a null id, or empty when the request
     * was built through the four-argument constructor.
     */
    public String getTempModuleId() { return this.tempModuleId; }
    public boolean getShapedModule() { return this.shapedModule; }

    public void setTempModule(String tempModule) { this.tempModule = tempModule; }
    public void setTempModuleId(String tempModuleId) { this.tempModuleId = tempModuleId; }
    /**
     * Takes a boxed Boolean so that a null argument maps to false instead of throwing on unboxing.
     */
    public void setShapedModule(Boolean shapedModule) {
        if (shapedModule != null)
            this.shapedModule = shapedModule.booleanValue();
        else
            this.shapedModule = false;
    }

    public boolean getGuidedDashboard() { return this.guidedDashboard; }
    /**
     * Uses the same null-to-false handling as setShapedModule.
     */
    public void setGuidedDashboard(Boolean guidedDashboard) {
        if (guidedDashboard != null)
            this.guidedDashboard = guidedDashboard.booleanValue();
        else
            this.guidedDashboard = false;
    }

    /**
     * Uses the helper's marshalAllToJSON, unlike the marshalToJSON calls in the other classes
     * here.
     */
    public String toJSON() {
        return CommonJAXBHelper.marshalAllToJSON(this,true);
    }

    /**
     * Logs the parse error and returns null instead of throwing, so callers must check the result.
     */
    public static GenerateDashboardRequest fromJSON(String str) {
        try {
            return CommonJAXBHelper.unmarshalFromJSON(GenerateDashboardRequest.class, str);
        } catch (JsonDeserializeException e) {
            LOGGER.error("Error parsing dashboard generator request", e);
            return null;
        }
    }

}
