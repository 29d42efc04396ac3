package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the product's module schema: one data set of a module and its columns. */
public class DatasetInfo {
	private String id;
	private List<ColumnInfo> columns = new ArrayList<>();

	public DatasetInfo() {
	}

	public DatasetInfo(String id, List<ColumnInfo> columns) {
		this.id = id;
		this.columns = columns;
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public List<ColumnInfo> getColumns() { return columns; }
	public void setColumns(List<ColumnInfo> columns) { this.columns = columns; }
}
