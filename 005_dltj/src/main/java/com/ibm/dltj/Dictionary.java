package com.ibm.dltj;

import com.ibm.dltj.fst.MWUDictionary;
import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.fst.MultiNet;
import com.ibm.dltj.fst.MultiNetImpl;
import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.GlossMapper;
import com.ibm.dltj.gloss.GlossPool;
import com.ibm.dltj.gloss.LangNameGloss;
import com.ibm.dltj.gloss.MapperGloss;
import com.ibm.dltj.gloss.MidGloss;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A DLT dictionary: an automaton ({@link #fsa}) from words to collections of glosses, the gloss
 * pools (one per gloss type, equal glosses kept once) and a header ({@link DictionaryInfo}:
 * languages, the gloss types registered for each, flags, copyright).
 * <p>
 * File layout (big-endian): the header as {@link DictionaryInfo} writes it; the body signature;
 * the gloss class names; per non-empty pool its type, its size and, per gloss, the number of its
 * class and its data ({@link Gloss#write}); then the automaton ({@link MultiNetImpl#writeContents}),
 * whose gloss collections refer to the glosses by their number in pool order.
 */
public class Dictionary extends LockManager {

    /** Marks the start of the body of a dictionary file ("DLTb"). */
    static final int BODY_SIGNATURE = 0x444c5462;

    /** The automaton. */
    MultiNet fsa;

    /** The gloss pools, indexed by gloss type; null for a type without glosses. */
    GlossPool[] pools = new GlossPool[GlossTypes.NUMBER_OF_TYPES + 1];

    private DictionaryInfo info;
    private File file;
    private MWUDictionary mwuFsa;
    private boolean readOnly;
    private boolean valid;

    /**
     * A multiword element: its surface forms, its lemma, and whether it may be left out.
     */
    public static class MWUElement {
        public final List<String> surfaceForms;
        public final String lemma;
        public final boolean optional;

        public MWUElement(List<String> surfaceForms, String lemma, boolean optional) {
            this.surfaceForms = surfaceForms;
            this.lemma = lemma;
            this.optional = optional;
        }

        @Override
        public String toString() {
            return (optional ? "(" : "") + surfaceForms + "/" + lemma + (optional ? ")" : "");
        }
    }

    /** A new empty dictionary in memory, with a default header. */
    public Dictionary() {
        this(new DictionaryInfo());
    }

    private Dictionary(DictionaryInfo info) {
        this.info = info;
        this.fsa = new MultiNetImpl();
        this.fsa.setOwnerDictionary(this);
        this.valid = true;
    }

    /** Opens the dictionary file. */
    public Dictionary(File file) throws DLTException {
        this(file, false);
    }

    /**
     * Opens the dictionary file.
     * @param readOnly whether {@link #save()} is refused
     */
    public Dictionary(File file, boolean readOnly) throws DLTException {
        this.readOnly = readOnly;
        load(file);
    }

    /** Opens the dictionary file; the options are those of the caller's activation. */
    public Dictionary(File file, int options) throws DLTException {
        load(file);
    }

    /**
     * Opens the dictionary file, or makes a new empty dictionary to be saved there when the file
     * does not exist.
     */
    public Dictionary(File file, int openOptions, int operationOptions) throws DLTException {
        if (file.exists()) {
            load(file);
        } else {
            this.info = new DictionaryInfo();
            this.fsa = new MultiNetImpl();
            this.fsa.setOwnerDictionary(this);
            this.file = file;
            this.valid = true;
        }
    }

    /** Reads a dictionary from the stream (which is closed). */
    public Dictionary(InputStream in, int options) throws DLTException {
        try {
            read(in);
        } catch (IOException e) {
            throw new DLTException(e);
        }
    }

    /** Reads the dictionary the URI names (a file, or an entry of a jar). */
    public Dictionary(URI uri) throws DLTException {
        try {
            if ("file".equals(uri.getScheme())) {
                load(new File(uri));
            } else {
                read(uri.toURL().openStream());
            }
        } catch (IOException e) {
            throw new DLTException(e);
        }
    }

    /** A new empty dictionary with the given header, to be saved to file. */
    public static Dictionary createDictionary(File file, DictionaryInfo info) throws DLTException {
        Dictionary d = new Dictionary(info);
        d.file = file;
        return d;
    }

    /** A new empty dictionary in memory with the given header. */
    public static Dictionary createDictionary(DictionaryInfo info, int extSize) throws DLTException {
        return new Dictionary(info);
    }

    /** A new empty dictionary in memory with the given header. */
    public static Dictionary createDictionary(DictionaryInfo info) throws DLTException {
        return new Dictionary(info);
    }

    /** Reads only the header of the dictionary file into info. */
    public static void readHeader(File file, DictionaryInfo info) throws IOException, DLTException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        try {
            readCheckedHeader(in, info);
        } finally {
            in.close();
        }
    }

    private static void readCheckedHeader(DataInputStream in, DictionaryInfo info) throws IOException, DLTException {
        int checksum = info.readHeader(in);
        if (checksum != info.getCheckSum()) {
            throw new DLTException(Messages.getString("error.dict.format"));
        }
    }

    /** Replaces the contents of this dictionary by those of the file. */
    public void load(File file) throws DLTException {
        try {
            read(new FileInputStream(file));
        } catch (IOException e) {
            throw new DLTException(e);
        }
        this.file = file;
    }

    private void read(InputStream stream) throws IOException, DLTException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(stream));
        try {
            DictionaryInfo newInfo = new DictionaryInfo();
            readCheckedHeader(in, newInfo);
            if (in.readInt() != BODY_SIGNATURE) {
                throw new DLTException(Messages.getString("error.dict.signature"));
            }
            String[] classes = new String[in.readInt()];
            for (int i = 0; i < classes.length; i++) {
                classes[i] = in.readUTF();
            }
            GlossPool[] newPools = new GlossPool[GlossTypes.NUMBER_OF_TYPES + 1];
            List<Gloss> all = new ArrayList<Gloss>();
            int poolCount = in.readInt();
            for (int p = 0; p < poolCount; p++) {
                int type = in.readInt();
                int size = in.readInt();
                if (type < 0 || type >= newPools.length || newPools[type] != null) {
                    throw new DLTException(Messages.getString("error.dict.format"));
                }
                newPools[type] = new GlossPool(type, null);
                for (int i = 0; i < size; i++) {
                    Gloss g = newGloss(classes[in.readUnsignedShort()]);
                    g.read(in, (int) newInfo.getVersion());
                    newPools[type].add(g);
                    all.add(g);
                }
            }
            final Gloss[] glossArray = all.toArray(new Gloss[all.size()]);
            for (Gloss g : glossArray) {
                g.recalcPointers(glossArray);
            }
            MultiNetImpl net = new MultiNetImpl();
            net.setOwnerDictionary(this);
            net.readContents(in, BODY_SIGNATURE);
            net.processGlosses(new GlossProcessor() {
                public void reset() {
                }

                public Object process(Object gloss) throws DLTException {
                    if (!(gloss instanceof GlossCollection)) {
                        return gloss;
                    }
                    GlossCollection resolved = new GlossCollection();
                    resolved.setOwnerDictionary(Dictionary.this);
                    for (Gloss g : (GlossCollection) gloss) {
                        if (g instanceof MapperGloss) {
                            int n = ((MapperGloss) g).map;
                            if (n < 0 || n >= glossArray.length) {
                                throw new DLTException(Messages.getString("error.gloss.range"));
                            }
                            g = glossArray[n];
                        }
                        resolved.add(g);
                    }
                    return resolved;
                }
            });
            this.info = newInfo;
            this.pools = newPools;
            this.fsa = net;
            this.valid = true;
        } finally {
            in.close();
        }
    }

    private static Gloss newGloss(String className) throws DLTException {
        try {
            return (Gloss) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DLTException(e);
        } catch (ClassCastException e) {
            throw new DLTException(Messages.getString("error.gloss.unexpected"));
        }
    }

    /** Writes the dictionary to its file. */
    public void save() throws DLTException {
        if (readOnly || file == null) {
            throw new DLTException(Messages.getString("wrong.call"));
        }
        File tmp = new File(file.getPath() + ".tmp");
        try {
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)));
            try {
                write(out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            tmp.delete();
            throw new DLTException(e);
        }
        if (file.exists() && !file.delete() || !tmp.renameTo(file)) {
            throw new DLTException(Messages.format("error.io.file.rename", file));
        }
    }

    private void write(DataOutputStream out) throws IOException, DLTException {
        if (!(fsa instanceof MultiNetImpl)) {
            throw new DLTException(Messages.getString("notimplement"));
        }
        info.writeHeader(out, this, 0);
        out.writeInt(BODY_SIGNATURE);
        Map<String, Integer> classes = new LinkedHashMap<String, Integer>();
        int poolCount = 0;
        for (GlossPool pool : pools) {
            if (pool != null && pool.size() > 0) {
                poolCount++;
                for (Iterator<Gloss> it = pool.getGlossIterator(); it.hasNext();) {
                    String name = it.next().getClass().getName();
                    if (!classes.containsKey(name)) {
                        classes.put(name, classes.size());
                    }
                }
            }
        }
        out.writeInt(classes.size());
        for (String name : classes.keySet()) {
            out.writeUTF(name);
        }
        GlossMapper mapper = new GlossMapper(pools);
        out.writeInt(poolCount);
        for (GlossPool pool : pools) {
            if (pool != null && pool.size() > 0) {
                out.writeInt(pool.getType());
                out.writeInt(pool.size());
                for (Iterator<Gloss> it = pool.getGlossIterator(); it.hasNext();) {
                    Gloss g = it.next();
                    out.writeShort(classes.get(g.getClass().getName()));
                    g.write(out, mapper);
                }
            }
        }
        ((MultiNetImpl) fsa).writeContents(out, mapper);
    }

    /** Registers the gloss type for the language: the header lists it and its pool is made. */
    public void registerType(int type, String language) {
        info.addType(language, type);
        pool(type);
    }

    private GlossPool pool(int type) {
        if (pools[type] == null) {
            pools[type] = new GlossPool(type, null);
        }
        return pools[type];
    }

    /**
     * Puts the gloss (and the glosses it is made of) into the pool of the type; returns the gloss
     * the pool holds, which is an earlier equal one when there is one.
     */
    @SuppressWarnings("unchecked")
    public <T extends Gloss> T addGloss(int type, T gloss) throws DLTException {
        if (type < 0 || type >= pools.length) {
            throw new DLTException(Messages.getString("error.gloss.range"));
        }
        for (int i = 0; i < gloss.numChildren(); i++) {
            Gloss child = gloss.getChild(i);
            gloss.setChild(i, addGloss(child.getType(), child));
        }
        return (T) pool(type).add(gloss);
    }

    /** Pools a feature-set gloss (part of speech, BOFA code and flags). */
    public Gloss addFeatureSetGloss(int pos, int bofa, boolean det, boolean stop, boolean correct,
            boolean suggestion) throws DLTException {
        return addGloss(GlossTypes.TYPE_FEATURESET, new FeatureSetGloss(pos, bofa, det, stop, correct, suggestion));
    }

    /** Pools a language-name gloss. */
    public Gloss addLanguageGloss(String language, int grammarLength) throws DLTException {
        return addGloss(GlossTypes.TYPE_LANGNAME, new LangNameGloss(language, grammarLength));
    }

    /** Pools a morphology gloss made of the given glosses. */
    public Gloss addMorphGloss(Gloss[] elements) throws DLTException {
        return addGloss(GlossTypes.TYPE_MORPH, new MidGloss(elements));
    }

    /** Adds the word with the gloss (pooled first). */
    public void addWord(String word, Gloss gloss) throws DLTException {
        addWord(new StringCharacterIterator(word), word.length(), gloss);
    }

    /** Adds the word with each of the glosses. */
    public void addWord(String word, Gloss[] glosses) throws DLTException {
        for (Gloss g : glosses) {
            addWord(word, g);
        }
    }

    /** Adds the word of length characters from the index of word, with the gloss. */
    public void addWord(CharacterIterator word, int length, Gloss gloss) throws DLTException {
        fsa.add(word, length, addGloss(gloss.getType(), gloss));
    }

    /** Removes the gloss from the word, or the word when gloss is null. */
    public void removeWord(String word, Gloss gloss) throws DLTException {
        fsa.removeGloss(new StringCharacterIterator(word), word.length(), gloss);
    }

    /** Adds every word of other, with its glosses, to this dictionary. */
    public void append(Dictionary other) throws DLTException {
        for (Iterator<Map.Entry<String, Object>> it = other.iterator(); it.hasNext();) {
            Map.Entry<String, Object> e = it.next();
            for (Gloss g : (GlossCollection) e.getValue()) {
                addWord(e.getKey(), g);
            }
        }
    }

    /** The glosses of the word, or null. */
    public GlossCollection get(String word) {
        return fsa.get(word);
    }

    /** The glosses of the word of length characters from the index of word, or null. */
    public GlossCollection lookupWord(CharacterIterator word, int length) throws DLTException {
        return fsa.get(word, length);
    }

    /** Records each prefix of the text that is a word; returns their number. */
    public int traverse(CharacterIterator text, MatchBuffer matches) {
        return fsa.traverse(text, matches);
    }

    public int traverse(CharacterIterator text, MatchBuffer matches, int caseLower, int caseHigher) {
        return fsa.traverse(text, matches, caseLower, caseHigher);
    }

    /** Records the longest prefix of the text that is a word. */
    public boolean lookupLongest(CharacterIterator text, MatchBuffer matches) {
        return fsa.traverseLongest(text, matches);
    }

    public boolean lookupLongest(CharacterIterator text, MatchBuffer matches, int caseSubset, int prefType) {
        return fsa.traverseLongest(text, matches, caseSubset, prefType);
    }

    /** Records the longest word ending before the index of the text. */
    public boolean lookupLongestReversed(CharacterIterator text, MatchBuffer matches) {
        return fsa.traverseLongestReversed(text, matches);
    }

    /** The glosses of the longest known ending of the length characters before the index. */
    public Object oovLookup(CharacterIterator text, int length) {
        return fsa.oovLookup(text, length);
    }

    /** The words and their glosses. */
    public Iterator<Map.Entry<String, Object>> iterator() throws DLTException {
        return fsa.iterator();
    }

    /** The number of words in the dictionary. */
    public long getNumberOfEntries() throws DLTException {
        long n = 0;
        for (Iterator<Map.Entry<String, Object>> it = fsa.iterator(); it.hasNext(); it.next()) {
            n++;
        }
        return n;
    }

    public MultiNet getNet() {
        return fsa;
    }

    /** The multiword automaton of a multiword dictionary, else null. */
    public MWUDictionary getMwuFsa() {
        return mwuFsa;
    }

    public boolean isMWUDictionary() {
        return mwuFsa != null;
    }

    public DictionaryInfo getSummary() {
        return info;
    }

    public String[] getLanguages() {
        return info.getLanguages();
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    /** Whether the dictionary is open and usable. */
    public boolean valid() {
        return valid;
    }

    /** Makes the dictionary unusable and lets its contents go. */
    public void dispose() throws DLTException {
        valid = false;
        fsa = new MultiNetImpl();
        pools = new GlossPool[GlossTypes.NUMBER_OF_TYPES + 1];
    }

    /** The pool of the gloss type, or null. */
    public GlossPool getPoolByNumber(int type) {
        return (type >= 0 && type < pools.length) ? pools[type] : null;
    }

    /** Number of non-empty pools. */
    public int getPoolNum() {
        int n = 0;
        for (GlossPool p : pools) {
            if (p != null && p.size() > 0) {
                n++;
            }
        }
        return n;
    }

    /** Number of glosses in all pools. */
    public int getPoolSizeSum() {
        int n = 0;
        for (GlossPool p : pools) {
            if (p != null) {
                n += p.size();
            }
        }
        return n;
    }

    @Override
    public String toString() {
        return "Dictionary(" + (file == null ? "memory" : file.getPath()) + ")";
    }
}
