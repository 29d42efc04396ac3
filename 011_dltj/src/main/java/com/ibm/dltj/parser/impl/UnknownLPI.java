package com.ibm.dltj.parser.impl;

/**
 * LPI representation for a Unicode Unknown string to be tokenized <p/>
 * 
 * 
 * @ibm-api 
 */
public final class UnknownLPI extends LPI {

    static String getCopyright() {
        return "\n\n(C) Copyright IBM Corp. 2003, 2008.\n\n"; //$NON-NLS-1$
    }
    
    public UnknownLPI() {
        
    }

    /**
     * Constructs an LPI representation for a Unicode Unknown string to be tokenized.
     * 
     * @param type
     *            The type of this LPI: UNKNOWN.
     * @param begin
     *            The begin index to this string.
     * @param end
     *            The end index to this string.
     * @param clss
     *            The character class type of this string.
     */
    public UnknownLPI(int type, int begin, int end, int clss) {
        // The type argument is ignored because getType always returns 6. Unlike StdLPI, no range
        // check is made, so begin may equal or exceed end.
        super();
        this.begin = begin;
        this.end = end;
        this.clss = clss;
    }

    public static final int type = 6;

    /*
     * @see com.ibm.dltj.parser.impl.LPI#getType()
     */
    public final int getType() {
        return type;
    }

    /**
     * Tokenizer Character Class type of this LPI.
     */
    public int clss;
}
