package com.ibm.dltj.util;

/**
 * A minimal min-heap implementation. The key is always the first element of
 * the cell. It is configurable in size, allowing for accompanying values to 
 * be heaped up.
 *
 */
public class BoundedIntHeap
{

	static String getCopyright() {
    return "\n\n(C) Copyright Example Software Group 2003, 2008.\n\n";
}
	

  /**
   * Cell i occupies data[i*CELL_SIZE] to data[i*CELL_SIZE + CELL_SIZE - 1]. Slot 0 is the key and
   * the other slots are values.
   */
  private final int [] data;
  private final int CELL_COUNT;
  private final int CELL_SIZE;
  private int  freepos;
  
  /**
   * Constructs an empty heap.
	 *
	 * @param  n_cells the number of cells to preallocate
	 * @param  cell_size the size of allocated cells
   */
  public BoundedIntHeap(int n_cells, int cell_size)
  {
  	CELL_COUNT = n_cells;
  	CELL_SIZE = cell_size;
  	this.data = new int[CELL_COUNT*CELL_SIZE];
		clear();
  }
  
	/**
	 * clears the heap, returning to the state it was in when it was constructed.
	 */
	public void clear() {
		// MAX_VALUE acts as a sentinel, so getTopKey on an empty heap returns it rather than a
		// stale key. The array needs at least one int for this write.
		data[0] = Integer.MAX_VALUE;
  	freepos = 0;
	}
  
  /**
   * Retrieves the number of elements in the heap.
   * 
   * @return The count for this heap.
   */
  public int getCount()
  {
    return freepos;
  }
  
  /**
   * Checks if the heap is full.
   *
   * @return <code>true</code> if the heap is full.
   * 		<code>false</code> otherwise.
   */
  public boolean isFull()
  {
  	return (freepos == CELL_COUNT);
  }
  
  /**
   * Checks if the heap is empty.
   *
   * @return <code>true</code> if the heap is empty.
   *	<code>false</code> otherwise.
   */
  public boolean isEmpty()
  {
  	return (freepos == 0);
  }
  
	/**
	 * Allocates a new cell and populates the zero-th position.
	 *
	 * @param  first_el the first element to add.
	 * @return the position of the new cell after it has been moved up.
	 */
	public int allocateCell(int first_el) {
		// This is only an assertion. With assertions off, adding to a full heap throws
		// ArrayIndexOutOfBoundsException on the write below.
		assert(freepos < CELL_COUNT);
		int pos = freepos++;
		data[(pos*CELL_SIZE)] = first_el;
		// Values must be stored with setValue at the returned position, after allocation. That
		// position is valid only until the next allocateCell or removeTop moves cells.
		return moveUp(pos);
	}

	/**
	 * Removes the top cell of this heap, replacing it with the last cell.
	 */
	public void removeTop() {
		assert(freepos > 0);
		int last_pos = --freepos;
		// Removing the only cell restores the empty-heap sentinel.
		if (last_pos == 0) {
  		data[0] = Integer.MAX_VALUE;
			return;
		}
		// The removed cell ends up past freepos, so it is no longer counted or searched.
		swap(last_pos, 0);
		moveDown(0);
	}

	/**
	 * Sets a value in a specified cell. The first info slot is 1, not 0, so that 
	 * the zero-th element may only be set as the key.
	 *
	 * @param  cell the cell to set the value for
	 * @param  idx the zero-based index of the value in this cell.
	 * @param  val the value.
	 */
	public void setValue(int cell, int idx, int val) {
		// Index 0 is rejected so keys change only through allocateCell, which keeps heap order.
		assert((idx > 0) && (idx < CELL_SIZE));
		// The cell is checked against capacity, not count, so a position past getCount() is
		// accepted.
		assert(cell < CELL_COUNT);
		data[(cell * CELL_SIZE) + idx] = val;
	}

	/**
	 * Returns the key (minimal value) for the top cell of this heap.
	 */
	public int getTopKey() {
		return data[0];
	}

	/**
	 * Returns the value at a given index for the top cell of this heap.
	 * The top cell is always the one with the zero-th element (pos == 0).
	 *
	 * @param  idx the zero-based index of the value to fetch
	 *
	 * @return the value stored in the requested position.
	 */
	public int getTopValue(int idx) {
		assert ((idx>0) && (idx < CELL_SIZE));
		// Because pos = 0, this actually looks like return data[idx].
		return data[idx];
	}

	/**
	 * Returns a value in a specified cell. The cell is selected by the index,
	 * not by its position in the heap. The first info slot to fetch is 1, not 0;
	 * use {@link #getTopKey()} for the key of the top cell.
	 *
	 * @param  cell the cell to fetch the value for
	 * @param  idx the zero-based index of the value in this cell.
	 *
	 * @return the value stashed in the requested position.
	 */
	public int getValue(int cell, int idx) {
		assert((idx > 0) && (idx < CELL_SIZE));
		assert(cell < CELL_COUNT);
		return data[(cell * CELL_SIZE) + idx];
	}

  /**
   * Finds a cell with the given key.
   * 
   * @param   what     key of the item to find
   * @param   start    cell number to start searching at
   * @return           item position (cell) or -1 if not found.
   */
  public int find(int what, int start)
  {
    // Scans positions in array order, not key order. Passing the previous hit plus one as start
    // resumes the search.
    for (int i = start; i < freepos; i++)
    {
      if (data[(i*CELL_SIZE)] == what)
      {
        return i;
      }
    }
    return -1;
  }
  
/**
   * How many cells with this key does the data contain.
   * 
   * @param   what     key of the item to find
   * @return           the number of instances.
   */
  public int countInstances(int what)
  {
  	int count = 0;

    for (int i = 0; i < freepos; i++)
    {
      if (data[(i*CELL_SIZE)] == what)
      {
      	count++;
      }
    }
    return count;
  }
  
  /**
   * All CELL_SIZE ints move together, so values stay with their key.
   */
  private void swap(int first, int second) {
		int firstBuf = first * CELL_SIZE;
		int secondBuf = second * CELL_SIZE;
		for (int i=0; i<CELL_SIZE; i++) {
			int swapper = data[firstBuf+i];
			data[firstBuf+i] = data[secondBuf+i];
			data[secondBuf+i] = swapper;
		}
	}

	private int moveUp(int node) {
		if (node == 0)
			return node;
		int parent = node/2;
		if ((data[(parent*CELL_SIZE)] > data[(node*CELL_SIZE)])) {
			swap(node, parent);
			return moveUp(parent);
		}
		return node;
	}

	private int moveDown(int node) {
			int child = node * 2;
			if (child >= freepos) { /*  none    */
				return node;
			}
			/* pick the smaller of the two children */
			if ((child + 1 < freepos) && (data[(child*CELL_SIZE)] > data[((child + 1)*CELL_SIZE)])) {
					child++;
			}
			
			if ((data[(node * CELL_SIZE)] > data[(child * CELL_SIZE)])) {
				swap(node, child);
				return moveDown(child);
			}
			return node;
	}

	public String toString() {
		String result = "[";
		for (int i=0; i<freepos; i++) {
			// Cells print in array order, as (key value ...).
			result += "(" + data[(i*CELL_SIZE)];
			for (int j=1; j<CELL_SIZE; j++) {
				result += " " + data[(i*CELL_SIZE)+j]; 
			}
			result += ")";
		}
		result += "]";
		return result;
	}

}
