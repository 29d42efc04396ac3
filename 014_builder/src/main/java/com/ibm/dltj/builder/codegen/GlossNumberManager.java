package com.ibm.dltj.builder.codegen;

import com.ibm.dltj.GlossTypes;

/**
 * This is the gloss number manager, which is used to assign
 * the numbers that the DLT uses for glosses.  Numbering
 * starts at 128.
 */
public class GlossNumberManager {
    /**
     * Static, so the counter is shared by every build in the JVM until reset is called.
     */
    private static int s_glossNumber = GlossTypes.TYPE_USERDEFINED_MIN;
    
    /** 
     * Should be called only after a run, to reset the gloss
     * numbers.
     */
    public static void reset() {
        s_glossNumber = GlossTypes.TYPE_USERDEFINED_MIN;
    }
    
    /**
     * Returns the next available gloss number, as a decimal string.
     * @return The next gloss number.
     */
    static String nextGlossNumber() {
        // Returns the current value and then advances it: the first call gives "128", the next
        // gives "129".
        String result = Integer.toString(s_glossNumber);
        ++s_glossNumber;
        
        return result;
    }

    
    /** Prevent a public constructor. */
    private GlossNumberManager() { }
}
