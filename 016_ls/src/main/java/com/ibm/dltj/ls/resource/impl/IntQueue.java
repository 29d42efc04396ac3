/*
 * Declares the int container contract that the FIFO queue and the LIFO stack implement.
 */
package com.ibm.dltj.ls.resource.impl;

/**
 * int subjected array or queue.
 */
interface IntQueue {
	public static final String COPYRIGHT =
		"\n\n(C) Copyright Sample Works Ltd. 2003, 2008.\n\n";

	public void clear();
	public boolean isEmpty();
	public void push(int element);
	public int pop();
	public int top();
}
