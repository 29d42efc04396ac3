package com.ibm.dltj.builder.ko;

import com.ibm.dltj.builder.ja.AbstaractTrHandler;
import com.ibm.dltj.builder.ja.Ternary;

import java.util.Map;
import java.util.Set;

/**
 * As a subclass in another package, its relative file names resolve in com/ibm/dltj/builder/ko.
 */
public final class KoTrHandler extends AbstaractTrHandler {

	/**
	 * Created once when the class loads, and both data files are read at that moment.
	 */
	private static final KoTrHandler instance =
		new KoTrHandler();

	private static final String KO_TR_FILE   = "kotr.dat";
	private static final String Ko_TRLE_FILE = "kotrle.dat";

	public static final KoTrHandler getInstance(){
		return instance;
	}
	
	/**
	 * Read the input data and construct the index based on it.
	 * @return first number to (key triple to set of value triples)
	 */
	protected Map<Integer, Map<Ternary, Set<Ternary>>> prepareTrData() {
		return createIndex(KO_TR_FILE);
	}

	protected Map<Integer, Map<Ternary, Set<Ternary>>> prepareTrleData() {
		return createIndex(Ko_TRLE_FILE);
	}
}
