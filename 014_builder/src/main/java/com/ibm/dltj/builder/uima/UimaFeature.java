package com.ibm.dltj.builder.uima;

import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.codegen.MemberType;
import com.ibm.dltj.builder.util.IndentedPrintWriter;
import com.ibm.dltj.builder.xml.XmlEscapes;
import com.ibm.dltj.builder.xml.XmlTag;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Represents a UIMA feature.
 */
public class UimaFeature extends UimaParser implements UimaConstants {

    /**
     * Creates a feature element from the specified parent element.
     * 
     * @param parent the element that contains the feature element.
     */
    public static UimaFeature getFeature(Element parent) throws BuildStopException {
        // find the one and only element below
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            // we're only interested in elements
            if (!(child instanceof Element))
                continue;

            // Non-element children and elements in other namespaces are skipped.
            Element childElement = (Element)child;

            // determine the namespace
            String namespace = childElement.getNamespaceURI();

            // handle the first element in the LanguageWare namespace
            if ("http://www.ibm.com/xmlns/prod/languageware/5.0".equals(namespace))
                return parseLwChildElement(childElement);
        }

        return null;
    }

    private static UimaFeature parseLwChildElement(Element element) throws BuildStopException {
        String localName = element.getLocalName();

        // "uima_feature"
        if ("uima_feature".equals(localName))
            return new UimaFeature(element);

        return null;
    }


    private String _rangeType;
    private boolean _multiple;

    /**
     * Creates a UimaFeature instance from the specified DOM element. This will be the "uima_feature"
     * element in the LanguageWare namespace
     */
    private UimaFeature(Element element) throws BuildStopException {
        // A missing name attribute arrives here as an empty string and stops the build in
        // validateName.
        super(element);

        // validate the feature name
        validateName();
    }

    /**
     * Constructs a UimaFeature instance from the specified set of parameters.
     * 
     * @param name the feature name.
     * @param description the feature description.
     * @param rangeType the feature range type, if specified. This value may be <code>null</code> to
     *        indicate an unspecified range type.
     */
    UimaFeature(String name, String description, String rangeType) throws BuildStopException {
        super(name, description);
        // May be null when no range type is given. setRangeType can supply it later.
        _rangeType = rangeType;

        // validate the feature name
        validateName();
    }

    /**
     * Validate the name of the UIMA Feature.
     */
    private void validateName() throws BuildStopException {
        String name = super.getName();
        if (name == null || name.length() == 0) {
            Log.logError("error.nofeaturename");
            throw new BuildStopException();
        }

        // The name must form a Java identifier. For example, "form_2" passes, while "2ndForm"
        // fails on its first character and "a-b" fails on the hyphen.
        if (!Character.isJavaIdentifierStart(name.charAt(0))) {
            Log.logError("error.badfeaturename", name);
            throw new BuildStopException();
        }

        int nameLen = name.length();
        for (int nameIndex = 1; nameIndex < nameLen; nameIndex++) {
            if (!Character.isJavaIdentifierPart(name.charAt(nameIndex))) {
                Log.logError("error.badfeaturename", name);
                throw new BuildStopException();
            }
        }
    }

    /**
     * Specifies whether this feature is an array.
     * 
     * @param multiple <code>true</code> if this is an array, <code>false</code> otherwise.
     */
    void setMultiple(boolean multiple) {
        // Affects only the range type that is written out: "uima.cas.String" becomes
        // "uima.cas.StringArray".
        _multiple = multiple;
    }

    // generate XML data

    /**
     * Writes the feature tags to the specified stream.
     * 
     * @param writer a <code>PrintWriter</code> used for generating the UIMA XML output.
     */
    void writeTags(IndentedPrintWriter writer) {
        // begin <featureDescription>
        XmlTag featureDescTag = new XmlTag(Tags.EL_FEATUREDESCRIPTION);
        featureDescTag.printOpen(writer);
        {
            writer.incIndent();
            writer.println();

            // write name & description
            super.writeTags(writer);

            // write the type name
            XmlTag tag = new XmlTag(Tags.EL_RANGETYPENAME);
            // The array suffix is applied here, so the written range type reflects the latest
            // setMultiple call.
            tag.print(XmlEscapes.escape(getFullRangeType()), writer);

            writer.decIndent();
            writer.println();

            // end </featureDescription>
            featureDescTag.printClose(writer);
        }
    }

    /**
     * Adds an output entry for the feature.
     * 
     * @param doc the document used to create the entry
     * @param outputsNode the outputs node parent.
     * @param typeName the type name of the feature
     */
    void addTypeOutput(Document doc, Node outputsNode, String typeName) {
        Element typeEl = doc.createElement("feature"); //$NON-NLS-1$
        // The entry text has the form typeName:featureName, for example "my.Token:lemma".
        typeEl.appendChild(doc.createTextNode(typeName + ':' + getName()));
        outputsNode.appendChild(typeEl);

    }

    /**
     * Returns the range type.
     * 
     * @return the range type.
     */
    private String getFullRangeType() {
        String rangeType = _rangeType;
        if (_multiple)
            rangeType += UIMA_ARRAY_SUFFIX;

        return rangeType;
    }

    /**
     * Returns the short range type for this feature. The short range type represents the feature's range
     * type with the package and class portions of the type name removed, if any.
     * 
     * @return the short range type.
     */
    public String getShortRangeType() {
        String fullType = getFullRangeType();
        // The text after the last dot is kept. For example, "uima.cas.FSArray" gives "FSArray",
        // and a name with no dot is returned unchanged.
        int dotPos = fullType.lastIndexOf('.');
        if (dotPos < 0)
            return fullType;

        return fullType.substring(dotPos + 1);
    }


    /**
     * Sets the range type from a MemberType 
     * @param type 
     */
    public void setRangeType(MemberType type) {
        // The member type's UIMA type name is stored as given.
        setRangeType(type.getUimaType());
    }
    /**
     * Takes the full type name. The array suffix is added only when writing.
     */
    public void setRangeType(String type) {
        _rangeType = type;
    }


}
