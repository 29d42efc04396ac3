/*
 * Holds per-walk settings and state for approximate matching; the skip fields receive the
 * leading-character counts that assignOperations unpacks, one per operation type.
 */
package com.ibm.dltj.nondeterm;

import com.ibm.dltj.gloss.CaseGloss;

/**
 * A helper class for the walk method holding per-walk settings and state.
 */
class AppmWalkerOptions extends WalkerOptions
{
    int end;
    int adopLen;
    int editDistance;
    int skipRemoval;
    int skipInsertion;
    int skipSubstitution;
    int skipTransposition;
    int skipRules;
    int extraCost;
    int cost;
    public int bofaLevel;
    public int bofaPos;
    
    public CaseGloss originalCase = null;
    public CaseGloss bofaCase = null;

    PosAnalyzer posAnalyzer;

    static String getCopyright()
    {
        return "\n\n(C) Copyright Sample Works 2003, 2013.\n\n";
    }
}
