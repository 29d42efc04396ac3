/*
 * Holds an array of strings as a gloss, stored as a count followed by each string in modified
 * UTF-8; equality, hash and text all compare the elements in order.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.Gloss;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * A gloss holding a list of strings.
 */
public class StringArrayGloss extends Gloss {

    private String[] strings;

    public StringArrayGloss() {
        this.strings = new String[0];
    }

    public StringArrayGloss(List<String> strings) {
        // The list is copied into a new array, so later changes to the list don't reach the gloss.
        this.strings = strings.toArray(new String[strings.size()]);
    }

    public StringArrayGloss(String[] strings) {
        // The gloss keeps its own copy of the array, but the strings themselves are shared.
        this.strings = strings.clone();
    }

    public String[] getStrings() {
        // Returns the held array itself, so writing into it changes this gloss's equality and
        // hash.
        return strings;
    }

    public int getType() {
        return TYPE_STRING_ARRAY;
    }

    public void read(DataInputStream in, int version) throws IOException {
        // The count comes first, as write puts it, and the whole array is replaced.
        strings = new String[in.readInt()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = in.readUTF();
        }
    }

    public void write(DataOutputStream out, GlossMapper mapper) throws IOException {
        // Each element must be non-null and encode to at most 65535 bytes, or writeUTF throws.
        out.writeInt(strings.length);
        for (String s : strings) {
            out.writeUTF(s);
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof StringArrayGloss && Arrays.equals(strings, ((StringArrayGloss) obj).strings);
    }

    @Override
    public int hashCode() {
        return getType() * 31 + Arrays.hashCode(strings);
    }

    @Override
    public String toString() {
        return "StringArray" + Arrays.toString(strings);
    }
}
