package com.ibm.dltj;

/**
 * All state is static and shared across the Java VM, so the class is never instantiated.
 */
public final class DLT {

	/** "Copyright" statement for DLT     */
	public static final String copyright = "\n\n" //$NON-NLS-1$
			+ "Licensed Materials - Property of Example Vendor\n" + "5724-Z21 ASW16ZZ\n" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			+ "(C) Copyright Example Vendor 2003, 2013. All Rights Reserved.\n" + //$NON-NLS-1$
			 "US Government Users Restricted Rights - Use, duplication or\n" + //$NON-NLS-1$
			 "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";  //$NON-NLS-1$

	/** Version number identifying DLT. 
	 *  Byte layout is as follows.
	 *  major minor rev # patch#
	 */
	public static final int VERSION        = 0x08000200;
	
	/** If more information about the version is required, a further code identifying
	*  the build type may be appended.
	*/
	private static final String BUILD_TYPE = "";
	
    // The CapMatrix is kept for the lifetime of the Java VM.
    private static CapMatrix cm = null;
    
    /**
     * init, isInitialized and getLanguages lock on this object to guard cm and initialized
     * together.
     */
    static Object mutex = new Object();
    private static volatile boolean initialized = false;
    private DLT() { }
    
    public static boolean isInitialized() {
        synchronized(mutex) {
            return initialized;
        }
    }
    
    
    /**
     * Initializes DLT for using the dictionary files and data files from
     * the location given by the dlt.data.spec system property, or the default location.
     * If you need to specify the location of the data, then use
     * {@link #init(String)} instead.
     * 
     * @return true
     * @throws DLTException if the initialization fails.
     */
    @Deprecated public final static boolean init() throws DLTException {
       return init(System.getProperty("dlt.data.spec", "./*.dic"));
    }

    /** Initializes the DLT.
        @param filespec the location of the data
        @throws DLTException if the initialization fails
     **/
    @Deprecated public final static boolean init(String filespec) throws DLTException {
    	synchronized(mutex) {
    		// Each call replaces the CapMatrix. If the constructor throws, cm and initialized keep
    		// their previous values.
    		cm = new CapMatrix(filespec);
       		initialized = true;
    	}
        // This is always true; failure is reported only through DLTException.
        return true;
    }

    /** Initializes the DLT using the specified filespec; the second argument is ignored.
     * @deprecated
     * @param filespec the location of the data
     * @throws DLTException on any error
     */
    @Deprecated public final static boolean init(String filespec, String userdictFilePath) throws DLTException {
    	  return init(filespec);
    }

    /** Initializes the DLT using the specified filespec; the subsystem and user dictionary are ignored.
     * @deprecated
     * @param subsys subsystem to initialize
     * @throws DLTException for any error.
     */
    @Deprecated public final static boolean init(String subsys, String filespec, String userdictFilePath) throws DLTException {
    	  // Both extra arguments are dropped along the delegation chain, so only filespec has any
    	  // effect.
    	  return init(filespec, userdictFilePath);
    }

    /** 
     * Get version of DLT.
     * @return the version number, one byte each for major, minor, revision and patch.
     * @throws DLTException for any error.
     */
    public final static int getVersion() throws DLTException
    {
        return VERSION;
    }
    
    /**
     * Get the text of the version
     * @return String with version information.
     * @throws DLTException
     */
    public final static String getStrVersion() throws DLTException {
        // The capacity is only a starting size; the buffer grows if the text is longer.
        StringBuffer sb = new StringBuffer(8 + BUILD_TYPE.length());
        buildVersionString(VERSION, sb);
        sb.append(BUILD_TYPE);
        return sb.toString();
    }
    
    /**
     * Build the string that represents the version number passed in.
     * 
     * @param v - version number (int) to convert to String
     * @return v as String
     */
    public static String buildVersionString(int v) {
        StringBuffer sb = new StringBuffer(8);
        buildVersionString(v, sb);
        return sb.toString();
    }

    /**
     * Build the string that represents v and append it onto sb.
     * 
     * @param v - version number (int) to convert to String
     * @param sb - StringBuffer to append String onto.
     */
    private static void buildVersionString(final int v, final StringBuffer sb) {
        sb.append(v >> 24);
        sb.append('.');
        sb.append((v & 0x00FF0000) >> 16);
        sb.append('.');
        sb.append((v & 0x0000FF00) >> 8);
        sb.append('.');
        sb.append(v & 0xFF);
    }

    /** Retrieves all languages installed and available in the CapMatrix
      * @return a String array, each containing a lang code
      * @throws DLTException in case of any error
      */
    public static final String [] getLanguages() throws DLTException
    {
    	synchronized(mutex) {
    		// cm stays null until an init call succeeds.
    		if (cm != null) {
    			return cm.getAvailableLangs();
    		}
    	}
        // Before initialization, an empty array is returned rather than null.
        return new String[]{};
    }
    
    public synchronized static CapMatrix getCapMatrix() {
    	synchronized(mutex) {
    		return cm;
    	}
    }

}
