package com.ibm.watson.lw.util.plugin.tools.annotators;

import java.util.ArrayList;
import java.util.List;

/**
 * An annotator contributed through the extension point com.ibm.watson.langware.customAnnotators:
 * its name, descriptor, documentation and the resources that come with it.
 */
public class Annotator {

	private final String name;
	private final String descriptor;
	private final String documentation;
	private final List<String> resources = new ArrayList<String>();

	public Annotator(String name, String descriptor, String documentation) {
		this.name = name;
		this.descriptor = descriptor;
		this.documentation = documentation;
	}

	public List<String> getResources() {
		return resources;
	}
}
