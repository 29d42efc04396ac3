package com.ibm.dltj.crf.feature.handler;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.crf.CRFDictionary;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * A factory to create a {@code FeatureHandler} object by name.
 */
public class FeatureHandlerFactory {

    /** Copyright string. */
    static String getCopyright() {
        return "\n\n(C) Copyright Example Corp. 2003, 2012.\n\n";
    }

    /**
     * Create a {@code FeatureHandler} object from given class name.
     * 
     * @param className full class name (for PrefixTextHandler/SuffixTextHandler followed by the affix length)
     * @param dict a dictionary
     * @return a handler object, or null if the class name is null or empty
     * 
     * @throws DLTException
     * failed to initialize a handler object by reflection
     */
    public static FeatureHandler createHandler(String className, CRFDictionary dict)
            throws DLTException {
        if (className == null || className.length() == 0)
            return null;
        
        // Prefix and suffix handler names carry the affix length right after the class name, e.g.
        // the prefix class name followed by "3" gives length 3. A missing or non-numeric tail
        // throws NumberFormatException, which is not wrapped in DLTException.
        if (className.startsWith(PrefixTextHandler.class.getName())) {
            int length = Integer.parseInt(className.substring(PrefixTextHandler.class.getName().length()));
            return new PrefixTextHandler(dict, length);
        }
        
        if (className.startsWith(SuffixTextHandler.class.getName())) {
            int length = Integer.parseInt(className.substring(SuffixTextHandler.class.getName().length()));
            return new SuffixTextHandler(dict, length);
        }
        
        // Any other name is loaded reflectively. The class needs a public constructor taking a
        // CRFDictionary.
        try {
            @SuppressWarnings("unchecked")
            Class<? extends FeatureHandler> cls = (Class<? extends FeatureHandler>) Class
                    .forName(className);
            // get the constructor taking a CRF dictionary
            Constructor<? extends FeatureHandler> c = cls
                    .getConstructor(CRFDictionary.class);
            return c.newInstance(dict);
        } catch (SecurityException e) {
            // Every reflective failure is rethrown as DLTException carrying the original exception
            // as its cause.
            throw new DLTException(e);
        } catch (IllegalArgumentException e) {
            throw new DLTException(e);
        } catch (ClassNotFoundException e) {
            throw new DLTException(e);
        } catch (NoSuchMethodException e) {
            throw new DLTException(e);
        } catch (InstantiationException e) {
            throw new DLTException(e);
        } catch (IllegalAccessException e) {
            throw new DLTException(e);
        } catch (InvocationTargetException e) {
            throw new DLTException(e);
        }
    }
}
