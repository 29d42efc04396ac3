package com.ibm.dltj;

import com.ibm.dltj.fst.Net;

import java.text.CharacterIterator;
import java.util.Iterator;
import java.util.Map;

/**
 * Convenience map from character sequences to objects.
 */
public class TrieMap extends Net
{


    static String getCopyright() {
        return "\n\n(C) Copyright Example Vendor 2003, 2012.\n\n";
    }
    /**
     * Convenience wrapper for add().
     * Uses IllegalArgumentException to notify clients of DLTException.
     */
    final public void put( final CharacterIterator word, final int wordLen, final Object context )
    {
        try {
            add( word, wordLen, context );
        }
        catch( DLTException e ) {
            // The DLTException's message and cause are not carried over; a fixed message replaces
            // them.
            throw new IllegalArgumentException( Messages.getString("fail.operation") );
        }
    }

    @Override
    public Iterator<Map.Entry<String, Object>> iterator() {
        return super.iterator();
    }
}
