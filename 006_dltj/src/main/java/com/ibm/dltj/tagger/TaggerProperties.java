/*
 * Defines the string keys for configuring part-of-speech taggers. The outer interface holds the
 * dictionary keys, and each nested interface adds the keys for one kind of tagger. Because each
 * nested interface extends the outer one, the dictionary keys can also be reached through it.
 */
package com.ibm.dltj.tagger;

public interface TaggerProperties extends Properties {
	/** name of tagging dictionary */
	public static final String DICTIONARY_NAME = "com.ibm.dltj.tagger.dictionary.name";
	
	/** name of tagging dictionary provider */
	public static final String DICTIONARY_PROVIDER = "com.ibm.dltj.tagger.dictionary.provider";
	
	/** copyright of tagging dictionary */
	public static final String DICTIONARY_COPYRIGHT = "com.ibm.dltj.tagger.dictionary.copyright";

	/** build number of tagging dictionary */
	public static final String DICTIONARY_BUILD_NUMBER = "com.ibm.dltj.tagger.dictionary.build-number";

	/**
	 * Both this interface and UnsupervisedRuleBased declare MAX_NUMBER_OF_ITERATION with different
	 * key strings, so code must name the nested interface to get the intended key.
	 */
	public static interface RRM extends TaggerProperties {
		/**
		 * The prefix of this key differs from the other keys in this group, so it cannot be found
		 * by matching on that shared prefix.
		 */
		public static final String FEATURE = "com.ibm.dltj.tagger.TaggerProperties.rrm.composite-feature";
		public static final String LAM = "com.ibm.dltj.tagger.properties.rrm.lam";
		public static final String NUMBER_OF_FEATURES = "com.ibm.dltj.tagger.properties.rrm.number-of-features";
		public static final String NORMALIZATION_FACTOR = "com.ibm.dltj.tagger.properties.rrm.normalization-factor";
		public static final String SPARSE_WEIGHT_TRUNCATION = "com.ibm.dltj.tagger.properties.rrm.sparse-weight-truncation";
		public static final String MAX_NUMBER_OF_ITERATION = "com.ibm.dltj.tagger.properties.rrm.max-number-of-iteration";
		public static final String MAX_NUMBER_OF_FEEDBACK_LENGTH = "com.ibm.dltj.tagger.properties.rrm.max-number-of-feedback";
		public static final String THRESHOLD_SCORE_FOR_PATH_PRUNING = "com.ibm.dltj.tagger.properties.rrm.threshold-for-path-pruning";				
		public static final String VERBOSE_LEVEL = "com.ibm.dltj.tagger.properties.rrm.verbose-level";
	}

	/**
	 * Has its own TAG_HANDLER key, distinct from the one in BasicAssumption, even though the field
	 * names are the same.
	 */
	public static interface UnsupervisedRuleBased extends TaggerProperties {
		public static final String TAG_HANDLER = "com.ibm.dltj.tagger.properites.unsupervised-rule-based.tag-handler";
		public static final String MAX_NUMBER_OF_ITERATION = "com.ibm.dltj.tagger.properites.unsupervised-rule-based.max-number-of-iteration";
	}
	
	/**
	 * Groups the limit and threshold keys for pretagged words and for tag mappings.
	 */
	public static interface BasicAssumption extends TaggerProperties {
		public static final String TAG_HANDLER = "com.ibm.dltj.tagger.properites.basic-assumption.tag-handler";
		public static final String MAX_NUMBER_OF_PRETAG_WORD = "com.ibm.dltj.tagger.properites.basic-assumption.max-number-of-pretag-word";		
		public static final String THRESHOLD_FOR_PRETAG_WORD = "com.ibm.dltj.tagger.properites.basic-assumption.threshold-for-pretag-word";
		public static final String MAX_NUMBER_OF_TAG_MAPPING = "com.ibm.dltj.tagger.properites.basic-assumption.max-number-of-tag-mapping";
		public static final String THRESHOLD_FOR_TAG_MAPPING = "com.ibm.dltj.tagger.properites.basic-assumption.threshold-for-tag-mapping";
	}
	
	/**
	 * Holds a single key of its own, plus the dictionary keys it inherits.
	 */
	public static interface MappingBased extends TaggerProperties {
		public static final String INTERPRETER = "com.ibm.dltj.tagger.properties.mapping-based.interpreter";
	}
	
}
