/*
 * Keeps the trigram table in a hash map keyed by the three ids packed into one long; load fills it
 * from XML through a SAX handler and save writes the same XML back. close and clear drop the map,
 * so load must run before the next lookup or save.
 */
package com.ibm.dltj.tagger.impl;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Part-of-speech trigram probabilities: &lt;root size="N" default="F"&gt;&lt;row prev="P" cur="C"
 * next="N" freq="F"/&gt;...&lt;/root&gt;, the ids those of HebrewTagHandler.PartOfSpeechType (-1,
 * TextualShift, for the sentence start) and the frequencies scaled by 10^8 as in the other
 * tables. A trigram without a row has the root's default, or NaN when the root gives none.
 */
public class PosProbabilityTableHe extends DefaultResource {

	public static final String ID = "posprobabilities.xml";

	/**
	 * Created when the root element is parsed, sized by its size attribute.
	 */
	Map<Long, Integer> dict;
	Integer defaultFrequency;

	public PosProbabilityTableHe() {
		this(ID);
	}

	public PosProbabilityTableHe(String id) {
		super(id);
	}

	/**
	 * Each id keeps its low 16 bits: prev in bits 32-47, cur in 16-31, next in 0-15. For prev -1,
	 * cur 2, next 3 the key is 0xFFFF00020003; save casts each part back to short, so 0xFFFF reads
	 * back as -1.
	 */
	private static Long key(int prev, int cur, int next) {
		return ((long) (prev & 0xFFFF) << 32) | ((long) (cur & 0xFFFF) << 16) | (next & 0xFFFF);
	}

	public double getPosProbabilities(int prev, int cur, int next) {
		Integer frequency = dict.get(key(prev, cur, next));
		if (frequency == null) {
			frequency = defaultFrequency;
		}
		// A stored freq of 25000000 gives 0.25.
		return frequency == null ? Double.NaN : frequency / 100000000.0;
	}

	@Override
	public void load(DataInputStream istream) throws IOException {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Parsing reads only the given stream: no external entities or external DTD are
			// fetched.
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser parser = spf.newSAXParser();
			parser.parse(istream, new DefaultHandler() {
				public void startElement(String uri, String localName, String qName, Attributes attributes)
						throws SAXException {
					if (qName.equals("row")) {
						dict.put(key(Integer.parseInt(attributes.getValue("prev")), Integer.parseInt(attributes.getValue("cur")),
								Integer.parseInt(attributes.getValue("next"))), Integer.valueOf(attributes.getValue("freq")));
					} else if (qName.equals("root")) {
						String size = attributes.getValue("size");
						// Without a size attribute the map starts with a capacity of 4096.
						dict = new HashMap<Long, Integer>(size != null ? Integer.parseInt(size) : 4096);
						String def = attributes.getValue("default");
						defaultFrequency = def != null ? Integer.valueOf(def) : null;
					}
				}
			});
		} catch (ParserConfigurationException | SAXException | NumberFormatException e) {
			// A missing or non-numeric attribute surfaces as NumberFormatException and, like
			// parser errors, is rethrown as IOException.
			throw new IOException(e.getMessage());
		}
	}

	@Override
	public void save(DataOutputStream dos) throws IOException {
		Writer w = new OutputStreamWriter(dos, ENCODING);
		// The written size lets a later load presize the map.
		w.write("<root size=\"" + dict.size() + "\"" + (defaultFrequency != null ? " default=\"" + defaultFrequency + "\"" : "") + ">\n");
		for (Map.Entry<Long, Integer> e : dict.entrySet()) {
			long k = e.getKey();
			w.write("<row prev=\"" + (short) (k >> 32) + "\" cur=\"" + (short) (k >> 16) + "\" next=\"" + (short) k
					+ "\" freq=\"" + e.getValue() + "\"/>\n");
		}
		w.write("</root>\n");
		// Flushed but not closed, so the writer's buffered bytes reach dos while the caller keeps
		// the stream open.
		w.flush();
	}

	public void close() throws IOException {
		dict = null;
	}

	public void clear() {
		dict = null;
	}
}
