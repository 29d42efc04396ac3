package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the product's analysed data module (JSON: {"id":..., "datasets":[{"id":...,
 * "columns":[{"id","name","prettyName","usage","dataType"}]}]}).
 */
public class SmartsModule {
	private String id;
	private List<DatasetInfo> datasets = new ArrayList<>();

	public SmartsModule() {
	}

	public SmartsModule(String id, List<DatasetInfo> datasets) {
		this.id = id;
		this.datasets = datasets;
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public List<DatasetInfo> getDatasets() { return datasets; }
	public void setDatasets(List<DatasetInfo> datasets) { this.datasets = datasets; }
}
