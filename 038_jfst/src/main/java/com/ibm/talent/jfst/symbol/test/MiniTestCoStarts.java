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
 * FeatureStructure Objects to see if it co-starts with the other
 * FeatureStructure Object.
 */
public class MiniTestCoStarts extends MiniTest {
    static String getCopyright() {
	return "\n\n(C) Copyright Example Vendor Ltd. 2006, 2013.\n\n" ;
    }

    private final MSymbol symbolValue;
    private final Type searchType;

    /**
     * Creates and initializes a MiniTestCoStarts object for a specified Object.
     *
     * @param value
     *          A Symbol object representing the Symbol to be tested for.
     */
    public MiniTestCoStarts(Object value) {
        super();
        // Throws ClassCastException for a non-MSymbol value and NullPointerException for null.
        this.symbolValue = (MSymbol) value;
        this.searchType = this.symbolValue.getFSType();
        return ;
    }

    public boolean equals(MiniTest other) {
        if (!super.equals(other)) {
            return false;
        }
        MiniTestCoStarts other2 = (MiniTestCoStarts) other;
        if (this.searchType == null) {
            if (other2.searchType != null) {
                return false;
            }
        } else if (!this.searchType.equals(other2.searchType)) {
            return false;
        }
        if (this.symbolValue == null) {
            if (other2.symbolValue != null) {
                return false;
            }
        } else if (!this.symbolValue.equals(other2.symbolValue)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(this._toString());
        result.append(", symbolValue=");
        result.append((this.symbolValue == null) ?
                "null" : this.symbolValue.toString());
        result.append(", searchType=");
        result.append((this.searchType == null) ?
                "null" : this.searchType.getName());
        result.append("]");
        return result.toString();
    }

    @Override
    public String toStringImage() {
        return ("[co_start];");
    }

    /**
     * Test a specified FeatureStructure and returns a boolean indicating if the
     * specified FeatureStructure was accepted. Co-starting means same begin
     * offset.
     */
    public boolean test(FeatureStructure testFS) throws FSTRunTimeException {

        boolean result = false;

        /*
         * Get an annotation index for the searchType, if the size is less than
         * one return false as we know there isn't a FeatureStructure that meets
         * the criteria (with size zero) or anything we can compare (less than
         * zero, which should never happen).
         */
        AnnotationIndex annIndex = testFS.getCAS().getAnnotationIndex(
                this.searchType);
        // An empty index gives false, or true when negated.
        if (annIndex.size() < 1) {
            return this.negated ^ result;
        }

        /*
         * Get an iterator for the annotation index. Move the iterator to where
         * the specified FeatureStructure would be placed if it were an
         * AnnotationFS, get the FeatureStructure at that position. The
         * FeatureStructure that the iterator is now pointing at is the first
         * AnnotationFS that has a begin that is the same or greater than the
         * FeatureStructure we are comparing to.
         */
        FSIterator iter = annIndex.iterator();
        // testFS must be an AnnotationFS, since it is cast below.
        iter.moveTo(testFS);
        // Invalid means testFS sorts after every annotation, so only the last ones can share its
        // begin.
        if (!iter.isValid()) {
            iter.moveToLast();
        } else {
            // The annotations from our sort position on are checked while they share our begin.
            while (!result && iter.isValid()
                    && ((AnnotationFS) iter.get()).getBegin() == ((AnnotationFS) testFS).getBegin()) {
                result = this.symbolValue.test(iter.get());
                iter.moveToNext();
            }
            // An annotation with our begin but a larger end sorts before testFS in the
            // annotation index, so the check goes on backwards from one step before our position.
            iter.moveTo(testFS);
            iter.moveToPrevious();
        }
        while (!result && iter.isValid()
                && ((AnnotationFS) iter.get()).getBegin() == ((AnnotationFS) testFS).getBegin()) {
            result = this.symbolValue.test(iter.get());
            iter.moveToPrevious();
        }

        // Every co-starting annotation is passed to symbolValue until one is accepted.
        return this.negated ^ result;
    }
}
