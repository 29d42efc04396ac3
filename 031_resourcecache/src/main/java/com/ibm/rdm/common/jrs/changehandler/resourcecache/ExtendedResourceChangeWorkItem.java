/*
 * Holds the change events for one resource as a queued work item, with a count of failed attempts
 * that decides whether the job requeues it.
 */
package com.ibm.rdm.common.jrs.changehandler.resourcecache;

import com.ibm.rdm.common.jrs.changenotifier.ChangeEventEntry;

import java.util.ArrayList;
import java.util.List;

public class ExtendedResourceChangeWorkItem
{
	List<ChangeEventEntry> events = new ArrayList<ChangeEventEntry>();
	int retryCount = 0;
	private static final int retryMax = 3;
	public ExtendedResourceChangeWorkItem(List<ChangeEventEntry> events)
	{
		this.events.addAll(events);
	}
	
	public List<ChangeEventEntry> getEvents()
	{
		return events;
	}
	
	public void increseRetryCount(){
		this.retryCount++;
	}
	
	/**
	 * With a maximum of 3 and the job incrementing the count before asking, an item is requeued
	 * after its first and second failures and dropped after its third.
	 */
	public boolean shouldRetry()
	{
		if(retryCount < retryMax)
		{
			return true;
		}
		return false;
	}
}
