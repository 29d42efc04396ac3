package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.GlossReader;
import com.ibm.dltj.gloss.CaseGloss;
import com.ibm.dltj.util.CharacterMapper;
import com.ibm.icu.text.Normalizer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A modifiable letter tree (trie) from words to objects, the glosses of a dictionary. Each state
 * is a {@link TrieNode}: its transitions, one character each, and the object of the word ending
 * there. Subclasses decide through {@link #processNew} and {@link #processExisting} how an added
 * object is kept; by default the last one replaces the former.
 */
public class Net {

    /** The start state; an empty net has one without transitions. */
    protected Node first = new TrieNode();

    /** The dictionary whose glosses this net holds. */
    protected Dictionary ownerDictionary;

    private boolean chainPolicy;

    /** A state: sorted transitions and the object of the word ending here (null if none). */
    static final class TrieNode extends TransitionList {
        Object gloss;

        TrieNode() {
            super(2);
        }

        /** Index of c in the transitions, or -(insertion point + 1). */
        int find(char c) {
            int lo = 0;
            int hi = size - 1;
            while (lo <= hi) {
                int mid = (lo + hi) >>> 1;
                char m = inChar[mid];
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

        public Node next(char c) {
            int i = find(c);
            return (i >= 0) ? outNode[i] : null;
        }

        /** At the end of the text the character is DONE, which a rule may match (the index stays). */
        public Node next(CharacterIterator iter) {
            char c = iter.current();
            int i = find(c);
            if (i < 0) {
                return null;
            }
            iter.next();
            return outNode[i];
        }

        public Node previous(CharacterIterator iter) {
            int start = iter.getIndex();
            if (start <= iter.getBeginIndex()) {
                return null;
            }
            int i = find(iter.previous());
            if (i < 0) {
                iter.setIndex(start);
                return null;
            }
            return outNode[i];
        }

        public int addChar(char c, int base, Node out) {
            int i = find(c);
            if (i < 0) {
                i = -i - 1;
                addOne(i);
                inChar[i] = c;
            }
            outNode[i] = out;
            return i;
        }

        public int removeChar(char c, int base) {
            int i = find(c);
            if (i >= 0) {
                removeOne(i);
            }
            return i;
        }

        public void process_glosses(GlossProcessor proc) throws DLTException {
            if (gloss != null) {
                gloss = proc.process(gloss);
            }
        }

        public boolean isFinal() {
            return gloss != null;
        }

        public GlossCollection getGloss() {
            if (gloss == null || gloss instanceof GlossCollection) {
                return (GlossCollection) gloss;
            }
            if (gloss instanceof Gloss) {
                return new GlossCollection((Gloss) gloss);
            }
            throw new UnsupportedOperationException();
        }

        public void setGloss(Object gloss) {
            this.gloss = gloss;
        }

        @Override
        public void copy(Node source) {
            super.copy(source);
            if (source instanceof TrieNode) {
                gloss = ((TrieNode) source).gloss;
            }
        }

        public int getType() {
            return DLT_NODE_BSEARCH;
        }
    }

    public Node first() {
        return first;
    }

    public void setOwnerDictionary(Dictionary dictionary) {
        ownerDictionary = dictionary;
    }

    /** Keeps the object of a word new in the net on its final node. */
    void processNew(Node node, Object gloss) throws DLTException {
        ((WritableNode) node).setGloss(gloss);
    }

    /** Keeps the object added to a word already in the net; replaces the former one. */
    void processExisting(Node node, Object gloss) throws DLTException {
        ((WritableNode) node).setGloss(gloss);
    }

    /** Adds the word of length characters from the index of word, with its object. */
    public void add(CharacterIterator word, int length, Object gloss) throws DLTException {
        if (first == null) {
            first = new TrieNode();
        }
        TrieNode node = (TrieNode) first;
        char c = word.current();
        for (int i = 0; i < length; i++, c = word.next()) {
            Node next = node.next(c);
            if (next == null) {
                next = new TrieNode();
                node.addChar(c, 0, next);
            }
            node = (TrieNode) next;
        }
        if (node.gloss == null) {
            processNew(node, gloss);
        } else {
            processExisting(node, gloss);
        }
    }

    /** The final node of the word, or null. */
    private Node find(CharacterIterator word, int length) {
        return find(word, length, false);
    }

    /**
     * Whether the net is that of a dictionary whose words are kept in lower case: its lookups by
     * case then also take the text in other cases, and the case glosses decide.
     */
    private boolean foldsCase() {
        return ownerDictionary != null && ownerDictionary.getSummary() != null && ownerDictionary.getSummary().isLowerCase();
    }

    /** The state after c, or when folding and there is none, after the lower case of c. */
    private static Node next(Node node, char c, boolean fold) {
        Node n = node.next(c);
        return (n == null && fold && c != CharacterIterator.DONE) ? node.next(CharacterMapper.toLowerCase(c)) : n;
    }

    private Node find(CharacterIterator word, int length, boolean fold) {
        Node node = first;
        char c = word.current();
        for (int i = 0; i < length && node != null; i++, c = word.next()) {
            node = next(node, c, fold);
        }
        return (node != null && node.isFinal()) ? node : null;
    }

    /** The glosses of the word of length characters from the index of word, or null. */
    public GlossCollection get(CharacterIterator word, int length) {
        Node node = find(word, length);
        return (node == null) ? null : node.getGloss();
    }

    public GlossCollection get(String word) {
        return get(new StringCharacterIterator(word), word.length());
    }

    /** The glosses of the word that the case of the word in the text permits, or null. */
    public GlossCollection get(CharacterIterator word, int length, int caseIn, int caseOtherThan) {
        int start = word.getIndex();
        Node node = find(word, length, foldsCase());
        GlossCollection ret = (node == null) ? null : node.getGloss();
        if (ret != null) {
            ret = ret.filterByStringCase(caseIn, caseOtherThan, word, start, start + length);
        }
        return ret;
    }

    /** Removes the word and the states only it used; returns 1, or 0 when it is not there. */
    public int remove(CharacterIterator word, int length) throws DLTException {
        if (first == null) {
            return 0;
        }
        TrieNode[] path = new TrieNode[length + 1];
        char[] chars = new char[length];
        path[0] = (TrieNode) first;
        char c = word.current();
        for (int i = 0; i < length; i++, c = word.next()) {
            chars[i] = c;
            path[i + 1] = (TrieNode) path[i].next(c);
            if (path[i + 1] == null) {
                return 0;
            }
        }
        if (path[length].gloss == null) {
            return 0;
        }
        path[length].gloss = null;
        for (int i = length; i > 0 && path[i].gloss == null && path[i].size == 0; i--) {
            path[i - 1].removeChar(chars[i - 1], 0);
        }
        return 1;
    }

    /** Applies the processor to the object of every word. */
    public void processGlosses(GlossProcessor processor) throws DLTException {
        if (first == null) {
            return;
        }
        List<Node> stack = new ArrayList<Node>();
        Set<Node> seen = Collections.newSetFromMap(new IdentityHashMap<Node, Boolean>());
        stack.add(first);
        while (!stack.isEmpty()) {
            Node n = stack.remove(stack.size() - 1);
            if (!seen.add(n)) {
                continue;
            }
            if (n.isFinal()) {
                ((WritableNode) n).process_glosses(processor);
            }
            for (int i = 0; i < n.num_trans(); i++) {
                stack.add(n.get_trans(i));
            }
        }
    }

    /** Encodes a group number so that {@link GlossReader#decode_ordinal(int)} gives it back. */
    static int encode_ordinal(int group) {
        return (group == 0) ? 0 : group + (group - 1) / 3;
    }

    /**
     * Writes the states, depth first: the encoded number of the state's gloss group (-1 for
     * none), the number of transitions, then per transition its character and its target. Each
     * gloss object met is appended to groups, and its number is its place there. A state met
     * again (states may be shared, and loops make a rule of any length) is written as -2 and
     * its number in the order written.
     */
    protected void write_contents(DataOutput out, List<Object> groups) throws IOException {
        out.writeBoolean(first != null);
        if (first != null) {
            write_node(out, first, groups, new IdentityHashMap<Node, Integer>());
        }
    }

    private void write_node(DataOutput out, Node node, List<Object> groups, Map<Node, Integer> written)
            throws IOException {
        Integer number = written.get(node);
        if (number != null) {
            out.writeInt(-2);
            out.writeInt(number);
            return;
        }
        written.put(node, written.size());
        if (node.isFinal()) {
            out.writeInt(encode_ordinal(groups.size()));
            groups.add(((TrieNode) node).gloss);
        } else {
            out.writeInt(-1);
        }
        int n = node.num_trans();
        out.writeInt(n);
        for (int i = 0; i < n; i++) {
            out.writeChar(node.get_char(i));
            write_node(out, node.get_trans(i), groups, written);
        }
    }

    /** Reads the states written by {@link #write_contents}; reader turns group numbers into objects. */
    protected void read_contents(DataInput in, GlossReader reader) throws IOException, DLTException {
        first = in.readBoolean() ? read_node(in, reader, new ArrayList<TrieNode>()) : new TrieNode();
    }

    private TrieNode read_node(DataInput in, GlossReader reader, List<TrieNode> read)
            throws IOException, DLTException {
        int ordinal = in.readInt();
        if (ordinal == -2) {
            return read.get(in.readInt());
        }
        TrieNode node = new TrieNode();
        read.add(node);
        node.gloss = reader.recalc(ordinal);
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            char c = in.readChar();
            node.addChar(c, 0, read_node(in, reader, read));
        }
        return node;
    }

    public int traverse(CharacterIterator input, MatchBuffer output) {
        return traverse(input, output, false);
    }

    private int traverse(CharacterIterator input, MatchBuffer output, boolean fold) {
        Node node = first;
        while (node != null) {
            char c = input.current();
            node = next(node, c, fold);
            if (node != null && c != CharacterIterator.DONE) {
                input.next();
            }
            if (node != null && node.isFinal()) {
                output.add(input.getIndex(), node.getGloss());
            }
        }
        int len = output.matchLength();
        if (len > 0) {
            output.pushMatch();
        }
        return len;
    }

    public int traverse(CharacterIterator input, MatchBuffer output, int caseLower, int caseHigher) {
        int mpos = output.mpos;
        int start = input.getIndex();
        traverse(input, output, foldsCase());
        return output.filterByStringCase(mpos, caseLower, caseHigher, input, start);
    }

    public int traverseReversed(CharacterIterator input, MatchBuffer output) {
        Node node = first;
        while (node != null) {
            node = node.previous(input);
            if (node != null && node.isFinal()) {
                output.addReversed(input.getIndex(), node.getGloss());
            }
        }
        int len = output.matchLength();
        if (len > 0) {
            output.pushMatch();
        }
        return len;
    }

    public boolean traverseLongest(CharacterIterator input, MatchBuffer output) {
        Node node = first;
        Node longest = null;
        int end = 0;
        while (node != null) {
            node = node.next(input);
            if (node != null && node.isFinal()) {
                longest = node;
                end = input.getIndex();
            }
        }
        if (longest == null) {
            return false;
        }
        output.addMax(end, longest.getGloss());
        output.pushMatch();
        return true;
    }

    public boolean traverseLongest(CharacterIterator input, MatchBuffer output, int caseSubset, int prefType) {
        int start = input.getIndex();
        MatchBuffer all = new MatchBuffer();
        traverse(input, all, foldsCase());
        int stop = input.getIndex();
        input.setIndex(start);
        all.getCases(0, input);
        input.setIndex(stop);
        for (int i = all.mpos - 1; i >= 0; i--) {
            GlossCollection gc = all.gloss[i].filterByCase(CaseGloss.applyMethod(all.cases[i], prefType),
                                                           caseSubset, input, start, all.index[i]);
            if (gc != null) {
                boolean ret = output.addMax(all.index[i], gc, all.cases[i]);
                if (ret) {
                    output.pushMatch();
                }
                return ret;
            }
        }
        return false;
    }

    public boolean traverseLongestReversed(CharacterIterator input, MatchBuffer output) {
        Node node = first;
        boolean found = false;
        while (node != null) {
            node = node.previous(input);
            if (node != null && node.isFinal() && output.addMin(input.getIndex(), node.getGloss())) {
                found = true;
            }
        }
        if (found) {
            output.pushMatch();
        }
        return found;
    }

    public int normalizingTraverse(CharacterIterator input, MatchBuffer output, Normalizer.Mode mode) {
        Node node = first;
        while (node != null) {
            Node tnode = node.next(input);
            if (tnode == null) {
                if (input.getIndex() >= input.getEndIndex()) {
                    break;
                }
                CharacterIterator normalized = new StringCharacterIterator(
                        Normalizer.normalize(String.valueOf(input.current()), mode));
                tnode = node;
                while (tnode != null && normalized.getIndex() < normalized.getEndIndex()) {
                    tnode = tnode.next(normalized);
                }
                if (tnode == null) {
                    break;
                }
                input.next();
            }
            if (tnode.isFinal()) {
                output.add(input.getIndex(), tnode.getGloss());
            }
            node = tnode;
        }
        int len = output.matchLength();
        if (len > 0) {
            output.pushMatch();
        }
        return len;
    }

    public int whitespaceIgnoringTraverse(CharacterIterator input, MatchBuffer output) {
        Node node = first;
        while (node != null) {
            Node tnode = node.next(input);
            if (tnode == null) {
                // Spaces are skipped only inside a word, never before its first character.
                if (node != first && input.getIndex() < input.getEndIndex()
                        && Character.isSpaceChar(input.current())) {
                    input.next();
                    continue;
                }
                break;
            }
            if (tnode.isFinal()) {
                output.add(input.getIndex(), tnode.getGloss());
            }
            node = tnode;
        }
        int len = output.matchLength();
        if (len > 0) {
            output.pushMatch();
        }
        return len;
    }

    /**
     * Reads up to length characters backwards from the index of input and returns the glosses of
     * the longest ending found in the net, or null.
     */
    public Object oovLookup(CharacterIterator input, int length) {
        Node node = first;
        Object found = null;
        for (int i = 0; i < length && node != null; i++) {
            node = node.previous(input);
            if (node != null && node.isFinal()) {
                found = node.getGloss();
            }
        }
        return found;
    }

    public Iterator<Map.Entry<String, Object>> iterator() {
        return new WordIterator(first());
    }

    public Iterator<Map.Entry<String, Object>> iteratorAC(String prefix) {
        return new WordIterator(first(), prefix, true);
    }

    public void setChainPolicy(boolean value) {
        chainPolicy = value;
    }

    public boolean getChainPolicy() {
        return chainPolicy;
    }

    public boolean isContracted() {
        return false;
    }

    public boolean isModifiable() {
        return true;
    }

    public void endReading() {
    }

    /**
     * The words of a net and their glosses, in character order (depth first).
     */
    public static class WordIterator implements Iterator<Map.Entry<String, Object>> {
        private final List<Node> nodes = new ArrayList<Node>();
        private final List<String> words = new ArrayList<String>();
        private Map.Entry<String, Object> nextEntry;

        public WordIterator(Node first) {
            this(first, "", true);
        }

        /**
         * The words starting with prefix (all words for an empty prefix).
         * @param autoComplete whether words longer than the prefix are given too
         */
        public WordIterator(Node first, String prefix, boolean autoComplete) {
            Node node = first;
            for (int i = 0; i < prefix.length() && node != null; i++) {
                node = node.next(prefix.charAt(i));
            }
            if (node != null) {
                if (autoComplete) {
                    nodes.add(node);
                    words.add(prefix);
                } else if (node.isFinal()) {
                    nextEntry = new AbstractMap.SimpleImmutableEntry<String, Object>(prefix, node.getGloss());
                    return;
                }
            }
            advance();
        }

        private void advance() {
            nextEntry = null;
            while (nextEntry == null && !nodes.isEmpty()) {
                Node n = nodes.remove(nodes.size() - 1);
                String w = words.remove(words.size() - 1);
                for (int i = n.num_trans() - 1; i >= 0; i--) {
                    // a node may give no target for a transition (a NetGeneric node counts every
                    // character of its map)
                    if (n.get_trans(i) != null) {
                        nodes.add(n.get_trans(i));
                        words.add(w + n.get_chars(i));
                    }
                }
                if (n.isFinal()) {
                    nextEntry = new AbstractMap.SimpleImmutableEntry<String, Object>(w, n.getGloss());
                }
            }
        }

        public boolean hasNext() {
            return nextEntry != null;
        }

        public Map.Entry<String, Object> next() {
            if (nextEntry == null) {
                throw new NoSuchElementException();
            }
            Map.Entry<String, Object> e = nextEntry;
            if (!nodes.isEmpty()) {
                advance();
            } else {
                nextEntry = null;
            }
            return e;
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
