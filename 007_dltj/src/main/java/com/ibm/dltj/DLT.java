package com.ibm.dltj;

/**
 * This class represents the dltj lib. This class has a collection of static methods.
 * 
 */
public final class DLT {

	/**
	 * Current version. 8.5.2.0
	 */
	public static final int VERSION = 0x0805_0200;

	/**
	 * A build type tag
	 */
	private static final String BUILD_TYPE = "";

	/**
	 * the cap matrix
	 */
	private static CapMatrix cm = null;

	/**
	 * Guards cm and initialized; init, isInitialized and getLanguages all take this lock.
	 */
	static Object mutex = new Object();

	private DLT() {
	}

	/**
	 * Set only by init(String), after cm has been built, and never reset to false.
	 */
	private static volatile boolean initialized = false;

	public static boolean isInitialized() {
		synchronized (mutex) {
			return initialized;
		}
	}

	/**
	 * Initializes the dltj lib.
	 * 
	 * @return true if success, else false.
	 * @throws DLTException
	 * @deprecated
	 */
	@Deprecated
	public static final boolean init()
			throws DLTException {
		return init(System.getProperty("dlt.data.spec", "./*.dic"));
	}

	@Deprecated
	public static final boolean init(String spec)
			throws DLTException {
		synchronized (mutex) {
			// A later call replaces the current cap matrix. If the constructor throws, cm and
			// initialized keep their previous values.
			cm = new CapMatrix(spec);
			initialized = true;
			// Never returns false; a failure surfaces only as a DLTException.
			return true;
		}
	}

	/**
	 * Initializes the dltj lib.
	 * 
	 * @param dataSpec
	 *            - the data spec
	 * @param brkSpec
	 *            - the break spec
	 * @return true if success, else false.
	 * @throws DLTException
	 * @deprecated
	 */
	@Deprecated
	public static final boolean init(final String dataSpec, final String brkSpec)
			throws DLTException {
		// brkSpec is ignored.
		return init(dataSpec);
	}

	/**
	 * Initializes the dltj lib.
	 * 
	 * @param libName
	 *            - the full path of the dlt train native lib
	 * @param dataSpec
	 *            - the data spec
	 * @param brkSpec
	 *            - the break spec
	 * @return true if success, else false.
	 * @throws DLTException
	 * @deprecated
	 */
	@Deprecated
	public static final boolean init(final String libName, final String dataSpec, final String brkSpec)
			throws DLTException {
		// libName is ignored; brkSpec is passed on but is ignored there too.
		return init(dataSpec, brkSpec);
	}

	/**
	 * Return the current version of the dltj lib.
	 * 
	 * @return integer type representation of version
	 * @throws DLTException
	 */
	public static final int getVersion() throws DLTException {
		return VERSION;
	}

	/**
	 * Return the current version of the dltj lib in string format.
	 * 
	 * @return string version
	 * @throws DLTException
	 */
	public static final String getStrVersion() throws DLTException {
		StringBuffer buff = new StringBuffer(8 + BUILD_TYPE.length());
		// dotted version number
		buildVersionString(getVersion(), buff);
		// the stamp
		buff.append(BUILD_TYPE);
		return buff.toString();
	}

	public static String buildVersionString(int v) {
		StringBuffer buff = new StringBuffer(8);
		buildVersionString(v, buff);
		return buff.toString();
	}

	private static void buildVersionString(int v, StringBuffer buff) {
		buff.append(v >> 24);
		buff.append('.');
		buff.append((v & 0x00FF0000) >> 16);
		buff.append('.');
		buff.append((v & 0x0000FF00) >> 8);
		buff.append('.');
		buff.append((v & 0x000000FF));
	}

	/**
	 * Return the languages available in the current data set,
	 * 
	 * @return the languages, or zero length array
	 * @throws DLTException
	 */
	public static final String[] getLanguages() throws DLTException {
		synchronized (mutex) {
			if (cm != null) {
				return cm.getAvailableLangs();
			}
		}
		// Reached when init has not yet succeeded, so callers get an empty array, not null.
		return new String[0];
	}

	public synchronized static CapMatrix getCapMatrix() {
		synchronized (mutex) {
			return cm;
		}
	}

}
