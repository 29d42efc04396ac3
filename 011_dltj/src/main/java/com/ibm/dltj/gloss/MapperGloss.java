package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.Messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * This is a surrogate gloss, used to map from a serialized index to the
 * instantiated gloss. Initially, all linkages between glosses are stored as
 * indexes into the array of unique glosses. Once the gloss database has been
 * read in, the linkages have to be recomputed.
 */
public class MapperGloss extends Gloss {
    /**
     * Index into the array of unique glosses; recalcPointers resolves it as remap[map].
     */
    public final int map;

    static String copyright()
    {
        return "\n\n(C) Copyright Example Vendor 2003, 2008.\n\n";
    }

    public MapperGloss(int index) {
        this.map = index;
    }

    /**
     * Placeholders exist only between reading and remapping; they are never read or written
     * themselves.
     */
    public void read(DataInputStream in, int length) throws DLTException {
        throw new DLTException(Messages.getString("mappergloss.read"));
    }

    public void write(DataOutputStream out, GlossMapper mapper)
            throws DLTException {
        throw new DLTException(Messages.getString("mappergloss.write"));
    }

    public boolean equals(Object obj) {
        // Equality by index alone, consistent with hashCode returning map.
        return obj instanceof MapperGloss && this.map == ((MapperGloss) obj).map;
    }

    public int hashCode() {
        return map;
    }

    public int getType() {
        // -1 is not a serialized type.
        return -1;
    }

    public String toString() {
        return "Mapper!!!";
    }
}
