package com.ibm.dltj.ls.resource.impl;

import java.util.EmptyStackException;

/**
 * FIFO style int queue.
 */
class IntQueueFifo implements IntQueue {
	private final static int BLOCK_SIZE = 16;

	private int[] queue = new int[BLOCK_SIZE];
	/**
	 * Circular buffer: top is the head index and size the element count.
	 */
	private int top;
	private int size;
	
	static String getCopyright() { return "\n\n(C) Copyright Sample Works Ltd. 2003, 2008.\n\n"; }

	/**
	 * Creates an empty queue.
	 */
	public IntQueueFifo() {
	}
	
	/**
	 * Creates a queue which contains the first element.
	 * @param first_element The first element to add.
	 */
	public IntQueueFifo(int first_element) {
		// Same as an empty queue followed by one push.
		push(first_element);
	}

	/**
	 * Clears the content.
	 */
	public void clear() {
		// Keeps the current capacity; old values stay until overwritten.
		top = 0;
		size = 0;
	}
	
	/**
	 * Return true if the queue is empty.
	 * @return True if the subjected list is empty.
	 */
	public boolean isEmpty() {
		if (size == 0)
			return true;
		return false;
	}

	/**
	 * Pushes one element at the end of the queue.
	 * @param element Element to push.
	 */
	public void push(int element) {
		if (size >= queue.length) {
			// Grow and move the elements so that the head is at index 0
			int[] queue2 = new int[queue.length + BLOCK_SIZE];
			// Copies in queue order because the modulo positions change with the length. Example:
			// length 16, top 10, full: slots 10..15 then 0..9 go to 0..15 of a 32-slot array.
			for (int i=0; i<size; i++)
				queue2[i] = queue[(top + i) % queue.length];
			top = 0;
			queue = queue2;
		}
		// The tail slot wraps to the front of the array.
		queue[(top + size) % queue.length] = element;
		size++;
	}

	/**
	 * Returns the top position element and remove it.
	 * @return The top position element.
	 * @exception EmptyStackException The queue is empty.
	 */
	public int pop() {
		if (size == 0)
			throw new EmptyStackException();
		try {
			int element = queue[top++];
			// Head wraps to index 0 after the last slot.
			top %= queue.length;
			size--;
			return element;
		} catch (IndexOutOfBoundsException e) {
			throw new EmptyStackException();
		}
	}

	/**
	 * Returns the top position element.
	 * @return The top position element.
	 * @exception EmptyStackException The queue is empty.
	 */
	public int top() {
		if (size == 0)
			throw new EmptyStackException();
		try {
			return queue[top];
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
		// Lists elements from head to tail, each followed by ", ".
		for (int i=0; i<size; i++)
			buf.append(queue[(i + top) % queue.length]).append(", ");
		buf.append("]");
		return buf.toString();
	}
}
