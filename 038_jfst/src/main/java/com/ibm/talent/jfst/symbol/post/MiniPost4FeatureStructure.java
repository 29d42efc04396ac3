package com.ibm.talent.jfst.symbol.post;

import org.apache.uima.cas.Feature;
import org.apache.uima.cas.Type;

/**
 * Collection of data and functionality that is common among all post operations that create /
 * modify / delete / inspect feature structures (as opposed to primitive types)
 */
public abstract class MiniPost4FeatureStructure extends MiniPost {
   static String getCopyright() {
      String copyright = "\n\n" +
         "(C) Copyright Sample Vendor 2006, 2013.\n\n";
      return copyright;
   }

   protected Type uimaType;
   protected Feature uimaFeature;

   /**
    * Adds type and feature to the base comparison. A null field matches only null. Like the base
    * method, this is an overload that runs only when the argument's static type is
    * MiniPost4FeatureStructure or narrower.
    */
   public boolean equals(MiniPost4FeatureStructure that) {
      if(!super.equals(that)) {
         return false;
      }
      if(this.uimaFeature == null) {
         if(that.uimaFeature != null) {
            return false;
         }
      } else {
         if(!this.uimaFeature.equals(that.uimaFeature)) {
            return false;
         }
      }
      if(this.uimaType == null) {
         if(that.uimaType != null) {
            return false;
         }
      } else {
         if(!this.uimaType.equals(that.uimaType)) {
            return false;
         }
      }
      return true;
   }

   /**
    * Close operations compare this value to check that they match their open.
    */
   public Type getFSType() { return uimaType; }
}
