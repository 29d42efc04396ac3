/*
 * Checks the code page list of the export content provider. Elements are sorted case-insensitively
 * and match the plugin's list in size. While a data code page is set, the list gains one entry for
 * it; when the data code page is cleared, the list returns to its plain form.
 */
package com.ibm.rational.dct.ui.export;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.rational.report.ui.ExportCodePage;
import com.ibm.rational.report.ui.ReportUIPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class ExportCodePageContentProviderTest {
	/**
	 * getElements is called with a null input, and each element is read back as an ExportCodePage
	 * by its code page string.
	 */
	private static List<String> codePages(ExportCodePageContentProvider provider) {
		List<String> names = new ArrayList<>();
		for (Object o : provider.getElements(null))
			names.add(((ExportCodePage) o).getCodePageString());
		return names;
	}

	@Test
	void codePagesSortIgnoringCaseAndTakeInTheDataCodePage() {
		ExportCodePageContentProvider provider = new ExportCodePageContentProvider();
		List<String> plain = codePages(provider);
		List<String> expected = new ArrayList<>(plain);
		expected.sort(String.CASE_INSENSITIVE_ORDER);
		assertEquals(expected, plain);
		// Under case-insensitive order, "windows-1252" comes after all the upper-case names.
		assertEquals("windows-1252", plain.get(plain.size() - 1), "lower case sorts among the upper case");
		assertEquals(ReportUIPlugin.getDefault().getExportCodePages().size(), plain.size());

		provider.setDataCodePage(new ExportCodePage("IBM037", "EBCDIC 037"));
		List<String> withData = codePages(provider);
		assertEquals(plain.size() + 1, withData.size());
		expected.add("IBM037");
		expected.sort(String.CASE_INSENSITIVE_ORDER);
		assertEquals(expected, withData);
		// getText of the added element gives its description, not its code page string.
		assertEquals("EBCDIC 037", provider.getText(provider.getElements(null)[withData.indexOf("IBM037")]));

		provider.setDataCodePage(null);
		assertEquals(plain, codePages(provider));
		// After clearing, UTF-16 and UTF-8 are the two entries just before the last one.
		assertEquals(Arrays.asList("UTF-16", "UTF-8"), codePages(provider).subList(plain.size() - 3, plain.size() - 1));
	}
}
