/*
 * Reads a whole file into memory and decodes it as a String in the caller's encoding, printing any
 * failure to standard error before rethrowing it.
 */
package com.ibm.dltj.util;

import com.ibm.dltj.Messages;

import java.io.DataInputStream;
import java.io.FileInputStream;

public class FileReader {

	static String getCopyright() {
		return "\n\n(C) Copyright Example Software Group 2003, 2008.\n\n";
	}

	// Reads the whole file and decodes it with the given encoding.
	public static String fileToText(String fileName, String encoding) throws Exception {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(fileName);
			DataInputStream dis = new DataInputStream(fis);
			// The buffer is sized by available() before any read, so the file is taken in one
			// readFully call, which throws if the stream ends before the buffer fills.
			byte[] inputBuffer = new byte[dis.available()];
			dis.readFully(inputBuffer);
			dis.close();

			String newText = new String(inputBuffer, 0,
					inputBuffer.length, encoding);
			return newText;
		} catch (Exception e) {
			e.printStackTrace();
			System.err
					.println(Messages.format("error.filename", fileName));
			throw e;
		} finally {
			if (fis != null)
				fis.close();
		}
	}
}
