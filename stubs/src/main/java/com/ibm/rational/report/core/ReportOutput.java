/*
 * Stand-in for the report framework's ReportOutput (report.core): the file an export writes, in a
 * code page.
 */
package com.ibm.rational.report.core;

import com.ibm.rational.dct.artifact.core.ProviderException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

public class ReportOutput {
	private final File file_;

	public ReportOutput(File file) {
		file_ = file;
	}

	public File getFile() {
		return file_;
	}

	public void write(String text, String codePage) throws ProviderException {
		try {
			Files.write(file_.toPath(), text.getBytes(Charset.forName(codePage)));
		} catch (IOException | IllegalArgumentException e) {
			throw new ProviderException("Cannot write " + file_ + " in " + codePage + ": " + e, e);
		}
	}
}
