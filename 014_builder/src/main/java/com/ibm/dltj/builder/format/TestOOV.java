package com.ibm.dltj.builder.format;

import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.types.TypeInfoSupport;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Test OOV (out-of-vocabulary words) dictionary data.
 * 
 */
class TestOOV extends TestBase implements FormatProcessor {

    /** Words that failed to match, grouped by surface form */
    private final Map<String, FailData> _failWords = new TreeMap<String, FailData>();

    /** Words that match. */
    private final Set<String> _successWords = new TreeSet<String>();

    /**
     * Test OOV dictionary data. Constructor.
     * 
     * @param support for type-specific operations.
     */
    TestOOV(TypeInfoSupport support) {
        super(support);
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.builder.format.FormatProcessor#process(java.lang.Object)
     */
    public void process(Object add) throws BuildStopException {

        // ensure that add gloss data stack is not null
        if (add == null) {
            return;
        }
        // get compiled data for the expected dictionary entry
        GlossCollection glossColl = getGlossCollection(add);

        String currSF = _support.getCurrentSurfaceForm();
        // check for words that failed.
        processSF(glossColl, currSF);
    }

    /**
     * Process the surface form.
     * 
     * @param glossColl holds all glosses for this surface form.
     * @param currSF the current surface form.
     */
    private void processSF(GlossCollection glossColl, String currSF) {

        // retrieve from failed collection; may have been a more general pattern
        FailData failData = _failWords.remove(currSF);
        if (failData != null) {
            GlossCollection saved = failData.getActual();
            saved.addAll(glossColl);
            glossColl = saved;
        }
        // get the dictionary's gloss collection for the out-of-vocabulary
        // lookup of the surface form
        CharacterIterator strIter = new StringCharacterIterator(currSF);
        // The lookup starts from the end index, one past the last character. For "walked", that is
        // index 6, with length 6.
        strIter.setIndex(strIter.getEndIndex());
        Object oovGloss = _support.getDictionarySupport().getDictionary()
                .oovLookup(strIter, currSF.length());

        if (oovGloss instanceof GlossCollection) {
            // compare the gloss collections
            if (glossColl.equals(oovGloss)) {
                // An exact match still fails if a lemma generator misbehaves. Such a form is not
                // recorded as a success.
                if (checkLemmaGen(glossColl, currSF)) {
                    // is SF is cut&paste, it must have passed match
                    _successes++;
                    _successWords.add(currSF);
                } else {
                    // otherwise fails match
                    _fails++;
                }
            } else {
                // a surface form that already matched succeeds as long as
                // the current glosses are contained in the looked-up ones
                boolean ok = false;
                // A form that already matched passes when its new glosses are a subset. Each such
                // line adds another success.
                if (_successWords.contains(currSF)
                        && glossCollectionContained(glossColl,
                                (GlossCollection) oovGloss)) {
                    ok = true;
                    _successes++;
                }
                // The failure is held rather than counted, since a later line with the same form
                // may still complete the match.
                if (!ok)
                    // put any data that failed for later analysis
                    _failWords.put(currSF, new FailData(glossColl,
                            (GlossCollection) oovGloss));
            }
        } else {
            // unknown data
            _fails++;
            if (_context.isReport()) {
                Log.logMsg("trace.noglosscoll", currSF);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.builder.format.FormatProcessor#terminate()
     */
    public void terminate() throws BuildStopException {

        // release the matched words
        _successWords.clear();
        // count and trace the words that still fail
        _fails += _failWords.size();
        if (_context.isReport()) {
            traceFailWords(_failWords.entrySet().iterator());
        }
        _failWords.clear();

        // report the success and failure counts
        Log.logMsg("msg.testoov", new Integer(_successes), new Integer(_fails));
        // failing words require a stop status
        if (_fails > 0) {
            throw new BuildStopException();
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.builder.format.FormatProcessor#isOOVMinimal()
     */
    public boolean isOOVMinimal() {
        return false;
    }
}
