package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Messages;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.text.CharacterIterator;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The node store of the integer nets. Each node is a record of ints kept under its number, the
 * <code>pnode</code> the traversal functions take: its type, its gloss index (-1 for none), its
 * number of transitions, then per transition the character and the target node.
 * <p>
 * A word ends on a final node: a {@link _NetDefs#NODE_GLOSS} leaf, or, when longer words go on
 * from there, a {@link _NetDefs#NODE_PTR_GLOSS} node whose one transition carries no character
 * and points at the node holding their transitions. A {@link _NetDefs#NODE_FORK} node has only
 * such transitions, each a path tried from the same place. Traversing a transition without a
 * character leaves the iterator where it is.
 * <p>
 * Subclasses keep the glosses: {@link #processNew} and {@link #processExisting} store the gloss
 * of a word added and set its node's index, {@link #glossesEqual} and {@link #glossHash} tell
 * {@link #contract} which final nodes may be merged.
 */
public abstract class _NetIntegerImplBase extends _NetNodeFunctions {

    /** The node records by number; null for a free number. */
    private int[][] nodes = new int[16][];
    /** One more than the highest number given out. */
    private int nodeCount;
    /** Numbers freed by {@link #deallocate}, given out again first. */
    private int[] freeIds = new int[8];
    private int freeCount;

    /** The start node. */
    protected int first_node;
    /** Whether equal nodes are shared ({@link #contract}); such a net is not changed. */
    protected boolean contracted;
    /** The chain policy (see {@link MultiNet#setChainPolicy}). */
    protected boolean enchain;
    /** {@link _NetDefs#FST_FORMAT_INTEGER} once read from a file, else -1. */
    protected int fileFstFormat = -1;

    protected _NetIntegerImplBase() {
        first_node = new_node(0, -1);
    }

    /** Stores the gloss of a word new in the net and sets the index of its final node. */
    abstract void processNew(int pnode, Object gloss) throws DLTException;

    /** Adds the gloss to those of the word whose final node is pnode. */
    abstract void processExisting(int pnode, Object gloss) throws DLTException;

    /** Releases the gloss of the given index. */
    abstract void removeGloss(int glossIdx);

    abstract boolean glossesEqual(int glossIndex1, int glossIndex2);

    abstract int glossHash(int glossIndex);

    /*
     * node records
     */

    /** A new node with room for symbols transitions; final (a leaf) when glossIndex >= 0. */
    int new_node(int symbols, int glossIndex) {
        int[] r = new int[REC_TRANS + 2 * Math.max(symbols, 0)];
        r[REC_TYPE] = (glossIndex >= 0) ? NODE_GLOSS : NODE_BSEARCH;
        r[REC_GLOSS] = glossIndex;
        int id;
        if (freeCount > 0) {
            id = freeIds[--freeCount];
        } else {
            if (nodeCount == nodes.length) {
                nodes = Arrays.copyOf(nodes, nodeCount * 2);
            }
            id = nodeCount++;
        }
        nodes[id] = r;
        return id;
    }

    /** Frees the node's record; its number may be given to a new node. */
    void deallocate(int pnode) {
        nodes[pnode] = null;
        if (freeCount == freeIds.length) {
            freeIds = Arrays.copyOf(freeIds, freeCount * 2);
        }
        freeIds[freeCount++] = pnode;
    }

    private static boolean noChars(int[] r) {
        return r[REC_TYPE] == NODE_PTR_GLOSS || r[REC_TYPE] == NODE_FORK;
    }

    /** The place of the transition on c among the sorted ones, or -(insertion point + 1). */
    private static int find(int[] r, char c) {
        int lo = 0;
        int hi = r[REC_NTRANS] - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            int m = r[REC_TRANS + 2 * mid];
            if (m < c) {
                lo = mid + 1;
            } else if (m > c) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        return -(lo + 1);
    }

    /** The record of the node with room for extra more transitions. */
    private int[] room(int pnode, int extra) {
        int[] r = nodes[pnode];
        int need = REC_TRANS + 2 * (r[REC_NTRANS] + extra);
        if (need > r.length) {
            r = nodes[pnode] = Arrays.copyOf(r, Math.max(need, 2 * r.length - REC_TRANS));
        }
        return r;
    }

    /**
     * Makes the node final with onward transitions: they move to a new node, to which the node
     * then points by a transition without a character. Returns the new node.
     */
    private int split(int pnode) {
        int n = nodes[pnode][REC_NTRANS];
        int moved = new_node(n, -1);
        int[] m = nodes[moved];
        System.arraycopy(nodes[pnode], REC_TRANS, m, REC_TRANS, 2 * n);
        m[REC_NTRANS] = n;
        int[] r = room(pnode, 1 - n);
        r[REC_TYPE] = NODE_PTR_GLOSS;
        r[REC_NTRANS] = 1;
        r[REC_TRANS] = CharacterIterator.DONE;
        r[REC_TRANS + 1] = moved;
        return moved;
    }

    /*
     * the irreducible FST functions
     */

    int first_ptr() {
        return first_node;
    }

    int node_size(int pnode) {
        return 4 * nodes[pnode].length;
    }

    int num_entries(int pnode) {
        return (nodes[pnode].length - REC_TRANS) / 2;
    }

    int num_trans(int pnode) {
        return nodes[pnode][REC_NTRANS];
    }

    int num_chars(int pnode) {
        int[] r = nodes[pnode];
        return noChars(r) ? 0 : r[REC_NTRANS];
    }

    int get_trans(int pnode, int index) {
        int[] r = nodes[pnode];
        return (index >= 0 && index < r[REC_NTRANS]) ? r[REC_TRANS + 2 * index + 1] : -1;
    }

    char get_char(int pnode, int index) {
        int[] r = nodes[pnode];
        return noChars(r) ? CharacterIterator.DONE : (char) r[REC_TRANS + 2 * index];
    }

    String get_chars(int pnode, int index) {
        return noChars(nodes[pnode]) ? "" : String.valueOf(get_char(pnode, index));
    }

    void set_trans(int pnode, int index, int trans) throws DLTException {
        nodes[pnode][REC_TRANS + 2 * index + 1] = trans;
    }

    void set_char(int pnode, int index, char ch) {
        nodes[pnode][REC_TRANS + 2 * index] = ch;
    }

    int getType(int pnode) {
        return nodes[pnode][REC_TYPE];
    }

    boolean isFinal(int pnode) {
        int t = nodes[pnode][REC_TYPE];
        return t == NODE_GLOSS || t == NODE_PTR_GLOSS;
    }

    int getGlossIdx(int pnode) {
        return nodes[pnode][REC_GLOSS];
    }

    /** Sets the gloss index; a non-final node given one becomes final. */
    void setGlossIdx(int pnode, int idx) {
        if (idx >= 0 && nodes[pnode][REC_TYPE] == NODE_BSEARCH) {
            if (nodes[pnode][REC_NTRANS] > 0) {
                split(pnode);
            } else {
                nodes[pnode][REC_TYPE] = NODE_GLOSS;
            }
        }
        nodes[pnode][REC_GLOSS] = idx;
    }

    /** The node after the character ch (through a node's character-less transitions). */
    int next(int from, char ch) {
        int[] r = nodes[from];
        if (r[REC_TYPE] == NODE_PTR_GLOSS) {
            return next(r[REC_TRANS + 1], ch);
        }
        if (r[REC_TYPE] == NODE_FORK) {
            for (int i = 0; i < r[REC_NTRANS]; i++) {
                int n = next(r[REC_TRANS + 2 * i + 1], ch);
                if (n != -1) {
                    return n;
                }
            }
            return -1;
        }
        int i = find(r, ch);
        return (i >= 0) ? r[REC_TRANS + 2 * i + 1] : -1;
    }

    int next(int from, CharacterIterator s) {
        return next_restricted(from, s, s.getEndIndex());
    }

    /**
     * The node after the current character of ci, which is then passed, or -1 when there is no
     * transition on it or ci is at restrict. A transition without a character is taken (the
     * first of a fork) and ci stays.
     */
    int next_restricted(int from, CharacterIterator ci, int restrict) {
        int[] r = nodes[from];
        if (noChars(r)) {
            return get_trans(from, 0);
        }
        if (ci.getIndex() >= restrict) {
            return -1;
        }
        int i = find(r, ci.current());
        if (i < 0) {
            return -1;
        }
        ci.next();
        return r[REC_TRANS + 2 * i + 1];
    }

    /** As next, reading the character before the index of s (in a net of reversed words). */
    int previous(int to, CharacterIterator s) {
        int[] r = nodes[to];
        if (noChars(r)) {
            return get_trans(to, 0);
        }
        int start = s.getIndex();
        if (start <= s.getBeginIndex()) {
            return -1;
        }
        int i = find(r, s.previous());
        if (i < 0) {
            s.setIndex(start);
            return -1;
        }
        return r[REC_TRANS + 2 * i + 1];
    }

    /** Follows pref from the node as far as the net goes; returns the number of characters passed. */
    int match(int where, CharacterIterator pref) {
        int start = pref.getIndex();
        for (int p = where; p != -1; p = next(p, pref)) {
        }
        return pref.getIndex() - start;
    }

    /** Sets the transition on ch to trans (added in sort order when missing); returns its place. */
    int addChar(int pnode, char ch, int index, int trans) throws DLTException {
        int[] r = nodes[pnode];
        if (r[REC_TYPE] == NODE_PTR_GLOSS) {
            return addChar(r[REC_TRANS + 1], ch, index, trans);
        }
        if (r[REC_TYPE] == NODE_FORK) {
            throw new DLTException(Messages.getString("cannot.usefunction")); //$NON-NLS-1$
        }
        if (r[REC_TYPE] == NODE_GLOSS) {
            return addChar(split(pnode), ch, index, trans);
        }
        int i = find(r, ch);
        if (i < 0) {
            i = -i - 1;
            r = room(pnode, 1);
            int n = r[REC_NTRANS]++;
            System.arraycopy(r, REC_TRANS + 2 * i, r, REC_TRANS + 2 * i + 2, 2 * (n - i));
            r[REC_TRANS + 2 * i] = ch;
        }
        r[REC_TRANS + 2 * i + 1] = trans;
        return i;
    }

    /** Adds a transition on the current character of pref to trans; returns its place. */
    int add(int me, CharacterIterator pref, int trans) throws DLTException {
        return addChar(me, pref.current(), -1, trans);
    }

    /** Adds to node from a transition to node add on the character at index who of where. */
    void copy_add(int from, int add, CharacterIterator where, int who) throws DLTException {
        where.setIndex(who);
        addChar(from, where.current(), -1, add);
    }

    /** Adds from pnode a chain of nodes for the len characters from s, the last going to trans. */
    void set_chars(int pnode, CharacterIterator s, int len, int trans) {
        try {
            for (int i = 0; i < len; i++, s.next()) {
                int target = (i == len - 1) ? trans : new_node(1, -1);
                addChar(pnode, s.current(), -1, target);
                pnode = target;
            }
        } catch (DLTException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /** Removes the transition on ch; returns its former place, or -1. */
    int removeChar(int pnode, char ch, int index) throws DLTException {
        int[] r = nodes[pnode];
        if (r[REC_TYPE] == NODE_PTR_GLOSS) {
            return removeChar(r[REC_TRANS + 1], ch, index);
        }
        if (noChars(r)) {
            return -1;
        }
        int i = find(r, ch);
        if (i >= 0) {
            int n = --r[REC_NTRANS];
            System.arraycopy(r, REC_TRANS + 2 * i + 2, r, REC_TRANS + 2 * i, 2 * (n - i));
        }
        return i;
    }

    /** Removes from me the transition on the current character of tok, unless tok is at len. */
    int remove(int me, CharacterIterator tok, int len, int order) throws DLTException {
        return (tok.getIndex() < len) ? removeChar(me, tok.current(), order) : -1;
    }

    /** A new node, a copy of pnode without the transition on ch. */
    int dupRemoveChar(int pnode, char ch) throws DLTException {
        int dup = new_node(0, -1);
        nodes[dup] = nodes[pnode].clone();
        if (nodes[dup][REC_TYPE] == NODE_PTR_GLOSS) {
            nodes[dup][REC_TRANS + 1] = dupRemoveChar(nodes[dup][REC_TRANS + 1], ch);
            return dup;
        }
        removeChar(dup, ch, -1);
        return dup;
    }

    /**
     * Points the transition of me on the current character of suffix (the character-less one of
     * a final node) at trans; false when there is none or suffix is at len.
     */
    boolean replace(int me, CharacterIterator suffix, int len, int trans) throws DLTException {
        int[] r = nodes[me];
        if (r[REC_TYPE] == NODE_PTR_GLOSS) {
            r[REC_TRANS + 1] = trans;
            return true;
        }
        if (noChars(r) || suffix.getIndex() >= len) {
            return false;
        }
        int i = find(r, suffix.current());
        if (i < 0) {
            return false;
        }
        r[REC_TRANS + 2 * i + 1] = trans;
        return true;
    }

    /*
     * building
     */

    /** Adds the word of length characters from the index of word, with its gloss. */
    public void add(CharacterIterator word, int length, Object gloss) throws DLTException {
        if (contracted) {
            throw new IllegalStateException(Messages.getString("wrong.call")); //$NON-NLS-1$
        }
        int pnode = first_node;
        char c = word.current();
        for (int i = 0; i < length; i++, c = word.next()) {
            int next = next(pnode, c);
            if (next == -1) {
                next = new_node(0, -1);
                addChar(pnode, c, -1, next);
            }
            pnode = next;
        }
        if (isFinal(pnode)) {
            processExisting(pnode, gloss);
        } else {
            processNew(pnode, gloss);
        }
    }

    /**
     * Merges equal nodes (same type, transitions to the same nodes, equal glosses), from the
     * leaves up, and frees the spare room of each record. The net is then contracted.
     */
    public void contract() throws DLTException {
        if (contracted) {
            return;
        }
        int[] canon = new int[nodeCount];
        byte[] state = new byte[nodeCount];
        boolean[] pinned = new boolean[nodeCount];
        first_node = canonical(first_node, canon, state, pinned, new HashMap<NodeKey, Integer>());
        contracted = true;
    }

    /** The node that stands for pnode once equal nodes below it are merged. */
    private int canonical(int pnode, int[] canon, byte[] state, boolean[] pinned, Map<NodeKey, Integer> unique) {
        if (state[pnode] == 2) {
            return canon[pnode];
        }
        state[pnode] = 1;
        int[] r = nodes[pnode];
        int n = r[REC_NTRANS];
        for (int i = 0; i < n; i++) {
            int t = r[REC_TRANS + 2 * i + 1];
            if (state[t] == 1) {
                pinned[t] = true; // a loop comes back to t, which therefore stays as it is
            } else {
                r[REC_TRANS + 2 * i + 1] = canonical(t, canon, state, pinned, unique);
            }
        }
        if (r.length > REC_TRANS + 2 * n) {
            r = nodes[pnode] = Arrays.copyOf(r, REC_TRANS + 2 * n);
        }
        state[pnode] = 2;
        NodeKey key = new NodeKey(r);
        Integer same = unique.get(key);
        if (same == null || pinned[pnode]) {
            unique.put(key, pnode);
            return canon[pnode] = pnode;
        }
        int g = r[REC_GLOSS];
        if (g >= 0 && g != nodes[same][REC_GLOSS]) {
            removeGloss(g);
        }
        deallocate(pnode);
        return canon[pnode] = same;
    }

    /** A node record compared by content, its gloss by the net's gloss equality. */
    private final class NodeKey {
        private final int[] r;

        NodeKey(int[] r) {
            this.r = r;
        }

        @Override
        public int hashCode() {
            int h = 31 * r[REC_TYPE] + r[REC_NTRANS];
            for (int i = REC_TRANS; i < REC_TRANS + 2 * r[REC_NTRANS]; i++) {
                h = 31 * h + r[i];
            }
            return (r[REC_GLOSS] >= 0) ? 31 * h + glossHash(r[REC_GLOSS]) : h;
        }

        @Override
        public boolean equals(Object o) {
            int[] s = ((NodeKey) o).r;
            if (s[REC_TYPE] != r[REC_TYPE] || s[REC_NTRANS] != r[REC_NTRANS]) {
                return false;
            }
            for (int i = REC_TRANS; i < REC_TRANS + 2 * r[REC_NTRANS]; i++) {
                if (s[i] != r[i]) {
                    return false;
                }
            }
            int g1 = r[REC_GLOSS];
            int g2 = s[REC_GLOSS];
            return (g1 < 0 || g2 < 0) ? g1 == g2 : glossesEqual(g1, g2);
        }
    }

    /*
     * file contents
     */

    /**
     * Reads the node store written by {@link #writeFSAContents}: count ints, the header fields
     * ({@link _NetDefs#CONTENTS_HEADER}) then per node number the length of its record (0 for a
     * free number) and the record.
     * @param readOnly whether the net read is not to be changed (it counts as contracted)
     */
    void readFSAContents(DataInput is, int count, boolean readOnly) throws IOException, DLTException {
        if (count < CONTENTS_HEADER) {
            throw new DLTException(Messages.getString("error.dict.format")); //$NON-NLS-1$
        }
        int first = is.readInt();
        boolean wasContracted = is.readInt() != 0;
        int n = is.readInt();
        int read = CONTENTS_HEADER;
        if (n <= 0 || n > count) {
            throw new DLTException(Messages.getString("error.dict.format")); //$NON-NLS-1$
        }
        int[][] records = new int[n][];
        int[] free = new int[Math.max(8, n)];
        int nFree = 0;
        for (int id = 0; id < n; id++) {
            int len = is.readInt();
            read++;
            if (len != 0 && (len < REC_TRANS || read + len > count)) {
                throw new DLTException(Messages.getString("error.dict.format")); //$NON-NLS-1$
            }
            if (len == 0) {
                free[nFree++] = id;
                continue;
            }
            int[] r = records[id] = new int[len];
            for (int k = 0; k < len; k++) {
                r[k] = is.readInt();
            }
            read += len;
        }
        if (read != count || first < 0 || first >= n || records[first] == null) {
            throw new DLTException(Messages.getString("error.dict.format")); //$NON-NLS-1$
        }
        nodes = records;
        nodeCount = n;
        freeIds = free;
        freeCount = nFree;
        first_node = first;
        contracted = wasContracted || readOnly;
        fileFstFormat = FST_FORMAT_INTEGER;
    }

    /**
     * Writes the start of the net as readContents reads it: the signature, the size of the node
     * store in bytes, an unused int, then the node store. The glosses and the end marker follow
     * (see {@link MultiNetIntegerImpl#writeGlossCollections}).
     */
    public void writeFSAContents(DataOutput os) throws IOException {
        int count = CONTENTS_HEADER + nodeCount;
        for (int id = 0; id < nodeCount; id++) {
            if (nodes[id] != null) {
                count += REC_TRANS + 2 * nodes[id][REC_NTRANS];
            }
        }
        os.writeInt(FSA_SIGNATURE);
        os.writeInt(4 * count);
        os.writeInt(0);
        os.writeInt(first_node);
        os.writeInt(contracted ? 1 : 0);
        os.writeInt(nodeCount);
        for (int id = 0; id < nodeCount; id++) {
            int[] r = nodes[id];
            int len = (r == null) ? 0 : REC_TRANS + 2 * r[REC_NTRANS];
            os.writeInt(len);
            for (int k = 0; k < len; k++) {
                os.writeInt(r[k]);
            }
        }
    }
}
