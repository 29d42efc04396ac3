package com.ibm.dltj.util;

import java.util.Arrays;

/**
 * Stored row-major in one array: [x,y] lives at x*_ySize + y, e.g. with _ySize 4, [2,1] is at 9.
 */
public class IntMatrix
{
  static String getCopyright() {
    return "\n\n(C) Copyright Sample Works 2003, 2010.\n\n";
  }

  /** The size of the first (x) dimension */
  private int _xSize = 0;
  /** The size of the second (y) dimension */
  private int _ySize = 0;
  /** The raw storage of elements in the matrix */
  private int[] _elements = ArrayUtils.EMPTY_INT_ARRAY;

  public IntMatrix(){
    this(0,0);
  }

  /**
   * Negative sizes are rejected; if either size is zero, the shared empty array is used.
   */
  public IntMatrix(int xSize, int ySize) {
    if ((xSize < 0 || ySize < 0) ) {
      throw new IllegalArgumentException();
    }
    _xSize = xSize;
    _ySize = ySize;
    int size = _xSize * _ySize;
    if (size == 0) {
      _elements = ArrayUtils.EMPTY_INT_ARRAY;
    } else {
      _elements = new int[size];
    }
  }

  /** 
   * Clears the matrix to all zeros, without changing both of its (x,y) dimensions.
   */
  public void clear(){
    // Only the first xSize*ySize slots are zeroed; any spare capacity is left as is.
    int size = _xSize*_ySize;
    Arrays.fill(_elements,0,size,0);
  }
  
  /** 
   * Changes the size of the matrix to a new dimension.
   * @param xSize    the new dimension in the x axis
   * @param ySize    the new dimension in the y axis
   */
  public void ensureCapacity(int xSize, int ySize){
    // Sizes are not checked here, and this method moves no stored values, so a changed ySize maps
    // old positions to different [x,y].
    _xSize = xSize;
    _ySize = ySize;
    _elements = ArrayUtils.ensureCapacity(_elements, _xSize*_ySize);
  }

  /** Sets the value of the element at [x,y] in the matrix */
  public void setValue(int x, int y, int value) {
    rangeCheck(x,y);
    int position = x*_ySize + y;
    _elements[position] = value;
  }
  
  /** Gets the value of the element at [x,y] in the matrix */
  public int getValue(int x, int y) {
    rangeCheck(x,y);
    int position = x*_ySize + y;
    return _elements[position];
  }
  
  /**
   * Checking each coordinate separately keeps an out-of-range y from landing in a neighbouring
   * row.
   */
  private void rangeCheck(int x, int y) {
    if (x < 0 || x >= _xSize) {
      throw new IllegalArgumentException();
    }
    if (y < 0 || y >= _ySize) {
      throw new IllegalArgumentException();
    }
  }
}
