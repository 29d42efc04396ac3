package com.ibm.dltj.tagger.interpreter;

import com.ibm.dltj.Messages;
import com.ibm.dltj.tagger.feature.ArabicTag;
import com.ibm.dltj.tagger.feature.PennTag;
import com.ibm.dltj.tagger.feature.SimplifiedTag;

/**
 * A token interpreter factory.
 * 
 * @see TokenInterpreter
 */
public class TokenInterpreterFactory {

	/**
	 * Construct a new {@link TokenInterpreterFactory}.
	 */
	protected TokenInterpreterFactory() {
        // this space intentionally left blank.
	}

	/**
     * Returns a new {@link TokenInterpreterFactory}.
     * 
     * @return a new {@link TokenInterpreterFactory}.
     */
	public static TokenInterpreterFactory newInstance() {
		// Each call returns a new factory; the constructor is protected, so this is the public way
		// to obtain one.
		return new TokenInterpreterFactory();
	}

	/**
	 * Create the token interpreter for the given interpreter type.
	 */
	@SuppressWarnings("unchecked")
	@Deprecated
	public <T> TokenInterpreter<T> createInterpreter(TokenInterpreterType type) {
		// A null type throws NullPointerException at the switch; a type with no case throws
		// UnsupportedOperationException.
		switch (type) {
		case DA:
			// All of the "Simplified" taggers are essentially the same.
			return (TokenInterpreter<T>) new TokenInterpreterSimplified();
		case NL:
			// All of the "Simplified" taggers are essentially the same.
			return (TokenInterpreter<T>) new TokenInterpreterSimplified();
		case FR:
			// French has its own interpreter.
			return (TokenInterpreter<T>) new TokenInterpreterFr();
		case DE:
			// All of the "Simplified" taggers are essentially the same.
			return (TokenInterpreter<T>) new TokenInterpreterSimplified();
		case IT:
			// All of the "Simplified" taggers are essentially the same.
			return (TokenInterpreter<T>) new TokenInterpreterSimplified();
		case PT:
			// All of the "Simplified" taggers are essentially the same.
			return (TokenInterpreter<T>) new TokenInterpreterSimplified();
		case EN:
			// English has its own interpreter.
			return (TokenInterpreter<T>) new TokenInterpreterPenn();
		case ES:
            // Spanish has its own interpreter.
            return (TokenInterpreter<T>) new TokenInterpreterEs();
		case AR:
			// Arabic has its own interpreter.
			return (TokenInterpreter<T>) new TokenInterpreterAr();
		case ZH:
			// CJ is shared by Chinese and Japanese
			return (TokenInterpreter<T>) new TokenInterpreterCJ();
		case JA:
			// CJ is shared by Chinese and Japanese
			return (TokenInterpreter<T>) new TokenInterpreterCJ();
		case KO:
			// Korean
			return (TokenInterpreter<T>) new TokenInterpreterKo();
        default:
            // The message carries the enum value that had no case.
            throw new UnsupportedOperationException(Messages.format("error.tagger.factory.unsupported", type)); 
		}
	}

	/**
	 * Create the token interpreter for the given language and tag class.
	 */
    @SuppressWarnings("unchecked")
    public <T> TokenInterpreter<T> createInterpreter(String language, Class<?> clazz) {
        // Order matters: the language-plus-tag-class pairs are tested first, so Spanish and French
        // with SimplifiedTag get their own interpreters before the generic SimplifiedTag branch.
        // "ja", "zh" and "ko" ignore the class. A null language matches no language branch.
        if ("ar".equals(language) && ArabicTag.class.equals(clazz)) {
            // Arabic has its own interpreter.
            return (TokenInterpreter<T>) new TokenInterpreterAr();
        } else if ("en".equals(language) && PennTag.class.equals(clazz)) {
            // English has its own interpreter.
            return (TokenInterpreter<T>) new TokenInterpreterPenn();
        } else if ("es".equals(language) && SimplifiedTag.class.equals(clazz)) {
            // Spanish has its own interpreter.
            return (TokenInterpreter<T>) new TokenInterpreterEs();
        } else if ("fr".equals(language) && SimplifiedTag.class.equals(clazz)) {
            // French has its own interpreter.
            return (TokenInterpreter<T>) new TokenInterpreterFr();
        } else if ("ja".equals(language) || "zh".equals(language)) {
            // CJ is shared by Chinese and Japanese
            return (TokenInterpreter<T>) new TokenInterpreterCJ();
        } else if ("ko".equals(language)) {
            // Korean
            return (TokenInterpreter<T>) new TokenInterpreterKo();
        } else if (SimplifiedTag.class.equals(clazz)) {
            // All of the "Simplified" taggers are essentially the same.
            return (TokenInterpreter<T>) new TokenInterpreterSimplified();
        } else {
            // Reached when no language matches and the class is not SimplifiedTag; the message
            // names only the language, not the class.
            throw new UnsupportedOperationException(Messages.format("error.tagger.factory.unsupported", language)); 
        }
    }
}
