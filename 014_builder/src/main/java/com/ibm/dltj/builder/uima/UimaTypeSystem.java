/*
 * Reads the uima_typesystem element from a LanguageWare-namespace child and writes its vendor and
 * version after the superclass tags. getTypeSystem inspects the parent's element children, and the
 * first one in that namespace decides the result. If that child has another local name, null is
 * returned even when a later sibling would match.
 */
package com.ibm.dltj.builder.uima;

import com.ibm.dltj.builder.xml.XmlEscapes;
import com.ibm.dltj.builder.xml.XmlTag;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class UimaTypeSystem extends UimaParser
{
    private final String _vendor;
    private final String _version;
    
    public static UimaTypeSystem getTypeSystem(Element parent)
    {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (!(child instanceof Element)) continue;
            Element childElement = (Element)child;
            
            if ("http://www.ibm.com/xmlns/prod/languageware/5.0".equals(childElement.getNamespaceURI()))
            {
                return parseLwChildElement(childElement);
            }
        }
        
        return null;
    }

    private static UimaTypeSystem parseLwChildElement(Element element)
    {
        String localName = element.getLocalName();
        
        if (!"uima_typesystem".equals(localName))
        {
            return null;
        }
        
        return new UimaTypeSystem(element);
    }

    private UimaTypeSystem(Element element)
    {
        super(element);
        
        // Absent attributes become empty strings through DOM getAttribute, so the vendor and
        // version elements are still written, just empty.
        _vendor = element.getAttribute("vendor");
        _version = element.getAttribute("version");
    }
    
    @Override
    void writeTags(PrintWriter writer)
    {
        super.writeTags(writer);
        
        // Both values are escaped before printing, and each is followed by its own line break.
        XmlTag tag = new XmlTag("vendor");
        tag.print(XmlEscapes.escape(_vendor), writer);
        writer.println();
        
        tag = new XmlTag("version");
        tag.print(XmlEscapes.escape(_version), writer);
        writer.println();
    }
}
