package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossProcessor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A gloss containing a collection of JaMorphGloss objects for a particular Japanese kanji composition.
 * See: JaMorphGloss
 */
public class JkomCollectionGloss extends AbstractGlossVectorGloss {

    static String copyright() {
        return "\n\n(C) Copyright Example Holdings 2003, 2012.\n\n";
    }

    private int allflags;

    /**
     * Construct an unspecified gloss.
     * Used when de-serializing into an instance.
     */
    public JkomCollectionGloss() {
        // nothing to do
    }

    /**
     * Construct a JkomCollection gloss.
     * The child elements should be instances of JaMorphGloss.
     * @param allflags All of the POS bit-flags of the child elements OR'd together.
     *                 See the javadoc for JPOS class for more information.
     * @param children See: AbstractGlossVectorGloss
     * @param rtData See: AbstractGlossVectorGloss
     * @throws DLTException See: AbstractGlossVectorGloss
     */
    public JkomCollectionGloss(int allflags, Gloss[] children, int rtData)
            throws DLTException {
        super(children);
        this.allflags = allflags;
        this.rtData = rtData;
    }

    @Override
    public final void read(DataInputStream dis, int glossLen) throws IOException,
            DLTException {
        // After the gloss index, write emits the child count, allflags, rtData and the child ids,
        // and the two methods must stay in step.
        dis.readInt();
        element = new Gloss[dis.readInt()];
        allflags = dis.readInt();
        rtData = dis.readInt();
        for (int c = 0; c < element.length; c++) {
            element[c] = new MapperGloss(dis.readInt());
        }
    }

    @Override
    public void write(DataOutputStream dos, GlossMapper gmap) throws IOException,
            DLTException {
        dos.writeInt(gmap.getGlossIndex(this));
        dos.writeInt(element.length);
        dos.writeInt(allflags);
        dos.writeInt(rtData);
        // write the reference ids to the child elements
        for (int c = 0; c < element.length; c++) {
            dos.writeInt(gmap.getGlossIndex(element[c]));
        }
    }

    @Override
    public final boolean equals(Object o) {
        return (o instanceof JkomCollectionGloss) && allflags == ((JkomCollectionGloss) o).allflags
                && super.equals(o);
    }

    @Override
    public final int hashCode() {
        // Only the superclass hash is used. This stays consistent with equals because equal
        // objects also satisfy super.equals.
        return super.hashCode_();
    }

    @Override
    public final int getType() {
        // See: Gloss.getType
        return TYPE_JKOMCOL;
    }

    @Override
    public final String toString() {
        return "JkomCollection(" + getJKOM() + ")";
    }

    /** Return the word identity code */
    public int getJKOM() {
        // Despite its name this returns allflags, so toString prints the flags and
        // applyGlossProcessor carries them into the copy.
        return allflags;
    }

    @Override
    public Gloss applyGlossProcessor(GlossProcessor processor) throws DLTException {
        final Gloss[] children = applyProcessorToElements(processor);
        // See if the processor made any changes. If it does not need to, don't create a new object.
        final Gloss glossResult;
        // applyProcessorToElements hands back the same array when nothing changed, so identity
        // here means no child was replaced.
        if (children == element)
            glossResult = this;
        else
            glossResult = new JkomCollectionGloss(getJKOM(), children, rtData);
        // Assert: glossResult is either 'this' or a new object whose children have been processed.

        return (Gloss) processor.process(glossResult);
    }
}
