package com.ibm.dltj.util;

/**
 * This class implements a priority heap of integer arrays.
 * The arrays are stored in cells, and lowest values float to the top of the heap.
 */
public class BoundedIntHeap
{

  /**
   *  The data is stored in int arrays, with CELL_SIZE entries in each cell.  The
   *  first entry is the key entry.  The heap invariant applies to the cells'
   *  keys only.
   */
  private final int[] data;

  /** The total number of cells in the data array */
  private final int CELL_COUNT;

  /** The size of each cell */
  private final int CELL_SIZE;

  /**
   *  The position of the next free cell in the heap.  Cells 0 through freepos-1
   *  are non-blank and referenced in the heap.
   */
  private int freepos;

  static String getCopyright()
  {
    return "\n\n(C) Copyright IBM Corp. 2003, 2012.\n\n";
  }

  /**
   * Constructs an empty heap with the specified number of cells and size of cells.
   * @param cellCount the total number of cells in the heap
   * @param cellSize the number of integer slots in each cell.
   */
  public BoundedIntHeap(final int cellCount, final int cellSize)
  {
    CELL_COUNT = cellCount;
    CELL_SIZE = cellSize;
    // Cell n occupies data[n*CELL_SIZE] through data[n*CELL_SIZE + CELL_SIZE - 1]. For example, 10
    // cells of 3 ints give a 30-int array, and cell 4 starts at index 12.
    data = new int[CELL_COUNT*CELL_SIZE];
    clear();
  }

  /**
   * Clears the heap data.  Does not zero out the actual data, it only
   * sets data[0] to the sentinel value and resets freepos.
   */
  public void clear()
  {
    // Leaves Integer.MAX_VALUE at the top so getTopKey on an empty heap returns it. The array must
    // hold at least one int, or this throws.
    data[0] = Integer.MAX_VALUE;
    freepos = 0;
  }

  /**
   * Returns the number of cells used in the binary heap.
   * @return int the number of cells filled in the binary heap.
   */
  public int getCount() { return freepos; }

  /**
   * A boolean function that returns true if the array is full.
   * @return boolean if all cells are filled, the heap is full.
   */
  public boolean isFull()
  {
    return (freepos == CELL_COUNT);
  }

  /**
   * A boolean function that returns true if the array is empty.
   * @return boolean if no cells are filled, the heap is empty.
   */
  public boolean isEmpty()
  {
    return (freepos == 0);
  }

  /**
   * Copies 'key' into the next open cell and moves that cell up the heap
   * until the heap property holds.  The heap must not be full.  If there is
   * more data to be added beyond the specified key, the method setValue
   * should be called on the returned cell to fill in the data.
   * @param key the first value of the cell.
   * @see setValue
   * @return the cell number that holds the data.
   */
  public int allocateCell(final int key)
  {
    assert freepos < CELL_COUNT;
    // The local copy shadows the field; post-increment makes the new cell's index the old count.
    final int freepos = this.freepos++;
    data[freepos*CELL_SIZE] = key;
    // The key may settle in a different cell, so setValue must use this returned index rather than
    // the old freepos.
    return moveUp(freepos);
  }

  /**
   * Given a sorted heap, remove the top cell by replacing it with
   * the bottom cell.  moveDown is called to put the new top cell
   * in a sorted order.
   */
  public void removeTop()
  {
    assert freepos > 0;
    // Decrementing first makes freepos index the last filled cell, which is the source copied to
    // the top.
    boolean heapIsNowEmpty = (--freepos == 0);
    if (heapIsNowEmpty)
    {
      data[0] = Integer.MAX_VALUE;
    }
    else
    {
      // The old last slot keeps stale data beyond freepos; only keys below freepos count.
      move(freepos, 0);
      moveDown(0);
    }
  }

  /**
   * Copies the 'key' into the heap while keeping the largest key in the last
   * cell.  If the heap is full, the key replaces the key of the last cell only
   * when it is smaller, otherwise nothing is stored and -1 is returned.
   * If there is more data to be added beyond the specified key, the method
   * setValue should be called on the returned cell to fill in the data.
   * @param key the first value of the cell.
   * @see setValue
   * @return the cell number that holds the data, or -1.
   */
  public int allocateReplaceLast(final int key)
  {
    if (freepos == CELL_COUNT)
    {
      // The heap is full:
      final int last = CELL_COUNT - 1;
      if (data[last*CELL_SIZE] > key)
      {
        int max = last;
        for (int i = 0; i < last; i++)
        {
          if (data[i*CELL_SIZE] > key && (max == last || data[i*CELL_SIZE] > data[max*CELL_SIZE]))
            max = i;
        }
        data[last*CELL_SIZE] = key;
        if (max == last)
          return last;
        // A remaining key is larger than the new key, so it takes the last cell and the new key rises.
        swap(max, last);
        return moveUp(max);
      }
      else
      {
        // The comparison is strict, so a key equal to the last key is also rejected.
        return -1;
      }
    }
    else
    {
      // The heap is still building.
      final int freepos = this.freepos++;
      // If the current last key is larger, it moves one slot on to stay last, and the new key
      // takes its old slot and rises. For keys [2, 9], inserting 5 moves 9 to cell 2, puts 5 in
      // cell 1, and returns 1.
      if (this.freepos > 1 && data[(freepos-1)*CELL_SIZE] > key)
      {
        move(freepos - 1, freepos);
        data[(freepos - 1)*CELL_SIZE] = key;
        return moveUp(freepos - 1);
      }
      else
      {
        // The key is at least the previous last key, so it becomes the new last cell without
        // moving up.
        data[freepos*CELL_SIZE] = key;
        return freepos;
      }
    }
  }

  /**
   * Given a sorted heap, remove the top cell while keeping the last cell
   * in the last position.
   */
  public void removeTopKeepLast()
  {
    assert freepos > 0;
    final boolean heapIsNowEmpty = (--freepos == 0);
    if (heapIsNowEmpty)
    {
      data[0] = Integer.MAX_VALUE;
    }
    else if (freepos == 1)
    {
      // With one cell remaining, the last cell is also the top.
      move(freepos, 0);
    }
    else if (freepos > 1)
    {
      // The next-to-last cell fills the top and the last cell shifts down one slot so it stays
      // last. The top then sinks; it never passes the last cell, whose key is the largest.
      move(freepos - 1, 0);
      move(freepos, freepos - 1);
      moveDown(0);
    }
  }

  /**
   * Sets the data value for a given cell.  Use this to fill
   * in the valued portion (values 1 through n) of a cell that
   * has just had a key placed in it.
   * <P>
   * Note that setting value for the key (index 0) is not allowed, and it throws
   * an assertion check.
   * <P>
   * @param cell the cell to fill in the data for
   * @param index which value of the cell will be represented
   * @param value the value actually stored.
   */
  public void setValue(final int cell, final int index, final int value)
  {
    // These checks run only with assertions enabled. Index 0 would overwrite a key without
    // reordering the heap.
    assert (index > 0 && index < CELL_SIZE);
    assert cell < CELL_COUNT;

    data[cell*CELL_SIZE+index] = value;
  }

  /**
   * Returns the key value for the top of the binary heap (data[0]).
   * @return int the value of the top of the heap.
   */
  public int getTopKey()
  {
    return data[0];
  }

  /**
   * Return the value associated with the top key.
   * This is a shortcut for getValue(0, index).
   * @param index which value of the key will be represented
   * @return value the value the given index refers to
   */
  public int getTopValue(final int index)
  {
    assert (index > 0 && index < CELL_SIZE);
    // The top cell starts at offset 0, so the index is also the absolute array position.
    return data[index];
  }

  /**
   * Return the value at a given index
   * @param cell the cell to get the value from
   * @param index which data value of the cell will be represented
   * @return value the value the given index refers to
   */
  public int getValue(final int cell, final int index)
  {
    assert (index > 0 && index < CELL_SIZE);
    assert cell < CELL_COUNT;
    return data[cell*CELL_SIZE+index];
  }

  /**
   * Return the cell number that is associated with a given key.
   * @param key the key to search for
   * @param from the cell to start searching at
   * @return the cell number associated with the key, or -1 if the cell is not found.
   */
  public int find(final int key, final int from)
  {
    // Scans in storage order, not key order. Passing the previous result plus one as from finds
    // the next match.
    for (int index = from; index < freepos; index++)
    {
      if (data[index*CELL_SIZE] == key)
      {
        return index;
      }
    }
    return -1;
  }

  /**
   * The method counts the number of cells that match a given
   * key value.
   * @param key the key value to look for.
   * @return number of cells that contain a given key.
   */
  public int countInstances(final int key)
  {
    int count = 0;
    for (int index = 0; index < freepos; index++)
    {
      if (data[index*CELL_SIZE] == key)
      {
        count += 1;
      }
    }
    return count;
  }

  /**
   * The method swaps two cells.
   * @param a the position of the first cell to be swapped.
   * @param b the position of the second cell to be swapped.
   */
  private void swap(int a, int b)
  {
    a *= CELL_SIZE;
    b *= CELL_SIZE;
    for (int index = 0; index < CELL_SIZE; index++)
    {
      int temp = data[a+index];
      data[a+index] = data[b+index];
      data[b+index] = temp;
    }
  }

  /**
   * The method copies a cell into another cell
   * @param a the position of the cell that will be copied
   * @param b the position of the cell that will receive the copy.
   */
  private void move(int a, int b)
  {
    a *= CELL_SIZE;
    b *= CELL_SIZE;
    for (int index = 0; index < CELL_SIZE; index++)
    {
      data[b+index] = data[a+index];
    }
  }

  /**
   * The method moves a cell up the heap until the heap property
   * is met.  If the key of the parent cell<SUP>p</SUP>, where p is found
   * using the formula ((n+1)/2-1), is larger than the key of cell<SUP>n</SUP>,
   * the cell is swapped with its parent and moveUp is called again.  This
   * process stops when the heap invariant is reimposed.
   * @param cell the position of the cell that will be evaluated.
   * @return the final position of the cell.
   */
  private int moveUp(final int cell)
  {
    if (cell == 0)
    {
      return cell;
    }

    // Cells 1 and 2 have parent 0; cells 3 and 4 have parent 1.
    final int parent = ((cell+1)/2) - 1;  // Get my parent
    // The comparison is strict, so equal keys stop the climb and keep their insertion order
    // relative to the parent.
    if (data[parent*CELL_SIZE] > data[cell*CELL_SIZE])
    {
      // Swap the current client with its parent.
      swap(cell, parent);
      return moveUp(parent);
    }
    return cell;
  }

  /**
   * The method moves a cell down the heap to ensure the heap property
   * is maintained.
   * @param cell the cell to evaluate for the heap property.
   * @return the final position of the cell.
   */
  private int moveDown(final int cell)
  {
    // Given a cell, figure out which child cell to check
    int child = ((cell+1) * 2 ) - 1;

    // Figure out if this child is in range
    if (child >= freepos)
    {
      return cell;
    }
    else
    {
      // When both children exist, the smaller key is chosen; on a tie the left child is kept.
      if (child+1 < freepos)
      {
        if (data[child*CELL_SIZE] > data[(child+1)*CELL_SIZE])
          child++;
      }
    }

    if (data[cell*CELL_SIZE] > data[child*CELL_SIZE])
    {
      swap(cell, child);
      return moveDown(child);
    }
    return cell;
  }

  /**
   * Walks the heap comparing each cell's key with the key of its first
   * child.  If no key is larger than that child's key, the method returns
   * true, otherwise it will return false.
   * @return Verified
   */
  public boolean verifyState()
  {
    for (int i = 0;  (((i+1)*2)-1) < freepos;  ++i)
    {
      if (data[i*CELL_SIZE]  >  data[(((i+1)*2)-1)*CELL_SIZE])
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Checks the heap with verifyState and also checks that the last
   * cell holds the largest key.  If both hold, the method returns true,
   * otherwise it will return false.
   * @return Verified
   */
  public boolean verifyStateKeepLast()
  {
    if (!verifyState())
      return false;

    if (freepos == 0)
      return true;

    int max = Integer.MIN_VALUE;
    for (int i = 0; i < freepos; i++)
    {
      max = Math.max(max, data[i*CELL_SIZE]);
    }
    // Ties with the last key pass; the last cell only has to be at least as large as every key.
    if (max > data[(freepos-1)*CELL_SIZE])
      return false;

    return true;
  }

  public String toString()
  {
    // Cells print in storage order, e.g. "[(3 7 8)(5 1 2)]" for a cell size of 3.
    String result = "[";
    for (int i = 0; i < freepos; i++)
    {
      String value = result + "(";
      value += data[i*CELL_SIZE];

      for (int j = 1; j < CELL_SIZE; j++)
      {
        value += " ";
        value += data[i*CELL_SIZE + j];
      }
      result = value + ")";
    }
    return result + "]";
  }
}
