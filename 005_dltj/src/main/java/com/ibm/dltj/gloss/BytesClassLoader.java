package com.ibm.dltj.gloss;

import com.ibm.dltj.Gloss;

/**
 * The <code>BytesClassLoader</code> is an intermediate extension of
 * the <code>ClassLoader</code> that can load a class from a byte array.
 */
public class BytesClassLoader extends ClassLoader {

    static String getCopyright() { return "\n\n(C) Copyright Example Corp. 2003, 2010.\n\n"; }

    /**
     * Instantiate a BytesClassLoader with the given parent
     * 
     * @param parent the parent <code>ClassLoader</code>
     */
    public BytesClassLoader(ClassLoader parent) {
        super(parent);
    }

    /**
     * Load a class from a byte array, or return the already loaded class of that name.
     * @param name the class name to use when loading
     * @param bytes the byte array containing the bytecodes
     * @return the loaded class
     */
    @SuppressWarnings("unchecked")
    public Class<? extends Gloss> loadClass(String name, byte[] bytes) {
        // A name already defined by this loader is returned as is, because defining it again would
        // throw LinkageError. The given bytes are then ignored.
        Class clazz = this.findLoadedClass(name);
        if (clazz == null) {
            clazz = this.defineClass(name, bytes, 0, bytes.length);
            this.resolveClass(clazz);
        }
        // Unchecked: nothing here verifies that the class is a Gloss subclass.
        return clazz;
    }
}
