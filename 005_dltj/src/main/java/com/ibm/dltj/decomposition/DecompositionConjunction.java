/*
 * Represents a logical AND over child atoms: test succeeds only when every conjunct's test
 * succeeds, and evaluation stops at the first failure. Both makeConjunction factories normalize
 * before building. The pair form flattens nested conjunctions into one list. The collection form
 * repeatedly folds pairs through DecompositionAtomCombiner.intersect until no pair combines.
 * negate builds a DecompositionDisjunction of the negated children. save and load share a layout
 * of type code, flag, count and children. Equality ignores order and compares the conjunct sets by
 * mutual containment.
 */
package com.ibm.dltj.decomposition;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * This implements the conjunction of atoms
 * 
 */
public class DecompositionConjunction implements DecompositionAtom {
	static String getCopyright() {
		return "\n\n(C) Copyright Example Vendor 2003, 2012.\n\n";
	}
	
	DecompositionAtom[] conjuncts;
	/**
	 * True only if every child reports per-surface-form; an empty conjunct array leaves it true.
	 */
	boolean perSurfaceForm;
	
	DecompositionConjunction(DecompositionAtom[] conjuncts) {
		this.conjuncts = conjuncts;
		boolean fPerSurfaceForm = true;
		for (DecompositionAtom child : conjuncts)
			fPerSurfaceForm &= child.perSurfaceForm();
		perSurfaceForm = fPerSurfaceForm;
	}
	
	static public DecompositionAtom makeConjunction(Collection<DecompositionAtom> conjuncts) {
		// An empty collection yields False, and a single element is returned unwrapped, so no
		// one-element conjunction is built here.
		if (conjuncts.isEmpty())
			return DecompositionAtom.False;
		if (conjuncts.size() == 1)
			return conjuncts.iterator().next();
		
		/*
		 * check if any of the new terms should be combined!
		 * if so loop again!
		 */
		List<DecompositionAtom> newConjuncts = new ArrayList<DecompositionAtom>();
		boolean fDidWork = false;
		// Each term is tried against the entries merged so far; the first non-null intersection
		// replaces that entry, otherwise the term is appended. Example: for A, B, C where only C
		// and A intersect, to D, the pass yields [D, B].
		for (DecompositionAtom term : conjuncts) {
			boolean fDidIntersect = false;
			for (int i = 0; i < newConjuncts.size(); i++) {
				DecompositionAtom oldTerm = newConjuncts.get(i);
				
				DecompositionAtom newTerm = DecompositionAtomCombiner.intersect(term, oldTerm);
				if (newTerm != null) {
					newConjuncts.set(i, newTerm);
					fDidIntersect = true;
					fDidWork = true;
					break;
				}
			}
			if (!fDidIntersect)
				newConjuncts.add(term);
		}
		// Any pass that combined something recurses, because the new intersection may now combine
		// with another entry; recursion stops once a pass changes nothing or one term is left.
		if (fDidWork)
			return makeConjunction(newConjuncts);
		
		return new DecompositionConjunction(newConjuncts.toArray(new DecompositionAtom[newConjuncts.size()]));
	}
	
	public int getType() {
		return 128;
	}

	/**
	 * @return negation
	 */
	public DecompositionAtom negate() {
		DecompositionAtom[] newTerms = new DecompositionAtom[conjuncts.length];
		for (int i = 0; i < conjuncts.length; i++) {
			DecompositionAtom child = conjuncts[i];
			newTerms[i] = child.negate();
		}
		return new DecompositionDisjunction(newTerms);
	}

	public boolean perSurfaceForm() {
		return perSurfaceForm;
	}
	
	public void save(DataOutput out) throws IOException {
		out.writeInt(getType());
		// The flag is written as false; load negates the rebuilt atom only when the flag it
		// receives is true.
		out.writeBoolean(false);
		out.writeInt(conjuncts.length);
		for (DecompositionAtom clause : conjuncts) 
			clause.save(out);
	}


	public boolean test(Gloss gloss, int glossPos, int tagPos, ExtraInfoAccess extraInfoAccess) {
		for (DecompositionAtom term : conjuncts) {
			if (!term.test(gloss, glossPos, tagPos, extraInfoAccess))
				return false;
		}
		
		return true;
	}

	public static DecompositionAtom load(DataInput in, boolean fNegate) throws IOException, DLTException {
		// Reads from the child count onward, so the caller must already have consumed the type int
		// and flag that save writes first.
		int size = in.readInt();
		DecompositionAtom[] clauses = new DecompositionAtom[size];
		for (int i = 0; i < size; i++ ) 
			clauses[i] = DecompositionAtomFactory.load(in);
		DecompositionAtom atom = new DecompositionConjunction(clauses);
		if (fNegate)
			return atom.negate();
		return atom;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(91);
		sb.append('[');
		// fFirst turns true after the first child, so '&' appears only between children, giving
		// for example [a&b&c].
		boolean fFirst = false;
		for (DecompositionAtom child : conjuncts) {
			if (fFirst)
				sb.append('&');
			else
				fFirst = true;
			sb.append(child.toString());
		}
		sb.append(']');
		return sb.toString();
	}

	public static DecompositionAtom makeConjunction(DecompositionAtom lhs, DecompositionAtom rhs) {
		List<DecompositionAtom> lst = new ArrayList<DecompositionAtom>();
		if (lhs instanceof DecompositionConjunction)
			lst.addAll(Arrays.asList(((DecompositionConjunction)lhs).conjuncts));
		else
			lst.add(lhs);
		if (rhs instanceof DecompositionConjunction)
			lst.addAll(Arrays.asList(((DecompositionConjunction)rhs).conjuncts));
		else
			lst.add(rhs);
		return makeConjunction(lst);
	}
	
	private boolean containsAtom(DecompositionAtom needle) {
		for (DecompositionAtom atom : conjuncts) {
			if (atom.equals(needle))
				return true;
		}
		return false;
	}

	/**
	 * A conjunction needle is contained when each of its conjuncts equals some conjunct here; any
	 * other atom must equal one conjunct directly.
	 */
	public boolean contains(DecompositionAtom needle) {
		if (!(needle instanceof DecompositionConjunction))
			return containsAtom(needle);
		for (DecompositionAtom lNeedle : ((DecompositionConjunction)needle).conjuncts) {
			if (!containsAtom(lNeedle))
				return false;
		}
		return true;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null || obj.getClass() != this.getClass())
			return false;
		
		DecompositionConjunction obj2 = (DecompositionConjunction) obj;
		return contains(obj2) && obj2.contains(this);
	}

	private final static int prime = 31;
	
	@Override
	public int hashCode() {
		// Hashing the children as a set makes the result order-independent, matching equals;
		// adding 31 keeps it apart from a disjunction over the same children, which uses the bare
		// set hash.
		return prime + new HashSet<DecompositionAtom>(Arrays.asList(conjuncts)).hashCode();
	}
}
