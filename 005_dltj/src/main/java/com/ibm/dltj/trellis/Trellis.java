package com.ibm.dltj.trellis;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.GlossCollection;

/**
 * A lattice of the readings of a stretch of text: each element spans the text from a start to an
 * end index with its glosses; {@link #process()} chooses the best path through it.
 */
public interface Trellis {

    /** Makes the trellis empty for text that ends at endIndex. */
    void init(int endIndex);

    /** Removes every element. */
    void clear();

    /** Start of the text the elements cover. */
    int getStartIndex();

    /** End of the text the elements cover. */
    int getEndIndex();

    /** Whether more than one element starts at the position. */
    boolean isAmbiguous(int position);

    boolean isEmpty();

    /** Adds an element from start to endIndex with its glosses. */
    void addElement(int start, int endIndex, GlossCollection collection);

    /** The glosses of the elements from position to endIndex. */
    GlossCollection[] getElement(int position, int endIndex);

    /** Adds the elements of another trellis. */
    void append(Trellis trellis, int right, int end, boolean spaceAmbiguity);

    /** The best path: its first edge, each edge linking to the next. */
    EdgeListElement process() throws DLTException;
}
