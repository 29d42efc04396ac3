// Stand-in for the rich-text model's factory (outside product; an EMF model there, plain objects here).
package com.ibm.rdm.richtext.model;

public class RichtextFactory {
	public static final RichtextFactory eINSTANCE = new RichtextFactory();
	public Body createBody() { return new Body(); }
	public Paragraph createParagraph() { return new Paragraph(); }
	public TextRun createTextRun() { return new TextRun(); }
}
