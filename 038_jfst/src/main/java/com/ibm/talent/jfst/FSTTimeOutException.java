/*
 * A checked exception that carries no state of its own beyond Exception's message and cause, and
 * offers the four usual constructor forms.
 */
package com.ibm.talent.jfst;

public class FSTTimeOutException extends Exception {
	static String getCopyright() 
	{
		return "\n\n(C) Copyright IBM Corp. 2006, 2013.\n\n"; 
    } 
	
	private static final long serialVersionUID = 1L;

	public FSTTimeOutException() {
		
	}
	public FSTTimeOutException(String message) {
		super(message);
	}
	
	public FSTTimeOutException(String message, Throwable throwable) {
		super(message, throwable);
	}
	
	public FSTTimeOutException(Throwable throwable) {
		super(throwable);
	}
}
