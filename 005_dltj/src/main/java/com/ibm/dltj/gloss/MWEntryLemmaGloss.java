package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.util.SizedIOBuffers;
import com.ibm.dltj.util.Utils;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.CharacterIterator;

/**
 * A gloss holding a link to a lemma generator and its lemma group.
 */
public class MWEntryLemmaGloss extends MidGloss implements LemmaGenerator {

    static String copyright() {
        return "\n\n(C) Copyright Example Holdings 2003, 2012.\n\n";
    }

    /**
     * Always element[0] viewed as a LemmaGenerator. It is null after the no-argument constructor
     * or read until recalcPointers runs.
     */
    private LemmaGenerator lemma_gloss;     // links to the lemma generator
    private int lemma_group;                // the target lemma's lemma group

    /**
     * Construct an MWE lemma gloss from a lemma generator gloss and an optional second child.
     * @param lemmaInst The gloss generating the lemma; must implement LemmaGenerator.
     * @param grammarChild An optional second child gloss, may be null.
     * @param lemmaGroup The lemma group.
     * @throws DLTException */
    public MWEntryLemmaGloss(Gloss lemmaInst, Gloss grammarChild, int lemmaGroup) throws DLTException {
        // element[0] is always the lemma generator, and the optional child, when present, is
        // element[1].
        super(grammarChild == null ? new Gloss[] {lemmaInst} : new Gloss[] {lemmaInst, grammarChild});
        // Throws ClassCastException when lemmaInst does not implement LemmaGenerator.
        lemma_gloss = (LemmaGenerator) lemmaInst;
        lemma_group = lemmaGroup;
    }

    /**
     * Construct an instance that shares the given element array.
     */
    private MWEntryLemmaGloss(Gloss[] newReference, int lemmaGroup) {
        // The array is shared, not copied, and its first entry must implement LemmaGenerator.
        lemma_group = lemmaGroup;
        element = newReference;
        lemma_gloss = (LemmaGenerator) element[0];
    }

    /**
     * Construct an MWE lemma gloss with no specified lemma target instance.
     * Used when de-serializing into an instance.
     */
    public MWEntryLemmaGloss() {
        this.lemma_group = -1;
        this.lemma_gloss = null;
        this.element = null;
    }

    /**
     * Return the lemma group of this gloss.
     */
    public int getLemmaGroup() {
        return lemma_group;
    }

    @Override
    public int getType() {
        return TYPE_MULTIWORD_ENTRY_LEMMA;
    }

    @Override
    public void read(DataInputStream dis, int glossLen) throws IOException {
        // finalizeInput in the finally block runs even when a read fails.
        final DataInput input = SizedIOBuffers.allocateInput(dis);

        try {
            // MapperGloss holds only an id, so lemma_gloss stays null here and is set from
            // element[0] by recalcPointers.
            final MapperGloss lemmaInst = new MapperGloss(input.readInt()); // read the id of the lemma generator
            lemma_group = input.readInt();

            lemma_gloss = null;
            // The stored count excludes the generator: a stored 1 gives an array of 2.
            final int numChildren = input.readInt() + 1; // add one so we can add the lemma generator gloss object to this array
            element = new Gloss[numChildren];
            element[0] = lemmaInst;
            for (int i = 1; i < numChildren; i++) {
                element[i] = new MapperGloss(input.readInt());
            }
        } finally {
            SizedIOBuffers.finalizeInput();
        }
    }

    @Override
    public void write(DataOutputStream dos, GlossMapper gmap) throws IOException, DLTException {
        final int id = gmap.getGlossIndex(this);
        dos.writeInt(id);

        final DataOutput output = SizedIOBuffers.allocateOutput();

        try {
            // Order must match read: generator id, lemma group, child count less the generator,
            // then the child ids.
            output.writeInt(gmap.getGlossIndex(element[0])); // write the reference ID to the Lemma generator
            output.writeInt(lemma_group);               // writing the lemma group

            output.writeInt(element.length - 1);
            for (int c = 1; c < element.length; c++)
                output.writeInt(gmap.getGlossIndex(element[c]));
        } finally {
            SizedIOBuffers.finalizeOutput(dos);
        }
    }

    /**
     * Recalculate the links/pointers between child glosses.
     */
    @Override
    public void recalcPointers(Gloss[] newReference) {
        // super runs first so element[0] is the resolved gloss before it is cast.
        super.recalcPointers(newReference);
        // element[0] is a Gloss, it points to a LemmaGenerator
        this.lemma_gloss = (LemmaGenerator) element[0];
    }

    @Override
    public void getLemma(CharacterIterator chars, int si, int ei, StringBuilder result) throws DLTException {
        // Every lemma call delegates to element[0]. Before recalcPointers the field is null and
        // these calls throw NullPointerException.
        lemma_gloss.getLemma(chars, si, ei, result);
    }

    @Override
    public void appendLemma(CharacterIterator chars, int si, int ei, StringBuilder result) throws DLTException {
        lemma_gloss.appendLemma(chars, si, ei, result);
    }

    @Override
    public void getLemma(CharacterIterator chars, int si, int ei, StringBuffer result) throws DLTException {
        lemma_gloss.getLemma(chars, si, ei, result);
    }

    @Override
    public String getLemma(CharacterIterator chars, int si, int ei) throws DLTException {
        return lemma_gloss.getLemma(chars,  si,  ei) ;
    }

    @Override
    public int getMinSourceLength() {
        return lemma_gloss.getMinSourceLength();
    }

    @Override
    public int hashCode() {
        // lemma_group is in both hashCode and equals, so entries differing only in group are
        // distinct. equalsIgnoreLemmaGroup relaxes that.
        return Utils.combineHash(super.hashCode(), lemma_group);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MWEntryLemmaGloss) {
            final MWEntryLemmaGloss mgls = (MWEntryLemmaGloss)o;
            return lemma_group == mgls.lemma_group && super.equals(mgls);
        }
        return false;
    }

    /**
     * Compare MWE Lemma entries and ignore lemma_group.
     */
    public boolean equalsIgnoreLemmaGroup(Object o) {
        if (o instanceof MWEntryLemmaGloss) {
            return super.equals((MWEntryLemmaGloss)o);
        }
        return false;
    }

    /**
     * Return a short description of this gloss.
     */
    @Override
    public String toString() {
        return "MWE(" + super.toString() + " group " + lemma_group +")";
    }

    public MWEntryLemmaGloss copyNewLemmaGroup(int newLemmaGroup) throws DLTException {
        // The copy shares this element array, so both instances see later changes to it.
        return new MWEntryLemmaGloss(this.element, newLemmaGroup);
    }

    @Override
    public Gloss applyGlossProcessor(GlossProcessor processor) throws DLTException {
        final Gloss[] children = applyProcessorToElements(processor);
        // See if the processor made any changes. If it does not need to, don't create a new object.
        Gloss glossResult;
        if (children == element)
            glossResult = this;
        else
            glossResult = new MWEntryLemmaGloss(children, lemma_group);
        // Assert: glossResult is either 'this' or a new object whose children have been processed.

        return (Gloss) processor.process(glossResult);
    }
}
