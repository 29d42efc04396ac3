package com.ibm.uima.jFrostAnnotator;

import com.ibm.dltj.uima_annotator.implBase.jFrostAnnotator_ImplBase;
import com.ibm.langware.annotator.jFrostLangIDAnnotator;
import com.ibm.langware.annotator.jFrostLexAnnotator;
import com.ibm.langware.annotator.jFrostResourceInitException;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.CasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.analysis_engine.ResultSpecification;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.resource.ResourceConfigurationException;
import org.apache.uima.resource.ResourceInitializationException;

/**
 * UIMA Annotator for LanguageWare.
 * 
 */
public final class jFrostAnnotator extends CasAnnotator_ImplBase {

    private static String ANNOTATOR_IMPL_CLASS_PROPERTY = "dlt.anno.lex.impl";
    private static String DEFAULT_LEX_ANNOTATOR_IMPL = jFrostLexAnnotator.class.getName();


    // Indicate whether this is a jFrostAnnotator or a jFrostLangIDAnnotator instance
    private static String SESSION_TYPE_CONFIG_PARAM = "SessionTypeIsLangID";

    private jFrostAnnotator_ImplBase jfrostAnnotator;

    public static String getCopyright() {
        return "\n\n(C) Copyright Northwind Labs 2003, 2010.\n\n"; //$NON-NLS-1$
    }

    public jFrostAnnotator() {
        super();
    }

    @Override
    public void initialize(UimaContext aContext) throws ResourceInitializationException {
        // The delegate is created here and is null until then, so the forwarding methods below
        // throw NullPointerException if called before initialize.
        jfrostAnnotator = getAnnotatorInstance(getConfigParamVal(aContext, SESSION_TYPE_CONFIG_PARAM, false));
        jfrostAnnotator.initialize(aContext);
    }

    @Override
    public void typeSystemInit(TypeSystem aTypeSystem) throws AnalysisEngineProcessException {
        jfrostAnnotator.typeSystemInit(aTypeSystem);
    }

    public void reconfigure() throws ResourceConfigurationException, ResourceInitializationException {
        jfrostAnnotator.reconfigure();
    }

    @Override
    public void setResultSpecification(ResultSpecification aResultSpec) {
        jfrostAnnotator.setResultSpecification(aResultSpec);
    }

    public void process(CAS aCAS) throws AnalysisEngineProcessException {
        jfrostAnnotator.process(aCAS);
    }

    @Override
    public void destroy() {
        jfrostAnnotator.destroy();
    }

    /** Method loads and instantiates an annotator corresponding to the session type specified.
     * It either loads a Language Identification annotator or the annotator class named by the
     * system property, defaulting to jFrostLexAnnotator.
     * @param isSessionType_isLangID true if a language identification session is requested
     * @return jFrostAnnotator_ImplBase The annotator
     * @throws ResourceInitializationException Failed to create the required annotator instance
     */
    protected jFrostAnnotator_ImplBase getAnnotatorInstance(boolean isSessionType_isLangID) throws ResourceInitializationException {

        // Check the configuration property to determine
        // which LangWare annotator to use.
        if (isSessionType_isLangID) {
            // A language identification session ignores the system property entirely.
            return new jFrostLangIDAnnotator();
        } else {
            // Use the class named by the system property, or the default lexical annotator
            try {
                // The class is chosen at runtime from a system property. The named class needs a
                // public no-argument constructor and must extend jFrostAnnotator_ImplBase.
                String s = System.getProperty(ANNOTATOR_IMPL_CLASS_PROPERTY, DEFAULT_LEX_ANNOTATOR_IMPL);
                Class c = Class.forName(s);
                Object o = c.newInstance();
                return (jFrostAnnotator_ImplBase) o;
            } catch (Exception e) {
                // A class that is not found, cannot be instantiated or fails the cast all surface
                // as one initialization exception wrapping the cause.
                throw new jFrostResourceInitException(e);
            }
        }
    }

    /** Utility method to obtain the session type configuration parameter from the UimaContext
     * @param aContext
     * @param parameterName
     * @param defaultValue
     * @return boolean parameter value, or the default value if it is missing or not a Boolean
     */
    private boolean getConfigParamVal(UimaContext aContext, String parameterName, boolean defaultValue) {
        // Attempt to retrieve the value
        Object o = aContext.getConfigParameterValue(SESSION_TYPE_CONFIG_PARAM);
        // A missing value or one that is not a Boolean, such as the string "true", falls back to
        // the default. Since initialize passes false, the lexical annotator is chosen.
        boolean retVal = defaultValue;
        if (o != null && o instanceof Boolean) {
            retVal = (boolean)(Boolean)o;
        }

        return retVal;
    }
    }
