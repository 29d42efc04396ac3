/*
 * Holds a transform class's name, flags and optional description. The stream form is the name, the
 * flags, and then a boolean telling whether a description follows, so a null description survives
 * a round trip. equals and hashCode both cover all three fields.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.Gloss;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Objects;

/**
 * The class of a transform (for instance an inflection class): its name, flags and an optional
 * description.
 */
public class TransformClassGloss extends Gloss {

    public String name;
    public int flags;
    public String description;

    public TransformClassGloss() {
        // Starts with an empty name, no flags and no description; read later overwrites all three.
        this("", 0, null);
    }

    public TransformClassGloss(String name, int flags, String description) {
        this.name = name;
        this.flags = flags;
        this.description = description;
    }

    public int getType() {
        return TYPE_TRANSFORM_CLASS;
    }

    public void read(DataInputStream in, int version) throws IOException {
        name = in.readUTF();
        flags = in.readInt();
        // The boolean written by write tells whether a description string follows; without it,
        // null could not be told apart from text.
        description = in.readBoolean() ? in.readUTF() : null;
    }

    public void write(DataOutputStream out, GlossMapper mapper) throws IOException {
        out.writeUTF(name);
        out.writeInt(flags);
        out.writeBoolean(description != null);
        if (description != null) {
            out.writeUTF(description);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TransformClassGloss)) {
            return false;
        }
        TransformClassGloss g = (TransformClassGloss) obj;
        // name must be non-null on this gloss, while description may be null on either side.
        return name.equals(g.name) && flags == g.flags && Objects.equals(description, g.description);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, plus the type, so equal classes hash alike.
        return Objects.hash(getType(), name, flags, description);
    }

    @Override
    public String toString() {
        // The description is left out of the text form.
        return "TransformClass(" + name + "," + flags + ")";
    }
}
