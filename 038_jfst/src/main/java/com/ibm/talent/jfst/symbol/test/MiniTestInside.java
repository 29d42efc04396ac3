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
 * FeatureStructure Object to see if it's span is completely contained within
 * the span of the other FeatureStructure.
 */
public class MiniTestInside extends MiniTest {
    static String getCopyright() {
	return "\n\n(C) Copyright Example Vendor Ltd. 2006, 2013.\n\n" ;
    }

    /**
     * The Symbol value being searched for
     */
    final MSymbol symbolValue;

    /**
     * Type of annotation containing symbol
     */
    final Type searchType;

    /**
     * Construct a MiniTestInside object for a FeatureStructure
     *
     * @param value
     *          A MSymbol object representing the Symbol to be tested for.
     */
    public MiniTestInside(Object value) {
        super();
        // Throws ClassCastException for a non-MSymbol value and NullPointerException for null.
        this.symbolValue = (MSymbol) value;
        this.searchType = this.symbolValue.getFSType();
        return;
    }

    /**
     * The cast assumes other is a MiniTestInside once super.equals passes.
     */
    public boolean equals(MiniTest other) {
        if (!super.equals(other)) {
            return false;
        }
        MiniTestInside other2 = (MiniTestInside) other;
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
        result.append((this.symbolValue == null) ? "null" : this.symbolValue
                .toString());
        result.append(", searchType=");
        result.append((this.searchType == null) ? "null" : this.searchType
                .getName());
        result.append("]");
        return result.toString();
    }

    @Override
    public String toStringImage() {
        return ("[inside];");
    }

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
        iter.moveTo(testFS);

        // Every annotation sorts before testFS, so the last one begins no later than ours. Ending
        // at or after our end then means it contains our span.
        if (!iter.isValid()) {
            /*
             * Since we are at the end of the sequence there are no FSs that
             * begin after this position. There may be a FS that begins before
             * the position, so move backwards from the last FS and test it.
             */
            iter.moveToLast();
            while (iter.isValid()) {
                AnnotationFS testFS2 = (AnnotationFS) iter.get();
                if (testFS2.getEnd() >= ((AnnotationFS) testFS)
                        .getEnd()) {
                    result = this.symbolValue.test((FeatureStructure) testFS2);
                    break;
                }
                iter.moveToPrevious();
            }
        } else {

            AnnotationFS testAFS2 = (AnnotationFS) iter.get();
            // Whether or not the iterator lands on an annotation equal to testFS, earlier
            // annotations are examined.
            {
                // Containing annotations begin at or before ours and so sort before this position,
                // hence the backward scan.
                iter.moveToPrevious();

                /*
                 * Move backwards through the iterator until an annotation is
                 * found that ends at or after the end of our FS, or the start
                 * of the iterator is reached.
                 */
                while (iter.isValid()) {
                    testAFS2 = (AnnotationFS) iter.get();
                    // Only the nearest earlier annotation reaching our end is tested, and a
                    // rejection ends the search. Example: for testFS [5,8] preceded by [0,4],
                    // [2,9], [3,6], the scan skips [3,6], tests [2,9] and never reaches [0,4].
                    if (testAFS2.getEnd() >= ((AnnotationFS) testFS).getEnd()) {
                        result = this.symbolValue.test(testAFS2);
                        break;
                    }
                    iter.moveToPrevious();
                }
            }
        }

        return this.negated ^ result;
    }
}
