/*
 * Contract for dictionary parsers: the factory sets the encoding first, then parse turns a stream
 * into a Dictionary.
 */
package com.ibm.langware.custom.dictionary.parser;

import com.ibm.langware.custom.dictionary.Dictionary;
import com.ibm.langware.custom.dictionary.parser.exception.ParserException;

import java.io.InputStream;

public interface Parser {

    public void setEncoding(String encoding);

    public Dictionary parse(InputStream is) throws ParserException;
}
