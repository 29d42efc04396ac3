package com.ibm.smarts.schema;

/**
 * Stand-in for the product's module schema: one column of a data module. usage is "measure",
 * "dimension" or "identifier" (left out, it follows from the data type).
 */
public class ColumnInfo {
	private String id;
	private String name;
	private String prettyName;
	private String usage;
	private String dataType;

	public ColumnInfo() {
	}

	public ColumnInfo(String id, String name, String prettyName, String usage, String dataType) {
		this.id = id;
		this.name = name;
		this.prettyName = prettyName;
		this.usage = usage;
		this.dataType = dataType;
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getPrettyName() { return prettyName; }
	public void setPrettyName(String prettyName) { this.prettyName = prettyName; }
	public String getUsage() { return usage; }
	public void setUsage(String usage) { this.usage = usage; }
	public String getDataType() { return dataType; }
	public void setDataType(String dataType) { this.dataType = dataType; }
}
