package com.ibm.smarts.fields.recommender.api;

import com.ibm.smarts.schema.ColumnInfo;

import java.util.List;

/** Stand-in for the product's interesting-fields recommender. */
public interface InterestingFieldsRecommender {

	/** The columns worth charting (identifiers left out), measures first, each kind in the given order. */
	List<ColumnInfo> interestingFields(List<ColumnInfo> columns);

	boolean isMeasure(ColumnInfo column);

	boolean isTemporal(ColumnInfo column);
}
