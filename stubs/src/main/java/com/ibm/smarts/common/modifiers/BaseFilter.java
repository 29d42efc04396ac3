package com.ibm.smarts.common.modifiers;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Stand-in for the product's filter model, as JSON: {"type":"TOP_BOTTOM","columnId":...,
 * "byColumn":...,"count":5,"top":true}.
 */
public class BaseFilter {
	private final FilterType type;
	private final String columnId;
	private final String byColumn;
	private final int count;
	private final boolean top;

	@JsonCreator
	public BaseFilter(@JsonProperty("type") FilterType type, @JsonProperty("columnId") String columnId,
			@JsonProperty("byColumn") String byColumn, @JsonProperty("count") int count, @JsonProperty("top") boolean top) {
		this.type = type;
		this.columnId = columnId;
		this.byColumn = byColumn;
		this.count = count;
		this.top = top;
	}

	public FilterType getType() { return type; }
	public String getColumnId() { return columnId; }
	public String getByColumn() { return byColumn; }
	public int getCount() { return count; }
	public boolean isTop() { return top; }

	public TopBottomFilter toTopBottomFilter() throws FilterTypeConversionException {
		if (type != FilterType.TOP_BOTTOM) {
			throw new FilterTypeConversionException("A " + type + " filter is no top/bottom filter");
		}
		return new TopBottomFilter(columnId, byColumn, count, top);
	}
}
