/*
 * Thrown by the parser factory when no parser class is registered for a dictionary type.
 */
package com.ibm.langware.custom.dictionary.parser.exception;

public class ParserNotFoundException extends Exception {

    private static final long serialVersionUID = -7388240499887718316L;

    public ParserNotFoundException(String string) {
        super(string);
    }
}
