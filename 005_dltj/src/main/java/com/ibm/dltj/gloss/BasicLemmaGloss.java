package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.util.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.CharacterIterator;

/**
 * A <code>BasicLemmaGloss</code> represents the
 * operation of turning the correspondingly-located
 * word in the input into its lemma: the stored value,
 * or the word itself if no value is stored.
 */
public abstract class BasicLemmaGloss extends AbstractCharVectorGloss implements LemmaGenerator {

    static String copyright() { return "\n\n(C) Copyright Example Corp. 2003, 2010.\n\n"; }
    
    /**
     * Create an instance with no lemma.
     */
    public BasicLemmaGloss() {
        super();
    }

    /**
     * Create an instance with the given String.
     */
    public BasicLemmaGloss(String value) {
        super(value);
    }
    
    /**
     * Append the lemma this gloss generates from <code>input</code>
     * into <code>buffer</code>.
     * 
     * @param buffer the <code>StringBuilder</code> into which to append this Lemma.
     */
    public void appendLemma(CharacterIterator input, int start, int end, StringBuilder buffer) 
           throws DLTException {
        // An empty value means the lemma is the input word itself, copied from start to end.
        if (value.length() != 0) { 
            buffer.append(value);
        } else {
            Utils.makeString(buffer, input, start, end);
        }
    }

    /**
     * Fill <code>buffer</code> with the same stuff that 
     * <code>getLemma(...)</code> would give a String result of. 
     * The <code>buffer</code>'s existing content is discarded.
     *
     * @param input the character sequence whose substring we're converting to its base form.
     * @param start starting offset of the subsequence of input
     * @param end exclusive end offset of the subsequence of input
     * @param buffer the buffer receiving the base form of the input subsequence.
     */
    public void getLemma (CharacterIterator input, int start, int end, StringBuilder buffer) 
           throws DLTException {
        // Clears first; the StringBuffer overload below appends instead.
        buffer.setLength(0);
        this.appendLemma(input, start, end, buffer);
    }

    /**
     * See {@link #appendLemma(CharacterIterator, int, int, StringBuilder)}.
     */
    public void getLemma (CharacterIterator input, int start, int end, StringBuffer buffer) 
            throws DLTException {
        StringBuilder s = new StringBuilder(); 
        this.appendLemma(input, start, end, s);
        buffer.append(s);
    }

    /**
     * See {@link #appendLemma(CharacterIterator, int, int, StringBuilder)}.
     */
    public String getLemma (CharacterIterator input, int start, int end) 
            throws DLTException {
        // Returns the stored String directly, without building a copy.
        if (value.length() != 0) {
            return value;
        }
        StringBuilder s = new StringBuilder();
        appendLemma(input, start, end, s);
        return s.toString();
    }

    
    // ----

    /* (non-Javadoc)
     * @see com.ibm.dltj.Gloss#read(java.io.DataInputStream, int)
     */
    public void read(DataInputStream in, int length) throws IOException, DLTException {
        // Reading and writing use the base class format unchanged.
        super.read_(in, length);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.dltj.Gloss#write(java.io.DataOutputStream, com.ibm.dltj.gloss.GlossMapper)
     */
    public void write(DataOutputStream out, GlossMapper glossMapper) throws IOException, DLTException {
        super.write_(out, glossMapper);
    }
    
    // ----

    /* (non-Javadoc)
     * @see com.ibm.dltj.gloss.AbstractCharVectorGloss#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        // isInstance accepts any subclass, so the rest of equality is left to super.equals.
        if (BasicLemmaGloss.class.isInstance(obj) && 
            super.equals(obj)) {
            return true;
        } else {
            return false;
        }
    }
    /* (non-Javadoc)
     * @see com.ibm.dltj.gloss.AbstractCharVectorGloss#hashCode()
     */
    public int hashCode() {
        return super.hashCode_();
    }
    
    /* (non-Javadoc)
     * @see com.ibm.dltj.gloss.LemmaGenerator#getMinSourceLength()
     */
    public int getMinSourceLength() {
        // No chars are cut from the input, so any source length works.
        return 0;
    }

    /**
     * Returns the value of this gloss in double quotes.
     *
     * @return a string representation of this gloss
     */
    public String toString() {
        return "\"" +  value + "\"";
    }
}
