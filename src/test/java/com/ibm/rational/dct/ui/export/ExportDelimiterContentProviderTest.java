/*
 * Checks the delimiter choices of the export content provider: eight delimiters in a fixed order,
 * display text that names tab and the platform line separator, and a single array instance
 * returned whatever the input.
 */
package com.ibm.rational.dct.ui.export;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ibm.rational.report.core.impl.ExportDelimiter;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ExportDelimiterContentProviderTest {
	@Test
	void eightDelimitersWithTabAndNewLineNamed() {
		ExportDelimiterContentProvider provider = new ExportDelimiterContentProvider();
		Object[] delimiters = provider.getElements(null);
		// The last delimiter is the platform line separator, so this expectation differs between
		// operating systems.
		assertArrayEquals(new String[] { "\t", ",", "*", "#", ":", ";", "|", System.lineSeparator() },
				Arrays.stream(delimiters).map(d -> ((ExportDelimiter) d).getDelimiterString()).toArray());
		// getText names only tab and the line separator; every other delimiter shows as itself.
		assertArrayEquals(new String[] { "Tab", ",", "*", "#", ":", ";", "|", "New line" },
				Arrays.stream(delimiters).map(provider::getText).toArray());
		assertSame(delimiters, provider.getElements("another input"), "built once, whatever the input");
	}
}
