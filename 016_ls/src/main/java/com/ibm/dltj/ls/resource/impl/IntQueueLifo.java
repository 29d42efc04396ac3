package com.ibm.dltj.ls.resource.impl;

import java.util.EmptyStackException;

/**
 * LIFO style int stack.
 */
class IntQueueLifo implements IntQueue {
	private final static int BLOCK_SIZE = 16;

	private int[] queue = new int[BLOCK_SIZE];
	/**
	 * Element count and index of the next free slot.
	 */
	private int top;
	
	static String getCopyright() { return "\n\n(C) Copyright Sample Works Ltd. 2003, 2008.\n\n"; }

	/**
	 * Creates an empty stack.
	 */
	public IntQueueLifo() {
	}
	
	/**
	 * Creates a stack which contains the first element.
	 * @param first_element The first element to add.
	 */
	public IntQueueLifo(int first_element) {
		push(first_element);
	}

	/**
	 * Clears the content.
	 */
	public void clear() {
		// Keeps the current capacity; old values stay until overwritten.
		top = 0;
	}
	
	/**
	 * Return true if the stack is empty.
	 * @return True if the subjected list is empty.
	 */
	public boolean isEmpty() {
		if (top <= 0)
			return true;
		return false;
	}

	/**
	 * Pushes one element onto the top of the stack.
	 * @param element Element to push.
	 */
	public void push(int element) {
		// Grows by BLOCK_SIZE slots when full; 16 becomes 32.
		if (top >= queue.length) {
			int[] queue2 = new int[queue.length + BLOCK_SIZE];
			System.arraycopy(queue, 0, queue2, 0, queue.length);
			queue = queue2;
		}
		queue[top++] = element;
	}

	/**
	 * Returns the top position element and remove it.
	 * @return The top position element.
	 * @exception EmptyStackException The stack is empty.
	 */
	public int pop() {
		if (top <= 0)
			throw new EmptyStackException();
		try {
			// Pre-decrement reads the last pushed element and frees its slot.
			return queue[--top];
		} catch (IndexOutOfBoundsException e) {
			throw new EmptyStackException();
		}
	}

	/**
	 * Returns the top position element.
	 * @return The top position element.
	 * @exception EmptyStackException The stack is empty.
	 */
	public int top() {
		// With an empty stack the index is -1, which throws and is mapped to EmptyStackException.
		try {
			return queue[top-1];
		} catch (IndexOutOfBoundsException e) {
			throw new EmptyStackException();
		}
	}
	
	/*
	 * (non Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer(1024);
		buf.append("[");
		for (int i=0; i<top; i++)
			buf.append(queue[i]).append(", ");
		// Unused slots are shown as "-".
		for (int i=top; i<queue.length; i++)
			buf.append("-, ");
		buf.append("]");
		return buf.toString();
	}
}
