package com.ibm.langware.custom.dictionary.parser.impl;

import com.ibm.langware.custom.dictionary.Dictionary;
import com.ibm.langware.custom.dictionary.parser.Parser;
import com.ibm.langware.custom.dictionary.parser.exception.ParserException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * CSV parser implementation for Custom dictionary.
 * CSV parser split the csv by comma(,) and then treat all the elements in a row as a lemma entry. 
 * The first element is L form, the rest elements are word forms of a same lemma.
 */
public class CSVParserImpl implements Parser {
	private static final String SPLIT = ",";
	private String encoding = "UTF-8";
	
	@Override
	public Dictionary parse(InputStream documentInputStream) throws ParserException {
		Dictionary result = new Dictionary();
		try {
			// The encoding is read here, so setEncoding must come before parse; an unknown name
			// throws an IOException, wrapped below.
			BufferedReader in = new BufferedReader(new InputStreamReader(documentInputStream, encoding));
			String line = null;
			while ((line = in.readLine()) != null) {
				
				// split keeps spaces and drops trailing empty fields: "a,b,," gives [a, b], an
				// empty line gives [""], and only a line of commas gives length 0.
				String[] lemma = line.split(SPLIT);
				if (lemma.length > 0 && !line.isEmpty()) {
					//ensure the ordered set.
					Set<String> rowValues = new LinkedHashSet<String>(Arrays.asList(lemma));
					// The set keeps the L form first and drops repeated forms.
					result.updateRecord(lemma[0], rowValues);
				}
			}
		} catch (IOException ex) {
			throw new ParserException(ex);
		}
		return result;
	}
	
	/**
	 * Set document encoding, default is UTF-8
	 * 
	 * @param e the character encoding name
	 */
	@Override
	public void setEncoding(String e){
		encoding = e;
	}
}
