package com.ibm.bi.platform.moser.common.generated.metadata;

/** Stand-in for the metadata model: a query item (a column) with its usage and data type. */
public class QueryItem {
	private String identifier;
	private String label;
	private String usage;
	private String datatype;

	public String getIdentifier() { return identifier; }
	public void setIdentifier(String identifier) { this.identifier = identifier; }
	public String getLabel() { return label; }
	public void setLabel(String label) { this.label = label; }
	public String getUsage() { return usage; }
	public void setUsage(String usage) { this.usage = usage; }
	public String getDatatype() { return datatype; }
	public void setDatatype(String datatype) { this.datatype = datatype; }
}
