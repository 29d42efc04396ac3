/*
 * Bundles an analyzer's UIMA context with three managers (configuration, type system and result
 * specification) that subclasses create through factory methods, and sends all logging through the
 * context's logger. The constructor builds the managers, captures the logger and trace flag, and
 * then reads configuration values once. The type-system and result-spec managers only see a type
 * system after setTypeSystem is called. Every logMsg and logErrorMsg variant resolves its message
 * key against the same resource bundle and passes the class and method names through for the log
 * record.
 */
package com.ibm.dltj.uima_annotator.implBase;

import com.ibm.dltj.uima_annotator.AnalyzerContext;
import com.ibm.dltj.uima_annotator.ConfigurationManager;
import com.ibm.dltj.uima_annotator.ResultSpecManager;
import com.ibm.dltj.uima_annotator.TypeSystemManager;
import com.ibm.langware.annotator.Copyright;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.analysis_engine.ResultSpecification;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

/**
 * Basic base class implementation for the {@link AnalyzerContext} interface.
 * <p>
 * <b>Subclasses</b> should implement the methods:
 * <NL>
 * <LI>{@link #getNewConfigMgrInstance(UimaContext)}</LI>
 * <LI>{@link #getNewTypeSystemMgrInstance()}</LI>
 * <LI>{@link #getNewResultSpecMgrInstance()}</LI>
 * </NL> 
 *
 */
@Copyright("\n\n(C) Copyright IBM Corp. 2006, 2012.\n\n")
public abstract class AnalyzerContext_ImplBase implements AnalyzerContext
{
	private final UimaContext        mUimaContext;
	private final Logger             mLogger;
	/**
	 * Computed once at construction, so a later change to the logger's level is not reflected
	 * here.
	 */
	private final boolean            mTraceEnabled;
	private final ConfigurationManager  mConfigMgr;
	private final TypeSystemManager     mTSMgr;
	private final ResultSpecManager     mRsltSpecMgr;
	

	
	//
	// ============================================================
	//

	public AnalyzerContext_ImplBase(UimaContext uimaContext) throws ResourceInitializationException {
		this.mUimaContext = uimaContext;
		// These factories run inside the superclass constructor, so a subclass's own field
		// initializers and constructor body have not run yet when they are called. The
		// configuration manager receives the UIMA context; the other two managers take no
		// arguments.
		mConfigMgr = getNewConfigMgrInstance(uimaContext);
		mTSMgr = getNewTypeSystemMgrInstance();
		mRsltSpecMgr = getNewResultSpecMgrInstance();
		mLogger = uimaContext.getLogger();
		mTraceEnabled = mLogger.isLoggable(Level.FINEST);
		// Runs only after all three managers exist. A failure here aborts construction with
		// ResourceInitializationException.
		mConfigMgr.readConfigValues();
	}

	//
	// ============================================================
	//

	public final void setTypeSystem(TypeSystem ts) throws AnalysisEngineProcessException {
		// Both managers receive the type system before initTypeSystem runs, so initialization sees
		// the current type system. Calling this again with a new type system repeats all three
		// steps.
		mTSMgr.setTypeSystem(ts);
		mRsltSpecMgr.setTypeSystem(ts);
		mTSMgr.initTypeSystem();
	}

	//
	// ============================================================
	//

	public final void setResultSpec(ResultSpecification rsltSpec) {
		// Only hands the specification to the manager; any re-reading of it is left to the result
		// spec manager.
		mRsltSpecMgr.setResultSpecification(rsltSpec);
	}

	//
	// ============================================================
	//

	public final UimaContext getUimaContext() {
		return mUimaContext;
	}

	//
	// ============================================================
	//

	public final ConfigurationManager getConfigurationManager() {
		return mConfigMgr;
	}

	//
	// ============================================================
	//

	public final TypeSystemManager getTypeSystemManager() {
		return mTSMgr;
	}

	//
	// ============================================================
	//

	public final ResultSpecManager getResultSpecManager() {
		return mRsltSpecMgr;
	}
	
	//
	// ============================================================
	//

	public final boolean isTraceEnabled() {
		return mTraceEnabled;
	}

	//
	// ============================================================
	//

	@SuppressWarnings("deprecation")
	public final void log(final Level level, final String msg) {
		mLogger.log(level, msg);
	}

	//
	// ============================================================
	//

	@SuppressWarnings("deprecation")
	public final void logError(final Level level, final String msg, final Exception e) {
		// Unlike log, this passes the exception to the logger so its details are recorded with the
		// message.
		mLogger.log(level, msg, e);
	}

	//
	// ============================================================
	//

	public final void logErrorMsg(final Level level,
			final String msgSourceClassName,
			final String msgSourceMethodName,
			final String msgKey,
			final Exception e)
	{
		// logrb looks up msgKey in the "com.ibm.langware.annotator.messages" bundle rather than
		// logging the key text itself.
		mLogger.logrb(level, msgSourceClassName, msgSourceMethodName,
				"com.ibm.langware.annotator.messages",
				msgKey,
				e);
	}

	//
	// ============================================================
	//

	public final void logMsg(final Level level,
			final String msgSourceClassName,
			final String msgSourceMethodName,
			final String msgKey)
	{
		mLogger.logrb(level, msgSourceClassName, msgSourceMethodName,
				"com.ibm.langware.annotator.messages",
				msgKey);
	}

	//
	// ============================================================
	//

	public final void logMsg(final Level level,
			final String msgSourceClassName,
			final String msgSourceMethodName,
			final String msgKey,
			final Object arg1)
	{
		mLogger.logrb(level, msgSourceClassName, msgSourceMethodName,
				"com.ibm.langware.annotator.messages",
				msgKey,
				arg1);
	}

	//
	// ============================================================
	//

	public final void logMsg(final Level level,
			final String msgSourceClassName,
			final String msgSourceMethodName,
			final String msgKey,
			final Object arg1,
			final Object arg2)
	{
		// The two arguments are packed into an Object array to serve as the message's parameters,
		// so the bundle entry refers to them by position. For example, arg1 becomes parameter 0
		// and arg2 becomes parameter 1. The three-argument variant does the same with three
		// entries.
		mLogger.logrb(level, msgSourceClassName, msgSourceMethodName,
				"com.ibm.langware.annotator.messages",
				msgKey,
				new Object[] { arg1, arg2 });
	}

	//
	// ============================================================
	//

	public final void logMsg(final Level level,
			final String msgSourceClassName,
			final String msgSourceMethodName,
			final String msgKey,
			final Object arg1,
			final Object arg2,
			final Object arg3)
	{
		mLogger.logrb(level, msgSourceClassName, msgSourceMethodName,
				"com.ibm.langware.annotator.messages",
				msgKey,
				new Object[] { arg1, arg2, arg3 });
	}

	//
	// ============================================================
	//

	public final void logMsg(final Level level,
			final String msgSourceClassName,
			final String msgSourceMethodName,
			final String msgKey,
			final Object[] args)
	{
		// Passes the caller's array straight through, for messages needing any number of
		// parameters.
		mLogger.logrb(level, msgSourceClassName, msgSourceMethodName,
				"com.ibm.langware.annotator.messages",
				msgKey,
				args);
	}

	//
	// ============================================================
	//
	
	protected abstract ConfigurationManager getNewConfigMgrInstance(UimaContext uimaContext);
	protected abstract TypeSystemManager getNewTypeSystemMgrInstance();
	protected abstract ResultSpecManager getNewResultSpecMgrInstance();
}
