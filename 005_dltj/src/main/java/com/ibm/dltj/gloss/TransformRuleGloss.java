/*
 * Holds one transform rule: before, after and pcode, plus optional left and right contexts. write
 * stores the three required strings, then for each context a presence flag followed by the string
 * if there is one, and read consumes them in that same order, so null contexts survive a round
 * trip. Equality and hash cover all five fields; only the contexts are compared in a null-tolerant
 * way.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.Gloss;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Objects;

/**
 * One transform rule: the ending {@code before} is replaced by {@code after} and the result gets
 * the part-of-speech code {@code pcode}; the left and right contexts, when given, restrict where
 * the rule applies.
 */
public class TransformRuleGloss extends Gloss {

    public String before;
    public String after;
    public String pcode;
    public String leftContext;
    public String rightContext;

    public TransformRuleGloss() {
        // Empty strings with no contexts; read later overwrites every field.
        this("", "", "", null, null);
    }

    public TransformRuleGloss(String before, String after, String pcode, String leftContext, String rightContext) {
        this.before = before;
        this.after = after;
        this.pcode = pcode;
        this.leftContext = leftContext;
        this.rightContext = rightContext;
    }

    public int getType() {
        return TYPE_TRANSFORM_RULE;
    }

    public void read(DataInputStream in, int version) throws IOException {
        before = in.readUTF();
        after = in.readUTF();
        pcode = in.readUTF();
        // The left context is read before the right, matching the order of write's loop.
        leftContext = in.readBoolean() ? in.readUTF() : null;
        rightContext = in.readBoolean() ? in.readUTF() : null;
    }

    public void write(DataOutputStream out, GlossMapper mapper) throws IOException {
        out.writeUTF(before);
        out.writeUTF(after);
        out.writeUTF(pcode);
        // Each context is written as a flag and then, only when the context is present, its text;
        // the left context comes first, as read expects.
        for (String context : new String[] {leftContext, rightContext}) {
            out.writeBoolean(context != null);
            if (context != null) {
                out.writeUTF(context);
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TransformRuleGloss)) {
            return false;
        }
        TransformRuleGloss g = (TransformRuleGloss) obj;
        // before, after and pcode must be non-null here, while either context may be null.
        return before.equals(g.before) && after.equals(g.after) && pcode.equals(g.pcode)
            && Objects.equals(leftContext, g.leftContext) && Objects.equals(rightContext, g.rightContext);
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts the null contexts and covers the same fields as equals, so equal
        // rules hash alike.
        return Objects.hash(getType(), before, after, pcode, leftContext, rightContext);
    }

    @Override
    public String toString() {
        return "TransformRule(" + before + ">" + after + "," + pcode + ")";
    }
}
