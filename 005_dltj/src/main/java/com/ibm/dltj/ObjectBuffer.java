package com.ibm.dltj;

/**
 * Var-sized buffer class.
 * <p>
 * Buffer class. Implements dynamically grows if new elements are
 * added which exceeds the size of the buffer.
 * <p>
 *
 */
public class ObjectBuffer implements Buffer {
	/**
	 * Nothing in the buffer depends on this text; it is only returned.
	 */
	static String getCopyright() {
		return "\n\n(C) Copyright IBM Corp. 2003, 2012.\n\n" ;
	} 

    /**
     * Position in the buffer;
     */
    protected int pos;

    /**
     * array of elements of the buffer
     */
    protected Object element[];

    /**
     * Constructor.
     */
    public ObjectBuffer () { 
    	// Starts with room for 16 elements; grow doubles from there, 16 to 32 to 64.
    	init (16);
    }

    /**
     * Constructor.
     */
    public ObjectBuffer (int initial) { 
        init (initial);
    }

    /**
     * The method initializes the data array.
     *
     * <p>The data array will be created with the given size. If the 
     * initial size is not big enough then the array will be grown
     * when elements are added to the buffer.
     *
     * @param element_count initial number of elements
     */
    protected void init (int element_count) {
    	pos = 0;
    	element = new Object[element_count];
    }

    /**
     * Adds a new element to the buffer. If size limit is not enough, the buffer
     * will increase automatically.
     *
     * @param in Object which should be added to the buffer
     */
    public void add (Object in) {
    	// Grows only when every slot up to the array length is used, so a full buffer of 16
    	// becomes 32 before the 17th element is stored.
    	if (remaining () <= 0) grow ();
    	element[pos++] = in;
    }

    /**
     * Replace element of the buffer. If the position is over
     * the size limit, the array will be expanded.
     *
     * @param index Specifies the index which should be replaced
     * @param in Specifies the object which replace the index element of the buffer
     */
    public void set (int index, Object in) {
    	while (limit () <= index) grow ();
    	// The array has been grown until index fits: limit 16 and index 40 double it twice, to 64.
    	// set never moves pos, so an element past the position is not counted by position, getLast
    	// or addAll.
    	element[index] = in;
    }

    /**
     * Returns the indexth element of the buffer.
     *
     * @param index Specifies the index (number) of the element
     *
     * @return returns object
     */
    public Object get (int index) {
        // Only the array length bounds the index, not pos, so slots past the position can still be
        // returned. This includes slots left behind by clear.
        return (index < element.length) ? element[index] : null;
    }

    /**
     * Returns the first element of the buffer.
     *
     * @return returns object
     */
    public Object getFirst () {
        return (pos > 0) ? element[0] : null;
    }

    /**
     * Returns the last element of the buffer.
     *
     * @return returns object
     */
    public Object getLast () {
        return (pos > 0) ? element[pos - 1] : null;
    }

    /**
     * Reset buffer
     */
    public void clear () {
        // Only the position is reset; the array keeps its size and its old references.
        pos = 0;
    }

    /**
     * Returns the maximum count of elements that can be stored 
     * in the buffer.
     */
    public int limit () {
    	return element.length;
    }

    /**
     * Returns the state of the initial buffer, what is left in the buffer.
     *
     * @return returns the difference of pos from the size of the array
     */
    public int remaining () {
    	return element.length - pos;
    } 

    /**
     * Returns the current position of the buffer
     *
     * @return position
     */
    public int position () {
    	return pos;
    }

    /**
     * Increases the size of the buffer with factor 2
     * The buffer elements will be copied to a new
     * buffer.
     *
     * @return returns size of the New in int
     */
    public int grow () {
        // Copies every slot, used or not, into an array of twice the length.
        Object nw[] = new Object[element.length * 2];
        System.arraycopy (element, 0, nw, 0, element.length);
        element = nw;
        return element.length;
    }

    /**
     * Adds the value of a buffer to a new ObjectBuffer and extends
     * it initially.
     *
     * @param in buffer, which should be added
     */
    public void addAll (Buffer in) {
        // Any other Buffer implementation is ignored and this buffer is left unchanged.
        if (in instanceof ObjectBuffer) {
            int datasize = in.position ();
            // Grows until more than datasize slots remain, so at least one slot is still free
            // after the copy. Example: limit 16, pos 10 and datasize 6 give remaining 6, so the
            // array grows to 32.
            while (remaining () <= datasize)
                grow ();
            // References are copied, so both buffers share the same element objects.
            System.arraycopy (((ObjectBuffer) in).element, 0, element, pos, datasize);
            pos += datasize;
        }
    }
}
