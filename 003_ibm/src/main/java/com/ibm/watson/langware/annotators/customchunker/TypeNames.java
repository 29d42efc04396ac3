/*
 * Names of the UIMA types and features the chunker looks up, plus the exact token texts accepted
 * as section-label separators.
 */
package com.ibm.watson.langware.annotators.customchunker;

public class TypeNames {
	static final String TOKEN_ANNOTATION = "uima.tt.TokenAnnotation";
	static final String SENTENCE_ANNOTATION = "uima.tt.SentenceAnnotation";
	static final String PARAGRAPH_ANNOTATION = "uima.tt.ParagraphAnnotation";
	
	/**
	 * process falls back to this name with ".en." replaced by "." when the type system lacks it.
	 */
	static final String SECTION_ANNOTATION = "com.ibm.ha.en.Section";
	static final String SECTION_FEATURE_NORMALIZED = "normalized";

	/**
	 * Compared with equals against a token's covered text, so only a token of exactly ")", ":" or
	 * "." counts as a separator.
	 */
	static final String SECTION_LABEL_SEPERATOR_PAREN = ")";
	static final String SECTION_LABEL_SEPERATOR_COLON = ":";
	static final String SECTION_LABEL_SEPERATOR_PERIOD = ".";

	static final String DICT_MEDICAL_RECORD_LABEL = "com.ibm.ha.DictMedicalRecordLabel";
	static final String DICT_LOINC = "com.ibm.DictLOINC";
	
	static final String LIST_ANNOTATION = "com.ibm.list.List";
	static final String ITEM_ANNOTATION = "com.ibm.list.Item";
	static final String ITEM_CANDIDATE_ANNOTATION = "com.ibm.list.ItemCandidate";	
	static final String ITEM_FEATURE_ORDERED = "ordered";
	static final String ITEM_FEATURE_TYPE = "type";	
	static final String ITEM_FEATURE_START = "start";
	static final String ITEM_TYPE_NUMERAL = "numeral";
	static final String ITEM_TYPE_ALPHABETIC = "alphabetic";
	static final String ITEM_TYPE_NUMERIC = "numeric";	
}
