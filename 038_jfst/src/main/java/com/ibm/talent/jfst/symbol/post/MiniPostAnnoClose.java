package com.ibm.talent.jfst.symbol.post;

import com.ibm.talent.jfst.symbol.ExtendedInfoExtractor;
import com.ibm.talent.jfst.symbol.FSTRunTimeException;

import java.util.Stack;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;

/**
 * An operation that handles the 'close' semantics for annotations, that is: upon an annotation
 * close operation, this method will create a new annotation that will span from the corresponding
 * 'open' to the current position.
 */
public class MiniPostAnnoClose extends MiniPost4FeatureStructure {
   static String getCopyright() {
      String copyright = "\n\n" +
         "(C) Copyright Sample Vendor 2006, 2013.\n\n";
      return copyright;
   }

   /**
    * Shared with the matching opens. It holds copies of MiniPostAnnoOpen pushed at open time.
    */
   private final Stack<Object> openAnnotations;

   /**
    * constructor takes the annotation type to close as well as the 'openAnnotations' stack
    * that may not be empty when the post is performed.
    * @param type the type to close
    * @param openAnnotations the internal stack (must not be 'null' nor empty when posting)
    */
   public MiniPostAnnoClose(Type type, Stack<Object> openAnnotations) {
      this.postType = pANNO_CLOSE;
      this.uimaType = type;
      this.openAnnotations = openAnnotations;
   }

   public boolean equals(MiniPostAnnoClose that) {
      if(!super.equals(that)) {
         return false;
      }
      // Compared by reference: two closes are equal only if they share the same stack instance.
      if(this.openAnnotations != that.openAnnotations) {
         return false;
      }
      return true;
   }

   /**
    * Hook for subclasses: false drops zero-width results.
    */
   boolean postEmpty() {
      return false;
   }

   @Override
   public FeatureStructure post(CAS cas, FeatureStructure fs,
                                ExtendedInfoExtractor extInfoExtractor)
                         throws FSTRunTimeException {

      if(openAnnotations == null || openAnnotations.empty()) {
         throw new FSTRunTimeException(MESSAGE_DIGEST, "unmatched_close", new Object[0]);
      } else {
         // Anything on the stack other than a MiniPostAnnoOpen fails this cast. The popped open
         // must have exactly this type.
         MiniPostAnnoOpen openAnno = (MiniPostAnnoOpen) openAnnotations.pop();
         if(!openAnno.getFSType().equals(uimaType)) {
            throw new FSTRunTimeException(MESSAGE_DIGEST, "unmatched_closeopen ",
                                          new Object[]{uimaType.getName(),
                                                openAnno.getFSType().getName()});
         }
         // A begin of -1 means the open saw no structure, and the current end is used instead. For
         // example, an open at 10 and a close ending at 25 yield [10, 25]. With no current
         // structure the span collapses to its begin.
         int iBegin = openAnno.getBeginPosition();
         int iEnd = iBegin;
         if(fs != null) {
            iEnd = ((AnnotationFS)fs).getEnd();
            if(iBegin < 0) {
               iBegin = iEnd;
            }
         }
         if(iEnd < iBegin) {
            iEnd = iBegin;
         }
         // Zero-width spans give null unless postEmpty() allows them.
         if(!postEmpty() && iEnd == iBegin) {
            return null;
         }
         return cas.createAnnotation(uimaType, iBegin, iEnd);
      }
   }
}
