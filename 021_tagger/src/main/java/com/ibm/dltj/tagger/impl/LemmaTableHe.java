/*
 * Loads a map from integer lemma id to LemmaInfo by SAX parsing XML rows, and save writes the same
 * form back. Each LemmaInfo holds a lemma name, a vocalized form, a part-of-speech byte and a
 * frequency. The map exists only after load has met a root element; close and clear set it to
 * null.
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

public class LemmaTableHe extends DefaultResource {

	/**
	 * Null until a root element is parsed and again after close or clear, so getLemma and save
	 * need a completed load first or they throw NullPointerException.
	 */
	HashMap<Integer, LemmaInfo> dict;
	/**
	 * An inner class, not static, so each LemmaInfo is created through a LemmaTableHe instance.
	 */
	public class LemmaInfo {
		private final String lemmaName;
		private final String vocalizedName;
		private final byte partOfSpeach;
		private final int frequency;

		public LemmaInfo(String _lemmaName, String _vocalizedName, byte _partOfSpeach,  int _frequency) {
			lemmaName = _lemmaName;
			vocalizedName = _vocalizedName ;
			partOfSpeach = _partOfSpeach ;
			frequency = _frequency ;
		}

		public String getLemmaName() {
			return lemmaName;
		}

		public String getVocalizedName() {
			return vocalizedName;
		}

		public int getPartOfSpeach() {
			return partOfSpeach;
		}

		public double getFrequency() {
			// Same 10^8 scale as in InflectionTableHe: freq 25000000 gives 0.25.
			return frequency / 100000000.0;
		}

	}
	
	public static final String ID = "lemmas.xml";
	private static final String LEMMA = "lemma";
	private static final String VOCAL = "vocal";
	
	/**
	 * Constructor
	 */
	public LemmaTableHe() {
		this(ID);
	}
	 
	 /**
	  * Constructor
	  * @param id the resource identifier.
	  */
	 public LemmaTableHe( String id) {
		 super( id );
	 }

	public void load(DataInputStream istream)
	throws IOException {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser parser = spf.newSAXParser();
			parser.parse( istream, new DefaultHandler() {
				
				// These fields carry over between rows, so a row missing an attribute takes the
				// previous row's value.
				int lemmaId ;
				String lemmaName = null;
				String vocalizedName = null;
				byte partOfSpeach;
				int frequency;
				String value;

				public void startElement( String uri, String localName, String qName, Attributes attributes)
				throws SAXException {
					if ( qName.equals( "row" )) {
						 if ((value = attributes.getValue( "id" ))!= null) 
							lemmaId = Integer.parseInt( value );
						 if ((value = attributes.getValue( LEMMA ))!= null) 
							lemmaName = value;
						 if ((value = attributes.getValue( VOCAL ))!= null) 
								vocalizedName = value;
						 if ((value = attributes.getValue( "pos" ))!= null) {
							partOfSpeach = (byte) Integer.parseInt( value );
						 }
						 if ((value = attributes.getValue( "freq" ))!= null) {
							frequency = Integer.parseInt( value );
						 }
								
						// A repeated id replaces the earlier entry.
						dict.put(new Integer(lemmaId), new LemmaInfo(lemmaName, vocalizedName, partOfSpeach, frequency));
 
					}
					else if  ( qName.equals( "root" )) {
						// Without size the map starts at capacity 25000.
						if ((value = attributes.getValue( "size" ))!= null) 
							dict = new HashMap<Integer, LemmaInfo>(Integer.parseInt(value));
						else dict = new HashMap<Integer, LemmaInfo>(25000);
					}
				}

			});

		} catch ( ParserConfigurationException e ) {
       throw new IOException( e.getMessage());
		} catch ( SAXException e ) {
       throw new IOException( e.getMessage() );
		} catch ( NumberFormatException e ) {
       throw new IOException( e.getMessage() );
		}
	}

	/**
	 * Does nothing; DefaultResource.open reads the file and calls the stream overload.
	 */
	public void load()
	throws IOException {
	}
	public LemmaInfo getLemma(int lemmaId){
		return dict.get(new Integer(lemmaId));
	}

	/**
	 * Writes the table in the form load reads.
	 */
	public void save(DataOutputStream dos) throws IOException {
		Writer w = new OutputStreamWriter(dos, ENCODING);
		w.write("<root size=\"" + dict.size() + "\">\n");
		for (Map.Entry<Integer, LemmaInfo> e : dict.entrySet()) {
			LemmaInfo info = e.getValue();
			// Name and vocalized form pass through attr; a null one is written as an empty string
			// and reads back as an empty string, not null.
			w.write("<row id=\"" + e.getKey() + "\" " + LEMMA + "=\"" + attr(info.lemmaName) + "\" " + VOCAL + "=\""
					+ attr(info.vocalizedName) + "\" pos=\"" + info.partOfSpeach + "\" freq=\"" + info.frequency + "\"/>\n");
		}
		w.write("</root>\n");
		w.flush();
	}

	/** The value quoted for an XML attribute. */
	static String attr(String value) {
		// Escapes &, < and double quote, with & first so the ampersands it adds are not escaped
		// again: a"b&c becomes a&quot;b&amp;c.
		return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	public void close() throws IOException{
		dict = null;
	}

	public void clear(){
		dict = null;
	}	
	
}
