package com.ibm.dltj.tagger.feature;

import com.ibm.dltj.common.annotations.NonNull;
import com.ibm.dltj.common.annotations.Nullable;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Simplified part-of-speech tag set.
 */
public enum SimplifiedTag implements POSTag {
	/** start */
	@NonNull
	START(0), 
	/** end of input */
	@NonNull
	FINAL(0), 
	/** unknown */
	@NonNull
	UKW(0), 
	/** Coordinating conjunction (conj) */
	@NonNull
	CC(8),
	/** Cardinal number (noun) (<i>e.g.</i> "one") */
	@NonNull
	CD(3),
	/** Determiner (adj) (<i>e.g.</i> "the") */
	@NonNull
	DT(9),  
	/** Preposition (conj) and subordinating conjunction (conj) (<i>e.g.</i> "of", "that", "for") */
	@NonNull
	IN(6),
	/** Adjective (adj) */
	@NonNull
	JJ(4),
	/** Modal verb (modal) (<i>e.g.</i> "should") */
	@NonNull
	MD(2),
	/** Noun (noun) (<i>e.g.</i> "boat") */
	@NonNull
	NN(3),
	/** Proper noun (noun) */
	@NonNull
	NNP(3), 
	/** Personal pronoun (pprf) (<i>e.g.</i> "I", "she") */
	@NonNull
	PRP(1), 
	
	/** 
	 * Other quantifier (quantity of something) and <i>most</i> adverbs that modify adjectives 
	 * (<i>e.g.</i> "almost", "mostly", "enough", "too", "very") 
	 */
	@NonNull
	QT(10), 
	/** Adverb (adv) (<i>e.g.</i> "not", "always", "sometimes") */
	@NonNull
	RB(5), 
	/** Symbol (sym) (<i>e.g.</i> "$", "%") */
	@NonNull
	SYM(0), 
	/** Interjection (intj) (<i>e.g.</i> "wow") */
	@NonNull
	UH(7), 
	/** Verb (noun) (<i>e.g.</i> anything in any form (form depends on context)) */
	@NonNull
	VB(2), 
	/** wh-word (pronoun) (<i>e.g.</i> "who", "quoi") */
	@NonNull
	WH(8);
		
	/**
	 * Every constant has exactly one code, so a bit test agrees with an exact test.
	 */
	private final long _bits;

	private static final Map<String, SimplifiedTag> _map;
	
	static {
		// Only name() is mapped. No constant here overrides toString, so name and printed form
		// coincide.
		_map = new HashMap<String, SimplifiedTag>(SimplifiedTag.values().length);
		for (SimplifiedTag e : SimplifiedTag.values()) {
			_map.put(e.name(), e);
		}
	}
	
	/**
	 * Constructor.
	 * 
	 * @param codes a set of positive code
	 */
	private SimplifiedTag(int... codes) {
		// There are 18 constants, so compound tags of this set use the int-backed
		// SmallCompoundTag. An empty code list gives _bits = 0, which matches no code.
		assert codes != null;
		
		_bits = BitUtil.encode(codes);
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see com.ibm.dltj.tagger.feature.POSTag#matches(int)
	 */
	public boolean matches(int code) {
		return BitUtil.matches(_bits, code);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.ibm.dltj.tagger.feature.POSTag#matches(int, boolean)
	 */
	public boolean matches(int code, boolean isExactMatch) {
		// isExactMatch is ignored. With one code per constant, both ways give the same answer.
		return BitUtil.matches(_bits, code);
	}

	/**
	 * Check if all the given tags are simplified tags.
	 * 
	 * @param tags tag set to checked
	 * @return true if every given tag is the string form of a simplified tag
	 */
	public static boolean containsAll(Collection<String> tags) {
		Set<String> set = new HashSet<String>();
		// toString equals name here, so this accepts the same strings as parse.
		for (Tag tag : SimplifiedTag.values()) {
			set.add(tag.toString());
		}
		return set.containsAll(tags);
	}
	
	/**
	 * Returns the simplified tag enum that is represented by this string.
	 * 
	 * @param s a string representation, which, in this enum, has an exact match on the name()
	 *        of the enum value.
	 * @return the enum (possibly null) that is represented by the string.
	 */
	public static @Nullable SimplifiedTag parse(@Nullable final String s) {
		return _map.get(s);
	}
	
}
