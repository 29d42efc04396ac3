package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossProcessor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Represents a multi-word element as defined by the MWUGloss class.
 *
 * Mulit-word units often contains multi-word elements. This gloss is used to represent these
 * mulit-word elements. Each child element of this gloss object is a MWUGloss instance.
 */
public class MWElementGloss extends AbstractGlossVectorGloss {

    static String copyright() {
        return "\n\n(C) Copyright Example Holdings 2003, 2012.\n\n";
    }

    /**
     * The constructors set only TRIGGER_FLAG and LEFT_CONTEXT_FLAG here; read takes whatever int
     * is stored.
     */
    private int flags;

    /**
     * TRIGGER_FLAG is the sign bit, so the flag tests compare against 0 rather than checking for a
     * positive value.
     */
    public static final int TRIGGER_FLAG      = 0x80000000;
    public static final int LEFT_CONTEXT_FLAG = 0x40000000;

    /** Construct an unspecified gloss. Used when de-serializing into an instance. */
    public MWElementGloss() {
        // nothing to do
    }

    /**
     * Construct an element with the specified trigger and dependency flags, but no child elements.
     * @param isTrigger True to set the trigger flag.
     * @param needsLeftContext True to set the left context flag.
     */
    public MWElementGloss(boolean isTrigger, boolean needsLeftContext) {
        if (isTrigger) {
            flags |= TRIGGER_FLAG;
        }
        if (needsLeftContext) {
            flags |= LEFT_CONTEXT_FLAG;
        }
    }

    /**
     * Construct an element with the specified trigger and dependency flags and specified MWU glosses.
     * @param isTrigger True to set the trigger flag.
     * @param needsLeftContext True to set the left context flag.
     * @param children The MWU glosses of this element.
     * @throws DLTException See: AbstractGlossVectorGloss
     */
    public MWElementGloss(boolean isTrigger, boolean needsLeftContext, MWUGloss[] children) throws DLTException {
        super(children);
        if (isTrigger) {
            flags |= TRIGGER_FLAG;
        }
        if (needsLeftContext) {
            flags |= LEFT_CONTEXT_FLAG;
        }
    }

    public int getFlags() {
        return flags;
    }

    @Override
    public int getType() {
        return TYPE_MWELEMENT;
    }

    @Override
    public void read(DataInputStream dis, int glossLen) throws IOException, DLTException {
        // As write lays it out: the gloss index, the count, flags, rtData and the child ids.
        dis.readInt();
        element = new Gloss[dis.readInt()];
        flags = dis.readInt();
        rtData = dis.readInt();
        for (int c = 0; c < element.length; c++) {
            element[c] = new MapperGloss(dis.readInt());
        }
    }

    @Override
    public void write(DataOutputStream dos, GlossMapper gmap) throws IOException, DLTException {
        dos.writeInt(gmap.getGlossIndex(this));
        dos.writeInt(element.length);
        dos.writeInt(flags);
        dos.writeInt(rtData);
        // write the reference ids to the child elements
        for (int c = 0; c < element.length; c++) {
            dos.writeInt(gmap.getGlossIndex(element[c]));
        }
    }

    /**
     * Return true if the trigger flag is set.
     */
    public boolean isTrigger() {
        return 0 != (this.flags & TRIGGER_FLAG);
    }

    /**
     * Return true if the left context flag is set.
     */
    public boolean needsLeftContext() {
        return 0 != (this.flags & LEFT_CONTEXT_FLAG);
    }

    /**
     * Append an MWUGloss to the elements of this MWE.
     *
     * @param toAdd An MWUGloss instance.
     */
    public void addMWU(MWUGloss toAdd) {
        // A new array is built on each call instead of writing into the old one, so any other
        // holder of the previous array does not see the change.
        final Gloss[] newElements = new Gloss[element.length + 1];
        System.arraycopy(element, 0, newElements, 0, element.length);
        newElements[element.length] = toAdd;
        element = newElements;
    }

    /**
     * Remove the last MWU element from this gloss.
     */
    public void removeLast() {
        // Needs at least one element: on an empty array the size -1 throws
        // NegativeArraySizeException.
        final Gloss[] newElements = new Gloss[element.length - 1];
        System.arraycopy(element, 0, newElements, 0, element.length - 1);
        element = newElements;
    }

    /**
     * Identity keeps the hash stable even though addMWU and removeLast change the children.
     */
    @Override
    public int hashCode() {
        // This gloss is only equal to itself, so the identity hash code is used.
        return System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        // This gloss is only equal to itself.
        return o == this;
    }

    /** A short description of the gloss. */
    @Override
    public String toString() {
        return "MWElement(t=" + Boolean.toString(isTrigger()) + ",l=" + Boolean.toString(needsLeftContext()) + ")";
    }

    @Override
    public Gloss applyGlossProcessor(GlossProcessor processor) throws DLTException {
        final Gloss[] children = applyProcessorToElements(processor);
        // See if the processor made any changes. If it does not need to, don't create a new object.
        final Gloss glossResult;
        // Identity here means no child was replaced, so this instance and its flags are reused.
        if (children == element)
            glossResult = this;
        else
            glossResult = new MWElementGloss(isTrigger(), needsLeftContext(), (MWUGloss[])children);
        // Assert: glossResult is either 'this' or a new object whose children have been processed.

        return (Gloss) processor.process(glossResult);
    }
}
