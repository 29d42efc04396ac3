/*
 * Checked exception carrying a message and the cause of a failed change-event read.
 */
package com.ibm.rdm.common.jrs.changenotifier;

public class ChangeEventException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public ChangeEventException(String message, Throwable cause) {
		super(message, cause);
	}
}
