/*
 * Holds one argument of a relation in a compiled symbol: a kind code from the t constants, a value
 * string, an optional text image and, for arrays, a list of child arguments. Each constructor sets
 * the kind and fills only the fields that kind uses, and typeText turns a kind code into a
 * readable label.
 */
package com.ibm.talent.jfst.symbol;

import java.util.List;

import org.apache.uima.cas.Type;

public class RelArg
{

    static String getCopyright()
    {
            return "\n\n" + "(C) Copyright Example Software Co. 2006, 2013." + "\n\n";
    }

    public static final int tUNKNOWN = -1;
    public static final int tFTR_NAME = 1;
    public static final int tVAR_NAME = 2;
    public static final int tINT_VALUE = 3;
    public static final int tEXPR = 4;
    public static final int tBOOL_TRUE = 5;
    public static final int tBOOL_FALSE = 6;
    public static final int tQ_STRING = 7;
    public static final int tRX_STRING = 8;
    public static final int tORTHO_TST = 9;
    public static final int tSELF_TFS = 10;
    public static final int tSELF_STR = 11;
    public static final int tFS_TYPE = 12;
    public static final int tPSEUDO_FEATURE = 13;
    public static final int tEMBEDDED_TFS = 14;
    public static final int tFLOAT_VALUE = 15;
    public static final int tNULL_VALUE = 16;
    public static final int tARRAY_VALUE = 17;
    public static final int tSELF_ALT = 18;
    public static final int tCLASS_VALUE = 19;	// java class name
    
    /**
     * Codes 1 to 19 index their own labels, so typeText[tQ_STRING] is QUOTED STRING. tUNKNOWN is
     * -1 and cannot index the array, so its label sits at 0. A new code needs its label appended
     * at the matching index.
     */
    public static final String[] typeText =
    {
        "UNKNOWN",		    // index 0, tUNKNOWN
        "FEATURE NAME",		    // tFTR_NAME (1)
        "VARIABLE VALUE",	    // tVAR_NAME (2)
        "INTEGER VALUE",	    // tINT_VALUE (3)
        "EXPRESSION",		    // tEXPR (4)
        "BOOLEAN TRUE",		    // tBOOL_TRUE (5)
        "BOOLEAN FALSE",	    // tBOOL_FALSE (6)
        "QUOTED STRING",	    // tQ_STRING (7)
        "REGEX STRING",		    // tRX_STRING (8)
        "ORTHOGRAPHIC TEST",	    // tORTHO_TST (9)
        "SELF FEATURE STRUCTURE (THIS)",// tSELF_TFS (10)
        "COVERED TEXT",		    // tSELF_STR (11)
        "FEATURE STRUCTURE TYPE",   // tFS_TYPE (12)
        "PSEUDO FEATURE",	    // tPSEUDO_FEATURE (13)
        "EMBEDDED FEATURE STRUCTURE",// tEMBEDDED_TFS (14)
        "FLOAT VALUE",		    // tFLOAT_VALUE (15)
        "NULL VALUE",		    // tNULL_VALUE (16)
        "ARRAY VALUE",		    // tARRAY_VALUE (17)
        "SELF FEATURE STRUCTURE WITH ALTERNATIVES", // tSELF_ALT (18)
        "JAVA CLASS VALUE",	    // tCLASS_VALUE (19)
    };
    
    private int type = tUNKNOWN;
    /**
     * This stays empty unless setStringImage is called, because no constructor sets it from its
     * arguments.
     */
    private String strImage = "";	// string image of arg text
    private String valString = "";
    private List<RelArg> children = null;
    
    public String getStringImage() { return strImage; }
    public void setStringImage(String str) { strImage = str; }

    public int getType() { return type; }
    public String getValString() { return valString; }
    public List<RelArg> getChildren() { return children; }
    
    public RelArg() {
        type = tUNKNOWN;
        strImage = "";
    }
    
    /**
     * valString becomes the name of the given UIMA type, or null when typeRef is null.
     */
    public RelArg(final int type, final Type typeRef) {
        this.type = type;
        if (typeRef == null) valString = null;
        else valString = typeRef.getName();
    }
    
    public RelArg(final int type, final String valString) {
        this.type = type;
        this.valString = valString;
    }
    
    /**
     * The caller's list itself is kept, not a copy, so later changes to it show through
     * getChildren. Every other constructor leaves children null.
     */
    public RelArg(final List<RelArg> children) {
        this.type = tARRAY_VALUE;
        this.children = children;
    }
    
}
