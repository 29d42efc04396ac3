package com.ibm.dltj.fst;

final class NetGenericReader implements NetGenericReadOnly {
  /**
   * The copyright string
   */
  public static final String COPYRIGHT = "\n\n(C) Copyright Example Ltd. 2003, 2008.\n\n";

  /**
   * Reserved index value: unmapped.
   */
  static final int INDEX_UNMAPPED = 1;  
  /**
   * Reserved index value: end of an index sequence.
   */
  static final int INDEX_DONE = 0;         

  final NetCompact_Table table;
  final int max_index;
  final int first_link_index;
  /**
   * The only field that can change after construction.
   */
  int first_base;

  // you can only update first_base on this class.
  NetGenericReader(NetCompact_Table _table, int _max_index, int _first_link_index, int _first_base) {
    table = _table;
    max_index = _max_index;
    first_link_index = _first_link_index;
    first_base = _first_base;
  }
  
  void updateFirstBase(int _first_base) {
    first_base = _first_base;
  }

  /**
   * Indices below this one hold values; indices from this one up to
   * {@link #getMaxIndex()} are links to other nodes.
   * 
   * @see #getMaxIndex()
   */
  public final int getFirstLinkIndex() { return first_link_index; }

  /**
   * This is one past the greatest possible value of a link/index.
   * 
   * @see #transitionPresent(int, int)
   * @see #getFirstLinkIndex()
   */
  public final int getMaxIndex() { return max_index; }

  /**
   * Return the size of the table for this NFA.
   */
  public final int getSize() {
    return table.getSize();
  }

  /**
   * Return the base row index for the last-populated NetGenericCell row in table
   */
  public final int getLastBase() { return getSize() - getMaxIndex(); }

  /**
   * A cell belongs to the row at this base only if it stores the link itself. This lets rows with
   * different bases share the table.
   */
  public final boolean transitionPresent(int uNetGenericCellIndex, int uLink) {
    assert uLink >= 1 && (max_index == -1 || uLink < max_index);
    return (table.getChar(uNetGenericCellIndex + uLink) == uLink);
  }

  public final int transitionValue(int uNetGenericCellIndex, int cc) {
    assert transitionPresent(uNetGenericCellIndex, cc);
    return table.getLink(uNetGenericCellIndex + cc);
  }

  /**
   * Follows link indices from first_base. Returns the reached node on 0. On a value index it
   * returns that value cell's content. It returns -1 when a transition is missing.
   */
  public final int getEntry(NetGeneric.IndexIterator iter) {
    int cur_base = first_base;

    int uc = iter.first();

    while (uc >= first_link_index) {
      if (! transitionPresent(cur_base, uc)) {
        return -1;
      }

      cur_base = transitionValue(cur_base, uc);
      uc = iter.next();
    }

    if (uc == 0) {
      return cur_base;
    }

    if (! transitionPresent(cur_base, uc)) {
      return -1;
    }

    cur_base = transitionValue(cur_base, uc);

    return cur_base;
  }

  /**
   * Writes the present links in ascending order from uStartingAt and returns their count. The
   * caller must size the array.
   */
  public final int gatherNodeLinks(int uNetGenericCellIndex, int[] uLinks,
                                   int uStartingAt) {
    int u = uStartingAt;
    final int im = max_index;
    for (int c = first_link_index; c < im; c++)
      if (transitionPresent(uNetGenericCellIndex, c))
        uLinks[u++] = c;
    return u - uStartingAt;
  }

  public final int gatherNodeLinksCount(int uNetGenericCellIndex) {
    int u = 0;
    final int im = max_index;
    for (int c = first_link_index; c < im; c++)
      if (transitionPresent(uNetGenericCellIndex, c))
        u++;
    return u;
  }
  
  public final int[] gatherNodeLinks(int uNetGenericCellIndex) {
    final int[] result = new int[gatherNodeLinksCount(uNetGenericCellIndex)];
    gatherNodeLinks(uNetGenericCellIndex, result, 0);
    return result;
  }

  public int first_base() {
    return first_base;
  }

  public boolean isEmpty() {
    // -1 as first base means the net holds no nodes.
    return first_base == -1;
  }
}
