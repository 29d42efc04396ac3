/*
 * Groups a list of post operations into one composite post, where the first element produces the
 * result structure and every later element acts on that result. The constructor takes its post
 * type from the first element, or pVSET if that element is a variable set, and collects the
 * variable-set elements. It then folds the lower-delete, lower-copy and delayed-assign flags of
 * the elements into this object. post runs the whole chain. delayedPost later reruns only the
 * delayed-assign elements on a structure the caller supplies.
 */
package com.ibm.talent.jfst.symbol;

import com.ibm.talent.jfst.symbol.post.MiniPost;
import com.ibm.talent.jfst.symbol.post.MiniPostLowerCopy;
import com.ibm.talent.jfst.symbol.post.MiniPostLowerDelete;
import com.ibm.talent.jfst.variable.post.MiniVSet;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.FeatureStructure;

public class TSymbol extends MiniPost {
   ArrayList<MiniPost> posts = null;
   String symbolString;
   int symbolNumber;
   ArrayList<MiniVSet> vSets = null;
   private FeatureStructure modifiedFS = null;

   static String getCopyright() {
      String copyright = "\n\n" +
         "(C) Copyright Sample Vendor 2006, 2013.\n\n";
      return copyright;
   }

   public TSymbol(ArrayList<MiniPost> posts) {
      this.posts = posts;
      // The list must hold at least one element; an empty list fails here with an index error.
      if(this.posts.get(0) instanceof MiniVSet)
         postType = MiniPost.pVSET;
      else
         postType = this.posts.get(0).getPostType();


      // vSets stays null when no element is a MiniVSet, so getVSets can return null.
      for(int m = 0; m < this.posts.size(); m++) {
         if(this.posts.get(m) instanceof MiniVSet) {
            if(vSets == null)
               vSets = new ArrayList<MiniVSet>();
            vSets.add((MiniVSet)this.posts.get(m));
         }
      }
      migrateInterpreterDirectives();
   }

   public String getSymbolString() { return symbolString; }

   public void setSymbolString(String symbolString) {
      this.symbolString = symbolString;
   }

   public int getSymbolNumber() { return symbolNumber; }

   public void setSymbolNumber(int symbolNumber) {
      this.symbolNumber = symbolNumber;
   }

   public ArrayList<MiniVSet> getVSets() {
      return vSets;
   }

   /**
    * Nested TSymbols are processed first, so their flags are final before this loop reads them.
    * Elements are removed through the iterator so the traversal stays valid.
    */
   private void migrateInterpreterDirectives() {
      Iterator<MiniPost> it = posts.iterator();
      while(it.hasNext()) {
         MiniPost mp = it.next();
         if(mp instanceof TSymbol) {
            ((TSymbol)mp).migrateInterpreterDirectives();
         }
         if(mp.isLowerDelete()) {
            lowerDelete = true;
            if(mp instanceof MiniPostLowerDelete) {
               it.remove();
            }
         }
         if(mp.isLowerCopy()) {
            lowerCopy = true;
            if(mp instanceof MiniPostLowerCopy) {
               it.remove();
            }
         }
         if(mp.isDelayedAssign()) {
            delayedAssign = true;
         }
      }
      if(lowerCopy) {
         // The flag is pushed onto the first element, which produces the result;
         // MiniPostAnnoPromote, for instance, reads it to decide whether to copy features.
         posts.get(0).setLowerCopy();
      }
   }

   @Override
   public FeatureStructure post(CAS cas, FeatureStructure oldFS,
                                ExtendedInfoExtractor extractor)
                             throws FSTRunTimeException {
      // A null result, as from an annotation open or delete, ends the chain before any later
      // element runs.
      FeatureStructure newFS = posts.get(0).post(cas, oldFS, extractor);

      if(newFS == null)
         return null;
      for(int i = 1; i <posts.size(); i++)
         posts.get(i).post(cas, newFS, extractor);

      // Operations that change the input in place, such as modify or decrement, return the same
      // structure. That structure is kept for getModifiedPostFS and null is returned, so callers
      // can tell it from a newly created structure.
      if(newFS.equals(oldFS)) {
         modifiedFS = newFS;
         return null;
      } else {
         return newFS;
      }
   }

   public FeatureStructure getModifiedPostFS() {
      return modifiedFS;
   }

   /**
    * Starts at index 1, skipping the first element, and passes a null extractor to each delayed
    * assignment.
    */
   public void delayedPost(CAS cas, FeatureStructure newFS)
                    throws FSTRunTimeException {
      if(newFS == null)
         return;
      for(int i = 1; i <posts.size(); i++) {
         MiniPost mp = posts.get(i);
         if(mp.isDelayedAssign()) {
            mp.post(cas, newFS, null);
         }
      }
   }
}
