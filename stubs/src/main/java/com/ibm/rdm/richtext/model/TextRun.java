// Stand-in for the rich-text model's TextRun (outside product): a piece of plain text.
package com.ibm.rdm.richtext.model;

public class TextRun {
	private String text = "";
	public String getText() { return text; }
	public void setText(String text) { this.text = text; }
}
