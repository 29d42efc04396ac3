package com.ibm.dltj.netgeneric;

import com.ibm.dltj.Gloss;
import com.ibm.dltj.decomposition.DecompositionAtom;
import com.ibm.dltj.decomposition.DecompositionConjunction;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Conjunction of positive and negated decomposition atoms.
 * 
 */
public class DecompositionTerm implements DecompositionAtom
{
	/**
	 * Atoms required on examined entry.
	 */
	private final Collection<DecompositionAtom> pos_atoms;

	/**
	 * Atoms excluded on examined entry.
	 */
	private final Collection<DecompositionAtom> neg_atoms;

	/**
	 * Copyright notice.
	 * @return static copyright string
	 */
	static String getCopyright()
	{
		return "\n\n(C) Copyright IBM Corp. 2003, 2013.\n\n";
	}

	/**
	 * Create a term object from two lists of atom objects. Terms must be created using
	 * the static create..() methods.
	 * @param pos_atoms set of positive atoms that must apply
	 * @param neg_atoms set of negative atoms that must not apply
	 */
	private DecompositionTerm(final Collection<DecompositionAtom> pos_atoms, final Collection<DecompositionAtom> neg_atoms)
	{
		this.pos_atoms = pos_atoms;
		this.neg_atoms = neg_atoms;
	}

	/**
	 * Build a term expression from a single positive atom. It is asserted
	 * that this positive value is not itself a Term.
	 * @param pos
	 * @return new DecompositionTerm.
	 */
	public static DecompositionTerm createTerm(final DecompositionAtom pos)
	{
		assert !(pos instanceof DecompositionTerm);
		final Collection<DecompositionAtom> posset = new LinkedHashSet<DecompositionAtom>(1);
		posset.add(pos);
		// EMPTY_SET is shared by all single-atom terms and must never be modified.
		// createConjunction copies the sets before adding to them.
		return new DecompositionTerm(posset, EMPTY_SET);
	}

	/**
	 * Shared empty atom set.
	 */
	static final Collection<DecompositionAtom> EMPTY_SET = new LinkedHashSet<DecompositionAtom>();

	/**
	 * Build a term expression from a single negative atom. It is asserted
	 * that this negative value is not itself a Term.
	 * @param neg
	 * @return new DecompositionTerm.
	 */
	public static DecompositionTerm createNegation(final DecompositionAtom neg)
	{
		assert !(neg instanceof DecompositionTerm);
		final Collection<DecompositionAtom> negset = new LinkedHashSet<DecompositionAtom>(1);
		negset.add(neg);
		return new DecompositionTerm(EMPTY_SET, negset);
	}

	/**
	 * Create the result of merging two atom term lists. If an element occurs as a
	 * pos and neg atom, null is returned.
	 * @param left
	 * @param right
	 * @return new DecompositionTerm or null.
	 */
	public static DecompositionTerm createConjunction(final DecompositionTerm left, final DecompositionTerm right)
	{
		// A null operand stands for an unsatisfiable term, and it stays null.
		if (left == null || right == null) return null;
		final Collection<DecompositionAtom> posargs = new LinkedHashSet<DecompositionAtom>(left.pos_atoms);
		final Collection<DecompositionAtom> negargs = new LinkedHashSet<DecompositionAtom>(left.neg_atoms);
		for (final DecompositionAtom other : right.pos_atoms)
		{
			// An atom that is both required and excluded cannot hold, so the conjunction is null.
			// Duplicate atoms on the same side collapse in the sets.
			if (left.neg_atoms.contains(other)) return null;
			posargs.add(other);
		}
		for (final DecompositionAtom other : right.neg_atoms)
		{
			if (left.pos_atoms.contains(other)) return null;
			negargs.add(other);
		}
		return new DecompositionTerm(posargs, negargs);
	}

	@Override
	public boolean test(final Gloss s, final int base, final int pos, final ExtraInfoAccess morphexts)
	{
		// All positive atoms must pass and no negative atom may pass. A term with no atoms is
		// always true.
		for (final DecompositionAtom req : pos_atoms)
			if (!req.test(s, base, pos, morphexts)) return false;
		for (final DecompositionAtom req : neg_atoms)
			if (req.test(s, base, pos, morphexts)) return false;
		return true;
	}

	@Override
	public int getType()
	{
		return 128;
	}

	@Override
	public void save(final DataOutput out) throws IOException
	{
		// Saved in its conjunction form
		toConjunction().save(out);
	}

	@Override
	public boolean equals(final Object obj)
	{
		// Both sides are always LinkedHashSets, so equality ignores insertion order.
		if (!(obj instanceof DecompositionTerm)) return false;
		final DecompositionTerm term = (DecompositionTerm) obj;
		return term.pos_atoms.equals(pos_atoms) && term.neg_atoms.equals(neg_atoms);
	}
	
	@Override
	public int hashCode()
	{
		// The shift makes a term and its sign-swapped form usually hash differently.
		return pos_atoms.hashCode() ^ neg_atoms.hashCode() << 1;
	}

	@Override
	public String toString()
	{
		String res = "[";
		boolean notfirst = false;
		for (final DecompositionAtom t : pos_atoms)
		{
			if (notfirst) 
				res += '&';
			else
				notfirst = true;
			res += t.toString();
		}
		for (final DecompositionAtom t : neg_atoms)
		{
			if (notfirst) 
				res += '&';
			else
				notfirst = true;
			res += '~'+t.toString();
		}
		return res+']';
	}

	@Override
	public DecompositionAtom negate()
	{
		return null;
	}
	
	/**
	 * Return one term per atom with the atom's sign inverted, positive atoms first,
	 * keeping the original order.
	 */
	public Set<DecompositionTerm> getNegatedTermsList()
	{
		// By De Morgan's law, the negation of this conjunction is the disjunction of these terms.
		// For example, ~(a & ~b) = ~a | b.
		final Set<DecompositionTerm> negatedTerms = new LinkedHashSet<DecompositionTerm>();
		for (final DecompositionAtom atm : pos_atoms) negatedTerms.add(createNegation(atm));
		for (final DecompositionAtom atm : neg_atoms) negatedTerms.add(createTerm(atm));
		return negatedTerms;
	}

	@Override
	public boolean perSurfaceForm()
	{
		for (final DecompositionAtom atm : pos_atoms)
			if (!atm.perSurfaceForm()) return false;
		for (final DecompositionAtom atm : neg_atoms)
			if (!atm.perSurfaceForm()) return false;
		return true;
	}

	/**
	 * Convert this term into a conjunction and return it.
	 * @return conversion result
	 */
	public DecompositionAtom toConjunction()
	{
		// A lone positive atom is returned, and saved, as that atom itself.
		if (pos_atoms.size() == 1 && neg_atoms.isEmpty())
			return pos_atoms.iterator().next();
		final List<DecompositionAtom> terms = new ArrayList<DecompositionAtom>(pos_atoms);
		for (final DecompositionAtom atm : neg_atoms)
			terms.add(atm.negate());
		return DecompositionConjunction.makeConjunction(terms);
	}
}
