package com.ibm.smarts.common.modifiers;

/** Stand-in for the product's filter model: the top (or bottom) count values of a column by another. */
public class TopBottomFilter {
	private final String columnId;
	private final String byColumn;
	private final int count;
	private final boolean top;

	public TopBottomFilter(String columnId, String byColumn, int count, boolean top) {
		this.columnId = columnId;
		this.byColumn = byColumn;
		this.count = count;
		this.top = top;
	}

	public String getColumnId() { return columnId; }
	public String getByColumn() { return byColumn; }
	public int getCount() { return count; }
	public boolean isTop() { return top; }
}
