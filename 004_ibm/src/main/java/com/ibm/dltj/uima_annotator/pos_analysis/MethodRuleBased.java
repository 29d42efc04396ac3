/*
 * Tags tokens with an unsupervised rule-based tagger that works on Tag objects. The constructor
 * opens the tagger, takes its tag handler from a tagger feature, and builds a token interpreter
 * and a compound-tag factory for the handler's tag type. invoke wraps the token annotations
 * between the handler's start tag at offset 0 and its final tag at the end of the last accepted
 * token. After processing it skips the start tag's output and pairs the remaining outputs in order
 * with the accepted tokens. toTag gives a token with several lemma entries a compound tag of
 * candidates and stores each candidate on its entry; seek then uses these stored tags to find the
 * entry that agrees with the tagger's choice.
 */
package com.ibm.dltj.uima_annotator.pos_analysis;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.tagger.TagHandler;
import com.ibm.dltj.tagger.Tagger;
import com.ibm.dltj.tagger.Token;
import com.ibm.dltj.tagger.feature.CompoundTag;
import com.ibm.dltj.tagger.feature.CompoundTagFactory;
import com.ibm.dltj.tagger.feature.DefaultTagHandler;
import com.ibm.dltj.tagger.feature.POSTag;
import com.ibm.dltj.tagger.feature.Tag;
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
final class MethodRuleBased extends Method<Tag> {

   private final Tagger<Tag, Tag> _tagger;

   private final TokenInterpreter<Tag> _interpreter;
   
   private final CompoundTagFactory<? extends Enum<?>> _tagFactory;

   
   MethodRuleBased(UimaContext context, String languageCode, URL url) throws IOException, ResourceConfigurationException {
      super(context, languageCode, url);
      
      
      _tagger = DLTTaggerFactory.newInstance().createTagger("UNSUPERVISED_RULE_BASED");
      _tagger.open(url);
      
      // The property name is used exactly as written; the handler's concrete type comes from the
      // tagger, and the cast two statements below requires it to be a DefaultTagHandler, or a
      // ClassCastException is thrown.
      _handler = (TagHandler<Tag>)_tagger.getFeature("com.ibm.dltj.tagger.properites.unsupervised-rule-based.tag-handler");
      
      _interpreter = TokenInterpreterFactory.newInstance().createInterpreter(_language.getLanguagePart(), _handler.getType());

      _tagFactory = CompoundTagFactory.newInstance(((DefaultTagHandler)_handler).getType());
      
      assert _tagger != null;
      assert _handler != null;
      assert _interpreter != null;
      assert _tagFactory != null;
   }
   
   
   @Override
   final void invoke(CAS cas, int beginIndex, int endIndex, PooledList<TokenInfo> tokens, PartOfSpeechAnnotationCreator annotationCreator) throws DLTException {

      try {
         final String text = cas.getDocumentText();
         // As in the other methods, offsets given to the tagger are relative to beginIndex, while
         // toTag is given absolute offsets into the full document text.
         _tagger.setText(text.substring(beginIndex, endIndex));


         ((Tagger)_tagger).setAnnotation(0, 0, _handler.getStartTag());
         
         
         Tag tag;
         int previousEndIndex = 0;
         for(TokenInfo token : tokens) {
            if(token.begin < previousEndIndex) {
               token.skipped = true;
            } else {
               // The start tag is the only annotation before the first accepted token, so a size
               // of one marks that token as the first; every later token sees a larger size.
               tag = toTag(text, token.begin, token.end, token, _tagger.size() == 1); // only the start tag so far
               _tagger.setAnnotation(token.begin - beginIndex, token.end - beginIndex, tag);
               previousEndIndex = token.end;
            }
         }
         
         ((Tagger)_tagger).setAnnotation(previousEndIndex - beginIndex, previousEndIndex - beginIndex, _handler.getFinalTag());


         // By this point the annotations are the start tag, one tag per accepted token, and the
         // final tag placed at the relative end of the last accepted token.
         _tagger.process();
         
         
         // The first output item belongs to the start tag and is discarded before the loop, so
         // each following item lines up with a non-skipped token.
         final Iterator iterator = _tagger.iterator();
         // skip the start tag
         iterator.next();
         for(TokenInfo token : tokens) {
            if(token.skipped) {
               final Tag ambiguousTag = null;
               annotate(token, ambiguousTag, annotationCreator);
            } else {
               final Token taggedToken = (Token)iterator.next();
               tag = (Tag)taggedToken.getTag();
               if(tag == null) {
                  tag = (Tag)taggedToken.getGloss();
               }
               annotate(token, tag, annotationCreator);
            }
         }
         
         // One output item should remain after the loop: the one produced for the final tag.
         assert iterator.hasNext();

      } finally {
         _tagger.clear();
      }

   }



   @Override
   protected final int seek(TokenInfo token, Tag posTag) {
      
      // The counter advances for every entry, including skipped ones, so a returned value is
      // always the entry's position within the token.
      int index = -1;

      // First pass: entries with POS 0 or no stored tag are ignored, and the first entry whose
      // stored tag the handler finds in the chosen tag is returned.
      for(Iterator iterator1 = token.iterator(); iterator1.hasNext();) {
         
         final TokenInfo.LemmaEntry lemmaEntry = (TokenInfo.LemmaEntry)iterator1.next();
         
         index++;
         if(0 == lemmaEntry.pos) {
            continue;
         }
         
         Tag tag = (Tag)lemmaEntry.tag;
         if(tag == null) {
            continue;
         }
         
         if(_handler.contains(tag, posTag)) {
            return index;
         }
         
      }

      
      
      
      // Second pass, only when the chosen tag contains the unknown tag: returns the first entry
      // with no stored tag, such as an entry with a zero annoReference that toTag left untouched.
      final Tag unknownTag = _handler.getUnknownTag();
      if(_handler.contains(unknownTag, posTag)) {
         
         index = -1;
         for(Iterator iterator1 = token.iterator(); iterator1.hasNext();) {
            
            final TokenInfo.LemmaEntry lemmaEntry = (TokenInfo.LemmaEntry)iterator1.next();
            index++;
            final Tag tag = (Tag)lemmaEntry.tag;
            if(tag == null) {
               return index;
            }
            
         }
         
      }
      

      
      
      // Last pass: a loose POS match on the raw entry POS, as in MethodCRF.seek, and -1 when
      // nothing matches.
      index = -1;
      for(Iterator iterator2 = token.iterator(); iterator2.hasNext();) {
         
         final TokenInfo.LemmaEntry lemmaEntry = (TokenInfo.LemmaEntry)iterator2.next();
         
         index++;
         
         if(posTag instanceof POSTag) {
            final POSTag pennTag = (POSTag)posTag;
            if(pennTag.matches(lemmaEntry.pos, false)) {
               return index;
            }
         }
         
      }
      
     
      return -1;
     
   }

   
   /**
    * Builds the tag given to the tagger for one token, choosing by its number of lemma entries:
    * none, one, or several.
    */
   private Tag toTag(CharSequence text, int beginIndex, int endIndex, TokenInfo token, boolean firstToken) {
      

      assert text != null;
      
      Tag tag;

      if(token.isEmpty()) {
         
         tag = _interpreter.toTag(text, beginIndex, endIndex);
         
      } else if(token.size() == 1) {
         
         final TokenInfo.LemmaEntry first = token.getFirst();
         tag = _interpreter.toTag(text, beginIndex, endIndex, first.pos, first.extPos, first.morphBitMaskArray, first.morphBitMaskArray.length, firstToken);
         
      } else {
      
         // For several entries, only those with a non-zero annoReference contribute; with entries
         // whose annoReference is 0, 5, 0, only the middle entry gets a stored tag and joins the
         // compound, while the other two keep their tag field as it was.
         final CompoundTag compound = _tagFactory.create();
         
         for(Iterator iterator = token.iterator(); iterator.hasNext();) {
            final TokenInfo.LemmaEntry lemmaEntry = (TokenInfo.LemmaEntry)iterator.next();
            
            if(lemmaEntry.annoReference != 0) {
               final Tag tagEntry = _interpreter.toTag(text, beginIndex, endIndex, lemmaEntry.pos, lemmaEntry.extPos, lemmaEntry.morphBitMaskArray, lemmaEntry.morphBitMaskArray.length, firstToken);
               lemmaEntry.tag = tagEntry;
               compound.add(tagEntry);
            }
         }
         
         // If no entry has a non-zero annoReference, every entry is converted instead, and each
         // one's tag is stored.
         if(compound.isEmpty()) {
            for(Iterator iterator = token.iterator(); iterator.hasNext();) {
               final TokenInfo.LemmaEntry lemmaEntry = (TokenInfo.LemmaEntry)iterator.next();
               final Tag tagEntry = _interpreter.toTag(text, beginIndex, endIndex, lemmaEntry.pos, lemmaEntry.extPos, lemmaEntry.morphBitMaskArray, lemmaEntry.morphBitMaskArray.length, firstToken);
               lemmaEntry.tag = tagEntry;
               compound.add(tagEntry);
            }
         }
         
        
         // An empty compound falls back to the handler's unknown tag, so the tagger never receives
         // an empty compound.
         if(compound.isEmpty()) {
            tag = _handler.getUnknownTag();
         } else {
            tag = compound;
         }
         
      } 
      
      
      return tag;
      
   }
   
}
