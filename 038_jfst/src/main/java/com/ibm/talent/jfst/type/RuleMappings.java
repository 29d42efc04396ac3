package com.ibm.talent.jfst.type;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

/**
 * The type mappings file of a rule bundle (manifest attribute LanguageWare-JFST-Type-Mappings):
 * one "Symbol,full.type.Name" per line, the same form as the MapAnnotationNames parameter. Blank
 * lines and lines starting with '#' are skipped; a line without a comma is logged and skipped.
 */
public class RuleMappings {

	private final Map<String, String> symbolToType = new HashMap<String, String>();

	static String getCopyright() {
		return "\n\n(C) Copyright Example Vendor 2006, 2013.\n\n";
	}

	public RuleMappings(BufferedReader reader, Logger logger) {
		try {
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					if (line.length() == 0 || line.startsWith("#"))
						continue;
					int ic = line.indexOf(',');
					if (ic <= 0) {
						if (logger != null)
							logger.log(Level.WARNING, "Ignored type mapping line: " + line);
						continue;
					}
					symbolToType.put(line.substring(0, ic).trim(), line.substring(ic + 1).trim());
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			if (logger != null)
				logger.log(Level.WARNING, "Type mappings not fully read: " + e.getMessage());
		}
	}

	public Map<String, String> getSymbolToTypeMappings() {
		return symbolToType;
	}
}
