package com.ibm.dltj.ls.resource.impl;

import com.ibm.dltj.ls.resource.MatchNodeSet;
import com.ibm.dltj.ls.resource.Streamable;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.text.CharacterIterator;

/**
 * CharTrie class implements character-based trie and collects results for
 * character trie searches.
 */
class CharTrie implements Streamable {
  /**
   * Gets the copyright statement.
   *
   * @return a copyright statement, containing relevant dates.
   */
  static String getCopyright() {
    return "\n\n(C) Copyright Example Vendor 2003, 2008.\n\n";
  }

  /**
   * Double-array layout: the child for char c sits at pnext[parent] + c, and it belongs to that
   * parent only if ctable there equals c. In unused slots, pnext instead links the vacant list.
   */
  protected int[] pnext; // next_node = pnext[node_base] + c
  protected char[] ctable; // c = ctable[next_node]
  /**
   * Payload values of an accept node; null means the slot carries none.
   */
  protected int[][] gtable; // g = gtable[next_node]

  protected static final int BLOCK_SIZE = 1024 * 1024;

  /**
   * Slot 1 is never a trie node. Its pnext is the head of the vacant list.
   */
  private static final int VACANT_NODE = 1; // vacant node
  protected static final int FIRST_NODE = 0; // root
  /**
   * 65536 * 32768 overflows to Integer.MIN_VALUE and negation leaves it there, below any real
   * base, which is at least -65535. In pnext it marks a node with no children.
   */
  protected static final int INVALID = -(65536 * 32768);

  private BitSet node_base_in_use;

  public CharTrie() {
    pnext = new int[0];
    ctable = new char[0];
    gtable = new int[0][];
  }

  /**
   * Completely clears the trie.
   */
  public void clear() {
    pnext = new int[0];
    ctable = new char[0];
    gtable = new int[0][];
    node_base_in_use = null;
  }

  /**
   * Clears a single node from the trie and returns it to the vacant list.
   * @param current_node
   */
  private void clear(int current_node) {
    // Pushes the slot onto the front of the vacant list.
    pnext[current_node] = pnext[VACANT_NODE];
    pnext[VACANT_NODE] = current_node;
    ctable[current_node] = '\0';
    gtable[current_node] = null;
  }

  /**
   * Adds the CharacterIterator into the Trie, and the associated node as payload if an accept node.
   * @param ci the CharacterIterator to search against and from which to read
   * @param length the length within the CharacterIterator to read and add to the trie.
   * @param node the node to include as payload if a final state
   * @return the trie node reached at the end of the added characters
   */
  int add(CharacterIterator ci, int length, int node) {
    int startIndex = ci.getIndex();
    int lastIndex = startIndex + length;

    int current_node = FIRST_NODE;
    char c = ci.current(); // next char
    
    /* allocate the initial tables on first use */
    if (pnext.length == 0) {
      // On first use, slots 0 and 1 are reserved and slots from 2 onward start chained as vacant.
      resize(255);
      // A base is a vacant slot minus a char and can go as low as -65535, so this offset maps that
      // value to bit 0.
      node_base_in_use = new BitSet(pnext.length, -65535);
      pnext[FIRST_NODE] = INVALID;
    }

    while (ci.getIndex() < lastIndex) {
      int next_node;

      if (pnext[current_node] == INVALID) { // end of branch
        // A childless node gets a fresh base that places this child in a vacant slot.
        insert_tail(current_node, c);
        next_node = pnext[current_node] + c;
      } else { // not end of branch
        next_node = pnext[current_node] + c;

        // A negative slot cannot exist, so this node's children move to a new base.
        if (next_node < 0) { // backward
          insert_branch(current_node, c);
          next_node = pnext[current_node] + c;
        } else if (next_node >= ctable.length) { // forward (new entry)
          // Grows in whole blocks: slot 1500000 gives 2 * 1048576 slots. The vacant list ends at
          // the old length, which becomes the first new slot, so the chain continues.
          resize(((next_node / BLOCK_SIZE) + 1) * BLOCK_SIZE);

          // The slot must leave the vacant list before pnext is overwritten, or the chain would be
          // cut.
          remove_from_vacant_node_list(next_node);
          pnext[next_node] = INVALID;
          ctable[next_node] = c;
        } else if (ctable[next_node] != c) { // conflict (split branch)
          // Another parent owns this slot, so this node's children are relocated.
          insert_branch(current_node, c);
          next_node = pnext[current_node] + c;
        } else { // match (found)
          if (ctable[next_node] == '\0') {
            remove_from_vacant_node_list(next_node);
            pnext[next_node] = INVALID;
            ctable[next_node] = c;
          }
        }
      }

      c = ci.next();
      current_node = next_node;
    }

    int[] garray = gtable[current_node];
    if (garray == null) {
      gtable[current_node] = new int[] { node };
      return current_node;
    }

    // Payload values form a set; a repeated node is not added again.
    for (int element : garray) {
      if (element == node) {
        return current_node;
      }
    }

    int garray_length = garray.length;
    // Grows by one, so {4, 9} plus 12 becomes {4, 9, 12}.
    gtable[current_node] = resize(garray, garray_length + 1);
    gtable[current_node][garray_length] = node;

    return current_node;
  }

  /**
   * Looks up the trie node for the given characters.
   * @return the node reached, or INVALID if the characters are not in the trie
   */
  int get(CharacterIterator ci, int length) {
    int startIndex = ci.getIndex();
    int lastIndex = startIndex + length;

    int current_node = FIRST_NODE;
    char c = ci.current();

    // Before the first add, pnext is empty and pnext[0] throws, so an empty trie answers INVALID.
    // A zero length returns FIRST_NODE.
    try {
      while (ci.getIndex() < lastIndex) {
        int next_node = pnext[current_node] + c;
        if (next_node < 0 || next_node >= ctable.length) {
          return INVALID;
        } else if (ctable[next_node] != c) {
          return INVALID;
        }
        c = ci.next();
        current_node = next_node;
      }

      return current_node;
    } catch (IndexOutOfBoundsException e) {
      return INVALID;
    }
  }

  <T> void traverse(CharacterIterator ci, int length, MatchNodeSet<T> result) {
    int startIndex = ci.getIndex();
    int lastIndex = startIndex + length;

    int current_node = FIRST_NODE;
    char c = ci.current();
    try {
      while (ci.getIndex() < lastIndex) {
        int next_node = pnext[current_node] + c;
        if (0 <= next_node && next_node < ctable.length && ctable[next_node] == c) {
          int[] garray = gtable[next_node];
          if (garray != null) {
            for (int element : garray) {
              // Every prefix that carries payload is reported. The end index is exclusive, one
              // past the current char.
              result.addMatch(startIndex, ci.getIndex() + 1, element);
            }
          }
        } else {
          return;
        }

        c = ci.next();
        current_node = next_node;
      }
    } catch (IndexOutOfBoundsException e) {
      return;
    }
  }

  int remove(CharacterIterator ci, int length, int node) {
    int current_node = get(ci, length);
    if (current_node == INVALID) {
      return INVALID;
    }

    int[] garray = gtable[current_node];
    if (garray == null) {
      return INVALID;
    }

    for (int g = 0; g < garray.length; g++) {
      if (garray[g] == node) {
        // Removing the last payload value clears a childless non-root slot and returns it to the
        // vacant list; otherwise only its payload is dropped.
        if (garray.length == 1) {
          if (pnext[current_node] == INVALID && current_node != FIRST_NODE) {
            clear(current_node);
          } else {
            gtable[current_node] = null;
          }
        } else {
          System.arraycopy(garray, g + 1, garray, g, garray.length - g - 1);
          gtable[current_node] = resize(garray, garray.length - 1);
        }

        return current_node;
      }
    }

    return INVALID;
  }

  private void insert_tail(int current_node, char c) { // end of branch
    int prev_vacant_node = VACANT_NODE;
    int vacant_node = pnext[prev_vacant_node];

    // Walks the vacant list until a base (slot minus c) not claimed by another node is found. set
    // both tests and claims it.
    while (!node_base_in_use.set(vacant_node - c)) { // already used
      // search next vacant node
      prev_vacant_node = vacant_node;
      vacant_node = pnext[vacant_node];

      // Reaching the old length means the walk ran into unallocated space, so the tables grow
      // before it continues.
      if (vacant_node == pnext.length) { // forward
        resize(((vacant_node / BLOCK_SIZE) + 1) * BLOCK_SIZE);
      }
    }

    // set node
    pnext[prev_vacant_node] = pnext[vacant_node];

    // The base is chosen so that base + c is exactly the vacant slot just taken.
    pnext[current_node] = vacant_node - c;

    pnext[vacant_node] = INVALID;
    ctable[vacant_node] = c;
  }

  private void insert_branch(int current_node, char c) {
    // c is the trailing node.
    int next_node_base = pnext[current_node];

    // find min c
    int cmin = Math.max(-next_node_base, 1);
    // Limits the scan to slots inside the table and to the char range. cmin starts at 1 or -base,
    // so no index is negative.
    int cmax = Math.min((ctable.length) - next_node_base - 1, 65535);
    for (; cmin <= cmax; cmin++) {
      if (ctable[next_node_base + cmin] == cmin) {
        break;
      }
    }

    // find max c
    for (; cmax >= cmin; cmax--) {
      if (ctable[next_node_base + cmax] == cmax) {
        break;
      }
    }
    // This is the lowest char under the new base. Anchoring it at a vacant slot keeps every new
    // index non-negative.
    int c_base = Math.min(c, cmin);

    // node_list
    int[] need = new int[(cmax - cmin) + 2];
    int needsize = 0;

    for (int ch = cmin; ch <= cmax; ch++) {
      if (ctable[next_node_base + ch] == ch) { // match
        // need collects the existing children, at most cmax - cmin + 1 of them.
        need[needsize++] = ch;
      }
    }

    int prev_vacant_node = VACANT_NODE;
    int vacant_node = pnext[prev_vacant_node];

    for (;;) {
      int new_next_node_base = vacant_node - c_base;

      // A candidate base must be unclaimed and have free slots for c and every existing child.
      // Slots past the table count as free because the table is grown below.
      if (!node_base_in_use.get(new_next_node_base) &&
          (new_next_node_base + c >= ctable.length || ctable[new_next_node_base + c] == '\0')) {
        int i;
        for (i = 0; i < needsize; i++) {
          int ch = need[i];
          if (new_next_node_base + ch >= ctable.length) {
            i = needsize; // for break
            break;
          } else if (ctable[new_next_node_base + ch] != '\0') {
            break;
          }
        }

        if (i >= needsize) {
          // success
          break;
        }
      }

      // search next vacant node
      prev_vacant_node = vacant_node;
      vacant_node = pnext[vacant_node];

      if (vacant_node == pnext.length) { // forward
        resize(((vacant_node / BLOCK_SIZE) + 1) * BLOCK_SIZE);
      }
    }

    // resize
    if (vacant_node - c_base + Math.max(c, cmax) >= ctable.length) {
      // Growth must cover the highest char under the new base.
      resize(((vacant_node - c_base + Math.max(c, cmax)) / BLOCK_SIZE + 1) * BLOCK_SIZE);
    }

    // relocate node
    int relocated_base = vacant_node - c_base;

    for (int i = 0; i < needsize; i++) {
      int ch = need[i];

      remove_from_vacant_node_list(relocated_base + ch);

      // Copying pnext keeps each child's own base, so grandchildren stay where they are and need
      // no update.
      pnext[relocated_base + ch] = pnext[next_node_base + ch];
      ctable[relocated_base + ch] = ctable[next_node_base + ch];
      gtable[relocated_base + ch] = gtable[next_node_base + ch];

      // clear
      clear(next_node_base + ch);
    }

    // set c
    remove_from_vacant_node_list(relocated_base + c);

    // The parent points at the new base only after all children have moved.
    pnext[current_node] = relocated_base; // new nnn

    pnext[relocated_base + c] = INVALID;
    ctable[relocated_base + c] = c;

    // update node_base_in_use
    node_base_in_use.set(relocated_base);
    // The old base is released for reuse.
    node_base_in_use.clear(next_node_base);
  }

  /**
   * Precondition: node_to_use is on the vacant list. The walk is linear in the list length.
   */
  private void remove_from_vacant_node_list(int node_to_use) {
    // prev_vacant_node - > [to be removed] vacant_node -> vacant_node2
    int prev_vacant_node = VACANT_NODE;
    int vacant_node = pnext[prev_vacant_node];

    while (vacant_node != node_to_use) { // move forward
      prev_vacant_node = vacant_node;
      vacant_node = pnext[prev_vacant_node];
    }

    // now prev_vacant_node - > vacant_node -> vacant_node2
    // set prev_vacant_node - > vacant_node2
    pnext[prev_vacant_node] = pnext[vacant_node];
  }

  void trim() {
    // Cuts the tables after the last slot with a non-zero char. Vacant slots past it are dropped.
    int length = length();
    if (length < capacity()) {
      resize(length);
    }
  }

  /**
   * Determines the length of the table backwards from the end of the table that the data is actually packed.
   */
  int length() {
    // Empty slots hold '\0' in ctable, so this yields the last used slot plus one.
    int length = ctable.length - 1;
    while (length >= 0) {
      if (ctable[length] == '\0') {
        length--;
      } else {
        break;
      }
    }
    length++;

    return length;
  }

  int capacity() {
    return ctable.length;
  }

  private void resize(int reqSize) {
    int length = pnext.length;

    pnext = resize(pnext, reqSize);
    ctable = resize(ctable, reqSize);
    gtable = resize(gtable, reqSize);

    /* initialize new elements to point to next, implying all new memory is available. */
    for (int p = length; p < pnext.length; p++) {
      // Each new slot points to the next, so new memory joins the vacant list in order, with the
      // last slot pointing at the new length.
      pnext[p] = p + 1;
    }
  }

  private static final int[] resize(int[] src, int reqSize) {
    int[] dst = new int[reqSize];
    System.arraycopy(src, 0, dst, 0, reqSize < src.length ? reqSize : src.length);
    return dst;
  }

  private static final char[] resize(char[] src, int reqSize) {
    char[] dst = new char[reqSize];
    System.arraycopy(src, 0, dst, 0, reqSize < src.length ? reqSize : src.length);
    return dst;
  }

  private static final int[][] resize(int[][] src, int reqSize) {
    int[][] dst = new int[reqSize][];
    System.arraycopy(src, 0, dst, 0, reqSize < src.length ? reqSize : src.length);
    return dst;
  }

  /**
   * Loads the payload for the trie into the trie.
   *
   * @see Streamable#load(DataInput)
   */
  public void load(DataInput istream) throws IOException {
    // Read order must mirror save: bit set, slot count, pnext, ctable, then a count and values per
    // slot.
    node_base_in_use = new BitSet();
    node_base_in_use.load(istream);

    int length = istream.readInt();

    pnext = new int[length];
    ctable = new char[length];
    gtable = new int[length][];

    BufferedInput.readFully(istream, pnext);
    BufferedInput.readFully(istream, ctable);

    for (int s = 0; s < length; s++) {
      int garray_length = istream.readInt();
      // A zero count stands for no payload, since save writes 0 for null.
      if (garray_length != 0) {
        int[] garray = new int[garray_length];
        for (int g = 0; g < garray.length; g++) {
          garray[g] = istream.readInt();
        }
        gtable[s] = garray;
      } else {
        gtable[s] = null;
      }
    }
  }

  /**
   * Saves the trie and the associated payload.
   *
   * @see Streamable#save(DataOutput)
   */
  public void save(DataOutput ostream) throws IOException {
    if (node_base_in_use == null) {
      // An untouched trie still writes an empty bit set, so load finds the same layout.
      node_base_in_use = new BitSet();
    }
    node_base_in_use.save(ostream);

    // Only slots up to the last used one are written.
    int length = length();
    ostream.writeInt(length);

    BufferedOutput.writeFully(ostream, pnext, 0, length);
    BufferedOutput.writeFully(ostream, ctable, 0, length);

    for (int s = 0; s < length; s++) {
      int[] garray = gtable[s];
      if (garray != null) {
        ostream.writeInt(garray.length);
        for (int element : garray) {
          ostream.writeInt(element);
        }
      } else {
        ostream.writeInt(0);
      }
    }
  }

  void dump() {
    dump(FIRST_NODE, 0);
    System.out.println("-----------------------");
  }

  void dump(int current_node, int depth) {
    for (int ch = Math.max(-pnext[current_node], 1); ch <= 65535; ch++) {
      int next_node = pnext[current_node] + ch;

      if (next_node < 0 || next_node >= ctable.length) {
        return;
      } else if (ctable[next_node] == ch) {
        for (int d = 0; d < depth; d++) {
          System.out.print("\t");
        }
        System.out.print("+" + (char) ch);

        if (gtable[next_node] != null) {
          System.out.print("$");
        }
        System.out.println();

        dump(next_node, depth + 1);
      }
    }
  }

  String stat() {
    StringBuffer sb = new StringBuffer();

    /* Occupation ratio */
    // ctable
    int length = length();
    int in_use = 0;
    for (int c = 0; c < length; c++) {
      if (ctable[c] != '\0') {
        in_use++;
      }
    }
    // The division is in float, so an empty trie gives NaN instead of throwing.
    float occupation_ratio = ((in_use * 100.0f) / (length));
    sb.append("Occupation ratio of char table =" + occupation_ratio + "% (=" + in_use + "/" + length + " cell), ");

    // node
    in_use = 0;
    int total_num = 0;
    for (int c = 0; c < length; c++) {
      if (gtable[c] != null) {
        in_use++;
        total_num += gtable[c].length;
      }
    }
    occupation_ratio = (in_use * 100.0f) / length;
    sb.append("Occupation ratio of node table =" + occupation_ratio + "% (=" + in_use + "/" + length + " cell), ");
    sb.append("Total node num =" + total_num + ", ");

    /* Gap rate */
    int seq = 0;
    int gap = 0;
    for (int c = 1; c < length; c++) {
      // A gap is any neighbouring pair whose chars are not consecutive.
      if (ctable[c - 1] + 1 != ctable[c]) {
        gap++;
      } else {
        seq++;
      }
    }
    float ratio = (gap * 100.0f) / length;
    sb.append("Gap ratio of char table =" + ratio + "% (=" + gap + "/" + length + " cell), ");

    return sb.toString();
  }
}
