package com.ibm.smarts.schema.util;

import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.DatasetInfo;

/** Stand-in for the product's module schema: a column and the data set that holds it. */
public class ColumnIdentifier {
	private final DatasetInfo datasetInfo;
	private final ColumnInfo columnInfo;

	public ColumnIdentifier(DatasetInfo datasetInfo, ColumnInfo columnInfo) {
		this.datasetInfo = datasetInfo;
		this.columnInfo = columnInfo;
	}

	public DatasetInfo getDatasetInfo() { return datasetInfo; }
	public ColumnInfo getColumnInfo() { return columnInfo; }
}
