package com.ibm.dltj.ls.resource.impl;

/**
 * Internal hash table with int values. Each bucket starts with 7 elements
 * and is grown by 4 elements whenever it becomes full.
 */
class IntHash {
	private int[][] buckets;
	private final int N;

	/*
	 * Vacant value in a hash table.
	 */
	static final int VACANT = -1;
	
	static String getCopyright() { return "\n\n(C) Copyright Sample Works Ltd. 2003, 2008.\n\n"; }

	/*
	 * Prime numbers used as the number of buckets.
	 */
	private static final int[] bestHashSize = {
			769, 1543, 3079, 6151, 12289, 24593, 49157, 98317,
			196613, 393241, 786433, 1572869, 3145739, 6291469,
			12582917, 25165843
	};

	/*
	 * Constructor.
	 * @param size Total size of the hash table.
	 */
	IntHash(int size) {
		int k = 0;
		// Bucket count is the first listed prime not below size/7, or the last prime if none is.
		// Example: size 65535 gives 9362, so 12289 buckets.
		final int P = size / 7;
		while (k<bestHashSize.length-1 && P>bestHashSize[k])
			k++;
		N = bestHashSize[k];
		clear();
	}

	/*
	 * Clears the content.
	 */
	void clear() {
		buckets = new int[N][];
		for (int i=0; i<N; i++) {
			buckets[i] = new int[7];
			for (int j=0; j<7; j++)
				buckets[i][j] = VACANT;
		}
	}

	/*
	 * Adds value to the hash table.
	 * @param pnode Value to add.
	 * @param hash Hash value of the value.
	 */
	void put(int pnode, int hash) {
		// Must use the same bucket formula as getBucket, or stored values cannot be found again.
		final int bn = (hash>0 ? hash : -hash) % N;
		int i;
		for (i=0; i<buckets[bn].length; i++) {
			if (buckets[bn][i] == VACANT) {
				buckets[bn][i] = pnode;
				// Filling the last slot grows the row at once, so each row keeps a vacant slot at
				// its end.
				if (i+1 == buckets[bn].length)
					reallocRow(bn);
				return;
			}
		}
		// i now equals the old length, the first of the four new vacant slots.
		reallocRow(bn);
		buckets[bn][i] = pnode;
	}
	
	/*
	 * Removes value from the hash table.
	 * @param pnode Value to remove.
	 * @param hash Hash value of the value.
	 * @return True if the node was removed, otherwise false.
	 */
	boolean remove(int pnode, int hash) {
		final int[] bucket = getBucket(hash);
		// Only the first matching slot is cleared; the row never shrinks.
		for (int b=0; b<bucket.length; b++) {
			if (bucket[b] == pnode) {
				bucket[b] = VACANT;
				return true;
			}
		}
		return false;
	}
	
	/*
	 * Gets array of nodes in a bucket.
	 * @param hash Hash value to get corresponding bucket.
	 * @return Array of nodes.
	 */
	int[] getBucket(int hash) {
		final int bn = (hash>0 ? hash : -hash) % N;
		return buckets[bn];
	}
	
	/*
	 * Reallocate the number of nodes in a bucket.
	 * @param row Number of a bucket.
	 */
	private void reallocRow(int row) {
		// Copies the row and adds four VACANT slots at its end.
		int[] nr = new int[buckets[row].length + 4];
		for (int i=0; i<buckets[row].length; i++)
			nr[i] = buckets[row][i];
		for (int i=buckets[row].length; i<nr.length; i++)
			nr[i] = VACANT;
		buckets[row] = nr;
	}
}
