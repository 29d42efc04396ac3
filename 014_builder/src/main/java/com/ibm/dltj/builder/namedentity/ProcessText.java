package com.ibm.dltj.builder.namedentity;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.UniLexAnalyzer;
import com.ibm.dltj.builder.DictionarySupport;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.gloss.LemmaGenerator;
import com.ibm.dltj.gloss.MWElementGloss;
import com.ibm.dltj.gloss.MWUGloss;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.gloss.MorphRuleGloss;
import com.ibm.dltj.parser.ParsingStream;
import com.ibm.dltj.util.LowercasingCharacterIterator;

import java.text.StringCharacterIterator;
import java.util.Iterator;

/**
 * Receives the segmentation of one multi-word term. It links an element gloss for each segment's
 * word to the given MWUGloss, in both directions.
 */
public class ProcessText implements ParsingStream {
   /** Dictionary being created */
   private final DictionarySupport    _dictSupport;
   /** Text being parsed */
   private final String        _text;
   /** Gloss representing the multiple word unit */
   private final MWUGloss      _mwuGloss;
   /** Character iterator over the text being parsed */
   private final StringCharacterIterator _textIter;
   /** Character iterator wrapper to lowercase input text as requested */
   private final LowercasingCharacterIterator _lowCaseTextIter = new LowercasingCharacterIterator();
   /**
    * Span of the current segment, kept for lemma generation in processMidGloss.
    */
   private       int           _begin;
   private       int           _end;
   private       boolean       _found;
   /** Flag to cause segmentations to be ignored, used to distinguish 
    alternate segmentaions which may occur with the input term */
   private       boolean       _ignore = false;

   /**
    * @param term characters which will be used in the MultiNet to
    * parse for morphological gloss collection
    * @param mwuGloss added {@link MWUGloss} added into the network
    * @param support support implementation to lookup previously known glosses
    */
   public ProcessText(
      final String           term, 
      final MWUGloss         mwuGloss, 
      final DictionarySupport support
   ) {
      _found          = false;
      _dictSupport    = support;
      _mwuGloss       = mwuGloss;
      _text           = term;
      _textIter       = new StringCharacterIterator(_text);
      
      // Generic rules read through this wrapper, which sees the same text lowercased.
      _lowCaseTextIter.setIterator(_textIter);
   }
   
   /**
    * Finds or creates the element gloss for the word and links it with the MWU gloss once. Any
    * call marks the term as found.
    */
   private void processWord(final String word) throws DLTException {
      final StringCharacterIterator wordIter = new StringCharacterIterator(word);
      final GlossCollection glossColl        = _dictSupport.get(wordIter, wordIter.getEndIndex());

      MWElementGloss mweGloss = null;
      // Is there a glosscollection for the string (MWUGloss) and does it contain an element gloss?
      if (glossColl != null && !(glossColl.isEmpty())) {
         // Only the first gloss is checked. An element gloss placed elsewhere in the collection is
         // not reused, and a new one is added.
         final Gloss gloss = glossColl.iterator().next();
         if (gloss instanceof MWElementGloss) { 
            // The element gloss already exists, so add the input MWUGloss to it
            mweGloss = (MWElementGloss)gloss;
         }
      } 

      if (mweGloss == null) {
         mweGloss = new MWElementGloss(true, true);
         // The returned gloss may differ from the argument, so the word is linked to that returned
         // instance.
         mweGloss = (MWElementGloss)_dictSupport.addGloss(mweGloss);
         _dictSupport.addGlossToWord(wordIter, mweGloss);
      }

      // Prevents a second link when the term repeats a word.
      if (!contains(mweGloss, _mwuGloss)) {
         mweGloss.addMWU(_mwuGloss);
         _mwuGloss.addMWE(mweGloss);
      }
      _found = true;
   }
 
   private static boolean contains(final MWElementGloss mweGloss, final MWUGloss mwuGloss) {
      for (int elIndex = 0; elIndex < mweGloss.element.length; elIndex++) {
         if (mweGloss.element[elIndex].equals(mwuGloss))
            return true;
      }
      return false;
   }
   
   public void close() { }
   public void createStd(
      final int             probCode, 
      final int             begin, 
      final int             end, 
      final GlossCollection glossColl
   ) {
      // Segments reported while ignoring is on are dropped; see addToFork.
      if (_ignore) {
         return;
      }
      _begin = begin;
      _end   = end;

      final String surfaceForm = _text.substring(begin, end);
      processGlossCollection(surfaceForm, glossColl);
   }

   private void processGlossCollection(final String surfaceForm, final GlossCollection glossColl) {
      // Only the first MidGloss is used. Later ones are skipped even when processing it fails.
      final  Iterator iter = glossColl.iterator();
      while (iter.hasNext()) {
         final Gloss g = (Gloss)iter.next();
         if (g instanceof MidGloss) {
            try {
               processMidGloss(surfaceForm, (MidGloss)g);
            }
            catch (final DLTException e) {
               Log.logError("error.dlt", e.getMessage());
            }
            return;
         }
      }

      // Reached only when the collection holds no MidGloss.
      Log.logWarning("warn.nomidgloss", surfaceForm, _text);
   }
   
   private void processMidGloss(final String surfaceForm, final MidGloss midGloss) throws DLTException {
      // A morph rule gloss marks a generic lemma, which is built from the lowercased text.
      final boolean      generic = midGloss.getGloss(MorphRuleGloss.class) != null;
      final LemmaGenerator lemmaGen = midGloss.getLemmaGloss();
      if (lemmaGen == null) {
         Log.logWarning("warn.nolemmagen", surfaceForm, _text);
         return;
      }
      
      String lemma;
      // A segment shorter than the generator's minimum source length is not passed to it; its
      // lowercase form serves as the lemma instead.
      if (lemmaGen.getMinSourceLength() > surfaceForm.length()) {
         /* Using the lowercase value to avoid dependency on the case of the
          * input string; with the unmodified string the result would depend
          * on the input and be inconsistent.
          */
         lemma = surfaceForm.toLowerCase();
      } else if (generic) {
         // Lowercased again so the lemma is lowercase whatever the generator emits.
         lemma = lemmaGen.getLemma(_lowCaseTextIter, _begin, _end).toLowerCase();
      } else {
         // Non-generic lemmas keep the case of the original text.
         lemma = lemmaGen.getLemma(_textIter, _begin, _end);
      }
      
      processWord(lemma);
   }

   public void createUnknown(final int probCode, final int begin, final int end, final int wclass) {
      if (_ignore) {
         return;
      }
      _begin = begin;
      _end   = end;
      try {
         final String surfaceForm = _text.substring(begin, end);

         // Unknown segments are linked under their surface form, with no lemma.
         processWord(surfaceForm);
      } catch (final DLTException e) {
         Log.logError("error.dlt", e.getMessage());
      }
   }

   public void createPunctuation(final int probCode, final int begin, final int end, final int flags) {
      if (_ignore) {
         return;
      }
      _begin = begin;
      _end   = end;
      try {
         final String punc = _text.substring(begin, end);

         processWord(punc);
      } catch (final DLTException e) {
         Log.logError("error.dlt", e.getMessage());
      }
   }
   
   public void createBreakpoint(final int probCode, final int pos, final int bType) {}

   public void reset(final UniLexAnalyzer analyzer) {
      // We don't call the analyzer, so there is no activity here
      _ignore = false;
   }

   public int  startGroup(final int begin, final int end, final int type) { return 0; }
   public void closeGroup(final int decompGroupN)                         {         }
   
   public void fork() {
      _ignore = false;
   }
   
   public void addToFork() {
      // Callbacks after this are dropped until fork, mergeRoutes or reset, so those segments are
      // not recorded.
      _ignore = true;
   }
   
   public void mergeRoutes(final int num_routes) {
      _ignore = false;
   }
   
   /**
    * True once any segment has been linked.
    */
   public boolean getFound() {
      return _found;
   }

}
