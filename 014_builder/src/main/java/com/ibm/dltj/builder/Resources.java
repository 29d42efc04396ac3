package com.ibm.dltj.builder;

import java.io.InputStream;
import java.util.Set;
import java.util.TreeSet;

/**
 * Resources - collect access to internal resources.
 *
 * @see Resources#getResourceAsStream(String)
 */
public class Resources {

    private static final String XSD_LW = "languageware-dictionary-descriptor.xsd"; //$NON-NLS-1$
    /**
     * These are the names served from inside the package rather than from the file system.
     */
    private static final Set<String> INTERNAL_RESOURCES = new TreeSet<String>();

    static {
        INTERNAL_RESOURCES.add(XSD_LW);
    }

    /**
     * Predicate used to identify the requested name is an internal resource.
     * @param name the name of the resource.
     * @return true if the resource <code>name</code> is an internal resource. 
     */
    public static boolean isInternalResource(String name) {
        return INTERNAL_RESOURCES.contains(name);
    }

    /**
     * Open a resource relative to this class.
     * @param name the name of the resource.
     * @return An input stream containing the contents of the resource <code>name</code>.
     */

    public static InputStream getResourceAsStream(String name) {
        // A relative name resolves against this class's package directory, and a name starting
        // with "/" is taken from the classpath root. The result is null when nothing is found.
        return Resources.class.getResourceAsStream(name);
    }
    
    /* prevent this class from being constructed */
    private Resources() {}

}
