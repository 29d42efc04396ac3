/*
 * Holds the constraints for validating a multi-word match: a separation number, an optional word
 * order, optional word glosses, a lemma group index and a user gloss. write emits the gloss's own
 * index and then a buffered body of ints through SizedIOBuffers. read mirrors that layout and
 * turns every gloss reference into a MapperGloss placeholder, which recalcPointers must resolve
 * before the glosses are used. Constructors store arrays by reference, so copyNewLemmaGroup shares
 * both arrays, and applyGlossProcessor shares word_order, with the original.
 */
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
import java.util.Arrays;

public class MWValidationGloss extends Gloss {
    private int separation_num = 0;
    private int[] word_order = null;
    private Gloss[] opt_words = null;
    /**
     * Constructors that take no lemma index set -1, which toString treats as absent; the
     * no-argument constructor leaves it 0.
     */
    private int lemma_group_index;
    private Gloss userGloss;

    static String copyright()
    {
        return "\n\n(C) Copyright Example Vendor 2003, 2008.\n\n";
    }

    public MWValidationGloss() {
    }

    public MWValidationGloss(Gloss userGloss, int separation_num,
            int[] word_order, Gloss[] opt_words) {
        this.separation_num = separation_num;
        this.word_order = word_order;
        this.lemma_group_index = -1;
        this.opt_words = opt_words;
        this.userGloss = userGloss;
    }

    public MWValidationGloss(Gloss userGloss, int separation_num,
            int[] word_order, Gloss[] opt_words, int lemma_group_index) {
        this.separation_num = separation_num;
        this.word_order = word_order;
        this.lemma_group_index = lemma_group_index;
        this.opt_words = opt_words;
        this.userGloss = userGloss;
    }

    public MWValidationGloss(Gloss userGloss, int separation_num) {
        this.separation_num = separation_num;
        this.lemma_group_index = -1;
        this.userGloss = userGloss;
    }

    public int getType() {
        return TYPE_MULTIWORD_VALIDATION;
    }

    public void read(DataInputStream in, int length) throws IOException {
        // The own index, which write puts before the buffered body.
        in.readInt();
        // common for all the glosses. we get to declare our own scope
        DataInput localin = SizedIOBuffers.allocateInput(in);

        try {
            // The numeric and array fields are reset first, so any not reached when a read throws
            // hold defaults rather than earlier values; userGloss is not reset.
            separation_num = 0;
            lemma_group_index = 0;
            word_order = null;
            opt_words = null;
            userGloss = new MapperGloss(localin.readInt());
            separation_num = localin.readInt();
            lemma_group_index = localin.readInt();
            int length_ = localin.readInt();
            // A count of zero or less yields null, so an empty array that write stored as count 0
            // comes back as null.
            if (length_ > 0) {
                word_order = new int[length_];
                for (int i = 0; i < length_; i++) {
                    word_order[i] = localin.readInt();
                }
            } else {
                word_order = null;
            }
            length_ = localin.readInt();
            if (length_ > 0) {
                opt_words = new Gloss[length_];
                for (int i = 0; i < length_; i++) {
                    opt_words[i] = new MapperGloss(localin.readInt());
                }
            } else {
                opt_words = null;
            }
        } finally {
            // Pairs with allocateInput, and the finally makes it run on every exit path, including
            // a failed read.
            SizedIOBuffers.finalizeInput();
        }
    }

    public void write(DataOutputStream out, GlossMapper mapper)
            throws IOException, DLTException {
        // The own index goes straight to out, ahead of the body gathered in localout, matching the
        // readInt that read skips first.
        out.writeInt(mapper.getGlossIndex(this));

        // common for all the glosses. we get to declare our own scope
        DataOutput localout = SizedIOBuffers.allocateOutput();

        try {
            // userGloss is looked up unconditionally, unlike opt_words, which may be null.
            localout.writeInt(mapper.getGlossIndex(userGloss));
            localout.writeInt(separation_num);
            localout.writeInt(lemma_group_index);
            // Null and empty arrays both write a count of 0.
            if (word_order == null) {
                localout.writeInt(0);
            } else {
                localout.writeInt(word_order.length);
                for (int i = 0; i < word_order.length; i++) {
                    localout.writeInt(word_order[i]);
                }
            }
            if (opt_words != null) {
                localout.writeInt(opt_words.length);
                for (int i = 0; i < opt_words.length; i++) {
                    localout.writeInt(mapper.getGlossIndex(opt_words[i]));
                }
            } else {
                localout.writeInt(0);
            }
        } finally {
            // finalizeOutput is given out and pairs with allocateOutput; the finally makes it run
            // even when a lookup throws.
            SizedIOBuffers.finalizeOutput(out);
        }
    }

    public void recalcPointers(Gloss[] remap) {
        super.recalcPointers(remap);
        // userGloss must be a MapperGloss placeholder, as read leaves it; a gloss built by a
        // constructor would fail this cast.
        userGloss = remap[((MapperGloss) userGloss).map];
        // Only the first optional word is tested; when it is a placeholder, all of them are
        // treated as placeholders, as read makes them.
        if (opt_words != null && opt_words.length > 0
                && opt_words[0] instanceof MapperGloss) {
            for (int i = 0; i < opt_words.length; i++) {
                opt_words[i] = remap[((MapperGloss) opt_words[i]).map];
            }
        }
    }

    public int hashCode() {
        // Shift binds tighter than XOR, so each field is mixed in as (hash << 1) ^ field; e.g.
        // separation 2 and lemma index -1 give 34 ^ 2 = 32, then 64 ^ -1 = -65, before the arrays
        // and userGloss are added.
        int hash_code = 17;
        hash_code = hash_code << 1 ^ separation_num;
        hash_code = hash_code << 1 ^ lemma_group_index;
        if (word_order != null) {
            hash_code = hash_code << 1 ^ Arrays.hashCode(word_order);
        }
        if (opt_words != null) {
            hash_code = hash_code << 1 ^ Arrays.hashCode(opt_words);
        }
        if (userGloss != null) {
            hash_code += userGloss.hashCode();
        }
        return hash_code;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer("MWValidation(");
        buf.append(separation_num);
        if (word_order != null)
            buf.append("; " + Utils.toString(word_order));
        if (lemma_group_index != -1)
            buf.append("; " + lemma_group_index);
        buf.append("; " + userGloss.toString() + ")");
        if (buf.capacity() > buf.length())
            return new String(buf.toString());
        else
            return buf.toString();
    }

    public int getSeparationNumber() {
        return separation_num;
    }

    public int[] getWordOrder() {
        return word_order;
    }

    public Gloss[] getOptionalWords() {
        return opt_words;
    }

    public void setLemmaGroupIndex(int num) {
        lemma_group_index = num;
    }

    public int getLemmaGroupIndex() {
        return lemma_group_index;
    }

    public Gloss getUserGloss() {
        return userGloss;
    }

    public int numChildren() {
        return 1 + (opt_words != null ? opt_words.length : 0);
    }

    public Gloss getChild(int i) {
        // Any index outside 0..n, or any nonzero index when there are no optional words, gives
        // null.
        if (i == 0)
            return userGloss;
        else if (opt_words != null && i < 1 + opt_words.length)
            return opt_words[i - 1];
        return null;
    }

    /** Index 0 sets the user gloss and 1..n the optional words, as getChild reads them. */
    public void setChild(int i, Gloss g) {
        if (i == 0)
            userGloss = g;
        else if (opt_words != null && i < 1 + opt_words.length)
            opt_words[i - 1] = g;
        else
            super.setChild(i, g);
    }

    public boolean equals(Object obj) {
        // Compares the same fields that hashCode mixes in; userGloss is assumed non-null on this
        // side, and a null array equals only null.
        if (!(obj instanceof MWValidationGloss))
            return false;
        MWValidationGloss gloss = (MWValidationGloss) obj;
        if (this.separation_num != gloss.separation_num)
            return false;
        if (this.lemma_group_index != gloss.lemma_group_index)
            return false;
        if (!Arrays.equals(this.word_order, gloss.word_order))
            return false;
        if (!Arrays.equals(this.opt_words, gloss.opt_words))
            return false;
        if (!userGloss.equals(gloss.userGloss))
            return false;
        return true;
    }

    public Gloss applyGlossProcessor(GlossProcessor processor)
            throws DLTException {
        // Processes each optional word, then the user gloss. If no result is a different object,
        // this instance goes to the processor; otherwise a new gloss with the same separation,
        // word order and lemma index does.
        Gloss[] newOptWords = opt_words;
        if (opt_words != null) {
            newOptWords = new Gloss[opt_words.length];
            boolean diff = false;
            for (int i = 0; i < opt_words.length; i++) {
                newOptWords[i] = opt_words[i].applyGlossProcessor(processor);
                // The ternary binds looser than ||, so this reads (diff || same) ? diff : true and
                // sets diff true at the first element that comes back as a different object,
                // keeping it true after that.
                diff = diff
                        || (newOptWords[i] == opt_words[i]) ? diff : true;
            }
            // With no change, the fresh array is dropped so that the identity test below can pass
            // this to the processor.
            if (!diff) {
                newOptWords = opt_words;
            }
        }
        Gloss newUserGloss = userGloss.applyGlossProcessor(processor);
        Gloss newVal;
        if (newOptWords == opt_words && newUserGloss == userGloss) {
            newVal = this;
        } else {
            newVal = new MWValidationGloss(newUserGloss, separation_num,
                    word_order, newOptWords, lemma_group_index);
        }
        return (Gloss) processor.process(newVal);
    }

    public Gloss copyNewLemmaGroup(int lemmaGroupIndex) {
        // Shares word_order and opt_words with this gloss, so setChild on an optional word in
        // either one changes both.
        return new MWValidationGloss(userGloss, separation_num, word_order,
                opt_words, lemmaGroupIndex);
    }
}
