/*
 * Opens compiled rule input from a URL string, a URI, or a named entry in a jar file, either as a
 * raw byte stream or as a buffered reader decoding UTF-8. Each reader method wraps the matching
 * stream method, so both forms fail the same way. The caller owns every returned stream, reader
 * and JarFile and must close it.
 */
package com.ibm.talent.jfst;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class InputOutputLoader {
	static String getCopyright()
	{
		return "\n\n(C) Copyright IBM Corp. 2006, 2013.\n\n";
	}

	public InputOutputLoader()
	{
		super();
	}

	public InputStream loadFileStream(String aFSTFileURI) throws IOException
	{
		// The string must be an absolute URL with a supported protocol, or a
		// MalformedURLException, which is an IOException, is thrown.
		URL url = new URL(aFSTFileURI);
		return url.openStream();
	}

	public InputStream loadFileStreamFromJar(String aFSTFileURI, JarFile jarFile)
		throws IOException
	{
		// The name is an entry path inside the jar, not a URL; a missing entry becomes a
		// FileNotFoundException instead of a null stream.
		JarEntry entry = jarFile.getJarEntry(aFSTFileURI);
		if (entry == null)
			throw new FileNotFoundException(
				"file \"" + aFSTFileURI + "\"not found in jar");
		return jarFile.getInputStream(entry);
	}

	public BufferedReader loadFileStreamReader(String aFSTFileURI)
		throws IOException
	{
		InputStream input = loadFileStream(aFSTFileURI);
		InputStreamReader inputr = new InputStreamReader(input, UTF8);
		return new BufferedReader(inputr);
	}

	public BufferedReader loadFileStreamReaderFromJar(String aFSTFileURI, JarFile jarFile)
		throws IOException
	{
		InputStream input = loadFileStreamFromJar(aFSTFileURI, jarFile);
		InputStreamReader inputr = new InputStreamReader(input, UTF8);
		return new BufferedReader(inputr);
	}

	public InputStream loadStream(URI aFSTURI) throws IOException
	{
		// URI.toURL throws IllegalArgumentException for a relative URI, not an IOException.
		URL url = aFSTURI.toURL();
		return url.openStream();
	}

	public BufferedReader loadStreamReader(URI aFSTURI) throws IOException
	{
		InputStream input = loadStream(aFSTURI);
		InputStreamReader inputr = new InputStreamReader(input, UTF8);
		return new BufferedReader(inputr);
	}

	public JarFile loadJarFile(URI aFSTFileURI) throws IOException
	{
		// File(URI) accepts only an absolute hierarchical "file:" URI and throws
		// IllegalArgumentException for anything else.
		File file = new File(aFSTFileURI);
		return new JarFile(file);
	}

	private static final String UTF8 = "UTF-8";
}
