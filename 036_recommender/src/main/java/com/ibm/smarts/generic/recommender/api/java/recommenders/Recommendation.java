/*
 * Pairs an item with a score and orders pairs by score alone, while equality and hashing use both
 * item and score.
 */
package com.ibm.smarts.generic.recommender.api.java.recommenders;

import java.util.Objects;

/**
 * A recommended item with its score; the natural order is by score.
 */
public class Recommendation<T> implements Comparable<Recommendation<T>> {

	private final T item;
	private final double score;

	public Recommendation(T item, double score) {
		this.item = item;
		this.score = score;
	}

	public T getItem() {
		return item;
	}

	public double getScore() {
		return score;
	}

	@Override
	public int compareTo(Recommendation<T> other) {
		// Ascending order: a score of 0.2 sorts before 0.9, and two pairs with the same score
		// compare as 0 whatever their items.
		return Double.compare(score, other.score);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Recommendation)) {
			return false;
		}
		Recommendation<?> other = (Recommendation<?>) o;
		// Double.compare makes NaN equal to NaN and 0.0 unequal to -0.0, which matches the boxed
		// Double hash used below.
		return Double.compare(score, other.score) == 0 && Objects.equals(item, other.item);
	}

	@Override
	public int hashCode() {
		return Objects.hash(item, score);
	}

	@Override
	public String toString() {
		return item + "=" + score;
	}
}
