/*
 * Builds a dictionary of multiword units from phrases. prepare creates the dictionary, registers
 * four gloss types for English and opens a session that analyses text against that same
 * dictionary. add runs each phrase through the session, gathering its tokens with the inner
 * parsing stream; unless one stored unit already spans the whole phrase, it stores a lemma gloss
 * and a unit gloss and links an element gloss to each token. save and getDict close the session,
 * and save then compacts the dictionary and writes it to a local file. prepare must run first,
 * because every other method uses the session and dictionary it sets.
 */
package com.ibm.dltj.ls.dictbuilder;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.DictionaryInfo;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossTypes;
import com.ibm.dltj.Session;
import com.ibm.dltj.UniLexAnalyzer;
import com.ibm.dltj.gloss.LemmaGloss;
import com.ibm.dltj.gloss.MWElementGloss;
import com.ibm.dltj.gloss.MWUGloss;
import com.ibm.dltj.parser.MWUParsingStream;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Logger;

/**
 * Creates a lexical dictionary in a UIMA implementation.
 */
public class LexDictionaryBuilderUima implements LexDictionaryBuilder {

	// LOGGING
	private static final Logger logger = Logger.getLogger(LexDictionaryBuilderUima.class.getName());
	
	// FEATURES
	private URL url;
	
	// STATE
	private Dictionary dictionary;
	/**
	 * Set by prepare, which throws if it fails; add, save and getDict all call it.
	 */
	private Session session;
	
	// CONSTANTS
	private static final String DEFAULT_LANG = "en";
	
	// COPYRIGHT
	
	static String getCopyright() {
		return "\n\n(C) Copyright Example Vendor 2003, 2008.\n\n";
	}
	
	/** 
	 * @see com.ibm.dltj.ls.dictbuilder.LexDictionaryBuilder#prepare(com.ibm.dltj.ls.dictbuilder.DictionaryBuilderConfig)
	 */
	public void prepare(DictionaryBuilderConfig config) {
		// The URL is only stored here; save is what checks it and uses it.
		url = config.getLexicalDictionary();
		try {
			DictionaryInfo info = new DictionaryInfo();
			info.setReleaseCompatibility(6100);
			dictionary = Dictionary.createDictionary(info);
			dictionary.registerType(GlossTypes.TYPE_MORPH, DEFAULT_LANG);
			dictionary.registerType(GlossTypes.TYPE_LEMMA, DEFAULT_LANG);
			dictionary.registerType(GlossTypes.TYPE_MWELEMENT, DEFAULT_LANG);
			dictionary.registerType(GlossTypes.TYPE_MWUNIT, DEFAULT_LANG);
			session = new Session(DEFAULT_LANG);
			// The dictionary under construction is the only one passed, so units added by earlier
			// add calls are visible when later phrases are analysed.
			session.setDictionaries(null, null, new Dictionary[] {dictionary});
			session.setProcessingMode(4);
			session.open(0, 1, 0);
		} catch (DLTException e) {
			logger.severe("Cannot build the dictionary: " + e.getMessage());
			// Fields set before the failure stay set; the unchecked exception spares callers a
			// throws clause.
			throw new IllegalStateException("Cannot build the dictionary: " + e.getMessage(), e);
		}
	}
		
	/** 
	 * @see com.ibm.dltj.ls.dictbuilder.LexDictionaryBuilder#add(java.lang.String, boolean, int, boolean, boolean)
	 */
	public String add(String phrase,
				boolean fixedOrder, int extraTokens,
				boolean exactCase, boolean exactText) {
		// The four options are ignored; every phrase takes the same path.
		return add(phrase);
	}

	/** 
	 * @see com.ibm.dltj.ls.dictbuilder.LexDictionaryBuilder#add(java.lang.String)
	 */
	public String add(String phrase) {
		StringCharacterIterator citr = new StringCharacterIterator(phrase);
		try {
			MultiwordParsingStream ps = new MultiwordParsingStream(phrase);
			session.processTextMW(citr, ps);
			// A stored unit covering the whole phrase means it was already added, so nothing is
			// stored twice and the phrase is still returned.
			if (ps.hasMWU()) {
				return phrase;
			}
			ArrayList<String> words = ps.getWords();
			// No tokens, so nothing is added and null is returned.
			if (words.size() == 0) {
				logger.warning("Empty word list: <" + phrase + ">");
				return null;
			}
			Gloss mwuLemma = new LemmaGloss(phrase);
			// The gloss returned by addGloss, not the one just built, is the instance the unit
			// refers to.
			mwuLemma = dictionary.addGloss(GlossTypes.TYPE_LEMMA, mwuLemma);
			MWUGloss mwu = new MWUGloss(mwuLemma);
			mwu = dictionary.addGloss(GlossTypes.TYPE_MWUNIT, mwu);
			for(int i = 0; i < words.size(); i++) {
				// Only the first token is flagged; for "New York City" each of the three words
				// becomes an element in order, and "New" also records the unit.
				processWord(words.get(i), mwu, i == 0);
			}
			return phrase;
		} catch (DLTException e) {
			logger.warning(e.getMessage());
			// On a DLTException null is returned, the same as when nothing is added.
			return null;
		}
	}

	/**
	 * Adds one word of a multiword unit to the dictionary as an MWU element.
	 * @param word
	 * @param mwu
	 * @param isFirst
	 */
	private void processWord(String word, MWUGloss mwu, boolean isFirst) {
		try {
			// Look for a suitable gloss.
			StringCharacterIterator citr = new StringCharacterIterator(word);
			// The first element gloss found for the word is reused, so one element gloss is shared
			// by every unit that contains that word.
			GlossCollection glossColl = dictionary.get(citr, citr.getEndIndex());
			MWElementGloss mweGloss = null;
			if (glossColl != null && !glossColl.isEmpty()) {
			    for (Iterator<Gloss> itr = glossColl.iterator(); itr.hasNext();) {
			        Gloss gloss = itr.next();
			        if (gloss instanceof MWElementGloss) {
		                mweGloss = (MWElementGloss) gloss;
		                break;
			        }
			    }
			}
			if (mweGloss == null) { // Create a suitable gloss
				mweGloss = new MWElementGloss(true, true);
				mweGloss = dictionary.addGloss(mweGloss.getType(), mweGloss);
				// The lookup may have moved the iterator, so it is rewound before addWord reads
				// the word again.
				citr.setIndex(0);
				dictionary.addWord(citr, citr.getEndIndex(), mweGloss);
			}
			if (isFirst) {
				// if not contains then add the signature mwu element
				if (!contains(mweGloss, mwu)) {
					mweGloss.addMWU(mwu);
				}
			}
			// Add the element
			mwu.addMWE(mweGloss);
		} catch (DLTException e) {
			// The failed word is left out while the unit keeps the elements added so far, and add
			// still returns the phrase.
			logger.warning("Error adding word to the dictionary: " + e.getMessage());
		}
	}
		
	/**
	 * A linear scan using equals over the element array of the element gloss.
	 */
	private static boolean contains(MWElementGloss mweGloss, MWUGloss mwuGloss) {
		for (int elIndex = 0; elIndex < mweGloss.element.length; elIndex++) {
			if (mweGloss.element[elIndex].equals(mwuGloss)) {
				return true;
			}			
		}
		return false;
	}

	/** 
	 * @see com.ibm.dltj.ls.dictbuilder.LexDictionaryBuilder#save()
	 */
	public void save() {
		// A URL that is not a file URL is only logged; the session stays open and nothing is
		// written.
		if (!"file".equals(url.getProtocol())) {
			logger.severe("Save file URL does not point to local filesystem: " + url);
			return;
		}
		try {
			// The session is closed before the dictionary is contracted and saved.
			session.close();
			dictionary.contract();
			File f;
			try {
				f = new File(url.toURI());
			} catch (URISyntaxException e) {
				// When the URL is not a valid URI, its raw path is used instead.
				f = new File(url.getPath());
			}
			dictionary.save(f);
		} catch (Exception e) {
			logger.severe("Cannot save dictionary: " + e.getMessage());
			throw new RuntimeException("Cannot save dictionary", e);
		}
	}

	/** 
	 * Returns the generated dictionary.
	 */
	public Dictionary getDict() {
		session.close();
		return dictionary;
	}
	
	/**
	 * Records the text of each token the session reports, in order, and notes whether one unit
	 * spans the whole phrase.
	 */
	private class MultiwordParsingStream implements MWUParsingStream {

		private final String text;
		private final ArrayList<String> words = new ArrayList<String>();
		private boolean hasMWU = false;

		MultiwordParsingStream(String text) {
			this.text = text;
		}
		
		public void addToFork() {
			// Do nothing
		}

		public void close() {
			// Do nothing
		}

		public void closeGroup(int decompGroupN) {
			// Do nothing
		}

		public void createBreakpoint(int route, int pos, int bType) {
			// Do nothing
		}

		public void createPunctuation(int route, int begin, int end, int flags) {
			// begin and end are offsets into the phrase, and punctuation counts as a word.
			String surfaceForm = text.substring(begin, end);
			words.add(surfaceForm);			
		}

		public void createStd(int route, int begin, int end, GlossCollection gc) {
			String surfaceForm = text.substring(begin, end);
			words.add(surfaceForm);
		}

		public void createUnknown(int route, int begin, int end, int wclass) {
			String surfaceForm = text.substring(begin, end);
			words.add(surfaceForm);
		}

		public void fork() {
			// Do nothing
		}

		public void mergeRoutes(int num_routes) {
			// Do nothing
		}

		public void reset(UniLexAnalyzer analyzer) {
			// Do nothing
		}

		public int startGroup(int begin, int end, int type) {
			return 0;
		}

		public void createMWU(int route, int begin, int end, Gloss gloss) {
			// Only a unit over the full phrase sets the flag; for "New York City" a stored "New
			// York" spans 0 to 8, not 0 to 13.
			if (begin == 0 && end == text.length()) {
				this.hasMWU = true;
			}
		}

		public ArrayList<String> getWords() {
			return words;
		}

		public boolean hasMWU() {
			return hasMWU;
		}
		
	}
	
}
