// Stand-in for the web-page editor's spell-check exception (outside product): a failure with its status.
package com.ibm.etools.webedit.editor.internal.spellcheck;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class SpellCheckException extends Exception {

	private static final long serialVersionUID = 1L;

	private final IStatus status;

	public SpellCheckException(IStatus status) {
		super(status.getMessage(), status.getException());
		this.status = status;
	}

	public SpellCheckException(String message) {
		this(new Status(IStatus.ERROR, "com.ibm.etools.webedit.editor", message));
	}

	public IStatus getStatus() {
		return status;
	}
}
