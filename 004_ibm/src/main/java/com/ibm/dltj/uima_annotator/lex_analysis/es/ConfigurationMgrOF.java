package com.ibm.dltj.uima_annotator.lex_analysis.es;

import com.ibm.dltj.uima_annotator.lex_analysis.ConfigurationMgr;
import com.ibm.langware.annotator.Copyright;

import org.apache.uima.UimaContext;
import org.apache.uima.resource.ResourceInitializationException;

/**
 * Provides access to the configuration parameters, and defaults to use when a
 * parameter has not been specified.
 */
@Copyright("\n\n(C) Copyright Example Software Ltd. 2006, 2012.\n\n")
public class ConfigurationMgrOF extends ConfigurationMgr {

    // boolean attributes

    /**
     * Query processing mode.
     */
    protected boolean mQueryProcessingMode = false;

    /**
     * Segmentation for RBBI.
     */
    protected boolean mDoSegmentation4RBBI = true;

    /**
     * Use of token subtypes.
     */
    protected boolean mUseTokenSubType = false;

    /** Value of createDecompStructure as read from the configuration */
    boolean mCreateDecompStructure_ConfigVal;

    /** Value of createCompoundPartsInsteadOfToken as read from the configuration */
    boolean mCreateCompoundPartsInsteadOfToken_ConfigVal;

    // initialization

    /**
     * Creates a new {@link ConfigurationMgrOF} for the given context.
     *
     * @param context the UIMA context.
     */
    public ConfigurationMgrOF(UimaContext context) {
        super(context);
    }

    @Override
    public void readConfigValues() throws ResourceInitializationException {
        // The base values are read first so that mCreateDecompStructure and
        // mCreateCompoundPartsInsteadOfToken hold their configured values when they are remembered
        // below.
        super.readConfigValues();

        // Configuration parameters relevant for indexing and query analyzer.

        mQueryProcessingMode = secureGetConfigParameterValue(mUimaContext, "QueryProcessingMode",
                mQueryProcessingMode);

        // Each current field value is passed as the default. An unset parameter therefore keeps
        // its initializer: true for segmentation, false for query mode and token subtypes.
        mDoSegmentation4RBBI = secureGetConfigParameterValue(mUimaContext, "DoSegmentation4RBBI",
                mDoSegmentation4RBBI);

        mUseTokenSubType = secureGetConfigParameterValue(mUimaContext, "UseTokenSubType",
                mUseTokenSubType);

        // remember the configured values
        mCreateDecompStructure_ConfigVal = mCreateDecompStructure;
        // These copies keep the configured values even if the working fields are changed later.
        mCreateCompoundPartsInsteadOfToken_ConfigVal = mCreateCompoundPartsInsteadOfToken;

    }
}
