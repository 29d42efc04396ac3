package com.ibm.smarts.core.lifecycle;

import com.ibm.smarts.core.util.RequestContext;

/** The steps a component runs when its life cycle manager starts or stops it. */
public interface IComponentLifecycle {

	void initialize(RequestContext rc);

	void shutDown(RequestContext rc);
}
