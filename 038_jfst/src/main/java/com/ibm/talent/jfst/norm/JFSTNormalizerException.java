package com.ibm.talent.jfst.norm;

/**
 * Exception class for feature normalization exceptions (for jFST).
 * 
 */
public class JFSTNormalizerException extends Exception
{
	private static final long serialVersionUID = 1L;

	static String getCopyright() {
		return "\n\n(C) Copyright Northwind Labs 2006, 2013.\n\n";
	}
	
	public JFSTNormalizerException() {
		super();
	}
	

	
	public JFSTNormalizerException( String msg )  {
		super( msg );
	}
	
	
	/**
	 * Keeps both the caller's message and the underlying cause.
	 */
	public JFSTNormalizerException( String message, Throwable cause)
	{
		super(message,cause);
	}
	
	/**
	 * Constructor that simply passes the chain of 
	 * exceptions along until it gets to the original
	 * (cause) error.
	 * 
	 * @param cause		error that triggered this one
	 */
	public JFSTNormalizerException(Throwable cause)
	{
		// Throwable sets the detail message to cause.toString(), or null when cause is null.
		super(cause);
	}


}
