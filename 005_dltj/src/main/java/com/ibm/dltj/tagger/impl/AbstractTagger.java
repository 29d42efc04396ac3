/*
 * Keeps the per-text state shared by tagger implementations. That state is the input text,
 * parallel arrays of token text, gloss and tag in annotation order, a feature map, and a
 * dictionary opened at a URL. Callers open first, then set the text and add annotations with
 * setAnnotation, which cuts the token text from the current text and grows the arrays by doubling.
 * They then run the subclass's processing and read results through iterator. clear resets the
 * annotations for a new text while keeping the dictionary and features, and close drops everything
 * and closes the dictionary.
 */
package com.ibm.dltj.tagger.impl;

import com.ibm.dltj.tagger.Tagger;
import com.ibm.dltj.tagger.TaggerDictionary;
import com.ibm.dltj.tagger.Token;

import java.io.IOException;
import java.lang.reflect.Array;
import java.net.URL;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The {@code AbstractTagger} implements common tagger functionality.
 * 
 * @param <G> the gloss type
 * @param <T> the tag type
 */
abstract class AbstractTagger<G, T> implements Tagger<G, T> {

    protected URL url;

    private String text;
    /**
     * token, gloss and tag are parallel: slot n of each belongs to the n-th annotation, and only
     * slots below size are in use.
     */
    String[] token;
    G[] gloss;
    T[] tag;
    BitSet skip;
    protected int size = 0;

    protected Map<String, Object> map;

    protected TaggerDictionary dictionary;

    protected static final Logger logger = Logger.getLogger(AbstractTagger.class.getName());

    static String getCopyright() {
        return "\n\n(C) Copyright Example Organization 2003, 2012.\n\n";
    }

    /**
     * Create an instance of {@code AbstractTagger}.
     */
    protected AbstractTagger() {
        ;
    }

	/**
	 * @see com.ibm.dltj.tagger.Tagger#open(java.net.URL)
	 */
    @Override
    public void open(URL url) throws IOException {
        // Dispatches to the protected overload, so a subclass that overrides that overload also
        // covers this entry point.
        open(url, 16);
    }
    
    protected void open(final URL url, final int capacity) throws IOException {
        this.url = url;
        this.token = new String[capacity];
        // Erasure gives no element class for G or T, so Object arrays are cast. resize later keeps
        // that Object component type.
        this.gloss = (G[]) new Object[capacity];
        this.tag = (T[]) new Object[capacity];
        this.skip = new BitSet(capacity);
        this.size = 0;
        this.text = null;
        this.map = new HashMap<String, Object>();
        this.dictionary = new DLTTaggerDictionary(url);
    }

    /**
     * @see com.ibm.dltj.tagger.Tagger#save()
     */
    @Override
    public void save() throws IOException {
        dictionary.save();
    }
    
    /**
	 * @see com.ibm.dltj.tagger.Tagger#close()
	 */
    @Override
    public void close() throws IOException {
        this.url = null;
        this.token = null;
        this.gloss = null;
        this.tag = null;
        this.skip = null;
        this.size = 0;
        this.text = null;
        this.map = null;
        if (dictionary != null) {
            dictionary.close();
        }
        this.dictionary = null;
    }

    /**
	 * @see com.ibm.dltj.tagger.Tagger#clear()
	 */
    @Override
    public void clear() {
        // The arrays keep their grown length; only the used slots are nulled so they stop holding
        // references.
        Arrays.fill(token, 0, size, null);
        Arrays.fill(gloss, 0, size, null);
        Arrays.fill(tag, 0, size, null);
        skip.clear();
        size = 0;
        text = null;
    }

	/**
	 * @see com.ibm.dltj.tagger.Tagger#size()
	 */
    @Override
    public int size() {
        return size;
    }
    
	/**
	 * @see com.ibm.dltj.tagger.Tagger#isEmpty()
	 */
    @Override
    public boolean isEmpty() {
        return size == 0;
    }
    
    /**
	 * @see com.ibm.dltj.tagger.Tagger#getLevel()
	 */
    @Override
    public Level getLevel() {
        return logger.getLevel();
    }

    /**
	 * @see com.ibm.dltj.tagger.Tagger#setLevel(java.util.logging.Level)
	 */
    @Override
    public void setLevel(Level level) {
        logger.setLevel(level);
    }
    
	/**
	 * @see com.ibm.dltj.tagger.Tagger#getFeature(java.lang.String)
	 */
    @SuppressWarnings("unchecked")
    @Override
    public <V> V getFeature(final String id) {
        return (V) map.get(id);
    }

    /**
	 * @see com.ibm.dltj.tagger.Tagger#setFeature(java.lang.String, java.lang.Object)
	 */
    @Override
    public <V> void setFeature(final String id, final V value) {
        map.put(id, value);
    }

	/**
	 * @see com.ibm.dltj.tagger.Tagger#hasFeature(java.lang.String)
	 */
    @Override
    public boolean hasFeature(final String key) {
        return map.containsKey(key); 
    }

    /**
	 * @see com.ibm.dltj.tagger.Tagger#getText()
	 */
    @Override
    public String getText() {
        return text;
    }

    /**
	 * @see com.ibm.dltj.tagger.Tagger#setText(java.lang.String)
	 */
    @Override
    public void setText(String text) {
        this.text = text;
    }

	/**
	 * @see com.ibm.dltj.tagger.Tagger#setAnnotation(int, int, java.lang.Object)
	 */
    @Override
    public void setAnnotation(int start, int end, G gloss) {
        setAnnotation(start, end, gloss, null);
    }
    
	/**
	 * @see com.ibm.dltj.tagger.Tagger#setAnnotation(int, int, java.lang.Object, java.lang.Object)
	 */
    @Override
    public void setAnnotation(int start, int end, final G gloss, final T tag) {
        // The slot index is taken before size grows, so ensureCapacity makes room at index n. text
        // must already be set, and start and end follow String.substring rules.
        int n = size++;
        ensureCapacity(n);
        this.token[n] = text.substring(start, end);
        this.gloss[n] = gloss;
        this.tag[n] = tag;
    }
    
    /**
     * Get text for tag, gloss and mapping lookup
     * @param index the token index
     * @return the token text
     */
    protected final String text(int index) {
        return token[index];
    }
    
	/**
	 * @see com.ibm.dltj.tagger.Tagger#iterator()
	 */
    @Override
    public Iterator<Token<G, T>> iterator() {
        return new Iterator<Token<G, T>>() {
            int pivot = -1;
            
            @Override
            public boolean hasNext() {
                // Reads size on each call, so annotations added during iteration are returned too.
                return pivot + 1 < size;
            }

            @Override
            public Token<G, T> next() {
                final int index = ++pivot;
                // Each token keeps its own index, so it still reads its own slot after next().
                return new Token<G, T>() {
                    @Override
                    public String getText() {
                        // Reads the outer fields on each call, so after ensureCapacity replaces
                        // the arrays it sees the new ones, and after clear it returns null.
                        return token[index];
                    }

                    @Override
                    public G getGloss() {
                        return gloss[index];
                    }

                    @Override
                    public T getTag() {
                        return tag[index];
                    }
                   
                };
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    protected void ensureCapacity(int index) {
        if (index < token.length) {
            return;
        }

        int n = token.length;
        // Doubles until the index fits: length 16 and index 16 give 32, and index 40 goes from 16
        // to 32 to 64.
        while (n <= index) {
            n *= 2;
        }
        token = resize(token, n);
        gloss = resize(gloss, n);
        tag = resize(tag, n);
    }

    /**
     * Creates an array with the same runtime component type and copies up to the shorter of the
     * two lengths, so a smaller length truncates.
     */
    protected static <T> T resize(T array, int length) {
        @SuppressWarnings("unchecked")
        T newArray = (T) Array.newInstance(array.getClass().getComponentType(), length);
        System.arraycopy(array, 0, newArray, 0, Math.min(Array.getLength(array), length));
        return newArray;
    }

}
