package com.ibm.talent.jfst;

/**
 * This is essentially a priority queue of int quadruples. In FST, it maintains information for
 * choosing the next FS from a collection of sub-iterators. The first and most important integer of each quadruple
 * is the begin address, the next one is computed from that and the end address (begin minus end, to be precise),
 * the next one is the type priority code, and the last one remembers the index of the sub-iterator in the first place.
 *
 * The TypeIteratorHeap is maintained as a min-heap, sorted on the quadruples.
 */
public final class TypeIteratorHeap {
  static String getCopyright() {
    return "\n\n(C) Copyright Sample Vendor 2003, 2013.\n\n";
  }

  /**
   * Cell i occupies data[4*i] to data[4*i+3], in the order of the OFS_ constants below.
   */
  private final int[] data;
  private final static int CELL_SIZE = 4;
  private final static int OFS_NEXT_MATCH = 0;
  private final static int OFS_NEG_LEN = 1;
  private final static int OFS_TYPE_PRIORITY = 2;
  private final static int OFS_ITERATOR_IDX = 3;

  // number of leading cells that are kept as a sorted row before the heap part starts
  private final static int SORTED_SECTION = 3;
  private final int cell_count;

  public TypeIteratorHeap(final int cell_count) {
    this.data = new int[CELL_SIZE * cell_count];
    this.cell_count = cell_count;
    this.clear();
  }

  public void clear() {
    for (int idx = 0; idx < this.cell_count; ++idx) {
      // A begin of -1 ranks a cleared cell ahead of any real begin (assuming begins are at least
      // 0), so callers refill cleared cells first through updateTop.
      this.data[(CELL_SIZE *idx) + OFS_NEXT_MATCH] = -1;
      this.data[(CELL_SIZE * idx) + OFS_NEG_LEN] = 0;
      this.data[(CELL_SIZE * idx) + OFS_TYPE_PRIORITY] = 0;
      // After clearing, each cell names its own sub-iterator, so every index from 0 to
      // cell_count-1 appears exactly once.
      this.data[(CELL_SIZE * idx) + OFS_ITERATOR_IDX] = idx;
    }
  }

  /**
   * Copy constructor.
   *
   * @param original the heap to be cloned
   * @param cellCount the length of original, in cells
   */
  private TypeIteratorHeap(final int[] original, final int cellCount) {
    assert(cellCount * CELL_SIZE <= original.length);
    this.cell_count = cellCount;
    // The array is copied, so the copy can be updated without changing this heap.
    this.data = original.clone();
  }

  /**
   * Allocates another heap of the same size and copies all of this heap's data into the new one.
   *
   * @return a copy of this heap
   */
  @Override
  public TypeIteratorHeap clone() {
    return new TypeIteratorHeap(this.data, this.cell_count);
  }

  public void updateTop(final int next_match, final int end, final int type_priority) {
    this.data[OFS_NEXT_MATCH] = next_match;
    // Storing begin minus end makes longer spans sort first when begins are equal: begin 5, end 12
    // gives -7, and end 8 gives -3.
    this.data[OFS_NEG_LEN] = next_match - end;
    this.data[OFS_TYPE_PRIORITY] = type_priority;
    // Only the top cell changed, so sifting it down restores the order.
    this.moveDown(0);
  }

  /**
   * Returns the begin position of the lowest-ranking FS in this heap.
   *
   * @return the begin position
   */
  public int getTopNextMatch() {
    return this.data[OFS_NEXT_MATCH];
  }

  /**
   * Returns the end position of the lowest-ranking FS in this heap.
   *
   * @return the end position
   */
  public int getTopEnd() {
    // Recovers the end from the negated length: 5 - (-7) = 12.
    return this.data[OFS_NEXT_MATCH] - this.data[OFS_NEG_LEN];
  }

  public int getTopPriority() {
    return this.data[OFS_TYPE_PRIORITY];
  }

  /**
   * Returns the index of the sub-iterator belonging to the top cell.
   *
   * @return a sub-iterator index
   */
  public int getTopIteratorIdx() {
    return this.data[OFS_ITERATOR_IDX];
  }

  /**
   * Swaps two elements.
   *
   * @param i index of first element
   * @param j index of second element
   */
  private void swap(final int i, final int j) {
    final int a = i * CELL_SIZE;
    final int b = j * CELL_SIZE;
    for (int  k = 0; k < CELL_SIZE; ++k) {
      final int tmp = this.data[a + k];
      this.data[a + k] = this.data[b + k];
      this.data[b + k] = tmp;
    }
  }

  /**
   * Compares two elements and decides which one is heavier than the other.
   *
   * @param i index of first element
   * @param j index of second element
   * @return the difference of the first differing quadruple entries, or 0 if equal
   */
  private int compare(final int i, final int j) {
    final int i2 = i * CELL_SIZE;
    final int j2 = j * CELL_SIZE;
    int idx = 0;
    int delta = this.data[i2 + idx] - this.data[j2 + idx];
    // Ties fall through to the next entry and finally to the iterator index, so two distinct cells
    // never compare equal.
    while ((delta == 0) && (++idx < CELL_SIZE)) {
      delta = this.data[i2 + idx] - this.data[j2 + idx];
    }
    return delta;
  }

  /**
   * The first SORTED_SECTION cells form a row in which cell i has the single child i+1. After
   * that, cell i has children 2*i-2 and 2*i-1, so cell 3 has 4 and 5, and cell 4 has 6 and 7.
   * Returns the cell where the sifted entry comes to rest.
   */
  private int moveDown(int idx) {
    int child = idx + 1;

    // first strategy: Since the heap is essentially a bunch of short sorted rows,
    // first make sure that the sorted rows are in order
    final int limit = Math.min(SORTED_SECTION, this.cell_count - 1);
    while (idx < limit) {
      if (this.compare(idx, child) <= 0) {
        return idx;
      }

      this.swap(idx, child);
      idx = child;
      child = idx + 1;
    }


    // second strategy (fallback): If the next sorted row would not be
    // in order, or fall
    // off the end, fix this the regular binary heap way.
    assert((child == ((2 * idx) - 2)) || (child == this.cell_count));
    while (child < this.cell_count) {
      // get the child or right child, depending who has higher priority
      if (((child + 1) < this.cell_count) && (this.compare(child, (child + 1)) > 0)) {
        ++child;
      }
      if (this.compare(idx, child) <= 0) {
        return idx;
      }
      this.swap(idx, child);
      idx = child;
      // Same child formula as the row-to-heap handover asserted above.
      child = idx * 2 - 2;
    }
    return idx;
  }

  @Override
  public String toString() {
    String result = "[";
    for (int idx = 0; idx < this.cell_count; ++idx) {
      result += "(" + this.data[(idx * CELL_SIZE)];
      for (int j = 1; j < CELL_SIZE; ++j) {
        result += " " + this.data[(idx * CELL_SIZE) + j];
      }
      result += ")";
    }
    return result += "]";
  }
}
