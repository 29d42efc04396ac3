package com.ibm.smarts.useractions.actions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * One thing a user did to a chart of a module's columns, as JSON:
 * {"type":"VISUALIZATION","action":"ADD","chartType":"Pie","columnIds":["revenue","region"]}.
 * ADD (kept or chose the chart) counts for the chart type, REMOVE against it.
 */
public class UserAction {

	public enum Action {
		ADD, REMOVE
	}

	private final UserActionType type;
	private final Action action;
	private final String chartType;
	private final List<String> columnIds;

	@JsonCreator
	public UserAction(@JsonProperty("type") UserActionType type, @JsonProperty("action") Action action,
			@JsonProperty("chartType") String chartType, @JsonProperty("columnIds") List<String> columnIds) {
		this.type = type;
		this.action = action;
		this.chartType = chartType;
		this.columnIds = columnIds == null ? List.of() : columnIds;
	}

	public UserActionType getType() {
		return type;
	}

	public Action getAction() {
		return action;
	}

	public String getChartType() {
		return chartType;
	}

	public List<String> getColumnIds() {
		return columnIds;
	}
}
