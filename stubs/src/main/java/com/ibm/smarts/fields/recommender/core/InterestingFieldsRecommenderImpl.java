package com.ibm.smarts.fields.recommender.core;

import com.ibm.smarts.fields.recommender.api.InterestingFieldsRecommender;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.system.KnowledgeDiscoveryService;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/** Stand-in for the product's interesting-fields recommender, on the knowledge discovery service. */
public class InterestingFieldsRecommenderImpl implements InterestingFieldsRecommender {
	private final KnowledgeDiscoveryService kds;

	public InterestingFieldsRecommenderImpl(KnowledgeDiscoveryService kds) {
		this.kds = kds;
	}

	@Override
	public List<ColumnInfo> interestingFields(List<ColumnInfo> columns) {
		return columns.stream().filter(c -> !kds.isIdentifier(c))
				.sorted(Comparator.comparing(c -> !kds.isMeasure(c))).collect(Collectors.toList());
	}

	@Override
	public boolean isMeasure(ColumnInfo column) {
		return kds.isMeasure(column);
	}

	@Override
	public boolean isTemporal(ColumnInfo column) {
		return kds.isTemporal(column);
	}
}
