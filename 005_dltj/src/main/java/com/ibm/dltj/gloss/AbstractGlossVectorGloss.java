package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossProcessor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Base of the glosses made of other glosses (morphology, multiword units...). The elements are
 * written as indices of the dictionary's gloss pools; on reading they are {@link MapperGloss}
 * placeholders until {@link #recalcPointers(Gloss[])} puts the real glosses in.
 */
public abstract class AbstractGlossVectorGloss extends Gloss {

    /** The elements; never null. */
    public Gloss[] element;

    /** Run-time data carried with the gloss; not written. */
    public int rtData;

    protected AbstractGlossVectorGloss() {
        this.element = new Gloss[0];
    }

    protected AbstractGlossVectorGloss(Gloss[] element) {
        this.element = (element == null) ? new Gloss[0] : element;
    }

    /** Reads the element indices written by {@link #write_}. */
    protected void read_(DataInputStream in, int version) throws IOException {
        int n = in.readInt();
        element = new Gloss[n];
        for (int i = 0; i < n; i++) {
            element[i] = new MapperGloss(in.readInt());
        }
    }

    /** Writes the number of elements and the pool index of each. */
    protected void write_(DataOutputStream out, GlossMapper mapper) throws IOException, DLTException {
        out.writeInt(element.length);
        for (Gloss g : element) {
            out.writeInt(mapper.getGlossIndex(g));
        }
    }

    @Override
    public void recalcPointers(Gloss[] glossArray) {
        for (int i = 0; i < element.length; i++) {
            if (element[i] instanceof MapperGloss) {
                element[i] = glossArray[((MapperGloss) element[i]).map];
            }
        }
    }

    /**
     * The elements after the processor; the same array when no element changes.
     */
    protected Gloss[] applyProcessorToElements(GlossProcessor processor) throws DLTException {
        Gloss[] result = element;
        for (int i = 0; i < element.length; i++) {
            Gloss g = element[i].applyGlossProcessor(processor);
            if (g != element[i]) {
                if (result == element) {
                    result = element.clone();
                }
                result[i] = g;
            }
        }
        return result;
    }

    /** The first element of the given class, or null. */
    public <T> T getGloss(Class<T> c) {
        for (Gloss g : element) {
            if (c.isInstance(g)) {
                return c.cast(g);
            }
        }
        return null;
    }

    /** The first element of the given gloss type, or null. */
    public Gloss getGloss(int type) {
        for (Gloss g : element) {
            if (g.getType() == type) {
                return g;
            }
        }
        return null;
    }

    @Override
    public int numChildren() {
        return element.length;
    }

    @Override
    public Gloss getChild(int i) {
        return element[i];
    }

    @Override
    public void setChild(int i, Gloss g) {
        element[i] = g;
    }

    protected int hashCode_() {
        return getType() * 31 + Arrays.hashCode(element);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AbstractGlossVectorGloss
            && ((AbstractGlossVectorGloss) o).getType() == getType()
            && Arrays.equals(element, ((AbstractGlossVectorGloss) o).element);
    }

    @Override
    public int hashCode() {
        return hashCode_();
    }
}
