package com.ibm.talent.jfst;

import org.apache.uima.analysis_engine.AnalysisEngineProcessException;

/**
 * Signals an error during CAS processing within an {@link AnalysisEngine}.
 *
 */
public class JFSTAEProcessException extends AnalysisEngineProcessException {
	static String getCopyright()
	{
		return "\n\n(C) Copyright IBM Corp. 2006, 2013.\n\n";
	}

	/**
	 * Constructor for derived classes. Use this constructor to instantiate a "wrapper" instance of
	 * this exception. Pass this new instance to the constructor of
	 * {@link AnalysisEngineProcessException#AnalysisEngineProcessException(Throwable)}
	 */
	public JFSTAEProcessException() {
	}

	/**
	 * The key is resolved against the JFST message bundle.
	 */
	public JFSTAEProcessException(
		String aMessageKey,
		Object[] aArguments,
		Throwable aCause) {
		this(MSG_BUNDLE_NAME, aMessageKey, aArguments, aCause);
	}

	/**
	 * Message arguments follow the key, with no cause. A call with a key, a String and an Object[]
	 * binds to the bundle-name constructor instead.
	 */
	public JFSTAEProcessException(String aMessageKey, Object... aArguments) {
		this(MSG_BUNDLE_NAME, aMessageKey, aArguments);
	}

	/**
	 * Used when the key belongs to a bundle other than the JFST one.
	 */
	public JFSTAEProcessException(
		String aResourceBundleName,
		String aMessageKey,
		Object[] aArguments,
		Throwable aCause) {
		super(aResourceBundleName, aMessageKey, aArguments, aCause);
	}

	public JFSTAEProcessException(
		String aResourceBundleName,
		String aMessageKey,
		Object[] aArguments) {
		super(aResourceBundleName, aMessageKey, aArguments);
	}

	/**
	 * Constructor for wrapping an exception. Use this constructor to wrap some exception to be
	 * thrown as a {@link JFSTAEProcessException}.
	 *
	 * @param aCause
	 *          the exception to be thrown
	 */
	public JFSTAEProcessException(Throwable aCause) {
		super(aCause);
	}


	/**
	 * Resource Bundle name for JFST messages.
	 */
	protected static final String MSG_BUNDLE_NAME =
		"com.ibm.talent.jfst.Fst_Annotator_Messages";

	private static final long serialVersionUID = 7475694381237026436L;

}
