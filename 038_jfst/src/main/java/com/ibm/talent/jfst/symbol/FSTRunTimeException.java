/*
 * Signals failures while FST symbols run; every constructor passes its arguments unchanged to
 * AnnotatorProcessException, so messages come from a message key and arguments or from a wrapped
 * cause.
 */
package com.ibm.talent.jfst.symbol;

import org.apache.uima.analysis_engine.annotator.AnnotatorProcessException;

/**
 * Exception class for run time exceptions (for jFST).
 * 
 */
public class FSTRunTimeException extends AnnotatorProcessException
{
	private static final long serialVersionUID = 1L;

	static String getCopyright() {
		return "\n\n(C) Copyright Northwind Labs 2006, 2013.\n\n";
	}
	
	public FSTRunTimeException() {
		super();
	}
	
	public FSTRunTimeException(Throwable cause) {
		super(cause);	
	}

	/**
	 * The bundle names the resource bundle that holds the key, and args fill that message's
	 * placeholders.
	 */
	public FSTRunTimeException(String bundle, String key, Object[] args) {
		super(bundle,key,args);
	}

	public FSTRunTimeException(String bundle, String key, Object[] args, Throwable cause) {
		super(bundle,key,args,cause);
	}

	/**
	 * @param key
	 * @param args
	 */
	public FSTRunTimeException( String key, Object[] args) {
		super(key,args);
	}

	/**
	 * @param key
	 * @param args
	 * @param cause
	 */
	public FSTRunTimeException( String key, Object[] args, final Throwable cause) {
		super(key, args, cause);
	}


}
