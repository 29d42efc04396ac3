/*
 * Declares diagnostics for a network: a consistency check, node dumps and statistics written to a
 * PrintStream, and a text form for transitions.
 */
package com.ibm.dltj.netgeneric;

import java.io.PrintStream;

public interface Statistics {
    public static final String COPYRIGHT = 
    "\n\n(C) Copyright Contoso Ltd. 2003, 2008.\n\n";
    
    public boolean verifyConsistency();
    
    public void dumpNet(PrintStream p, int index);
    
    public boolean dumpNet(PrintStream p);
    
    public void printStatistics(PrintStream out);
    
    /**
     * The mapper is itself a Statistics.
     */
    public void setTransitionToStringMapper(Statistics mapper);
    
    public String transitionToString(int index, int n);
}
