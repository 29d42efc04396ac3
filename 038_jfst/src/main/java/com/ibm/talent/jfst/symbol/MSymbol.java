package com.ibm.talent.jfst.symbol;

import com.ibm.talent.jfst.symbol.test.MiniTest;
import com.ibm.talent.jfst.symbol.test.MiniTest4FeatureStructure;
import com.ibm.talent.jfst.symbol.test.MiniTestAscend;
import com.ibm.talent.jfst.symbol.test.MiniTestDescend;
import com.ibm.talent.jfst.symbol.test.MiniTestDescendInto;
import com.ibm.talent.jfst.symbol.test.PrecedingMiniTest;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;

public class MSymbol extends MiniTest4FeatureStructure {
	
	static String getCopyright() { return "\n\n(C) Copyright Northwind Labs 2006, 2013.\n\n"; }
	
	/**
	 * The same list the caller passed in; migrateInterpreterDirectives removes entries from it in
	 * place.
	 */
	final ArrayList<MiniTest> tests;
	
	// tests that have regex groups
	private ArrayList<MiniTest> rSets;
	
	String symbolString = "";
	
	MiniTestDescendInto descendsInto = null;
	
	// set once the directives of the contained tests have been migrated
	private boolean directivesMigrated = false;
	
	/**
	 * @param mtList
	 */
	public MSymbol(ArrayList<MiniTest> mtList ) {
		this.tests = mtList;
		
		// This must run before makeGroupedRegexes: it removes the ascend and descend tests and
		// adds up numRegexGroups, and the grouped index is built from the trimmed list.
		migrateInterpreterDirectives();
		makeGroupedRegexes();
	}
	
	/**
	 * @param mtList
	 * @param negateGlobal
	 */
	public MSymbol(ArrayList<MiniTest> mtList, boolean negateGlobal) {
		this( mtList );
		
		this.negated = negateGlobal;
	}
	
	
	public String toStringImage() {
		StringBuilder sb = new StringBuilder();
		
		if ( negated )
			sb.append("[op negate globally ] : \\n");
		
		if ( tests == null )
			sb.append("[null set]");
		else {
			for ( MiniTest p : tests ) {
				if ( p == null ) sb.append("null");
				else sb.append(p.toStringImage());
				sb.append("\n");
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * @inheritDoc
	 */
	public String toString() {
		StringBuilder builder = new StringBuilder(this.getClass().getSimpleName());
		builder.append(", tests=").append((tests == null ? "null" : tests));
		builder.append(", rSets=").append((rSets == null ? "null" : rSets));
		builder.append(", symbolString=").append(symbolString);
		builder.append(", descendsInto=").append(descendsInto);
		builder.append("]");
		return builder.toString();
	}
	
	/**
	 * create a local index of regex simple tests
	 */
	private void makeGroupedRegexes() {
		final int sz = tests.size();
		for (int i=0; i<sz; i++) {
			// Tests with no regex groups are left out, so pop never touches them.
			if ( tests.get(i).getNumRegexGroups() > 0 ) {
				if ( rSets == null ) 
					rSets = new ArrayList<MiniTest>();
				rSets.add( tests.get(i) );
			}
		}
	}
	
	/**
	 * pop every contained test that has regex groups
	 */
	public void pop() {
		if ( rSets != null ) {
			final int sz = rSets.size();
			for (int i=0; i<sz; i++) {
				rSets.get(i).pop();
			}
		}
	}
	
	public boolean equals(MSymbol b) {
		if ( this == b )  
			return true;
		
		if ( b == null )
			return false;
		
		// Equality also requires the same tests in the same order; the same tests in a different
		// order are not equal.
		if ( !super.equals(b))  
			return false;
		
		if (symbolString == null) {
			if (b.symbolString != null) 
				return false;
		} else if (!symbolString.equals(b.symbolString)) 
			return false;
		
		if (descendsInto == null) {
			if (b.descendsInto != null)
				return false;
		} else if (!descendsInto.equals(b.descendsInto)) 
			return false;
		
		if (tests == null) {
			if (b.tests != null)
				return false;
		} else {
			final int sz = tests.size();
			if ( sz != b.tests.size()) 
				return false;
			
			for (int i = 0; i < sz; i++) {
				if (!tests.get(i).equals( b.tests.get(i)))
					return false;
			}
		}
		return true;
	}
	
	
	/**
	 * if this MSymbol can have a dependent type, return the dependent type 
	 * @return Type of object being tested by a type test; otherwise null  
	 */
	public Type getFSType() {
		// The first type found is stored in uimaType, so later calls skip the search.
		if (uimaType != null ) 
			return uimaType;
		
		// With no tests there is nothing to search, so the result is null.
		if ( tests.size() == 0 )
			return null;
		
		for (int i=0; i<tests.size(); i++) {
			MiniTest mt = tests.get(i);
			if ( mt instanceof MiniTest4FeatureStructure ) {
				uimaType = ((MiniTest4FeatureStructure)mt).getFSType();
				// The first MiniTest4FeatureStructure with a non-null type wins; later type tests
				// are ignored.
				if ( uimaType != null )
					return uimaType;
			}
		}
		
		try {
			throw new SymbolCompileException("com.ibm.talent.jfst.symbol.FstSymbols_Messages", "no_type_test_in_symbol", new Object[0]);
		} catch (SymbolCompileException e) {
			e.printStackTrace();
		}
		
		return uimaType;
	}
	
	
	/**
	 * This should be called after construction of an MSymbol from a set of MiniTest objects, but before
	 * the MSymbol is used.. 
	 * Migrate bValues from contained MiniTest objects to the MSymbol itself
	 */
	private void migrateInterpreterDirectives() {
		if ( directivesMigrated )
			return;
		directivesMigrated = true;
		// migrate useful directives from the internal set up to this MSymbol
		Iterator<MiniTest> testIt = tests.iterator();
		while ( testIt.hasNext() ) {
			MiniTest p = testIt.next();
			if ( p instanceof MSymbol )
				((MSymbol)p).migrateInterpreterDirectives();
			
			// Adds the group counts of every test, including the ascend and descend tests that are
			// removed below.
			numRegexGroups += p.getNumRegexGroups();
			
			// These flags only ever change from false to true; one test with a property is enough
			// to mark the whole symbol.
			if ( p.isNoAdvance() ) noAdvance = true;
			if ( p.isEmpty() ) empty = true;
			if ( p.isPreceding() ) preceding = true;
			if ( p.isAscend() ) {
				ascend = true;
				// remove ascend and descend operators from the list, because their presence is now captured in the
				// relevant MSymbol attribute
				if ( p instanceof MiniTestAscend ) 
					testIt.remove();
			}
			if ( p.isDescend() ) {
				descend = true;
				// remove ascend and descend operators from the list, because their presence is now captured in the
				// relevant MSymbol attribute
				if ( p instanceof MiniTestDescend ) {
					// Only the last MiniTestDescendInto in the list is kept as descendsInto.
					if ( p instanceof MiniTestDescendInto )
						this.descendsInto = (MiniTestDescendInto)p;
					testIt.remove();
				}
			}
			// A single test that cannot be processed as a state set makes the whole symbol unable
			// to be processed that way.
			if ( ! p.isStateSetProcessible() ) this.state_set_processible = false;
		}
	}
	
	
	/**
	 * passes the end of the previous match to every contained PrecedingMiniTest
	 * @param prevEnd last value of &e
	 */
	public void setPreviousEndPosition(int prevEnd) {
		final int sz = tests.size();
		// Only top-level tests receive the end position; tests nested in another MSymbol do not.
		for ( int i=0; i<sz; i++ ) {
			MiniTest p = tests.get(i);
			if ( p instanceof PrecedingMiniTest ) {
				((PrecedingMiniTest)p).setPreviousMatchEnd(prevEnd);
			}
		}
	}
	
	/**
	 * help with debugging
	 * @param symbolStr
	 */
	public void setSymbolString(String symbolStr) {
		this.symbolString = symbolStr;
	}
	
	/**
	 * useful for compiling RSymbol
	 * @return
	 */
	public ArrayList<MiniTest> getGroupedRegexes() {
		return rSets;
	}
	
	/**
	 * help with debugging
	 * @return
	 */
	public String getSymbolString() {
		return symbolString;
	}
	
	/**
	 * all MiniTests are applied to the same target FS
	 * 
	 */
	public boolean test( final FeatureStructure f ) throws FSTRunTimeException {
		
		// When negated, out is false, so a failed test returns true and a full pass returns false.
		boolean out = ! this.negated;
		
		// A null target never matches, even when the symbol is negated.
		if ( f == null )
			return false;
		
		final int sz = tests.size();
		for (int i=0; i<sz; i++ ) {
			boolean x = tests.get(i).test(f);
			// This stops at the first failing test, so later tests are not run; out ^ true equals
			// !out.
			if ( !x )    // symbol test fails
				return out ^ true;
		}
		
		return out;
	}
	
	public boolean isCacheable() {
		// Symbols with regex groups hold per-match state and are never cached; a single test is
		// not cached either.
		return tests.size() > 1 && getNumRegexGroups() == 0;
	}

	public String getTrace() {
		return symbolString;
	}

	public MiniTestDescendInto getDescendInto() {
		return descendsInto;
	}
	
};
