package com.ibm.dltj.builder.uima;

import com.ibm.dltj.builder.xml.XmlEscapes;
import com.ibm.dltj.builder.xml.XmlTag;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * UIMA element parser.
 * 
 */
abstract class UimaParser {

    /**
     * Set only in the constructors. There are no setters.
     */
    private String _name;
    private String _description;

    /**
     * Creates a UimaParser from the specified values.
     * 
     * @param name the element name.
     * @param description the element description.
     */
    UimaParser(String name, String description) {
        _name = name;
        _description = description;
    }

    /**
     * Constructs a UimaParser instance from the specified DOM element.
     * 
     * @param element the DOM element.
     */
    UimaParser(Element element) {
        parseNameAndDescription(element);
    }

    /**
     * Parses the element name and description from the specified element and initializes the
     * <code>_name</code> and <code>_description</code> fields.
     * 
     * @param element the element to parse.
     */
    private void parseNameAndDescription(Element element) {
        // DOM getAttribute returns an empty string for an absent attribute, so these fields are
        // never null on this path.
        _name = element.getAttribute("name");
        _description = element.getAttribute("description");
    }

    /**
     * Writes the name and description tags.
     * 
     * @param writer a <code>PrintWriter</code> used for generating the UIMA XML output.
     */
    void writeTags(PrintWriter writer) {
        // The name always comes before the description. Both subclasses write their own tags
        // around this pair.
        XmlTag tag = new XmlTag(Tags.EL_NAME);
        // Values come from input, so they are escaped before being written as element text.
        tag.print(XmlEscapes.escape(_name), writer);
        writer.println();

        tag = new XmlTag(Tags.EL_DESCRIPTION);
        tag.print(XmlEscapes.escape(_description), writer);
        writer.println();
    }

    /**
     * Returns the element name.
     * 
     * @return the element name.
     */
    public String getName() {
        return _name;
    }

}
