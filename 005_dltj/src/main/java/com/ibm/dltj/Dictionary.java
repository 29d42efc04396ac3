package com.ibm.dltj;

import com.ibm.dltj.fst.CharacterMapImpl;
import com.ibm.dltj.fst.CharacterMapLowercase;
import com.ibm.dltj.fst.GlossCollectionHandler;
import com.ibm.dltj.fst.MWUDictionary;
import com.ibm.dltj.fst.MWUDictionaryFactory;
import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.fst.MultiNet;
import com.ibm.dltj.fst.MultiNetImpl;
import com.ibm.dltj.fst.NetGenericDictionary;
import com.ibm.dltj.fst.Node;
import com.ibm.dltj.fst.WritableNode;
import com.ibm.dltj.gloss.BytesClassLoader;
import com.ibm.dltj.gloss.CatNameGloss;
import com.ibm.dltj.gloss.CutPasteGloss;
import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.GrammarGloss;
import com.ibm.dltj.gloss.IntegerGloss;
import com.ibm.dltj.gloss.JaMorphGloss;
import com.ibm.dltj.gloss.JkomCollectionGloss;
import com.ibm.dltj.gloss.LemmaGloss;
import com.ibm.dltj.gloss.PhoneticSpellingGloss;
import com.ibm.dltj.gloss.PosCollectionGloss;
import com.ibm.dltj.gloss.StringGloss;
import com.ibm.dltj.gloss.SynonymGloss;
import com.ibm.dltj.gloss.TCRGloss;
import com.ibm.dltj.gloss.UserDefinedDefaultGloss;
import com.ibm.dltj.gloss.GlossMapper;
import com.ibm.dltj.gloss.GlossPool;
import com.ibm.dltj.gloss.LangNameGloss;
import com.ibm.dltj.gloss.MapperGloss;
import com.ibm.dltj.gloss.MidGloss;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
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
 * the gloss class names (under the signature "DLTc" each with the length and bytes of the class
 * registered with its bytecode); per non-empty pool its type, its size and, per gloss, the number of its
 * class and its data ({@link Gloss#write}); then the automaton ({@link MultiNetImpl#writeContents}),
 * whose gloss collections refer to the glosses by their number in pool order. A dictionary built to
 * be read by release 7.0 or later ({@link DictionaryInfo#getReleaseCompatibility()}, as the CRF
 * dictionaries are) holds a {@link NetGenericDictionary} instead: its gloss collections
 * ({@link com.ibm.dltj.fst.GlossCollectionHandler#writeGlossCollections}), then its character map and
 * net ({@link NetGenericDictionary#save}). A multiword dictionary ({@link #addMWU}) goes on after the
 * automaton with the signature of its multiword automaton, that automaton's gloss collections and
 * its nodes ({@link MWUDictionary#writeNodes}).
 */
public class Dictionary extends LockManager {

    /** Marks the start of the body of a dictionary file ("DLTb"). */
    static final int BODY_SIGNATURE = 0x444c5462;

    /** Marks the start of a body whose class names each come with the class's bytecode ("DLTc"). */
    static final int BODY_SIGNATURE_CODE = 0x444c5463;

    /** The first release whose dictionaries hold a {@link NetGenericDictionary}. */
    static final int NET_GENERIC_RELEASE = 7000;

    /** The automaton. */
    MultiNet fsa;

    /** The gloss pools, indexed by gloss type; null for a type without glosses. */
    public GlossPool[] pools = new GlossPool[GlossTypes.NUMBER_OF_TYPES + 1];

    private DictionaryInfo info;
    private File file;
    private MWUDictionary mwuFsa;
    /** The gloss collections of {@link #mwuFsa}. */
    private GlossCollectionHandler mwuGlosses;
    /** Whether {@link #mwuFsa} is being modified (between its startModify and endModify). */
    private boolean mwuModifying;
    private boolean readOnly;
    private boolean valid;
    private boolean contracted;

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

        /** A required element without a lemma of its own (the first surface form stands for it). */
        public MWUElement(List<String> surfaceForms) {
            this(surfaceForms, null, false);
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

    /**
     * A new empty dictionary to be saved to the file, with a header of the given version that
     * declares the language; the options are those of {@link #Dictionary(File, int)}.
     */
    @SuppressWarnings("unchecked")
    public Dictionary(File file, String language, int version, int options) {
        this(new DictionaryInfo());
        info.setVersion(version);
        info.getLangToTypesMap().put(language, new ArrayList<Integer>());
        this.file = file;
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
        Dictionary d = newDictionary(info);
        d.file = file;
        return d;
    }

    /** A new empty dictionary in memory with the given header. */
    public static Dictionary createDictionary(DictionaryInfo info, int extSize) throws DLTException {
        return newDictionary(info);
    }

    /** A new empty dictionary in memory with the given header. */
    public static Dictionary createDictionary(int extSize, DictionaryInfo info) throws DLTException {
        return newDictionary(info);
    }

    /** A new empty dictionary in memory with the given header. */
    public static Dictionary createDictionary(DictionaryInfo info) throws DLTException {
        return newDictionary(info);
    }

    /** A new empty dictionary with the header and the automaton of its release. */
    private static Dictionary newDictionary(DictionaryInfo info) throws DLTException {
        Dictionary d = new Dictionary(info);
        if (info.getReleaseCompatibility() >= NET_GENERIC_RELEASE) {
            d.fsa = new NetGenericDictionary();
            d.fsa.setOwnerDictionary(d);
        }
        return d;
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
            int signature = in.readInt();
            if (signature != BODY_SIGNATURE && signature != BODY_SIGNATURE_CODE) {
                throw new DLTException(Messages.getString("error.dict.signature"));
            }
            Class<?>[] classes = new Class<?>[in.readInt()];
            byte[][] codes = new byte[classes.length][];
            BytesClassLoader loader = null;
            for (int i = 0; i < classes.length; i++) {
                String name = in.readUTF();
                byte[] bytes = codes[i] = new byte[(signature == BODY_SIGNATURE_CODE) ? in.readInt() : 0];
                in.readFully(bytes);
                if (bytes.length == 0) {
                    classes[i] = glossClass(name);
                } else {
                    if (loader == null) {
                        loader = new BytesClassLoader(Dictionary.class.getClassLoader());
                    }
                    classes[i] = loader.loadClass(name, bytes);
                }
            }
            GlossPool[] newPools = new GlossPool[GlossTypes.NUMBER_OF_TYPES + 1];
            List<Gloss> all = new ArrayList<Gloss>();
            List<GlossPool> poolOf = new ArrayList<GlossPool>();
            int poolCount = in.readInt();
            for (int p = 0; p < poolCount; p++) {
                int type = in.readInt();
                int size = in.readInt();
                if (type < 0 || type >= newPools.length || newPools[type] != null) {
                    throw new DLTException(Messages.getString("error.dict.format"));
                }
                newPools[type] = new GlossPool(type, null);
                for (int i = 0; i < size; i++) {
                    int c = in.readUnsignedShort();
                    if (codes[c].length > 0) {
                        newPools[type].setClassBytes(codes[c]);
                    }
                    Gloss g = newGloss(classes[c]);
                    g.read(in, (int) newInfo.getVersion());
                    all.add(g);
                    poolOf.add(newPools[type]);
                }
            }
            final Gloss[] glossArray = all.toArray(new Gloss[all.size()]);
            for (Gloss g : glossArray) {
                g.recalcPointers(glossArray);
            }
            // pooled once their pointers are resolved: a gloss's hash covers the glosses it points to
            for (int i = 0; i < glossArray.length; i++) {
                poolOf.get(i).add(glossArray[i]);
            }
            MultiNet net;
            if (newInfo.getReleaseCompatibility() >= NET_GENERIC_RELEASE) {
                NetGenericDictionary generic = new NetGenericDictionary();
                generic.setOwnerDictionary(this);
                generic.getGlossCollectionHandler().readGlosses(in);
                generic.load(in);
                net = generic;
            } else {
                net = new MultiNetImpl();
                net.setOwnerDictionary(this);
                net.readContents(in, BODY_SIGNATURE);
            }
            GlossProcessor resolver = new GlossProcessor() {
                public void reset() {
                }

                public Object process(Object gloss) throws DLTException {
                    if (!(gloss instanceof GlossCollection)) {
                        return gloss;
                    }
                    // in place: the net keeps the collections it holds
                    GlossCollection resolved = (GlossCollection) gloss;
                    resolved.setOwnerDictionary(Dictionary.this);
                    for (int i = 0; i < resolved.size(); i++) {
                        Gloss g = resolved.get(i);
                        if (g instanceof MapperGloss) {
                            int n = ((MapperGloss) g).map;
                            if (n < 0 || n >= glossArray.length) {
                                throw new DLTException(Messages.getString("error.gloss.range"));
                            }
                            resolved.set(i, glossArray[n]);
                        }
                    }
                    return resolved;
                }
            };
            net.processGlosses(resolver);
            // a multiword automaton follows with its signature (other data may follow instead, or nothing)
            int mwuSignature = 0;
            try {
                mwuSignature = in.readInt();
            } catch (EOFException e) {
                // the file ends with the automaton
            }
            if (MWUDictionaryFactory.isMWUSignature(mwuSignature)) {
                mwuGlosses = new GlossCollectionHandler(this);
                mwuGlosses.readGlosses(in);
                mwuFsa = newMWU(mwuSignature, newInfo.isLowerCase());
                mwuFsa.readContents(in);
                mwuGlosses.processGlosses(resolver);
            } else {
                mwuFsa = null;
                mwuGlosses = null;
                mwuModifying = false;
            }
            this.info = newInfo;
            this.pools = newPools;
            this.fsa = net;
            this.valid = true;
        } finally {
            in.close();
        }
    }

    private static Class<?> glossClass(String className) throws DLTException {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new DLTException(e);
        }
    }

    private static Gloss newGloss(Class<?> glossClass) throws DLTException {
        try {
            return (Gloss) glossClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DLTException(e);
        } catch (ClassCastException e) {
            throw new DLTException(Messages.getString("error.gloss.unexpected"));
        }
    }

    /** Writes the dictionary to its file. */
    public void save() throws DLTException {
        save(false, new SaveInfo());
    }

    /** Writes the dictionary to the file, which becomes its file. */
    public void save(File file) throws DLTException {
        this.file = file;
        save();
    }

    /**
     * Writes the dictionary to its file and puts the sizes of the parts written into saveInfo.
     * @param fsaOld whether an older automaton layout is asked for; there is one layout, so it is
     *        the same either way
     */
    public void save(boolean fsaOld, SaveInfo saveInfo) throws DLTException {
        if (readOnly || file == null) {
            throw new DLTException(Messages.getString("wrong.call"));
        }
        File tmp = new File(file.getPath() + ".tmp");
        try {
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)));
            try {
                write(out, saveInfo);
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

    private void write(DataOutputStream out, SaveInfo saveInfo) throws IOException, DLTException {
        boolean generic = info.getReleaseCompatibility() >= NET_GENERIC_RELEASE;
        if (!(generic ? fsa instanceof NetGenericDictionary : fsa instanceof MultiNetImpl)) {
            throw new DLTException(Messages.getString("notimplement"));
        }
        saveInfo.headerSize = (int) info.writeHeader(out, this, 0);
        int bodyStart = out.size();
        boolean withCode = false;
        for (GlossPool pool : pools) {
            withCode |= pool != null && pool.size() > 0 && pool.getClassBytes() != null;
        }
        out.writeInt(withCode ? BODY_SIGNATURE_CODE : BODY_SIGNATURE);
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
            byte[] bytes = null;
            for (GlossPool pool : pools) {
                if (pool != null && pool.getClassBytes() != null && pool.getMainClass().getName().equals(name)) {
                    bytes = pool.getClassBytes();
                }
            }
            if (withCode) {
                out.writeInt((bytes == null) ? 0 : bytes.length);
                out.write((bytes == null) ? new byte[0] : bytes);
            }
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
        saveInfo.glossSize = out.size() - bodyStart;
        if (generic) {
            int start = out.size();
            ((NetGenericDictionary) fsa).getGlossCollectionHandler().writeGlossCollections(out, mapper);
            saveInfo.glossCollectionSize = out.size() - start;
            saveInfo.fsaSize = (int) ((NetGenericDictionary) fsa).save(out);
            writeMWU(out, mapper);
            return;
        }
        // The automaton starts with a marker, an int and the number of gloss collections (groups);
        // the collections, at its end, take an int per gloss and per group and two more ints.
        ByteArrayOutputStream net = new ByteArrayOutputStream();
        long glosses = ((MultiNetImpl) fsa).writeContents(new DataOutputStream(net), mapper);
        byte[] bytes = net.toByteArray();
        int groups = new DataInputStream(new ByteArrayInputStream(bytes, 8, 4)).readInt();
        out.write(bytes);
        saveInfo.fsaHeaderSize = 12;
        saveInfo.glossCollectionSize = (int) (4 * (glosses + groups) + 8);
        saveInfo.fsaSize = bytes.length - saveInfo.fsaHeaderSize - saveInfo.glossCollectionSize;
        writeMWU(out, mapper);
    }

    /** Writes the multiword automaton, if there is one, after the automaton. */
    private void writeMWU(DataOutputStream out, GlossMapper mapper) throws IOException, DLTException {
        if (mwuFsa != null) {
            if (mwuModifying) {
                mwuFsa.endModify();
                mwuModifying = false;
            }
            out.writeInt(mwuFsa.getSignature());
            mwuGlosses.writeGlossCollections(out, mapper);
            mwuFsa.writeNodes(out);
        }
    }

    /**
     * A multiword automaton of the signature over {@link #mwuGlosses}, whose glosses go into the
     * pools; lowerCase: words are looked up in lower case.
     */
    private MWUDictionary newMWU(int signature, boolean lowerCase) throws DLTException {
        MWUDictionary mwu = MWUDictionaryFactory.createMWU(signature, mwuGlosses,
            lowerCase ? new CharacterMapLowercase(4, 3) : new CharacterMapImpl(4, 3), new GlossProcessor() {
                public void reset() {
                }

                public Object process(Object gloss) throws DLTException {
                    return addGloss(((Gloss) gloss).getType(), (Gloss) gloss);
                }
            }, lowerCase);
        if (mwu == null) {
            throw new DLTException(Messages.getString("error.dict.signature"));
        }
        return mwu;
    }

    /** The sizes in bytes of the parts of a saved dictionary file. */
    public static class SaveInfo {
        int headerSize;
        int fsaHeaderSize;
        int fsaSize;
        int glossCollectionSize;
        int glossSize;

        /** The header ({@link DictionaryInfo}). */
        public int getHeaderSize() {
            return headerSize;
        }

        /** The start of the automaton before its states. */
        public int getFsaHeaderSize() {
            return fsaHeaderSize;
        }

        /** The states of the automaton. */
        public int getFsaSize() {
            return fsaSize;
        }

        /** The gloss collections of the automaton's final states. */
        public int getGlossCollectionSize() {
            return glossCollectionSize;
        }

        /** The gloss classes and pools. */
        public int getGlossSize() {
            return glossSize;
        }
    }

    /** Registers the gloss type for the language: the header lists it and its pool is made. */
    public void registerType(int type, String language) {
        info.addType(language, type);
        pool(type);
    }

    /**
     * Registers the gloss type for the language with the class of its glosses; bytecode given for
     * the class (a class made at build time) is saved with the dictionary and loaded from it.
     */
    public void registerType(int type, String language, Class<? extends Gloss> glossClass, byte[] classBytes) {
        info.addType(language, type);
        if (pools[type] == null) {
            pools[type] = new GlossPool(type, glossClass);
        }
        pools[type].setClassBytes(classBytes);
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
        GlossPool pool = pool(type);
        int size = pool.size();
        T held = (T) pool.add(gloss);
        if (pool.size() == size) {
            // pooled before, with the glosses it is made of (multiword glosses refer to each other)
            return held;
        }
        for (int i = 0; i < gloss.numChildren(); i++) {
            Gloss child = gloss.getChild(i);
            gloss.setChild(i, addGloss(child.getType(), child));
        }
        return held;
    }

    /** Pools a feature-set gloss (part of speech, BOFA code and flags). */
    public Gloss addFeatureSetGloss(int pos, int bofa, boolean det, boolean stop, boolean correct,
            boolean suggestion) throws DLTException {
        return addGloss(GlossTypes.TYPE_FEATURESET, new FeatureSetGloss(pos, bofa, det, stop, correct, suggestion));
    }

    /** Pools a feature-set gloss (part of speech, BOFA code, flags, whether it is composed). */
    public Gloss addFeatureSetGloss(Integer pos, int bofa, boolean det, boolean stop, boolean correct,
            boolean suggestion, boolean composed) throws DLTException {
        return addGloss(GlossTypes.TYPE_FEATURESET,
            new FeatureSetGloss(pos.intValue(), bofa, det, stop, correct, suggestion, composed));
    }

    /** Pools a lemma gloss. */
    public Gloss addLemmaGloss(String lemma) throws DLTException {
        return addGloss(GlossTypes.TYPE_LEMMA, new LemmaGloss(lemma));
    }

    /** Pools a gloss that turns the surface form into the lemma (cut and paste), of the type. */
    public Gloss addCutPasteGloss(String surface, String lemma, int type, int rtData) throws DLTException {
        CutPasteGloss g = new CutPasteGloss(surface, lemma);
        g.rtData = rtData;
        return addGloss(type, g);
    }

    /** Pools a category-name gloss. */
    public Gloss addCatNameGloss(String name, int rtData) throws DLTException {
        CatNameGloss g = new CatNameGloss(name);
        g.rtData = rtData;
        return addGloss(GlossTypes.TYPE_CATNAME, g);
    }

    /** Pools a grammar gloss of the masks. */
    public Gloss addGrammarGloss(int[] masks, int rtData) throws DLTException {
        GrammarGloss g = new GrammarGloss(masks);
        g.setRtData(rtData);
        return addGloss(GlossTypes.TYPE_GRAMMAR, g);
    }

    /** Pools an integer (weight) gloss. */
    public Gloss addIntegerGloss(int value) throws DLTException {
        return addGloss(GlossTypes.TYPE_INTEGER, new IntegerGloss(value));
    }

    /** Pools a string gloss. */
    public Gloss addStringGloss(String value, int rtData) throws DLTException {
        StringGloss g = new StringGloss(value);
        g.rtData = rtData;
        return addGloss(GlossTypes.TYPE_STRING, g);
    }

    /** Pools a synonym gloss. */
    public Gloss addSynGloss(String synonym, int rtData) throws DLTException {
        SynonymGloss g = new SynonymGloss(synonym);
        g.rtData = rtData;
        return addGloss(GlossTypes.TYPE_SYNONYM, g);
    }

    /** Pools a phonetic-spelling gloss. */
    public Gloss addPhoneticSpellingGloss(String spelling, int rtData) throws DLTException {
        PhoneticSpellingGloss g = new PhoneticSpellingGloss(spelling);
        g.rtData = rtData;
        return addGloss(GlossTypes.TYPE_PHONETICSPELLING, g);
    }

    /** Pools a token-class rule gloss: the rule of the type, its cost and BOFA code. */
    public Gloss addTCRGloss(Integer type, int cost, int bofa, String rule, int rtData) throws DLTException {
        return addGloss(GlossTypes.TYPE_TCR, new TCRGloss(rule, cost, bofa, type.intValue()));
    }

    /** Pools a collection of the glosses under a Japanese conjugation (JKOM) code. */
    public Gloss addJkomBasedCollectionGls(int jkom, Gloss[] elements, int rtData) throws DLTException {
        return addGloss(GlossTypes.TYPE_JKOMCOL, new JkomCollectionGloss(jkom, elements, rtData));
    }

    /** Pools a collection of the glosses under a part of speech. */
    public Gloss addPosBasedCollectionGls(int pos, Gloss[] elements, int rtData) throws DLTException {
        return addGloss(GlossTypes.TYPE_POSCOL, new PosCollectionGloss(pos, elements, rtData));
    }

    /** Pools a Japanese morphology gloss. */
    public Gloss addJAMorphGloss(int jkom, int jpos, boolean phraseStart, boolean dividable) throws DLTException {
        return addGloss(GlossTypes.TYPE_JAMORPH, new JaMorphGloss(jkom, jpos, phraseStart, dividable));
    }

    /** Pools the bytes as a gloss of the user-defined type (from 128). */
    public Gloss addUserGloss(int type, byte[] data, int rtData) throws DLTException {
        return addGloss(type, new UserDefinedDefaultGloss(type, data));
    }

    /** Pools a language-name gloss. */
    public Gloss addLanguageGloss(String language, int grammarLength) throws DLTException {
        return addGloss(GlossTypes.TYPE_LANGNAME, new LangNameGloss(language, grammarLength));
    }

    /** Pools a morphology gloss made of the given glosses. */
    public Gloss addMorphGloss(Gloss[] elements) throws DLTException {
        return addGloss(GlossTypes.TYPE_MORPH, new MidGloss(elements));
    }

    /**
     * Adds a multiword unit with the gloss (pooled first) to the multiword automaton, which the
     * first unit makes (the dictionary becomes a multiword dictionary).
     * @param elements its words, in order
     * @param interveningWords how many other words may stand between its words
     * @param permute whether its words may come in any order
     */
    public void addMWU(List<MWUElement> elements, int interveningWords, boolean permute, Gloss gloss)
            throws DLTException {
        if (mwuFsa == null) {
            mwuGlosses = new GlossCollectionHandler(this);
            mwuFsa = newMWU(MWUDictionaryFactory.SIGNATURE_MWU, info.isLowerCase());
        }
        if (!mwuModifying) {
            mwuFsa.startModify();
            mwuModifying = true;
        }
        mwuFsa.addMWU(elements, interveningWords, permute, addGloss(gloss.getType(), gloss));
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

    /**
     * Adds every word of other, with its glosses, and its languages and gloss types to this
     * dictionary.
     * @param replace nonzero: a word already here gets the glosses of other instead of its own;
     *        0: it keeps its own glosses too
     */
    public void append(Dictionary other, int replace) throws DLTException {
        for (String language : other.info.getLanguages()) {
            for (Integer type : other.info.getFunctions(language)) {
                info.addType(language, type.intValue());
            }
        }
        if (fsa instanceof NetGenericDictionary && other.fsa instanceof NetGenericDictionary && fsa.first() == null) {
            // into an empty NetGeneric automaton the other's is merged as it is, with the glosses of
            // its endings (an OOV dictionary's generic glosses), each gloss pooled here
            ((NetGenericDictionary) fsa).append((NetGenericDictionary) other.fsa, new GlossProcessor() {
                public void reset() {
                }

                public Object process(Object glosses) throws DLTException {
                    GlossCollection pooled = new GlossCollection();
                    for (Gloss g : (GlossCollection) glosses) {
                        pooled.add(addGloss(g.getType(), g));
                    }
                    return pooled;
                }
            });
            return;
        }
        for (Iterator<Map.Entry<String, Object>> it = other.iterator(); it.hasNext();) {
            Map.Entry<String, Object> e = it.next();
            if (replace != 0 && get(e.getKey()) != null) {
                removeWord(e.getKey(), null);
            }
            for (Gloss g : (GlossCollection) e.getValue()) {
                addWord(e.getKey(), g);
            }
        }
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

    /** The glosses of the word of length characters from the index of word, or null. */
    public GlossCollection get(CharacterIterator word, int length) throws DLTException {
        return fsa.get(word, length);
    }

    /** The glosses of the word as an entry, which is not {@link Entry#valid() valid} when the word is unknown. */
    public Entry lookupWord(String word) throws DLTException {
        Entry entry = new Entry();
        entry.set(fsa.get(word));
        return entry;
    }

    /**
     * Makes states that end the same words with the same glosses one state (the automaton
     * becomes minimal); the dictionary then takes no more words.
     */
    public void contract() throws DLTException {
        if (fsa instanceof NetGenericDictionary) {
            fsa.contract(); // its states are shared as they are added
        } else if (fsa.first() != null) {
            shareEqualStates(fsa.first(), new HashMap<List<Object>, Node>(), new IdentityHashMap<Node, Integer>());
        }
        contracted = true;
    }

    /**
     * Replaces the targets of the state by the kept states equal to them, bottom up; returns the
     * kept state equal to this one. Two states are equal when they have the same glosses and the
     * same transitions to the same kept states.
     */
    private Node shareEqualStates(Node node, Map<List<Object>, Node> kept, Map<Node, Integer> numbers)
            throws DLTException {
        if (numbers.containsKey(node)) {
            return node;
        }
        List<Object> key = new ArrayList<Object>();
        key.add(node.isFinal() ? node.getGloss() : null);
        for (int i = 0; i < node.num_trans(); i++) {
            Node target = shareEqualStates(node.get_trans(i), kept, numbers);
            if (target != node.get_trans(i)) {
                ((WritableNode) node).set_trans(i, target);
            }
            key.add(Character.valueOf(node.get_char(i)));
            key.add(numbers.get(target));
        }
        Node same = kept.get(key);
        if (same != null) {
            return same;
        }
        kept.put(key, node);
        numbers.put(node, Integer.valueOf(numbers.size()));
        return node;
    }

    /** Whether the automaton is minimal ({@link #contract()}). */
    boolean isContracted() {
        return contracted || fsa.isContracted();
    }

    /** Whether words can be added and removed: the dictionary is editable and not contracted. */
    public boolean isModifiable() {
        return info.isEditable() && !isContracted() && fsa.isModifiable();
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

    public String[] getLanguages() throws DLTException {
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
