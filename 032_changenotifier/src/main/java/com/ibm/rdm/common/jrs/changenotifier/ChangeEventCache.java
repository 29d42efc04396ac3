/*
 * Caches change-event entries by string key, using each entry as both its cache record and its
 * value. isExpired always returns false, so no record counts as expired by age.
 */
package com.ibm.rdm.common.jrs.changenotifier;

import com.ibm.rdm.repository.client.AbstractCache;

public class ChangeEventCache extends AbstractCache<String, ChangeEventEntry, ChangeEventEntry> {
	
	protected ChangeEventCache (int maxSize) {
		super(maxSize);
	}
	
	@Override 
	protected ChangeEventEntry createEntry(ChangeEventEntry value) {
		return value;
	}
	
	@Override
	protected ChangeEventEntry getValue(ChangeEventEntry cacheEntry) {
		return cacheEntry;
	}
	
	@Override
	protected boolean isExpired(ChangeEventEntry cacheEntry) {
		return false;
	}
	


}
