package com.ibm.rdm.common.jrs.changenotifier;

import java.util.ArrayList;

public interface IChangeNotificationHandler {
	/**
	 * Allow implementors a chance to do something after change events are received 
	 * @param entries
	 */
	public void handleChangeEvents(ArrayList<ChangeEventEntry> entries); 
	
	/**
	 * Returning true skips handleChangeEvents for this batch on this handler.
	 */
	public boolean shouldFilter(ArrayList<ChangeEventEntry> entries);
}
