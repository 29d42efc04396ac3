package com.ibm.smarts.content.recommender.api.content;

import java.util.List;

/** Stand-in for the content recommender's model: the columns one chart shows together. */
public class IRCombination {
	private final List<String> columnIds;

	public IRCombination(List<String> columnIds) {
		this.columnIds = List.copyOf(columnIds);
	}

	public List<String> getColumnIds() { return columnIds; }

	@Override
	public boolean equals(Object o) {
		return o instanceof IRCombination && columnIds.equals(((IRCombination) o).columnIds);
	}

	@Override
	public int hashCode() {
		return columnIds.hashCode();
	}

	@Override
	public String toString() {
		return columnIds.toString();
	}
}
