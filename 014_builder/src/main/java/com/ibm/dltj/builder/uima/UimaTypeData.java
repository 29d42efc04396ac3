/*
 * Holds one UIMA type with the features collected for it and the nested-element declaration info
 * used to look up child multiplicity. writeTags emits a typeDescription element made of the type's
 * own tags followed by a features block. addTypeOutputs adds the type and each of its features to
 * a descriptor's outputs node. Plain features take their multiplicity through addFeature. Features
 * that refer to another type come from addTypeFeature, which gives them the uima.cas.FSArray range
 * when multiple.
 */
package com.ibm.dltj.builder.uima;

import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.types.NestedElementInfo;
import com.ibm.dltj.builder.util.IndentedPrintWriter;
import com.ibm.dltj.builder.xml.XmlTag;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

class UimaTypeData implements UimaConstants
{
    private final UimaType _type;
    private final List<UimaFeature> _features = new ArrayList<UimaFeature>();
    private final NestedElementInfo _declInfo;
    
    UimaTypeData(UimaType type, NestedElementInfo declInfo)
    {
        _type = type;
        _declInfo = declInfo;
    }
    
    public String getName()
    {
        return _type.getName();
    }
    
    @Override
    public String toString()
    {
        return getName();
    }
    
    UimaType getUimaType()
    {
        return _type;
    }
    
    /**
     * Delegates to the declaration info, which decides whether the given child may occur more than
     * once.
     */
    boolean getChildMultiple(NestedElementInfo child) throws BuildStopException
    {
        return _declInfo.getChildMultiple(child);
    }
    
    void addFeature(UimaFeature feature, boolean multiple)
    {
        feature.setMultiple(multiple);
        _features.add(feature);
    }
    
    /**
     * Takes the feature that the other type describes for itself. When multiple, the range is
     * replaced by uima.cas.FSArray instead of setting the multiple flag.
     */
    void addTypeFeature(UimaTypeData feature, boolean multiple) throws BuildStopException
    {
        UimaFeature uimaFeature = feature._type.getTypeFeature();
        
        if (multiple) {
            uimaFeature.setRangeType("uima.cas.FSArray");
        }
        
        _features.add(uimaFeature);
    }
    
    void writeTags(IndentedPrintWriter writer)
    {
        XmlTag typeDescTag = new XmlTag("typeDescription");
        typeDescTag.printOpen(writer);
        writer.incIndent();
        writer.println();
        
        _type.writeTags(writer);
        
        writeFeatures(writer);
        writer.decIndent();
        writer.println();
        typeDescTag.printClose(writer);
    }

    private void writeFeatures(IndentedPrintWriter writer)
    {
        // A type with no features gets no features element at all.
        if (_features.isEmpty()) {
            return;
        }
        
        writer.println();
        
        XmlTag featuresTag = new XmlTag("features");
        featuresTag.printOpen(writer);
        writer.incIndent();
        writer.println();
        
        for (Iterator<UimaFeature> iter = _features.iterator(); iter.hasNext(); ) {
            UimaFeature feature = iter.next();
            
            feature.writeTags(writer);
            
            // Indentation drops before the newline after the last feature, so the closing features
            // tag lines up with its opening tag.
            if (!iter.hasNext()) {
                writer.decIndent();
            }
            
            writer.println();
        }
        
        featuresTag.printClose(writer);
    }
    
    /**
     * The type is output first, then each feature in the order it was added, each tagged with this
     * type's name.
     */
    void addTypeOutputs(Document doc, Node outputsNode)
    {
        _type.addTypeOutput(doc, outputsNode);
        
        for (UimaFeature feature : _features) {
            feature.addTypeOutput(doc, outputsNode, getName());
        }
    }
}
