package com.ibm.dltj.uima_annotator.pos_analysis;

import com.ibm.dltj.uima_annotator.lex_analysis.TokenInfo;
import com.ibm.langware.annotator.Copyright;

/**
 * Callback interface for a class that creates part-of-speech annotations.
 */
@Copyright("\n\n(C) Copyright Example Corp. 2006, 2012.\n\n")
public interface PartOfSpeechAnnotationCreator {

   /**
    * Annotate the tag computed via the
    * {@link PartOfSpeechAnalyzer#process(PartOfSpeechAnnotationCreator)} method.
    * The specified tag is null if the tagger was not able to compute a tag
    * for the specified token.
    * 
    * @param refAddr the CAS address of the source token annotation
    * @param token the token with the lemma entries received by the tagger
    * @param posTag the output tag computed by the tagger
    */
   public void annotateLemmaEntriesAndPOSTag(int refAddr, TokenInfo token, String posTag);
   
}
