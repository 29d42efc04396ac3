package com.ibm.dltj.tagger.interpreter;

import com.ibm.dltj.Messages;
import com.ibm.dltj.tagger.feature.ArabicTag;
import com.ibm.dltj.tagger.feature.PennTag;
import com.ibm.dltj.tagger.feature.SimplifiedTag;

/**
 * A factory to construct implementations of {@link TokenInterpreter}.
 */
public class TokenInterpreterFactory {

    /**
     * Creates a new <tt>TokenInterpreterFactory</tt>. 
     */
    protected TokenInterpreterFactory () {
        // do nothing.
    }

    /**
     * Gets a new instance of <tt>TokenInterpreterFactory</tt>.
     * 
     * @return an instance of a TokenInterpreterFactory.
     */
    public static TokenInterpreterFactory newInstance() {
        // Each call returns a new factory; the factory holds no state.
        return new TokenInterpreterFactory();
    }

    
    /**
     * A factory method for creating the token interpreter.
     * 
     * @param type a token interpreter type
     * @return an implementation of <tt>TokenInterpreter</tt>.
     */
    @SuppressWarnings("deprecation")
    @Deprecated
    public <T> TokenInterpreter<T> createInterpreter(final TokenInterpreterType type) {
        // Each call builds a new interpreter. The cast is unchecked, so T must match the tag type
        // of the chosen class; for ZH and JA that is String.
        switch (type) {
            case AR:
                return (TokenInterpreter<T>) new TokenInterpreterAr();

            case DE:
            case DA:
            case IT:
            case PT:
            case NL:
                return (TokenInterpreter<T>) new TokenInterpreterSimplified();

            case EN:
                return (TokenInterpreter<T>) new TokenInterpreterPenn();

            case ES:
                return (TokenInterpreter<T>) new TokenInterpreterEs();

            case FR:
                return (TokenInterpreter<T>) new TokenInterpreterFr();

            case ZH:
            case JA:
                return (TokenInterpreter<T>) new TokenInterpreterCJ();
            
            default:
                // Reached only by a constant that has no case above.
                throw new UnsupportedOperationException(Messages.format("error.tagger.factory.unsupported", type));
        }

    }

    
    /**
     * A factory method for creating the token interpreter.
     * 
     * @param id the ISO language code ID of the language interpreter service
     * @param tags a tag type
     * @return an implementation of <tt>TokenInterpreter</tt>.
     */
    public <T> TokenInterpreter<T> createInterpreter(final String id, final Class<?> tags) {
        // Checks run in order and the first match wins. A language-specific class needs both the
        // id and its tag class, so "es" with PennTag skips this chain.
        if ("ar".equals(id) && ArabicTag.class.equals(tags)) {
            return (TokenInterpreter<T>) new TokenInterpreterAr();
        }
        if ("en".equals(id) && PennTag.class.equals(tags)) {
            return (TokenInterpreter<T>) new TokenInterpreterPenn();
        }
        if ("es".equals(id) && SimplifiedTag.class.equals(tags)){
            return (TokenInterpreter<T>) new TokenInterpreterEs();
        }
        if ("fr".equals(id) && SimplifiedTag.class.equals(tags)) {
            return (TokenInterpreter<T>) new TokenInterpreterFr();
        }
        // For ja and zh, tags is ignored; the CJ interpreter always yields String tags.
        if ("ja".equals(id) || "zh".equals(id)) {
            return (TokenInterpreter<T>) new TokenInterpreterCJ();
        }
        // Any id not matched above, null included, gets the generic interpreter when SimplifiedTag
        // is asked for, e.g. "ar" with SimplifiedTag.
        if (SimplifiedTag.class.equals(tags)) {
            return (TokenInterpreter<T>) new TokenInterpreterSimplified();
        }
        
        // Reached by any other pair, e.g. "es" with PennTag.
        throw new UnsupportedOperationException(Messages.format("error.tagger.factory.unsupported", id));
        
    }
}
