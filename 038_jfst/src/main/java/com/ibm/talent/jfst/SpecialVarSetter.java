package com.ibm.talent.jfst;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.FSMatchConstraint;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;

/**
 * Finds the annotation of a given type that covers another annotation.
 */
final class SpecialVarSetter {
    /**
     * The name of the variable.
     */
    String varName;
    
    /**
     * The tracked annotation.
     */
    AnnotationFS currentAnno;
    
    /**
     * The type of annotation dealt with.
     */
    Type annoType;

    /**
     * Iterator over annotations.
     */
    FSIterator<AnnotationFS> annoIter;
    
    /** 
     * A filter that checks spans.
     */
    CoverSpanAnnotationFilter cover_filter;

    /**
     * @return The copyright string for this class.
     */
    static String getCopyright() {
        return "\n\n(C) Copyright Example Holdings 2006, 2013.\n\n";
    }

    /**
     * Constructor.
     * @param varName Name of the variable.
     * @param annoType The type of the covering annotation.
     */
    public SpecialVarSetter(String varName, Type annoType) {
        this.varName = varName;
        this.annoType = annoType;
    }

    /**
     * Meant to reset the annotation I am looking for.
     * @param cas The structure of interest.
     */
    public void reset(CAS cas) {
        // Must be called for each new CAS before getAnnoCovering. Otherwise the cached annotation
        // and the iterator still belong to the previous CAS.
        currentAnno = null;

        // With no type, the iterator stays null and getAnnoCovering always returns null.
        if (annoType != null) {
            cover_filter = new CoverSpanAnnotationFilter();
            annoIter = cas.createFilteredIterator(cas.getAnnotationIndex(annoType).iterator(), cover_filter);
        }
    }
    
    /**
     * @param currentAnno Stored.
     * @return The annotation I am working with.
     */
    public AnnotationFS getAnnoCovering(AnnotationFS currentAnno) {
        AnnotationFS returnAnno = null;
        
        // Types are compared by identity.
        if (currentAnno.getType() == annoType) {
            // We can reuse this, since we cycle thru' each annotation type in turn
            this.currentAnno = currentAnno;
            returnAnno = this.currentAnno;
            
        } else if (this.currentAnno != null && 
                   this.currentAnno.getBegin() <= currentAnno.getBegin() && 
                   this.currentAnno.getEnd() >= currentAnno.getEnd()) {

            // We have a previously determined annotation covering this
            returnAnno = this.currentAnno;
            
        } else if (annoIter == null) {
            returnAnno = null;
        } else {
            
            // The filter span is changed under a live iterator. It moves to the first match only
            // when invalid, which means fresh or exhausted, and otherwise moves forward, so it
            // relies on callers asking in increasing position order.
            cover_filter.setSpan(currentAnno.getBegin(), currentAnno.getEnd());
            if (!annoIter.isValid()) { 
                annoIter.moveToFirst();
            }
            else {
              annoIter.moveToNext();
            }
            
            // Can get set after the moveToFirst
            if (annoIter.isValid()) {
                // When nothing matches, the previous cached annotation is kept, but null is
                // returned.
                this.currentAnno = annoIter.get();
                returnAnno = this.currentAnno;
            }
        }

        return returnAnno;
    }
    
    /**
     * Helper object.
     */
    private static class CoverSpanAnnotationFilter implements FSMatchConstraint {
      private static final long serialVersionUID = 1L;
      int begin;
      int end;
      public CoverSpanAnnotationFilter() {
          // The default span matches nothing until setSpan is called, because no annotation begins
          // at or before -1.
          begin = -1;
          end = Integer.MAX_VALUE;
      }
      public CoverSpanAnnotationFilter(int begin, int end) {
          this.begin = begin;
          this.end = end;
      }
      public void setSpan(int begin, int end) {
          this.begin = begin;
          this.end = end;
      }
      public boolean match(FeatureStructure fs) {
          AnnotationFS anno = (AnnotationFS) fs;
          // Inclusive at both ends, so [5,20] covers [5,20] and [7,12].
          return (anno.getBegin() <= begin && anno.getEnd() >= end);
      }
  }
}
