package com.ibm.smarts.content.recommender.internal;

import com.ibm.smarts.content.recommender.api.AnalysisScope;
import com.ibm.smarts.content.recommender.api.ContentException;
import com.ibm.smarts.content.recommender.api.ContentStatus;
import com.ibm.smarts.content.recommender.api.IContentRecommender;
import com.ibm.smarts.content.recommender.api.TopicScope;
import com.ibm.smarts.content.recommender.api.content.IRCombination;
import com.ibm.smarts.content.recommender.api.content.IRContent;
import com.ibm.smarts.content.recommender.internal.util.QuickAccessSmartsModule;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.fields.recommender.api.InterestingFieldsRecommender;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.util.ColumnIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Stand-in for the product's content recommender. The main topics are the scope's primary topic,
 * or else every measure; a measure topic is charted alone and with each dimension, a dimension
 * topic with each measure, up to the scope's limit of combinations. A module with no measure
 * gives no content.
 */
public class ContentRecommender implements IContentRecommender {
	private final InterestingFieldsRecommender fields;

	public ContentRecommender(InterestingFieldsRecommender fields) {
		this.fields = fields;
	}

	@Override
	public List<IRContent> recommendIRs(AnalysisScope scope, RequestContext ctx) {
		List<ColumnInfo> usable = usableColumns(scope);
		List<String> topics = scope.getPrimaryTopic().map(t -> List.of(t.getId()))
				.orElseGet(() -> ids(usable, true));
		return topics.stream().map(t -> ir(t, usable, scope)).collect(Collectors.toList());
	}

	@Override
	public List<IRContent> recommendInstanceIRs(AnalysisScope scope, RequestContext ctx) {
		if (scope.getSecondaryTopics().isEmpty()) {
			return Collections.emptyList();
		}
		List<ColumnInfo> usable = usableColumns(scope);
		return scope.getSecondaryTopics().stream().map(TopicScope::getId).map(t -> ir(t, usable, scope))
				.collect(Collectors.toList());
	}

	private List<ColumnInfo> usableColumns(AnalysisScope scope) {
		List<ColumnInfo> all = new QuickAccessSmartsModule(scope.getSmartsModule()).getColumns().values().stream()
				.map(ColumnIdentifier::getColumnInfo)
				.filter(c -> scope.getIncludedColumns().isEmpty() || scope.getIncludedColumns().contains(c.getId()))
				.filter(c -> !scope.getExcludedColumns().contains(c.getId())).collect(Collectors.toList());
		List<ColumnInfo> usable = fields.interestingFields(all);
		if (usable.isEmpty()) {
			throw new ContentException(ContentStatus.NO_USABLE_COLUMNS, "The module has no column to chart");
		}
		if (ids(usable, true).isEmpty()) {
			throw new ContentException(ContentStatus.NO_RELATED_COMBINATIONS, "The module has no measure");
		}
		return usable;
	}

	private IRContent ir(String topic, List<ColumnInfo> usable, AnalysisScope scope) {
		boolean topicIsMeasure = ids(usable, true).contains(topic);
		List<IRCombination> combinations = new ArrayList<>();
		if (topicIsMeasure) {
			combinations.add(new IRCombination(List.of(topic)));
		}
		for (String other : ids(usable, !topicIsMeasure)) {
			if (!other.equals(topic) && combinations.size() < scope.getMaxColumnCombinations()) {
				combinations.add(new IRCombination(List.of(topic, other)));
			}
		}
		return new IRContent(topic, combinations);
	}

	private List<String> ids(List<ColumnInfo> columns, boolean measures) {
		return columns.stream().filter(c -> fields.isMeasure(c) == measures).map(ColumnInfo::getId).collect(Collectors.toList());
	}
}
