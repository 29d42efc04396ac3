package com.ibm.dltj.tagger.feature;

import com.ibm.dltj.common.annotations.NonNull;
import com.ibm.dltj.common.annotations.Nullable;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * List of penn-tree tags.
 * 
 * @see #containsAll(Collection)
 * @see #parse(String)
 */
public enum PennTag implements POSTag {
	/** start */
	@NonNull
	START(0), 
	/** end of input */
	@NonNull
	FINAL(0), 
	/** unknown */
	@NonNull
	UNKNOWN(0),

	/** "a" "all" "an" "no" "the" etc */
	@NonNull
	DT(9,4), 
	/** fairly*/
	@NonNull
	QT(10,4), 
	/** "1" "001" "0.411" <i>etc</i> */
	@NonNull
	CD(3),

	/** "toy fair boat" */
	@NonNull
	NN(3), 
	/** "companies" */
	@NonNull
	NNS(3),
	/** "Joe", "Lawrence" */
	@NonNull
	NNP(3), 	
	/** "Archers", "Azerbaijanis" */
	@NonNull
	NNPS(3),  
	/** existential there */
	@NonNull
	EX(1),  
	/** "I" "you" "she", <i>etc</i> */
	@NonNull
	PRP(1),  
	/** "her" his" "their"*/
	@NonNull
	PRP$(9,4,1),
	/** possessive ending "'s" */
	@NonNull
	POS(0), 	
	/** "very" "slowly" "easily" */
	@NonNull
	RBS(5,6), 
	@NonNull
	/** more */
	RBR(5,6), 
	@NonNull
	/** `*ly` "hopefully","occasionally" */
	RB(5,6), 
	/** "blue" */
	@NonNull
	JJS(4,10), 
	@NonNull
	JJR(4,10), 
	/** large sword */
	@NonNull
	JJ(4,10),  
	/** "all" "both" "half" (<i> e.g. </i> "half the country" */
	@NonNull
	PDT(4,10), 
	/** "can" "could" "may" "might" "must" */	
	@NonNull
	MD(2), 	
	/** Verb, base form */
	@NonNull
	VB(2), 
	/** Verb, non-third person singular present*/
	@NonNull
	VBP(2), 
	/** Verb, third person singular present */
	@NonNull
	VBZ(2), 
	/** Verb, past tense */
	@NonNull
	VBD(2), 
	/** Verb, past participle */
	@NonNull
	VBN(2), 
	/** Verb, gerund/present participle */
	@NonNull
	VBG(2), 
	/** "that" and "what" */ 
	@NonNull
	WDT(1), 
	/** "who" "whom" "whose" possessive */
	@NonNull
	WP(1), 
	/** "whose" */
	@NonNull
	WP$(1),
	/** "where" when "however" */
	@NonNull
	WRB(5), 
	/** "to" */
	@NonNull
	TO(6), 
	/** by "around" "despite" "inside" "throughout" */
	@NonNull
	IN(6,8), 	
	/** "and" "but "or" "yet" */
	@NonNull
	CC(8), 
	/** interjection "darn", "gee" */
	@NonNull
	UH(7), 
	/** particle "aboard" */
	@NonNull
	RP(6), 
	/** foreign word "du jure" */
	@NonNull
	FW(0), 
	/** symbol "/" "+" "%" "& " and others */
	@NonNull
	SYM(0),
	/** list item marker "1." "2." */
	@NonNull
	LS(0),
	/** dollar sign */
	@NonNull
	DOLLAR(0) {
		// These printed forms are parse keys and must not contain '_', the compound separator.
		@Override
		public String toString() {
			return "$";
		} 
		},	
	/** pound symbol */
	@NonNull
	POUND(0) {
		@Override
		public String toString() {
			return "#";
		} 
		},	
	/** closing quotation mark */
	@NonNull
	QUOTE(0) {
		@Override
		public String toString() {
			return "''";
		} 
		},
	/** opening parenthesis */
	@NonNull
	LPAREN(0) {
		@Override
		public String toString() {
			return "(";
		} 
		},	
	/** closing parenthesis */
	@NonNull
	RPAREN(0) {
		@Override
		public String toString() {
			return ")";
		}  
		},	
	/** comma symbol */
	@NonNull
	COMMA(0) {
		@Override
		public String toString() {
			return ",";
		} },
	/** sentence-final punctuation symbol (<i>i.e.</i> '.' '!' '?') */
	@NonNull
	EOS(0) {
		@Override
		public String toString() {
			return ".";
		} },
	@NonNull
	PUNCT(0) {
		@Override
		public String toString() {
			return ":";
		} };
		
	
	/**
	 * _codes[0] is the primary code used for exact matching. Further codes, e.g. PRP$ with 9, 4,
	 * 1, count only in loose matching through _bits.
	 */
	private final int[] _codes;
	
	/**
	 * Encodes all codes: PRP$ gives 512 | 16 | 2 = 530.
	 */
	private final long _bits;
	
	private static final Map<String, PennTag> _map;
	
	static {
		// Both name() and toString() are keys, so "DOLLAR" and "$" parse to the same constant. An
		// overridden toString must not equal another constant's name.
		_map = new HashMap<String, PennTag>(PennTag.values().length * 2);
		for (PennTag e : PennTag.values()) {
			_map.put(e.name(), e);
			_map.put(e.toString(), e);
		}
	}
	
	/**
	 * Declaration order sets the ordinals, which compound tags use as bit positions and as member
	 * order. With 48 constants, this set gets MediumCompoundTag. Codes must lie in 0..63.
	 */
	private PennTag(int... codes) {
		assert codes != null && codes.length > 0;
		
		_codes = codes;
		_bits = BitUtil.encode(codes);
	}

	public boolean matches(int code) {
		// Only the first code counts, as in the exact form of the two-argument method.
		return _codes[0] == code;
	}

	public boolean matches(int code, boolean isExactMatch) {
		if (isExactMatch) {
			return _codes[0] == code;
		} else {
			return BitUtil.matches(_bits, code);
		}
	}
	
	/**
	 * Check if all the given tags are penn-tree tags.
	 * 
	 * @param tags tag set to checked
	 * @return true if every given tag is the string form of a penn-tree tag
	 */
	public static boolean containsAll(Collection<String> tags) {
		// Compares against toString forms only, so "$" passes but "DOLLAR" does not.
		Set<String> set = new HashSet<String>();
		for (Tag tag : PennTag.values()) {
			set.add(tag.toString());
		}
		return set.containsAll(tags);
	}

	/**
	 * Returns the penn-tree tag enum that is represented by this string.
	 * 
	 * @param s a string representation, which, in this enum, has an exact match on the name()
	 *        or toString() of the enum value.
	 * @return the enum (possibly null) that is represented by the string.
	 */
	public static @Nullable PennTag parse(@Nullable final String s) {
		// Unknown or null input yields null.
		return _map.get(s);
	}
	
}
