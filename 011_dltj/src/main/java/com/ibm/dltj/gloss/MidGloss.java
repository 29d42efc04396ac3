/*
 * Represents one word's analysis as a vector of element glosses typed TYPE_MORPH. The getters scan
 * the elements in order and return the first lemma generator, stem generator, feature set or
 * grammar gloss they find, or null if there is none. Reading and writing go entirely through the
 * inherited read_ and write_. Equality adds an rtData check on top of the inherited element
 * comparison.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossProcessor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A gloss representing a word
 * 
 */
public class MidGloss extends AbstractGlossVectorGloss {
    static String copyright()
    {
        return "\n\n(C) Copyright Example Vendor 2003, 2008.\n\n";
    }

    public MidGloss() {
        super();
    }

    public MidGloss(Gloss[] e) throws DLTException {
        super(e);
    }

    public void read(DataInputStream in, int length) throws IOException,
            DLTException {
        super.read_(in, length);
    }

    public void write(DataOutputStream out, GlossMapper mapper)
            throws IOException, DLTException {
        super.write_(out, mapper);
    }

    public int hashCode() {
        return super.hashCode_();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof MidGloss))
            return false;
        // rtData is compared before the elements, so words with identical elements but different
        // rtData stay unequal.
        if (this.rtData != ((MidGloss)obj).rtData)
            return false;
        return super.equals(obj);
    }

    public LemmaGenerator getLemmaGloss() {
        // A ForLemma element is returned as its outer LemmaGenerator type; when there are several,
        // only the first counts.
        for (int i = 0; i < element.length; i++) {
            if (element[i] instanceof LemmaGenerator.ForLemma) {
                return (LemmaGenerator) element[i];
            }
        }
        return null;
    }

    public LemmaGenerator getStemGloss() {
        for (int i = 0; i < element.length; i++) {
            if (element[i] instanceof LemmaGenerator.ForStem) {
                return (LemmaGenerator) element[i];
            }
        }
        return null;
    }

    public FeatureSetGloss getFeatureGloss() {
        for (int i = 0; i < element.length; i++) {
            if (element[i] instanceof FeatureSetGloss) {
                return (FeatureSetGloss) element[i];
            }
        }
        return null;
    }

    public GrammarGloss getGrammarGloss() {
        for (int i = 0; i < element.length; i++) {
            if (element[i] instanceof GrammarGloss) {
                return (GrammarGloss) element[i];
            }
        }
        return null;
    }

    public Gloss[] getGlosses() {
        // Returns the live array, not a copy, so writes into it change this gloss.
        return element;
    }

    public int getType() {
        return TYPE_MORPH;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < element.length; i++) {
            buf.append(element[i].toString());
            buf.append(';');
        }
        if (buf.capacity() > buf.length())
            return new String(buf.toString());
        else
            return buf.toString();
    }

    public Gloss applyGlossProcessor(GlossProcessor processor)
            throws DLTException {
        Gloss[] newElements = applyProcessorToElements(processor);
        Gloss newMid;
        // When no element changed, this same instance goes to the processor; otherwise a new
        // MidGloss built from the processed elements does.
        if (newElements == element)
            newMid = this;
        else
            newMid = new MidGloss(newElements);

        return (Gloss) processor.process(newMid);
    }
}
