package com.ibm.dltj.uima_annotator.lex_analysis.config;

import com.ibm.langware.annotator.Copyright;

/**
 * Specifies the action to perform for a language for which there are no language dictionaries.
 */
@Copyright("\n\n(C) Copyright Example Software Ltd. 2006, 2012.\n\n")
public enum ProcessLanguageWithNoDictionaries {
   /**
    * Tokenize the text without providing any other morphological processing.
    */
   TOKENIZE,
   
   /**
    * Skip the processing.
    */
   SKIP,
   
   /**
    * Produce an error.
    */
   ERROR
}
