package com.ibm.dltj.builder;

import org.xml.sax.SAXException;

/**
 * Exception used to stop the build when either Ant or a bad option causes a build to halt.
 */
public class BuildStopException extends SAXException {
	
	/**
	 * @SeeAlso java.io.Serializable
	 */
	private static final long serialVersionUID = 1L;

}
