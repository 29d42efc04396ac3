package io;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * UTF-8 line files of the entity engine and its test programs.
 */
public class InOut {

	/** The lines of the stream, which is closed afterwards. */
	public static List<String> readLines(InputStream in) {
		List<String> lines = new ArrayList<String>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				lines.add(line);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return lines;
	}

	public static List<String> readLines(String path) {
		try {
			return readLines(new FileInputStream(path));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Writes the lines to the file, replacing it. */
	public static void printLines(List<String> lines, String path) {
		try {
			Files.write(Paths.get(path), lines, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The current time as yyyyMMdd_HHmmss, for file names. */
	public static String getTimeStamp() {
		return new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	}
}
