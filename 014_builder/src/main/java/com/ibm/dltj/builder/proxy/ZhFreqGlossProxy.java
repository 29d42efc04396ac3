package com.ibm.dltj.builder.proxy;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.attributes.ElementData;
import com.ibm.dltj.gloss.ZhFreqGloss;

import java.util.Map;
import java.util.TreeMap;

/**
 * This built-in class is used to construct the frequency dictionary.
 */
public class ZhFreqGlossProxy implements GlossProxy
{

    
    /**
     * The index of each entry is the stored kwetag byte. For example, "0" encodes as 1 and "pc"
     * encodes as 5. Entry 0 is the literal string "null", not a null reference, so the null check
     * in the static block never skips it.
     */
    private final static String[]   KWE_SET = {
        "null", "0", "1", "2", "3", "pc", "pf", "hc", "hf", "ht", "s",
        "t", "m", "n", "i", "oc", "on", "of",
        "os", "op", "ps", "tm", "hs"
    };
    
    /**
     * This amount is added to the frequency of one-character surface forms. For example, a freq of
     * 10 on a one-character form is stored as 6557.
     */
    private final static int        LEN1_EXTRA = 6547;

    private final static Map<String, Integer> KWE_MAP = new TreeMap<>();

    static
    {
        for (int i = 0; i < KWE_SET.length; i++)
            if (KWE_SET[i] != null)
                KWE_MAP.put(KWE_SET[i], new Integer(i));
    }


    /**
     * Add a new gloss based on the convenience gloss data.
     * <p>
     * A new {@link ZhFreqGloss} gloss object will be created, populated
     * with the given data, and added to both the dictionary and the
     * current gloss container.</p>
     * 
     * @param support   the (whole) builder support provided by the wizard
     * @param stackEntry    the 'holder' for this gloss
     * @param glossData the 'near-convenience' gloss data for this gloss
     * 
     * @throws DLTException     if there's an unexpected DLT error
     */
    public void addGloss(ProxySupport support, GlossesContainer stackEntry,
                                  ElementDataProvider glossData)
        throws DLTException, BuildStopException
    {
        ElementData kwetag = glossData.get("kwetag");
        ElementData freq = glossData.get("freq");
        ElementData clrtag = glossData.get("clrtag");
        if ((freq == null) || (kwetag == null) || (clrtag == null))
        {
            Log.logError("error.misselements", "ZhFreqGloss",
                                   support.getCurrentLineNumber());
            throw new BuildStopException();
        }
        
        // A gloss is skipped only when all three values are empty. If any one of them is set, the
        // others fall back to defaults: freq 0, kwetag "0" (code 1), and clrtag false (code 1).
        if (!freq.hasValue() && !kwetag.hasValue() && !clrtag.hasValue())
            return;
        
        // construct the new logical Gloss
        ZhFreqGloss new_gloss = new ZhFreqGloss();
        byte b;

        String sf = support.getCurrentSurfaceForm();
        int freqval = freq.getIntValue(0);
        if (sf.length() == 1)
            freqval += LEN1_EXTRA;
        new_gloss.setFreq(freqval);
        
        // An empty kwetag is looked up as "0". The error message reports the raw value instead.
        Integer kwe = KWE_MAP.get(kwetag.getValue("0"));
        if (kwe == null)
        {
            Log.logError("error.badkwe", kwetag.getValue(null),
                         support.getCurrentLineNumber());
            throw new BuildStopException();
        }
        b = kwe.byteValue();
        new_gloss.setKwetag(b);
        
        // The encoding is inverted: a true clrtag is stored as 0 and a false one as 1.
        if (clrtag.getBoolValue(false))
        	new_gloss.setClrtag((byte) 0);
        else 
        	new_gloss.setClrtag((byte) 1);
        
        // add the logical Gloss to the Dictionary
        Gloss gloss = support.getDictionarySupport().addGloss(new_gloss);
        
        // add the physical Gloss to the container
        stackEntry.add(gloss);
        
    }
  

}
