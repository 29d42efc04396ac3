package com.ibm.dltj.util;

import java.text.CharacterIterator;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Various utilities for common manipulations of hashes, strings, arrays,
 * collections and maps.
 */
public class Utils {
    
    static String getCopyright() {
        return "\n\n(C) Copyright Sample Software Ltd. 2003, 2008.\n\n"; 
    }    

    
    public final static class ModifiableInteger {
        public int v;
        public ModifiableInteger(int v) {
            this.v = v;
        }

        public String toString() {
            return Integer.toString(v);
        }
        
        public int getValue() {
            return v;
        }

        public void setValue(int v) {
            this.v = v;
        }
    }

    public final static class ModifiableIntPair {
        public int l;
        public int r;
        public ModifiableIntPair(int l, int r) {
            this.l = l;
            this.r = r;
        }
        public String toString() {
            return "(" + l + ", " + r + ")";
        }
        
        public int getValue() {
            return l;
        }

        public void setValue(int l) {
            this.l = l;
        }

    }
    
    public final static class ModifiableObjectPair<L, R> {
        public L l;
        public R r;
        public ModifiableObjectPair(L l, R r) {
            this.l = l;
            this.r = r;
        }
        public String toString() {
            return "(" + l + ", " + r + ")";
        }
    }
    
    /**
     * Int pair structure; useful as a transient structure.
     *
     */
    public final static class HashableIntPair {
        
        private final int l;
        private final int r;
        
        /**
         * Constructs an IntegerPair class.
         * @param l Left value in the pair.
         * @param r Right value in the pair.
         */
        public HashableIntPair(int l, int r) {
            this.l = l;
            this.r = r;
        }

        /**
         * Hash codes the integer pair.
         *
         * @return Hashcode for the pair.
         */
        public int hashCode() {
            return combineHash(l,r);
        }

        /**
         * Does the current HashableIntPair equal the other object?
         *
         * @param o
         * @return Whether this equals other object.
         */
        public boolean equals(Object o) {
            HashableIntPair p = (HashableIntPair) o;
            return (l == p.l) && (r == p.r);
        }
        /**
         * Gets the left value for this pair.
         */
        public int left() {
            return this.l;
        }
        
        /**
         * Gets the right value for this pair.
         */
        public int right() {
            return this.r;
        }
        
        /**
         * Returns a string representaion of this pair.
         */
        public String toString() {
            return "(" + l + ", " + r + ")";
        }
        
    }

    public static int combineHash(int h,int c) {
        return h * 31 + c;
    }

    public static int combineHash(int h, int ch1,int ch2) {
        return ((h<<1) ^ ch1)<<1 ^ ch2;
    }
    
    /**
     * Add the segment from an existing CharacterIterator to the StringBuffer. Handy
     * for various algorithms.
     * 
     * @param so_far SringBuffer to add substring onto.
     * @param str String to get substring from.
     * @param begin Index of stringt where substring should start.
     * @param end Index after substring ends.
     * @return Returns so_far, now with the appended substring
     */
    public static StringBuffer makeString(StringBuffer so_far, CharacterIterator str, int begin,
            int end) {
        str.setIndex(begin);
        // Need to do something to truncate...
        if (end > str.getEndIndex()) {
            end = str.getEndIndex();
        }
        
        for (char ch = str.current(); str.getIndex() < end; ch = str.next()) {
            so_far.append(ch);
        }
        
        return so_far;
    }
    
    /**
     * Add the segment from an existing CharacterIterator to a new StringBuffer. Handy
     * for various algorithms.
     * 
     * @param str String to get substring from.
     * @param begin Index of stringt where substring should start.
     * @param end Index after substring ends.
     * @return Returns so_far String.
     */
    public static String makeString(CharacterIterator str, int begin, int end) {
        return makeString(new StringBuffer(), str, begin, end).toString();
    }
    
    /**
     * Compare two collections.  LinkedLists are fast; otherwise, this is likely vastly suboptimum.
     */
    public static int compareCollections(Collection c1, Collection c2, Comparator c) {
        Iterator i1 = c1.iterator();
        Iterator i2 = c2.iterator();
        while (i1.hasNext() && i2.hasNext()) {
            int v = c.compare(i1.next(), i2.next());
            if (v != 0) {
                return v;
            }
        }
        if (i2.hasNext()) {
            return -1;
        }
        if (i1.hasNext()) {
            return 1;
        }
        return 0;
    }
    
    /**
     * Safely determine if array has room (growing if necessasry), and at the same
     * time, extend the array.  Note that i is an index; thus, it should be LESS
     * than intarray.length(). The optional parameters set the width to grow the array.
     */
    public static int[] assureIntArrayRoom(int[] current_array, int i, int mult, int div) {
        final int current_len = current_array.length;
        if (i >= current_len) {
            int array_len = Math.max(i + 1, current_len * mult / div);
            int[] new_array = new int[array_len];
            System.arraycopy(current_array, 0, new_array, 0, current_len);
            return new_array;
        } else {
            return current_array;
        }
    }
    
    /**
     * Make sure index i fits in the char array, growing it by mult/div
     * or to at least i + chunk.
     */
    public static char[] assureCharArrayRoom(char[] current_array, int i, int mult, int div,
            int chunk) {
        
        final int current_len = current_array.length;
        
        if (i >= current_len) {
            assert (chunk >= 1);
            int array_len = Math.max(i + chunk, current_len * mult / div);
            char[] new_array = new char[array_len];
            System.arraycopy(current_array, 0, new_array, 0, current_len);
            return new_array;
        } else {
            return current_array;
        }
    }
    
    /**
     * Insert data into the current_array at index w. Increment the
     * current array is necessary with the given width.
     */
    public static int[] insertInIntArray(int[] current_array, final int current_last_index, int w,
            int data, int mult, int div) {
        final int current_len = current_array.length;
        if (current_len == current_last_index) {
            int array_len = Math.max(w + 1, current_array.length * mult / div);
            int[] new_array = new int[array_len];
            
            // align the array
            System.arraycopy(current_array, 0, new_array, 0, w);
            new_array[w] = data;
            System.arraycopy(current_array, w, new_array, w + 1, current_last_index - w);
            
            // pad the unused tail with Integer.MAX_VALUE
            Arrays.fill(new_array, current_last_index + 1, new_array.length, Integer.MAX_VALUE);
            
            return new_array;
        } else {
            System.arraycopy(current_array, w, current_array, w + 1, current_last_index - w);
            current_array[w] = data;
            return current_array;
        }
    }
    
    public static int[] mergeSortedIntSets(int[] array_1, int[] array_2) {
        
        if (array_2.length == 0) {
            return array_1;
        }
        if (array_1.length == 0) {
            return array_2;
        }
        
        // See how many elements we will be adding...
        int len = 0;
        int i = 0;
        int j = 0;
        while (i < array_1.length && j < array_2.length) {
            if (array_1[i] == array_2[j]) {
                i++;
                j++;
            } else if (array_1[i] < array_2[j]) {
                i++;
            } else {
                // assert(array_1[i] > array_2[j])
                j++;
            }
            len++;
        }
        
        // add whatever is left over
        len = len + (array_1.length - i) + (array_2.length - j);
        
        // allocate a new array
        int[] new_array = new int[len];
        
        // add the current elements
        int w = 0;
        i = 0;
        j = 0;
        while (i < array_1.length && j < array_2.length) {
            if (array_1[i] == array_2[j]) {
                new_array[w] = array_1[i];
                i++;
                j++;
            } else if (array_1[i] < array_2[j]) {
                new_array[w] = array_1[i];
                i++;
            } else {
                // assert(array_1[i] > array_2[j])
                new_array[w] = array_2[j];
                j++;
            }
            w++;
        }
        
        // add whatever is left over
        while (i < array_1.length) {
            new_array[w++] = array_1[i++];
        }
        while (j < array_2.length) {
            new_array[w++] = array_2[j++];
        }
        
        return new_array;
    }
    
    /**
     * Increase the length of an array for an int to be len; do not worry about the initial
     * semantics of the original.
     */
    public static int[] growArray(int[] a, int len) {
        if (len <= a.length) {
            return a;
        }
        
        int[] na = new int[len];
        System.arraycopy(a, 0, na, 0, a.length);
        return na;
    }
    
    /**
     * Sort the list and remove duplicates from it.
     */
    public static int[] removeDuplicates(int[] list) {
        Arrays.sort(list);
        if (list.length == 0) {
            return list;
        }
        int c = 1;
        int i;
        for (i = 1; i < list.length; i++) {
            if (list[i] != list[i - 1]) {
                c++;
            }
        }
        if (c == list.length) {
            return list;
        }
        
        int[] new_list = new int[c];
        c = 0;
        new_list[c] = list[0];
        for (i = 1; i < list.length; i++) {
            if (list[i] != list[i - 1]) {
                new_list[++c] = list[i];
            }
        }
        return new_list;
    }
    
    public static String toString(int[] a) {
        String str = "[";
        
        int len = 0;
        if (a.length > 0) {
            str = str + a[len];
        }
        for (len = 1; len < a.length; len++) {
            str = str + ", " + a[len];
        }
        return str + ']';
    }

    public static Map invertMap(Map m1, Map m2) {
        if (m2 == null) {
            m2 = new HashMap();
        }
        for (Iterator it = m1.entrySet().iterator() ; it.hasNext() ; ) {
            Map.Entry e = (Map.Entry) it.next();
            m2.put(e.getValue(), e.getKey());
        }
        return m2;
    }

    public static int translateThroughMap(int i, Map i_map) {
        if (i_map == null)
            return i;
        Integer io = (Integer) i_map.get(new Integer(i));
        if (io != null)
            return io.intValue();
        return i;
    }

    

    /**
     * Unmodifiable pair of objects.
     */
    public static class ObjectPair<L, R> {
        public final L l;
        public final R r;
        public ObjectPair(L l, R r) {
            this.l = l;
            this.r = r;
        }
        public String toString() {
            return "(" + l + ", " + r + ")";
        }
    }

    /**
     * StringBuilder form of {@link #makeString(StringBuffer, CharacterIterator, int, int)}.
     */
    public static StringBuilder makeString(StringBuilder so_far, CharacterIterator str, int begin,
            int end) {
        str.setIndex(begin);
        if (end > str.getEndIndex()) {
            end = str.getEndIndex();
        }
        for (char ch = str.current(); str.getIndex() < end; ch = str.next()) {
            so_far.append(ch);
        }
        return so_far;
    }

    /** The set of the bits of mask. */
    public static BitSet bitSetFromIntMask(int mask) {
        return BitSet.valueOf(new long[] { mask & 0xffffffffL });
    }

    /** The set of the bits of mask. */
    public static BitSet bitSetFromLongMask(long mask) {
        return BitSet.valueOf(new long[] { mask });
    }

    /** The int mask of a set of bits below 32. */
    public static int intMaskFromBitSet(BitSet set) {
        int mask = 0;
        for (int i = set.nextSetBit(0); i >= 0 && i < Integer.SIZE; i = set.nextSetBit(i + 1)) {
            mask |= 1 << i;
        }
        return mask;
    }

    /** Number of zero bits below the lowest set bit; -1 when no bit is set. */
    public static int trailingZeroCnt(int i) {
        return i == 0 ? -1 : Integer.numberOfTrailingZeros(i);
    }

    /** Whether two sorted int sets share an element. */
    public static boolean setsIntersect(int[] a, int[] b) {
        int i = 0, j = 0;
        while (i < a.length && j < b.length) {
            if (a[i] == b[j]) return true;
            if (a[i] < b[j]) i++; else j++;
        }
        return false;
    }

    /** The elements two sorted int sets share, sorted. */
    public static int[] intersection(int[] a, int[] b) {
        int[] r = new int[Math.min(a.length, b.length)];
        int n = 0, i = 0, j = 0;
        while (i < a.length && j < b.length) {
            if (a[i] == b[j]) { r[n++] = a[i]; i++; j++; }
            else if (a[i] < b[j]) i++; else j++;
        }
        return Arrays.copyOf(r, n);
    }

    /** The elements of the sorted set a that are not in the sorted set b. */
    public static int[] removeExisting(int[] a, int[] b) {
        int[] r = new int[a.length];
        int n = 0, j = 0;
        for (int i = 0; i < a.length; i++) {
            while (j < b.length && b[j] < a[i]) j++;
            if (j >= b.length || b[j] != a[i]) r[n++] = a[i];
        }
        return Arrays.copyOf(r, n);
    }

    /**
     * Sorts data[from..size) and removes its duplicates in place.
     * @return the new size
     */
    public static int removeDuplicates(int[] data, int from, int size) {
        if (size - from < 2) return size;
        Arrays.sort(data, from, size);
        int w = from + 1;
        for (int i = from + 1; i < size; i++) {
            if (data[i] != data[w - 1]) data[w++] = data[i];
        }
        return w;
    }

    /** Removes the repeated elements of a list in place, keeping the first of each. */
    @SuppressWarnings("unchecked")
    public static void removeDuplicates(List list) {
        java.util.LinkedHashSet seen = new java.util.LinkedHashSet(list);
        list.clear();
        list.addAll(seen);
    }

    /**
     * Makes room for index i in the array, growing it by at least chunk.
     */
    public static int[] assureIntArrayRoom(int[] current_array, int i, int chunk) {
        if (current_array.length > i) return current_array;
        return Arrays.copyOf(current_array, i + chunk);
    }
}
