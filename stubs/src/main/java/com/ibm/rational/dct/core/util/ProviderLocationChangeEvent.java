/*
 * Stand-in for the defect-tracking framework's ProviderLocationChangeEvent (dct.core.util).
 */
package com.ibm.rational.dct.core.util;

import com.ibm.rational.dct.artifact.core.ProviderLocation;

import org.eclipse.ui.IWorkbenchWindow;

public class ProviderLocationChangeEvent {
	public static final int PRE_CHANGE = 0;
	public static final int POST_CHANGE = 1;

	private final int type_;
	private final ProviderLocation location_;
	private IWorkbenchWindow window_;

	public ProviderLocationChangeEvent(int type, ProviderLocation location) {
		type_ = type;
		location_ = location;
	}

	public int getType() {
		return type_;
	}

	public ProviderLocation getProviderLocation() {
		return location_;
	}

	public IWorkbenchWindow getWindow() {
		return window_;
	}

	public void setWindow(IWorkbenchWindow window) {
		window_ = window;
	}
}
