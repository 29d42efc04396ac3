package com.ibm.smarts.visualization.recommender.schema;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.schema.AggregationType;

import java.util.List;
import java.util.Objects;

/**
 * Stand-in for the visualization recommender's model: the column(s) on one slot of a chart and
 * their aggregation (JSON: {"id":[...], "aggregation":"SUM"}).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class VisColumn {
	private final List<String> id;
	private final AggregationType aggregation;

	@JsonCreator
	public VisColumn(@JsonProperty("id") List<String> id, @JsonProperty("aggregation") AggregationType aggregation) {
		this.id = id == null ? List.of() : id;
		this.aggregation = aggregation;
	}

	public List<String> getId() { return id; }
	public AggregationType getAggregation() { return aggregation; }

	@Override
	public boolean equals(Object o) {
		return o instanceof VisColumn && id.equals(((VisColumn) o).id) && aggregation == ((VisColumn) o).aggregation;
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, aggregation);
	}
}
