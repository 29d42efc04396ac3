/*
 * Subtracts a fixed amount from an integer feature of the given structure in place and returns
 * that same structure.
 */
package com.ibm.talent.jfst.symbol.post;

import com.ibm.talent.jfst.symbol.ExtendedInfoExtractor;
import com.ibm.talent.jfst.symbol.FSTRunTimeException;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;

/**
 * an operator that decrements a numeric substructure of the current annotation
 */
public class MiniPostDecInt extends MiniPost4FeatureStructure {
   static String getCopyright() {
      String copyright = "\n\n" +
         "(C) Copyright Sample Vendor 2006, 2013.\n\n";
      return copyright;
   }

   private final int intValue;

   public MiniPostDecInt(Type type, Feature feature, int i) {
      this.uimaType = type;
      this.uimaFeature = feature;
      this.intValue = i;
      postType = fDECREMENT;
   }

   @Override
   public String getStringImage() {
      // The image shows the feature name, or "null" when no feature is set, along with the literal
      // amount.
      return createExpressionImage("expr: ([feat: "+
                                   (uimaFeature == null ? "null" : uimaFeature.getName()) + "])",
                                   "expr: ([ltrl: "+intValue+"])");
   }

   public boolean equals(MiniPostDecInt that) {
      if(!super.equals(that)) {
         return false;
      }
      if(this.intValue != that.intValue) {
         return false;
      }
      return true;
   }

   @Override
   public FeatureStructure post(CAS cas, FeatureStructure fs,
                                ExtendedInfoExtractor extInfoExtractor)
                         throws FSTRunTimeException {
      // For example, a value of 5 with intValue 2 becomes 3. A negative intValue increases the
      // value, and int overflow wraps around. Because fs itself is returned, TSymbol.post sees it
      // as equal to the input, saves it as the modified structure and returns null.
      int iVal = fs.getIntValue(uimaFeature);
      fs.setIntValue(uimaFeature, iVal - intValue);
      return fs;
   }
}
