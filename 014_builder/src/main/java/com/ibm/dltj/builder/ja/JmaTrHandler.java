package com.ibm.dltj.builder.ja;

import java.util.Map;
import java.util.Set;

/**
 * Always reads the JMA files, whatever the jma property says. JaTrHandler reuses these names when
 * that property is "1".
 */
public final class JmaTrHandler extends AbstaractTrHandler {

	private static final JmaTrHandler instance = new JmaTrHandler();
	/**
	 * Package-visible so JaTrHandler can share these names.
	 */
	static final String JMA_TR_FILE = "jmatr.dat";
	static final String JMA_TRLE_FILE = "jmatrle.dat";

	public static final JmaTrHandler getInstance() {
		return instance;
	}

	/**
	 * Read the input data and construct the index based on it.
	 * @return first number to (key triple to set of value triples)
	 */
	protected Map<Integer, Map<Ternary, Set<Ternary>>> prepareTrData() {
		return createIndex(JMA_TR_FILE);
	}

	protected Map<Integer, Map<Ternary, Set<Ternary>>> prepareTrleData() {
		return createIndex(JMA_TRLE_FILE);
	}

}
