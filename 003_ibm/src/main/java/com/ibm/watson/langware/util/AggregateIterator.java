/*
 * Chains the iterators of several iterables into one sequence. The first iterator becomes current
 * and the rest wait in a queue. Each time the current one runs dry, next() polls the following one
 * from that queue.
 */
package com.ibm.watson.langware.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;

/**
 * Given multiple iterators, creates an iterator that loops over each iterator in the list of iterators,
 * and then removes each iterator once it is exhausted.
 */
public class AggregateIterator<E> implements Iterator<E> {
	
	private Queue<Iterator<E>> iterators = new LinkedList<Iterator<E>>();
	private Iterator<E> currentIterator;

	public AggregateIterator(Collection<? extends Iterable<E>> iterables) {
		for (Iterable<E> iterable : iterables) {
			iterators.offer(iterable.iterator());
		}
		
		if(iterators.isEmpty()) {
			// With no iterables, an empty iterator is used so that hasNext() and next() need no
			// null check.
			currentIterator = new ArrayList<E>().iterator();
		} else {
			currentIterator = iterators.poll();
		}
	}

	@Override
	public boolean hasNext() {
		if(currentIterator.hasNext()) {
			return true;
		}
		
		if(iterators.isEmpty()) {
			return false;
		}
		
		// Queued iterators are only inspected, not polled, so hasNext() never moves the traversal
		// position.
		for(Iterator<E> it : iterators) {
			if(it.hasNext()) {
				return true;
			}
		}

		return false;
	}


	@Override
	public E next() {
		if (currentIterator.hasNext()) {
			return currentIterator.next();
		} else if(!iterators.isEmpty()) {
			currentIterator = iterators.poll();
			// Recursion skips any run of empty iterators: with A=[] current and B=[x] queued, the
			// call polls B and returns x.
			return next();
		} else {
			throw new NoSuchElementException();
		}
	}

	@Override
	public void remove() {
		currentIterator.remove();
	}
}
