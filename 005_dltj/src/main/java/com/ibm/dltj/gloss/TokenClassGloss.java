package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.trellis.TrellisPayload;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The gloss of a break rule: the token classes of the text it matches (best first), flags telling
 * the analyzer what to do with the token ({@link #is(int)}), the number of trailing characters of
 * the match that are context and not part of the token, and optionally a case gloss, the glosses
 * to give the token, and a trellis payload.
 */
public class TokenClassGloss extends AbstractGlossVectorGloss {

    private int flags;
    private int[] classes;
    private int trailingContext;
    private TrellisPayload payload;

    public TokenClassGloss() {
        this.classes = new int[] { 0 };
    }

    /**
     * @param classes the token classes, best first
     * @param flags the action flags
     * @param trailingContext characters at the end of a match that do not belong to the token
     * @param caseGloss the case of the token, or null
     * @param postGlosses the glosses the token gets, or null
     * @param payload the trellis payload, or null
     */
    public TokenClassGloss(int[] classes, int flags, int trailingContext, CaseGloss caseGloss,
            Gloss[] postGlosses, TrellisPayload payload) {
        super(elements(caseGloss, postGlosses));
        this.classes = (classes == null || classes.length == 0) ? new int[] { 0 } : classes.clone();
        this.flags = flags;
        this.trailingContext = trailingContext;
        this.payload = payload;
    }

    private static Gloss[] elements(CaseGloss caseGloss, Gloss[] postGlosses) {
        List<Gloss> l = new ArrayList<Gloss>();
        if (caseGloss != null) {
            l.add(caseGloss);
        }
        if (postGlosses != null) {
            l.addAll(Arrays.asList(postGlosses));
        }
        return l.toArray(new Gloss[l.size()]);
    }

    public int getType() {
        return TYPE_TOKEN_CLASS;
    }

    /** The best token class. */
    public int getBestClass() {
        return classes[0];
    }

    /** The token classes, best first (a copy). */
    public int[] getClassesCopy() {
        return classes.clone();
    }

    /** Whether the action flag is set. */
    @Override
    public boolean is(int flag) {
        return (flags & flag) != 0;
    }

    /** The end of the token of a match from start to end: the trailing context is left out. */
    public int getMatchEnd(int start, int end) {
        int e = end - trailingContext;
        return (e > start) ? e : end;
    }

    /** The case gloss of the rule, or null. */
    public CaseGloss getCaseGloss() {
        return getGloss(CaseGloss.class);
    }

    /** The glosses the token gets, or null. */
    public GlossCollection getPostGloss() {
        GlossCollection gc = null;
        for (Gloss g : element) {
            if (!(g instanceof CaseGloss)) {
                if (gc == null) {
                    gc = new GlossCollection();
                }
                gc.add(g);
            }
        }
        return gc;
    }

    public TrellisPayload getTrellisPayload() {
        return payload;
    }

    public void read(DataInputStream in, int version) throws IOException, DLTException {
        read_(in, version);
        flags = in.readInt();
        classes = new int[in.readInt()];
        for (int i = 0; i < classes.length; i++) {
            classes[i] = in.readInt();
        }
        if (classes.length == 0) {
            classes = new int[] { 0 };
        }
        trailingContext = in.readInt();
        int p = in.readByte();
        payload = (p < 0 || p >= TrellisPayload.values().length) ? null : TrellisPayload.values()[p];
    }

    public void write(DataOutputStream out, GlossMapper mapper) throws IOException, DLTException {
        write_(out, mapper);
        out.writeInt(flags);
        out.writeInt(classes.length);
        for (int c : classes) {
            out.writeInt(c);
        }
        out.writeInt(trailingContext);
        out.writeByte(payload == null ? -1 : payload.ordinal());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TokenClassGloss) || !super.equals(o)) {
            return false;
        }
        TokenClassGloss t = (TokenClassGloss) o;
        return flags == t.flags && trailingContext == t.trailingContext && payload == t.payload
            && Arrays.equals(classes, t.classes);
    }

    @Override
    public int hashCode() {
        return hashCode_() * 31 + flags * 17 + Arrays.hashCode(classes);
    }

    @Override
    public String toString() {
        return "TokenClass(" + Arrays.toString(classes) + ", flags " + flags + ")";
    }
}
