package com.ibm.talent.jfst.symbol.test;

import com.ibm.talent.jfst.symbol.FSTRunTimeException;
import com.ibm.talent.jfst.symbol.MSymbol;

import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;
import org.apache.uima.cas.text.AnnotationIndex;

/**
 * MiniTest that tests a given FeatureStructure Object against another
 * FeatureStructure Object to see if it's end position is co-end with the other
 * FeatureStructure Object.
 */
public class MiniTestCoEnds extends MiniTest {
    static String getCopyright() {
	return "\n\n(C) Copyright Example Vendor Ltd. 2006, 2013.\n\n" ;
    }

    private final MSymbol symbolValue;
    private final Type searchType;

    /**
     * Creates and initializes a MiniTestCoEnds object for a specified Object.
     *
     * @param value
     *          A MSymbol object representing the Symbol to be tested for.
     */
    public MiniTestCoEnds(Object value) {
        super();
        // Throws ClassCastException unless value is an MSymbol, and NullPointerException if it is
        // null. The search type is fixed here from the symbol.
        this.symbolValue = (MSymbol) value;
        this.searchType = symbolValue.getFSType();
        return ;
    }

    /**
     * The cast assumes other is a MiniTestCoEnds once super.equals passes; any other class throws
     * ClassCastException.
     */
    public boolean equals(MiniTest other) {
        if (!super.equals(other)) {
            return false;
        }
        MiniTestCoEnds other2 = (MiniTestCoEnds) other;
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
                "null": this.symbolValue.toString());
        result.append(", searchType=");
        result.append((this.searchType == null) ?
                "null" : this.searchType.getName());
        result.append("]");
        return result.toString();
    }

    @Override
    public String toStringImage() {
        return ("[co_end];");
    }

    /**
     * Test a specified FeatureStructure and returns a boolean indicating if the
     * specified FeatureStructure was accepted.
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
        // With no annotations of the search type the result is false, so a negated test succeeds.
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
        // testFS must be an AnnotationFS, since it is cast below. moveTo places the iterator at
        // the first annotation not ordered before it.
        iter.moveTo(testFS);
        while (iter.isValid()) {
            AnnotationFS testAFS = (AnnotationFS) iter.get();
            // Only the first co-ending annotation found is handed to symbolValue. Its answer is
            // final even if it rejects and another co-ending annotation exists.
            if (testAFS.getEnd() == ((AnnotationFS) testFS).getEnd()) {
                result = this.symbolValue.test(testAFS);
                return this.negated ^ result;
            } else {
                // The forward scan stops at the first annotation that begins at or after our end.
                if (testAFS.getBegin() >= ((AnnotationFS) testFS).getEnd()) {
                    break;
                } else {
                    iter.moveToNext();
                }
            }
        }

        /*
         * No match so far, so try coming from the end of the sequence of
         * annotations. We may have moved past the end of the sequence with this
         * last "moveToNext", but all we have to do is check to see if the
         * iterator is valid which can be done by "moving to" back on the input
         * fs. if in-valid, move-to-last.
         */
        iter.moveTo(testFS);
        if (!iter.isValid()) {
            iter.moveToLast();
        }

        // This scan can run to the start of the index, so in the worst case it visits every
        // earlier annotation.
        while (iter.isValid()) {
            AnnotationFS testAFS = (AnnotationFS) iter.get();
            if (testAFS.getEnd() == ((AnnotationFS) testFS).getEnd()) {
                result = this.symbolValue.test(testAFS);
                return this.negated ^ result;
            } else {
                iter.moveToPrevious();
            }
        }

        // Reached only when no annotation shares our end.
        return this.negated ^ result;
    }
}
