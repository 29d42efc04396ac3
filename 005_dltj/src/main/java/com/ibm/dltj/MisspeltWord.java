package com.ibm.dltj;

/**
 * A word that the spell checker did not find: its start and end (exclusive) in the text checked,
 * and its token class.
 */
public class MisspeltWord {
    public final int start;
    public final int end;
    public final int type;

    public MisspeltWord(int start, int end, int type) {
        this.start = start;
        this.end = end;
        this.type = type;
    }

    @Override
    public String toString() {
        return "MisspeltWord(" + start + ", " + end + ", " + type + ")";
    }
}
