/*
 * Tags tokens with a conditional random field model loaded from a dictionary file. The constructor
 * builds a tagger and a CAS feature table over the dictionary, then picks the tag handler: an
 * enum-based one when the dictionary's label class is an enum, or when its user labels fit PennTag
 * or SimplifiedTag; otherwise a raw string handler. invoke adds each non-overlapping token to the
 * table as a row, runs the tagger, and reads back one label per row in the same order. Overlapping
 * tokens are annotated with a null tag. The table is cleared in a finally block, so the same
 * instance can serve the next sentence even after a failure.
 */
package com.ibm.dltj.uima_annotator.pos_analysis;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.crf.CRFDictionary;
import com.ibm.dltj.crf.CRFTagger;
import com.ibm.dltj.tagger.TagHandler;
import com.ibm.dltj.tagger.feature.DefaultTagHandler;
import com.ibm.dltj.tagger.feature.POSTag;
import com.ibm.dltj.tagger.feature.PennTag;
import com.ibm.dltj.tagger.feature.RawTagHandler;
import com.ibm.dltj.tagger.feature.SimplifiedTag;
import com.ibm.dltj.uima_annotator.entity_analysis.CASFeatureTable;
import com.ibm.dltj.uima_annotator.lex_analysis.TokenInfo;
import com.ibm.dltj.util.PooledList;
import com.ibm.langware.annotator.Copyright;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import org.apache.uima.UimaContext;
import org.apache.uima.cas.CAS;
import org.apache.uima.resource.ResourceConfigurationException;

@Copyright("\n\n(C) Copyright Example Corp. 2006, 2012.\n\n")
final class MethodCRF<T> extends Method<T> {

   private final CRFTagger _tagger;
   
   private final CRFDictionary _dic;
   
   private final CASFeatureTable _table;


   MethodCRF(UimaContext context, String languageCode, URL url) throws IOException, ResourceConfigurationException, DLTException {
      super(context, languageCode, url);
      
      try {
         
         // File(URI) accepts only file: URIs and throws IllegalArgumentException for any other
         // scheme, so the dictionary must be a local file; a malformed URI is wrapped as a
         // configuration error.
         _dic = CRFDictionary.newInstance(new File(url.toURI()));
         
      } catch(URISyntaxException cause) {
         throw new ResourceConfigurationException(cause);
      }

      _tagger = new CRFTagger(_dic);

      _table = CASFeatureTable.newInstance(_dic);
      // The table receives the dictionary's feature handlers so that the rows it builds from
      // tokens match the features the model was trained on.
      _table.setHandler(_dic.getFeatureHandlerList());
      
      Class tagClass = _dic.getLabelClass();
      if(tagClass == null) {
         final List userLabels = _dic.getLabelSet().getUserLabels();
         // The label set counts as PennTag only if its user labels number two fewer than the enum
         // constants and all of them are constants; for a 40-constant enum, 38 contained labels
         // match. PennTag is tested first, so it wins if both enums fit.
         if(userLabels.size() + 2 == PennTag.values().length && PennTag.containsAll(userLabels)) {
            tagClass = PennTag.class;
         } else if(userLabels.size() + 2 == SimplifiedTag.values().length && SimplifiedTag.containsAll(userLabels)) {
            tagClass = SimplifiedTag.class;
         }
      }
      
      // Only enum classes can back DefaultTagHandler; a null or non-enum class falls through to
      // the raw handler, whose tags are plain strings.
      if(tagClass != null && Enum.class.isAssignableFrom(tagClass)) {
         _handler = (TagHandler)new DefaultTagHandler(tagClass);
      } else {
         
         _handler = (TagHandler)new RawTagHandler("__state__", "__state__", "__nil__", null);
         
      }

      
      assert _tagger != null;
      assert _handler != null;
      assert _dic != null;
      assert _table != null;
   }
   
   
   @Override
   final void invoke(CAS cas, int beginIndex, int endIndex, PooledList<TokenInfo> tokens, PartOfSpeechAnnotationCreator annotationCreator) throws DLTException {
 
      try {
         _table.setCas(cas);
   
         // Holds the end of the last token accepted into the table; for tokens [0,5), [3,8), [5,9)
         // the second is skipped because 3 < 5, and the third is accepted because 5 is not < 5.
         int previousEndIndex = 0;
         for(TokenInfo token : tokens) {
            if(token.begin < previousEndIndex) {
               token.skipped = true;
            } else {
               _table.addToken(token);
               previousEndIndex = token.end;
            }
         }
         
   
         // Labels every row of the table; getLabel later reads these labels by row number.
         _tagger.process(_table);
   
         
         // Only non-skipped tokens advance the row number, so labels stay aligned with the order
         // in which tokens were added to the table.
         int index = 0;
         for(TokenInfo token : tokens) {
            if(token.skipped) {
               final T ambiguousTag = null;
               annotate(token, ambiguousTag, annotationCreator);
            } else {
               // The literal "__nil__", also given to the raw handler as its nil label, maps to
               // the handler's unknown tag instead of being parsed.
               final CharSequence tagString = _table.getLabel(index++);
               final T tag = 
                  "__nil__".equals(tagString)
                     ? _handler.getUnknownTag()
                     : _handler.parse(tagString.toString());
                  
               annotate(token, tag, annotationCreator);
            }
         }
         
         assert index == _table.getRowSize();
         
      } finally {
         // Releases the CAS reference and the rows so the next invoke starts from an empty table.
         _table.clear();
      }
   }
   

   @Override
   protected final int seek(TokenInfo token, T posTag) {
      
      // Returns the first entry whose POS matches the tag exactly. Failing that, it returns the
      // first entry that matches with the flag set to false, and -1 when nothing matches or the
      // tag is not a POSTag, as with the raw string handler.
      int index = -1;
      
      if(posTag instanceof POSTag) {
         final POSTag tag = (POSTag)posTag;
         int i = 0;

         for(Iterator iterator = token.iterator(); iterator.hasNext(); i++) {

            final TokenInfo.LemmaEntry lemmaEntry = (TokenInfo.LemmaEntry)iterator.next();

            if(tag.matches(lemmaEntry.pos)) {
               return i;
            } else if(index < 0 && tag.matches(lemmaEntry.pos, false)) {
               index = i;
            }
            
         }
      }
      
      
      return index;
   }
   
}
