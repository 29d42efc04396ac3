/*
 * Builds a lexical dictionary from phrases. prepare creates an empty dictionary and a session over
 * it. Each add runs the phrase through the session, with MultiwordParsingStream collecting its
 * tokens and noting whether a unit already spans the whole phrase. It then stores the phrase as a
 * multiword unit of its lowercased tokens, plus a plain word entry when there is a single token.
 * save closes the session, compacts the dictionary and writes it to the configured file URL.
 */
package com.ibm.dltj.ls.dictbuilder;

import com.ibm.dltj.DLT;
import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.DictionaryInfo;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossTypes;
import com.ibm.dltj.Session;
import com.ibm.dltj.UniLexAnalyzer;
import com.ibm.dltj.parser.MWUParsingStream;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Logger;

public class LexDictionaryBuilderJFrost7 implements LexDictionaryBuilder
{
    private static final Logger logger = 
        Logger.getLogger(LexDictionaryBuilderJFrost7.class.getName()); 

    static String getCopyright()
    {
        return "\n\n(C) Copyright IBM Corp. 2003, 2008.\n\n";
    }

    /**
     * Set by prepare and used by every later call.
     */
    private Dictionary dictionary;
    private Session session;
    /**
     * Target of save, which accepts only file URLs.
     */
    private URL url;

    private static final String DEFAULT_LANG = "en";

    /**
     * Must run before add or save. On DLTException it logs and throws.
     */
    public void prepare(DictionaryBuilderConfig buildConfig)
    {
        url = buildConfig.getLexicalDictionary();
        try
        {
            // Every flag and number in this description is fixed; none comes from buildConfig.
            DictionaryInfo info = 
                new DictionaryInfo
                (DLT.getVersion(),
                 true,
                 true,
                 true,
                 true,
                 false,
                 "",
                 true,
                 true,
                 true,
                 7000);
            dictionary = Dictionary.createDictionary
                (32,
                 info);
            dictionary.registerType(GlossTypes.TYPE_MORPH, DEFAULT_LANG);
            dictionary.registerType(GlossTypes.TYPE_LEMMA, DEFAULT_LANG);
            dictionary.registerType(GlossTypes.TYPE_LEMMACP, DEFAULT_LANG);
            session = new Session(DEFAULT_LANG);
            // The session works over this one dictionary, which add then uses to tokenize phrases.
            session.open
                (new Dictionary[] { dictionary },
                 0,
                 1,
                 0
                 );
        }
        catch (DLTException e)
        {
            logger.severe("Cannot build the dictionary: " + e.getMessage());
            throw new IllegalStateException("Cannot build the dictionary: " + e.getMessage(), e);
        }
    }

    /**
     * Returns the phrase when it is stored or already covered by a whole-phrase unit. Returns null
     * when no tokens are reported or the library throws.
     */
    public String add
        (String phrase, boolean ordered, int allowableInsertions,
         boolean case_sensitive, boolean phonetic)
    {
        StringCharacterIterator itr = new StringCharacterIterator(phrase);
        try
        {
            // Check if the phrase is a multiword unit
            MultiwordParsingStream ps =
            new MultiwordParsingStream(phrase);
            session.processTextMW(itr, ps);
            // A unit running from the first to the last character of the phrase means it is
            // already covered, and nothing is added.
            if( ps.hasMWU() )
            {
                // The phrase is recognized as a MWU.
                return phrase;
            }

            ArrayList<String> words = ps.getWords();
            if( words.size() == 0 )
            {
                logger.warning("Empty word list: <" + phrase + ">");
                return null;
            }
            else
            {
                // A single token also gets a plain word entry keyed by its lowercase form. For
                // example, "Paris" is stored under "paris", with a lemma gloss built from "paris"
                // and "Paris".
                if( words.size() == 1 )
                {
                    // Handle the case of a single word phrase separately.
                    String lower = phrase.toLowerCase();
                    Gloss lg = dictionary.addCutPasteGloss
                        (lower, phrase,
                         GlossTypes.TYPE_LEMMACP, 0);
                    Gloss mid = dictionary.addMorphGloss(new Gloss [] { lg });
                    dictionary.addWord
                        (new StringCharacterIterator(lower), lower.length(), mid);
                }
                // Every name, a one-word name too, also becomes a unit of the multiword automaton:
                // the semantic tagger reads its names as multiword units.
                {
                    ArrayList<Dictionary.MWUElement> elements = new ArrayList<Dictionary.MWUElement>();
                    for( String word : words )
                    {
                        // Each element lists one alternative: the lowercased token.
                        elements.add(new Dictionary.MWUElement
                                     (Arrays.asList(new String [] { word.toLowerCase() })));
                    }
                    // For example, "New York City Hall" has four tokens and is always ordered,
                    // while "ice cream" keeps the caller's choice.
                    if( words.size() > 3 )
                    {
                        // Force a fixed word order for longer sequences
                        ordered = true;
                    }
                    // The unit's gloss is the lemma of the phrase in its original case; the flag
                    // passed is the inverse of ordered.
                    dictionary.addMWU
                        (elements, allowableInsertions, !ordered,
                         dictionary.addLemmaGloss(phrase));
                    return phrase;
                }
            }
        }
        catch (DLTException e)
        {
            // On a DLTException null is returned, the same as when nothing is added.
            logger.warning(e.getMessage());
            return null;
        }
    }

    /**
     * Defaults: unordered, allowableInsertions 2, case_sensitive and phonetic false.
     */
    public String add(String phrase)
    {
        return add(phrase, false, 2, false, false);
    }

    /**
     * Collects the surface text of each token the session reports, in report order, and flags a
     * unit covering the whole text. Offsets index into the phrase passed to the constructor.
     */
    private class MultiwordParsingStream implements MWUParsingStream
    {
        private final String text;
        private final ArrayList<String> words;
        private boolean hasMWU;
        /**
         * True between startGroup and closeGroup. A group over characters 0 to 9 adds one word for
         * that span, and tokens reported before closeGroup add none.
         */
        private boolean compoundGroupOpened;

        MultiwordParsingStream(String text)
        {
            this.text = text;
            this.words = new ArrayList<String>();
            this.hasMWU = false;
            this.compoundGroupOpened = false;
        }
        public void addToFork()
        {
        }
        public void close()
        {
        }
        public void closeGroup(int decompGroupN)
        {
            compoundGroupOpened = false;
        }
        public void createBreakpoint(int route, int pos, int bType)
        {
        }
        public void createPunctuation
            (int route, int begin, int end, int category)
        {
            if( !compoundGroupOpened )
            {
                String surfaceForm = text.substring(begin, end);
                words.add(surfaceForm);
            }
        }
        public void createStd
            (int route, int begin, int end, GlossCollection gc)
        {
            if( !compoundGroupOpened )
            {
                String surfaceForm = text.substring(begin, end);
                words.add(surfaceForm);
            }
        }
        public void createUnknown
            (int route, int begin, int end, int cap)
        {
            if( !compoundGroupOpened )
            {
                String surfaceForm = text.substring(begin, end);
                words.add(surfaceForm);
            }
        }
        public void fork()
        {
        }
        public void mergeRoutes(int num_routes)
        {
        }
        public void reset(UniLexAnalyzer analyzer)
        {
        }
        public int startGroup(int begin, int end, int type)
        {
            if( !compoundGroupOpened )
            {
                String surfaceForm = text.substring(begin, end);
                words.add(surfaceForm);
                compoundGroupOpened = true;
            }
            return 0;
        }
        public void createMWU
            (int route, int begin, int end, Gloss gloss)
        {
            // Only a unit from offset 0 to the text's length counts. For "ice cream hall", a unit
            // over "ice cream" (0 to 9) leaves hasMWU false.
            if( begin == 0 && end == this.text.length() )
            {
                this.hasMWU = true;
            }
        }
        public ArrayList<String> getWords()
        {
            return words;
        }
        public boolean hasMWU()
        {
            return hasMWU;
        }
    }

    /**
     * A non-file URL is logged and the method returns without saving. Any other failure is logged
     * and rethrown unchecked. The session is closed first, so save ends the build and adds belong
     * before it.
     */
    public void save()
    {
        if( !"file".equals(url.getProtocol()) )
        {
            logger.severe("Save file URL does not point to local filesystem: " + url);
            return;
        }

        try
        {
            session.close();
            dictionary.contract();
            File f;
            try
            {
                f = new File(url.toURI());
            } 
            catch (URISyntaxException e)
            {
                // A URL that is not a valid URI, such as one with an unescaped space, falls back
                // to its raw path.
                f = new File(url.getPath());
            }
            dictionary.save(f);
        }
        catch (Exception e)
        {
            logger.severe("Cannot save dictionary: " + e.getMessage());
            throw new RuntimeException("Cannot save dictionary", e);
        }
    }

    /**
     * Closes the session and returns the dictionary as it stands, without the contract step that
     * save performs.
     */
    public Dictionary getDict()
    {
        session.close();
        return dictionary;
    }
}
