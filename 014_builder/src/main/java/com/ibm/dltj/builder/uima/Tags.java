/*
 * Holds the element and attribute names used to write the UIMA type system XML descriptor, as
 * package-private string constants shared by the builder classes.
 */
package com.ibm.dltj.builder.uima;

/**
 * UIMA XML type system tags
 */
class Tags {
    /**
     * The private constructor keeps the class from being instantiated, so its constants are only
     * reached statically.
     */
    private Tags() {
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
    /**
     * An attribute name rather than an element name: the builder puts it on the root
     * typeSystemDescription tag to declare the default namespace.
     */
    static final String ATTR_XMLNS = "xmlns";
    static final String EL_CONFIGPARAMSETTINGS = "configurationParameterSettings";
    static final String EL_NAMEVALUEPAIR = "nameValuePair";
    static final String EL_VALUE = "value";
    static final String EL_ARRAY = "array";
    static final String EL_STRING = "string";
    static final String EL_CAPABILITY = "capability";
    static final String EL_OUTPUTS = "outputs";
    static final String EL_FEATURE = "feature";
    static final String EL_TYPE = "type";
    static final String EL_IMPORTS = "imports";
    static final String EL_IMPORT = "import";
    static final String ATTR_LOCATION = "location";
}
