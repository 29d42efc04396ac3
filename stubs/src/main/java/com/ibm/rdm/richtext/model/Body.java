// Stand-in for the rich-text model's Body (outside product): paragraphs; its text is theirs, one per line.
package com.ibm.rdm.richtext.model;

import java.util.ArrayList;
import java.util.List;

public class Body {
	private final List<Object> children = new ArrayList<Object>();
	public List<Object> getChildren() { return children; }
	public String getText() {
		StringBuilder sb = new StringBuilder();
		for (Object c : children) sb.append(sb.length() > 0 ? "\n" : "").append(c instanceof Paragraph ? ((Paragraph) c).getText() : String.valueOf(c));
		return sb.toString();
	}
}
