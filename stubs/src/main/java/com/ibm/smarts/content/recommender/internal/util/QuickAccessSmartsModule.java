package com.ibm.smarts.content.recommender.internal.util;

import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.ColumnIdentifier;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the content recommender's module index: columns by id, in module order. */
public class QuickAccessSmartsModule {
	private final Map<String, ColumnIdentifier> columns = new LinkedHashMap<>();

	public QuickAccessSmartsModule(SmartsModule sm) {
		for (DatasetInfo ds : sm.getDatasets()) {
			for (ColumnInfo c : ds.getColumns()) {
				columns.putIfAbsent(c.getId(), new ColumnIdentifier(ds, c));
			}
		}
	}

	/** Null when the module has no such column. */
	public ColumnIdentifier getColumnIdentifier(String columnId) {
		return columns.get(columnId);
	}

	public DatasetInfo getDatasetInfo(String columnId) {
		ColumnIdentifier ci = columns.get(columnId);
		return ci == null ? null : ci.getDatasetInfo();
	}

	public Map<String, ColumnIdentifier> getColumns() {
		return columns;
	}
}
