package com.ibm.dltj.builder.ja;

import java.util.Map;
import java.util.Set;

/**
 * Handler class responsible for Tr/Trle relations     
 */
public final class JaTrHandler extends AbstaractTrHandler{

	/**
	 * Must stay declared before instance. Static initializers run in order and the constructor
	 * reads this flag; declared after instance, it would still be false.
	 */
	private static final boolean JMA_MODE =
		"1".equals(System.getProperty("com.ibm.dltj.builder.ja.jma"));
	private static final JaTrHandler instance = new JaTrHandler();
	private static final String JA_TR_FILE = "jatr.dat";
	private static final String JA_TRLE_FILE = "jatrle.dat";
	
	public static final JaTrHandler getInstance(){
		return instance;
	}
	
	/**
	 * Read the input data and construct the index based on it.
	 * @return first number to (key triple to set of value triples)
	 */
	protected Map<Integer, Map<Ternary, Set<Ternary>>> prepareTrData() {
		// When the jma property is "1", the JMA data files are loaded instead.
		return createIndex(JMA_MODE ? JmaTrHandler.JMA_TR_FILE : JA_TR_FILE);
	}

	protected Map<Integer, Map<Ternary, Set<Ternary>>> prepareTrleData() {
		return createIndex(JMA_MODE ? JmaTrHandler.JMA_TRLE_FILE : JA_TRLE_FILE);
	}
}
