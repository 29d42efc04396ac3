package com.ibm.dltj;

import com.ibm.dltj.gloss.MapperGloss;

/** Maps MapperGloss entries back to the glosses stored by index.*/
public class BackMapper implements GlossProcessor {
    static String getCopyright() {
        return "\n\n(C) Copyright Example Software Inc. 2003, 2012.\n\n";
    }

    /**
     * Slot i holds the gloss stored under ordinal i, and setGloss fills each slot at most once.
     */
    private final Gloss map[];

    public BackMapper(long maxSize) {
        map = new Gloss[(int) maxSize];
    }

    /** set up the back-pointers */
    void recalcPointers() {
        // Every gloss receives the whole table, so this should run after all slots are set.
        for (int i = 0; i < map.length; ++i) {
            if (map[i] != null)
                map[i].recalcPointers(map);
        }
    }
    
    /** Add a gloss. The index must be in range and each slot may be set only once. */
    public void setGloss(int index, Gloss g) throws DLTException {
        if ((index < 0) || (index >= map.length) || (map[index] != null)) {
            throw new DLTException(Messages.getString("error.dict.read"));
        }
        map[index] = g;
    }

    public void reset() {
        // do nothing;
    }

    public Object process(Object ret) throws DLTException {
        if (ret instanceof GlossCollection) {
            GlossCollection idx = (GlossCollection) ret;
            // Replace the leading MapperGloss entries with the mapped glosses
            for (int i = 0; (i < idx.size())
                    && (idx.get(i) instanceof MapperGloss); ++i) {
                // The loop stops at the first entry that is not a MapperGloss, so any MapperGloss
                // entries after it stay unmapped.
                int ordinal = GlossReader.decode_ordinal(((MapperGloss) idx.get(i)).map);
                idx.set(i, map[ordinal]);
            }
            return ret;
        } else {
            // Anything other than a GlossCollection is rejected.
            throw new DLTException(Messages.getString("error.dict.load"));
        }
    }

}
