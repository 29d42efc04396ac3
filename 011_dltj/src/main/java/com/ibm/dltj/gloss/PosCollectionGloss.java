/*
 * Groups element glosses under one part of speech, which is packed into the top byte of allflags.
 * The serialized form is the gloss index, the element count, allflags, rtData and then one index
 * per element; read turns those indexes into MapperGloss placeholders. isSimilar matches on part
 * of speech alone. mergeGloss builds a new gloss of the same runtime class that holds the union of
 * both element lists.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.Messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * A gloss representing a part of speech
 * 
 */
public class PosCollectionGloss extends AbstractGlossVectorGloss {
    /**
     * The constructor sets only bits 24 to 31, which hold the part of speech; read loads the
     * stored value whole.
     */
    int allflags;

    static String copyright()
    {
        return "\n\n(C) Copyright Example Vendor 2003, 2008.\n\n";
    }

    public PosCollectionGloss() {
        super();
    }

    public PosCollectionGloss(int partofspeech, Gloss[] e, int rtData)
            throws DLTException {
        super(e);
        // Rejects any value with bits outside the low byte, negatives included; e.g. 0x1FF gives
        // 0x1FF ^ 0xFF = 0x100, which is not zero, so it throws.
        if ((partofspeech ^ (partofspeech & 0xFF)) != 0)
            throw new DLTException(Messages.getString("invalid.pos"));
        allflags = (partofspeech & 0xFF) << 24;
    }

    public final void read(DataInputStream in, int length) throws IOException,
            DLTException {
        // As write puts them: the gloss index, the element count, allflags, rtData, the elements.
        in.readInt();
        element = new Gloss[in.readInt()];
        allflags = in.readInt();
        rtData = in.readInt();
        for (int i = 0; i < element.length; i++) {
            // Each placeholder carries its serialized index until the links between glosses are
            // recomputed.
            element[i] = new MapperGloss(in.readInt());
        }
    }

    public void write(DataOutputStream out, GlossMapper mapper)
            throws IOException, DLTException {
        out.writeInt(mapper.getGlossIndex(this));
        out.writeInt(element.length);
        out.writeInt(allflags);
        out.writeInt(rtData);
        for (int i = 0; i < element.length; i++) {
            out.writeInt(mapper.getGlossIndex(element[i]));
        }
    }

    public final boolean equals(Object obj) {
        // allflags must match exactly, not just the part of speech, before the elements are
        // compared.
        return obj instanceof PosCollectionGloss
                && ((PosCollectionGloss) obj).allflags == allflags
                && super.equals(obj);
    }

    public boolean isSimilar(Object item) {
        if (!(item instanceof PosCollectionGloss)) {
            return false;
        }
        return this.getPOS() == ((PosCollectionGloss) item).getPOS();
    }

    public Gloss mergeGloss(Object item) {
        // Only the exact same runtime class merges; a subclass or any other gloss leaves this
        // unchanged.
        if (item.getClass() != this.getClass()) {
            return this;
        } else {
            List est = new ArrayList();
            PosCollectionGloss pcg = (PosCollectionGloss) item;
            for (int i = 0; i < element.length; i++) {
                est.add(element[i]);
            }
            // Keeps this gloss's elements in order and appends each of the item's children not
            // already present by equals; e.g. [A,B] merged with [B,C] gives [A,B,C]. Duplicates
            // already inside this gloss are kept.
            for (int i = 0; i < pcg.numChildren(); i++) {
                boolean found = false;
                Gloss g = pcg.getChild(i);
                for (int j = 0; j < est.size() && !found; j++) {
                    if (g.equals(est.get(j))) {
                        found = true;
                    }
                }
                if (!found) {
                    est.add(g);
                }
            }
            Gloss[] new_e = new Gloss[est.size()];
            est.toArray(new_e);
            Constructor c;
            Class cls = this.getClass();
            try {
                // The constructor is looked up on the runtime class, so a subclass with a public
                // (int, Gloss[], int) constructor merges into its own type; rtData is passed as 0.
                c = cls.getConstructor(new Class[] { int.class,
                        Gloss[].class, int.class });
                return (Gloss) c
                        .newInstance(new Object[] { new Integer(this.getPOS()),
                                new_e, new Integer(0) });
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            // After any reflection failure has been printed, the unmerged gloss is returned.
            return this;
        }

    }

    public final int hashCode() {
        return super.hashCode_();
    }

    public final int getType() {
        return TYPE_POSCOL;
    }

    public final String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("PosCollection("
                + FeatureSetGloss.getPOSName(this.getPOS()) + ": ");
        for (int i = 0; i < element.length; i++) {
            buf.append(element[i].toString());
            buf.append(';');
        }
        buf.append(')');
        if (buf.capacity() > buf.length())
            return new String(buf.toString());
        else
            return buf.toString();
    }

    public int getPOS() {
        // For example, allflags 0x05000000 gives 5; the mask keeps the result within 0..255.
        return (allflags >>> 24) & 0xFF;
    }

    public Gloss applyGlossProcessor(GlossProcessor processor)
            throws DLTException {
        Gloss[] newElements = applyProcessorToElements(processor);
        Gloss newPos;
        // When no element changed, this instance is reused; otherwise a new gloss with the same
        // part of speech is built.
        if (newElements == element)
            newPos = this;
        else
            newPos = new PosCollectionGloss(getPOS(), newElements, rtData);
        return (Gloss) processor.process(newPos);
    }
}
