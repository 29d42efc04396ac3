/*
 * Defines the structured field headers of the UIMA tag data format. Each header is identified by a
 * shared class byte plus a type and a form. The form says which block a record belongs to: the
 * whole data, a tag value or a feature. The type marks a record as a begin, end, name or value
 * record. UimaOutput writes these constants and UimaInput matches incoming headers against them
 * with equals.
 */
package com.ibm.dltj.icu.rule.uima;

import com.ibm.dltj.sfio.StructuredFieldHeader;

public class UimaSFHeader extends StructuredFieldHeader {
    
    /** This class' copyright string */
    public static String getCopyright() {
        return
            "\n\n" + "(C) Copyright Example Corp. 2006, 2007."
                   + "\n\n";
    }

    /**
     * Every predefined header carries this class byte.
     */
    public static final byte CLASS_ICU = (byte) 0x49;  // 'I'

    public static final byte FORM_UIMA      = (byte) 0x75; // 'u';
    public static final byte FORM_TAGVALUE  = (byte) 0x76; // 'v';
    public static final byte FORM_FEATURE   = (byte) 0x66; // 'f';

    public static final byte TYPE_NAME = (byte) 0x6E; // 'n'
    /**
     * This value equals FORM_TAGVALUE, but type and form fill different header fields, so headers
     * are told apart by their type and form pair.
     */
    public static final byte TYPE_VALUE = (byte) 0x76; // 'v'

    /* Begin UIMA Tags Data */
    static final StructuredFieldHeader BEGIN_UIMA_DATA =
        new UimaSFHeader(TYPE_BEGIN, FORM_UIMA);

    static final StructuredFieldHeader END_UIMA_DATA =
        new UimaSFHeader(TYPE_END, FORM_UIMA);

    static final StructuredFieldHeader BEGIN_TAGVALUE =
        new UimaSFHeader(TYPE_BEGIN, FORM_TAGVALUE);

    static final StructuredFieldHeader END_TAGVALUE =
        new UimaSFHeader(TYPE_END, FORM_TAGVALUE);

    static final StructuredFieldHeader TAGVALUE_TYPENAME =
        new UimaSFHeader(TYPE_NAME, FORM_TAGVALUE);

    static final StructuredFieldHeader BEGIN_FEATURE =
        new UimaSFHeader(TYPE_BEGIN, FORM_FEATURE);

    static final StructuredFieldHeader END_FEATURE =
        new UimaSFHeader(TYPE_END, FORM_FEATURE);

    static final StructuredFieldHeader FEATURE_VALUE =
        new UimaSFHeader(TYPE_VALUE, FORM_FEATURE);

    /**
     * Constructor.
     */
    private UimaSFHeader(byte type, byte form) {
        // Every predefined header is built with the big-endian flag.
        super(CLASS_ICU, type, form, FLAG_BIGENDIAN);
    }

    /**
     * Constructor.
     * @param data the raw header bytes
     */
    public UimaSFHeader(byte[] data) {
        // Builds a header from raw bytes read from a stream, and the superclass does the parsing.
        super(data);
    }

}
