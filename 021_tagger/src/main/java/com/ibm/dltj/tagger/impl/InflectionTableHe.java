/*
 * Loads a table that maps an inflected string to a list of InflectionsInfo records by SAX parsing
 * XML, and save writes the same XML back. The parse handler keeps the current row's name and list
 * in its own fields. It adds one record per info element and stores the list in dict when the row
 * closes. Each record can pack its grammatical fields into one int with getExtPos, and the static
 * decoders unpack them again.
 */
package com.ibm.dltj.tagger.impl;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class InflectionTableHe
extends DefaultResource {

	public static final short UNDEFINED=0;
	
	/**
	 * Keyed by the row's str attribute; load replaces this map when it meets a root element, so
	 * entries from an earlier load are dropped.
	 */
	HashMap<String, ArrayList<InflectionTableHe.InflectionsInfo>> dict = new HashMap<String, ArrayList<InflectionTableHe.InflectionsInfo>>();
	/**
	 * Holds one info element: its id, raw frequency, digit-coded attr and attrClitic, and tense
	 * and voice as ordinals of the enums below.
	 */
	public static class InflectionsInfo { 		
		
		public enum GenderType { 
			Unspecified, Masculine, Feminine, MasculineORFeminine, Neutral};
			
		public enum NumberType { 
			Unspecified, Singular, Dual, Plural, SingularORPlural, DualORplural};

		public enum PersonType { 
			Unspecified, First, Second, Third, Any};
		
		public enum TenseType { 
			Unspecified, Past, Future, Imperative, Jussive, Cohortative, Infinitive, InfinitiveAbsolute, Participle, InfinitiveConstruct};
			
		public enum VoiceType { 
			Unspecified, Active, Ergative, Passive };
			
		/**
		 * Each packed field takes SHIFT bits, so MASK (binary 111) picks one field; a field value
		 * of 8 or more spills into the next field up.
		 */
		private static final byte SHIFT = 3;
		private static final int MASK = 7 ;
		private final int id;
		private final int frequency;
		private final short attr;
		private final short attrClitic;
		private final byte tense;
		private final byte voice;

		public InflectionsInfo (int id, int frequency, short attr, short attrClitic, byte tense, byte voice) {
			this.id = id;
			this.frequency = frequency;
			this.attr = attr;
			this.attrClitic = attrClitic;
			this.tense = tense;
			this.voice = voice;
		}

		public int getId() {
			return id;
		}
		
		// Packs gender, number, person, voice and tense into 3-bit fields, tense in the highest bits.
		public int getExtPos () { 
			// Example: tense 2, voice 1 and attr 312 give 2, then 17, 139, 1113 and finally 8906;
			// the decoders read 8906 back as gender 2, number 1, person 3, voice 1 and tense 2.
			int ret = tense;
			ret = voice + (ret << SHIFT);
			ret = getPerson() + (ret << SHIFT);
			ret = getNumber() + (ret << SHIFT);
			ret = getGender() + (ret << SHIFT);
			return ret;
		}
		
		public static GenderType getGenderFromExtPos (int extPos) { 
			return GenderType.values()[extPos  & MASK];
		}
		
		public static NumberType getNumberFromExtPos (int extPos) { 
			return NumberType.values()[extPos >> SHIFT & MASK];
		}
		
		public static PersonType getPersonFromExtPos (int extPos) { 
			// Multiplication binds before the shift, and the shift before the mask, so this is
			// (extPos >> 6) & 7.
			return PersonType.values()[extPos >> SHIFT*2 & MASK];
		}

		public static VoiceType getVoiceFromExtPos (int extPos) { 
			return VoiceType.values()[extPos >> SHIFT*3 & MASK];
		}

		public static TenseType getTenseFromExtPos (int extPos) { 
			// Tense is the top field, so it is not masked and can hold any of the ten TenseType
			// ordinals, even 8 and 9, which need a fourth bit.
			return TenseType.values()[extPos >> SHIFT*4 ];
		}


		public short getAttr() {
			return attr;
		}

		public short getAttrClitic() {
			return attrClitic;
		}

		public int getGender() {
			// This is the units digit of attr. Example: attr 312 gives
			// gender 2, number 1 and person 3.
			return attr % 10;
		}

		public int getNumber(){
			// Tens digit of attr: 312 gives (310/10)%10 = 1.
			return ((attr - attr % 10)/10 )%10;
		}

		public int getPerson() {
			// Everything from the hundreds digit up, with no modulo, so attr must stay below 800
			// for person to fit its 3-bit field in getExtPos.
			return ((attr - attr % 100)/100 );
		}
		
		public double getFrequency() {
			// Stored as an integer scaled by 10^8; freq 5000000 gives 0.05.
			return frequency / 100000000.0;
		}

		public TenseType getTense() {
			return TenseType.values()[tense];
		}

		public VoiceType getVoice() {
			return VoiceType.values()[voice];
		}
		
	}

	public static final String ID = "inflections.xml";
	private static final String INFO = "info";
	private static final String attrClitic = "clit";
	private static final String ATTRIBUTES = "attr";
	private static final String TENSE = "tense";
	private static final String VOICE = "voice";

	/**
	 * Constructor
	 */
	public InflectionTableHe() {
		this(ID);
	}
	 
	 /**
	  * Constructor
	  * @param id the resource identifier.
	  */
	 public InflectionTableHe( String id) {
		 super( id );
	 }

	 @Override
	public void load(DataInputStream istream) throws IOException {
		 try {
			 SAXParserFactory spf = SAXParserFactory.newInstance();
			 // These features stop the parser from fetching external entities or an external DTD;
			 // a parser that does not recognise one throws a SAXException subclass, which the
			 // catch below turns into an IOException.
			 spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			 spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			 spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			 SAXParser parser = spf.newSAXParser();

			 parser.parse( istream, new DefaultHandler() {
        // Handler fields outlive a single element: an info that lacks an attribute keeps the value
        // read for the previous info, even one from an earlier row.
        String inflectionName = null;
        String value ;
        int inflectionId;
        int frequency;
        byte _tense = 0;
        byte _voice = 0;
        short _attr = 0;
        short _attrClitic = 0;
        ArrayList<InflectionsInfo> inflectionsList = null;
        public void startElement( String uri, String localName, String qName, Attributes attributes) 
        throws SAXException {
          if ( qName.equals( "row" )) {
            if ((value = attributes.getValue( "str" ))!= null) {
            	inflectionName = value; 
              	inflectionsList  = new ArrayList<InflectionsInfo>();
            }
          } if ( qName.equals( INFO )) {
              if ((value = attributes.getValue( "id" ))!= null){
            	  inflectionId = Integer.parseInt( value ); 
              }
              if ((value = attributes.getValue( "freq" ))!= null){
            	  frequency = Integer.parseInt( value ); 
              }
              if ((value = attributes.getValue( attrClitic))!= null){
            	  _attrClitic = (short) Integer.parseInt( value ); 
              }
              if ((value = attributes.getValue( ATTRIBUTES ))!= null){
            	  _attr = (short) Integer.parseInt( value ); 
              }
              if ((value = attributes.getValue( TENSE ))!= null){
            	  _tense = (byte) Integer.parseInt( value ); 
              }
              if ((value = attributes.getValue( VOICE ))!= null){
            	  _voice = (byte) Integer.parseInt( value ); 
              }
              // Each info is appended to the list of the most recent row; the return skips the
              // root check below.
              inflectionsList.add( new InflectionsInfo( inflectionId, frequency, _attr, _attrClitic, _tense,_voice));
              return;           
          } if ( qName.equals( "root" )) {               
              if ((value = attributes.getValue( "size" ))!= null){
            	  // The size attribute presizes the map; without it a capacity of 191000 is used,
            	  // and a non-numeric value is reported as an IOException.
            	  dict = new HashMap<String, ArrayList<InflectionsInfo>>(Integer.parseInt( value ));
              }
              else{
            	  dict = new HashMap<String, ArrayList<InflectionsInfo>>(191000);
              }
          } 
        }          
        public void endElement( String uri, String localName, String qName)
        throws SAXException {
          if ( qName.equals( "row" )) {
        	  if (inflectionsList != null){
			  // The list is stored when the row closes, so a later row with the same str replaces
			  // the earlier one.
			  dict.put(inflectionName, inflectionsList);
			}
          }
        } 
			 });
		 } catch ( ParserConfigurationException e ) {
       // Only the message of the wrapped exception is kept; the cause is not attached.
       throw new IOException( e.getMessage() );
		 } catch ( SAXException e ) {
       throw new IOException( e.getMessage() );
		 } catch ( NumberFormatException e ) {
       throw new IOException( e.getMessage() );
		 } 
	 }

	/**
	 * Does nothing; reading goes through DefaultResource.open, which calls load with a stream over
	 * the file named by the id.
	 */
	public void load() throws IOException {
	 }
	
	public ArrayList<InflectionsInfo> getLexicalizedInflections(String inflectionName){
		// Returns null for an unknown name; the returned list is the one held in dict, not a copy.
		return dict.get(inflectionName);
	}

	/**
	 * Writes the table in the form load reads, every attribute of every info given.
	 */
	@Override
	public void save(DataOutputStream dos) throws IOException {
		Writer w = new OutputStreamWriter(dos, ENCODING);
		w.write("<root size=\"" + dict.size() + "\">\n");
		for (Map.Entry<String, ArrayList<InflectionsInfo>> e : dict.entrySet()) {
			// Only the row name is escaped; the info fields are numbers written as decimals, and
			// the root size lets load presize the map when reading back.
			w.write("<row str=\"" + LemmaTableHe.attr(e.getKey()) + "\">");
			for (InflectionsInfo info : e.getValue()) {
				w.write("<" + INFO + " id=\"" + info.id + "\" freq=\"" + info.frequency + "\" " + attrClitic + "=\"" + info.attrClitic
						+ "\" " + ATTRIBUTES + "=\"" + info.attr + "\" " + TENSE + "=\"" + info.tense + "\" " + VOICE + "=\"" + info.voice + "\"/>");
			}
			w.write("</row>\n");
		}
		w.write("</root>\n");
		// Flushes but does not close the writer, so the caller's stream stays open.
		w.flush();
	}

	public void close() throws IOException{
		// close and clear both empty the map in place, so the table can be loaded again.
		dict.clear();
	}

	public void clear(){
		dict.clear();
	}
}
