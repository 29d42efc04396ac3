/*
 * Holds the settings the language identifier reads from the UIMA context. readConfigValues lets
 * the base class read its values first, then sets each field from its named parameter, passing the
 * field's current value along with the name. LangIDAnalyzer reads these fields directly.
 */
package com.ibm.dltj.uima_annotator.langid;

import com.ibm.dltj.uima_annotator.implBase.ConfigMgr_ImplBase;

import org.apache.uima.UimaContext;
import org.apache.uima.resource.ResourceInitializationException;

/**
 * Read the configuration values for the language identification analyzer.
 */
public final class ConfigurationMgr extends ConfigMgr_ImplBase {
   static String getCopyright() {
      return "\n\n(C) Copyright Example Vendor 2003, 2007.\n\n";
   }

   /** @see com.ibm.dltj.uima_annotator.ConfigurationManager */
   protected String mLangIDDict = null;

   /** @see com.ibm.dltj.uima_annotator.ConfigurationManager */
   protected int mMaxCharsToExamine = 0;

   /** @see com.ibm.dltj.uima_annotator.ConfigurationManager */
   protected int mMaxNumTopLanguages = 0;

   /** @see com.ibm.dltj.uima_annotator.ConfigurationManager */
   protected boolean mUnknownProcessing = true;

   /** @see com.ibm.dltj.uima_annotator.ConfigurationManager */
   protected int mTieDelta = 1;

   /**
    * Constructor
    * @param uimaContext The current UimaContext
    */
   public ConfigurationMgr(UimaContext uimaContext) {
      super(uimaContext);
   }

   /* (non-Javadoc)
    * @see com.ibm.dltj.uima_annotator.implBase.ConfigMgr_ImplBase#readConfigValues()
    */
   public void readConfigValues() throws ResourceInitializationException {
      // The base class reads its own values before the parameters specific to language
      // identification are read.
      super.readConfigValues();
      
      // Each field's initial value goes in as the third argument, so the field declarations above
      // matter to the result.
      mLangIDDict = secureGetConfigParameterValue(mUimaContext, "LangIDDictName", mLangIDDict);
      // LangIDAnalyzer treats zero or a negative value as no limit, so the initial 0 means the
      // whole document is examined.
      mMaxCharsToExamine = secureGetConfigParameterValue(mUimaContext, "MaxCharsToExamine", mMaxCharsToExamine);
      // Same convention: a value of 0 or less keeps every returned language guess in the candidate
      // list.
      mMaxNumTopLanguages = secureGetConfigParameterValue(mUimaContext, "MaxTopLanguages", mMaxNumTopLanguages);
      mUnknownProcessing = secureGetConfigParameterValue(mUimaContext, "UnknownProcessing", mUnknownProcessing);
      mTieDelta = secureGetConfigParameterValue(mUimaContext, "TieDelta", mTieDelta);
   }

}
