/*
 * Holds a gloss type number with an application byte array, and stores it as one type byte, a
 * four-byte length and then the bytes. Equality and hashing go by the type and the byte content.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.Gloss;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * User data of a user-defined gloss type (a type from {@link #TYPE_USERDEFINED_MIN} on): bytes
 * that the dictionary keeps for the application.
 */
public class UserDefinedDefaultGloss extends Gloss {

    private int type;
    private byte[] value;

    public UserDefinedDefaultGloss() {
        this(TYPE_USERDEFINED_MIN, new byte[0]);
    }

    public UserDefinedDefaultGloss(int type, byte[] value) {
        this.type = type;
        // The array is cloned, so later changes to the caller's array do not reach this gloss.
        this.value = value.clone();
    }

    public byte[] getValue() {
        return value;
    }

    public int getType() {
        return type;
    }

    public void read(DataInputStream in, int version) throws IOException {
        // Only the low eight bits of type are written, so a read yields a type from 0 to 255.
        type = in.readUnsignedByte();
        value = new byte[in.readInt()];
        in.readFully(value);
    }

    public void write(DataOutputStream out, GlossMapper mapper) throws IOException {
        out.writeByte(type);
        out.writeInt(value.length);
        out.write(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UserDefinedDefaultGloss && ((UserDefinedDefaultGloss) o).type == type
            && Arrays.equals(value, ((UserDefinedDefaultGloss) o).value);
    }

    @Override
    public int hashCode() {
        // Example: type 3 with an empty array gives 3 * 31 + 1 = 94, since Arrays.hashCode of an
        // empty array is 1.
        return type * 31 + Arrays.hashCode(value);
    }

    @Override
    public String toString() {
        return "UserDefined(" + type + ", " + value.length + " bytes)";
    }
}
