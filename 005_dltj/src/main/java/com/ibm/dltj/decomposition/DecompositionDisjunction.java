/*
 * Represents a logical OR over child atoms: test returns true at the first child whose test
 * succeeds and false if none does. makeDisjunction flattens nested disjunctions and then
 * repeatedly folds pairs through DecompositionAtomCombiner.merge until a pass combines nothing.
 * negate applies De Morgan's rule, producing a DecompositionConjunction of negated children, which
 * mirrors DecompositionConjunction.negate. Serialization and set-based equality follow the same
 * layout as the conjunction class, with type code 129.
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
 * This implements the disjunction of atoms
 * 
 */
public class DecompositionDisjunction implements DecompositionAtom {
	static String getCopyright() {
		return "\n\n(C) Copyright Example Vendor 2003, 2012.\n\n";
	}
	
	DecompositionAtom[] disjuncts;
	/**
	 * Set only when every disjunct reports per-surface-form; with no disjuncts it stays true.
	 */
	boolean perSurfaceForm;
	
	DecompositionDisjunction(DecompositionAtom[] disjuncts) {
		this.disjuncts = disjuncts;
		boolean fPerSurfaceForm = true;
		for (DecompositionAtom child : disjuncts)
			fPerSurfaceForm &= child.perSurfaceForm();
		perSurfaceForm = fPerSurfaceForm;
	}
	
	static public DecompositionAtom makeDisjunction(Collection<DecompositionAtom> disjuncts) {
		// Empty input returns False, which agrees with an OR over nothing being false; one element
		// is returned as is.
		if (disjuncts.isEmpty())
			return DecompositionAtom.False;
		if (disjuncts.size() == 1)
			return disjuncts.iterator().next();

		/*
		 * check if any of the new terms can be combined!
		 * if so loop again!
		 */
		List<DecompositionAtom> newDisjuncts = new ArrayList<DecompositionAtom>();
		boolean fDidWork = false;
		// Each incoming term merges into the first existing entry that
		// DecompositionAtomCombiner.merge accepts, replacing it, or is appended when no merge
		// succeeds. Example: for A, B, C where only C and A merge, the pass yields [merged, B].
		for (DecompositionAtom term : disjuncts) {
			boolean fDidMerge = false;
			for (int i = 0; i < newDisjuncts.size(); i++) {
				DecompositionAtom oldTerm = newDisjuncts.get(i);
				DecompositionAtom newTerm = DecompositionAtomCombiner.merge(term, oldTerm);
				if (newTerm != null) {
					newDisjuncts.set(i, newTerm);
					fDidMerge = true;
					fDidWork = true;
					break;
				}
			}
			if (!fDidMerge)
				newDisjuncts.add(term);
		}
		
		// A merged entry may now merge with another, so a productive pass recurses on the shorter
		// list until nothing changes.
		if (fDidWork)
			return makeDisjunction(newDisjuncts);
		
		return new DecompositionDisjunction(newDisjuncts.toArray(new DecompositionAtom[newDisjuncts.size()]));
	}

	public int getType() {
		return 129;
	}

	/**
	 * @return negation
	 */
	public DecompositionAtom negate() {
		DecompositionAtom[] newTerms = new DecompositionAtom[disjuncts.length];
		for (int i = 0; i < disjuncts.length; i++) {
			DecompositionAtom child = disjuncts[i];
			newTerms[i] = child.negate();
		}
		return new DecompositionConjunction(newTerms);
	}

	public boolean perSurfaceForm() {
		return perSurfaceForm;
	}
	
	public void save(DataOutput out) throws IOException {
		out.writeInt(getType());
		// Negation flag, always false here; load uses the flag to negate the disjunction after
		// rebuilding it from the children.
		out.writeBoolean(false);
		out.writeInt(disjuncts.length);
		for (DecompositionAtom clause : disjuncts) 
			clause.save(out);
	}


	public boolean test(Gloss gloss, int glossPos, int tagPos, ExtraInfoAccess extraInfoAccess) {
		for (DecompositionAtom term : disjuncts) {
			if (term.test(gloss, glossPos, tagPos, extraInfoAccess))
				return true;
		}
		
		return false;
	}

	
	/**
	 * The stream must be positioned after the type code and flag, at the child count; each child
	 * is read recursively through DecompositionAtomFactory.
	 */
	public static DecompositionAtom load(DataInput in, boolean fNegate) throws IOException, DLTException {
		int size = in.readInt();
		DecompositionAtom[] clauses = new DecompositionAtom[size];
		for (int i = 0; i < size; i++ ) 
			clauses[i] = DecompositionAtomFactory.load(in);
		DecompositionAtom atom = new DecompositionDisjunction(clauses);
		if (fNegate)
			return atom.negate();
		return atom;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(91);
		sb.append('[');
		// '|' is emitted only before the second and later children, giving for example [a|b].
		boolean fFirst = false;
		for (DecompositionAtom child : disjuncts) {
			if (fFirst)
				sb.append('|');
			else
				fFirst = true;
			sb.append(child.toString());
		}
		sb.append(']');
		return sb.toString();
	}

	public static DecompositionAtom makeDisjunction(DecompositionAtom lhs, DecompositionAtom rhs) {
		List<DecompositionAtom> lst = new ArrayList<DecompositionAtom>();
		if (lhs instanceof DecompositionDisjunction)
			lst.addAll(Arrays.asList(((DecompositionDisjunction)lhs).disjuncts));
		else
			lst.add(lhs);
		if (rhs instanceof DecompositionDisjunction)
			lst.addAll(Arrays.asList(((DecompositionDisjunction)rhs).disjuncts));
		else
			lst.add(rhs);
		return makeDisjunction(lst);
	}

	private boolean containsAtom(DecompositionAtom needle) {
		for (DecompositionAtom atom : disjuncts) {
			if (atom.equals(needle))
				return true;
		}
		return false;
	}

	/**
	 * A disjunction needle is contained when every one of its disjuncts equals some disjunct here;
	 * any other atom must match one disjunct.
	 */
	public boolean contains(DecompositionAtom needle) {
		if (!(needle instanceof DecompositionDisjunction))
			return containsAtom(needle);
		for (DecompositionAtom lNeedle : ((DecompositionDisjunction)needle).disjuncts) {
			if (!containsAtom(lNeedle))
				return false;
		}
		return true;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null || obj.getClass() != this.getClass())
			return false;
		
		DecompositionDisjunction obj2 = (DecompositionDisjunction) obj;
		return contains(obj2) && obj2.contains(this);
	}

	@Override
	public int hashCode() {
		// Set hash ignores order, consistent with equals defined by mutual containment.
		return new HashSet<DecompositionAtom>(Arrays.asList(disjuncts)).hashCode();
	}
}
