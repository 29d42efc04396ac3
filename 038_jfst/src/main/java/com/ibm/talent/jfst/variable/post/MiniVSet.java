package com.ibm.talent.jfst.variable.post;

import com.ibm.talent.jfst.symbol.post.MiniPost;
import com.ibm.talent.jfst.variable.Variable;

import org.apache.uima.cas.Feature;
import org.apache.uima.cas.Type;

/**
 * MiniVSet class <br>
 * <br>
 * This is abstract class for all variable post operations.
 * 
 * 
 */
public abstract class MiniVSet extends MiniPost {

    static String getCopyright() {
        return "\n\n(C) Copyright Acme Ltd. 2006, 2013.\n\n";
    }

    // Set variable types
    /** vUnknown value */
    public static final int vUNKNOWN = 0;

    /** Assignment */
    public final static int vASSIGN = 6;

    /** Boolean variable type */
    public final static int vBOOLEAN = 7;
    /** Set boolean variable */
    public final static int vSET = 8;
    /** Unset boolean variable */
    public final static int vUNSET = 9;
    /** Increment variable */
    public final static int vINCREMENT = 10;
    /** Decrement variable */
    public final static int vDECREMENT = 11;
    /** Delayed assignment */
    public final static int vASSIGN_DELAYED = 15;

    protected Variable variable;

    /**
     * Indexed by the v* codes above: textType[vASSIGN] is "VARIABLE ASSIGN" and textType[15] is
     * "ASSIGN_DELAYED". Indexes with no code hold "". A new code above 15 needs this array
     * extended, or the lookup throws ArrayIndexOutOfBoundsException.
     */
    public static final String[] textType = { "UNKNOWN", "", "", "", "", "",
        "VARIABLE ASSIGN",
        "BOOLEAN VARIABLE", "VARIABLE SET (BOOLEAN)",
        "VARIABLE UNSET (BOOLEAN)", "INCREMENT VARIABLE",
        "DECREMENT VARIABLE", "", "", "", "ASSIGN_DELAYED", // 15
    };

    protected Type type;
    protected Feature feature;
    protected boolean alternativesNeeded = false;

    public MiniVSet() {
    }

    /**
     * copy constructor
     * 
     * @param op a MiniVSet object
     */
    public MiniVSet(MiniVSet op) {
        // Shares the same Variable, Type and Feature instances; alternativesNeeded keeps its
        // default false.
        this.variable = op.variable;
        this.type = op.type;
        this.feature = op.feature;
    }

    /**
     * Variables match by name, type and feature only by reference. Throws NullPointerException if
     * either variable is null.
     */
    public boolean equals(MiniVSet op) {
        if (!this.variable.getName().equals(op.variable.getName()))
            return false;
        if (this.type != op.type)
            return false;
        if (this.feature != op.feature)
            return false;
        return true;
    }

    /** pops the assigned variable */
    public void pop() {
        this.variable.pop();
    };

    public boolean alternativesNeeded() {
        return alternativesNeeded;
    }

}
