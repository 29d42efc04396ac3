package com.ibm.smarts.core.util;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * State of one request (or of the system's start-up): named attributes, the locale the answer is
 * given in and timings gathered while it runs.
 */
public class RequestContext {

	public Locale productLocale = Locale.getDefault();

	/** Milliseconds spent per named step, in the order they ran. */
	public final Map<String, Long> requestMetrics = new LinkedHashMap<>();

	private final Map<String, Object> attributes = new ConcurrentHashMap<>();

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	@Override
	public String toString() {
		return "RequestContext{locale=" + productLocale + ", attributes=" + attributes.keySet() + "}";
	}
}
