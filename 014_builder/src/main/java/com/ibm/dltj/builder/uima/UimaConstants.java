package com.ibm.dltj.builder.uima;

/**
 * Uima Constants.
 * 
 */
public interface UimaConstants {
    /** Suffix appended to an element's type when an array type of that element is generated. */
    String UIMA_ARRAY_SUFFIX = "Array";

    // UIMA data types

    /** UIMA type for a string */
    String UIMA_STRING = "uima.cas.String";

    /** UIMA type for an integer */
    String UIMA_INTEGER = "uima.cas.Integer";

    /** UIMA type for a float */
    String UIMA_FLOAT = "uima.cas.Float";

    /** UIMA type for an array of feature structures */
    String UIMA_FSARRAY = "uima.cas.FSArray";
}
