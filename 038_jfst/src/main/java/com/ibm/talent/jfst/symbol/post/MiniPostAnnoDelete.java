/*
 * A delete operation whose post ignores its arguments and returns null, so it produces no
 * structure; its pANNO_DELETE post type identifies it.
 */
package com.ibm.talent.jfst.symbol.post;

import com.ibm.talent.jfst.symbol.ExtendedInfoExtractor;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.FeatureStructure;

/**
 * a 'delete a feature structure' operation.
 */
public class MiniPostAnnoDelete extends MiniPost {
   static String getCopyright() {
      String copyright = "\n\n" +
         "(C) Copyright Sample Vendor 2006, 2013.\n\n";
      return copyright;
   }

   public MiniPostAnnoDelete() {
      postType = pANNO_DELETE;
   }

   public boolean equals(MiniPostAnnoDelete that) {
      return super.equals(that);
   }

   @Override
   public FeatureStructure post(CAS cas, FeatureStructure fs,
                                ExtendedInfoExtractor extInfoExtractor) {
      // Inside a TSymbol, a null result from the first element stops the remaining elements from
      // running.
      return null;
   }
}
