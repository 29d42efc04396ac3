package com.ibm.dltj.netgeneric;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Messages;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * SDD Finite State Automaton graph data structure. Some generic methods
 * that do not require knowledge of the implementation.
 */

public interface NetGeneric extends NetGenericReadOnly, Statistics, Initializer {

    static final String COPYRIGHT = "\n\n(C) Copyright Sample Holdings 2003, 2008.\n\n";

	/**
	 * Returned by the ChangeEncapsulator to remove the value
	 */
	static final int VALUE_REMOVE = -1;

	/**
	 * Reutned by the ChangeEncapsulator to indicate that the value has not changed
	 */
	static final int VALUE_UNCHANGED = -2;

	/**
	 * Cell that marks end of iterator for a given input word
	 */
	static final int VALUE_BREAK = -3;

	/**
	 * Set the parameter that is a log of the maximum charcter, ie 8 for 256,
	 * although the getMaxChar will return 255.
	 */
	public void setMaxIndex(int log_maxchar) throws DLTException;

	/* read only functionality */
	/**
	 * Accessor for transitions, returns true if there is a transition from the
	 * given state on the character represented by the character.
	 */
	public boolean transitionPresent(int cur_state, int clean_char);

	public int transitionValue(int cur_state, int clean_char);

	/**
	 * Modify the existing finite state automaton by either modifying the integer
	 * of a final node or adding/removing nodes
	 * 
	 * @param key
	 *            word "word|tokenizable value" or pair "key=value" (where =
	 *            indicates an arbitrary separator character)
	 */
	public void modifyEntry(IndexIterator key, ChangeEncapsulator change) throws DLTException;

	/*
	 * Apply the given ChangeEncapsulator to all Final Values associated with the specified symbol
	 */
	void forAllInstances(int symbol, ChangeEncapsulator change) throws DLTException;
	
	/**
	 * Used only for creating bogus FSA for attaching at final nodes
	 */
	void attachFSA(IndexIterator key, Merger.MergerNode node) throws DLTException;

	/**
	 * Attaches the automaton the build node describes at the end of key.
	 */
	void attachFSA(IndexIterator key, BuildNode node) throws DLTException;

	/**
	 * Replaces the branch at the end of key by the one the merger node describes.
	 */
	void transformBranch(IndexIterator key, Merger.MergerNode node) throws DLTException;

	/**
	 * Replaces the branch at the end of key by the one the build node describes.
	 */
	void transformBranch(IndexIterator key, BuildNode node) throws DLTException;

	/**
	 * Return the "pre-allocated" size (specified when constructing the
	 * object). For an information on the final size of the table, see
	 * {@link NetGeneric#getNumUsedElements()}.
	 * 
	 * @return the number of cells allocated at construction
	 */
	public int getSize();

	/**
	 * Return character for classifying the actual FST type.
	 * 
	 * @return type signature
	 */
	public int getSignature();

	/**
	 * Read the finite state net from a data input stream (previously, this
	 * was a load method).
	 * 
	 * @param input
	 *            input stream from which to read
	 * @param start_size
	 *            initial size to allocate for the table
	 * @param max_char_index
	 *            initial maximum inex used in the table
	 * @exception DLTException
	 *  potentially several internal exceptions if types do not match properly   
	 */
    public void readNet(DataInput input, int first_link_index, int max_index, int signature) throws DLTException, IOException;

    /**
	 * Write the finite state net to a data stream (previously, this was a
	 * save method).
	 * 
	 * @param output
	 *            output stream
	 * @return size of the written data as reported by the DataOutput interface
	 *         (bytes?)
	 */
	public long writeNet(DataOutput output) throws IOException;

	/**
	 * Return the manipulator of the payloads stored under link index i (below the first link
	 * index), or null.
	 */
	PayloadManipulator getPayloadManipulator(int i);

	/**
	 * Set the manipulator of the payloads stored under link index i; returns the former one.
	 */
	PayloadManipulator setPayloadManipulator(int i, PayloadManipulator manipulator);

	/**
	 * The payload object stored under link of node, or defaultPayload when there is none.
	 */
	Object getPayload(int node, int link, Object defaultPayload) throws DLTException;

	/**
	 * A builder of automata from regular expressions over this net's indices.
	 */
	RegExBuilder getRegExBuilder();

	/**
	 * The largest value stored in the net.
	 */
	int getBiggestValue();

	/**
	 * Return a read-only view of this net.
	 */
	NetGenericReadOnly getReader();

	/**
	 * Make sure the net is ready to be modified.
	 */
	void ensureModifyStarted() throws DLTException;

	/**
	 * interface for returning integer values for SDDs.
	 * Implementation of the actual references and dereferences to
	 * integer values stored.  In the case when the data is an 
	 * object reference, this is important.
	 */
	interface IntegerValueManipulator {
		/**
		 * Decrease reference count on cell.
		 */
		public void dereferenceIntegerValue(int cell, int value);

		/**
		 * Find value of cell associated with the given value.
		 * Also increase reference count on cell.
		 */
		public int referenceIntegerValue(int cell, int value);

		/**
		 * Merge two values into a new value. Cell number could be modified
		 * to permit simpler logic. Note that this merges internal integer values.
		 */
		public int integerValueMergeInternal(int cell, int oldvalue, int newvalue) throws DLTException;

		/**
		 * Merge two values into a new value. Cell number could be modified
		 * to permit simpler logic.  This sort of merger uses the getObject()
		 * method to permit construction of new objects from old pieces of data.
		 */
		public int integerValueMerge(int cell, int oldvalue, Object other_obj) throws DLTException;

		/**
		 * Construct an object (or a pass through integer).
		 */
		public Object getObject(int cell, int value) throws DLTException;

		/**
		 * 
		 * This default implementation is for the case when final symbols represent
		 * integer values. Treating the input as an integer. The input and output 
		 * value is then -1 or a non-negative value.
		 */
		static public class Default implements IntegerValueManipulator {

			/**
			 * A plain integer holds no reference, so there is nothing to release.
			 */
			public void dereferenceIntegerValue(int cell, int value) {
				// no action
			}

			public int referenceIntegerValue(int cell, int value) {
				return value;
			}

			/**
			 * -1 means no value yet. Any other old value must equal the new one, or the merge
			 * fails.
			 */
			public int integerValueMergeInternal(int cell, int oldvalue, int newvalue) throws DLTException {
				if (oldvalue != -1 && oldvalue != newvalue)
					throw new DLTException(Messages.getString("wrong.call"));
				return newvalue;
			}

			/**
			 * Boxes the value; the cell is not used.
			 */
			public Object getObject(int cell, int value) throws DLTException {
				return new Integer(value);
			}

			/**
			 * Only Integer objects are accepted, and the same -1 rule as in
			 * integerValueMergeInternal applies.
			 */
			public int integerValueMerge(int cell, int oldvalue, Object other_obj) throws DLTException {
				if ((other_obj instanceof Integer)) {
					int newvalue = ((Integer) other_obj).intValue();
					if (oldvalue != -1 && oldvalue != newvalue)
						throw new DLTException(Messages.getString("wrong.call"));
					return newvalue;
				}
				throw new DLTException(Messages.getString("wrong.call"));
			}
		}
	}

	/**
	 * Change object which is useful for composing different (primarily boolean)
	 * changes
	 */
	static public interface ChangeEncapsulator {
		/**
		 * Apply change to node
		 * 
		 * @param old
		 *            value
		 * @return new value
		 */
		public int Apply(int old) throws DLTException;

		/**
		 * Simple Setter
		 */
		static public class Setter implements ChangeEncapsulator {
			private int val;

			public Setter(int value) {
				this.val = value;
			}

			@Override
			public int Apply(int old) {
				// Ignores the old value, so applying it always replaces whatever was stored.
				return val;
			}
		}
	}

	/**
	 * Sequences end at the first 0, so 0 cannot stand for a symbol inside a key.
	 */
	interface IndexIterator {
		/**
		 * Return first int in sequence. This will be called before
		 * any calls to next()
		 */
		int first();

		/**
		 * Return next int in sequence.
		 * Int sequence must be null-terminated (i.e., must return
		 * 0 (indicating no more perations to perform).
		 */
		int next();

		/**
		 * The empty key: the root of the net.
		 */
		IndexIterator Root = new Empty();

		/**
		 * Return from an array.
		 */
		class Array implements IndexIterator {
			/**
			 * Must end with a 0 element; otherwise next() reads past the end and throws
			 * ArrayIndexOutOfBoundsException.
			 */
			final private int[] arr;
			private int pos;

			/**
			 * Constructor.
			 */
			public Array(int[] arr) {
				// The array is kept by reference, so later changes to it show through.
				this.arr = arr;
			}

			/**
			 * Get first index.
			 */
			@Override
			public int first() {
				// Resetting pos lets the same iterator be replayed from the start.
				pos = 0;
				return arr[0];
			}

			/**
			 * Get the next index.
			 */
			@Override
			public int next() {
				// Pre-increment, so the first call after first() returns arr[1].
				return arr[++pos];
			}
		}

		/**
		 * Terminate a sequence by always supplying a 0 value.
		 */
		static class Empty implements IndexIterator {

			public Empty() {
			}

			/**
			 * Get first index.
			 */
			@Override
			public int first() {
				// first() already returns the terminator, so the sequence is empty.
				return 0;
			}

			/**
			 * Get the next index.
			 */
			@Override
			public int next() {
				return 0;
			}
		}
	}
}
