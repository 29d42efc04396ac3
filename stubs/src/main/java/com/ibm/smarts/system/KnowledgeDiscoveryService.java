package com.ibm.smarts.system;

import com.ibm.smarts.schema.ColumnInfo;

import java.util.Locale;

/**
 * Stand-in for the product's knowledge discovery service: tells what kind of column a column is,
 * from its declared usage or, when none is declared, from its data type.
 */
public class KnowledgeDiscoveryService {

	public boolean isMeasure(ColumnInfo c) {
		if (c.getUsage() != null) {
			return "measure".equalsIgnoreCase(c.getUsage());
		}
		String t = type(c);
		return t.contains("int") || t.contains("double") || t.contains("decimal") || t.contains("float") || t.contains("number");
	}

	public boolean isIdentifier(ColumnInfo c) {
		return "identifier".equalsIgnoreCase(c.getUsage());
	}

	public boolean isTemporal(ColumnInfo c) {
		String t = type(c);
		return t.contains("date") || t.contains("time") || t.contains("year");
	}

	private static String type(ColumnInfo c) {
		return c.getDataType() == null ? "" : c.getDataType().toLowerCase(Locale.ROOT);
	}
}
