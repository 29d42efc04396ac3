/*
 * Tallies how often each gloss collection appears on the final states below one automaton node,
 * and picks a dominant collection that can stand in for them. Counts are added one final node at a
 * time, or by merging a child's whole tally, so a parent's tally is the sum of its children's plus
 * its own gloss. getMostPopularGlossCollection reads the tally and skips collections whose
 * cut-and-paste lemma rule would cut at least the given length. It proposes a switch only when the
 * winner holds more than 30 percent of the coverage.
 */
package com.ibm.dltj.builder.oov;

import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.fst.Node;
import com.ibm.dltj.gloss.BasicCutPasteGloss;
import com.ibm.dltj.gloss.LemmaGenerator;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.util.GlossUtils;
import com.ibm.dltj.util.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class OOVMorphologyCollection
{
    /**
     * Maps each distinct gloss collection to its occurrence count; lookups depend on
     * GlossCollection equality and hashing.
     */
    private final Map<GlossCollection, Utils.ModifiableInteger> _containerCounts =
        new HashMap<GlossCollection, Utils.ModifiableInteger>();

    /**
     * Sum of all counts in the map, used as the denominator of the popularity share.
     */
    private int _coverage = 0;


    public void addNodeGlossCollection(Node node) {
        addGlossCollection(node.getGloss(), 1);
    }


    public void addNodeGlossCollection(GlossCollection collection) {
        addGlossCollection(collection, 1);
    }


    private void addGlossCollection(GlossCollection glossColl, int count)
    {
        // Coverage grows by the same amount as the per-collection count, so it stays equal to the
        // sum of the map's values.
        _coverage += count;

        Utils.ModifiableInteger existingCount = _containerCounts.get(glossColl);
        if (existingCount != null) {
            existingCount.v += count;
        }
        else {
            _containerCounts.put(glossColl, new Utils.ModifiableInteger(count));
        }
    }


    public void addCollection(OOVMorphologyCollection collection)
    {
        Iterator<Map.Entry<GlossCollection, Utils.ModifiableInteger>> it =
            collection._containerCounts.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<GlossCollection, Utils.ModifiableInteger> en = it.next();
            // The source tally is only read, so one child tally can be merged into several
            // parents.
            addGlossCollection(en.getKey(), en.getValue().v);
        }
    }


    public GlossCollection getMostPopularGlossCollection(int length,
        GlossCollection currentMostPop)
    {
        if (_coverage == 0)
            return null;

        Iterator<Map.Entry<GlossCollection, Utils.ModifiableInteger>> contIter =
            _containerCounts.entrySet().iterator();

        int mostPopularValue = 0;
        GlossCollection mostPopularCollection = null;

        while (contIter.hasNext()) {
            Map.Entry<GlossCollection, Utils.ModifiableInteger> entry = contIter.next();

            GlossCollection gc = entry.getKey();
            int count = entry.getValue().v;

            // A tie on count goes to the collection that GlossUtils orders first, so the result
            // does not depend on HashMap iteration order; an unsuitable collection is skipped
            // whatever its count.
            if (isSuitable(gc, length)
                && ((count > mostPopularValue) || (count == mostPopularValue
                    && GlossUtils.compareGlossCollections(gc, mostPopularCollection) < 0))) {
                mostPopularValue = count;
                mostPopularCollection = gc;
            }
        }

        // no switch when 'currentMostPop' is as popular as the newly
        // computed 'mostPopularCollection'
        Utils.ModifiableInteger mi = _containerCounts.get(currentMostPop);
        if (mi != null && mi.v == mostPopularValue)
            return null;

        // Example: with coverage 10, a winner counted 3 gives 0.3, which is not above .3, so null
        // is returned; a count of 4 gives 0.4 and the winner is returned.
        if (mostPopularCollection != null &&
            ((double) mostPopularValue) / _coverage > .3)
            return mostPopularCollection;

        return null;
    }

    public boolean isFullMatch(GlossCollection coll)
    {
        // True only when the tally holds exactly one distinct collection and that one is coll; the
        // size of its count does not matter.
        return (_containerCounts.size() == 1 && _containerCounts.get(coll) != null);
    }


    /**
     * Unsuitable when any MidGloss derives its lemma by a BasicCutPasteGloss whose cut is at least
     * length, e.g. a cut of 5 against length 5; glosses of any other kind never disqualify the
     * collection.
     */
    private boolean isSuitable(GlossCollection glossColl, int length)
    {
        Iterator<?> glossIter = glossColl.iterator();

        while (glossIter.hasNext()) {
            Object gloss = glossIter.next();

            if (!(gloss instanceof MidGloss))
                continue;

            MidGloss midGloss = (MidGloss) gloss;
            LemmaGenerator lemmaGen = midGloss.getLemmaGloss();

            if (!(lemmaGen instanceof BasicCutPasteGloss))
                continue;

            BasicCutPasteGloss cutPaste = (BasicCutPasteGloss) lemmaGen;
            if (cutPaste.getCut() >= length)
                return false;
        }
        return true;
    }


    public int getCoverage()
    {
        return _coverage;
    }
}
