package com.ibm.talent.jfst.symbol.post;

import java.util.Stack;

import org.apache.uima.cas.Type;

/**
 * Same functionality as
 * @see com.ibm.talent.jfst.symbol.post.MiniPostAnnoClose but with the addition that a vacuous (
 * empty) annotation may be created
 */
public class MiniPostAnnoCloseWEmpty extends MiniPostAnnoClose {
   static String getCopyright() {
      String copyright = "\n\n" +
         "(C) Copyright Sample Vendor 2006, 2013.\n\n";
      return copyright;
   }

   public MiniPostAnnoCloseWEmpty(Type type, Stack<Object> openAnnotations) {
      super(type, openAnnotations);
   }

   /**
    * Keeps zero-width spans. For example, begin 10 and end 10 still create an annotation.
    */
   @Override
   boolean postEmpty() {
      return true;
   }
}
