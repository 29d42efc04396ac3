/*
 * Holds one public constant string, named as a logger prefix.
 */
package com.ibm.watson.langware.util;

public class LWLogger {

	public static final String Prefix = "AlgorithmLogger";

}
