/*
 * Wraps a non-empty Unicode set as one element of a regular-expression build, turning the set into
 * the list of codes it covers and then into a node of the net. The set is compacted and frozen at
 * construction. assignMappings must run next, because build, getNode and toString all read the
 * mapping array it fills. Equality and hashing look only at the set, so two transitions over the
 * same set count as equal whatever codes they were mapped to.
 */
package com.ibm.dltj.netgeneric;

import com.ibm.dltj.DLTException;
import com.ibm.icu.text.UnicodeSet;

import java.util.Arrays;
import java.util.BitSet;

/** Represents a Unicode transition against a Unicode set. */
public class UnicodeSetTransition implements RegExBuilder.RegExElement
{
    public final UnicodeSet set;
    int[] mapping;
    final NetGenericFullAccess net;
    
    static String copyright()
    {
        return "\n\n(C) Copyright Sample Works 2003, 2013.\n\n";
    }
    
    /**
     * Maps a Unicode set to the codes it covers.
     */
    public static interface SetToCode
    {
        BitSet getCodes(UnicodeSet pattern);
    }
    

    public UnicodeSetTransition(NetGeneric net, UnicodeSet set)
    {
        this.net = (NetGenericFullAccess)net;
        // Freezing makes the set read-only, so the hash and equality, which depend on it alone,
        // stay fixed after construction.
        set.compact();
        set.freeze();
        assert !set.isEmpty();
        this.set = set;
    }

    /**
     * This NetGeneric specific.
     */
    @Override
    public int build(int endNodeInx) throws DLTException
    {
        return this.net.addNode(mapping, endNodeInx, mapping.length);
    }
    
    /**
     * Assigns the codes covered by this transition's set.
     */
    public void assignMappings(SetToCode mapper)
    {
        BitSet bits = mapper.getCodes(set);
        int[] mapping = new int[bits.cardinality()];
        int index=0;
        // nextSetBit walks the set bits in ascending order and returns -1 after the last one, so
        // the array comes out sorted and exactly full; bits 3, 7 and 9 give [3, 7, 9].
        for ( int code = bits.nextSetBit(0); code != -1; code = bits.nextSetBit(code+1) )
        {
            mapping[index++] = code;
        }
        this.mapping = mapping;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        return this.set.hashCode();
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof UnicodeSetTransition))
            return false;
        UnicodeSetTransition other = (UnicodeSetTransition) obj;
        return this.set.equals(other.set);
    }

    /**
     * Create regexnode to be chained in list.
     */        
    @Override
    public RegExBuilder.RegExNode getNode(Object nextElm) throws DLTException
    {
        Object[] target = new Object[mapping.length];
        Arrays.fill(target, nextElm);
        return new RegExBuilder.RegExNode(mapping, target);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        StringBuilder out = new StringBuilder();
        
        if (mapping == null) return "null";
        // A single code prints bare and several are grouped, so [5] gives 5 and [3, 7] gives
        // (3|7).
        if (mapping.length > 1)
            out.append('(');
        out.append(mapping[0]);
        for (int i=1; i<mapping.length; i++)
        {
            out.append('|');
            out.append(mapping[i]);
        }
        if (mapping.length > 1)
            out.append(')');
        return out.toString();
    }
}
