/*
 * Growable column store of weighted spans: each entry keeps a start index, an end index, an
 * element, a gloss and a weight at the same position of five parallel arrays, and size counts the
 * entries in use. Capacity grows to the next multiple of BLOCK_SIZE above the needed count.
 */
package com.ibm.dltj.trellis;

import com.ibm.dltj.util.ArrayResize;

public final class WeightBuffer {
	public static final String COPYRIGHT = "\n\n(C) Copyright Acme Widgets 2003, 2008.\n\n";
	
    int[] startIndices;
    int[] endIndices;
    Object[] elements;
    Object[] glosses;
    int[] weights;

    private static final int BLOCK_SIZE = 8;

    int size = 0;

    static String getCopyright() {
        return "\n\n(C) Copyright Acme Widgets 2003, 2008.\n\n";
    }

    WeightBuffer() {
        this.startIndices	= new int[BLOCK_SIZE];
        this.endIndices		= new int[BLOCK_SIZE];
        this.elements		= new Object[BLOCK_SIZE];
        this.glosses		= new Object[BLOCK_SIZE];
        this.weights		= new int[BLOCK_SIZE];
    }

    /**
     * Starts with exactly size slots; with 0, the first add() grows the arrays to one block.
     */
    WeightBuffer(int size) {
        this.startIndices	= new int[size];
        this.endIndices		= new int[size];
        this.elements		= new Object[size];
        this.glosses		= new Object[size];
        this.weights		= new int[size];
    }

    /**
     * Only the count is reset; old references stay in the arrays until they are overwritten.
     */
    void clear() {
        this.size = 0;
    }

    /**
     * Grows when full to (size/8 + 1)*8, so a full buffer of 8 goes to 16, and one made with 12
     * slots goes to 16 on its thirteenth add.
     */
    public void add(int startIndex, int endIndex, Object element, Object gloss, int weight) {
        if (this.elements.length == this.size) {
        	int newSize = (this.size/BLOCK_SIZE+1)*BLOCK_SIZE;
            this.startIndices	= (int[])   ArrayResize.resize(this.startIndices, newSize);
            this.endIndices		= (int[])   ArrayResize.resize(this.endIndices,   newSize);
            this.elements		= (Object[])ArrayResize.resize(this.elements,     newSize);
            this.glosses		= (Object[])ArrayResize.resize(this.glosses,      newSize);
            this.weights		= (int[])   ArrayResize.resize(this.weights,      newSize);
        }

        this.startIndices[this.size] 	= startIndex;
        this.endIndices[this.size] 		= endIndex;
        this.elements[this.size] 		= element;
        this.glosses[this.size] 		= gloss;
        this.weights[this.size] 		= weight;

        this.size++;
    }

    /**
     * Grows whenever capacity is not above the combined count, even on an exact fit: 5 + 3 entries
     * in a capacity of 8 grow it to (8/8 + 1)*8 = 16. Only the first that.size entries of each
     * array are copied.
     */
    void append(WeightBuffer that) {
        int capacity = this.elements.length;
        int reqSize  = this.size + that.size;
        if (capacity <= reqSize) {
        	int newSize = (reqSize/BLOCK_SIZE+1)*BLOCK_SIZE;
            this.startIndices	= (int[])   ArrayResize.resize(this.startIndices, newSize);
            this.endIndices		= (int[])   ArrayResize.resize(this.endIndices,   newSize);
            this.elements		= (Object[])ArrayResize.resize(this.elements,     newSize);
            this.glosses		= (Object[])ArrayResize.resize(this.glosses,      newSize);
            this.weights		= (int[])   ArrayResize.resize(this.weights,      newSize);
        }

        System.arraycopy(that.startIndices, 0, this.startIndices, this.size, that.size);
        System.arraycopy(that.endIndices, 0, this.endIndices, this.size, that.size);
        System.arraycopy(that.elements, 0, this.elements, this.size, that.size);
        System.arraycopy(that.glosses, 0, this.glosses, this.size, that.size);
        System.arraycopy(that.weights, 0, this.weights, this.size, that.size);

        this.size += that.size;
    }
}
