package com.ibm.talent.jfst.symbol.post;

import com.ibm.talent.jfst.symbol.ExtendedInfoExtractor;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;

/**
 * An operator that handles the special case 'Modify Annotation': the resulting annotation is
 * the passed in feature structure itself rather than a new annotation.
 */
public class MiniPostAnnoModify extends MiniPost4FeatureStructure {
   static String getCopyright() {
      String copyright = "\n\n" +
         "(C) Copyright Sample Vendor 2006, 2013.\n\n";
      return copyright;
   }

   public MiniPostAnnoModify(Type uimaType) {
      this.uimaType = uimaType;
      // Returning the input unchanged makes TSymbol treat the result as an in-place change.
      // TSymbol then reports null and exposes the structure through getModifiedPostFS.
      postType = pANNO_UPDATE;
   }

   public boolean equals(MiniPostAnnoModify that) {
      return super.equals(that);
   }

   @Override
   public FeatureStructure post(CAS cas, FeatureStructure fs,
                                ExtendedInfoExtractor extInfoExtractor) {
      return fs;
   }
}
