package com.ibm.dltj.fst;

import java.io.PrintStream;

/**
 * Diagnostics for a network: consistency check, dumps and statistics printed to a stream.
 */
public interface NetGenericStatistics {
    public static final String COPYRIGHT = 
    "\n\n(C) Copyright Contoso Ltd. 2003, 2008.\n\n";
    
    public boolean verifyConsistency();
    
    public void dumpNet(PrintStream p, int index);
    
    public boolean dumpNet(PrintStream p);
    
    public void printStatistics(PrintStream out);
    
    public void setTransitionToStringMapper(NetGenericStatistics mapper);
    
    public String transitionToString(int index, int n);
}
