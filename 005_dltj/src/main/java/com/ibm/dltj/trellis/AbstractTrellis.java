package com.ibm.dltj.trellis;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.gloss.TokenClassGloss;
import com.ibm.dltj.util.ArrayResize;

/**
 * This class is the abstract base class for classes that implement the Trellis interface.
 *
 * <p>The {@link #clear()}, {@link #init(int)}, {@link #isAmbiguous(int)}, {@link #isEmpty()}, {@link #getStartIndex()},
 * {@link #getEndIndex()}, {@link #addElement(int, int, GlossCollection)}, {@link #getElement(int, int)}, and
 * {@link #append(Trellis, int, int, boolean)} methods are already fully implemented.
 */
abstract class AbstractTrellis implements Trellis {
    /** The left endpoint of this Trellis's range. */
    protected int startIndex;
    /** The right endpoint of this Trellis's range. */
    protected int endIndex;

    /** This Trellis's GlossFilter. */
    protected final GlossFilter filter;

    /** An empty array of GlossCollections. */
    protected static final GlossCollection[] EMPTY_GLOSS_COLLECTION_ARRAY = new GlossCollection[0];

    /** Debugging flag. */
    protected static final boolean DEBUG = "1".equals(System.getProperty("com.ibm.dltj.trellis.debug"));

    /** The internal representation of this Trellis's parts. */
    protected final ElementList elementList = new ElementList();

    /**
     * Returns a fixed notice string and touches no instance state.
     */
    static String getCopyright() {
        return "\n\n(C) Copyright Example Corp. 2003, 2012.\n\n";
    }

    protected AbstractTrellis() {
        this(new DefaultGlossFilter());
    }

    protected AbstractTrellis(final GlossFilter filter) {
        this.filter = filter;
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.trellis.Trellis#init(int)
     */
    public void init(final int endIndex) {
        // Start and end are set to the same value, so the trellis reports itself empty until an
        // element extends the end.
        this.endIndex = endIndex;
        this.startIndex = endIndex;
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.trellis.Trellis#clear()
     */
    public void clear() {
        // This must run before the indices are zeroed, because the span sizes how many head and
        // tail slots get reset. For example, start 3 and end 7 clear 5 slots.
        elementList.clear(endIndex - startIndex + 1);
        endIndex = 0;
        startIndex = 0;
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.trellis.Trellis#getStartIndex()
     */
    public int getStartIndex() {
        return startIndex;
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.trellis.Trellis#getEndIndex()
     */
    public int getEndIndex() {
        return endIndex;
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.trellis.Trellis#isAmbiguous(int)
     */
    public boolean isAmbiguous(final int position) {
        if (isEmpty()) {
            return false;
        } else {
            // In a non-empty trellis, every position other than the current right endpoint counts
            // as ambiguous.
            return endIndex != position;
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.trellis.Trellis#isEmpty()
     */
    public boolean isEmpty() {
        return startIndex == endIndex;
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.trellis.Trellis#addElement(int, int, com.ibm.dltj.GlossCollection)
     */
    public void addElement(final int start, final int endIndex, final GlossCollection collection) {
        // The end index only ever grows, so adding a shorter element never pulls it back.
        if (this.endIndex < endIndex) {
            this.endIndex = endIndex;
        }

        // ensure the chain is up to date;
        elementList.chainUp(start - startIndex, elementList.addElement(start, endIndex, collection));
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.trellis.Trellis#getElement(int, int)
     */
    public GlossCollection[] getElement(final int position, final int endIndex) {

        // Count the number of unique gloss collections...
        final int indexStart = position - startIndex;
        int count = 0;

        GlossCollection glossCollection = null;
        // Only a run of the same collection reference is collapsed. A collection that comes back
        // after a different one is counted again.
        for (int e = elementList.head(indexStart); e != 0; e = elementList.next(e)) {
            if (endIndex == elementList.endIndex(e) && glossCollection != elementList.gloss(e)) {
                glossCollection = elementList.gloss(e);
                count++;
            }
        }
        if (count == 0) {
            return EMPTY_GLOSS_COLLECTION_ARRAY;
        } else {
            // ...and then put them in the array.
            final GlossCollection[] array = new GlossCollection[count];

            // This pass must apply exactly the same test as the counting pass, or the array size
            // and the number of writes will disagree.
            count = 0;
            glossCollection = null;
            for (int e = elementList.head(indexStart); e != 0; e = elementList.next(e)) {
                if (endIndex == elementList.endIndex(e) && glossCollection != elementList.gloss(e)) {
                    glossCollection = elementList.gloss(e);
                    array[count++] = elementList.gloss(e);
                }
            }

            return array;
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.trellis.Trellis#append(com.ibm.dltj.trellis.Trellis, int, int, boolean)
     */
    public void append(final Trellis trellis, final int right, final int end, final boolean spaceAmbiguity) {
        // Only a StateTrellis can be appended; any other Trellis implementation fails here with a
        // ClassCastException.
        final StateTrellis object = (StateTrellis) trellis;

        if (this.endIndex < end) {
            this.endIndex = end;
        }

        // Source positions from right up to end - 1 are read, relative to the source trellis's own
        // start index.
        for (int i = right; i < end; i++) {
            for (int e2 = object.elementList.head(i - object.startIndex); e2 != 0; e2 = object.elementList
                    .next(e2)) {
                final int startIndex2 = object.elementList.startIndex(e2);
                final int endIndex2 = object.elementList.endIndex(e2);
                // Elements that reach past end are left out.
                if (end < endIndex2) {
                    continue;
                }

                final GlossCollection collection = object.elementList.gloss(e2);
                // With spaceAmbiguity set, an element spanning exactly right to end is dropped
                // unless it holds a single gloss or starts with a TokenClassGloss.
                if (spaceAmbiguity && right == startIndex2 && end == endIndex2 && collection.size() != 1
                        && !(collection.get(0) instanceof TokenClassGloss)) {
                    continue;
                }

                // add element
                this.elementList.chainUp(i - this.startIndex, this.elementList.addElement(startIndex2, endIndex2,
                        collection));
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public abstract EdgeListElement process() throws DLTException;

    /**
     * Extracts the processed result.
     *
     * @throws DLTException on failure.
     */
    protected abstract void extract() throws DLTException;

    /**
     * Hook for subclasses; does nothing by default.
     *
     * @see #process()
     */
    protected void terminate() {
    }

    /**
     * The internal representation of the Trellis.
     */
    protected static final class ElementList extends SingleLinkedList {
        /**
         * These are parallel arrays indexed by the element number returned from addElement. Slot 0
         * is never used, because 0 marks the end of a chain.
         */
        int[] startIndex;
        int[] endIndex;
        GlossCollection[] gloss;

        ElementList() {
            startIndex = EMPTY_INT_ARRAY;
            endIndex = EMPTY_INT_ARRAY;
            gloss = EMPTY_GLOSS_COLLECTION_ARRAY;
        }

        public int addElement(final int startIndex, final int endIndex, final GlossCollection gloss) {
            // Element numbers start at 1, because the list's size starts at 1.
            final int index = size++;

            // The grow override below resizes all four arrays together before any of them is
            // written.
            ensureCapacity(index);
            this.startIndex[index] = startIndex;
            this.endIndex[index] = endIndex;
            this.gloss[index] = gloss;

            return index;
        }

        @Override
        protected void grow(final int capacity) {
            // The next array from the superclass and these three arrays always keep the same
            // capacity.
            super.grow(capacity);
            startIndex = (int[]) ArrayResize.resize(startIndex, capacity);
            endIndex = (int[]) ArrayResize.resize(endIndex, capacity);
            gloss = (GlossCollection[]) ArrayResize.resize(gloss, capacity);
        }

        @Override
        protected void shrink() {
            super.shrink();
            // Dropping the arrays is safe, because the next addElement regrows them through
            // ensureCapacity.
            startIndex = EMPTY_INT_ARRAY;
            endIndex = EMPTY_INT_ARRAY;
            gloss = EMPTY_GLOSS_COLLECTION_ARRAY;
        }

        public int startIndex(final int e) {
            return startIndex[e];
        }

        public int endIndex(final int e) {
            return endIndex[e];
        }

        public GlossCollection gloss(final int e) {
            return gloss[e];
        }

        public int length(final int e) {
            // For example, start 2 and end 5 give a length of 3.
            return endIndex[e] - startIndex[e];
        }
    }
}
