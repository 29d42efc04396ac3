// Stand-in for the rich-text model's Paragraph (outside product): text runs.
package com.ibm.rdm.richtext.model;

import java.util.ArrayList;
import java.util.List;

public class Paragraph {
	private final List<Object> children = new ArrayList<Object>();
	public List<Object> getChildren() { return children; }
	public String getText() {
		StringBuilder sb = new StringBuilder();
		for (Object c : children) sb.append(c instanceof TextRun ? ((TextRun) c).getText() : String.valueOf(c));
		return sb.toString();
	}
}
