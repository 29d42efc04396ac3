package com.ibm.talent.jfst.symbol.post;

import com.ibm.talent.jfst.symbol.ExtendedInfoExtractor;
import com.ibm.talent.jfst.symbol.FSTRunTimeException;
import com.ibm.talent.jfst.symbol.MSymbol;

import org.apache.uima.cas.ArrayFS;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;

/**
 * Scans the array held in uimaFeature of the given structure and stores the first element that
 * mSymbol accepts into destFeature. It returns the same structure it was given.
 */
public class MiniPostFindToFeature extends MiniPost4FeatureStructure {

   MSymbol mSymbol;
   Feature destFeature;

   static String copyright() {
      String copyright = "\n\n" +
         "(C) Copyright Sample Vendor 2003, 2013.\n\n";
      return copyright;
   }

   public MiniPostFindToFeature(Type uimaType, Feature destFeature, Feature uimaFeature,
                                MSymbol mSymbol) {
      this.uimaType = uimaType;
      this.destFeature = destFeature;
      this.uimaFeature = uimaFeature;
      this.mSymbol = mSymbol;
      postType = fASSIGN;
   }

   @Override
   public FeatureStructure post(CAS cas, FeatureStructure fs,
                                ExtendedInfoExtractor extInfoExtractor)
                         throws FSTRunTimeException {
      // store the first array element that matches the symbol into the destination feature
      ArrayFS aFS = (ArrayFS)fs.getFeatureValue(uimaFeature);
      // A null array or an array with no matching element leaves destFeature unchanged. Elements
      // after the first match are not examined.
      for(int f = 0; aFS != null && f < aFS.size(); f++) {
         FeatureStructure subFS = aFS.get(f);
         if(mSymbol.test(subFS)) {
            fs.setFeatureValue(destFeature, subFS);
            break;
         }
      }
      return fs;
   }
}
