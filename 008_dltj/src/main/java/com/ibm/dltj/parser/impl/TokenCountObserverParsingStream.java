package com.ibm.dltj.parser.impl;

import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.Messages;
import com.ibm.dltj.UniLexAnalyzer;
import com.ibm.dltj.parser.ParsingStream;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Count the number of tokens since the last breakpoint. 
 * 
 */
public abstract class TokenCountObserverParsingStream implements ParsingStream {

    /**
     * Logger for this class.
     */
    private static final Logger _logger = Logger.getLogger(TokenCountObserverParsingStream.class.getName());

    /**
     * The maximum number of tokens expected in a single sentence. If more than this number
     * of tokens are present in a single sentence, a WARNING message will be logged.
     */
    private final int threshold = 200;

    /** Counter */
    private int count = 0;

    /**
     * Increment the counter and check for "excessively long" sentences.
     * @param start Starting index for the token
     * @param end Ending index for the token.
     */
    private void increment(int start, int end) {
        count++;
        // Equality, not >=, so the warning is logged once per sentence, when the 200th token
        // arrives; count keeps growing after that until a reset.
        if (count == threshold && _logger.isLoggable(Level.WARNING)) {
            _logger.log(Level.WARNING, Messages.format(
                    "warning.longsentence", start, end, count)); //$NON-NLS-1$
        }
    }

    /**
     * {@inheritDoc}
     */
    public void createStd(int routeID, int start, int end, GlossCollection glossCollection) {
        increment(start, end);
    }

    /**
     * {@inheritDoc}
     */
    public void createUnknown(int routeID, int start, int end, int unusualFlags) {
        increment(start, end);
    }

    /**
     * {@inheritDoc}
     */
    public void createPunctuation(int routeID, int start, int end, int punctTypeFlags) {
        increment(start, end);
    }

    /**
     * {@inheritDoc}
     */
    public void createBreakpoint(int routeID, int index, int breakType) {
        // Only break type 2 ends a sentence for this count; other break types leave it unchanged.
        // Breakpoints are never counted as tokens.
        if (breakType == 2) {
            count = 0; // reset the counter
        }
    }

    /**
     * {@inheritDoc}
     */
    public void reset(UniLexAnalyzer uniLexAnalyzer) {
        count = 0; // reset the counter
    }

    /**
     * {@inheritDoc}
     */
    public void close() {
        count = 0; // reset the counter
    }

}
