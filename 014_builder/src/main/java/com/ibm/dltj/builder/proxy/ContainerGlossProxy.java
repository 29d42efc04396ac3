/*
 * Contract for proxies that process a whole gloss container and return a result object.
 */
package com.ibm.dltj.builder.proxy;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.builder.BuildStopException;

public interface ContainerGlossProxy {
	public Object processGlossContainer(ProxySupport pSupport, GlossesContainer glossContainer) throws BuildStopException, DLTException;
}
