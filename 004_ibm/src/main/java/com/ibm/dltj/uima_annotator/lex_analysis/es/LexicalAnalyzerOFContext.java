/*
 * Supplies the OF-specific language dictionaries, configuration manager, result-spec manager and
 * type-system manager by overriding the factory methods of LexicalAnalyzerContext. The constructor
 * only delegates to the superclass.
 */
package com.ibm.dltj.uima_annotator.lex_analysis.es;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.uima_annotator.AnalyzerContext;
import com.ibm.dltj.uima_annotator.ConfigurationManager;
import com.ibm.dltj.uima_annotator.ResultSpecManager;
import com.ibm.dltj.uima_annotator.TypeSystemManager;
import com.ibm.dltj.uima_annotator.lex_analysis.LanguageDictionaries;
import com.ibm.dltj.uima_annotator.lex_analysis.LexicalAnalyzerContext;
import com.ibm.langware.annotator.Copyright;

import org.apache.uima.UimaContext;
import org.apache.uima.resource.ResourceInitializationException;

/**
 * An extended version of LexicalAnalyzerContext that creates the specific
 * implementations of context classes (LanguageDictionariesOF, ConfigurationMgrOF,
 * ResultSpecMgrOF, etc.).
 */
@Copyright("\n\n(C) Copyright Example Software 2006, 2012.\n\n")
public class LexicalAnalyzerOFContext extends LexicalAnalyzerContext 
{

    public LexicalAnalyzerOFContext(final UimaContext context) throws ResourceInitializationException 
    {
        super(context);
    }
    
    // --------------- Member Access ---------------

    @Override
    protected LanguageDictionaries getNewLanguageDictionariesInstance(final AnalyzerContext aContext) 
    throws DLTException {
        // Create the specific instance
        return new LanguageDictionariesOF(aContext);
    }

    /**
     * LexicalAnalyzerOF and ResultHandlerOF cast the context's configuration manager to
     * ConfigurationMgrOF, so this must keep returning that type or those casts fail.
     */
    @Override
    protected ConfigurationManager getNewConfigMgrInstance(final UimaContext context) {
        return new ConfigurationMgrOF(context);
    }

    /**
     * The result-spec manager is cast to ResultSpecMgrOF by LexicalAnalyzerOF and ResultHandlerOF,
     * which read its annotation-request flags.
     */
    @Override
    protected ResultSpecManager getNewResultSpecMgrInstance() 
    {
        return new ResultSpecMgrOF();
    }

    @Override
    protected TypeSystemManager getNewTypeSystemMgrInstance() 
    {
        return new TypeSystemMgrOF();
    }
}
