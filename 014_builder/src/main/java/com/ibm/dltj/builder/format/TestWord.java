package com.ibm.dltj.builder.format;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.types.TypeInfoSupport;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Process dictionary test file consisting of words and concatenated gloss
 * collections.
 * Successes are words that correctly generate their gloss collections, fails
 * are words that do not.  A mismatch seen for a word that already succeeded
 * may still count as a success.
 */
class TestWord extends TestBase implements FormatProcessor {
   /** Words whose glosses did not match, with their fail data */
   private final Map          _failWords = new TreeMap();
   /** Set of words that succeeded the first time they were processed */
   private final Set          _successWords = new TreeSet();

   TestWord(TypeInfoSupport context) {
      super(context);
   }
   
   /**
    * Null input is ignored. The surface form is reversed where required before it is read, so the
    * lookup and the bookkeeping both use the same form.
    */
   public void process(Object add) throws BuildStopException, DLTException {
      if (add == null) {
         return;
      }
      _support.reverseSurfaceFormIfRequired();
      GlossCollection glossColl = getGlossCollection(add);
      String currSF = _support.getCurrentSurfaceForm();

      processSF(glossColl, currSF);
   }
   
   /**
    * Matches are counted at once. Mismatches are parked in _failWords and only counted in
    * terminate, so a later line for the same word can still clear them.
    */
   private void processSF(GlossCollection glossColl, String currSF) throws DLTException {
      // Removing the entry means a retried word is either counted or parked again, never both.
      FailData failData = (FailData) _failWords.remove(currSF);
      if (failData != null) {
         /*
          * The word glosses failed the last time we saw the word. Merge in
          * this gloss collection, and retry.
          */
         GlossCollection saved = failData.getActual();
         // The parked collection is extended in place, so glosses from every line for one word
         // accumulate. For example, two lines with one gloss each are compared as a two-gloss
         // collection.
         saved.addAll(glossColl);
         glossColl = saved;
      }

      CharacterIterator strIter = new StringCharacterIterator(currSF);
      Object wordGloss = _support.getDictionarySupport().getDictionary().lookupWord(strIter, currSF.length());

      if (wordGloss instanceof GlossCollection) {
         // If the two gloss collections are identical, success, otherwise
         // record the word as failed
         if (glossColl.equals(wordGloss)) {
            // A lemma generation failure counts right away and is not parked for a retry.
            if (checkLemmaGen(glossColl, currSF)) {
               ++_successes;
               // Added on every success, so one success lets later mismatching lines pass as
               // subsets.
               _successWords.add(currSF);
            } else {
               ++_fails;
            }
         } else {
            /*
             * Dictionary contains different gloss collection for this word.
             * If the word succeeded the first time it was processed, we may
             * still pass.
             */
            boolean ok = false;
            if (_successWords.contains(currSF)) {
               /*
                * Word succeeded the first time we put it through.  Success
                * if we have a subset the second time through.
                */
               if (glossCollectionContained(glossColl, ((GlossCollection) wordGloss))) {
                  ok = true;
                  ++_successes;
               }
            } 

            if (! ok) {
               // Stores the file-side collection, read back later as the actual one, together with
               // the dictionary's collection.
               _failWords.put(currSF, new FailData(glossColl, (GlossCollection) wordGloss));
            }
         }
      } else {
         // A word with no gloss collection in the dictionary is a final failure and is not
         // retried.
         ++_fails;
         if (_context.isReport()) {
            Log.logMsg("trace.noglosscoll", currSF);
         }
      }
   }
   
   public void terminate() throws BuildStopException {
      /*
       * At this point, we're done processing the input file.  Anything still
       * in _failWords should be consider a failure.
       */
      _successWords.clear();
      // Each parked word counts once, however many lines it had.
      _fails += _failWords.size();
      if (_context.isReport()) {
         traceFailWords(_failWords.entrySet().iterator());
      }
      _failWords.clear();
      
      // tell the user numbers of successes, failures and end the build
      Log.logMsg("msg.testword", new Integer(_successes), new Integer(_fails));
      // The totals are logged before stopping, so a failing build still reports them.
      if (_fails > 0) {
         throw new BuildStopException();
      }
   }

   public boolean isOOVMinimal() { return false; }
}
