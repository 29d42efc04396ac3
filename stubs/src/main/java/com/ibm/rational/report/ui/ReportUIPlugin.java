/*
 * Stand-in for the report UI plugin (report.ui.ReportUIPlugin): the export formatters it offers (XML
 * and delimited text), the code pages of this Java runtime an export can use, and resources found by
 * their path on the class path.
 */
package com.ibm.rational.report.ui;

import com.ibm.rational.report.core.impl.ExportDelimitedTextFormatter;
import com.ibm.rational.report.core.impl.ExportXMLBasicFormatter;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ReportUIPlugin {
	private static final String[] CODE_PAGES = { "UTF-8", "UTF-16", "ISO-8859-1", "US-ASCII", "windows-1252",
			"Shift_JIS", "EUC-JP", "GB18030", "Big5", "KOI8-R", "ISO-8859-15" };
	private static ReportUIPlugin plugin;

	private final List formatters_ = Arrays.asList(new ExportDelimitedTextFormatter(), new ExportXMLBasicFormatter());
	private List<ExportCodePage> codePages_;

	public static synchronized ReportUIPlugin getDefault() {
		if (plugin == null)
			plugin = new ReportUIPlugin();
		return plugin;
	}

	public Collection getFormatters() {
		return formatters_;
	}

	/** The code pages this Java runtime can write, each once. */
	public synchronized Collection getExportCodePages() {
		if (codePages_ == null) {
			codePages_ = new ArrayList<>();
			for (String name : CODE_PAGES)
				if (Charset.isSupported(name))
					codePages_.add(new ExportCodePage(name, Charset.forName(name).displayName()));
		}
		return codePages_;
	}

	/** The offered code page of that name (case ignored), or null. */
	public ExportCodePage getCodePage(String codePage) {
		for (Object o : getExportCodePages())
			if (((ExportCodePage) o).getCodePageString().equalsIgnoreCase(codePage))
				return (ExportCodePage) o;
		return null;
	}

	public URL getURL(String path) throws MalformedURLException {
		URL url = path == null ? null : ReportUIPlugin.class.getClassLoader().getResource(path);
		if (url == null)
			throw new MalformedURLException("no resource " + path);
		return url;
	}
}
