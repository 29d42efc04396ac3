package com.ibm.talent.jfst;

/**
 *
 * A set of constants used by JFST
 */
public class Constants {

  /**
   * Match modes, passed as longMode to the evaluators. Except under matchAll only one branch is
   * kept. matchLong and matchShort replace it when a later branch ends further or earlier.
   */
  static final int matchNone  = 0;
  static final int matchAll   = 1; // record every hit
  static final int matchFirst = 2; // stop search as soon as there is one hit, take pos/where of first branch
  static final int matchLong  = 3; // search for longest branch (there could be several)
  static final int matchShort = 4; // search for shortest branch (there could be several)
  static final int matchLast = 5;
  
  static final int advanceNone = 0,
                   advanceSkip = 1,
                   advanceStep = 2;

  /** the UIMA default paragraph and sentence annotations */
  public static final String PARAGRAPH_TYPE_NAME = "uima.tt.ParagraphAnnotation",
          SENTENCE_TYPE_NAME = "uima.tt.SentenceAnnotation",
          NON_MAPPING_TYPE_NAME = "com.ibm.langware.reserved.NonMappingAnnotation",
          LANGUAGEWARE_PREFIX = "LanguageWare-", // reserved prefix for LanguageWare added resources

          JFST_PREFIX = LANGUAGEWARE_PREFIX + "JFST-", // prefix for named Java resources
    // Names of resources for JFST
    JFST_CASCADE = JFST_PREFIX + "Cascade",
          JFST_TYPE_MAPPINGS = JFST_PREFIX + "Type-Mappings";  

  static String getCopyright() {
    return "\n\n(C) Copyright Sample Vendor 2006, 2013.\n\n";
  }

}
