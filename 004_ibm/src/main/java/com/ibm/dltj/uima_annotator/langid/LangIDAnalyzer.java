/*
 * Sets the language of each document in a CAS. init creates one LangIDSession, applies the
 * unknown-processing and tie-delta settings, and activates the configured dictionary entry. For
 * each document, process does the following: it re-reads the result specification when it has
 * changed, and stops unless the document language is requested. It then opens the session on the
 * activated dictionary, identifies the language from at most the configured number of characters,
 * and sets the best guess or "x-unspecified". Optionally it attaches a list of language/confidence
 * pairs. The session is reset after each identification, closed after each document and disposed
 * in destroy.
 */
package com.ibm.dltj.uima_annotator.langid;

import com.ibm.dltj.CapMatrix;
import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.LangIDSession;
import com.ibm.dltj.LanguageGuess;
import com.ibm.dltj.uima_annotator.AnalyzerContext;
import com.ibm.dltj.uima_annotator.implBase.Analyzer_ImplBase;
import com.ibm.langware.annotator.Messages;
import com.ibm.langware.annotator.jFrostAEProcessException;
import com.ibm.langware.annotator.jFrostResourceConfigException;
import com.ibm.langware.annotator.jFrostResourceInitException;

import java.text.StringCharacterIterator;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.impl.LowLevelCAS;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.Level;

/**
 * Provide language identification of a document.  
 * The results can be provided as the topmost language, a list of likely languages
 * or, if the language was unrecognized, the language is set to "x-unspecified".
 */
public final class LangIDAnalyzer extends Analyzer_ImplBase {
   private static final String CLASS_NAME = LangIDAnalyzer.class.getName();
   /**
    * Java runs these initialisers after the superclass constructor returns, so they see whatever
    * managers the base class has put in mContext. The casts hold because
    * getNewAnalyzerContextInstance supplies a LangIDAnalyzerContext.
    */
   private ConfigurationMgr mConfigMgr = (ConfigurationMgr) mContext.getConfigurationManager();
   private TypeSystemMgr mTSMgr = (TypeSystemMgr) mContext.getTypeSystemManager();
   private ResultSpecMgr mRsltSpecMgr = (ResultSpecMgr) mContext.getResultSpecManager();

   // A single jFROST session object.
   private LangIDSession mLangIdSession;

   /**
    * Used both when no guess is returned and for the STL/CTL names mapped by adjustLanguageNames.
    */
   private static final String UNSPECIFIED_LANGUAGE = "x-unspecified";

   static String getCopyright() {
      return "\n\n(C) Copyright Example Vendor 2003, 2007.\n\n";
   }

   public LangIDAnalyzer(UimaContext uimaContext) throws ResourceInitializationException {
      super(uimaContext);
   }

   /*
    * @see com.ibm.dltj.uima_annotator.implBase.Analyzer_ImplBase#init()
    */
   public void init() throws ResourceInitializationException {
      // Every exception raised here, including the configuration exception and the rethrown
      // DLTException below, ends up wrapped in one jFrostResourceInitException, with the original
      // as its cause.
      try {
         mLangIdSession = new LangIDSession();
         mLangIdSession.unknownProcessing(mConfigMgr.mUnknownProcessing); 
         mLangIdSession.setTieDelta(mConfigMgr.mTieDelta);

         // The configured dictionary file name is looked up in the capability matrix. A null
         // result means the name is not listed, and the error message reports both the name and
         // the data spec.
         CapMatrix.Entry landIdDictEntry = ((LangIDAnalyzerContext) mContext).getLangIDDictEntry(mConfigMgr.mLangIDDict);
         if (landIdDictEntry == null) {
            throw new jFrostResourceConfigException("com.ibm.langware.annotator.messages",
                  "LangIDAnalyzer__Error_Finding_Frost_LangID_dicts__SEVERE", new Object[] {
                        mConfigMgr.mLangIDDict, mConfigMgr.getjFrostDataSpec() });
         }

         try {
            // Activating here makes a dictionary that cannot be opened fail at initialisation, not
            // on the first document. The returned dictionary is not kept; process activates the
            // entry again.
            landIdDictEntry.activate();
         }
         catch (DLTException ex) {
            // The new DLTException carries a formatted message naming the dictionary. It does not
            // chain the caught one, and the outer catch then wraps it.
            throw new DLTException(Messages.getFormattedMessage(
                  "LangIDAnalyzer__Cannot_Open_LangID_dict__SEVERE", mConfigMgr.mLangIDDict));
         }
      }
      catch (Exception ex) {
         throw new jFrostResourceInitException("com.ibm.langware.annotator.messages",
               "LANGWARE_LANGID_EXCEPTION_ENCOUNTERED__SEVERE", new Object[] {}, ex);
      }
   }

   /* (non-Javadoc)
    * @see com.ibm.dltj.uima_annotator.implBase.Analyzer_ImplBase#destroy()
    */
   public void destroy() {
      // Releases the single session created in init.
      mLangIdSession.dispose();
   }

   /* (non-Javadoc)
    * @see com.ibm.dltj.uima_annotator.implBase.Analyzer_ImplBase#process(org.apache.uima.cas.CAS)
    */
   public void process(CAS aCas)
      throws AnalysisEngineProcessException {
      String documentTextString = aCas.getDocumentText();
      // For null or empty text the CAS is left untouched: no language is set, and only a FINER
      // message is logged.
      if (documentTextString == null || documentTextString.length() == 0) {
         mContext.logMsg(Level.FINER, CLASS_NAME, "process",
               "LangIDAnalyzer__Empty_Document_Encountered__FINER");
         return;
      }

      // The feature flags are cached in ResultSpecMgr and only recomputed when the result
      // specification changes.
      if (mRsltSpecMgr.isResultSpecChanged())
         mRsltSpecMgr.readResultSpec();
      // When the language feature is not requested, nothing is written, and that includes the
      // candidate list.
      if (! mRsltSpecMgr.mIsDocumentLangFeatReq)
         return;

      try {
         // The lookup is repeated for each document. A missing entry here raises a processing
         // exception instead of an initialisation one.
         CapMatrix.Entry entry = ((LangIDAnalyzerContext) mContext).getLangIDDictEntry(mConfigMgr.mLangIDDict);
         if (entry == null) {
            throw new jFrostAEProcessException("com.ibm.langware.annotator.messages",
                  "LangIDAnalyzer__Error_Finding_Frost_LangID_dicts__SEVERE", new Object[] {
                        mConfigMgr.mLangIDDict, mConfigMgr.getjFrostDataSpec() });
         }

         // The session is opened on a one-element array holding the freshly activated dictionary.
         // The finally block closes it even when detection or CAS updates fail.
         Dictionary [] dicts = new Dictionary[1];
         dicts[0] = entry.activate();
         mLangIdSession.open(dicts);

         // Identify the language.
         LanguageGuess[] languages = detectLanguages(documentTextString);

         // Guesses come best first, so only index 0 is used. For example, [x-STL, en] yields
         // "x-unspecified", and an empty array yields it too.
         String newLang = (languages.length == 0) ? UNSPECIFIED_LANGUAGE
                                                  : adjustLanguageNames(languages[0].getLanguage());
         if (mContext.isTraceEnabled()) {
            // Each guess is logged as name(confidence), for example "fr(0.93),", only when tracing
            // is on.
            for (int i = 0; i < languages.length; ++i) {
               mContext.log(Level.FINER, languages[i].getLanguage() + "("
                     + languages[i].getConfidence() + "),");
            }

            mContext.logMsg(Level.FINER, CLASS_NAME, "process",
                  "LangIDAnalyzer__Setting_Language_To__FINER", newLang);

            // For an unrecognised language, at most the first 80 characters of the text are
            // logged.
            if (newLang.compareToIgnoreCase(UNSPECIFIED_LANGUAGE) == 0) {
               mContext.logMsg(Level.FINER,
                     CLASS_NAME, "process", "LangIDAnalyzer__Unknown_Language_Encountered__FINER",
                     (documentTextString.length() > 80) ? documentTextString.substring(0, 80)
                                                        : documentTextString);
            }
         }

         // The document language is always set before the optional candidate list is built.
         aCas.setDocumentLanguage(newLang);
         if (mRsltSpecMgr.mIsLanguageCandidatesFeatReq)
            createLanguageConfidenceList(aCas, languages);
      }
      catch (DLTException ex) {
         // A DLTException is logged at WARNING, then rethrown as a jFrostAEProcessException with
         // the original as cause.
         mContext.logErrorMsg(Level.WARNING, CLASS_NAME, "process",
               "LANGWARE_LANGID_EXCEPTION_ENCOUNTERED__SEVERE", ex);
         throw new jFrostAEProcessException("com.ibm.langware.annotator.messages",
               "LANGWARE_LANGID_EXCEPTION_ENCOUNTERED__SEVERE", new Object[] {}, ex);
      }
      finally {
         // Runs on success and on failure, so each process call leaves the session closed for the
         // next document.
         mLangIdSession.close();
      }
   }

   /**
    * Detects the languages of the given text, examining at most the
    * configured number of characters.
    * @param text  The document text.
    * @return      The language guesses, the best guess first.
    */
   private LanguageGuess[] detectLanguages(String text)
      throws AnalysisEngineProcessException {
      // Example: a 5000-character text with a limit of 1000 examines 1000 characters. A limit of 0
      // or 6000 examines all 5000.
      int charsToExamine = text.length();
      if (mConfigMgr.mMaxCharsToExamine > 0 && mConfigMgr.mMaxCharsToExamine < charsToExamine) {
         charsToExamine = mConfigMgr.mMaxCharsToExamine;
         if (mContext.isTraceEnabled())
            mContext.logMsg(Level.FINER, CLASS_NAME, "detectLanguages",
                  "LangIDAnalyzer__Chars_To_Examine__FINER", new Integer(charsToExamine));
      }

      // The iterator covers indices 0 to charsToExamine, starting at 0, so the prefix is read
      // without building a substring.
      StringCharacterIterator charIter = new StringCharacterIterator(text, 0, charsToExamine, 0);
      try {
         return mLangIdSession.identifyLanguage(charIter);
      }
      catch (DLTException ex) {
         throw new jFrostAEProcessException(
               "com.ibm.langware.annotator.messages",
               "LANGWARE_LANGID_EXCEPTION_ENCOUNTERED__SEVERE",
               new Object[] {},
               ex);
      }
      finally {
         // reset runs after each identification, whether it returned or threw, and before process
         // closes the session.
         mLangIdSession.reset();
      }
   }

   /**
    * Creates a list of language/confidence pair structures in the given CAS and attaches
    * it to the DocumentAnnotation structure associated with the document.
    * Only the language code and confidence are stored in this structure.
    */
   private void createLanguageConfidenceList(CAS aCas, LanguageGuess [] langGuessArray) {
      // The low-level CAS works with int feature-structure addresses and type and feature codes
      // from TypeSystemMgr.
      LowLevelCAS ll_cas = aCas.getLowLevelCAS();
   
      int documentAnnoFSAddr = ll_cas.ll_getFSRef(aCas.getDocumentAnnotation());
      // An empty list structure serves as the terminating tail, so with no guesses the attached
      // list is just this empty list.
      int langConfListAddr = ll_cas.ll_createFS(mTSMgr.mEFsListTypeCode);

      int numReturnedLanguages = langGuessArray.length;
      // The count is capped by the configured top-language limit only when that limit is positive
      // and smaller.
      if (mConfigMgr.mMaxNumTopLanguages > 0 && mConfigMgr.mMaxNumTopLanguages < numReturnedLanguages)
         numReturnedLanguages = mConfigMgr.mMaxNumTopLanguages;
      // Turns the count into the index of the last kept guess. Example: 5 guesses with a limit of
      // 3 gives 2, so the loop visits 2, 1, 0. With 0 guesses it gives -1, and the loop does not
      // run.
      --numReturnedLanguages;

      int langConfPairAddr = 0;
      int langConfListCurrentAddr = 0;
      // Walking backwards and prepending each node leaves guess 0 at the head, so the list keeps
      // the best-first order.
      for (int i = numReturnedLanguages; i >= 0; --i) {
         langConfPairAddr = ll_cas.ll_createFS(mTSMgr.mLanguageConfidencePairTypeCode);
   
         // Names go through the same mapping as the document language, so STL and CTL entries
         // appear as "x-unspecified".
         ll_cas.ll_setStringValue(langConfPairAddr, mTSMgr.mLanguageConfidencePairLanguageFeatCode, adjustLanguageNames(langGuessArray[i].getLanguage()));
         ll_cas.ll_setFloatValue(langConfPairAddr, mTSMgr.mLanguageConfidencePairConfidenceFeatCode, langGuessArray[i].getConfidence());
   
         langConfListCurrentAddr = ll_cas.ll_createFS(mTSMgr.mNeFsListTypeCode);
         ll_cas.ll_setRefValue(langConfListCurrentAddr, mTSMgr.mHeadFeatCode, langConfPairAddr); 
         ll_cas.ll_setRefValue(langConfListCurrentAddr, mTSMgr.mTailFeatCode, langConfListAddr);
         langConfListAddr = langConfListCurrentAddr;
      }
      // The head of the finished list is stored in the document annotation's language-candidates
      // feature.
      ll_cas.ll_setRefValue(documentAnnoFSAddr, mTSMgr.mDocLanguageCandidatesFeatCode, langConfListAddr);
   }

   /**
    * Maps the Frost language names STL and CTL (with or without the "x-" prefix)
    * to the unspecified language; other names are returned unchanged.
    * @param frostLanguageName Frost internal language name.
    * @return The adjusted language name.
    */
   private static String adjustLanguageNames(String frostLanguageName) {
      // Comparisons ignore case, so "stl" and "X-Ctl" are mapped as well.
      if (frostLanguageName.compareToIgnoreCase("STL") == 0)
         return UNSPECIFIED_LANGUAGE;

      if (frostLanguageName.compareToIgnoreCase("x-STL") == 0)
         return UNSPECIFIED_LANGUAGE;

      if (frostLanguageName.compareToIgnoreCase("CTL") == 0)
         return UNSPECIFIED_LANGUAGE;

      if (frostLanguageName.compareToIgnoreCase("x-CTL") == 0)
         return UNSPECIFIED_LANGUAGE;

      return frostLanguageName;
   }

   /* (non-Javadoc)
    * @see com.ibm.dltj.uima_annotator.implBase.Analyzer_ImplBase#getNewAnalyzerContextInstance(org.apache.uima.UimaContext)
    */
   protected AnalyzerContext getNewAnalyzerContextInstance (UimaContext uimaContext) throws ResourceInitializationException {
      // The returned context creates ConfigurationMgr, TypeSystemMgr and ResultSpecMgr, which the
      // field casts in this class depend on.
      return new LangIDAnalyzerContext(uimaContext);
   }
}
