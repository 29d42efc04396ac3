package com.ibm.dltj.gloss;

import com.ibm.dltj.Gloss;
import com.ibm.dltj.HyphenationPoint;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A rule of algorithmic hyphenation, stored under the characters it applies to.
 * <p>
 * The left and right contexts say what must stand before and after those characters. The
 * replacement context is framed by one character at each end; between them stand the characters
 * the rule escapes, with the marker of a hyphen type ({@link HyphenationGloss#HYPHENS}) where a
 * hyphenation point of that type goes: "(upp-!ack)" puts a plain hyphen and the special hyphen
 * '!' after "upp". Markers are read when the rule is made (and when it is read from a
 * dictionary), so a special hyphen's type is the one its marker has at that time. The screens are
 * the least number of characters the word must have before and after the rule's position; the
 * rule applies in the states of {@code state} (a bit set) before any state change, in
 * {@code estate} after one, and moves to {@code nstate} (-1 keeps the state).
 */
public class HyphenationRuleGloss extends Gloss {

    private String rightContext;
    private String leftContext;
    private String replacement;
    private int llscreen;
    private int brscreen;
    private int ruleno;
    private int estate;
    private int nstate;
    private int state;
    private int escapedCharacters;

    /** Positions (from the rule's first character) and types of the points of the replacement. */
    private int[] positions;
    private int[] types;

    public HyphenationRuleGloss() {
        this("", "", "", 0, 0, 0, 0, -1, 0, 0);
    }

    public HyphenationRuleGloss(String rightContext, String leftContext, String replacement, int llscreen,
                                int brscreen, int ruleno, int estate, int nstate, int state, int escapedCharacters) {
        this.rightContext = rightContext;
        this.leftContext = leftContext;
        this.replacement = replacement;
        this.llscreen = llscreen;
        this.brscreen = brscreen;
        this.ruleno = ruleno;
        this.estate = estate;
        this.nstate = nstate;
        this.state = state;
        this.escapedCharacters = escapedCharacters;
        parseReplacement();
    }

    private void parseReplacement() {
        List<int[]> points = new ArrayList<int[]>();
        int letters = 0;
        for (int i = 1; i < replacement.length() - 1; i++) {
            int type = HyphenationGloss.typeOf(replacement.charAt(i));
            if (type < 0) {
                letters++;
            } else {
                points.add(new int[] {letters, type});
            }
        }
        positions = new int[points.size()];
        types = new int[points.size()];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = points.get(i)[0];
            types[i] = points.get(i)[1];
        }
    }

    /** The points of the rule, at positions from its first character, in the replacement's characters. */
    public List<HyphenationPoint> getHyphenationPoints() {
        StringBuilder word = new StringBuilder();
        for (int i = 1; i < replacement.length() - 1; i++) {
            if (HyphenationGloss.typeOf(replacement.charAt(i)) < 0) {
                word.append(replacement.charAt(i));
            }
        }
        return getHyphenationPoints(word, 0);
    }

    /**
     * The points of the rule applied at {@code offset} of {@code word}: each at its position in the
     * word, with the word showing that point's marker.
     */
    public List<HyphenationPoint> getHyphenationPoints(CharSequence word, int offset) {
        List<HyphenationPoint> points = new ArrayList<HyphenationPoint>(positions.length);
        for (int i = 0; i < positions.length; i++) {
            int position = offset + positions[i];
            StringBuilder marked = new StringBuilder(word);
            marked.insert(Math.min(position, marked.length()), HyphenationGloss.HYPHENS[types[i]]);
            points.add(new HyphenationPoint(position, types[i], marked.toString()));
        }
        return points;
    }

    public String getRightContext() {
        return rightContext;
    }

    public String getLeftContext() {
        return leftContext;
    }

    public int getLlscreen() {
        return llscreen;
    }

    public int getBrscreen() {
        return brscreen;
    }

    public int getRuleno() {
        return ruleno;
    }

    public int getEstate() {
        return estate;
    }

    public int getNState() {
        return nstate;
    }

    public int getState() {
        return state;
    }

    public int getEscapedCharacters() {
        return escapedCharacters;
    }

    public int getType() {
        return TYPE_ALGORITHMICHYPHENATIONRULE;
    }

    public void read(DataInputStream in, int version) throws IOException {
        rightContext = in.readUTF();
        leftContext = in.readUTF();
        replacement = in.readUTF();
        llscreen = in.readInt();
        brscreen = in.readInt();
        ruleno = in.readInt();
        estate = in.readInt();
        nstate = in.readInt();
        state = in.readInt();
        escapedCharacters = in.readInt();
        parseReplacement();
    }

    public void write(DataOutputStream out, GlossMapper mapper) throws IOException {
        out.writeUTF(rightContext);
        out.writeUTF(leftContext);
        out.writeUTF(replacement);
        for (int v : new int[] {llscreen, brscreen, ruleno, estate, nstate, state, escapedCharacters}) {
            out.writeInt(v);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof HyphenationRuleGloss)) {
            return false;
        }
        HyphenationRuleGloss g = (HyphenationRuleGloss) obj;
        return rightContext.equals(g.rightContext) && leftContext.equals(g.leftContext)
            && replacement.equals(g.replacement) && llscreen == g.llscreen && brscreen == g.brscreen
            && ruleno == g.ruleno && estate == g.estate && nstate == g.nstate && state == g.state
            && escapedCharacters == g.escapedCharacters;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getType(), rightContext, leftContext, replacement, ruleno, state);
    }

    @Override
    public String toString() {
        return "HyphenationRule(" + ruleno + "," + replacement + ")";
    }
}
