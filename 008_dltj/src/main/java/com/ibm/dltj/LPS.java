package com.ibm.dltj;

import com.ibm.dltj.parser.ParsingStreamConstants;
import com.ibm.dltj.parser.impl.LPI;

/**
 * Iterates over the links of a linguistic parsing structure.
 */
@Deprecated
public class LPS implements ParsingStreamConstants, Cloneable {
	/**
	 * The first link to the linguistic parsing structure
	 */
	LPI first;
	/**
	 * A reference to the current position in the linguistic parsing structure.
	 */
	public LPI current;

	/**
	 * The type of a standard link.
	 */
	public static final int TYPE_STDLPI = 0;

	/**
	 * An alternative route in lattice.
	 */
	public static final int TYPE_FORK = TYPE_STDLPI + 1;

	/**
	 * Marks the end of an alternative route.
	 */
	public static final int TYPE_GO = TYPE_FORK + 1;

	/**
	 * The type of a punctuation link.
	 * 
	 * @see #getType()
	 */
	public static final int TYPE_PUNCTUATION = 4;
	public static final int TYPE_GROUP = TYPE_PUNCTUATION + 1;
	/**
	 * Unknown link type.
	 */
	public static final int TYPE_UNKNOWN = TYPE_GROUP + 1;
	/**
	 * TYPE_GROUP is 5, TYPE_UNKNOWN 6 and TYPE_BREAKPOINT 7. No type in this class has the value
	 * 3. The BREAKPOINT_ and GROUP_ kinds below are a separate number space that reuses 1 to 3.
	 */
	public static final int TYPE_BREAKPOINT = TYPE_UNKNOWN + 1;

	/**
	 * The kind of a breakpoint created at the end of a paragraph.
	 */
	public static final int BREAKPOINT_PARAGRAPH = TYPE_STDLPI + 1;

	/**
	 * The kind of a breakpoint created at the end of a sentence.
	 */
	public static final int BREAKPOINT_SENTENCE = BREAKPOINT_PARAGRAPH + 1;


	/**
	 * The kind of a group start event indicating the start of a compound
	 * entity.
	 */
	public static final int GROUP_COMPOUND = 1;

	/**
	 * The kind of a group start event indicating the start of a sentence.
	 */
	public static final int GROUP_SENTENCE = GROUP_COMPOUND + 1;
	/**
	 * The kind of a group start event indicating the start of a paragraph.
	 */
	public static final int GROUP_PARAGRAPH = GROUP_SENTENCE + 1;

	/**
	 * The copyright message.
	 * 
	 * @return The copyright message.
	 */
	static String getCopyright() {
		return "\n\n(C) Copyright Example Vendor Ltd. 2003, 2013.\n\n";
	}

	/**
	 * Instantiates this class with the first link to the linguistic data
	 * structure.
	 * 
	 * @param first
	 *            The first link to the linguistic data structure.
	 */
	LPS(LPI first) {
		this.first = first;
		// The cursor starts at the first link, and first() rewinds to it.
		this.current = first;
	}

	/** {@inheritDoc} */
	@Override
	public Object clone() {
		// The copy starts at this stream's current link, so its first() returns to that link and
		// not to this stream's first link. Both streams share the same link objects.
		return new LPS(this.current);
	}

	/**
	 * Queries whether the current position refers to a link. This synonym of
	 * the {@link #valid()} method is retained for backwards compatibility.
	 * 
	 * @return true if the linguistic parsing stream contains data
	 */
	public boolean ok() {
		// This is identical to valid().
		return this.current != null;
	}

	/**
	 * Queries whether the current position refers to a link.
	 * 
	 * @return true if the linguistic parsing stream contains data
	 */
	public boolean valid() {
		return this.current != null;
	}

	/**
	 * Sets the current position to the first link of the linguistic parsing
	 * stream.
	 * 
	 * @throws DLTException
	 *             This currently does not occur.
	 */
	final public void first() throws DLTException {
		this.current = this.first;
	}

	/**
	 * Returns 0, indicating no link weight.
	 * 
	 * @return Returns 0.
	 * @throws DLTException
	 *             This currently does not occur.
	 */
	final public int getProbability() throws DLTException {
		return 0;
	}

	/**
	 * Returns the link type of the current position in the linguistic parsing
	 * stream.
	 * 
	 * @return An integer value with a symbolic definition for a link type; i.e.
	 *         TYPE_xxx where xxx is one of:<br>
	 *         <ul>
	 *         <li>STDLPI</li>
	 *         <li>FORK</li>
	 *         <li>GO</li>
	 *         <li>PUNCTUATION</li>
	 *         <li>GROUP</li>
	 *         <li>UNKNOWN</li>
	 *         </ul>
	 * @throws DLTException
	 *             Internal error.
	 */
	final public int getType() throws DLTException {
		// There is no valid() check here or in getBegin/getEnd. Call them only while valid() is
		// true.
		return this.current.getType();
	}

	/**
	 * Returns the base offset of the first character of the lexical token.
	 * 
	 * @return An integer value representing the position of a character in the
	 *         source used as an offset from the base position, zero-indexed.
	 * @throws DLTException
	 *             The operation failed; invalid input
	 */
	final public int getBegin() throws DLTException {
		return this.current.getBegin();
	}

	/**
	 * Returns the base offset of the end of the lexical token.
	 * 
	 * @return An integer value representing the position of a character in the
	 *         source used as an offset from the base position, zero-indexed.
	 * @throws DLTException
	 *             The operation failed; invalid input
	 */
	final public int getEnd() throws DLTException {
		return this.current.getEnd();
	}

	/**
	 * Returns the number of items in the lattice of the given type.
	 * 
	 * @param type
	 *            The given type.
	 * @return The number of identified items.
	 * @throws DLTException
	 *             There was an internal error.
	 */
	final public int getSize(int type) throws DLTException {
		int n = 0;

		// An empty or exhausted stream throws here instead of returning 0.
		if (!valid())
			throw new DLTException();

		LPI saved = this.current;
		first();

		try {
			while (valid()) {
				n += (getType() == type) ? 1 : 0;
				nextProbable();
			}
		} catch (DLTException dlte) {
			// A failure partway through is printed, and the partial count is still returned after
			// the rewind.
			dlte.printStackTrace();
		}

		// The walk above leaves current null. The position held before the call is restored, so
		// counting does not move the caller's cursor.
		this.current = saved;

		return n;
	}

	/**
	 * Moves to the next link in the linguistic parsing stream.
	 * 
	 * @throws DLTException
	 *             There was an internal error.
	 */
	final public void nextProbable() throws DLTException {
		// Stepping past the last link leaves current null, which valid() then reports. Calling
		// again while not valid dereferences null.
		this.current = this.current.next;
	}

	/**
	 * Returns the number of links in the lattice following this point. This
	 * currently always returns 1.
	 * 
	 * @return 1, the number of links in the lattice.
	 * @throws DLTException
	 *             There was an error in this method.
	 */
	final public int getNumNext() throws DLTException {
		return 1;
	}

	/**
	 * Returns 0.
	 */
	final public int getNumDecomp() throws DLTException {
		return 0;
	}

	/**
	 * Returns null.
	 */
	final public LPS getDecomp(int aDecomp) throws DLTException {
		return null;
	}

	/**
	 * Does nothing.
	 */
	final public void getDecomp(LPS ptr, int aDecomp) throws DLTException {
	}

	/**
	 * Moves to the next link in the lattice; the depth is ignored.
	 * 
	 * @param depth
	 *            Not used.
	 * @throws DLTException
	 *             There was an internal error.
	 */
	final public void next(int depth) throws DLTException {
		this.current = this.current.next;
	}

	/**
	 * Returns an Entry which contains the glosses found at the current
	 * location in the lattice; for links other than standard links the entry
	 * is empty.
	 * 
	 * @return The entry holding the glosses.
	 * @throws DLTException
	 *             The current position is not valid.
	 */
	final public Entry getEntry() throws DLTException {
		if (!valid())
			throw new DLTException();

		// Only standard links carry glosses. Other link types get an empty Entry, whereas
		// getGlosses returns null for them.
		if (this.current instanceof com.ibm.dltj.parser.impl.StdLPI)
			return new Entry(
					((com.ibm.dltj.parser.impl.StdLPI) this.current).glossCollection);
		return new Entry();
	}

	/**
	 * Returns the glosses of the current standard link, or null for other
	 * link types.
	 */
	final public GlossCollection getGlosses() throws DLTException {
		if (!valid())
			throw new DLTException();

		if (this.current instanceof com.ibm.dltj.parser.impl.StdLPI)
			return ((com.ibm.dltj.parser.impl.StdLPI) this.current).glossCollection;

		return null;
	}

	/**
	 * Reinitializes a given instance of Entry so as to adopt the glosses that
	 * can be found in a given location in the lattice.
	 * 
	 * @param entry
	 *            The instance of Entry; if the current position in the
	 *            lattice does not contain link data for a standard link then
	 *            this entry will be reset.
	 * @throws DLTException
	 *             The current position is not valid.
	 */
	final public void getEntry(Entry entry) throws DLTException {
		if (!valid())
			throw new DLTException();

		// The caller's entry is reset for non-standard links, so it never keeps glosses left over
		// from an earlier link.
		if (this.current instanceof com.ibm.dltj.parser.impl.StdLPI)
			entry
					.set(((com.ibm.dltj.parser.impl.StdLPI) this.current).glossCollection);
		else
			entry.reset();
	}

	/**
	 * Returns a data value depending on its type. Currently only used for
	 * {@link #TYPE_UNKNOWN} links, so you can distinguish the types of
	 * unrecognizable text.
	 * 
	 * @return The class of the unknown data if the current link is an unknown
	 *         link; for other link types the return value is 0.
	 * @throws DLTException
	 *             The current position is not valid.
	 */
	final public int getData() throws DLTException {
		if (!valid())
			throw new DLTException();

		if (this.current instanceof com.ibm.dltj.parser.impl.UnknownLPI)
			return ((com.ibm.dltj.parser.impl.UnknownLPI) this.current).clss;

		return 0;
	}   
}
