package com.ibm.dltj.builder.codegen.compiler;

import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A <code>ClassLoader</code> to load a class from a <code>byte</code> array.
 * 
 */
public class CodeClassLoader extends ClassLoader {

    /**
     * The parent resolves any class the loaded code refers to that is not defined here.
     */
    public CodeClassLoader(ClassLoader parent) {
        super(parent);
    }

    /**
     * Loads the class specified by <code>name</code> from <code>data</code>
     * containing the compiled Java source code.
     * 
     * @param name name of the class to be loaded.
     * @param data compiled Java source code.
     * @return the loaded class.
     */
    public Class<?> loadClass(String name, byte[] data) {
        // Throws ClassFormatError on malformed bytes, and LinkageError if this loader has already
        // defined a class with the same name, so each name can be loaded only once per loader.
        Class<?> loadedClass = defineClass(name, data, 0, data.length);
        // Links the class now, so linkage errors surface here rather than on first use.
        resolveClass(loadedClass);
        return loadedClass;
    }

    /**
     * Load class data from location of <code>File</code>.
     * 
     * @param file location of class data.
     * @return <code>byte</code> array containing class data.
     * @throws BuildStopException on errors.
     */
    public static byte[] getClassData(File file) throws BuildStopException {
        try {
            // The file length sizes the buffer. A file that cannot be opened or reads short raises
            // IOException and stops the build.
            return getClassData(new FileInputStream(file), file.length());
        } catch (IOException e) {
            Log.logError("error.ioe", e.getMessage());
            throw new BuildStopException();
        }
    }

    /**
     * Load class <code>byte</code> code data from <code>InputStream</code>.
     * 
     * @param stream <code>InputStream</code> that returns class data.
     * @param size of data waiting to be read.
     * @return <code>byte</code> code data.
     * @throws IOException from the stream.
     */
    private static byte[] getClassData(InputStream stream, long size) throws IOException {
        // The buffer is exactly size bytes, and readFully throws EOFException if the stream ends
        // first.
        byte[] result = new byte[(int) size];
        DataInputStream ds = new DataInputStream(stream);
        try {
            ds.readFully(result);
        } finally {
            // This overload closes the stream it was given, including on failure.
            ds.close();
        }
        return result;
    }

    /**
     * Load class <code>byte</code> code data from <code>InputStream</code>.
     * 
     * @param stream <code>InputStream</code> that returns class data.
     * @return <code>byte</code> code data.
     * @throws IOException from the stream.
     */
    public static byte[] getClassData(InputStream stream) throws IOException {
        // Reads in 4096-byte chunks until end of stream, so no size is needed up front. This
        // overload leaves the stream open for the caller to close.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buff = new byte[4096];
        while (true) {
            int len = stream.read(buff);
            if (len < 0) {
                break;
            }
            bytes.write(buff, 0, len);
        }
        return bytes.toByteArray();
    }
}
