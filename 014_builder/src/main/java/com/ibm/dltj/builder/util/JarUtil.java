/*
 * Writes entries into a zip or jar output stream: a file, a stream or a byte array becomes one
 * deflated entry, and a manifest becomes one entry under the standard manifest name. Each entry is
 * opened with putNextEntry and closed with closeEntry, so calls must not overlap on the same
 * stream. It also sets the main manifest attribute that names a dictionary jar path.
 */
package com.ibm.dltj.builder.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Jar utility.
 */
public class JarUtil {
	
    private JarUtil() {}

    public static void addFileToJar(File file, ZipOutputStream jarOut, String pathInJar) throws IOException {
    	
        ZipEntry ze = new ZipEntry(pathInJar);
        
        ze.setMethod(ZipEntry.DEFLATED);
        // The size is taken from the file length before reading, so it matches only if the file
        // does not change while it is copied.
        ze.setSize(file.length());
        jarOut.putNextEntry(ze);

        InputStream is = null;
        
        try {
        	
            is = new BufferedInputStream(new FileInputStream(file));
            // The helper flushes the buffered wrapper but does not close it, since closing it
            // would close jarOut itself.
            addStreamToJar(is, new BufferedOutputStream(jarOut));
            
        } finally {
        	
            if (is!=null)
            	
                is.close();
        }

        jarOut.closeEntry();        
    }

    /**
     * Copies in 4096-byte chunks until read returns -1, then flushes so a buffering wrapper hands
     * on every byte before the entry is closed.
     */
    private static void addStreamToJar(InputStream is, OutputStream os) throws IOException {
    	
    	int len;
    	
        byte[] buff = new byte[4096];

        while (true) {
        	
            len = is.read(buff);
            
            if (len<0)
                break;
            
            os.write(buff, 0, len);
        }                
        
        os.flush();
    }
    
    public static void addStreamToJar(InputStream is, long size, ZipOutputStream jarOut, String pathInJar) throws IOException {
    	
        ZipEntry ze = new ZipEntry(pathInJar);
        
        ze.setMethod(ZipEntry.DEFLATED);

        // A size of zero or less is treated as unknown and left unset.
        if (size>0)
            ze.setSize(size);
        
        jarOut.putNextEntry(ze);

        addStreamToJar(is, jarOut);
        
        jarOut.closeEntry();
    }

    public static void addToJar(byte[] data, ZipOutputStream jarOut, String pathInJar) throws IOException {
		
        ZipEntry ze = new ZipEntry(pathInJar);

        ze.setMethod(ZipEntry.DEFLATED);
        ze.setSize(data.length);
        
        jarOut.putNextEntry(ze);
        
        jarOut.write(data);
        
        jarOut.closeEntry();        
    }    

    /**
     * Add manifest file to compressed stream
     * @param manifest - Manifest to add
     * @param jarOut - Compressed stream
     */
    public static void addManifest(Manifest manifest, ZipOutputStream jarOut) throws IOException {
    	
        ZipEntry manEntry = new ZipEntry(JarFile.MANIFEST_NAME);
        jarOut.putNextEntry(manEntry);
        manifest.write(new BufferedOutputStream(jarOut));
        jarOut.closeEntry();        
    }

    public static void addDictionaryToJarManifest(String dictJarPath, Manifest jarManifest) {
    	
        Attributes attr = jarManifest.getMainAttributes();
        
        // putValue replaces any earlier value of this attribute.
        attr.putValue("LanguageWare-Dictionary-Std", dictJarPath);
    }
}
