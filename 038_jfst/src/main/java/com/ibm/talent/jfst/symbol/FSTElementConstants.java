package com.ibm.talent.jfst.symbol;

/**
 * the symbol set:
 * built-in symbols
 * descend, descend n, ascend, ptr, empty, wait
 * 
 * regular expressions
 * (
 * |
 * )
 * 
 * arcs
 * #domain#
 * #-charclass# only in \domain\:
 * 	\domain\, <domain>
 * 
 * 
 * 
 * predefined variables
 * contents
 * reserved:
 * _string, _lemma, _type
 * FS vars
 * arithmetic vars
 * var contents
 * 
 * StringToken is the left element
 * left component may contain regular expression
 * NumToken can be the right element of arithmetic expr
 * VarToken can be lhs or rhs of an arithmetic expr or the action var in a rule
 * PredToken is the left element of a  = operator ... unconstrained scope requires a regular expr
 * parens are only for precedence, brackets are used for regular expressions
 * regular expression, arithmetic expression or tuple may appear in parentheses; skip != false
 * 
 * 
 */
interface FSTElementConstants 
{

 	final public static String COPYRIGHT = "\n\n(C) Copyright Northwind Labs 2006, 2013.\n\n";
 	
 	/**
	 * Simple name of the Lemma type from UIMA linguistic type system
	 */
	final public static String	LEMMA_TYPE 		= "Lemma";
	
	// logical names of attributes of FeatureStructures that may be tested (AND reassigned)
	// in RULES.
	// TypeResolver keeps a map between each logical name and the FS type for which it is valid
	// A test that reassigns a feature value works just like a test on that feature value 
	
	/** can be assigned by RULES */
	final public static String	KEYSTRING_FEATURE 		= "key";
	/**
	 * Rules match these strings as written, so changing a value changes which rule names resolve.
	 */
	final public static String	POS_TAG_FEATURE 		= "posTag";
	final public static String	LEMMA_FEATURE 			= "lemma";
	final public static String	LEMMA_ENTRIES_FEATURE 	= "lemmaEntries";
	// lefteaf string feature, may have zones, but is nominally equivalent to the string between xbeg and xend 
	public static final String STRING_FEATURE = "string";

	// the following pseudo features can be accessed but not assigned to 
	
	public static final String PSEUDO_UNILEX = "_unilex";  	// read only; for tokens only
	public static final String PSEUDO_STRING = "_string";   // read only; associated with STRING_FEATURE from same token
	public static final String PSEUDO_LEMMA = "_lemma";		// read only; for content words
	public static final String PSEUDO_TYPE = "_type";		// read only
	
	public static final String PSEUDO_PREVEND = "_prevend";  // read only; for tokens
	public static final String PSEUDO_PRECEDING = "_preceding"; // read only; for Tokens, equivalent to piped prevend test
	public static final String PSEUDO_INSIDE = "_inside"; 	// read only
	public static final String PSEUDO_COVERS = "_covers";   // read only
	public static final String PSEUDO_COENDS = "_coends";	// read only
	public static final String PSEUDO_COSTARTS = "_costarts";	// read only
	/**
	 * The trailing question mark is part of the name and must appear exactly so.
	 */
	public static final String PSEUDO_STRING_OR = "_string?";		// read only, for Tokens, values of this feature are tags from %emb bracket, terms from rules, or from values taken from a dictionary
	/**
	 * The count depends on the test kind: feature structures for regex tests, words for dictionary
	 * matches.
	 */
	public static final String PSEUDO_LENGTH = "_length"; // for regex tests: number of FeatureStructures matched; for dictionary matches, number of words matched  

}
