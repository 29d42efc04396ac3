/*
 * Abstract base for part-of-speech tagging methods; it reads three per-language settings from the
 * UIMA context and turns each tag a subclass computes into a call to the annotation creator. The
 * constructor reads PostTagHandling, PostLemmaEntryHandling and MaxCharNumPerSentence, and rejects
 * an unknown enum name or a negative size with ResourceConfigurationException. Subclasses must
 * assign _handler and implement invoke, which tags a run of tokens and passes each one to
 * annotate. For each token, annotate resolves an ambiguous tag with the selection policy, moves
 * the lemma entry picked by seek to the front, and applies the retainment policy.
 */
package com.ibm.dltj.uima_annotator.pos_analysis;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.tagger.TagHandler;
import com.ibm.dltj.uima_annotator.lex_analysis.TokenInfo;
import com.ibm.dltj.uima_annotator.util.ConfigurationParameterUtil;
import com.ibm.dltj.util.PooledList;
import com.ibm.langware.annotator.Copyright;

import java.net.URL;

import org.apache.uima.UimaContext;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.text.Language;
import org.apache.uima.resource.ResourceConfigurationException;

@Copyright("\n\n(C) Copyright Example Corp. 2006, 2012.\n\n")
abstract class Method<T> {


   protected final Language _language;

   /**
    * Kept at FIRST when the context has no PostTagHandling value; otherwise replaced by the parsed
    * enum constant.
    */
   private TagHandler.TagSelectionPolicy _postTagHandling = TagHandler.TagSelectionPolicy.FIRST;

   private TokenInfo.RetainmentPolicy _postLemmaEntryHandling = TokenInfo.RetainmentPolicy.BEST_ONLY;

   private int _maxCharNumPerSentence = DEFAULT_MAX_CHAR_NUM_PER_SENTENCE;

   /**
    * Left null here; each subclass constructor must set it, because annotate dereferences it for
    * every non-null tag.
    */
   protected TagHandler<T> _handler;


   protected Method(UimaContext context, String languageCode, URL url) throws ResourceConfigurationException {
      assert context != null;
      assert languageCode != null;
      assert url != null;
      
      _language = new Language(languageCode);
      
      
      ConfigurationParameterUtil util = new ConfigurationParameterUtil(context);
      
      // The null default means "not configured", so the field initializer stands; valueOf needs
      // the exact constant name, so any other spelling is reported as invalid data.
      final String postTagHandling = util.getString(_language, "PostTagHandling", null);
      if(postTagHandling != null) {
         try {
          _postTagHandling = TagHandler.TagSelectionPolicy.valueOf(postTagHandling);
         } catch(IllegalArgumentException cause) {
            throw new ResourceConfigurationException("resource_data_not_valid", new Object[]{postTagHandling, "PostTagHandling"});
         } 
      }
      
      
      final String postLemmaEntryHandling = util.getString(_language, "PostLemmaEntryHandling", null);
      if(postLemmaEntryHandling != null) {
         try {
          _postLemmaEntryHandling = TokenInfo.RetainmentPolicy.valueOf(postLemmaEntryHandling);
         } catch(IllegalArgumentException cause) {
            throw new ResourceConfigurationException("resource_data_not_valid", new Object[]{postLemmaEntryHandling, "PostLemmaEntryHandling"});
         } 
      }
      
      // Falls back to 1000 when the parameter is absent; zero passes the check, but only negative
      // values are rejected.
      _maxCharNumPerSentence = util.getInteger(_language, "MaxCharNumPerSentence", DEFAULT_MAX_CHAR_NUM_PER_SENTENCE);
      if(_maxCharNumPerSentence < 0) {
         throw new ResourceConfigurationException("resource_data_not_valid", new Object[]{Integer.valueOf(_maxCharNumPerSentence), "MaxCharNumPerSentence"});
      }
      
 
      assert _language != null;
      assert _postTagHandling != null;
      assert _postLemmaEntryHandling != null;
      assert _maxCharNumPerSentence >= 0;
      
   }
   
   
   Language language() {
      return _language;
   }
   
   
   abstract void invoke(CAS cas, int beginIndex, int endIndex, PooledList<TokenInfo> tokens, PartOfSpeechAnnotationCreator annotationCreator) throws DLTException;
   
   
   protected final void annotate(TokenInfo token, T posTag, PartOfSpeechAnnotationCreator annotationCreator) {
      // A null tag marks a token the subclass skipped, such as an overlapping one, so the lemma
      // entries stay untouched and the creator receives a null tag string.
      if(posTag == null) {
         annotationCreator.annotateLemmaEntriesAndPOSTag(token.addr, token, null);
      } else {
         // Ambiguity is resolved before seek runs, so seek always compares lemma entries against a
         // single chosen tag.
         if(_handler.isAmbiguous(posTag)) {
            posTag = _postTagHandling.apply(_handler, posTag);
         }
         
         // A token with zero or one lemma entry has nothing to reorder, so seek and the retainment
         // policy run only when there are two or more.
         if(token.size() > 1) {
            token.moveToStart(seek(token, posTag));
            _postLemmaEntryHandling.apply(token);
         }
         
         annotationCreator.annotateLemmaEntriesAndPOSTag(token.addr, token, posTag.toString());
      }
   }
   
   
   /**
    * Overridden by MethodCRF and MethodRuleBased but not by MethodMappingBased; this default
    * reports -1, the same value the overrides return when no entry matches.
    */
   protected int seek(TokenInfo token, T posTag) {
      return -1;
   }
   
   /**
    * PartOfSpeechAnalyzer.hasRemaining compares the character span of the buffered tokens (end
    * minus begin) against this limit before it accepts another token.
    */
   int capacity() {
      return _maxCharNumPerSentence;
   }
   
   
   /** The default upper limit of the number of characters to be passed to taggers. 
    */
   private static final int DEFAULT_MAX_CHAR_NUM_PER_SENTENCE = 1000;

   
}
