package com.ibm.dltj.uima_annotator.pos_analysis;

enum ConfigurationParameter {
  /** Dictionary description table */
  PartOfSpeechDict,

  /** Specify how to treat ambiguities of POS tags from a POS tagger if any */
  PostTagHandling,

  /** Specify how to treat POS tags for the belonging lemma entries */
  PostLemmaEntryHandling,

  /** Specify allowed maximum size of a segment */
  MaxCharNumPerSentence;

  static String getCopyright() {
    return "\n\n(C) Copyright Example Vendor 2003, 2010.\n\n";
  }

  /**
   * Fallback sizes; a segment spans at most 1000 characters by default.
   */
  static final int DEFAULT_MAX_CHAR_NUM_PER_SENTENCE = 1000;
  static final int DEFAULT_LEMMA_ENTRY_NUM_PER_TOKEN = 4;
  static final int DEFAULT_TOKEN_NUM_PER_SENTENCE     = 100;
}
