package com.ibm.smarts.content.recommender.api;

import com.ibm.smarts.common.modifiers.BaseFilter;
import com.ibm.smarts.schema.SmartsModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/** Stand-in for the content recommender's input: the module, topics and limits of one analysis. */
public class AnalysisScope {
	private final SmartsModule smartsModule;
	private final String sourceType;
	private final Locale locale;
	private final TopicScope primaryTopic;
	private final List<TopicScope> secondaryTopics;
	private boolean includePredictiveCombinations;
	private List<String> includedColumns = Collections.emptyList();
	private List<String> excludedColumns = Collections.emptyList();
	private String queryableAssetId;
	private int maxColumnCombinations = Integer.MAX_VALUE;
	private boolean guidedDashboard;
	private Map<String, Set<String>> joinableColumnMap = new HashMap<>();
	private List<BaseFilter> filters = Collections.emptyList();

	public AnalysisScope(SmartsModule smartsModule, String sourceType, Locale locale, TopicScope primaryTopic, List<TopicScope> secondaryTopics) {
		this.smartsModule = smartsModule;
		this.sourceType = sourceType;
		this.locale = locale;
		this.primaryTopic = primaryTopic;
		this.secondaryTopics = new ArrayList<>(secondaryTopics);
	}

	public AnalysisScope(SmartsModule smartsModule, String sourceType, Locale locale, List<TopicScope> secondaryTopics) {
		this(smartsModule, sourceType, locale, null, secondaryTopics);
	}

	public AnalysisScope(AnalysisScope other) {
		this(other.smartsModule, other.sourceType, other.locale, other.primaryTopic, other.secondaryTopics);
		includePredictiveCombinations = other.includePredictiveCombinations;
		includedColumns = new ArrayList<>(other.includedColumns);
		excludedColumns = new ArrayList<>(other.excludedColumns);
		queryableAssetId = other.queryableAssetId;
		maxColumnCombinations = other.maxColumnCombinations;
		guidedDashboard = other.guidedDashboard;
		joinableColumnMap = new HashMap<>(other.joinableColumnMap);
		filters = new ArrayList<>(other.filters);
	}

	public SmartsModule getSmartsModule() { return smartsModule; }
	public Locale getLocale() { return locale; }
	public Optional<TopicScope> getPrimaryTopic() { return Optional.ofNullable(primaryTopic); }
	public List<TopicScope> getSecondaryTopics() { return secondaryTopics; }
	public boolean isIncludePredictiveCombinations() { return includePredictiveCombinations; }
	public void setIncludePredictiveCombinations(boolean v) { includePredictiveCombinations = v; }
	public List<String> getIncludedColumns() { return includedColumns; }
	public void setIncludedColumns(List<String> v) { includedColumns = v == null ? Collections.emptyList() : v; }
	public List<String> getExcludedColumns() { return excludedColumns; }
	public void setExcludedColumns(List<String> v) { excludedColumns = v == null ? Collections.emptyList() : v; }
	public void setQueryableAssetId(String v) { queryableAssetId = v; }
	public int getMaxColumnCombinations() { return maxColumnCombinations; }
	public void setMaxColumnCombinations(int v) { maxColumnCombinations = v; }
	public void setGuidedDashboard(boolean v) { guidedDashboard = v; }
	public void setJoinableColumnMap(Map<String, Set<String>> v) { joinableColumnMap = v; }
	public void setFilters(List<BaseFilter> v) { filters = v; }
}
