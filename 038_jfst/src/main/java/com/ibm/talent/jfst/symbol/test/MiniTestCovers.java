package com.ibm.talent.jfst.symbol.test;

import com.ibm.talent.jfst.symbol.FSTRunTimeException;
import com.ibm.talent.jfst.symbol.MSymbol;

import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;
import org.apache.uima.cas.text.AnnotationIndex;

/**
 * MiniTest that tests a given FeatureStructure Object against other
 * FeatureStructure Objects to see if it covers or is the same as the
 * other FeatureStructure Object.
 */
public class MiniTestCovers extends MiniTest {
    static String getCopyright() {
	return "\n\n(C) Copyright Example Vendor Ltd. 2006, 2013.\n\n" ;
    }

    /**
     * The Symbol whose value this class tests.
     */
    private final MSymbol symbolValue;

    /**
     * The Type of Annotation for which the position of the Annotation being
     * tested is compared.
     */
    private final Type searchType;

    /**
     * Creates and initializes a MiniTestCovers object for a specified Symbol.
     *
     * @param value
     *          A Symbol object representing the Symbol to be tested for.
     */
    public MiniTestCovers(Object value) {
        super();
        // Throws ClassCastException for a non-MSymbol value and NullPointerException for null.
        this.symbolValue = (MSymbol) value;
        this.searchType = this.symbolValue.getFSType();
        return ;
    }

    @Override
    public String toStringImage() {
        return ("[covers];");
    }

    public boolean test(FeatureStructure testFS) throws FSTRunTimeException {
        boolean result = false;

        /*
         * Get an Annotation Index for the Type we are looking for. If the index
         * is empty return false as there is no way that we can find an
         * Annotation
         */
        AnnotationIndex annIndex = testFS.getCAS().getAnnotationIndex(
                this.searchType);
        if (annIndex.size() < 1) {
            return this.negated ^ result;
        }

        /*
         * Get an iterator for the index, then move the iterator to where this
         * FeatureStructure would be if it was an AnnotationFS. The
         * FeatureStructure that is currently being pointed at will be the
         * Annotation that begins at the same place as ours, or the first
         * Annotation to begin after where our would be.
         */
        FSIterator iter = annIndex.iterator();
        iter.moveTo(testFS);

        // Invalid means no annotation sorts at or after testFS, so nothing can be covered.
        if (!iter.isValid()) {
            return this.negated ^ result;
        }

        /*
         * Move through the iterator until one of the following happens: A match
         * is found; the beginning of the current annotation is at or beyond the
         * end of our FS; the end of the iterator is reached.
         */
        boolean flag = false;
        // Stops at the first candidate symbolValue accepts. A rejected candidate does not stop the
        // scan.
        while (!result && !flag && iter.isValid()) {
            AnnotationFS testAFS = (AnnotationFS) iter.get();
            if (testAFS.getBegin() >= ((AnnotationFS) testFS).getEnd()) {
                /*
                 * This annotation begins at or after our end, so neither it
                 * nor any later one can be covered. We can return false.
                 */
                flag = true;
            } else if (testAFS.getEnd() <= ((AnnotationFS) testFS)
                    .getEnd()) {
                result = this.symbolValue.test(testAFS);
            }
            iter.moveToNext();
        }

        return this.negated ^ result;
    }
}
