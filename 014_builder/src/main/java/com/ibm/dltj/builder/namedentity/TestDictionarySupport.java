/*
 * Records words and their glosses in memory instead of building a real dictionary, then compare
 * checks each recorded word against a real Dictionary and counts matches and mismatches.
 * addGlossToWord stores a single Gloss or a growing Gloss array per word, and get and
 * compareGlosses turn that stored value into a GlossCollection. compare must run before getSuccess
 * and getFail give meaningful counts; the methods that need a real dictionary or network throw
 * UnsupportedOperationException.
 */
package com.ibm.dltj.builder.namedentity;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.builder.DictionarySupport;
import com.ibm.dltj.fst.MultiNet;
import com.ibm.dltj.gloss.MWElementGloss;
import com.ibm.dltj.gloss.MWUGloss;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * DictionarySupport implemntation which records activities, and can compare
 * dictionary results for testing purposes.
 */
public class TestDictionarySupport implements DictionarySupport {
   /**
    * Maps a word string to a single Gloss after its first add, or to a Gloss[] once a second is
    * added; sorted by word, so compare visits words alphabetically.
    */
   private final Map _wordCollections = new TreeMap();
   private       int _success;
   private       int _fail;

   /**
    * Compare test dictionary to real dictionary
    */
   public void compare(final Dictionary dict) throws DLTException {
      // Counters reset on each call, so they reflect only the latest comparison.
      _success = 0;
      _fail    = 0;
      final Iterator wordIter = _wordCollections.entrySet().iterator();
      while (wordIter.hasNext()) {
         final Map.Entry wordEntry = (Map.Entry)wordIter.next();
         final String word = (String)wordEntry.getKey();
         final GlossCollection dictGlosses = dict.get(
            new StringCharacterIterator(word),
            word.length());
         compareGlosses(dictGlosses, wordEntry.getValue());
      }
   }

   private void compareGlosses(final GlossCollection dictGlosses, final Object glosses) {
      // A recorded word that the dictionary lacks counts as a failure.
      if (dictGlosses == null) {
         _fail++;
         return;
      }
      final GlossCollection ourCollection = getGlossCollection(glosses);
      if (!glossCollectionsEqual(dictGlosses, ourCollection)) {
         _fail++;
      } else {
         _success++;
      }
   }

   private static boolean glossCollectionsEqual(
      final GlossCollection glossColl1, 
      final GlossCollection glossColl2) 
   {
      if (glossColl1 == null || glossColl2 == null) {
         return false;
      }
      final Iterator glossIter1 = glossColl1.iterator();
      final Iterator glossIter2 = glossColl2.iterator();
      // Glosses are paired by position, so any position whose pair differs fails the comparison.
      while (glossIter1.hasNext() && glossIter2.hasNext()) {
         Gloss gloss1 = (Gloss)glossIter1.next();
         Gloss gloss2 = (Gloss)glossIter2.next();
         if (!glossesEqual(gloss1, gloss2)) {
            return false;
         }
      }
      // Leftover glosses on either side mean the sizes differ: 2 against 3 glosses fails here even
      // if the first two matched.
      if (glossIter1.hasNext() || glossIter2.hasNext()) {
         return false;
      }
      return true;
   }

   private static boolean glossesEqual(final Gloss gloss1, final Gloss gloss2) {
      // Only element glosses can match; a pair of any other gloss type is unequal.
      if (gloss1 instanceof MWElementGloss && gloss2 instanceof MWElementGloss) {
         final MWElementGloss elGloss1 = (MWElementGloss)gloss1;
         final MWElementGloss elGloss2 = (MWElementGloss)gloss2;
         if (elGloss1.getFlags() != elGloss2.getFlags()) {
            return false;
         }
         if (elGloss1.numChildren() != elGloss2.numChildren()) {
            return false;
         }
         for (int childIndex = 0; childIndex < elGloss1.numChildren(); childIndex++) {
            if (!childGlossesEqual(elGloss1.getChild(childIndex), elGloss2.getChild(childIndex))) {
               return false;
            }
         }
         return true;
      }
      return false;
   }
   
   private static boolean childGlossesEqual(final Gloss gloss1, final Gloss gloss2) {
      if (gloss1 instanceof MWUGloss && gloss2 instanceof MWUGloss) {
         final MWUGloss mwuGloss1 = (MWUGloss)gloss1;
         final MWUGloss mwuGloss2 = (MWUGloss)gloss2;
         // Child MWU glosses match on definition gloss and child count only; their own children
         // are not compared.
         if (!mwuGloss1.getDefinitionGloss().equals(mwuGloss2.getDefinitionGloss())) {
            return false;
         }
         if (mwuGloss1.numChildren() != mwuGloss2.numChildren()) {
            return false;
         }
         return true;
      }
      return false;
   }
   
   /**
    * Returns the argument unchanged, with no deduplication of equal glosses.
    */
   public Gloss addGloss(final Gloss gloss) {
      return gloss;
   }

   /** This implementation does not enforce unique glosses in a word */
   public void addGlossToWord(final CharacterIterator ci, final Gloss gloss) {
      // Rewinds the iterator because getString reads from the current position.
      ci.first();
      final String word = getString(ci);
      final Object glosses = _wordCollections.get(word);
      if (glosses == null) {
         _wordCollections.put(word, gloss);
         return;
      }
      final Gloss[] newGlosses;
      // A second gloss turns the single value into a two-element array; each later one is copied
      // into an array one longer, e.g. length 2 becomes 3.
      if (glosses instanceof Gloss) {
         newGlosses = new Gloss[] { (Gloss)glosses, gloss };
      } else {
         final Gloss[] oldGlosses = (Gloss[])glosses;
         newGlosses = new Gloss[oldGlosses.length + 1];
         System.arraycopy(oldGlosses, 0, newGlosses, 0, oldGlosses.length);
         newGlosses[oldGlosses.length] = gloss;   
      }
      _wordCollections.put(word, newGlosses);
   }

   /**
    * length is ignored; the text of ci from its current position to the end forms the key.
    */
   public GlossCollection get(final CharacterIterator ci, final int length) {
      final String word = getString(ci);
      final Object glosses = _wordCollections.get(word);
      if (glosses == null) {
         return null;
      }
      return getGlossCollection(glosses);
   }
   
   private GlossCollection getGlossCollection(final Object glosses) {
      // Builds a fresh collection on each call, so adding to the result leaves the stored glosses
      // unchanged.
      final GlossCollection glossColl = new GlossCollection();
      if (glosses instanceof Gloss) {
         glossColl.add((Gloss)glosses);
      } else {
         final Gloss[] glossArray = (Gloss[])glosses;
         for (int glossIndex = 0; glossIndex < glossArray.length; glossIndex++) {
            glossColl.add(glossArray[glossIndex]);
         }
      }
      return glossColl;
   }
   
   private String getString(final CharacterIterator ci) {
      final StringBuffer buff = new StringBuffer(ci.getEndIndex());
      // Reads from the current position to the end, so callers position the iterator first.
      char ch = ci.current();
      do {
         buff.append(ch);
         ch = ci.next();
      } while (ch != CharacterIterator.DONE);
      return buff.toString();
   }

   /**
    * Operations that need a real dictionary or network are unsupported in this recording
    * implementation.
    */
   public void openDictionary() {
      throw new UnsupportedOperationException();
   }
   

   public Dictionary getDictionary() {
      throw new UnsupportedOperationException();
   }

   public void registerGloss(final int type, final Class<? extends Gloss> glossClass) {
      throw new UnsupportedOperationException();
   }

   public MultiNet getNet() {
      throw new UnsupportedOperationException();
   }

   /**
    * Both counts come from the last compare call and are zero before any.
    */
   public Integer getFail() {
      return new Integer(_fail);
   }
   
   public Integer getSuccess() {
      return new Integer(_success);
   }

}
