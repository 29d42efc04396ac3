package com.ibm.dltj.uima_annotator.lex_analysis.config;

import com.ibm.langware.annotator.Copyright;

/**
 * Multi-word boundary definitions. The Multi-word Dictionary (MWD) can be configured to run in several
 * modes, where term proximity and co-occurrence boundaries can be defined with matching to span a
 * sentence, a paragraph, or the whole document.
 */
@Copyright("\n\n(C) Copyright Example Software Ltd. 2006, 2012.\n\n")
public enum MWBoundary {

   /**
    * Describes an annotation that spans a sentence in the analyzed text.
    */
   SENTENCE(0x01),
   
   /**
    * Describes an annotation that spans a paragraph in the analyzed text.
    */
   PARAGRAPH(0x02),
   
   /**
    * Describes an annotation that spans the whole document in the analyzed text.
    */
   DOCUMENT(0x03);
   
   /** The flag used in an annotation indicating that a boundary should be spanned */
   private int spanFlag;

   /**
    * An MWBoundary value is used to indicated the boundary to use in a MWD/MWS configuration setup.
    * @param spanFlag the flag value to be included in the definition of a span of the requested length.
    */
   private MWBoundary(int spanFlag) {
      // The flags are 1, 2 and 3, so the DOCUMENT flag has the bits of both SENTENCE and PARAGRAPH
      // set. Code that tests these flags as bit masks will find that DOCUMENT matches either one.
      this.spanFlag = spanFlag;
   }
   
   /**
    * Get the flag value associated with the defined boundary
    * @return an integer value used to code the boundary used for surrounding text spans.
    */
   public int getSpanFlag() { return spanFlag; }
}
