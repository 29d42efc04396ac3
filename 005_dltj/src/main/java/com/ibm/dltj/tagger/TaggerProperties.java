package com.ibm.dltj.tagger;

/**
 * Property key constants. Each value is the full key string, so renaming a constant leaves the key
 * unchanged.
 */
public interface TaggerProperties extends Properties {
    final static String COPYRIGHT = "\n\n(C) Copyright Sample Vendor 2003, 2012.\n\n";

    final static String DICTIONARY_NAME = "com.ibm.dltj.tagger.dictionary.name";
    final static String DICTIONARY_PROVIDER = "com.ibm.dltj.tagger.dictionary.provider";
    final static String DICTIONARY_COPYRIGHT = "com.ibm.dltj.tagger.dictionary.copyright";
    final static String DICTIONARY_BUILD_NUMBER = "com.ibm.dltj.tagger.dictionary.build-number";

    /**
     * The configurations for mapping-based taggers such as mapping tagger.
     *
     */
    public interface MappingBased extends TaggerProperties {
        /**
         * The <b>interpreter</b> property used in the mapping based tagger.
         */
        final static String INTERPRETER = "com.ibm.dltj.tagger.properties.mapping-based.interpreter";
    }

    /**
     * Keys for RRM tagging and training. MAX_NUMBER_OF_ITERATION here is a different key from the
     * constant with the same name in UnsupervisedRuleBased.
     */
    public interface RRM extends TaggerProperties {
        /**
         * A feature composite which contains one or more features.
         */
        final static String FEATURE = "com.ibm.dltj.tagger.TaggerProperties.rrm.composite-feature";
        /**
         * The LAM used in the RRM tagger.
         */
        final static String LAM = "com.ibm.dltj.tagger.properties.rrm.lam";
        /**
         * The number of features used in the RRM model.
         */
        final static String NUMBER_OF_FEATURES = "com.ibm.dltj.tagger.properties.rrm.number-of-features";
        /**
         * The normalization factor used in the RRM model.
         */
        final static String NORMALIZATION_FACTOR = "com.ibm.dltj.tagger.properties.rrm.normalization-factor";
        /**
         * The threshold value to truncate pruned features
         */
        final static String SPARSE_WEIGHT_TRUNCATION= "com.ibm.dltj.tagger.properties.rrm.sparse-weight-truncation";
        /**
         * The maximum number of iteration for training RRM models.
         */
        final static String MAX_NUMBER_OF_ITERATION = "com.ibm.dltj.tagger.properties.rrm.max-number-of-iteration";
        /**
         * The maximum length of feedback used in the RRM model.
         */
        final static String MAX_NUMBER_OF_FEEDBACK_LENGTH = "com.ibm.dltj.tagger.properties.rrm.max-number-of-feedback";
        /**
         * The threshold value to prune less potential paths.
         */
        final static String THRESHOLD_SCORE_FOR_PATH_PRUNING = "com.ibm.dltj.tagger.properties.rrm.threshold-for-path-pruning";
        /**
         * Verbose level during RRM tagger is working.
         */
        final static String VERBOSE_LEVEL = "com.ibm.dltj.tagger.properties.rrm.verbose-level";
    }

    /**
     * Keys for the unsupervised rule-based tagger. Its constant names repeat names in other
     * groups, so qualify them with the interface name.
     */
    public interface UnsupervisedRuleBased extends TaggerProperties {
        /**
         * A mapping from the surface representation of tags to their internal tag representation.
         */
        final static String TAG_HANDLER = "com.ibm.dltj.tagger.properites.unsupervised-rule-based.tag-handler";
        /**
         * A maximum number of iteration.
         */
        final static String MAX_NUMBER_OF_ITERATION = "com.ibm.dltj.tagger.properites.unsupervised-rule-based.max-number-of-iteration";
    }

    /**
     * Keys for basic-assumption pre-tagging and tag mapping. Each MAX_NUMBER_OF limit pairs with a
     * THRESHOLD_FOR value for the same step. TAG_HANDLER is a different key from
     * UnsupervisedRuleBased.TAG_HANDLER.
     */
    public interface BasicAssumption extends TaggerProperties {
        /**
         * A mapping from the surface representation of tags to their internal tag representation.
         */
        final static String TAG_HANDLER = "com.ibm.dltj.tagger.properites.basic-assumption.tag-handler";
        /**
         * A maximum number of pre-tag words used in "pre-tagging" procedure.
         */
        final static String MAX_NUMBER_OF_PRETAG_WORD = "com.ibm.dltj.tagger.properites.basic-assumption.max-number-of-pretag-word";
        /**
         * A threshold value to pick up top-ranked pretagged words.
         */
        final static String THRESHOLD_FOR_PRETAG_WORD = "com.ibm.dltj.tagger.properites.basic-assumption.threshold-for-pretag-word";
        /**
         * A maximum number of tag mapping (i.e. selecting the top-N ranked mappings)
         */
        final static String MAX_NUMBER_OF_TAG_MAPPING = "com.ibm.dltj.tagger.properites.basic-assumption.max-number-of-tag-mapping";
        /**
         * A threshold value to pick up the top-ranked tag mappings.
         */
        final static String THRESHOLD_FOR_TAG_MAPPING = "com.ibm.dltj.tagger.properites.basic-assumption.threshold-for-tag-mapping";
    }
}
