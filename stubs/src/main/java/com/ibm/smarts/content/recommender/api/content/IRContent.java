package com.ibm.smarts.content.recommender.api.content;

import java.util.List;

/** Stand-in for the content recommender's model: the combinations recommended about one topic column. */
public class IRContent {
	private final String topicId;
	private final List<IRCombination> combinations;

	public IRContent(String topicId, List<IRCombination> combinations) {
		this.topicId = topicId;
		this.combinations = combinations;
	}

	public String getTopicId() { return topicId; }
	public List<IRCombination> getCombinations() { return combinations; }
}
