/*
 * Holds a set of decomposition terms read as a disjunction, and builds a net node whose
 * transitions are the terms' positions in a shared atom list plus 4. The static factories combine
 * sets: the union of both sets for disjunction, the pairwise conjunction of terms for conjunction,
 * and De Morgan's rule for negation. Every constructor registers its terms in the atom list, so
 * that list grows as sets are made. Derived sets reuse the left operand's net and atom list, so
 * both operands are expected to share them.
 */
package com.ibm.dltj.netgeneric;

import com.ibm.dltj.DLTException;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Wrapper to a netgeneric decomposition term disjunction
 */
public class DecompositionTermSet implements RegExBuilder.RegExElement {

	/**
	 * Insertion-ordered set, so equal terms collapse to one entry while transitions are still
	 * created in a stable order.
	 */
	final Set<DecompositionTerm> disjuncts;
	final NetGenericFullAccess net;
	/**
	 * Shared, append-only list: a term's position in it, plus 4, is its transition index.
	 */
	final List<DecompositionTerm> atoms;
	
	static String getCopyright()
    {
        return "\n\n(C) Copyright IBM Corp. 2003, 2013.\n\n";
    }
	
	private DecompositionTermSet(NetGeneric net, List<DecompositionTerm> atoms, Set<DecompositionTerm> disj) {
		this.atoms = atoms;
		// Throws ClassCastException if the net does not also implement NetGenericFullAccess.
		this.net = (NetGenericFullAccess)net;
		disjuncts = disj;
		// The returned array is discarded; the call is made so every term gets an atom index as
		// soon as the set exists.
		createTransitions();
	}
	private DecompositionTermSet(Set<DecompositionTerm> disj, NetGenericFullAccess net, List<DecompositionTerm> atoms) {
		disjuncts = disj;
		this.net = net;
		this.atoms = atoms;
		createTransitions();
	}
	
	public static DecompositionTermSet createSet(NetGeneric net, List<DecompositionTerm> atoms, DecompositionTerm atom) {
        Set<DecompositionTerm> disj = new LinkedHashSet<DecompositionTerm>(1);
        disj.add(atom);
		return new DecompositionTermSet(net, atoms, disj);
	}
	public static DecompositionTermSet createDisjunction(DecompositionTermSet left, DecompositionTermSet right) {
	    Set<DecompositionTerm> disj = new LinkedHashSet<DecompositionTerm>(left.disjuncts);
	    disj.addAll(right.disjuncts);
		return new DecompositionTermSet(disj, left.net, left.atoms);
	}
	
	/**
	 * Distributes over both disjunctions, so (a|b)&(c|d) becomes a&c | a&d | b&c | b&d; pairs for
	 * which DecompositionTerm.createConjunction returns null are left out, and if every pair does,
	 * the set is empty.
	 */
	public static DecompositionTermSet createConjunction(DecompositionTermSet left, DecompositionTermSet right) {
	    Set<DecompositionTerm> disj = new LinkedHashSet<DecompositionTerm>();
	    for (DecompositionTerm lterm : left.disjuncts) {
	        for (DecompositionTerm rterm : right.disjuncts) {
	            DecompositionTerm term = DecompositionTerm.createConjunction(lterm, rterm);
	            if(term != null) {
                    disj.add(term);
                }
	        }
	    }
	    
		return new DecompositionTermSet(disj, left.net, left.atoms);
	}

	private static DecompositionTermSet createNegation(DecompositionTerm term, NetGenericFullAccess net, List<DecompositionTerm> atoms) {
        Set<DecompositionTerm> disj = term.getNegatedTermsList();
        return new DecompositionTermSet(disj, net, atoms);
	}
	/**
	 * The negation of a|b is ¬a & ¬b, where each ¬term is itself a disjunction from
	 * getNegatedTermsList; the result is null when base has no disjuncts.
	 */
	public static DecompositionTermSet createNegation(DecompositionTermSet base) {
	    DecompositionTermSet res = null;
	    for (DecompositionTerm term : base.disjuncts) {
	        DecompositionTermSet neg = createNegation(term, base.net, base.atoms);
	        if(res == null) {
                res = neg;
            } else {
                res = createConjunction(res, neg);
            }
        }
	    
		return res;
	}

	public Iterator<DecompositionTerm> iterator() {
		return disjuncts.iterator();
	}
	
    /**
     * For example, with three atoms, a new term is appended at position 3 and gets transition 7,
     * while a term already at position 0 gets 4.
     */
    int createTransition(DecompositionTerm term) {
        int tindex = atoms.indexOf(term);
        if(tindex == -1) {
            tindex = atoms.size();
            atoms.add(term);
        }
        // term transitions start at index 4
        return tindex + 4;
    }

	int[] createTransitions() {
        int[] result = new int[disjuncts.size()];
        
        int pos = 0;
        for(DecompositionTerm term : disjuncts) {
            result[pos++] = createTransition(term);
        }
        
        // Sorted ascending because addNode is handed the array together with its length.
        Arrays.sort(result);
        
        return result;
	}
	
	@Override
	public int build(int eclass) throws DLTException {
	    int[] result = createTransitions();

	    //make sure that the next base is after everything created so far
        net.setMaxIndex(atoms.size() + 4);

	    return net.addNode(result, eclass, result.length);
        
    }

	@Override
	public Object getNode(Object parent) throws DLTException {
        return null;
    }

    @Override
    public String toString() {
        return disjuncts.toString();
    }

}
