/*
 * Models a multi-word unit as a vector of element glosses plus an optional link to a definition
 * gloss. Serialization appends the definition's index after the inherited vector data, using -1
 * when there is no definition. On reading, a non-negative index becomes a MapperGloss placeholder,
 * which recalcPointers later swaps for the real gloss from the remap table. Equality and hashing
 * are by identity, so two units with the same content are never equal.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.Messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * A gloss representing a multi-word unit
 * 
 */
public class MWUGloss extends AbstractGlossVectorGloss {
    private Gloss definitionGloss;

    static String copyright()
    {
        return "\n\n(C) Copyright Example Vendor 2003, 2008.\n\n";
    }

    public MWUGloss() {
        super();
    }

    public MWUGloss(Gloss definitionGloss) {
        this.definitionGloss = definitionGloss;
    }

    public MWUGloss(Gloss definitionGloss, MWElementGloss[] es)
            throws DLTException {
        super(es);
        this.definitionGloss = definitionGloss;
    }

    public Gloss getDefinitionGloss() {
        return definitionGloss;
    }

    public int getType() {
        return TYPE_MWUNIT;
    }

    public void read(DataInputStream in, int length) throws IOException,
            DLTException {
        super.read_(in, length);
        int index = in.readInt();
        // Any negative index means no definition, which matches the -1 that write emits when
        // definitionGloss is null.
        if (index >= 0)
            this.definitionGloss = new MapperGloss(index);
    }

    public void write(DataOutputStream out, GlossMapper mapper)
            throws IOException, DLTException {
        // A unit with no elements is rejected before the inherited write_ runs.
        if (element.length == 0)
            throw new DLTException(Messages.getString("error.length"));
        super.write_(out, mapper);
        int index = -1;
        if (definitionGloss != null)
            index = mapper.getGlossIndex(definitionGloss);
        out.writeInt(index);
    }

    public void recalcPointers(Gloss[] remap) {
        super.recalcPointers(remap);
        // Only a placeholder left by read is replaced; a definition passed to a constructor is
        // kept as it is.
        if (definitionGloss instanceof MapperGloss)
            definitionGloss = (Gloss) remap[((MapperGloss) definitionGloss).map];
    }

    public void addMWE(MWElementGloss mweg) {
        // Each call copies the whole array to grow it by one.
        Gloss[] newElement = new Gloss[element.length + 1];
        System.arraycopy(element, 0, newElement, 0, element.length);
        newElement[element.length] = mweg;
        element = newElement;
    }

    public int hashCode() {
        // this does not have a bottom-up meaning
        // so force it to be unique
        return System.identityHashCode(this);
    }

    public boolean equals(Object obj) {
        return this == obj;
    }

    public String toString() {
        return "MWUnit";
    }

    public Gloss applyGlossProcessor(GlossProcessor processor)
            throws DLTException {
        Gloss[] newElements = applyProcessorToElements(processor);
        Gloss newGloss = definitionGloss == null ? null
                : definitionGloss.applyGlossProcessor(processor);

        Gloss newMW;
        if (newElements == element && newGloss == definitionGloss)
            newMW = this;
        else
            newMW = new MWUGloss(newGloss, Arrays.copyOf(newElements, newElements.length, MWElementGloss[].class));

        return (Gloss) processor.process(newMW);
    }
}
