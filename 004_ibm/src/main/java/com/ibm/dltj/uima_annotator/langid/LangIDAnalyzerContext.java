package com.ibm.dltj.uima_annotator.langid;

import com.ibm.dltj.CapMatrix;
import com.ibm.dltj.DLTException;
import com.ibm.dltj.uima_annotator.ConfigurationManager;
import com.ibm.dltj.uima_annotator.ResultSpecManager;
import com.ibm.dltj.uima_annotator.TypeSystemManager;
import com.ibm.dltj.uima_annotator.implBase.AnalyzerContext_ImplBase;

import org.apache.uima.UimaContext;
import org.apache.uima.resource.ResourceInitializationException;

/**
 * The LangIDAnalyzerContext is needed to provide easy access to the DLTJ specific
 * information retrived from the configuration file. 
 */
public final class LangIDAnalyzerContext extends AnalyzerContext_ImplBase {
   static String getCopyright() {
      return "\n\n(C) Copyright Example Vendor 2003, 2007.\n\n";
   }

   /**
    * Constructor.
    * @param uimaContext The current UimaContext
    * @throws ResourceInitializationException
    */
   public LangIDAnalyzerContext(UimaContext uimaContext) throws ResourceInitializationException {
      super(uimaContext);
   }

   /*
    * Looks up the LangID dictionary entry by file name in the capability matrix.
    */
   public CapMatrix.Entry getLangIDDictEntry(String dictFilename)
      throws DLTException {
         // The dictionary is looked up by the configured file name in the capability matrix.
         // Callers treat a null result as a missing dictionary.
         return getConfigurationManager().getjFrostCapabilityMatrix().getEntryByFilename(dictFilename);
   }

   /*
    * @see com.ibm.dltj.uima_annotator.implBase.AnalyzerContext_ImplBase#getNewConfigMgrInstance(org.apache.uima.UimaContext)
    */
   protected ConfigurationManager getNewConfigMgrInstance(UimaContext uimaContext) {
      // LangIDAnalyzer casts the managers it receives to ConfigurationMgr, TypeSystemMgr and
      // ResultSpecMgr. These factories must therefore return exactly these classes, or the
      // analyzer's field initializers throw ClassCastException.
      return new ConfigurationMgr(uimaContext);
   }

   /*
    * @see com.ibm.dltj.uima_annotator.implBase.AnalyzerContext_ImplBase#getNewTypeSystemMgrInstance()
    */
   protected TypeSystemManager getNewTypeSystemMgrInstance() {
      return new TypeSystemMgr();
   }

   /*
    * @see com.ibm.dltj.uima_annotator.implBase.AnalyzerContext_ImplBase#getNewResultSpecMgrInstance()
    */
   protected ResultSpecManager getNewResultSpecMgrInstance() {
      return new ResultSpecMgr();
   }
}
