package com.ibm.dltj.builder.format;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.builder.BuildContext;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.attributes.KeyData;
import com.ibm.dltj.builder.types.TypeInfoSupport;
import com.ibm.dltj.gloss.LemmaGenerator;
import com.ibm.dltj.gloss.MidGloss;

import java.text.StringCharacterIterator;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Test base class for dictionaries. Used by other Test format classes. For
 * example, TestOOV uses this common base class.
 */

class TestBase {

    /**
     * Shared by the test subclasses. _successes and _fails are counted there.
     */
    final TypeInfoSupport _support;
    final BuildContext _context;
    int _successes;
    int _fails;

    /**
     * Constructor. Obtains the build context from the support instance.
     * 
     * @param support for type-specific operations.
     */
    public TestBase(TypeInfoSupport support) {
        _support = support;
        _context = support.getBuildContext();
    }

    /**
     * Create a structure for the comparison of the surface form.
     * @param add the object data store
     * @return a GlossCollection structure for the surface form which was staged
     * for addition.
     * @throws BuildStopException
     */
    GlossCollection getGlossCollection(Object add) throws BuildStopException {

        // A null input is not a Gloss or a Collection, so it stops the build. Callers screen out
        // null first.
        GlossCollection glossColl = new GlossCollection();

        if (add instanceof Gloss) {
            // add single gloss object to temporary structure
            Gloss gloss = (Gloss) add;
            glossColl.add(gloss);
        } else if (add instanceof Collection) {
            // add each gloss in the collection
            Iterator<?> iter = ((Collection<?>) add).iterator();
            while (iter.hasNext()) {
                Object item = iter.next();
                // skip KeyData gloss
                if (item instanceof KeyData) {
                    continue;
                }
                if (item instanceof Gloss) {
                    Gloss gloss = (Gloss) item;
                    glossColl.add(gloss);
                } else {
                    Log.logError("error.stacknotglossforadd", item.toString(),
                            _support.getCurrentLineNumber());
                    throw new BuildStopException();
                }
            }
        } else {
            Log.logError("error.notcoll", _support.getCurrentLineNumber());
            throw new BuildStopException();
        }
        return glossColl;
    }

    static boolean glossCollectionContained(GlossCollection glossColl,
            GlossCollection glossCollContainer) {

        // A null on either side counts as not contained.
        if ((glossColl == null) || (glossCollContainer == null)) {
            return false;
        }

        // An empty glossColl is contained in any non-null container.
        boolean retCode = true;
        // checks if glossColl is completely contained in container
        Iterator<?> glossIter = glossColl.iterator();
        // Each gloss needs some equal gloss in the container. The order and the count of repeats
        // are ignored.
        while (glossIter.hasNext()) {
            Gloss gloss = (Gloss) glossIter.next();
            // Searches if an equivalent Gloss is contained
            Iterator<?> contIter = glossCollContainer.iterator();
            boolean found = false;
            while ((!found) && contIter.hasNext()) {
                Gloss contGloss = (Gloss) contIter.next();
                if (gloss.equals(contGloss)) {
                    found = true;
                }
            }
            if (!found) {
                retCode = false;
                break;
            }
        }
        return retCode;
    }

    /**
     * This methods checks the behaviour of the lemma gloss generator: checks if
     * it returns a non-null and non-zero length lemma when passed the
     * corresponding string
     * 
     * @param glossColl the collection of glosses
     * @param currSF the surface form associated with the given glossColl
     * @return true if the glosses in glossColl generate non-null and non-empty
     *         lemmas
     */
    boolean checkLemmaGen(GlossCollection glossColl, String currSF) {

        // The lemma is requested over the whole surface form. For "cats", sfLen is 4, so the range
        // is 0 to 4.
        int sfLen = currSF.length();

        Iterator<?> glossIter = glossColl.iterator();
        while (glossIter.hasNext()) {
            Object gloss = glossIter.next();
            // We are only interested on the glosses that generate lemma
            if (!(gloss instanceof MidGloss)) {
                continue;
            }
            MidGloss midGloss = (MidGloss) gloss;
            LemmaGenerator lemmaGen = midGloss.getLemmaGloss();
            // If the gloss doesn't have lemmaGenerator skips it
            if (lemmaGen == null) {
                continue;
            }
            try {
                // A null lemma, an empty lemma or a DLTException all fail the check. The trace is
                // written only in report mode.
                String lemma = lemmaGen.getLemma(new StringCharacterIterator(
                        currSF), 0, sfLen);
                // lemma being null is an inconsistency
                if (lemma == null) {
                    // report if necessary
                    if (_context.isReport()) {
                        Log.logTrace("trace.nullcutpaste", currSF);
                    }
                    return false;
                }
                // Cut and paste lemma must have length > 0
                if (lemma.length() != 0) {
                    continue;
                }
                // Log and return false in case of a zero length lemma
                // report if necessary
                if (_context.isReport()) {
                    Log.logTrace("trace.zerocutpaste", currSF);
                }
                return false;

            } catch (DLTException e) {
                // report if necessary
                if (_context.isReport()) {
                    Log.logTrace("trace.badcutpastelen", currSF);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Write trace messages to describe words that failed to match.
     * @param words <code>Iterator</code> to words that failed.
     */
    static void traceFailWords(Iterator<Map.Entry<String, FailData>> words) {

        // Writes with logMsg unconditionally, so callers decide whether reporting is on.
        while (words.hasNext()) {
            Map.Entry<String, FailData> entry = words.next();
            String word = entry.getKey();
            FailData failData = entry.getValue();
            Log.logMsg("trace.badglosscollection", word);
            Log.logMsg("trace.glosscollectionactual", failData.getActual());
            Log.logMsg("trace.glosscollectionexpected", failData.getExpected());
        }
    }

    /*
     * Internal class used to hold data describing a failed match.
     */
    protected static class FailData {
        /**
         * The collections are stored and returned as given, so a caller can extend the actual
         * collection in place.
         */
        private final GlossCollection _actual;
        private final GlossCollection _expected;

        public FailData(GlossCollection actual, GlossCollection expected) {
            _actual = actual;
            _expected = expected;
        }

        GlossCollection getActual() {
            return _actual;
        }

        GlossCollection getExpected() {
            return _expected;
        }
    }
}
