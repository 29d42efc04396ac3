package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.Messages;

import java.util.Iterator;
import java.util.Map;

/**
 * This class assists with the serialization of glossPools and things by
 * selecting appropriate serialization indices (glossPoolIndex) for the
 * various glosses.
 */
public class GlossMapper {
   
    static String copyright() {
        return
            "\n\n(C) Copyright Example Lexicon Group 2003, 2008.\n\n";
    }
    
    /** These are the gloss pools being mapped. */
    private final GlossPool glossPools[];
    /** Constructor takes the already defined glosses
     * @param glossPools this is an array of gloss pools already defined
     */
    public GlossMapper(GlossPool glossPools[]) {
        this.glossPools = glossPools;
        assignGlossIndex();
    }
    /** Assign gloss index in serialization.
     */
    private void assignGlossIndex() {
        // pooli runs across all pools, so indices are unique overall. Example: three glosses in
        // pool 13 and two in pool 15 get 0,1,2 and then 3,4.
        int pooli = 0;
        for (int typei = 0; typei<glossPools.length; typei++) {
            if ( glossPools[typei] == null ) continue;
            Iterator it = glossPools[typei].glossHash.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry e = (Map.Entry)it.next();
                // Values are replaced in place, so glossHash entries must support setValue.
                e.setValue(new Integer(pooli++));
            }
        }
    }
    /** Map each gloss in the pools back to itself.
     */
    public void reAssign() {
        for (int typei = 0; typei<glossPools.length; typei++) {
            if ( glossPools[typei] == null ) continue;
            Iterator it = glossPools[typei].glossHash.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry e = (Map.Entry)it.next();
                // After this, the values are glosses rather than Integers. getGlossIndex then
                // fails on its cast until a new mapper reassigns indices.
                e.setValue(e.getKey());
            }
        }
    }
    /** Get the serialization index for a particular gloss
     * @param gloss this is the gloss object we want the index for.
     * @return the integer index
     */
    public int getGlossIndex(Gloss gloss)
      throws DLTException {
       int typei = gloss.getType();
       // The type code indexes the array directly. A code past its length throws
       // ArrayIndexOutOfBoundsException, not DLTException.
       GlossPool l = glossPools[typei];
       if ( l == null ) {
           throw new DLTException(Messages.format(
               "cannot.savegloss", gloss));
       }
       Integer i = (Integer)l.glossHash.get(gloss);
       if ( i == null ) {
           throw new DLTException(Messages.format(
               "cannot.savegloss", gloss));
       }
       return i.intValue();
    }
}
