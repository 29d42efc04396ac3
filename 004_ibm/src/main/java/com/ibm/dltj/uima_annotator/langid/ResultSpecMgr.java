/*
 * Records which of two document-annotation features the result specification asks for.
 * LangIDAnalyzer.process skips all work when the language flag is false, and it builds the
 * candidate list only when the candidates flag is true.
 */
package com.ibm.dltj.uima_annotator.langid;

import com.ibm.dltj.uima_annotator.implBase.ResultSpecMgr_ImplBase;

/**
 * Parse ResultSpec and set flags of features that LangId need.
 */
public final class ResultSpecMgr extends ResultSpecMgr_ImplBase {
   static String getCopyright() {
      return "\n\n(C) Copyright Example Vendor 2003, 2007.\n\n";
   }

   /** @see com.ibm.dltj.uima_annotator.ResultSpecManager */
   protected boolean mIsDocumentLangFeatReq;

   /** @see com.ibm.dltj.uima_annotator.ResultSpecManager */
   protected boolean mIsLanguageCandidatesFeatReq;

   /*
    * @see com.ibm.dltj.uima_annotator.implBase.ResultSpecMgr_ImplBase#readResultSpec()
    */
   public void readResultSpec() {
      // The base class reads the specification first. The language flag is then tested with
      // rsltSpec_containsFeature, and the candidates flag with isFeatureRequired.
      super.readResultSpec();
      mIsDocumentLangFeatReq = rsltSpec_containsFeature("uima.tcas.DocumentAnnotation:language");
      mIsLanguageCandidatesFeatReq = isFeatureRequired("uima.tcas.DocumentAnnotation:languageCandidates");   
   }
}
