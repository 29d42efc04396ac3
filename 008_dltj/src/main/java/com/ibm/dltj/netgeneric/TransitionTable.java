package com.ibm.dltj.netgeneric;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * The cell table behind a net: cell <code>base + c</code> holds the character <code>c</code> and
 * the link of the transition of node <code>base</code> on <code>c</code>. A cell whose character
 * is {@link NetGenericReadOnly#INDEX_UNASSIGNED} is free; the fit finder chains free cells
 * through their links. The layouts are the NetCompact_Table_* classes, told apart by their
 * signature.
 */
abstract class TransitionTable {

    public abstract int getByteSize();

    public abstract int getSize();

    public abstract int getMaxChar();

    public abstract int getLink(int index);

    public abstract int getChar(int index);

    public abstract void setCell(int cell, int clean_char, int clean_link);

    public abstract int getTypeSignature();

    public abstract void Load(DataInput istream) throws IOException;

    public abstract void Save(DataOutput ostream) throws IOException;

    public abstract boolean acceptable(int max_char);

    /** A cell belongs to a node when it holds a character. */
    public boolean isAssigned(int cell) {
        return getChar(cell) != NetGenericReadOnly.INDEX_UNASSIGNED;
    }

    public void unassign(int cell) {
        setCell(cell, NetGenericReadOnly.INDEX_UNASSIGNED, 0);
    }

    /**
     * The table of the layout named by the signature, with size cells, or null when the
     * signature names no layout. The default net signature uses the full-int layout.
     */
    static TransitionTable CreateTable(int signature, int size, int max_char) {
        switch (signature) {
        case NetCompact_Table_Integer.SIGNATURE:
        case NetGenericImpl.DEFAULT_SIGNATURE:
            return new NetCompact_Table_Integer(size);
        case NetCompact_Table_Generic.SIGNATURE:
            return new NetCompact_Table_Generic(size);
        case NetCompact_Table_nBitChars.SIGNATURE:
            return new NetCompact_Table_nBitChars(size);
        default:
            return null;
        }
    }

    /**
     * A table of size cells holding the cells of other (null for an empty one), in the layout
     * that takes characters up to max_char: 16-bit characters where they fit, else full ints.
     */
    static TransitionTable createTableCopy(TransitionTable other, int max_char, int size) {
        if (NetCompact_Table_Generic.acceptable(max_char, size))
            return new NetCompact_Table_Generic(other, size);
        return new NetCompact_Table_Integer(other, size);
    }
}
