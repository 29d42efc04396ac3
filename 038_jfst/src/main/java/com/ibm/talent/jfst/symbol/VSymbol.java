/*
 * Bundles several variable-set operations so they act as one: pop and post forward to each element
 * in list order. alternativesNeeded is set when any element needs alternatives.
 */
package com.ibm.talent.jfst.symbol;

import com.ibm.talent.jfst.variable.post.MiniVSet;

import java.util.ArrayList;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.FeatureStructure;

public class VSymbol extends MiniVSet {

   ArrayList<MiniVSet> vSets;
   String symbolString;
   int symbolNumber;

   static String getCopyright() {
      String copyright = "\n\n" +
         "(C) Copyright Sample Vendor 2006, 2013.\n\n";
      return copyright;
   }

   public VSymbol(ArrayList<MiniVSet> vSets) {
      this.vSets = vSets;

      // The loop stops at the first element that needs alternatives, since one is enough.
      for(MiniVSet mVSet : vSets) {
         if(mVSet.alternativesNeeded()) {
            alternativesNeeded = true;
            break;
         }
      }
   }

   public String getSymbolString() { return symbolString; }

   public void setSymbolString(String symbolString) {
      this.symbolString = symbolString;
   }

   public int getSymbolNumber() { return symbolNumber; }

   public void setSymbolNumber(int symbolNumber) {
      this.symbolNumber = symbolNumber;
   }

   @Override
   public void pop() {
      if(vSets != null) {
         for(int m = 0; m < vSets.size(); m++) {
            MiniVSet vSet = vSets.get(m);
            vSet.pop();
         }
      }
   }

   @Override
   public FeatureStructure post(CAS cas, FeatureStructure fs,
                                ExtendedInfoExtractor extractor)
                             throws FSTRunTimeException {
      for(int m = 0; m < vSets.size(); m++) {
         // Each element gets a null extractor, and the method returns null because it creates no
         // structure.
         vSets.get(m).post(cas, fs, null);
      }
      return null;
   }
}
