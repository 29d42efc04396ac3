package com.ibm.smarts.useractions.actions;

/** What a user action was done on. */
public enum UserActionType {
	VISUALIZATION
}
