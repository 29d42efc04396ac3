/*
 * Tags tokens with a mapping-based tagger that works on plain strings. The constructor opens the
 * tagger on the dictionary URL and uses a raw tag handler, plus a token interpreter for the
 * document's language. invoke gives the tagger the text between beginIndex and endIndex, then for
 * each non-overlapping token registers an input tag built from its first lemma entry (or from its
 * text alone), with offsets relative to beginIndex. After processing, output tokens are paired in
 * order with the accepted input tokens. seek is not overridden, so annotate receives the base
 * value -1.
 */
package com.ibm.dltj.uima_annotator.pos_analysis;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.tagger.TagHandler;
import com.ibm.dltj.tagger.Tagger;
import com.ibm.dltj.tagger.Token;
import com.ibm.dltj.tagger.feature.RawTagHandler;
import com.ibm.dltj.tagger.impl.DLTTaggerFactory;
import com.ibm.dltj.tagger.interpreter.TokenInterpreter;
import com.ibm.dltj.tagger.interpreter.TokenInterpreterFactory;
import com.ibm.dltj.uima_annotator.lex_analysis.TokenInfo;
import com.ibm.dltj.util.PooledList;
import com.ibm.langware.annotator.Copyright;

import java.io.IOException;
import java.net.URL;
import java.util.Iterator;

import org.apache.uima.UimaContext;
import org.apache.uima.cas.CAS;
import org.apache.uima.resource.ResourceConfigurationException;

@Copyright("\n\n(C) Copyright Example Corp. 2006, 2012.\n\n")
final class MethodMappingBased extends Method<String> {
   
   private final Tagger<String, String> _tagger;
   
   private final TokenInterpreter<String> _interpreter;
   

   MethodMappingBased(UimaContext context, String languageCode, URL url) throws IOException, ResourceConfigurationException {
      super(context, languageCode, url);
      
      // The tagger implementation is chosen by name, and open then loads its data from the
      // dictionary URL.
      _tagger = DLTTaggerFactory.newInstance().createTagger("MAPPING_BASED");
      _tagger.open(url);
      
      _handler = (TagHandler)new RawTagHandler();
      // The interpreter is chosen by the language part of the code and the handler's tag type, so
      // its output matches the strings the handler works with.
      _interpreter = TokenInterpreterFactory.newInstance().createInterpreter(_language.getLanguagePart(), _handler.getType());
      
      assert _tagger != null;
      assert _handler != null;
      assert _interpreter != null;
   }
   
   
   @Override
   final void invoke(CAS cas, int beginIndex, int endIndex, PooledList<TokenInfo> tokens, PartOfSpeechAnnotationCreator annotationCreator) throws DLTException {
      
      try {
         final String text = cas.getDocumentText();
         // The tagger sees only this slice, so annotation offsets below are shifted: with
         // beginIndex 100, a token at [104,109) becomes (4,9).
         _tagger.setText(text.substring(beginIndex, endIndex));
         
   
         String tag;
         int previousEndIndex = 0;
         for(TokenInfo token : tokens) {
            if(token.begin < previousEndIndex) {
               token.skipped = true;
            } else {
               // toTag receives the full document text with absolute offsets; the first-token flag
               // is whether the tagger reports itself empty, checked before this token's own
               // annotation is set.
               tag = toTag(text, token.begin, token.end, token, _tagger.isEmpty());
               _tagger.setAnnotation(token.begin - beginIndex, token.end - beginIndex, tag);
               previousEndIndex = token.end;
            }
         }
         
         _tagger.process();

         
         final Iterator iterator = _tagger.iterator();
         for(TokenInfo token : tokens) {
            if(token.skipped) {
               final String ambiguousTag = null;
               annotate(token, ambiguousTag, annotationCreator);
            } else {
               // One output token is expected for each accepted input token, in the same order;
               // the assert after the loop checks that none are left over.
               final Token taggedToken = (Token)iterator.next();
               tag = (String)taggedToken.getTag();
               // The gloss stands in for the tag when the tagger assigned none to this token.
               if(tag == null) {
                  tag = (String)taggedToken.getGloss();
               }
               annotate(token, tag, annotationCreator);
            }
         }
         
         assert ! iterator.hasNext();
      
      } finally {
         // Clears the tagger in a finally block so text and annotations from this sentence never
         // carry into the next call, even when processing throws.
         _tagger.clear();
      }

   }
   
   /**
    * A token without lemma entries is tagged from its text span alone; otherwise only the first
    * entry's POS, extended POS and morphology masks are used, and the resulting tag is also stored
    * on that entry.
    */
   private String toTag(CharSequence text, int beginIndex, int endIndex, TokenInfo token, boolean firstToken) {

      assert text != null;

      String tag;
   
      if(token.isEmpty()) {
         
         tag = _interpreter.toTag(text, beginIndex, endIndex);
         
      } else {
         
         final TokenInfo.LemmaEntry lemmaEntry = token.getFirst();
         tag = _interpreter.toTag(text, beginIndex, endIndex, lemmaEntry.pos, lemmaEntry.extPos, lemmaEntry.morphBitMaskArray, lemmaEntry.morphBitMaskArray.length, firstToken);
         lemmaEntry.tag = tag;
         
      }

      return tag;
      
   }
   
   
}
