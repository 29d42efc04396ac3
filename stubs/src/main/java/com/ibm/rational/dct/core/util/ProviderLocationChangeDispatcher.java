/*
 * Stand-in for the defect-tracking framework's ProviderLocationChangeDispatcher (dct.core.util): tells
 * the registered views that a provider location changed (for example after a login).
 */
package com.ibm.rational.dct.core.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProviderLocationChangeDispatcher {
	private static final ProviderLocationChangeDispatcher instance = new ProviderLocationChangeDispatcher();
	private final List<Listener> listeners_ = new CopyOnWriteArrayList<>();

	public interface Listener {
		void providerLocationChanged(ProviderLocationChangeEvent event);
	}

	public static ProviderLocationChangeDispatcher getInstance() {
		return instance;
	}

	public void addListener(Listener listener) {
		listeners_.add(listener);
	}

	public void removeListener(Listener listener) {
		listeners_.remove(listener);
	}

	public void fireProviderLocationChangedEvent(ProviderLocationChangeEvent event) {
		for (Listener l : listeners_)
			l.providerLocationChanged(event);
	}
}
