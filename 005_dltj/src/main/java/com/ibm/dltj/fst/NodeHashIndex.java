package com.ibm.dltj.fst;

/**
 * The numbers written for glosses in a dictionary file.
 */
public final class NodeHashIndex {

    private NodeHashIndex() {
    }

    /**
     * The number written for the gloss of the given index of the dictionary's gloss pools. The
     * reader takes it back as that index, so this is the index itself.
     */
    public static int newHash(int glossIndex) {
        return glossIndex;
    }
}
