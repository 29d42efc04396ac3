/*
 * Holds the XML element and attribute names that UimaTypeSystemOutput passes to XmlTag when it
 * writes a UIMA type system description. Keeping them here lets the writer and any reader of that
 * XML agree on the same spelling.
 */
package com.ibm.dltj.icu.rule.uima;

class Tags {
    
    /** This class' copyright string */
    static String getCopyright() {
        return
            "\n\n" + "(C) Copyright Example Corp. 2006, 2007."
                   + "\n\n";
    }

    static final String EL_TYPESYS = "typeSystemDescription";
    static final String EL_NAME = "name";
    static final String EL_DESCRIPTION = "description";
    static final String EL_VENDOR = "vendor";
    static final String EL_VERSION = "version";
    static final String EL_TYPES = "types";
    static final String EL_TYPEDESCRIPTION = "typeDescription";
    static final String EL_SUPERTYPENAME = "supertypeName";
    static final String EL_FEATURES = "features";
    static final String EL_FEATUREDESCRIPTION = "featureDescription";
    static final String EL_RANGETYPENAME = "rangeTypeName";
    static final String ATTR_XMLNS = "xmlns";

    /**
     * Only static constants live here, so the private constructor keeps the class from being
     * instantiated.
     */
    private Tags() { /* Cannot instantiate */ }
}
