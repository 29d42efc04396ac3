package com.ibm.dltj.icu.rule.uima;

import com.ibm.dltj.annotate.AnnotateContext;
import com.ibm.dltj.annotate.AnnotateException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * One tag type read from a uimaout stream: its UIMA type name and its features in the order they
 * were read.
 */
public class UimaTypeData {
    
    /** This class' copyright string */
    static String getCopyright() {
        return
            "\n\n" + "(C) Copyright Example Corp. 2006, 2007."
                   + "\n\n";
    }

    private String _typeName;
    /**
     * Stays null until the first addFeature call. annotate() allows for this.
     */
    private Collection _features;

    UimaTypeData() { /* Nothing to initialize */ }

    /**
     * @param typeName the UIMA type name
     */
    void setTypeName(String typeName) {
        _typeName = typeName;
    }

    /**
     * @return the UIMA type name
     */
    public String getTypeName() {
        return _typeName;
    }

    /**
     * @param name the feature name
     * @param value the feature value
     */
    void addFeature(String name, String value) {
        if (_features == null) {
            _features = new ArrayList();
        }

        // Duplicate names are kept. annotate() sets features in insertion order, so the last
        // duplicate's value is applied last.
        _features.add(new Feature(name, value));
    }

    /**
     * Create a feature structure of this type, set its features and add it.
     * @param ctx the annotation context
     */
    public void annotate(AnnotateContext ctx)
    throws AnnotateException
    {
        // _typeName is null if the stream had no type name field for this tag. The feature
        // structure is added only after all features are set.
        int fsRef = ctx.createFS(_typeName);

        if (_features != null) {
            Iterator it = _features.iterator();
            while (it.hasNext()) {
                Feature f = (Feature) it.next();
                f.annotate(ctx, fsRef);
            }
        }

        ctx.addFS(fsRef);
    }

    private static class Feature {
        private final String _name;
        private final String _value;

        Feature(String name, String value) {
            _name = name;
            _value = value;
        }

        void annotate(AnnotateContext ctx, int fsRef)
        throws AnnotateException
        {
            // The value may be null when the feature had no value field.
            ctx.setString(fsRef, _name, _value);
        }
    }
}
