/*
 * Creates a parser for a dictionary format by looking up the format's implementation class name in
 * a fixed table and instantiating that class through reflection. Each call returns a new instance
 * with the requested encoding already set.
 */
package com.ibm.langware.custom.dictionary.parser;

import com.ibm.langware.custom.dictionary.parser.exception.ParserNotFoundException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ParserFactory {

    private static final Map<DictionaryResourceType, String> PARSER_LIST;

    static {
        Map<DictionaryResourceType, String> map = new HashMap<DictionaryResourceType, String>() {

            private static final long serialVersionUID = 1L;

            {
                // CSV is the only registered format; the named class needs a public no-argument
                // constructor and must implement Parser, or instantiation or the cast fails.
                put(DictionaryResourceType.CSV, "com.ibm.langware.custom.dictionary.parser.impl.CSVParserImpl");
            }
        };
        // Wrapped as unmodifiable so the table cannot be altered after class initialization.
        PARSER_LIST = Collections.unmodifiableMap(map);
    }

    @SuppressWarnings("unchecked")
    public static Parser getParser(DictionaryResourceType dictionaryType, String encoding) throws ParserNotFoundException, ClassNotFoundException, IllegalAccessException, InstantiationException {

        Parser resultInstance = null;
        // A null type or one without an entry yields null here and leads to
        // ParserNotFoundException.
        String parserClassName = PARSER_LIST.get(dictionaryType);

        if (parserClassName != null) {
            Class parserClass = Class.forName(parserClassName);
            resultInstance = (Parser) parserClass.newInstance();
            resultInstance.setEncoding(encoding);
            return resultInstance;
        } else {
            ParserNotFoundException ex = new ParserNotFoundException("Parser was not found for dictionary type: " + dictionaryType);
            throw ex;
        }

    }
}
