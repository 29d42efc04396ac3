package com.ibm.talent.jfst.symbol.post;

import com.ibm.talent.jfst.symbol.ExtendedInfoExtractor;

import java.util.Stack;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;

/**
 * an operation that implements the 'open' part of an annotation open / annotation close pair.
 * Just a type (needed for the matching 'close' in the same invocation branch),
 * a stack of open annotations to correctly discern between nested invocations, and the location
 * of the start information
 */
public class MiniPostAnnoOpen extends MiniPost4FeatureStructure {
   static String getCopyright() {
      String copyright = "\n\n" +
         "(C) Copyright Sample Vendor 2006, 2013.\n\n";
      return copyright;
   }

   private int beginPosition;
   private final Stack<Object> openAnnotations;

   /**
    * constructor
    * @param uimaType type of feature structure to process
    * @param openAnnotations helper stack to match nested annotations
    */
   public MiniPostAnnoOpen(Type uimaType, Stack<Object> openAnnotations) {
      this.uimaType = uimaType;
      this.beginPosition = -1;
      postType = pANNO_OPEN;
      this.openAnnotations = openAnnotations;
   }

   /**
    * copy constructor
    * @param that the 'other' feature structure from which all attributes of the new one are
    * initialized
    */
   public MiniPostAnnoOpen(MiniPostAnnoOpen that) {
      // Flags are copied directly, not through setPostType, so delayedAssign survives unchanged.
      // The stack is shared, not copied.
      this.postType = that.postType;
      this.lowerDelete = that.lowerDelete;
      this.lowerCopy = that.lowerCopy;
      this.delayedAssign = that.delayedAssign;
      this.uimaType = that.uimaType;
      this.beginPosition = that.beginPosition;
      this.openAnnotations = that.openAnnotations;
   }

   public boolean equals(MiniPostAnnoOpen that) {
      if(!super.equals(that)) {
         return false;
      }
      if(this.beginPosition != that.beginPosition) {
         return false;
      }
      if(this.openAnnotations != that.openAnnotations) {
         return false;
      }
      return true;
   }

   @Override
   public FeatureStructure post(CAS cas, FeatureStructure fs,
                                ExtendedInfoExtractor extInfoExtractor) {
      // Each push gets its own copy, so the template keeps beginPosition at -1. Nested invocations
      // therefore never overwrite earlier entries on the stack.
      MiniPostAnnoOpen mpao = new MiniPostAnnoOpen(this);
      if(fs == null) {
         // -1 tells the matching close to start at its own end.
         mpao.beginPosition = -1;
      } else {
         // A non-null structure must be an AnnotationFS.
         mpao.beginPosition = ((AnnotationFS)fs).getBegin();
      }
      openAnnotations.push(mpao);
      // Nothing is created until the close, and the null result stops the rest of a TSymbol.
      return null;
   }

   public int getBeginPosition() {
      return beginPosition;
   }
}
