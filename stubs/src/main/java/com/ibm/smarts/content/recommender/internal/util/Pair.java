package com.ibm.smarts.content.recommender.internal.util;

/** Stand-in for the content recommender's utility: two values. */
public class Pair<L, R> {
	private final L left;
	private final R right;

	public Pair(L left, R right) {
		this.left = left;
		this.right = right;
	}

	public L getLeft() { return left; }
	public R getRight() { return right; }
}
