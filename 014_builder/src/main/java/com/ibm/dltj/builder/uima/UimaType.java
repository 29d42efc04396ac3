/*
 * Builds a UIMA type from a LanguageWare-namespace element, checks that its dotted name is made of
 * Java identifiers, and writes its supertype and type output. getType inspects the parent's
 * element children, and the first one in the namespace decides the result: if that child is not
 * uima_type, null is returned even when a later sibling would match. getTypeFeature turns the type
 * into a feature named by the feature_name attribute.
 */
package com.ibm.dltj.builder.uima;

import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.xml.XmlEscapes;
import com.ibm.dltj.builder.xml.XmlTag;

import java.io.PrintWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class UimaType extends UimaParser
{
    /**
     * The supertype, feature_name and feature_description attributes become empty strings when
     * absent, since DOM getAttribute returns "" for missing attributes.
     */
    private final String _superType;
    private final String _featureName;
    private final String _featureDescription;
    
    /**
     * Unlike getType, this accepts the element without checking its namespace or local name.
     */
    public static UimaType getTypeFromElement(
        Element element
        ) throws BuildStopException 
    {
        return new UimaType(element);
    }
    
    public static UimaType getType(
        Element parent
        ) throws BuildStopException 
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

    private static UimaType parseLwChildElement(
        Element element
        ) throws BuildStopException 
    {
        String localName = element.getLocalName();
        
        if (!"uima_type".equals(localName))
        {
            return null;
        }
        
        return new UimaType(element);
    }

    /**
     * Validation runs last so that getName reflects what the superclass constructor read; an
     * invalid name stops the build.
     */
    private UimaType(Element element) throws BuildStopException
    {
        super(element);
        
        _superType = element.getAttribute("supertype");
        
        _featureName = element.getAttribute("feature_name");
        _featureDescription = element.getAttribute("feature_description");
        
        validateName();
    }
    
    /**
     * Each dot-separated segment must be a non-empty Java identifier. For example,
     * com.example.Token passes, while com..Token and a.1b fail. The -1 split limit keeps trailing
     * empty segments, so a.b. also fails.
     */
    private void validateName() throws BuildStopException
    {
        String fullName = getName();
        if (fullName == null || fullName.length() == 0) {
            Log.logError("error.notypename");
            throw new BuildStopException();
        }
        
        String[] parts = fullName.split("\\.", -1);
        for (int partIndex = 0; partIndex < parts.length; partIndex++)
        {
            String name = parts[partIndex];
            
            if (name.length() == 0 || !Character.isJavaIdentifierStart(name.charAt(0))) {
                Log.logError("error.baduimatypename", name);
                throw new BuildStopException();
            }
            
            for (int nameIndex = 1, nameLen = name.length() ; nameIndex < nameLen; nameIndex++)
            {
                if (!Character.isJavaIdentifierPart(name.charAt(nameIndex))) {
                    Log.logError("error.baduimatypename", name);
                    throw new BuildStopException();
                }
            }
        }
    }

    /**
     * Adds the escaped supertype after the tags the superclass writes.
     */
    @Override
    void writeTags(PrintWriter writer)
    {
        super.writeTags(writer);
        
        XmlTag tag = new XmlTag("supertypeName");
        tag.print(XmlEscapes.escape(_superType), writer);
    }
    
    /**
     * Adds a type element carrying this type's full name to the given outputs node.
     */
    void addTypeOutput(Document doc, Node outputsNode)
    {
        Element typeEl = doc.createElement("type");
        
        typeEl.appendChild(doc.createTextNode(getName()));
        
        outputsNode.appendChild(typeEl);
    }
    
    /**
     * Builds a feature from this type's feature_name and feature_description attributes, passing
     * this type's name as well.
     */
    UimaFeature getTypeFeature() throws BuildStopException
    {
        return new UimaFeature(_featureName, _featureDescription, getName());
    }
    
    public String getFeatureName()
    {
        return _featureName;
    }
}
