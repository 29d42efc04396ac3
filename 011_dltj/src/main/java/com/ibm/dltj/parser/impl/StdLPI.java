package com.ibm.dltj.parser.impl;

import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.Messages;

/**
 * LPI representation for a standard string.
 * <p/>
 * 
 * 
 * @ibm-api 
 */
public final class StdLPI extends LPI {
    
    static String getCopyright() {
        return "\n\n(C) Copyright IBM Corp. 2003, 2008.\n\n"; //$NON-NLS-1$
    }
    
    
    /**
     * Leaves begin, end and glossCollection at their defaults; SimpleParsingStream sets and checks
     * them itself.
     */
    public StdLPI() {
        
    }
    
    /**
     * Constructs an LPI representation for a standard string.
     * @param type The LPI kind: STD
     * @param begin The beginning of the range this UniString represents
     * @param end The end of the range this UniString represents
     * @param g A collection of glosses associated with this string.
     */
    public StdLPI(int type, int begin, int end, GlossCollection g) {
        super();
        this.begin = begin;
        this.end = end;
        // Rejects empty or reversed ranges, such as begin 5 with end 5. The type argument is
        // ignored because the kind is fixed at 0.
        if (begin >= end) {
            throw new IllegalArgumentException(Messages.getString("lpi.end")); //$NON-NLS-1$
        }
                
        this.glossCollection = g;
    }
    
    public static final int type = 0;
    
    /*
     * @see com.ibm.dltj.parser.impl.LPI#getType()
     */
    public final int getType() {
        return type;
    }
    
    /**
     * A GlossCollection representing the glosses associated with this word
     */
    public GlossCollection glossCollection;
}
