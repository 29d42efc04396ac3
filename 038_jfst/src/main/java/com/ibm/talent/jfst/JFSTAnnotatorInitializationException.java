package com.ibm.talent.jfst;

import org.apache.uima.analysis_engine.annotator.AnnotatorInitializationException;

/**
 * 
 * <p/> Thrown by {@link JFST} during initialization.
 * 
 */
public class JFSTAnnotatorInitializationException extends
        AnnotatorInitializationException {

	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = 6582798216117977878L;

	/**
	 * Copyright notice.
	 * @return The copyright.
	 */
	static String getCopyright() {
		return "\n\n" + "(C) Copyright IBM Corp. 2006, 2013.\n\n";
	}
	
    /**
     * Message bundle name.
     */
    protected static final String MSG_BUNDLE_NAME = "com.ibm.talent.jfst.Fst_Annotator_Messages";

    /**
     * Exception constructor.
     */
    public JFSTAnnotatorInitializationException() {
        // Carries neither a message key nor a cause.
        super();
    }

    /**
     * Exception constructor.
     * @param messageKey The message key.
     * @param arguments The arguments.
     * @param thrown The thrown event.
     */
    public JFSTAnnotatorInitializationException(
            String messageKey, Object[] arguments, Throwable thrown) {
        // Looks the message key up in this package's own bundle, MSG_BUNDLE_NAME, and keeps the
        // cause.
        this(MSG_BUNDLE_NAME, messageKey, arguments, thrown);
    }

    /**
     * Exception constructor.
     * @param messageKey The message key.
     * @param arguments The arguments.
     */
    public JFSTAnnotatorInitializationException(
            String messageKey, Object... arguments) {
        // A call passing a String, a String and an Object[] binds to the bundle-name constructor
        // instead, because Java prefers overloads that need no varargs.
        this(MSG_BUNDLE_NAME, messageKey, arguments);
    }

    /**
     * Exception constructor.
     * @param messageBundleName The message bundle name.
     * @param messageKey The message key.
     * @param arguments The arguments.
     * @param thrown The thrown event.
     */
    public JFSTAnnotatorInitializationException(String messageBundleName,
            String messageKey, Object[] arguments, Throwable thrown) {
        super(messageBundleName, messageKey, arguments, thrown);
    }

    /**
     * Exception constructor.
     * @param messageBundleName The message bundle name.
     * @param messageKey The message key.
     * @param arguments The arguments.
     */
    public JFSTAnnotatorInitializationException(String messageBundleName,
            String messageKey, Object[] arguments) {
        super(messageBundleName, messageKey, arguments);
    }

    /**
     * Exception constructor.
     * @param thrown The thrown event.
     */
    public JFSTAnnotatorInitializationException(Throwable thrown) {
        // Wraps the cause only; no message key is set.
        super(thrown);
    }
}
