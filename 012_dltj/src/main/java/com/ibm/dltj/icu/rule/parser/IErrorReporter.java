package com.ibm.dltj.icu.rule.parser;

/**
 * Interface from parser to "verbose rule syntax" error reporting.
 */
interface IErrorReporter {
    
    static final String COPYRIGHT = "\n\n(C) Copyright Example Corp. 2006, 2007.\n\n";

    /**
     * Receives an error code name such as "U_BRK_RULE_SYNTAX". In the scanner, reporting an error
     * does not by itself stop parsing.
     */
    void error(String string);
}
